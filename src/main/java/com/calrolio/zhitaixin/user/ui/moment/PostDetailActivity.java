/*
 * Shows one community post in full: the author row, the body, the forwarded original if any,
 * recommended posts and a paged comment list. It also handles follow, like, forward, report, edit,
 * delete, visibility and commenting. onCreate stores the post id in a bare model, builds the
 * views, then starts the detail and comment requests together with requestCount set to 2. Each
 * response decrements that count and calls requestFinish, which closes the shared loading dialog
 * and shows any stored error only once the count reaches 0. requestDetail replaces mModel with the
 * parsed post and calls refreshView, which lays the screen out by post type. Tapping reply on a
 * comment opens a bottom dialog with its own adapter, refresh layout and page counter, fed by
 * requestAllReply.
 */
package com.calrolio.zhitaixin.user.ui.moment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.BottomCustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.CustomDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.FlickScrollView;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;

import media.MediaItem;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import util.DateUtils;
import util.KeyboardObserver;
import api.ApiUrls;

public class PostDetailActivity extends BaseActivity {
    private final int REQUEST_CODE_USER_CENTER = 5901;
    /**
     * Request code used whenever this screen opens another post's detail, either a recommended
     * item or a forwarded original, so the nested instance of this same activity reports back
     * under it.
     */
    private final int REQUEST_CODE_POST_DETAIL = 5902;
    /**
     * Extra key under which launch stores the post id and onCreate reads it back into the initial
     * model.
     */
    private static String INTENT_POST_ID = "intent_post_id";
    /**
     * Number of main-screen requests still in flight. onCreate sets 2 for detail plus comments;
     * refresh, load-more and sending a top-level comment set 1. Each response decrements it before
     * calling requestFinish, which does nothing until it reaches 0.
     */
    private int requestCount;
    /**
     * Last error text from a main-screen request, held until requestFinish shows it once the count
     * reaches 0 and then cleared. If both startup requests fail, the later response overwrites the
     * earlier message and only that one appears.
     */
    private String errMessage;
    private SimpleDraweeView ivAvatar;
    private TextView tvUserName;
    private TextView tvTime;
    private TextView tvFollow;
    private LinearLayout layoutArticle;
    private TextView tvArticleTitle;
    private TextView tvCategory;
    private CustomWebView wvArticleContent;
    private RecyclerView rvRecommendArticle;
    private ImageView ivEmpty;
    private ConstraintLayout layoutForward;
    private TextView tvContent;
    private TextView tvOriginalAuthor;
    private TextView tvDeleteTips;
    private ConstraintLayout layoutDynamic;
    private TextView tvDynamicTitle;
    private RecyclerView rvImages;
    private ConstraintLayout layoutVideo;

    private SimpleDraweeView ivArticleImage;
    private TextView tvArticleTag;
    private TextView tvArticleName;
    private ConstraintLayout layoutMidMenu;
    private TextView tvCircleName;
    private TextView tvComment;
    private TextView tvLike;
    private TextView tvBrowse;
    private RecyclerView rvComment;
    private ProgressBar pgMusic;
    private EditText etContent;
    private RelativeLayout rlComment;
    private TextView tvCommentCount;
    private ConstraintLayout layoutBottomMenu;
    private TextView tvUserComment;
    private FlickScrollView svRoot;

    private ConstraintLayout dialogLayoutBottomMenu;
    private RefreshLayout dialogRefreshLayout;
    private NoScrollRecyclerView dialogRvComment;
    private ImageView dialogIvEmpty;
    private TextView tvVideoTitle;
    private VideoView videoView;
    private TextView tvVideoDuration;
    private ImageView ivPlay;

    private ImageView ivLike;
    private ImageView ivForward;
    private TextView tvRelease;

    private RefreshLayout refreshLayout;

    private ConstraintLayout layoutForwardArticle;

    /**
     * Starts as a model holding only the post id, set in onCreate before initView because initView
     * reads the id for the comment adapter. requestDetail later replaces it with the fully parsed
     * post, and onBackPressed hands it to the caller.
     */
    private MomentDetailModel mModel;

    /**
     * Whether refreshView may call requestFinish as its last step. It is false only while a
     * stand-alone article's WebView is still loading; onPageFinished then sets it and makes the
     * call itself.
     */
    private boolean isFinishLoading;
    /**
     * Adapter of the main comment list, filled page by page by requestComment.
     */
    private PostCommentAdapter postCommentAdapter;
    /**
     * Adapter of the reply dialog. showReplyDialog creates it anew for every dialog opened, and
     * requestAllReply fills it.
     */
    private PostCommentAdapter dialogPostCommentAdapter;
    private RecommendPostAdapter recommendPostAdapter;
    /**
     * Root comment whose replies the open dialog shows. It is set by showReplyDialog and read by
     * requestAllReply for root_comment_id, and by the dialog's send button as the root of a new
     * reply.
     */
    private PostCommentModel postCommentModel;
    /**
     * Comment that the next dialog reply answers, where "-1" means the root comment itself. It is
     * passed through Integer.parseInt when sent, so it must always hold a numeric id.
     */
    private String preCommentId = "-1";
    /**
     * Next page of replies to request. It is reset to 1 by a non-appending load and advanced after
     * every page that loads successfully.
     */
    private int curAllReplyPage = 1;

    /**
     * Wraps the article body in a minimal page. The style caps images at the view width with
     * automatic height and removes body margin and padding, so wide pictures shrink to fit the
     * WebView instead of overflowing it.
     */
    private String getHtmlData(String bodyHTML) {
        return "<html><header><style> img{max-width:100%;width:auto !important;height:auto !important;min-height:10px;}</style></header><body style='margin:0;padding:0'>" + bodyHTML + "</body></html>";
    }

