/*
 * Binds user rows showing an avatar, a name and a follow button whose label and style come from
 * two UserModel flags. Not followed shows "+ follow"; followed shows a mutual label when isFans is
 * true and a followed label otherwise. Tapping the button sends a follow request with the user's
 * type and id and shows a loading dialog until the response arrives. On success the new state is
 * written into the model and the button is restyled in place. Tapping anywhere else on the row
 * opens the user center for that id.
 */
package com.calrolio.zhitaixin.user.ui.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserModel;
import api.ApiUrls;

import org.json.JSONException;

public class UserAdapter extends BaseAdapter<UserAdapter.UserHolder> {

    /**
     * Used to inflate rows, read strings and colors, and show dialogs; it is also cast to Activity
     * when a row is tapped, so the adapter must be built with an Activity.
     */
    private Context mContext;

    public UserAdapter(Context context) {
        mContext = context;
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(mContext).inflate(R.layout.item_user, parent,false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int pos) {
        // Items come from BaseAdapter and are cast to UserModel, so every item added to this
        // adapter must be one.
        final UserModel model = (UserModel) getItem(pos);
        holder.ivAvatar.setImageURI(model.getAvatar());
        holder.tvUserName.setText(model.getName());
        // Three button states: follow and fans gives the mutual label, follow alone gives the
        // followed label, and no follow gives "+ follow" in the main color with a stroked
        // background.
        if(model.isFollow()){
            if(model.isFans()){
                holder.tvFollow.setText(mContext.getString(R.string.follow_each_other));
            }else{
                holder.tvFollow.setText(mContext.getString(R.string.followed));
            }
            holder.tvFollow.setTextColor(mContext.getResources().getColor(R.color.colorSecondTitle));
            holder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
        }else{
            holder.tvFollow.setText("+ " + mContext.getString(R.string.follow));
            holder.tvFollow.setTextColor(mContext.getResources().getColor(R.color.main));
            holder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
        }

        // Only the last row hides its divider; the else branch restores it because holders are
        // reused for other positions.
        if (pos == getItemCount() -1 ){
            holder.viewDivider.setVisibility(View.GONE);
        }else{
            holder.viewDivider.setVisibility(View.VISIBLE);
        }

        // The listener is set on each bind, so it captures the model bound at that moment rather
        // than one from an earlier reuse of the holder.
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isFollow passed on is the state the button shows after success, and the
                // model takes it only then. The request body itself carries only user_type and
                // follow_user_id.
                holder.tvFollow.setTag(model);
                requestFollow(model.getId(),model.getType(),! model.isFollow(),model.isFans(),holder.tvFollow);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.launch((Activity) mContext, model.getId(), MainActivity.REQUEST_CODE_USER_CENTER);

            }
        });
    }

    /**
     * isFollow is the target state, and isFan only chooses between the two followed labels. The
     * tag is read once, before the request, so the success callback updates the model that was
     * bound when the button was tapped.
     */
    private void requestFollow(String userId,int userType,boolean isFollow,boolean isFan,TextView tvFollow){
        DialogUtils.showLoadingDialog(mContext,R.string.waiting);
        final Object target = tvFollow.getTag();
        HttpManager.request(ApiUrls.FOLLOW, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try{
                    SafeJSONObject jsTop = new SafeJSONObject(content);
                    // On success the model takes the new state first, and the button is then
                    // styled with the same three-state rules used in onBindViewHolder.
                    if(jsTop.optBoolean("success")){
                        if(target instanceof UserModel){
                            ((UserModel) target).setFollow(isFollow);
                        }
                        if(isFollow){
                            if(isFan){
                                tvFollow.setText(mContext.getString(R.string.follow_each_other));
                            }else{
                                tvFollow.setText(mContext.getString(R.string.followed));
                            }
                            tvFollow.setTextColor(mContext.getResources().getColor(R.color.colorSecondTitle));
                            tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
                        }else{
                            tvFollow.setText("+ " + mContext.getString(R.string.follow));
                            tvFollow.setTextColor(mContext.getResources().getColor(R.color.main));
                            tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
                        }
                    }else{
                        // On a reported failure the server's msg is shown when it is non-empty;
                        // otherwise the time_out string is shown.
                        if(!TextUtils.isEmpty(jsTop.optString("msg"))){
                            DialogUtils.showToast(mContext,jsTop.optString("msg"),Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(mContext,R.string.time_out,Toast.LENGTH_SHORT);
                        }
                    }
                }catch (JSONException e){
                    DialogUtils.showToast(mContext,R.string.time_out,Toast.LENGTH_SHORT);
                }finally {
                    // Closes the loading dialog on every onSuccess path, including a JSON error;
                    // onFailure closes it itself.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable t, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext,R.string.time_out,Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("user_type", userType), new RequestParam("follow_user_id",userId)}).toString(), true);
    }

    /**
     * Looks up the four child views once per inflated row, so binding does not search the view
     * tree again.
     */
    public class UserHolder extends RecyclerView.ViewHolder {

        TextView tvUserName;
        SimpleDraweeView ivAvatar;
        TextView tvFollow;
        View viewDivider;

        public UserHolder(View itemView) {
            super(itemView);

            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvFollow = (TextView) itemView.findViewById(R.id.tvFollow);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
