/*
 * Lists MomentModel results with an image, name, popularity and post counts and a follow button,
 * and opens the moment's H5 home page in JSWebViewActivity when a row is tapped. Tapping follow
 * calls requestFollow, which shows a loading dialog, posts the moment id to ApiUrls.FOLLOW_URL
 * through HttpManager and handles the answer in a MainThreadResponseHandler. When the reply's
 * success flag is set, it flips the model's follow state and restyles the same holder. Every other
 * outcome ends in a toast, and the dialog is closed on each path.
 */
package com.calrolio.zhitaixin.user.ui.search;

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
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class SearchMomentAdapter extends BaseAdapter<SearchMomentAdapter.MomentHolder> {

    private Context context;

    public SearchMomentAdapter(Context context) {
        this.context = context;
    }


    /**
     * The request body is the same whether the moment is followed or not; only the local follow
     * flag is inverted after a successful reply, so the model and button track the reply rather
     * than the tap.
     */
    private void requestFollow(final MomentModel momentModel, final MomentHolder holder) {
        DialogUtils.showLoadingDialog(context, R.string.waiting);
        // The id is sent as a one-element array under the key ids.
        RequestParam param = new RequestParam("ids", new Integer[]{momentModel.getId()});
        RequestBody body = new RequestBody(param);
        HttpManager.request(ApiUrls.FOLLOW_URL, new MainThreadResponseHandler() {

            @Override
            public void onFailure(Throwable throwable, String s) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // If SafeJSONObject throws JSONException, the catch below shows the time_out
                    // toast instead.
                    JSONObject jsonObject = new SafeJSONObject(s);
                    if (jsonObject.optBoolean("success")) {
                        momentModel.setFollow(!momentModel.isFollow());
                        if (momentModel.isFollow()) {
                            // These three style settings mirror those in onBindViewHolder and must
                            // be changed together with them.
                            holder.tvFollow.setText(context.getString(R.string.followed));
                            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.colorSecondTitle));
                            holder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);

                        } else {
                            holder.tvFollow.setText("+ " + context.getString(R.string.follow));
                            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.main));
                            holder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
                        }
                    } else {
                        // A non-empty msg from the server is shown as is; otherwise the generic
                        // time_out string is used.
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                } catch (JSONException e) {
                    DialogUtils.showToast(context, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The finally block closes the dialog after success, a false success flag or a
                    // parse error alike; onFailure closes it itself.
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, body.toString(), true);
    }

    @Override
    public void onBindViewHolder(MomentHolder holder, int position) {
        final MomentModel model = (MomentModel) getItem(position);
        holder.ivImage.setImageURI(model.getImage());
        holder.tvName.setText(model.getName());
        // Both counts go through CommonUtils.formatCount before being joined with the fixed labels
        // into one line.
        holder.tvDesc.setText(CommonUtils.formatCount(model.getBrowseCount()) + "人气 . " + CommonUtils.formatCount(model.getPostCount()) + "话题");
        holder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFollow(model, holder);
            }
        });
        // Text, color and background are all set in both branches because a recycled holder keeps
        // whatever the previous row left.
        if (model.isFollow()) {
            holder.tvFollow.setText(context.getString(R.string.followed));
            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.colorSecondTitle));
            holder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
        } else {
            holder.tvFollow.setText("+ " + context.getString(R.string.follow));
            holder.tvFollow.setTextColor(context.getResources().getColor(R.color.main));
            holder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
        }
        // Only the last row hides its divider, e.g. position 9 of 10 items.
        if (position == getItemCount() - 1) {
            holder.viewDivider.setVisibility(View.GONE);
        } else {
            holder.viewDivider.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The moment id is passed in the userId query parameter of the H5 URL, alongside
                // fixed type and closeWindow values.
                JSWebViewActivity.launch(context, MainActivity.H5_PAGE_URL + "/circle/homepage-circle?userId=" + model.getId() + "&type=2&closeWindow=true");
            }
        });

    }

    @Override
    public MomentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MomentHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_search_moment, parent, false));

    }

    public class MomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvName;
        TextView tvDesc;
        TextView tvFollow;
        View viewDivider;

        public MomentHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvName = itemView.findViewById(R.id.tvName);
            tvDesc = itemView.findViewById(R.id.tvDesc);
            tvFollow = itemView.findViewById(R.id.tvFollow);
            viewDivider = itemView.findViewById(R.id.viewDivider);
        }
    }
}
