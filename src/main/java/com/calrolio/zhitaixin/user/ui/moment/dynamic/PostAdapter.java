/*
 * Binds a feed of posts into list rows and wires up each row's clicks, menus and server requests.
 * A row can show a plain post, a text-and-image post, an article or a video. A forwarded post
 * shows its own text on top, and the type-specific block below it renders the original post. Owner
 * actions (edit, visibility, delete), reports and likes each call the server from this adapter and
 * update the list or model only after a success reply. Opening a detail page and following a user
 * go back to the host through OnMoreItemClickListener.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import media.MediaItem;
import util.DateUtils;
import api.ApiUrls;

/**
 * Adapter for post rows; the items come from BaseAdapter and are read back as MomentDetailModel in
 * onBindViewHolder.
 */
public class PostAdapter extends BaseAdapter<PostAdapter.MomentHolder> {

    /**
     * Used to inflate views, read resources and launch screens; the user-center clicks cast it to
     * Activity, so it must be an Activity when those rows are tapped.
     */
    private Context mContext;
    /**
     * When true, every row shows the more menu instead of the follow button, whoever wrote the
     * post.
     */
    private boolean isCenter;
    /**
     * Host callbacks for detail, delete and follow; the detail and delete calls are skipped while
     * it is null.
     */
    private OnMoreItemClickListener onMoreItemClickListener;

    /**
     * Keeps the context for the adapter's lifetime; the listener and center flag are set
     * afterwards through their setters.
     */
    public PostAdapter(Context context) {
        mContext = context;
    }

    /**
     * Takes effect only for rows bound after the call, since onBindViewHolder reads it on each
     * bind.
     */
    public void setCenter(boolean center) {
        isCenter = center;
    }

