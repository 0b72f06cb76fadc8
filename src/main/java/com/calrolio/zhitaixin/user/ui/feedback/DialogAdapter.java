/*
 * Binds a list of Ticket entries as a conversation, with replies on one side and the user's own
 * tickets on the other. Each row shows text built from the feedback type and content, an optional
 * timestamp, and a nested RecyclerView of images. A fresh ImageAdapter is built on every bind, and
 * tapping an image opens ImagePreActivity at that image with all of the ticket's images.
 * onCreateViewHolder picks the layout by looking up the ticket at the index given as viewType.
 */
package com.calrolio.zhitaixin.user.ui.feedback;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.AutoLineLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.model.ImageItem;
import model.Ticket;

import media.MediaItem;

import util.DateUtils;

public class DialogAdapter extends BaseAdapter<DialogAdapter.DialogHolder> {

	private Context mContext;

	public DialogAdapter(Context context) {
		mContext = context;
	}

	@Override
	public void onBindViewHolder(DialogHolder holder, int position) {
		Ticket ticket = (Ticket) getItem(position);

		// Only the user's own tickets load an avatar, from avatarUrl as a URI.
		if (ticket.fromUser) {

			holder.ivAvatar.setImageURI(ticket.avatarUrl);
		}
		// Feedback type -1 shows the content alone. Types 0 to 4 select a category label, followed
		// by a full-width colon and the content.
		if (ticket.feedbackType == -1) {
			holder.tvContent.setText("");
			if (!CommonUtils.isEmpty(ticket.content)) {
				holder.tvContent.setText(ticket.content);
			}
		} else {
			if (ticket.feedbackType == 0) {
				holder.tvContent.setText(R.string.not_able_to_use_device);
			} else if (ticket.feedbackType == 1) {
				holder.tvContent.setText(R.string.change_phone_num);
			} else if (ticket.feedbackType == 2) {
				holder.tvContent.setText(R.string.system_bug);
			} else if (ticket.feedbackType == 3) {
				holder.tvContent.setText(R.string.system_not_useful);
			} else if (ticket.feedbackType == 4) {
				holder.tvContent.setText(R.string.others);
			}

			// The colon is appended even when the content is empty.
			holder.tvContent.append("：");
			if (!CommonUtils.isEmpty(ticket.content)) {
				holder.tvContent.append(ticket.content);
			}

		}
		if (ticket.showTime) {
			holder.tvTime.setVisibility(View.VISIBLE);
			// Rows with showTime false collapse the time view instead of leaving a blank gap.
			holder.tvTime.setText(DateUtils.format(ticket.time));
		} else {
			holder.tvTime.setVisibility(View.GONE);
		}
		//图片的显示
		final List<MediaItem> urlList;
		// Each image URL feeds two parallel lists at the same index: an ImageItem, using the URL
		// as both image and thumbnail, for the nested adapter, and a MediaItem for the preview
		// screen.
		if (ticket.imageUrls != null && ticket.imageUrls.size() > 0) {
			holder.rvImage.setVisibility(View.VISIBLE);
			BaseAdapter adapter = new ImageAdapter(mContext);
			List<ImageItem> list = new ArrayList<>();
			 urlList = new ArrayList<>();
			for (int j = 0; j < ticket.imageUrls.size(); j++) {
				ImageItem item = new ImageItem();
				item.url = ticket.imageUrls.get(j);
				item.thumbnail = ticket.imageUrls.get(j);
				list.add(item);
				MediaItem mediaItem = new MediaItem();
				mediaItem.path = ticket.imageUrls.get(j);
				urlList.add(mediaItem);
			}
			adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
				@Override
				public void OnClick(int position) {

					ImagePreActivity.start(mContext, urlList, position);

				}
			});
			adapter.reset(list);
			holder.rvImage.setAdapter(adapter);
		} else {
			holder.rvImage.setVisibility(View.GONE);
		}


	}

	@Override
	public DialogHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// viewType is used as an index into the items, so it must equal the adapter position for
		// the chosen layout to match the ticket.
		Ticket ticket = (Ticket) getItem(viewType);

		// Replies use the left layout and the user's own tickets the right.
		if (!ticket.fromUser) {
			return new DialogHolder(LayoutInflater.from(mContext).inflate(R.layout.item_left_dialog, parent, false));
		} else {
			return new DialogHolder(LayoutInflater.from(mContext).inflate(R.layout.item_right_dialog, parent, false));
		}

	}

	public class DialogHolder extends RecyclerView.ViewHolder {

		SimpleDraweeView ivAvatar;
		TextView tvContent;
		RecyclerView rvImage;
		TextView tvTime;

		public DialogHolder(View itemView) {
			super(itemView);
			ivAvatar = (SimpleDraweeView) itemView.findViewById(R.id.ivAvatar);
			tvContent = (TextView) itemView.findViewById(R.id.tvContent);
			rvImage = (RecyclerView) itemView.findViewById(R.id.rvImage);
			tvTime = (TextView) itemView.findViewById(R.id.tvTime);
			// Auto-measure lets the nested RecyclerView size itself to its images inside the row.
			RecyclerView.LayoutManager layoutManager = new AutoLineLayoutManager();
			layoutManager.setAutoMeasureEnabled(true);
			rvImage.setLayoutManager(layoutManager);
			// The superclass call zeroes the offsets; each image then gets 5 dp on the left and
			// right and 10 dp above, converted to pixels, with none below.
			rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					super.getItemOffsets(outRect, view, parent, state);
					outRect.left = CommonUtils.dp2px(mContext, 5);
					outRect.right = CommonUtils.dp2px(mContext, 5);
					outRect.top = CommonUtils.dp2px(mContext, 10);
				}
			});

		}
	}
}
