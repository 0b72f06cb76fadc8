/*
 * Shows a chat-style list of Profile messages, putting each one in a left or right bubble layout
 * depending on whether it is the user's own. onBindViewHolder sets up every recycled holder for
 * the message type (text, images, voice, guide, or text with images), the send-status spinner and
 * retry, the timestamp, and an optional phone row whose edit link opens a dialog that posts the
 * new number and updates the row. Voice playback state is shared through curPlayVoiceIndex and
 * each holder's isAnimate flag and runnable, so only one voice row animates at a time. Actual
 * playback, retries and navigation are handed to the OnMoreItemClickListener.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar.service;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.feedback.ImageAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import app.model.ImageItem;
import app.model.Profile;

import media.MediaItem;

import util.DateUtils;

import api.ApiUrls;

import java.util.ArrayList;

import org.json.JSONException;

public class ConsultAdapter extends BaseAdapter<ConsultAdapter.ConsultHolder> {

    /**
     * Context used to inflate layouts, convert dp to pixels, show toasts and dialogs, and start
     * the image preview activity.
     */
    private Context mContext;
    /**
     * Adapter position of the voice message whose animation is running, or -1 when none is. It is
     * set when playback starts and reset when it stops or a holder's runnable finishes; bind
     * compares it with each position to restore or clear a row's animation.
     */
    private int curPlayVoiceIndex = -1;
    /**
     * Only the text long-click and onTextSend check this for null, so it must be set before any
     * retry, avatar, voice or guide click.
     */
    private OnMoreItemClickListener mListener;

    public ConsultAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages get view type 0 and all others get 1. Because the type is fixed by isSelf,
        // a holder made from one layout is never rebound with a message from the other side.
        Profile resultModel = (Profile) getItem(position);
        return resultModel.isSelf ? 0 : 1;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public ConsultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the left bubble layout; every other value falls through to the right one.
        if (viewType == 1) {
            return new ConsultHolder(LayoutInflater.from(mContext).inflate(R.layout.item_left_dialog, parent, false));
        }
        return new ConsultHolder(LayoutInflater.from(mContext).inflate(R.layout.item_right_dialog, parent, false));

    }

    @Override
    public void onBindViewHolder(ConsultHolder holder, int position) {
        // Holders are recycled, so each branch below resets the visibility, listeners, width and
        // background it depends on instead of trusting the previous bind.
        final Profile model = (Profile) getItem(position);

        // The phone row appears only when showPhone is set, and its edit link opens the modify
        // dialog for this model and holder.
        if(model.showPhone){
            holder.layoutPhone.setVisibility(View.VISIBLE);
            holder.tvPhoneNum.setText(model.phone+"（隐私保护）");
            holder.tvEditPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showModifyPhoneDialog(model,holder);
                }
            });
        }else{
            holder.layoutPhone.setVisibility(View.GONE);
        }


        // The avatar is decoded at 40dp by 40dp converted to pixels, so Fresco does not decode a
        // larger bitmap than the view shows.
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(model.avatarUrl));
        imageRequestBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 40), CommonUtils.dp2px(mContext, 40)));
        ImageRequest mImageRequest = imageRequestBuilder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(mImageRequest);
        DraweeController mDraweeController = controllerBuilder.build();

        holder.ivAvatar.setController(mDraweeController);

        // Reset to a horizontal row on every bind because the image cases may switch this holder
        // to a three-column grid, and a recycled holder would otherwise keep the grid.
        holder.rvImage.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // Send status is only shown for own messages; incoming messages hide it and get an avatar
        // click instead.
        if (model.isSelf) {
            // send status: 1 sending, 2 failed
            if (model.sendStatus == 1) {
                holder.ivSendStatus.setVisibility(View.VISIBLE);
                holder.ivSendStatus.setImageResource(R.mipmap.ic_sending_load);
                // A linear rotation around the icon's centre, one second per turn, repeated
                // forever. The click listener is cleared so tapping a message that is still
                // sending triggers no retry.
                Animation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setDuration(1000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                holder.ivSendStatus.setOnClickListener(null);
                holder.ivSendStatus.startAnimation(rotateAnimation);
            } else if (model.sendStatus == 2) {
                holder.ivSendStatus.clearAnimation();
                holder.ivSendStatus.setImageResource(R.drawable.svg_send_fail);
                holder.ivSendStatus.setVisibility(View.VISIBLE);
                // Retry shows the spinner at once and passes the model to onFailClick. The row
                // only settles to its final icon when the model's sendStatus changes and the row
                // is bound again.
                holder.ivSendStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.ivSendStatus.setVisibility(View.VISIBLE);
                        holder.ivSendStatus.setImageResource(R.mipmap.ic_sending_load);
                        Animation rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(1000);
                        rotateAnimation.setInterpolator(new LinearInterpolator());
                        rotateAnimation.setRepeatCount(Animation.INFINITE);
                        holder.ivSendStatus.startAnimation(rotateAnimation);
                        mListener.onFailClick(model);
                    }
                });
            } else {
                // Any other status hides the icon. clearAnimation is needed because a recycled
                // holder may still be spinning from a sending message.
                holder.ivSendStatus.clearAnimation();
                holder.ivSendStatus.setVisibility(View.GONE);
            }
        }else{
            // Only incoming rows set an avatar listener, which the view-type split keeps off
            // own-message layouts.
            holder.ivSendStatus.setVisibility(View.GONE);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onAvatarClick();
                }
            });
        }

        if (model.showTime) {
            holder.tvTime.setVisibility(View.VISIBLE);
            // The time label shows only when the model asks for it; otherwise it is removed from
            // layout.
            holder.tvTime.setText(DateUtils.format(model.time));
        } else {
            holder.tvTime.setVisibility(View.GONE);
        }
        // The divider is hidden by default and shown again only by the text-with-images case.
        holder.viewDivider.setVisibility(View.GONE);

        // Cleared for every type so a recycled holder keeps no copy action from an earlier text
        // message; only own text messages set it again.
        holder.layoutDialog.setOnLongClickListener(null);
        // message type: 0 text, 1 images, 2 voice, 3 guide, 4 text with images
        switch (model.type) {
            // Plain text. The long-click returns false, so the event is not consumed, and the
            // bubble has no click listener here to fire afterwards.
            case 0:
                holder.layoutGuide.setVisibility(View.GONE);
                if (model.isSelf) {
                    holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg);
                    holder.layoutDialog.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (mListener != null) {
                                mListener.onTextLongClick(holder.layoutDialog, model.content);
                            }
                            return false;
                        }
                    });
                }
                holder.ivVoice.setVisibility(View.GONE);
                // Width goes back to wrap content because the voice case gives the bubble a fixed
                // width.
                holder.layoutDialog.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(model.content);
                holder.rvImage.setVisibility(View.GONE);
                holder.layoutDialog.setOnClickListener(null);
                holder.tvContent.setGravity(Gravity.LEFT);
                // onTextSend is called on every bind of a text message, not only once per send,
                // and receives the bubble view.
                if(mListener!=null){
                  mListener.onTextSend(holder.layoutDialog);
                }
                break;
            // Image message. Thumbnails and full URLs are paired by index, so thumbUrls must have
            // at least as many entries as imageUrls.
            case 1:
                holder.layoutGuide.setVisibility(View.GONE);
                if (model.isSelf) {
                    holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg);
                }
                holder.layoutDialog.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                holder.ivVoice.setVisibility(View.GONE);
                holder.rvImage.setVisibility(View.VISIBLE);
                holder.layoutDialog.setOnClickListener(null);
                ImageAdapter imageAdapter = new ImageAdapter(mContext);
                ArrayList<ImageItem> imageItems = new ArrayList<>();
                for (int x = 0; x < model.imageUrls.size(); x++) {
                    ImageItem imageItem = new ImageItem();
                    imageItem.thumbnail = model.thumbUrls.get(x);
                    imageItem.url = model.imageUrls.get(x);
                    imageItems.add(imageItem);
                }
                // More than two images switch to a three-column grid. For example, 3 images fill
                // one grid row, while 2 stay in the horizontal row set above.
                if (imageItems.size() > 2) {
                    holder.rvImage.setLayoutManager(new GridLayoutManager(mContext, 3));
                }
                imageAdapter.reset(imageItems);
                holder.rvImage.setAdapter(imageAdapter);
                holder.tvContent.setVisibility(View.GONE);
                imageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        // The preview always gets every full-size URL and opens at the tapped
                        // index, so thumbnail and preview positions line up.
                        ArrayList<MediaItem> bigImageItems = new ArrayList<>();
                        for (int x = 0; x < model.imageUrls.size(); x++) {
                            MediaItem imageItem = new MediaItem();
                            imageItem.path = model.imageUrls.get(x);
                            bigImageItems.add(imageItem);
                        }
                        ImagePreActivity.start(mContext, bigImageItems, position);
                    }
                });
                break;
            // Voice message. duration is in milliseconds and the label shows whole seconds, e.g.
            // 12500 becomes 12. Own messages put the quote mark before the number and align right;
            // incoming ones put it after.
            case 2:
                holder.layoutGuide.setVisibility(View.GONE);
                holder.ivVoice.setVisibility(View.VISIBLE);
                holder.rvImage.setVisibility(View.GONE);
                holder.tvContent.setVisibility(View.VISIBLE);
                if (model.isSelf) {
                    holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg);
                    holder.tvContent.setGravity(Gravity.RIGHT);
                    holder.tvContent.setText("\"" + (int) (model.duration) / 1000);
                } else {
                    holder.tvContent.setGravity(Gravity.LEFT);
                    holder.tvContent.setText(((int) (model.duration) / 1000) + "\"");
                }

                // The bubble width grows in three steps: under 10000 ms gives 55dp, under 30000 ms
                // gives 130dp, and anything longer 260dp, so 12500 ms gets 130dp.
                if (model.duration < 10000) {
                    holder.layoutDialog.getLayoutParams().width = CommonUtils.dp2px(mContext, 55);
                } else if (model.duration < 30000) {
                    holder.layoutDialog.getLayoutParams().width = CommonUtils.dp2px(mContext, 130);
                } else {
                    holder.layoutDialog.getLayoutParams().width = CommonUtils.dp2px(mContext, 260);
                }

                // A row that is not the playing one cancels its pending stop, clears the flag and
                // rests on the first frame, so a recycled holder does not keep animating. ivVoice
                // must hold an AnimationDrawable for these casts.
                if (curPlayVoiceIndex != position) {
                    holder.ivVoice.removeCallbacks(holder.runnable);
                    holder.isAnimate = false;
                    AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivVoice.getDrawable();
                    animationDrawable.stop();
                    animationDrawable.selectDrawable(0);
                } else {
                    // For the playing row only the flag is restored, so the next tap stops
                    // playback instead of starting it again.
                    holder.isAnimate = true;
                }

                holder.layoutDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivVoice.getDrawable();
                        // A second tap on the playing row stops the animation, clears the shared
                        // index and tells the listener to stop.
                        if (holder.isAnimate) {
                            curPlayVoiceIndex = -1;
                            holder.isAnimate = false;
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                            mListener.onStopPlay();
                        } else {
                            // Rebinding the previous row runs the reset branch above for it, so
                            // only one voice bubble animates.
                            if (curPlayVoiceIndex != -1) {
                                notifyItemChanged(curPlayVoiceIndex);
                            }
                            // position is the one captured at bind time. A local voicePath is
                            // preferred, and voiceUrl is used only when the path is empty.
                            curPlayVoiceIndex = position;
                            if(!CommonUtils.isEmpty(model.voicePath)){
                                mListener.onStartPlay(model.voicePath);
                            }else{
                                mListener.onStartPlay(model.voiceUrl);
                            }
                            holder.isAnimate = true;
                            animationDrawable.start();
                            // stops the animation once the voice duration has passed
                            holder.ivVoice.removeCallbacks(holder.runnable);
                            // Any earlier pending stop is removed first so it cannot cut the new
                            // playback short. The runnable then resets the animation after
                            // duration milliseconds.
                            holder.ivVoice.postDelayed(holder.runnable, model.duration);
                        }
                    }
                });

                break;
            // Guide message. Only the guide block is shown, own guides use the white bubble, and a
            // tap goes to onGuideClick.
            case 3:
                holder.layoutGuide.setVisibility(View.VISIBLE);

                if (model.isSelf) {
                    holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg_white);
                }

                holder.ivVoice.setVisibility(View.GONE);
                holder.layoutDialog.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                holder.tvContent.setVisibility(View.GONE);
                holder.rvImage.setVisibility(View.GONE);

                holder.layoutDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onGuideClick();
                    }
                });
                break;
            // Text with images shows the divider, the text and at most three thumbnails. When a
            // fourth image exists, the loop switches to the grid and stops, so 5 URLs add items 0
            // to 2 and set the grid.
            case 4:
                holder.viewDivider.setVisibility(View.VISIBLE);
                holder.layoutGuide.setVisibility(View.GONE);
                if (model.isSelf) {
                    holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg);
                }
                holder.rvImage.setVisibility(View.VISIBLE);
                holder.ivVoice.setVisibility(View.GONE);
                holder.layoutDialog.getLayoutParams().width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(model.content);
                holder.layoutDialog.setOnClickListener(null);
                holder.tvContent.setGravity(Gravity.LEFT);
                holder.layoutGuide.setVisibility(View.GONE);
                imageAdapter = new ImageAdapter(mContext);
                imageItems = new ArrayList<>();
                // at most three thumbnails are shown; more images switch to a grid
                for (int x = 0; x < model.imageUrls.size(); x++) {
                    if (x > 2) {
                        holder.rvImage.setLayoutManager(new GridLayoutManager(mContext, 3));
                        break;
                    }
                    ImageItem imageItem = new ImageItem();
                    imageItem.thumbnail = model.thumbUrls.get(x);
                    imageItem.url = model.imageUrls.get(x);
                    imageItems.add(imageItem);

                }
                imageAdapter.reset(imageItems);
                // The adapter is given the total image count, not the number of thumbnails added.
                imageAdapter.setMaxCount(model.imageUrls.size());
                imageAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        // As in the image case, the preview includes all URLs, including those
                        // without a thumbnail.
                        ArrayList<MediaItem> bigImageItems = new ArrayList<>();
                        for (int x = 0; x < model.imageUrls.size(); x++) {
                            MediaItem imageItem = new MediaItem();
                            imageItem.path = model.imageUrls.get(x);
                            bigImageItems.add(imageItem);
                        }
                        ImagePreActivity.start(mContext, bigImageItems, position);
                    }
                });
                holder.rvImage.setAdapter(imageAdapter);
                break;
        }

        // This runs after the switch so that bubble style 1 overrides the per-type background of
        // own messages with white and switches text and edit-link colours.
        if(model.isSelf && model.bubbleStyle==1){
            holder.layoutDialog.setBackgroundResource(R.drawable.shape_right_dialog_bg_white);
            holder.tvPhoneNum.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
            holder.tvEditPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_edit_state_pink, 0, 0, 0);
            holder.tvEditPhone.setTextColor(ContextCompat.getColor(mContext, R.color.main));
            holder.tvContent.setTextColor(ContextCompat.getColor(mContext, R.color.colorFirstTitle));
        }
    }


    /**
     * The phone dialog is prefilled with the current number. Confirm with empty input shows the
     * field's hint as a toast. Otherwise it posts user_mobile and inquiry_id to the modify
     * endpoint.
     */
    private void showModifyPhoneDialog(final Profile model,final ConsultHolder holder){
        View phoneView = LayoutInflater.from(mContext).inflate(R.layout.dialog_modify_phone,null,false);
        CustomDialog customDialog = new CustomDialog(mContext,phoneView);

        final EditText etPhoneNum = (EditText)phoneView.findViewById(R.id.etPhoneNum);
        etPhoneNum.setText(model.phone);

        phoneView.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });

        phoneView.findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on confirm, not when the dialog opens, so the user's edits are sent.
                final String phoneNum = etPhoneNum.getText().toString();
                if(CommonUtils.isEmpty(phoneNum)){
                    DialogUtils.showToast(mContext,etPhoneNum.getHint().toString(), Toast.LENGTH_SHORT);
                }else{
                    // Failure and every success path cancel the loading dialog, the success path
                    // through the finally block.
                    HttpManager.request(ApiUrls.MODIFY_USER_MOBILE, new MainThreadResponseHandler() {
                        @Override
                        public void onFailure(Throwable e, String errorMessage) {
                            DialogUtils.cancelLoadingDialog();
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess(String responseString) {
                            try {
                                SafeJSONObject safeJSONObject = new SafeJSONObject(responseString);
                                // On success the dialog closes and the model and row text are
                                // updated directly, without notifying the adapter. Otherwise the
                                // server's msg is shown, or the time_out string when msg is empty.
                                if (safeJSONObject.optBoolean("success")) {
                                    customDialog.cancel();
                                    DialogUtils.showToast(mContext,R.string.modify_success,Toast.LENGTH_SHORT);
                                    model.phone = phoneNum;
                                    holder.tvPhoneNum.setText(model.phone+"（隐私保护）");
                                } else {
                                    if (!TextUtils.isEmpty(safeJSONObject.optString("msg"))) {
                                        DialogUtils.showToast(mContext, safeJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                                    } else {
                                        DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e) {
                                // A response that does not parse is reported with the same
                                // time_out message as a network failure.
                                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                            } finally {
                                DialogUtils.cancelLoadingDialog();
                            }
                        }
                    },new RequestBody(new RequestParam[]{
                            new RequestParam("user_mobile",phoneNum),
                            new RequestParam("inquiry_id",model.inquiryId)
                    }).toString(),true);
                }
            }
        });
        // Shown last, after both buttons have their listeners.
        customDialog.show();
    }


    /**
     * Inner, not static, so its runnable can reset the adapter's curPlayVoiceIndex. The
     * constructor looks up the views once, bolds the guide title and gives the image row its
     * default horizontal layout.
     */
    public class ConsultHolder extends RecyclerView.ViewHolder {
        View viewDivider;
        ImageView ivVoice, ivSendStatus;
        TextView tvContent, tvTime, tvGuideTitle,tvPhoneNum,tvEditPhone;
        RecyclerView rvImage;
        SimpleDraweeView ivAvatar;
        ConstraintLayout layoutDialog, layoutGuide,layoutPhone;

        public ConsultHolder(View itemView) {
            super(itemView);
            layoutPhone = (ConstraintLayout) itemView.findViewById(R.id.layoutPhone);
            tvPhoneNum = (TextView)itemView.findViewById(R.id.tvPhoneNum);
            tvEditPhone = (TextView)itemView.findViewById(R.id.tvEditPhone);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            ivVoice = (ImageView) itemView.findViewById(R.id.ivVoice);
            ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            rvImage = (RecyclerView) itemView.findViewById(R.id.rvImage);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            ivSendStatus = (ImageView) itemView.findViewById(R.id.ivSendStatus);
            layoutDialog = (ConstraintLayout) itemView.findViewById(R.id.layoutDialog);
            layoutGuide = (ConstraintLayout) itemView.findViewById(R.id.layoutGuide);
            tvGuideTitle = (TextView)itemView.findViewById(R.id.tvGuideTitle);
            tvGuideTitle.getPaint().setFakeBoldText(true);
            rvImage.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            // Added once here rather than in bind, since decorations stack. With 2.5dp on each
            // side, neighbouring thumbnails end up 5dp apart.
            rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.right = CommonUtils.dp2px(mContext, 2.5f);
                    outRect.left = CommonUtils.dp2px(mContext, 2.5f);
                }
            });
        }

        /**
         * Posted for the voice's duration. It does nothing if the user already stopped playback;
         * otherwise it clears the shared index and rests the drawable on its first frame. It does
         * not call onStopPlay.
         */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!isAnimate) {
                    return;
                }
                AnimationDrawable animationDrawable = (AnimationDrawable) ivVoice.getDrawable();
                curPlayVoiceIndex = -1;
                isAnimate = false;
                animationDrawable.stop();
                animationDrawable.selectDrawable(0);
            }
        };
        /**
         * True while this holder's voice animation is treated as playing; it decides whether a tap
         * starts or stops playback.
         */
        boolean isAnimate = false;
    }


    /**
     * Callbacks that carry retries, voice playback, guide and avatar navigation, and text actions
     * out to the hosting screen.
     */
    public interface OnMoreItemClickListener {
        void onFailClick(Profile bloodSugarItem);

        void onStartPlay(String path);

        void onStopPlay();

        void onGuideClick();

        void onAvatarClick();

        void onTextLongClick(View itemView, String text);

        void onTextSend(View itemView);
    }
}