    /**
     * Rebinds every view of a recycled row, so each visibility, listener, padding and color is set
     * on both sides of every branch; skipping one would leak state from the row's previous post.
     */
    @Override
    public void onBindViewHolder(@NonNull MomentHolder holder, int position) {
        MomentDetailModel model = (MomentDetailModel) getItem(position);
        // Null for a post that is not forwarded; when set, it drives the forward block and later
        // replaces model for the content section.
        MomentDetailModel originalModel = model.getOriginalModel();
        // Decodes the avatar at 34dp square, so a large source image is not held at full size for
        // a small icon.
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(model.getUserAvatar()))
                .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 34), CommonUtils.dp2px(mContext, 34)))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .build();
        holder.ivAvatar.setController(controller);
        holder.tvUserName.setText(model.getUserName());
        holder.tvTimeText.setText(model.getTimeText());
        // listeners keep the post itself, while model may later switch to the forwarded original
        final MomentDetailModel post = model;
        // Tapping any free part of the row opens the detail of this post, not of the forwarded
        // original.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onMoreItemClickListener != null) {
                    onMoreItemClickListener.onPostDetail(post.getId(), position);
                }
            }
        });
        // The more icon and the follow button exclude each other: own posts, and every post in
        // center mode, get the menu.
        if (isCenter || model.isSelf()) {
            holder.ivMore.setVisibility(View.VISIBLE);
            holder.tvFollow.setVisibility(View.GONE);
            // Cleared because a recycled holder may still carry the user-center listeners set in
            // the else branch for another post.
            holder.ivAvatar.setOnClickListener(null);
            holder.tvUserName.setOnClickListener(null);
            holder.ivMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Decided at click time from the post, so in center mode a post by someone
                    // else gets the report dialog, not the owner menu.
                    if (post.isSelf()) {
                        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_post_setting, null, false);
                        final BottomCustomDialog bottomCustomDialog = new BottomCustomDialog(mContext, dialogView);
                        TextView tvSetSelfView = dialogView.findViewById(R.id.tvSetSelfView);
                        TextView tvDelete = dialogView.findViewById(R.id.tvDelete);
                        TextView tvEdit = dialogView.findViewById(R.id.tvEdit);
                        View viewDivider = dialogView.findViewById(R.id.viewDivider);
                        // Only type 1 posts can be edited, so the edit row and its divider are
                        // hidden for every other type.
                        if (post.getType() == 1) {
                            tvEdit.setVisibility(View.VISIBLE);
                            viewDivider.setVisibility(View.VISIBLE);
                        } else {
                            tvEdit.setVisibility(View.GONE);
                            viewDivider.setVisibility(View.GONE);
                        }
                        // The label offers the opposite of the current state; it is read from the
                        // model on each tap, so it follows a successful requestSelfView.
                        if (post.isSelfView()) {
                            tvSetSelfView.setText(R.string.set_all_view);
                        } else {
                            tvSetSelfView.setText(R.string.set_self_view);
                        }

                        tvEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the web editor for this post; closeWindow=true is passed
                                // on in the query string.
                                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + "/circle/post-artical?post_id=" + post.getId() + "&closeWindow=true");
                                bottomCustomDialog.cancel();
                            }
                        });
                        tvSetSelfView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Closes the dialog at once; the toggle lands in the model only
                                // when the server replies success.
                                requestSelfView(post);
                                bottomCustomDialog.cancel();
                            }
                        });
                        tvDelete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Passes the bind-time position, which requestDelete later removes
                                // from the list.
                                requestDelete(position, post.getId());
                                bottomCustomDialog.cancel();
                            }
                        });
                        bottomCustomDialog.show();
                    } else {
                        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_post_report, null, false);
                        final BottomCustomDialog bottomCustomDialog = new BottomCustomDialog(mContext, dialogView);
                        TextView tvLowPron = dialogView.findViewById(R.id.tvLowPron);
                        TextView tvIllegalInfo = dialogView.findViewById(R.id.tvIllegalInfo);
                        TextView tvAdArticle = dialogView.findViewById(R.id.tvAdArticle);
                        TextView tvMaliciousAttack = dialogView.findViewById(R.id.tvMaliciousAttack);
                        // One listener serves all four reasons; the reason sent is the label text
                        // of whichever option was tapped.
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestReport(post.getId(), ((TextView) view).getText().toString());
                                bottomCustomDialog.cancel();
                            }
                        };
                        tvLowPron.setOnClickListener(onClickListener);
                        tvIllegalInfo.setOnClickListener(onClickListener);
                        tvAdArticle.setOnClickListener(onClickListener);
                        tvMaliciousAttack.setOnClickListener(onClickListener);
                        bottomCustomDialog.show();
                    }
                }
            });
        } else {
            // Rows by other users outside center mode show a follow button, and the avatar and
            // name both open that user's center.
            holder.ivMore.setVisibility(View.GONE);
            holder.tvFollow.setVisibility(View.VISIBLE);
            holder.ivAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Started for a result with MainActivity's request code, so the result arrives
                    // in the activity that hosts this adapter.
                    UserCenterActivity.launch((Activity) mContext, post.getUserId(), MainActivity.REQUEST_CODE_USER_CENTER);
                }
            });
            holder.tvUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserCenterActivity.launch((Activity) mContext, post.getUserId(), MainActivity.REQUEST_CODE_USER_CENTER);
                }
            });
            // The follow state picks text, color and background together, so all three are set in
            // both branches.
            if (model.isFollow()) {
                holder.tvFollow.setText(mContext.getString(R.string.followed));
                holder.tvFollow.setTextColor(mContext.getResources().getColor(R.color.colorSecondTitle));
                holder.tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
            } else {
                holder.tvFollow.setText("+ " + mContext.getString(R.string.follow));
                holder.tvFollow.setTextColor(mContext.getResources().getColor(R.color.main));
                holder.tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
            }
            holder.tvFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the wanted new state, the inverse of the current one; the adapter
                    // leaves the model and button as they are and relies on the host.
                    onMoreItemClickListener.onFollow(post.getUserId(), post.getUserType(), !post.isFollow());
                }
            });
        }
        // The circle name gets a leading # mark; tapping it opens the circle page in the web view
        // with the circle id as userId and type=2.
        holder.tvCircleName.setText("#" + model.getCircleName());
        holder.tvCircleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSWebViewActivity.launch(mContext, MainActivity.H5_PAGE_URL + "/circle/homepage-circle?userId=" + post.getCircleId() + "&type=2&closeWindow=true");
            }
        });
        // Counts are turned into strings by concatenation, since setText with a bare int would be
        // read as a resource id.
        holder.tvComment.setText("" + model.getCommentCount());
        holder.tvLike.setText("" + model.getLikeCount());
        // Only the icon depends on the like state; requestLike repeats the same pair of branches
        // after a toggle.
        if (model.isLike()) {
            holder.tvLike.setText("" + model.getLikeCount());
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked, 0, 0, 0);
        } else {
            holder.tvLike.setText("" + model.getLikeCount());
            holder.tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like, 0, 0, 0);
        }
        holder.tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this holder's tvLike so the reply can update the visible count and icon
                // without rebinding the row.
                requestLike(post, holder.tvLike);
            }
        });

        holder.tvBrowse.setText("" + model.getBrowseCount());
        // Forwarded post: the forward block shows the forwarder's own text, and the block below
        // shows the original.
        if (originalModel != null) {
            holder.layoutForward.setVisibility(View.VISIBLE);
            holder.layoutForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreItemClickListener != null) {
                        onMoreItemClickListener.onPostDetail(post.getId(), position);
                    }
                }
            });
            // tvContent holds the forwarder's text; the original's text goes to the type-specific
            // views once model is switched.
            holder.tvContent.setText(model.getContent());
            // Line count is known only after layout, so the fold check waits for the first
            // pre-draw after the text is set.
            holder.tvContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Removed first so the check runs once per bind and is not repeated on every
                    // later frame.
                    holder.tvContent.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Texts over three lines are cut to three with an unfold button; for example,
                    // a five-line text shows three lines and the button.
                    if (holder.tvContent.getLineCount() > 3) {
                        holder.tvFoldOrUnfold2.setVisibility(View.VISIBLE);
                        holder.tvFoldOrUnfold2.setText(mContext.getString(R.string.unfold));
                        holder.tvContent.setMaxLines(3);
                    } else {
                        holder.tvFoldOrUnfold2.setVisibility(View.GONE);
                    }
                    holder.tvFoldOrUnfold2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The fold state is read from the button label: if it reads unfold,
                            // the text expands fully and the label becomes fold, and the other way
                            // round.
                            if (holder.tvFoldOrUnfold2.getText().toString().equals(mContext.getString(R.string.unfold))) {
                                holder.tvFoldOrUnfold2.setText(mContext.getString(R.string.fold));
                                holder.tvContent.setMaxLines(Integer.MAX_VALUE);
                            } else {
                                holder.tvFoldOrUnfold2.setText(mContext.getString(R.string.unfold));
                                holder.tvContent.setMaxLines(3);
                            }
                        }
                    });
                    // Returning false cancels this draw pass, so the frame is redrawn with the new
                    // line limit instead of flashing the full text.
                    return false;
                }
            });
            //动态已删除
            if (originalModel.getStatus() == 0) {
                // A deleted original shows only the tip; the author name is hidden, and the
                // content blocks are hidden further down.
                holder.tvDeleteTips.setVisibility(View.VISIBLE);
                holder.tvOriginalAuthor.setVisibility(View.GONE);
            } else {
                holder.tvDeleteTips.setVisibility(View.GONE);
                holder.tvOriginalAuthor.setVisibility(View.VISIBLE);
                holder.tvOriginalAuthor.setText(originalModel.getUserName());
                // Taps on the original's author and its content open the original post's detail,
                // while still passing this row's position.
                holder.tvOriginalAuthor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onPostDetail(originalModel.getId(), position);
                        }
                    }
                });
                holder.layoutArticle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onPostDetail(originalModel.getId(), position);
                        }
                    }
                });
                holder.layoutDynamic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onPostDetail(originalModel.getId(), position);
                        }
                    }
                });
                holder.layoutVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onPostDetail(originalModel.getId(), position);
                        }
                    }
                });
            }
            // Forwarded content is set off by a 10dp bottom padding and the background color,
            // unlike the white, unpadded plain case.
            holder.layoutArticle.setPadding(0, 0, 0, CommonUtils.dp2px(mContext, 10));
            holder.layoutDynamic.setPadding(0, 0, 0, CommonUtils.dp2px(mContext, 10));
            holder.layoutVideo.setPadding(0, 0, 0, CommonUtils.dp2px(mContext, 10));
            holder.layoutArticle.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            holder.layoutDynamic.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            holder.layoutVideo.setBackgroundColor(mContext.getResources().getColor(R.color.colorBackground));
            // From here on, model is the original post, so type, images, titles and flags below
            // all come from it.
            model = originalModel;
        } else {
            // Plain post: the content blocks open this post's detail, and padding and background
            // are reset from any previous forwarded bind.
            holder.layoutForward.setVisibility(View.GONE);
            View.OnClickListener postDetailListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMoreItemClickListener != null) {
                        onMoreItemClickListener.onPostDetail(post.getId(), position);
                    }
                }
            };
            holder.layoutArticle.setOnClickListener(postDetailListener);
            holder.layoutDynamic.setOnClickListener(postDetailListener);
            holder.layoutVideo.setOnClickListener(postDetailListener);
            holder.layoutArticle.setPadding(0, 0, 0, 0);
            holder.layoutDynamic.setPadding(0, 0, 0, 0);
            holder.layoutVideo.setPadding(0, 0, 0, 0);
            holder.layoutArticle.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.layoutDynamic.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.layoutVideo.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        }
        //动态已删除
        if (originalModel != null && originalModel.getStatus() == 0) {
            // All three blocks are hidden when the original is deleted, whatever its type.
            holder.layoutDynamic.setVisibility(View.GONE);
            holder.layoutArticle.setVisibility(View.GONE);
            holder.layoutVideo.setVisibility(View.GONE);
        } else if (model.getType() == 0) {
            // Type 0 shows optional text with a fold button and an optional image grid.
            holder.layoutDynamic.setVisibility(View.VISIBLE);
            holder.layoutArticle.setVisibility(View.GONE);
            holder.layoutVideo.setVisibility(View.GONE);
            // With no text, the title and its fold button are hidden, and the image grid alone
            // shows.
            if (TextUtils.isEmpty(model.getContent())) {
                holder.tvDynamicTitle.setVisibility(View.GONE);
                holder.tvFoldOrUnfold.setVisibility(View.GONE);
            } else {
                holder.tvDynamicTitle.setVisibility(View.VISIBLE);
                holder.tvDynamicTitle.setText(model.getContent());
                // addFlat reads the text just set and rebuilds it with tag icons in front, so it
                // must run after setText.
                addFlat(holder.tvDynamicTitle, model.isHot(), model.isTop());
                holder.tvDynamicTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.tvDynamicTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Same three-line fold rule as the forward text, but on the title and its
                        // own fold button.
                        if (holder.tvDynamicTitle.getLineCount() > 3) {
                            holder.tvFoldOrUnfold.setVisibility(View.VISIBLE);
                            holder.tvDynamicTitle.setMaxLines(3);
                            holder.tvFoldOrUnfold.setText(mContext.getString(R.string.unfold));
                        } else {
                            holder.tvFoldOrUnfold.setVisibility(View.GONE);
                        }
                        holder.tvFoldOrUnfold.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (holder.tvFoldOrUnfold.getText().toString().equals(mContext.getString(R.string.unfold))) {
                                    holder.tvFoldOrUnfold.setText(mContext.getString(R.string.fold));
                                    holder.tvDynamicTitle.setMaxLines(Integer.MAX_VALUE);
                                } else {
                                    holder.tvFoldOrUnfold.setText(mContext.getString(R.string.unfold));
                                    holder.tvDynamicTitle.setMaxLines(3);
                                }
                            }
                        });
                        return false;
                    }
                });
            }

            // The grid shows only when there is at least one image; a null or empty list hides it.
            if (model.getImages() != null && model.getImages().size() > 0) {
                holder.rvImages.setVisibility(View.VISIBLE);
                // A fresh grid adapter is built on each bind, so each post's images and click
                // handler stay separate from the recycled row's previous post.
                BaseAdapter momentImageAdapter = new BaseAdapter() {
                    @Override
                    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                        // The placeholder cell is left unbound so it shows as a blank gap.
                        if (getItem(position).equals("empty")) {
                            return;
                        }
                        SimpleDraweeView simpleDraweeView = holder.itemView.findViewById(R.id.ivImage);
                        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Calls the base adapter's item listener with the grid position,
                                // placeholder included.
                                if (listener != null) {
                                    listener.OnClick(position);
                                }
                            }
                        });
                        // Screen width in pixels drives the cell size for grids of two or more.
                        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
                        RoundingParams params;
                        float radius = CommonUtils.dp2px(mContext, 5);
                        // One image shows as a fixed 170dp square with all corners rounded.
                        if (getItemCount() == 1) {
                            simpleDraweeView.getLayoutParams().width = CommonUtils.dp2px(mContext, 170);
                            params = RoundingParams.fromCornersRadius(radius);
                            hierarchy.setRoundingParams(params);
                        } else if (getItemCount() == 2 || (getItemCount() == 5 && getItem(2).equals("empty"))) {
                            // Two or four images share the three-column cell width, with the outer corners
                            // rounded. For example, on a 1080px screen at density 3, 39dp is
                            // 117px, so each cell is (1080 - 117) / 3 = 321px. The corner order of
                            // fromCornersRadii is topLeft, topRight, bottomRight, bottomLeft, so
                            // (radius, 0, 0, radius) rounds the left side.
                            simpleDraweeView.getLayoutParams().width = (metrics.widthPixels - CommonUtils.dp2px(mContext, 39)) / 3;
                            if (position % 3 == 0) {
                                params = RoundingParams.fromCornersRadii(radius, 0, 0, radius);
                                hierarchy.setRoundingParams(params);
                            } else {
                                params = RoundingParams.fromCornersRadii(0, radius, radius, 0);
                                hierarchy.setRoundingParams(params);
                            }
                        } else {
                            // Three or more images use three columns: the left column rounds its
                            // left corners, the right column its right corners, and the middle
                            // cell is square.
                            simpleDraweeView.getLayoutParams().width = (metrics.widthPixels - CommonUtils.dp2px(mContext, 39)) / 3;
                            if (position % 3 == 0) {
                                params = RoundingParams.fromCornersRadii(radius, 0, 0, radius);
                                hierarchy.setRoundingParams(params);
                            } else if (position % 3 == 2) {
                                params = RoundingParams.fromCornersRadii(0, radius, radius, 0);
                                hierarchy.setRoundingParams(params);
                            } else {
                                params = RoundingParams.fromCornersRadii(0, 0, 0, 0);
                                hierarchy.setRoundingParams(params);
                            }
                        }
                        // Height follows width so every cell is square.
                        simpleDraweeView.getLayoutParams().height = simpleDraweeView.getLayoutParams().width;

                        // Decodes at the cell's pixel size, so memory is not spent on larger
                        // pixels than the cell shows.
                        ImageRequest request = ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse((String) getItem(position)))
                                .setResizeOptions(new ResizeOptions(simpleDraweeView.getLayoutParams().height, simpleDraweeView.getLayoutParams().height))
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .build();
                        simpleDraweeView.setController(controller);
                    }

                    @NonNull
                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_moment_image, parent, false)) {
                        };
                    }
                };
                // A three-column grid; with 4 images the placeholder below turns it into two rows
                // of two.
                holder.rvImages.setAdapter(momentImageAdapter);
                holder.rvImages.setLayoutManager(new GridLayoutManager(mContext, 3));
                momentImageAdapter.reset(model.getImages());
                // For four images, "empty" goes in at index 2: the items become img0, img1, empty,
                // img2, img3, so row one shows two images and a blank, and row two the other two.
                if (model.getImages().size() == 4) {
                    momentImageAdapter.add(2, "empty");
                }
                // Captured as a final copy because model may be reassigned and the click handler
                // needs the post whose images are shown.
                final MomentDetailModel imagesModel = model;
                momentImageAdapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void OnClick(final int position) {
                        // The preview list is built from the model's image paths, one MediaItem
                        // per path.
                        ArrayList<MediaItem> imageList = new ArrayList<>();
                        for (int i = 0; i < imagesModel.getImages().size(); i++) {
                            MediaItem imageModel = new MediaItem();
                            imageModel.path = imagesModel.getImages().get(i);
                            imageList.add(imageModel);
                        }
                        // Maps a grid position back to an image index when the list has four
                        // entries: grid position 3 (img2) becomes index 2 and 4 becomes 3, while 0
                        // and 1 stay the same.
                        ImagePreActivity.start(mContext, imageList, imageList.size() == 4 && position > 2 ? position - 1 : position);
                    }
                });
            } else {
                holder.rvImages.setVisibility(View.GONE);
            }
        } else if (model.getType() == 1) {
            // Type 1 shows the title with tag icons and an optional cover image.
            holder.layoutDynamic.setVisibility(View.GONE);
            holder.layoutArticle.setVisibility(View.VISIBLE);
            holder.layoutVideo.setVisibility(View.GONE);
            holder.tvArticleName.setText(model.getTitle());
            addFlat(holder.tvArticleName, model.isHot(), model.isTop());
            // The first image is the cover, decoded at 115 by 80dp; the tag is shown only when a
            // cover is.
            if (model.getImages() != null && model.getImages().size() > 0) {
                holder.ivArticleImage.setVisibility(View.VISIBLE);
                ImageRequest articleRequest = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(model.getImages().get(0)))
                        .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 115), CommonUtils.dp2px(mContext, 80)))
                        .build();
                DraweeController articleController = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(articleRequest)
                        .build();
                holder.ivArticleImage.setController(articleController);
                holder.tvArticleTag.setVisibility(View.VISIBLE);
            } else {
                holder.ivArticleImage.setVisibility(View.GONE);
                holder.tvArticleTag.setVisibility(View.GONE);
            }

        } else if (model.getType() == 2) {
            // Type 2 shows an optional title, a cover frame and a duration.
            holder.layoutVideo.setVisibility(View.VISIBLE);
            holder.layoutDynamic.setVisibility(View.GONE);
            holder.layoutArticle.setVisibility(View.GONE);

            if (TextUtils.isEmpty(model.getTitle())) {
                holder.tvVideoTitle.setVisibility(View.GONE);
            } else {
                holder.tvVideoTitle.setVisibility(View.VISIBLE);
                holder.tvVideoTitle.setText(model.getTitle());
            }
            // Called even when the title is hidden, so a hidden title still gets its tags set.
            addFlat(holder.tvVideoTitle, model.isHot(), model.isTop());

            // The cover is decoded at 343 by 180dp.
            ImageRequest videoRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(model.getVideoImage()))
                    .setResizeOptions(new ResizeOptions(CommonUtils.dp2px(mContext, 343), CommonUtils.dp2px(mContext, 180)))
                    .build();
            DraweeController videoController = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(videoRequest)
                    .build();
            holder.ivVideoImage.setController(videoController);
            // DateUtils.format renders the duration as minutes and seconds with the "mm:ss"
            // pattern.
            holder.tvVideoDuration.setText(DateUtils.format(model.getVideoDuration(), "mm:ss"));
        }
    }

    /**
     * Puts top and hot icons in front of the text already in tv, top first, each followed by a
     * space; with neither flag, the text is set back unchanged.
     */
    private void addFlat(TextView tv, boolean isHot, boolean isTop) {
        // Placeholder text that the image span covers in full, so the icon is drawn in its place.
        SpannableString spannableString = new SpannableString("pics");
        // The current text is saved before clearing, because the icons must go in front of it.
        String title = tv.getText().toString();
        tv.setText("");
        if (isTop) {
            Drawable d = mContext.getResources().getDrawable(R.mipmap.ic_top_tag);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_CENTER);
            // Set over the whole placeholder; append copies the spanned text in, so the same
            // SpannableString can get the hot icon next.
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(spannableString);
            tv.append(" ");
        }
        if (isHot) {
            Drawable d = mContext.getResources().getDrawable(R.mipmap.ic_hot_tag);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_CENTER);
            spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.append(spannableString);
            tv.append(" ");
        }
        // The saved title goes last, after any icons and their spaces.
        tv.append(title);
    }

    @NonNull
    @Override
    public MomentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout params without attaching, since RecyclerView
        // attaches the row itself.
        return new MomentHolder(LayoutInflater.from(mContext).inflate(R.layout.item_post, parent, false));
    }

    /**
     * Looks up each row view once per holder so binds do not search the tree again.
     */
    public class MomentHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView ivAvatar;
        TextView tvUserName;
        TextView tvTimeText;
        TextView tvFollow;
        TextView tvCircleName;
        TextView tvComment;
        TextView tvLike;
        TextView tvBrowse;
        TextView tvDynamicTitle;
        TextView tvFoldOrUnfold;
        TextView tvFoldOrUnfold2;
        RecyclerView rvImages;
        SimpleDraweeView ivArticleImage;
        TextView tvArticleTag;
        TextView tvArticleName;
        TextView tvVideoTitle;
        SimpleDraweeView ivVideoImage;
        TextView tvVideoDuration;
        TextView tvContent;
        TextView tvOriginalAuthor;
        ViewGroup layoutDynamic;
        ViewGroup layoutArticle;
        ViewGroup layoutVideo;
        ViewGroup layoutForward;
        ImageView ivMore;
        TextView tvDeleteTips;

        public MomentHolder(View view) {
            super(view);
            ivAvatar = view.findViewById(R.id.ivAvatar);
            tvUserName = view.findViewById(R.id.tvUserName);
            tvTimeText = view.findViewById(R.id.tvTimeText);
            tvFollow = view.findViewById(R.id.tvFollow);
            tvCircleName = view.findViewById(R.id.tvCircleName);
            tvComment = view.findViewById(R.id.tvComment);
            tvLike = view.findViewById(R.id.tvLike);
            tvBrowse = view.findViewById(R.id.tvBrowse);
            tvDynamicTitle = view.findViewById(R.id.tvDynamicTitle);
            tvFoldOrUnfold = view.findViewById(R.id.tvFoldOrUnfold);
            tvFoldOrUnfold2 = view.findViewById(R.id.tvFoldOrUnfold2);
            rvImages = view.findViewById(R.id.rvImages);
            ivArticleImage = view.findViewById(R.id.ivArticleImage);
            tvArticleTag = view.findViewById(R.id.tvArticleTag);
            tvArticleName = view.findViewById(R.id.tvArticleName);
            tvVideoTitle = view.findViewById(R.id.tvVideoTitle);
            ivVideoImage = view.findViewById(R.id.ivVideoImage);
            tvVideoDuration = view.findViewById(R.id.tvVideoDuration);
            tvContent = view.findViewById(R.id.tvContent);
            tvOriginalAuthor = view.findViewById(R.id.tvOriginalAuthor);
            layoutDynamic = view.findViewById(R.id.layoutDynamic);
            layoutArticle = view.findViewById(R.id.layoutArticle);
            layoutVideo = view.findViewById(R.id.layoutVideo);
            layoutForward = view.findViewById(R.id.layoutForward);
            ivMore = view.findViewById(R.id.ivMore);
            tvDeleteTips = view.findViewById(R.id.tvDeleteTips);
            // Added once per holder in the constructor; adding it on bind would stack one more
            // offset on each rebind.
            rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    int position = parent.getChildAdapterPosition(view);
                    // Row index in the three-column grid; for example, position 4 is in row 1 and
                    // gets the 3.5dp top gap, while row 0 gets none.
                    int row = position / 3;
                    if (row > 0) {
                        outRect.top = CommonUtils.dp2px(mContext, 3.5f);
                    }
                }
            });
        }
    }

    /**
     * Deletes one post on the server and, on success, removes it at the bind-time index and tells
     * the host.
     */
    private void requestDelete(final int index, String postId) {
        // The id is sent inside a one-element JSON array.
        JSONArray array = new JSONArray();
        array.put(postId);
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.DELETE_POST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    // Removed locally only on success, and before the host is told, so the host
                    // sees the list without the post.
                    if (object.optBoolean("success")) {
                        remove(index);
                        if (onMoreItemClickListener != null) {
                            onMoreItemClickListener.onDelete(index);
                        }
                    } else {
                        // A failure reply shows the server's msg, or the time-out text when msg is
                        // empty.
                        if (CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The loading dialog closes in finally, so a success, a failure reply or a
                    // parse error all close it.
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, new RequestBody(true, array).toString(), true);
    }

    /**
     * Sends the post id and the reason label; the only local effect is a toast.
     */
    private void requestReport(String postId, String content) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.REPORT_POST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        DialogUtils.showToast(mContext, R.string.report_success, Toast.LENGTH_SHORT);
                    } else {
                        if (CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, new RequestBody(new RequestParam[]{new RequestParam("post_id", postId), new RequestParam("reason", content)}).toString(), true);
    }

    /**
     * Toggles the post's self-view flag on the server; on success the model flips its own flag,
     * and the row is not rebound.
     */
    private void requestSelfView(final MomentDetailModel model) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.SET_SELF_VIEW, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        // Flipped locally instead of read from the reply, so the model stays right
                        // only if the server toggled as well.
                        model.setSelfView(!model.isSelfView());
                        DialogUtils.showToast(mContext, R.string.set_success, Toast.LENGTH_SHORT);
                    } else {
                        if (CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, new RequestBody(true, model.getId()).toString(), true);
    }

    /**
     * One call toggles the like; on success the model and the given TextView are updated in place.
     */
    private void requestLike(final MomentDetailModel model, final TextView tvLike) {
        DialogUtils.showLoadingDialog(mContext, R.string.waiting);
        HttpManager.request(ApiUrls.LIKE_POST, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject object = new SafeJSONObject(content);
                    if (object.optBoolean("success")) {
                        // The local toggle flips the flag and moves the count by one: liked with 5
                        // becomes unliked with 4, and unliked with 5 becomes liked with 6.
                        if (model.isLike()) {
                            model.setLike(false);
                            model.setLikeCount(model.getLikeCount() - 1);
                        } else {
                            model.setLike(true);
                            model.setLikeCount(model.getLikeCount() + 1);
                        }

                        // Redraws from the updated model with the same icon rule as
                        // onBindViewHolder.
                        if (model.isLike()) {
                            tvLike.setText("" + model.getLikeCount());
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked, 0, 0, 0);
                        } else {
                            tvLike.setText("" + model.getLikeCount());
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like, 0, 0, 0);
                        }
                    } else {
                        if (CommonUtils.isEmpty(object.optString("msg"))) {
                            DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(mContext, object.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(mContext, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }

            }
        }, new RequestBody(true, model.getId()).toString(), true);
    }

    /**
     * Replaces any earlier listener; null turns off the detail and delete callbacks.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener onMoreItemClickListener) {
        this.onMoreItemClickListener = onMoreItemClickListener;
    }

    /**
     * Lets the host open detail pages, react to deletions and perform follow requests.
     */
    public interface OnMoreItemClickListener {

        /**
         * For a forwarded post, the taps on the original's author and content pass the original's
         * id with the forwarding row's position.
         */
        void onPostDetail(String postId, int position);

        /**
         * Called after the adapter has already removed the item at this position.
         */
        void onDelete(int position);

        /**
         * isFollow is the state being asked for, the inverse of the post's current follow flag.
         */
        void onFollow(String userId, int userType, boolean isFollow);
    }
}