    /**
     * Binds every view and installs listeners. Handlers that need full post data, such as follow,
     * forward and the title-bar menu, read mModel only when tapped, so they see whatever
     * requestDetail has loaded by then. This must run after mModel exists, because the comment
     * adapter is built with mModel.getId().
     */
    private void initView() {
        setContentView(R.layout.activity_post_detail);
        ivLike = findViewById(R.id.ivLike);
        ivForward = findViewById(R.id.ivForward);
        tvRelease = findViewById(R.id.tvRelease);
        refreshLayout = findViewById(R.id.refreshLayout);
        ivAvatar = findViewById(R.id.ivAvatar);
        tvUserName = findViewById(R.id.tvUserName);
        tvTime = findViewById(R.id.tvTime);
        tvFollow = findViewById(R.id.tvFollow);
        layoutArticle = findViewById(R.id.layoutArticle);
        tvArticleTitle = findViewById(R.id.tvArticleTitle);
        tvCategory = findViewById(R.id.tvCategory);
        wvArticleContent = findViewById(R.id.wvArticleContent);
        rvRecommendArticle = findViewById(R.id.rvRecommendArticle);
        ivEmpty = findViewById(R.id.ivEmpty);
        layoutForward = findViewById(R.id.layoutForward);
        tvContent = findViewById(R.id.tvContent);
        tvOriginalAuthor = findViewById(R.id.tvOriginalAuthor);
        tvDeleteTips = findViewById(R.id.tvDeleteTips);

        layoutDynamic = findViewById(R.id.layoutDynamic);
        tvDynamicTitle = findViewById(R.id.tvDynamicTitle);
        rvImages = findViewById(R.id.rvImages);
        layoutVideo = findViewById(R.id.layoutVideo);
        tvVideoTitle = findViewById(R.id.tvVideoTitle);
        videoView = findViewById(R.id.videoView);
        tvVideoDuration = findViewById(R.id.tvVideoDuration);
        ivPlay = findViewById(R.id.ivPlay);

        layoutForwardArticle = findViewById(R.id.layoutForwardArticle);
        ivArticleImage = findViewById(R.id.ivArticleImage);
        tvArticleTag = findViewById(R.id.tvArticleTag);
        tvArticleName = findViewById(R.id.tvArticleName);

        layoutMidMenu = findViewById(R.id.layoutMidMenu);
        tvCircleName = findViewById(R.id.tvCircleName);
        tvComment = findViewById(R.id.tvComment);
        tvLike = findViewById(R.id.tvLike);
        tvBrowse = findViewById(R.id.tvBrowse);
        pgMusic = findViewById(R.id.pgMusic);
        etContent = findViewById(R.id.etContent);
        rlComment = findViewById(R.id.rlComment);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        layoutBottomMenu = findViewById(R.id.layoutBottomMenu);
        tvUserComment = findViewById(R.id.tvUserComment);
        svRoot = findViewById(R.id.svRoot);

        TitleBar titleBar = findViewById(R.id.title_bar);

        titleBar.setLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title bar's back arrow goes through onBackPressed, so the updated model is
                // returned to the caller just as with the system back key.
                onBackPressed();
            }
        });

        // Watches soft-keyboard visibility; only the hide event does anything.
        KeyboardObserver keyboardObserver = new KeyboardObserver(this);
        KeyboardObserver.KeyboardListener keyboardListener = new KeyboardObserver.KeyboardListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                // When the keyboard hides, focus moves to the bottom menu, and to the reply
                // dialog's menu once a dialog has been built. This takes focus off the edit
                // fields, so their focus listeners run their unfocused branch: the main bar
                // restores its buttons and the dialog resets its reply target.
                layoutBottomMenu.requestFocus();
                if (dialogLayoutBottomMenu != null) {
                    dialogLayoutBottomMenu.requestFocus();
                }
            }
        };
        keyboardObserver.listener = keyboardListener;

        etContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // While focused, the bar switches to editing: the hint changes, the pencil
                // drawable is removed, and the like, comment and forward buttons make way for the
                // send button. Losing focus reverses every change and also hides the keyboard.
                if (b) {
                    etContent.setHint(R.string.enter_comment_hint);
                    etContent.setHintTextColor(getResources().getColor(R.color.colorSecondTitle));
                    etContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ivLike.setVisibility(View.GONE);
                    rlComment.setVisibility(View.GONE);
                    ivForward.setVisibility(View.GONE);
                    tvRelease.setVisibility(View.VISIBLE);
                } else {
                    etContent.setHint(R.string.write_comment);
                    etContent.setHintTextColor(getResources().getColor(R.color.colorFirstTitle));
                    etContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_edit_state, 0, 0, 0);
                    ivLike.setVisibility(View.VISIBLE);
                    rlComment.setVisibility(View.VISIBLE);
                    ivForward.setVisibility(View.VISIBLE);
                    tvRelease.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        ivForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forward screen with the current model. Until requestDetail completes,
                // this is the model that holds only the id.
                ForwardActivity.launch(PostDetailActivity.this, mModel);
            }
        });

        tvRelease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input only shows a toast. Otherwise the text is sent as a top-level
                // comment, with "-1" for both the previous and the root comment id.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.please_enter_comment_content, Toast.LENGTH_SHORT);
                    return;
                }
                requestSendComment(etContent,"-1","-1");
            }
        });

        rlComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls the page so the comment section heading sits at the top of the scroll
                // view.
                svRoot.scrollTo(0, tvUserComment.getTop());
            }
        });

        // Bold is applied through the paint rather than a typeface, so it works with whatever font
        // the layout uses.
        tvUserComment.getPaint().setFakeBoldText(true);
        tvArticleTitle.getPaint().setFakeBoldText(true);

        rvComment = findViewById(R.id.rvComment);

        recommendPostAdapter = new RecommendPostAdapter(this);
        rvRecommendArticle.setAdapter(recommendPostAdapter);
        rvRecommendArticle.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter keeps the post id it is given here, which is why mModel must already hold
        // the id from the intent.
        postCommentAdapter = new PostCommentAdapter(this, mModel.getId());
        rvComment.setAdapter(postCommentAdapter);
        rvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Tapping reply on a main-list comment opens the reply dialog rooted at that comment; like
        // and avatar taps have no effect in this list.
        postCommentAdapter.setOnMoreItemClickListener(new PostCommentAdapter.OnMoreItemClickListener() {
            @Override
            public void onReply(PostCommentModel postCommentModel) {

                showReplyDialog(postCommentModel);
            }

            @Override
            public void onLike(PostCommentModel postCommentModel) {

            }

            @Override
            public void onAvatar(PostCommentModel postCommentModel) {

            }
        });

        titleBar.setRightClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post's author gets a settings sheet (visibility, edit for articles, delete);
                // every other viewer gets a report sheet.
                if (mModel.isSelf()) {
                    View dialogView = LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.dialog_post_setting, null, false);
                    final BottomCustomDialog bottomCustomDialog = new BottomCustomDialog(PostDetailActivity.this, dialogView);
                    TextView tvSetSelfView = dialogView.findViewById(R.id.tvSetSelfView);
                    TextView tvEdit = dialogView.findViewById(R.id.tvEdit);
                    TextView tvDelete = dialogView.findViewById(R.id.tvDelete);
                    final View viewDialog = dialogView.findViewById(R.id.viewDivider);
                    // Editing is offered only for type 1 posts, which refreshView renders as
                    // articles, and the divider row follows the edit row's visibility.
                    if (mModel.getType() == 1) {
                        tvEdit.setVisibility(View.VISIBLE);
                        viewDialog.setVisibility(View.VISIBLE);
                    } else {
                        tvEdit.setVisibility(View.GONE);
                        viewDialog.setVisibility(View.GONE);
                    }
                    // The label names the opposite of the current setting, so tapping it switches
                    // visibility. requestSelfView flips the flag on success, so the next opening
                    // of the sheet shows the new label.
                    if (mModel.isSelfView()) {
                        tvSetSelfView.setText(R.string.set_all_view);
                    } else {
                        tvSetSelfView.setText(R.string.set_self_view);
                    }
                    tvEdit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Articles are edited in the web page, addressed by the post id and
                            // opened with closeWindow=true in the query.
                            JSWebViewActivity.launch(PostDetailActivity.this, MainActivity.H5_PAGE_URL + "/circle/post-artical?post_id=" + mModel.getId()+"&closeWindow=true");
                            bottomCustomDialog.cancel();
                        }
                    });
                    tvSetSelfView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each action starts its request and then closes the sheet; results
                            // are reported later by toast.
                            requestSelfView();
                            bottomCustomDialog.cancel();
                        }
                    });
                    tvDelete.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestDelete();
                            bottomCustomDialog.cancel();
                        }
                    });
                    bottomCustomDialog.show();
                } else {
                    View dialogView = LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.dialog_post_report, null, false);
                    final BottomCustomDialog bottomCustomDialog = new BottomCustomDialog(PostDetailActivity.this, dialogView);
                    TextView tvLowPron = dialogView.findViewById(R.id.tvLowPron);
                    TextView tvIllegalInfo = dialogView.findViewById(R.id.tvIllegalInfo);
                    TextView tvAdArticle = dialogView.findViewById(R.id.tvAdArticle);
                    TextView tvMaliciousAttack = dialogView.findViewById(R.id.tvMaliciousAttack);

                    // All four report options share one listener, which sends the tapped option's
                    // visible text as the reason string.
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestReport(((TextView)v).getText().toString());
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

        rvImages.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // In the three-column grid, integer division of the adapter position by 3 gives
                // the row. Positions 0 to 2 are row 0 and get no gap; position 3 gives 1 and gets
                // a 3.5dp top gap.
                int position = parent.getChildAdapterPosition(view);
                // rows after the first get a top gap
                if (position / 3 > 0) {
                    outRect.top = CommonUtils.dp2px(PostDetailActivity.this, 3.5f);
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Pull-to-load and pull-to-refresh each run a single comments request, so the
                // counter is set to 1 and requestFinish ends the gesture when that response
                // arrives. Load-more appends the next page; refresh restarts at page 1 and
                // replaces the list.
                requestCount = 1;
                requestComment(true);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestCount = 1;
                requestComment(false);
            }
        });

        tvFollow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the opposite of the current follow state. The button is restyled only
                // after the server confirms, inside requestFollow.
                requestFollow(!mModel.isFollow());
            }
        });

        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.launch(PostDetailActivity.this, mModel.getUserId(), REQUEST_CODE_USER_CENTER);
            }
        });

        tvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.launch(PostDetailActivity.this, mModel.getUserId(), REQUEST_CODE_USER_CENTER);
            }
        });

        tvCategory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recommendPostAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // Opens the tapped recommended post in a new instance of this screen, which
                // returns under REQUEST_CODE_POST_DETAIL.
                MomentDetailModel momentDetailModel = (MomentDetailModel) recommendPostAdapter.getItem(position);
                PostDetailActivity.launch(PostDetailActivity.this, momentDetailModel.getId(), REQUEST_CODE_POST_DETAIL);
            }
        });

        // A view holds one click listener, so these registrations replace the avatar and name
        // listeners set above. The profile therefore opens with MainActivity's user-center request
        // code.
        ivAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.launch(PostDetailActivity.this, mModel.getUserId(), MainActivity.REQUEST_CODE_USER_CENTER);
            }
        });

        tvUserName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.launch(PostDetailActivity.this, mModel.getUserId(), MainActivity.REQUEST_CODE_USER_CENTER);
            }
        });
    }

    /**
     * Starts this screen for the given post id, passing the caller's request code on to
     * BaseActivity.launch.
     */
    public static void launch(Activity activity, String postId, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_POST_ID, postId);
        BaseActivity.launch(activity, intent, PostDetailActivity.class, requestCode);
    }

    /**
     * Maps a post JSON object onto a MomentDetailModel. For a forward, it recurses into
     * source_post, so the original ends up in originalModel. Through the opt getters, missing
     * strings become empty and missing numbers 0, except where a default is given; missing video
     * width and height become NaN.
     */
    private MomentDetailModel parseJson(JSONObject jsonObject) {
        MomentDetailModel momentDetailModel = new MomentDetailModel();
        momentDetailModel.setId(jsonObject.optString("post_id"));
        momentDetailModel.setUserId(jsonObject.optString("post_user_id"));
        momentDetailModel.setUserAvatar(jsonObject.optString("user_icon"));
        momentDetailModel.setUserName(jsonObject.optString("user_nick"));
        momentDetailModel.setCreateTime(jsonObject.optLong("post_create_time"));
        momentDetailModel.setTitle(jsonObject.optString("post_title"));
        momentDetailModel.setContent(jsonObject.optString("post_content"));

        // Follow and like are inferred from a numeric field: optInt yields -1 when the key is
        // absent or not numeric. Any other value, such as a like record id of 37 or even 0, reads
        // as true.
        momentDetailModel.setFollow(jsonObject.optInt("is_Follow", -1) != -1);
        momentDetailModel.setLike(jsonObject.optInt("post_like_id", -1) != -1);
        momentDetailModel.setLikeCount(jsonObject.optInt("like_count"));
        momentDetailModel.setCategory(jsonObject.optString("circle_category_name"));
        momentDetailModel.setCommentCount(jsonObject.optInt("post_comment_count"));
        momentDetailModel.setBrowseCount(jsonObject.optInt("post_browse_count"));
        // Top, hot and self-view flags are true only when their field is exactly 1.
        momentDetailModel.setTop(jsonObject.optInt("top_status") == 1);
        momentDetailModel.setType(jsonObject.optInt("post_type"));
        momentDetailModel.setHot(jsonObject.optInt("hot_flag") == 1);
        momentDetailModel.setVideoUrl(jsonObject.optString("video_url"));
        momentDetailModel.setVideoDuration(jsonObject.optLong("video_duration"));
        momentDetailModel.setVideoImage(jsonObject.optString("video_cover_image"));
        momentDetailModel.setCircleName(jsonObject.optString("circle_name"));
        momentDetailModel.setCircleId(jsonObject.optInt("circle_id"));
        momentDetailModel.setArticleSummary(jsonObject.optString("article_summary"));
        momentDetailModel.setSelfView(jsonObject.optInt("is_myself") == 1);
        momentDetailModel.setTimeText(jsonObject.optString("time_text"));
        momentDetailModel.setUserType(jsonObject.optInt("user_type"));
        // Status defaults to 1 when absent. refreshView treats 0 on the original of a forward as
        // deleted.
        momentDetailModel.setStatus(jsonObject.optInt("status", 1));
        // A post counts as the viewer's own when its author id equals the session user id. This
        // chooses the settings sheet over the report sheet and hides the follow button.
        momentDetailModel.setSelf(momentDetailModel.getUserId().equals(UserSession.getInstance().userId));
        momentDetailModel.setWidth((float) jsonObject.optDouble("video_width"));
        momentDetailModel.setHeight((float) jsonObject.optDouble("video_height"));

        //图片
        JSONArray picArray = jsonObject.optJSONArray("pic_url_list");
        // Image URLs are copied in order. When pic_url_list is absent, the image list is not set
        // at all, and refreshView checks for null before using it.
        if (picArray != null) {
            ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < picArray.length(); i++) {
                images.add(picArray.optString(i));
            }
            momentDetailModel.setImages(images);
        }

        JSONArray contentArray = jsonObject.optJSONArray("article_content_list");
        // For articles, the content field of each article_content_list entry is joined in order
        // and replaces post_content. Parts "<p>a</p>" and "<p>b</p>" yield "<p>a</p><p>b</p>"; an
        // empty or absent list leaves post_content in place.
        if (contentArray != null && contentArray.length() > 0) {
            String summary = "";
            for (int i = 0; i < contentArray.length(); i++) {
                JSONObject object1 = contentArray.optJSONObject(i);
                summary += object1.optString("content");
            }
            momentDetailModel.setContent(summary);
        }

        JSONObject sourcePost = jsonObject.optJSONObject("source_post");
        if (sourcePost != null) {
            // The original is parsed with the same rules, so its own status, type and images drive
            // the content block when this post is a forward.
            momentDetailModel.setOriginalModel(parseJson(sourcePost));
        }
        return momentDetailModel;
    }

    /**
     * Fills the screen from mModel after requestDetail. Header, counters and follow state come
     * first. The content block is then chosen from the post itself or, for a forward, from its
     * original (targetModel), by type: 0 is text with an image grid, 1 an article (a compact card
     * when forwarded, the WebView otherwise), and 2 a video. It ends by calling requestFinish
     * unless an article page is still loading.
     */
    private void refreshView() {
        // The screen is assumed done once this method returns; only the stand-alone article branch
        // clears this, so that completion waits for onPageFinished.
        isFinishLoading = true;
        // The avatar is decoded at no more than 35dp square rather than at source resolution.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mModel.getUserAvatar()));
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 35), CommonUtils.dp2px(this, 35)));
        ImageRequest imageRequest = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        DraweeController draweeController = controllerBuilder.build();
        ivAvatar.setController(draweeController);
        tvUserName.setText(mModel.getUserName());
        tvTime.setText(mModel.getTimeText());
        final MomentDetailModel originalModel = mModel.getOriginalModel();
        // Own posts hide the follow button. Otherwise its text, color and background reflect
        // mModel.isFollow, using the same styling that requestFollow applies after a change.
        if (mModel.isSelf()) {
            tvFollow.setVisibility(View.GONE);
        } else {
            tvFollow.setVisibility(View.VISIBLE);
            if (mModel.isFollow()) {
                tvFollow.setText(getString(R.string.followed));
                tvFollow.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
            } else {
                tvFollow.setText("+ " + getString(R.string.follow));
                tvFollow.setTextColor(getResources().getColor(R.color.main));
                tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
            }
        }

        // The circle name is shown with a leading "#" and opens the circle's web page, keyed by
        // the circle id.
        tvCircleName.setText("#" + mModel.getCircleName());
        tvCircleName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                JSWebViewActivity.launch(PostDetailActivity.this, MainActivity.H5_PAGE_URL + "/circle/homepage-circle?userId=" + mModel.getCircleId()+"&type=2&closeWindow=true");
            }
        });
        tvComment.setText("" + mModel.getCommentCount());
        // The badge on the bottom comment button is hidden at zero comments and shows the count
        // otherwise, while the middle menu always shows the number.
        if (mModel.getCommentCount() == 0) {
            tvCommentCount.setVisibility(View.GONE);
        } else {
            tvCommentCount.setVisibility(View.VISIBLE);
            tvCommentCount.setText("" + mModel.getCommentCount());
        }
        tvLike.setText("" + mModel.getLikeCount());
        // The large bottom icon and the small counter icon both switch between liked and unliked;
        // requestLike repeats this after each toggle.
        if (mModel.isLike()) {
            ivLike.setImageResource(R.drawable.svg_liked_large);
            tvLike.setText("" + mModel.getLikeCount());
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked, 0, 0, 0);
        } else {
            ivLike.setImageResource(R.drawable.svg_like_large);
            tvLike.setText("" + mModel.getLikeCount());
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like, 0, 0, 0);
        }

        // Both like controls send the same toggle request, and state flips only when the server
        // reports success.
        tvLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLike();
            }
        });

        ivLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLike();
            }
        });

        tvBrowse.setText("" + mModel.getBrowseCount());

        MomentDetailModel targetModel;

        // For a forward, the forwarding user's text goes into tvContent and the forward button is
        // hidden. The original's block is drawn on the background color with 10dp bottom padding.
        if (originalModel != null) {
            ivForward.setVisibility(View.GONE);
            layoutForward.setVisibility(View.VISIBLE);

            tvContent.setText(mModel.getContent());

            // An original with status 0 shows the deletion tip instead of its author and gets no
            // click listeners. Otherwise tapping any of its blocks opens the original post.
            if (originalModel.getStatus() == 0) {
                tvDeleteTips.setVisibility(View.VISIBLE);
                tvOriginalAuthor.setVisibility(View.GONE);
            } else {
                tvDeleteTips.setVisibility(View.GONE);
                tvOriginalAuthor.setVisibility(View.VISIBLE);
                tvOriginalAuthor.setText(originalModel.getUserName());

                layoutForwardArticle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.launch(PostDetailActivity.this, originalModel.getId(), REQUEST_CODE_POST_DETAIL);
                    }
                });
                layoutDynamic.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.launch(PostDetailActivity.this, originalModel.getId(), REQUEST_CODE_POST_DETAIL);
                    }
                });
                layoutVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PostDetailActivity.launch(PostDetailActivity.this, originalModel.getId(), REQUEST_CODE_POST_DETAIL);
                    }
                });
            }


            layoutForwardArticle.setPadding(0, 0, 0, CommonUtils.dp2px(this, 10));
            layoutDynamic.setPadding(0, 0, 0, CommonUtils.dp2px(this, 10));
            layoutVideo.setPadding(0, 0, 0, CommonUtils.dp2px(this, 10));
            layoutForwardArticle.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            layoutDynamic.setBackgroundColor(getResources().getColor(R.color.colorBackground));
            layoutVideo.setBackgroundColor(getResources().getColor(R.color.colorBackground));

            targetModel = originalModel;
        } else {
            // Without an original, content is drawn from mModel itself on white with no padding,
            // and the forward wrapper is hidden.
            layoutForward.setVisibility(View.GONE);
            layoutForwardArticle.setPadding(0, 0, 0, 0);
            layoutDynamic.setPadding(0, 0, 0, 0);
            layoutVideo.setPadding(0, 0, 0, 0);
            layoutForwardArticle.setBackgroundColor(getResources().getColor(R.color.white));
            layoutDynamic.setBackgroundColor(getResources().getColor(R.color.white));
            layoutVideo.setBackgroundColor(getResources().getColor(R.color.white));

            targetModel = mModel;
        }
        // A deleted original hides every content block, leaving only the forwarding text and the
        // deletion tip.
        if (originalModel != null && originalModel.getStatus() == 0) {
            layoutDynamic.setVisibility(View.GONE);
            layoutArticle.setVisibility(View.GONE);
            layoutVideo.setVisibility(View.GONE);
            layoutForwardArticle.setVisibility(View.GONE);
        } else {
            if (targetModel.getType() == 0) {
                layoutDynamic.setVisibility(View.VISIBLE);
                layoutArticle.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);
                layoutForwardArticle.setVisibility(View.GONE);

                // Type 0 shows the post text above an image grid; an empty text hides the title
                // view.
                if (TextUtils.isEmpty(targetModel.getContent())) {
                    tvDynamicTitle.setVisibility(View.GONE);
                } else {
                    tvDynamicTitle.setVisibility(View.VISIBLE);
                    tvDynamicTitle.setText(targetModel.getContent());
                }

                if (targetModel.getImages() != null && targetModel.getImages().size() > 0) {

                    // The grid adapter is created per call. Each cell is a square image whose
                    // width and corner rounding depend on the item count.
                    BaseAdapter adapter = new BaseAdapter() {
                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

                            // Placeholder cells stay blank and get no click listener.
                            if (getItem(position).equals("empty")) {
                                return;
                            }

                            final SimpleDraweeView ivImage = holder.itemView.findViewById(R.id.ivImage);
                            ivImage.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (listener != null) {
                                        listener.OnClick(position);
                                    }
                                }
                            });

                            DisplayMetrics metrics = getResources().getDisplayMetrics();

                            GenericDraweeHierarchy hierachy = ivImage.getHierarchy();
                            float cornerHalf = CommonUtils.dp2px(PostDetailActivity.this, 5);
                            // One image is shown 170dp wide with all four corners rounded.
                            if (getItemCount() == 1) {
                                ivImage.getLayoutParams().width = CommonUtils.dp2px(PostDetailActivity.this, 170);
                                hierachy.setRoundingParams(RoundingParams.fromCornersRadius(cornerHalf));
                            } else if (getItemCount() == 2 || (getItemCount() == 5 && getItem(2).equals("empty"))) {
                                // Cell width is a third of the screen width minus 39dp. For
                                // example, 1080px at density 3 gives (1080 − 117) / 3 = 321px.
                                ivImage.getLayoutParams().width = (metrics.widthPixels - CommonUtils.dp2px(PostDetailActivity.this, 39)) / 3;

                                if (position % 3 == 0) {
                                    hierachy.setRoundingParams(RoundingParams.fromCornersRadii(cornerHalf, 0, 0, cornerHalf));
                                } else {
                                    hierachy.setRoundingParams(RoundingParams.fromCornersRadii(0, cornerHalf, cornerHalf, 0));
                                }
                            } else {
                                ivImage.getLayoutParams().width = (metrics.widthPixels - CommonUtils.dp2px(PostDetailActivity.this, 39)) / 3;

                                // With three or more columns in use, column 0 rounds its left
                                // corners, column 2 its right corners, and the middle column none.
                                int mod = position % 3;
                                if (mod == 0) {
                                    hierachy.setRoundingParams(RoundingParams.fromCornersRadii(cornerHalf, 0, 0, cornerHalf));
                                } else if (mod == 2) {
                                    hierachy.setRoundingParams(RoundingParams.fromCornersRadii(0, cornerHalf, cornerHalf, 0));
                                } else {
                                    hierachy.setRoundingParams(RoundingParams.fromCornersRadii(0, 0, 0, 0));
                                }
                            }

                            // Height copies the width to make the cell square, and the image is
                            // decoded at that size.
                            ivImage.getLayoutParams().height = ivImage.getLayoutParams().width;
                            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse((String) getItem(position)));
                            builder.setResizeOptions(new ResizeOptions(ivImage.getLayoutParams().height, ivImage.getLayoutParams().height));
                            ImageRequest imageRequest = builder.build();
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                            controllerBuilder.setImageRequest(imageRequest);
                            ivImage.setController(controllerBuilder.build());
                        }

                        @Override
                        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            return new RecyclerView.ViewHolder(LayoutInflater.from(PostDetailActivity.this).inflate(R.layout.item_moment_image, parent, false)) {
                            };
                        }
                    };

                    rvImages.setAdapter(adapter);
                    rvImages.setLayoutManager(new GridLayoutManager(this, 3));
                    adapter.reset(targetModel.getImages());
                    // With exactly four images, a placeholder is inserted at index 2, so the
                    // three-column grid shows them 2×2: images sit at positions 0, 1 and 3, 4.
                    if (targetModel.getImages().size() == 4) {
                        adapter.add(2, "empty");
                    }
                    final MomentDetailModel finalTargetModel = targetModel;
                    adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
                        @Override
                        public void OnClick(int position) {
                            ArrayList<MediaItem> images = new ArrayList<>();
                            for (int i = 0; i < finalTargetModel.getImages().size(); i++) {
                                MediaItem item = new MediaItem();
                                item.path = finalTargetModel.getImages().get(i);
                                images.add(item);
                            }
                            // The preview gets the real images without the placeholder, so for
                            // four images a tapped position above 2 is shifted down by one. For
                            // example, position 4 opens image index 3.
                            ImagePreActivity.start(PostDetailActivity.this, images, images.size() == 4 && position > 2 ? position - 1 : position);
                        }
                    });
                } else {
                    // With no images the grid is hidden.
                    rvImages.setVisibility(View.GONE);
                }
            } else if (targetModel.getType() == 1) {
                layoutDynamic.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.GONE);

                // A forwarded article shows a compact card with its title. When it has images, the
                // first is decoded at 115×80dp and the tag is shown; otherwise both are hidden.
                if (originalModel != null) {
                    layoutForwardArticle.setVisibility(View.VISIBLE);
                    layoutArticle.setVisibility(View.GONE);

                    if (targetModel.getImages() != null && targetModel.getImages().size() > 0) {
                        ivArticleImage.setVisibility(View.VISIBLE);
                        ImageRequestBuilder articleBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(targetModel.getImages().get(0)));
                        articleBuilder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 115), CommonUtils.dp2px(this, 80)));
                        ImageRequest articleRequest = articleBuilder.build();
                        PipelineDraweeControllerBuilder articleControllerBuilder = Fresco.newDraweeControllerBuilder();
                        articleControllerBuilder.setImageRequest(articleRequest);
                        DraweeController articleController = articleControllerBuilder.build();
                        ivArticleImage.setController(articleController);
                        tvArticleTag.setVisibility(View.VISIBLE);
                    } else {
                        ivArticleImage.setVisibility(View.GONE);
                        tvArticleTag.setVisibility(View.GONE);
                    }

                    tvArticleName.setText(targetModel.getTitle());
                } else {
                    // A stand-alone article shows its title, circle tag and HTML body in the
                    // WebView, hides the middle menu, and holds back requestFinish until the page
                    // has loaded.
                    isFinishLoading = false;

                    layoutMidMenu.setVisibility(View.GONE);
                    layoutForwardArticle.setVisibility(View.GONE);
                    layoutArticle.setVisibility(View.VISIBLE);

                    tvArticleTitle.setText(mModel.getTitle());
                    tvCategory.setText("#" + mModel.getCircleName());

                    final WebSettings webSettings = wvArticleContent.getSettings();
                    webSettings.setLoadWithOverviewMode(true);
                    wvArticleContent.setVerticalScrollBarEnabled(false);
                    wvArticleContent.setHorizontalScrollBarEnabled(false);
                    webSettings.setTextSize(WebSettings.TextSize.NORMAL);
                    // File access and universal access from file URLs are turned off for the
                    // article HTML.
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                    webSettings.setAllowFileAccess(false);
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    wvArticleContent.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Returning true stops the WebView from navigating when a link inside
                            // the article is tapped.
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            // Marks loading done and makes the requestFinish call that refreshView
                            // skipped; it still acts only if no main request is pending.
                            isFinishLoading = true;
                            requestFinish();
                        }
                    });
                    // The article body, including the joined article parts from parseJson, is
                    // wrapped by getHtmlData before loading.
                    wvArticleContent.loadHtml(getHtmlData(mModel.getContent()));
                }
            } else if (targetModel.getType() == 2) {
                layoutVideo.setVisibility(View.VISIBLE);
                layoutDynamic.setVisibility(View.GONE);
                layoutArticle.setVisibility(View.GONE);

                // Type 2 shows the video block; an empty title hides the title view.
                if (TextUtils.isEmpty(targetModel.getTitle())) {
                    tvVideoTitle.setVisibility(View.GONE);
                } else {
                    tvVideoTitle.setVisibility(View.VISIBLE);
                    tvVideoTitle.setText(targetModel.getTitle());
                }

                videoView.setVideoURI(Uri.parse(targetModel.getVideoUrl()));

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // Playback starts as soon as the video is prepared. The progress bar's
                        // maximum becomes the player's duration, and the handler loop starts
                        // tracking the position.
                        videoView.start();
                        pgMusic.setMax(mp.getDuration());
                        mHandler.sendEmptyMessage(0);
                    }
                });

                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // At the end, the video rewinds to the start, pauses and shows the play
                        // icon again.
                        videoView.seekTo(0);
                        videoView.pause();
                        ivPlay.setVisibility(View.VISIBLE);
                    }
                });

                videoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the video toggles playback, with the play icon visible only
                        // while paused.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            ivPlay.setVisibility(View.VISIBLE);
                        } else {
                            videoView.start();
                            ivPlay.setVisibility(View.GONE);
                        }
                    }
                });

                // Height comes from the reported aspect ratio at a width of the screen minus 32dp.
                // A 1920×1080 video gives a scale of 1.78, so a 1000px width gives a height of
                // 562px. If the size fields were absent, NaN flows through and the int cast yields
                // 0.
                float scale = targetModel.getWidth() / targetModel.getHeight();
                int videoWidth = getResources().getDisplayMetrics().widthPixels - CommonUtils.dp2px(this, 32);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
                layoutParams.width = videoWidth;
                layoutParams.height = (int) (layoutParams.width / scale);
                // The stored duration is formatted with the "mm:ss" pattern for the overlay label.
                tvVideoDuration.setText(DateUtils.format(targetModel.getVideoDuration(), "mm:ss"));
            }
        }

        // False here only for a stand-alone article still loading; in every other branch the
        // screen reports completion now.
        if (isFinishLoading) {
            requestFinish();
        }
    }

    // updates the playback progress every 500 ms
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            // Reads the current playback position into the bar and reposts itself after 500 ms.
            // The loop keeps running until onDestroy clears the queue.
            pgMusic.setProgress(videoView.getCurrentPosition());
            sendEmptyMessageDelayed(0, 500);
        }
    };

    /**
     * Loads one page of replies under the dialog's root comment into the dialog list. A
     * non-appending call restarts at page 1 and replaces the list; appending adds the next page.
     * The page number is read into the request body when the call is made, and advanced only after
     * a successful page.
     */
    private void requestAllReply(final boolean append) {
        if (!append) {
            curAllReplyPage = 1;
        }
        HttpManager.request(ApiUrls.ALL_REPLY, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // A response that arrives after the screen starts finishing is ignored, so no
                // views are touched then.
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");

                        if (dataObject != null) {
                            JSONObject pageObject = dataObject.optJSONObject("page");
                            if (pageObject != null) {
                                JSONArray records = pageObject.optJSONArray("records");
                                if (records != null) {
                                    ArrayList<PostCommentModel> postCommentModels = new ArrayList<>();
                                    for (int i = 0; i < records.length(); i++) {
                                        JSONObject onJSONData = records.optJSONObject(i);
                                        // Each reply may carry pre_vo, the comment it answers,
                                        // which is parsed into a nested model with the same
                                        // fields.
                                        JSONObject subJSONData = onJSONData.optJSONObject("pre_vo");
                                        PostCommentModel commentModel = new PostCommentModel();
                                        commentModel.setId(onJSONData.optString("comment_id"));
                                        commentModel.setUserName(onJSONData.optString("user_nick"));
                                        commentModel.setUserAvatar(onJSONData.optString("user_icon"));
                                        commentModel.setContent(onJSONData.optString("comment_content"));
                                        commentModel.setLike(onJSONData.optInt("comment_like_id", -1) != -1);
                                        commentModel.setLikeCount(onJSONData.optInt("like_count"));
                                        commentModel.setTimeText(onJSONData.optString("time_text"));
                                        commentModel.setReplyCount(onJSONData.optInt("count_reback"));
                                        if (subJSONData != null) {
                                            PostCommentModel subCommentModel = new PostCommentModel();
                                            subCommentModel.setId(subJSONData.optString("comment_id"));
                                            subCommentModel.setUserName(subJSONData.optString("user_nick"));
                                            subCommentModel.setUserAvatar(subJSONData.optString("user_icon"));
                                            subCommentModel.setContent(subJSONData.optString("comment_content"));
                                            subCommentModel.setLike(subJSONData.optInt("comment_like_id", -1) != -1);
                                            subCommentModel.setLikeCount(subJSONData.optInt("like_count"));
                                            subCommentModel.setTimeText(subJSONData.optString("time_text"));
                                            subCommentModel.setReplyCount(subJSONData.optInt("count_reback"));
                                            commentModel.setPreComment(subCommentModel);
                                        }
                                        postCommentModels.add(commentModel);
                                    }
                                    if (append) {
                                        dialogPostCommentAdapter.addAll(postCommentModels);
                                    } else {
                                        dialogPostCommentAdapter.reset(postCommentModels);
                                    }
                                }

                                // Load-more is switched off once the page just loaded is the last.
                                // With pages 3, loading page 3 sets no-more-data, while page 1 or
                                // 2 leaves it on.
                                int pages = pageObject.optInt("pages");
                                if (curAllReplyPage >= pages) {
                                    dialogRefreshLayout.setNoMoreData(true);
                                } else {
                                    dialogRefreshLayout.setNoMoreData(false);
                                }

                                curAllReplyPage++;
                            }
                        }

                        // An empty list swaps in the empty image and disables load-more; otherwise
                        // the list is shown with load-more enabled.
                        if (dialogPostCommentAdapter.getItemCount() == 0) {
                            dialogRvComment.setVisibility(View.GONE);
                            dialogIvEmpty.setVisibility(View.VISIBLE);
                            dialogRefreshLayout.setEnableLoadMore(false);
                        } else {
                            dialogRvComment.setVisibility(View.VISIBLE);
                            dialogIvEmpty.setVisibility(View.GONE);
                            dialogRefreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        // A server failure shows its message, or the timeout text when none is
                        // given.
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT);
                } finally {
                    // This cancels the loading dialog opened by showReplyDialog, and any left open
                    // by requestSendComment, and ends the dialog's refresh or load-more.
                    DialogUtils.cancelLoadingDialog();
                    dialogRefreshLayout.finishRefresh().finishLoadMore();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }
                DialogUtils.showToast(PostDetailActivity.this, getString(R.string.time_out), Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                dialogRefreshLayout.finishRefresh().finishLoadMore();
            }
        }, new RequestBody(new RequestParam("page", curAllReplyPage),
                new RequestParam("pageSize", pageSize),
                new RequestParam("post_id", mModel.getId()),
                new RequestParam("root_comment_id", postCommentModel.getId())).toString(), true);
    }

    /**
     * Loads one page of the main comment list, paged by curPage like the reply list. Errors are
     * stored in errMessage rather than shown, so requestFinish reports them together with the
     * detail request.
     */
    private void requestComment(final boolean append) {
        if (!append) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.COMMENT_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }

                // The counter is decremented first, so the requestFinish call in finally sees this
                // response already accounted for, whatever branch parsing takes.
                requestCount--;

                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            JSONArray records = dataObject.optJSONArray("records");
                            if (records != null) {
                                ArrayList<PostCommentModel> postCommentModels = new ArrayList<>();
                                for (int i = 0; i < records.length(); i++) {
                                    JSONObject onJSONData = records.optJSONObject(i);
                                    //一级回复
                                    PostCommentModel commentModel = new PostCommentModel();
                                    // Top-level entries take their id, content and like count from
                                    // the root_* fields, while the name, avatar, time and reply
                                    // count use plain keys.
                                    commentModel.setId(onJSONData.optString("root_comment_id"));
                                    commentModel.setUserName(onJSONData.optString("user_nick"));
                                    commentModel.setUserAvatar(onJSONData.optString("user_icon"));
                                    commentModel.setContent(onJSONData.optString("root_comment_content"));
                                    commentModel.setLike(onJSONData.optInt("comment_like_id", -1) != -1);
                                    commentModel.setLikeCount(onJSONData.optInt("root_like_count"));
                                    commentModel.setTimeText(onJSONData.optString("time_text"));
                                    commentModel.setReplyCount(onJSONData.optInt("count_reback"));
                                    postCommentModels.add(commentModel);
                                }
                                if (append) {
                                    postCommentAdapter.addAll(postCommentModels);
                                } else {
                                    postCommentAdapter.reset(postCommentModels);
                                }
                            }

                            // Same last-page rule as the reply list. With pages 2, loading page 2
                            // sets no-more-data on the main refresh layout.
                            int pages = dataObject.optInt("pages");
                            if (curPage >= pages) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }

                            curPage++;
                        }

                        // An empty list shows the empty image and turns load-more off.
                        if (postCommentAdapter.getItemCount() == 0) {
                            rvComment.setVisibility(View.GONE);
                            ivEmpty.setVisibility(View.VISIBLE);
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            rvComment.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.GONE);
                            refreshLayout.setEnableLoadMore(true);
                        }
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errMessage = getString(R.string.time_out);
                        } else {
                            errMessage = jsonObject.optString("msg");
                        }
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                } finally {
                    requestFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }
                requestCount--;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }
        }, new RequestBody(new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize),
                new RequestParam("post_id", mModel.getId())).toString(), true);
    }

    /**
     * Deletes the post by sending its id inside a one-element JSON array. On success the screen
     * closes through finish(), which does not run onBackPressed, so this path sets no result.
     */
    private void requestDelete() {
        JSONArray ids = new JSONArray();
        ids.put(mModel.getId());
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.DELETE_POST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        finish();
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, ids).toString(), true);
    }

    /**
     * Fetches the full post. On success it parses the post into mModel, fills the recommended list
     * and calls refreshView; on failure it stores the error and calls requestFinish.
     */
    private void requestDetail() {
        HttpManager.request(ApiUrls.POST_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }
                // Decremented before parsing, so the requestFinish reached through refreshView or
                // the error branches counts this response as done.
                requestCount--;
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        if (dataObject != null) {
                            mModel = parseJson(dataObject);

                            // Recommended entries parse only id, author name, comment count, title
                            // and images, which is all the recommended list and its click handler
                            // use.
                            JSONArray articleRecords = dataObject.optJSONArray("recommend_article_post_list");
                            if (articleRecords != null) {
                                ArrayList<MomentDetailModel> datas = new ArrayList<>();
                                for (int i = 0; i < articleRecords.length(); i++) {
                                    MomentDetailModel momentDetailModel = new MomentDetailModel();
                                    JSONObject object = articleRecords.optJSONObject(i);
                                    momentDetailModel.setId(object.optString("post_id"));
                                    momentDetailModel.setUserName(object.optString("user_nick"));
                                    momentDetailModel.setCommentCount(object.optInt("post_comment_count"));
                                    momentDetailModel.setTitle(object.optString("post_title"));

                                    JSONArray picArray = object.optJSONArray("pic_url_list");
                                    if (picArray != null) {
                                        ArrayList<String> images = new ArrayList<>();
                                        for (int j = 0; j < picArray.length(); j++) {
                                            images.add(picArray.optString(j));
                                        }
                                        momentDetailModel.setImages(images);
                                    }

                                    datas.add(momentDetailModel);
                                }

                                recommendPostAdapter.reset(datas);
                            }
                        }

                        // refreshView reports completion itself through requestFinish, possibly
                        // later for an article, so this branch does not call requestFinish
                        // directly.
                        refreshView();
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errMessage = getString(R.string.time_out);
                        } else {
                            errMessage = jsonObject.optString("msg");
                        }
                        requestFinish();
                    }
                } catch (JSONException e) {
                    errMessage = getString(R.string.time_out);
                    requestFinish();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }
                requestCount--;
                errMessage = getString(R.string.time_out);
                requestFinish();
            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    /**
     * Acts only when requestCount is 0; at startup the first of the two responses brings it to 1
     * and changes nothing. It cancels the loading dialog, then ends refresh and load-more as
     * successful when no error is stored. Otherwise it toasts the error, clears it, and ends both
     * as failed.
     */
    private void requestFinish() {
        if (requestCount == 0) {
            DialogUtils.cancelLoadingDialog();
            if (CommonUtils.isEmpty(errMessage)) {
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            } else {
                DialogUtils.showToast(this, errMessage, Toast.LENGTH_SHORT);
                errMessage = null;
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }
    }

    /**
     * Sends a follow request naming the author and their user type; the wanted state itself is not
     * in the body. On success mModel takes isFollow and the button is restyled as in refreshView.
     */
    private void requestFollow(final boolean isFollow) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.FOLLOW_USER, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        mModel.setFollow(isFollow);

                        if (mModel.isFollow()) {
                            tvFollow.setText(getString(R.string.followed));
                            tvFollow.setTextColor(getResources().getColor(R.color.colorSecondTitle));
                            tvFollow.setBackgroundResource(R.drawable.shape_bg_corner);
                        } else {
                            tvFollow.setText("+ " + getString(R.string.follow));
                            tvFollow.setTextColor(getResources().getColor(R.color.main));
                            tvFollow.setBackgroundResource(R.drawable.stroke_main_corner);
                        }
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("user_type", mModel.getUserType()), new RequestParam("follow_user_id", mModel.getUserId())).toString(), true);
    }

    /**
     * Fire-and-forget bump of the post's browse count, sent once from onCreate; both outcomes are
     * ignored.
     */
    private void requestIncrBrowseCount() {
        HttpManager.request(ApiUrls.INCR_BROWSE_COUNT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {

            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    /**
     * Toggles the like on the post; only the id is sent. On success the local flag flips and the
     * count moves by one, so a liked post with 5 becomes unliked with 4.
     */
    private void requestLike() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.LIKE_POST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        if (mModel.isLike()) {
                            mModel.setLike(false);
                            mModel.setLikeCount(mModel.getLikeCount() - 1);

                        } else {
                            mModel.setLike(true);
                            mModel.setLikeCount(mModel.getLikeCount() + 1);

                        }
                        if (mModel.isLike()) {
                            ivLike.setImageResource(R.drawable.svg_liked_large);
                            tvLike.setText("" + mModel.getLikeCount());
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked, 0, 0, 0);
                        } else {
                            ivLike.setImageResource(R.drawable.svg_like_large);
                            tvLike.setText("" + mModel.getLikeCount());
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like, 0, 0, 0);
                        }
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    /**
     * Toggles the like on one comment and updates the given counter view. An unliked comment at 0
     * becomes liked at 1 with the filled small icon.
     */
    private void requestLikeComment(final PostCommentModel postCommentModel, final TextView tvLike) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.LIKE_COMMENT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        postCommentModel.setLike(!postCommentModel.isLike());
                        if (postCommentModel.isLike()) {
                            postCommentModel.setLikeCount(postCommentModel.getLikeCount() + 1);
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked_small, 0, 0, 0);
                        } else {
                            postCommentModel.setLikeCount(postCommentModel.getLikeCount() - 1);
                            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like_small, 0, 0, 0);
                        }
                        tvLike.setText("" + postCommentModel.getLikeCount());
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("post_id", mModel.getId()), new RequestParam("comment_id", postCommentModel.getId())).toString(), true);
    }

    /**
     * Reports the post with the given reason text and confirms with a toast on success.
     */
    private void requestReport(String reason) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.REPORT_POST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        DialogUtils.showToast(PostDetailActivity.this, R.string.report_success, Toast.LENGTH_SHORT);
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("post_id", mModel.getId()), new RequestParam("reason", reason)}).toString(), true);
    }

    /**
     * Flips the post between self-only and public. mModel follows only after success, which
     * decides the label next time the settings sheet opens.
     */
    private void requestSelfView() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.SET_SELF_VIEW, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        mModel.setSelfView(!mModel.isSelfView());
                        DialogUtils.showToast(PostDetailActivity.this, R.string.set_success, Toast.LENGTH_SHORT);
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(true, mModel.getId()).toString(), true);
    }

    /**
     * Sends a comment on the post. rootCommentId is "-1" for a top-level comment; otherwise it is
     * the dialog's root comment, and preCommentId names the reply being answered or is "-1". The
     * post id and both comment ids go through Integer.parseInt, so they must be numeric.
     */
    private void requestSendComment(final EditText etContent, String preCommentId, String rootCommentId) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.SEND_COMMENT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObject = new SafeJSONObject(content);
                    if (jsonObject.optBoolean("success")) {
                        // On success the keyboard is hidden and the input cleared. The loading
                        // dialog opened above stays up until the follow-up reload closes it.
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                        etContent.getText().clear();
                        // A top-level comment reloads the main list from page 1 as a single
                        // tracked request, and requestFinish then closes the dialog. A reply
                        // reloads the dialog's replies, whose finally block closes it.
                        if (rootCommentId.equals("-1")) {
                            requestCount = 1;
                            requestComment(false);
                        } else {
                            requestAllReply(false);
                        }
                    } else {
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(PostDetailActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                        // No reload follows a rejected send, so the loading dialog is closed here.
                        DialogUtils.cancelLoadingDialog();
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(PostDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("content", etContent.getText().toString()),
                new RequestParam("post_id", Integer.parseInt(mModel.getId())),
                new RequestParam("previous_comment_id", Integer.parseInt(preCommentId)),
                new RequestParam("root_comment_id", Integer.parseInt(rootCommentId))).toString(), true);
    }

    /**
     * Opens the bottom dialog for one root comment and its replies. It stores the comment in
     * postCommentModel and points the dialog fields at this dialog's views, which requestAllReply
     * and the keyboard listener then use. It shows the loading dialog and loads the first page of
     * replies.
     */
    private void showReplyDialog(PostCommentModel commentModel) {
        this.postCommentModel = commentModel;
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null, false);
        final CustomDialog customDialog = new CustomDialog(this, dialogView);
        ConstraintLayout rootCommentLayout = dialogView.findViewById(R.id.layoutRootComment);
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        ImageView ivClose = dialogView.findViewById(R.id.ivClose);
        SimpleDraweeView ivAvatar = dialogView.findViewById(R.id.ivAvatar);
        TextView tvUserName = dialogView.findViewById(R.id.tvUserName);
        TextView tvLike = dialogView.findViewById(R.id.tvLike);
        TextView tvContent = dialogView.findViewById(R.id.tvContent);
        TextView tvTime = dialogView.findViewById(R.id.tvTime);
        TextView tvRepay = dialogView.findViewById(R.id.tvRepay);
        final View viewDivider = dialogView.findViewById(R.id.viewDivider);
        TextView tvAllRely = dialogView.findViewById(R.id.tvAllRely);

        TextView tvRelease = dialogView.findViewById(R.id.tvRelease);
        final EditText etContent = dialogView.findViewById(R.id.etContent);

        dialogLayoutBottomMenu = dialogView.findViewById(R.id.layoutBottomMenu);
        dialogRvComment = dialogView.findViewById(R.id.rvComment);
        dialogRefreshLayout = dialogView.findViewById(R.id.refreshLayout);
        dialogIvEmpty = dialogView.findViewById(R.id.ivEmpty);

        dialogPostCommentAdapter = new PostCommentAdapter(this, mModel.getId());
        dialogRvComment.setAdapter(dialogPostCommentAdapter);
        dialogRvComment.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        dialogPostCommentAdapter.setOnMoreItemClickListener(new PostCommentAdapter.OnMoreItemClickListener() {
            @Override
            public void onReply(PostCommentModel postCommentModel) {
                // Tapping reply on a reply makes that reply the target and puts the author's name
                // in the hint.
                preCommentId = postCommentModel.getId();
                etContent.requestFocus();
                etContent.setHint("回复 @" + postCommentModel.getUserName());
            }

            @Override
            public void onLike(PostCommentModel postCommentModel) {
            }

            @Override
            public void onAvatar(PostCommentModel postCommentModel) {

            }
        });

        rootCommentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the root comment resets the target to the root itself.
                preCommentId = "-1";
                etContent.requestFocus();
                etContent.setHint("回复 @" + PostDetailActivity.this.postCommentModel.getUserName());
            }
        });

        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.cancel();
            }
        });

        etContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Losing focus resets the target to the root and restores the default hint;
                // gaining focus shows the keyboard.
                if (!b) {
                    preCommentId = "-1";
                    etContent.setHint(getString(R.string.enter_comment_hint));
                } else {
                    InputMethodManager inputManager =
                            (InputMethodManager) getSystemService(PostDetailActivity.this.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(etContent, 0);
                }
            }
        });

        // The loading dialog is closed by requestAllReply's finally block or its failure handler.
        DialogUtils.showLoadingDialog(PostDetailActivity.this, R.string.waiting);
        requestAllReply(false);

        tvRelease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    DialogUtils.showToast(PostDetailActivity.this, R.string.please_enter_comment_content, Toast.LENGTH_SHORT);
                    return;
                }
                // Blank input only shows a toast. Otherwise the reply goes under the stored root
                // comment, answering preCommentId.
                requestSendComment(etContent, preCommentId, postCommentModel.getId());
            }
        });

        dialogRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                requestAllReply(false);
            }
        });

        dialogRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                requestAllReply(true);
            }
        });

        tvAllRely.getPaint().setFakeBoldText(true);
        // The header shows the reply count through a formatted string, and the avatar is decoded
        // at 34dp square.
        tvTitle.setText(getString(R.string.reply_, commentModel.getReplyCount()));
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(commentModel.getUserAvatar()));
        builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(this, 34), CommonUtils.dp2px(this, 34)));
        ImageRequest imageRequest = builder.build();
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        controllerBuilder.setImageRequest(imageRequest);
        ivAvatar.setController(controllerBuilder.build());
        tvUserName.setText(commentModel.getUserName());
        if (commentModel.isLike()) {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_liked_small, 0, 0, 0);
        } else {
            tvLike.setCompoundDrawablesWithIntrinsicBounds(R.drawable.svg_like_small, 0, 0, 0);
        }
        tvLike.setText("" + commentModel.getLikeCount());
        tvContent.setText(commentModel.getContent());
        tvTime.setText(commentModel.getTimeText() + " · ");
        // With replies, the count is shown on a padded rounded pill; without any, a plain reply
        // label is shown with no background or padding.
        if (commentModel.getReplyCount() > 0) {
            tvRepay.setText(commentModel.getReplyCount() + "条回复");
            tvRepay.setBackgroundResource(R.drawable.shape_bg_corner);
            tvRepay.setPadding(CommonUtils.dp2px(this, 8), CommonUtils.dp2px(this, 2.5f), CommonUtils.dp2px(this, 8), CommonUtils.dp2px(this, 2.5f));
        } else {
            tvRepay.setBackgroundResource(0);
            tvRepay.setText(getString(R.string.reply));
            tvRepay.setPadding(0, 0, 0, 0);
        }
        viewDivider.setVisibility(View.INVISIBLE);

        tvLike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Liking the root comment here updates the same model object the main list holds,
                // so its count and flag change there too.
                requestLikeComment(commentModel, tvLike);
            }
        });

        // The dialog sits at the bottom of the screen and is then stretched to the full screen
        // width in pixels.
        customDialog.getWindow().setGravity(Gravity.BOTTOM);
        customDialog.show();

        dialogView.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model starts with only the id from the intent, and initView needs it already set.
        mModel = new MomentDetailModel();
        mModel.setId(getIntent().getStringExtra(INTENT_POST_ID));

        initView();

        requestIncrBrowseCount();

        // Set to 2 before either request starts, so neither response can bring the count to 0 and
        // close the loading dialog while the other is still pending.
        requestCount = 2;
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        requestDetail();
        requestComment(false);
    }

    /**
     * The current model is returned to the caller so it can pick up changed follow, like and count
     * state. A post that never loaded holds only its id and is not returned.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(MomentDetailModel.INTENT_MOMENT_DETAIL, mModel);
        if (mModel.getUserId() != null) setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending progress message so the 500 ms loop stops with the activity.
        mHandler.removeCallbacksAndMessages(null);
    }
}
