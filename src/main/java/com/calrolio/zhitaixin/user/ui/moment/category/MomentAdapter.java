/*
 * Binds circle rows in a RecyclerView. Each row shows the circle image, its name, and its
 * formatted browse and post counts, plus a follow button whose text, color and background follow
 * MomentModel.isFollow(). Tapping the button sends a follow request for that circle. On a success
 * reply the model's flag flips and the same holder is restyled in place. Tapping anywhere else on
 * the row passes the circle id and name to the OnMoreItemClickListener. The Context given to the
 * constructor is used for inflation, strings, colors, dialogs and toasts.
 */
package com.calrolio.zhitaixin.user.ui.moment.category;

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
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import org.json.JSONException;

import api.ApiUrls;

public class MomentAdapter extends BaseAdapter<MomentAdapter.MomentHolder> {
    private Context context;
    /**
     * Defaults to true, so the follow button shows unless showFollow(false) is called. The value
     * is only read during binding, and showFollow triggers no refresh, so rows already on screen
     * keep their old visibility until they are bound again.
     */
    private boolean isShowFollow = true;
    private OnMoreItemClickListener moreItemClickListener;

    /**
     * Called with the circle id and name when a row body, not its follow button, is tapped.
     */
    public interface OnMoreItemClickListener {
        void onClick(int id, String name);
    }

    public class MomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvDesc;
        TextView tvFollow;
        TextView tvName;

        public MomentHolder(View view) {
            super(view);
            this.ivImage = (SimpleDraweeView) view.findViewById(R.id.ivImage);
            this.tvName = (TextView) view.findViewById(R.id.tvName);
            this.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            this.tvFollow = (TextView) view.findViewById(R.id.tvFollow);
        }
    }

    public MomentAdapter(Context context) {
        this.context = context;
    }

    public void setOnMoreClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.moreItemClickListener = onMoreItemClickListener;
    }

    public void showFollow(boolean isShowFollow) {
        this.isShowFollow = isShowFollow;
    }

    @Override
    public MomentHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new MomentHolder(LayoutInflater.from(this.context).inflate(R.layout.item_category_moment, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final MomentHolder momentHolder, final int position) {
        // Every item is cast to MomentModel, so the list handed to this adapter must hold only
        // MomentModel objects.
        final MomentModel momentModel = (MomentModel) getItem(position);
        momentHolder.ivImage.setImageURI(momentModel.getImage());
        momentHolder.tvName.setText(momentModel.getName());
        // Joins the browse count and the post count, each passed through CommonUtils.formatCount,
        // with fixed Chinese labels between them.
        momentHolder.tvDesc.setText(CommonUtils.formatCount(momentModel.getBrowseCount()) + "人气 . " + CommonUtils.formatCount(momentModel.getPostCount()) + "话题");
        // Both branches set visibility because holders are recycled; a holder keeps whatever
        // visibility its last bind gave it.
        if (this.isShowFollow) {
            momentHolder.tvFollow.setVisibility(View.VISIBLE);
        } else {
            momentHolder.tvFollow.setVisibility(View.GONE);
        }
        // Listeners are made anew on each bind so they capture this row's model and position, not
        // those of the row the holder showed before.
        momentHolder.tvFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow request starts first, then the BaseAdapter listener is told of the
                // tap at once. The listener therefore runs whatever the server later answers.
                MomentAdapter.this.requestFollow(momentModel, momentHolder);
                if (MomentAdapter.this.listener != null) {
                    MomentAdapter.this.listener.OnClick(position);
                }
            }
        });
        momentHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MomentAdapter.this.moreItemClickListener != null) {
                    MomentAdapter.this.moreItemClickListener.onClick(momentModel.getId(), momentModel.getName());
                }
            }
        });
        // The followed and unfollowed styles set the same three properties as the success path in
        // requestFollow, so the two places must change together. The early return keeps the
        // unfollowed style from overwriting the followed one.
        if (momentModel.isFollow()) {
            momentHolder.tvFollow.setText(this.context.getString(R.string.followed));
            momentHolder.tvFollow.setTextColor(this.context.getResources().getColor(R.color.colorSecondTitle));
            momentHolder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
            return;
        }
        momentHolder.tvFollow.setText("+ " + this.context.getString(R.string.follow));
        momentHolder.tvFollow.setTextColor(this.context.getResources().getColor(R.color.main));
        momentHolder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
    }

    /**
     * Shows a loading dialog, then posts to FOLLOW_CIRCLE. The same endpoint is called whether the
     * circle is followed or not, and a success reply is treated as a toggle.
     */
    private void requestFollow(final MomentModel momentModel, final MomentHolder momentHolder) {
        DialogUtils.showLoadingDialog(this.context, R.string.waiting);
        // The body, built in the last argument, is a RequestParam "ids" holding a one-element
        // Integer array, for example [7] for circle 7.
        HttpManager.request(ApiUrls.FOLLOW_CIRCLE, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    SafeJSONObject safeJSONObject = new SafeJSONObject(response);
                    if (safeJSONObject.optBoolean("success")) {
                        // The flag is negated rather than read from the reply. For example, a
                        // followed row becomes unfollowed and gets the "+ follow" style.
                        momentModel.setFollow(!momentModel.isFollow());
                        if (momentModel.isFollow()) {
                            momentHolder.tvFollow.setText(MomentAdapter.this.context.getString(R.string.followed));
                            momentHolder.tvFollow.setTextColor(MomentAdapter.this.context.getResources().getColor(R.color.colorSecondTitle));
                            momentHolder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
                        } else {
                            momentHolder.tvFollow.setText("+ " + MomentAdapter.this.context.getString(R.string.follow));
                            momentHolder.tvFollow.setTextColor(MomentAdapter.this.context.getResources().getColor(R.color.main));
                            momentHolder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
                        }
                    } else if (!TextUtils.isEmpty(safeJSONObject.optString("msg"))) {
                        DialogUtils.showToast(MomentAdapter.this.context, safeJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(MomentAdapter.this.context, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MomentAdapter.this.context, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on every path through onSuccess, including the JSON parse error, so the
                    // dialog shown in requestFollow is always dismissed.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // A network failure dismisses the dialog and shows time_out, and leaves the model
                // and button unchanged.
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(MomentAdapter.this.context, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("ids", new Integer[]{momentModel.getId()})).toString(), true);
    }
}
