/*
 * Binds growth diary entries to list rows. Each row shows a day label and a month/year label from
 * the record time, the server's time text, an optional three-column image grid, collapsible text
 * and a more button. Each bind builds a new inner adapter for that entry's images, and tapping an
 * image opens ImagePreActivity on the entry's full image list at that index. Text longer than
 * three lines is collapsed after layout, with an unfold/fold toggle. The more button reports the
 * bound position to the listener the activity sets, and the activity handles deletion.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.growth;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.util.ArrayList;

import media.MediaItem;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import util.DateUtils;

import com.facebook.drawee.generic.RoundingParams;

public class GrowthDiaryAdapter extends BaseAdapter<GrowthDiaryAdapter.DiaryHolder> {

    private Context mContext;

    /**
     * When null, the more button does nothing.
     */
    private OnMoreItemClickListener onMoreItemClickListener;

    public GrowthDiaryAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    @NonNull
    @Override
    public GrowthDiaryAdapter.DiaryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DiaryHolder viewHolder = new DiaryHolder(LayoutInflater.from(mContext).inflate(R.layout.item_growth_diary, parent, false));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull GrowthDiaryAdapter.DiaryHolder holder, final int position) {
        final DiaryHolder diaryHolder = holder;

        final GrowthDiaryModel model = (GrowthDiaryModel) getItem(position);

        // The record time is split across two labels: the two-digit day of month, and the year
        // followed by the unpadded month.
        diaryHolder.tvDay.setText(DateUtils.format(model.getRecordTime(), "dd"));
        diaryHolder.tvDate.setText(DateUtils.format(model.getRecordTime(), "/yyyy/M"));

        diaryHolder.tvBabyBirth.setText(model.getRecordTimeStr());

        if (model.getListImage() != null && model.getListImage().size() > 0) {
            // Each cell is a third of the screen width minus 78dp. For example, 1080px at 3x
            // density gives (1080 - 234) / 3 = 282px, which is used for both the cell size and the
            // decode size.
            final int imageWidth = ((mContext.getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(mContext, 78.0f)) / 3);
            // A fresh anonymous adapter is created on every bind, capturing this row's model and
            // cell width.
            final BaseAdapter adapter = new BaseAdapter() {
                @Override
                public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int imagePosition) {
                    SimpleDraweeView imageView = holder.itemView.findViewById(R.id.ivImage);

                    // Items are the image strings from the model; the decode is resized to the
                    // cell size rather than loaded at full size.
                    ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse((String) getItem(imagePosition)));
                    requestBuilder.setResizeOptions(new ResizeOptions(imageWidth, imageWidth));
                    ImageRequest request = requestBuilder.build();
                    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                    controllerBuilder.setImageRequest(request);
                    imageView.setController(controllerBuilder.build());

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<MediaItem> listMedia = new ArrayList<>();
                            for (int i = 0; i < model.getListImage().size(); i++) {
                                MediaItem item = new MediaItem();
                                item.path = model.getListImage().get(i);

                                listMedia.add(item);
                            }

                            // The preview gets every image of this entry and opens at the tapped
                            // index.
                            ImagePreActivity.start(GrowthDiaryAdapter.this.mContext, listMedia, imagePosition);
                        }
                    });
                }

                @NonNull
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                    View view = LayoutInflater.from(GrowthDiaryAdapter.this.mContext).inflate(R.layout.image_view, parent, false);
                    SimpleDraweeView imageView = view.findViewById(R.id.ivImage);

                    // Corner rounding and cell size are applied once, when a cell view is created,
                    // because they are the same for every image in the row.
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(CommonUtils.dp2px(GrowthDiaryAdapter.this.mContext, 5.0f));
                    imageView.getHierarchy().setRoundingParams(roundingParams);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = imageWidth;
                    layoutParams.height = imageWidth;
                    imageView.setLayoutParams(layoutParams);

                    return new RecyclerView.ViewHolder(view) {
                    };
                }
            };

            diaryHolder.rvImage.setAdapter(adapter);
            // Three columns match the division by 3 used for imageWidth.
            diaryHolder.rvImage.setLayoutManager(new GridLayoutManager(mContext, 3));

            adapter.reset(model.getListImage());

            diaryHolder.rvImage.setVisibility(View.VISIBLE);
        } else {
            diaryHolder.rvImage.setVisibility(View.GONE);
        }

        diaryHolder.tvContent.setText(model.getContent());
        // The line count is known only after layout, so the check runs in a one-shot pre-draw
        // listener that removes itself on its first call.
        diaryHolder.tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                diaryHolder.tvContent.getViewTreeObserver().removeOnPreDrawListener(this);

                // More than three laid-out lines shows the toggle in its unfold state and clamps
                // the text to three lines; otherwise the toggle is hidden.
                if (diaryHolder.tvContent.getLineCount() > 3) {
                    diaryHolder.tvFoldOrUnfold.setVisibility(View.VISIBLE);
                    diaryHolder.tvFoldOrUnfold.setText(mContext.getString(R.string.unfold));

                    diaryHolder.tvContent.setMaxLines(3);
                } else {
                    diaryHolder.tvFoldOrUnfold.setVisibility(View.GONE);
                }

                diaryHolder.tvFoldOrUnfold.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle's state is read from its own text: unfold means collapsed, so
                        // the text expands to unlimited lines; otherwise it collapses back to
                        // three.
                        if (diaryHolder.tvFoldOrUnfold.getText().toString().equals(mContext.getString(R.string.unfold))) {
                            diaryHolder.tvFoldOrUnfold.setText(mContext.getString(R.string.fold));

                            diaryHolder.tvContent.setMaxLines(Integer.MAX_VALUE);
                        } else {
                            diaryHolder.tvFoldOrUnfold.setText(mContext.getString(R.string.unfold));

                            diaryHolder.tvContent.setMaxLines(3);
                        }
                    }
                });

                // Returning false cancels this draw pass, so the next pass uses the new max lines
                // and toggle visibility.
                return false;
            }
        });

        diaryHolder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onMoreItemClickListener != null) {
                    // Reports the position captured when this row was bound.
                    onMoreItemClickListener.onMore(position);
                }
            }
        });
    }

    /**
     * Looks up the row's views once per holder; the grid decoration is added here, so it is
     * attached once per holder rather than on every bind.
     */
    public class DiaryHolder extends RecyclerView.ViewHolder {

        TextView tvDay, tvDate, tvBabyBirth;
        RecyclerView rvImage;
        TextView tvContent, tvFoldOrUnfold;
        ImageView ivMore;

        public DiaryHolder(@NonNull View view) {
            super(view);

            tvDay = view.findViewById(R.id.tvDay);
            tvDate = view.findViewById(R.id.tvDate);
            tvBabyBirth = view.findViewById(R.id.tvBabyBirth);

            ivMore = view.findViewById(R.id.ivMore);

            rvImage = view.findViewById(R.id.rvImage);
            tvContent = view.findViewById(R.id.tvContent);
            tvFoldOrUnfold = view.findViewById(R.id.tvFoldOrUnfold);

            rvImage.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);

                    // Adds 3.5dp above each cell from the second row on: positions 0 to 2 divide
                    // by 3 to 0, and position 3 gives 1.
                    if (rvImage.getChildAdapterPosition(view) / 3 > 0) {
                        outRect.top = CommonUtils.dp2px(mContext, 3.5f);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the activity to open the delete dialog for the given row.
     */
    public interface OnMoreItemClickListener {
        void onMore(int position);
    }
}
