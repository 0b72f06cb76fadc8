/*
 * Shows picked local media files as thumbnails with a remove button, followed by one trailing add
 * tile. Every position before the last is read with getItem as a file path and loaded through
 * Fresco; the last position is drawn as the add tile and is never read with getItem. Taps on a
 * remove icon go to OnMoreItemClickListener.onDelete. Taps on any visible tile, the add tile
 * included, go to the listener inherited from BaseAdapter. Both receive the position.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.File;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

public class SelectMediaAdapter extends BaseAdapter<SelectMediaAdapter.MediaHolder> {

    private Context context;
    /**
     * When true, the trailing add tile is collapsed to zero size; hideAdd sets it and rebinds all
     * rows.
     */
    private boolean isHideAdd;
    private OnMoreItemClickListener onMoreItemClickListener;
    /**
     * Zero means the image keeps its size from the layout. setSize does not refresh rows, so call
     * it before binding or notify afterwards.
     */
    private int imageWidth, imageHeight;

    public SelectMediaAdapter(Context context) {
        this.context = context;
    }

    public void hideAdd(boolean isHideAdd) {
        this.isHideAdd = isHideAdd;
        notifyDataSetChanged();
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    public void setSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
    }

    @Override
    public void onBindViewHolder(MediaHolder holder, final int position) {
        // A custom size is applied only when setSize gave a non-zero width; the height is taken
        // along with it.
        if (imageWidth != 0) {
            holder.ivImage.getLayoutParams().width = imageWidth;
            holder.ivImage.getLayoutParams().height = imageHeight;
        }
        // The last position is the "add media" button
        if (position == getItemCount() - 1) {
            // Besides being GONE, the tile's params are set to 0 by 0 so its slot takes no space.
            // The early return skips the image and click setup for the hidden tile.
            if (isHideAdd) {
                holder.itemView.setVisibility(View.GONE);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.height = 0;
                params.width = 0;
                holder.itemView.setLayoutParams(params);
                return;
            } else {
                // A recycled view may still carry the 0 by 0 params set above, so a visible add
                // tile gets WRAP_CONTENT height and MATCH_PARENT width back.
                holder.itemView.setVisibility(View.VISIBLE);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(params);
            }
            holder.ivClose.setVisibility(View.GONE);
            holder.ivImage.setImageURI("");
            // The add tile draws its icon as a background and uses a hierarchy with no failure
            // image, so no error icon covers it.
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(context.getResources());
            hierarchyBuilder.setFailureImage(null);
            GenericDraweeHierarchy errorHierarchy = hierarchyBuilder.build();
            holder.ivImage.setBackgroundResource(R.drawable.svg_add_media);
            holder.ivImage.setHierarchy(errorHierarchy);
        } else {
            holder.ivClose.setVisibility(View.VISIBLE);

            // Load the local file resized to 100dp
            Uri uri = Uri.fromFile(new File((String) getItem(position)));
            ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
            requestBuilder.setResizeOptions(new ResizeOptions(
                    CommonUtils.dp2px(context, 100),
                    CommonUtils.dp2px(context, 100)
            ));
            ImageRequest request = requestBuilder.build();
            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setImageRequest(request);
            DraweeController controller = controllerBuilder.build();
            holder.ivImage.setController(controller);
            Resources resources = context.getResources();
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(resources);
            // Real thumbnails show an error drawable if loading fails. The add-tile background is
            // cleared because this holder may have been the add tile before.
            hierarchyBuilder.setFailureImage(resources.getDrawable(R.drawable.svg_image_error));
            GenericDraweeHierarchy errorHierarchy = hierarchyBuilder.build();
            holder.ivImage.setBackgroundResource(0);
            holder.ivImage.setHierarchy(errorHierarchy);
        }
        // Also set on the add tile, where the close icon is GONE and cannot be tapped.
        holder.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onDelete(position);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnClick(position);
                }
            }
        });
    }

    @Override
    public MediaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MediaHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_media, parent, false));
    }

    public class MediaHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivImage;
        ImageView ivClose;

        public MediaHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.ivImage);
            ivClose = itemView.findViewById(R.id.ivClose);
        }
    }

    /**
     * Told which position's remove icon was tapped; the adapter itself does not drop the item.
     */
    public interface OnMoreItemClickListener {
        void onDelete(int pos);
    }
}
