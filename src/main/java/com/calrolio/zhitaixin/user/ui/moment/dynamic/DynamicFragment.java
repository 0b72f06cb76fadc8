/*
 * Shows a feed of posts from followed users above which sits a horizontal strip of followed
 * circles, with pull-to-refresh and load-more. A load starts in firstInit or in
 * checkIsShowSelectMoment and goes through requestFollowMoment. That call either opens the circle
 * selection screen when nothing is followed, or refills the strip and calls requestMoment for page
 * 1. requestMoment pages through posts with curPage and turns each record into a MomentDetailModel
 * via parseJson. Follow changes made in the feed, in a user's page or in a post's detail page flow
 * back through requestFollow and onActivityResult into the shared postAdapter. errorMsg is shared
 * by both request callbacks and decides whether their finally blocks report failure.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.MomentFragment;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.FlickScrollView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import session.UserSession;
import api.ApiUrls;

public class DynamicFragment extends BaseFragment {

    /**
     * Cached inflated view; onCreateView hands it back on later calls instead of inflating again,
     * so both adapters and their loaded rows survive view recreation.
     */
    private View rootView;

    private FlickScrollView svDynamic;
    private RecyclerView rvUserFollowMoment, rvUserFollowDynamic;
    private FollowMomentAdapter followMomentAdapter;
    private PostAdapter postAdapter;
    /**
     * Request code for the circle selection screen; its result is handled in onActivityResult.
     */
    public static final int REQUEST_CODE_SELECT_MOMENT = 3101;
    /**
     * Adapter position of the post whose detail page was opened last; the REQUEST_CODE_POST_DETAIL
     * result writes the returned model back at this index.
     */
    private int curDetailPostIndex;
    private final int REQUEST_CODE_POST_DETAIL = 3102;
    private RefreshLayout refreshLayout;
    /**
     * Empty means the current reply succeeded; a non-empty value is toasted and makes the refresh
     * indicators finish as failed.
     */
    private String errorMsg;
    /**
     * Set when the followed-circles reply had total 0, so checkIsShowSelectMoment reopens
     * selection instead of reloading.
     */
    private boolean isNeedSelectMoment = false;
    //拦截打开圈子界面
    private boolean intercept = false;
    /**
     * Supplied by the parent through the setter and possibly null, so each use checks it first.
     */
    private MomentFragment.OnFragmentSwitchListener onFragmentSwitchListener;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the guard service reports success and the first load has not run yet (isFirst
        // false), the initial load starts here.
        if (requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE) {
            if (resultCode == Activity.RESULT_OK) {
                if (!isFirst) {
                    firstInit();
                }
            }
        } else if (requestCode == REQUEST_CODE_SELECT_MOMENT) {
            if (resultCode == Activity.RESULT_OK) {
                //选择圈子成功，拉取关注圈子数据
                isNeedSelectMoment = false;
                requestFollowMoment(false);
            } else {
                // Selection was cancelled; setting intercept stops the next visibility check from
                // reopening the selection screen at once.
                intercept = true;
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_USER_CENTER) {
            if (resultCode == Activity.RESULT_OK) {
                // The user page returns that user's id and final follow state; every post by that
                // user in the feed is brought into line with it.
                String uid = data.getStringExtra(UserCenterActivity.INTENT_USER_ID);
                boolean isFollow = data.getBooleanExtra(UserCenterActivity.INTENT_IS_FOLLOW, false);
                // Records whether any flag actually changed, so a return with no change causes no
                // redraw.
                boolean isUpdate = false;
                for (int i = 0; i < postAdapter.getItemCount(); i++) {
                    MomentDetailModel model = (MomentDetailModel) postAdapter.getItem(i);
                    // Posts by this user whose flag already matches the returned state are
                    // skipped; the scan goes on through the whole list.
                    if (model.getUserId().equals(uid)) {
                        if (model.isFollow() != isFollow) {
                            model.setFollow(isFollow);
                            isUpdate = true;
                            continue;
                        }
                        continue;
                    }
                }
                if (isUpdate) {
                    postAdapter.notifyDataSetChanged();
                }
            }
        } else if (requestCode == REQUEST_CODE_POST_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                // The detail page hands back its possibly edited copy of the post.
                MomentDetailModel model = data.getParcelableExtra(MomentDetailModel.INTENT_MOMENT_DETAIL);
                // A forward's source opens from the forward's row; only the row's own post replaces it.
                if (model.getId().equals(((MomentDetailModel) postAdapter.getItem(curDetailPostIndex)).getId()))
                postAdapter.set(curDetailPostIndex, model);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // View already built: reuse it, keeping scroll state and data.
        if (rootView != null) {
            clearFocus();
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        svDynamic = rootView.findViewById(R.id.svDynamic);
        rvUserFollowMoment = rootView.findViewById(R.id.rvUserFollowMoment);
        rvUserFollowDynamic = rootView.findViewById(R.id.rvUserFollowDynamic);
        // Row actions: opening details remembers the row index, follow sends a request, and delete
        // has no handling.
        postAdapter = new PostAdapter(getContext());
        postAdapter.setOnMoreItemClickListener(new PostAdapter.OnMoreItemClickListener() {
            @Override
            public void onPostDetail(String id, int index) {
                curDetailPostIndex = index;
                PostDetailActivity.launch(getActivity(), id, REQUEST_CODE_POST_DETAIL);
            }

            @Override
            public void onFollow(String uid, int type, boolean isFollow) {
                requestFollow(uid, type, isFollow);
            }

            @Override
            public void onDelete(int index) {

            }
        });
        rvUserFollowDynamic.setAdapter(postAdapter);
        rvUserFollowDynamic.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Adds a 10dp gap above every post row, the first one included.
        rvUserFollowDynamic.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(getContext(), 10f);
            }
        });
        followMomentAdapter = new FollowMomentAdapter(getContext());
        followMomentAdapter.setOnItemClickListener(new FollowMomentAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, int circleId) {
                // Position 0 is the entry added by add(0) in requestFollowMoment; tapping it
                // switches the parent to its page 1 instead of opening a circle.
                if (position == 0) {
                    if (onFragmentSwitchListener != null) {
                        onFragmentSwitchListener.setCurrentItem(1);
                    }
                } else {
                    // Any other circle opens its home page in the web view, with the circle id
                    // passed as the userId query value.
                    JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/circle/homepage-circle?userId=" + circleId + "&type=2&closeWindow=true");
                }
            }
        });
        rvUserFollowMoment.setAdapter(followMomentAdapter);
        rvUserFollowMoment.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // Spacing for the circle strip: 20dp left only on the first item and 20dp right on each
        // item, so three items lay out as 20|A|20|B|20|C|20.
        rvUserFollowMoment.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition == 0) {
                    outRect.left = CommonUtils.dp2px(getContext(), 20f);
                }
                outRect.right = CommonUtils.dp2px(getContext(), 20f);
            }
        });
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-down reloads the circles, which in turn reloads page 1 of posts when circles exist;
        // load-more asks for the next post page directly.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestFollowMoment(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                requestMoment(true);
            }
        });
        return rootView;
    }

    /**
     * Loads the followed circles. If there are none, it opens circle selection. Otherwise it
     * starts the first page of posts and refills the strip. errorMsg is cleared here, so the
     * finally block below only reports this request's failure.
     */
    public void requestFollowMoment(boolean showDialog) {
        errorMsg = "";
        if (showDialog) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        // The request body has no parameters, so the whole followed-circle list comes back in one
        // reply.
        HttpManager.request(ApiUrls.FOLLOWED_CIRCLES, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                try {
                    // The reply can arrive after the view was dropped or the fragment detached.
                    // This return still runs the finally block, which with errorMsg empty from the
                    // start of the call normally just ends the refresh and closes the dialog.
                    if (followMomentAdapter == null || !isAdded()) {
                        return;
                    }
                    SafeJSONObject jsonObject = new SafeJSONObject(responseBody);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // No followed circles: mark that selection is needed and open the
                        // selection screen; its result comes back to onActivityResult.
                        if (data.optInt("total") == 0) {
                            isNeedSelectMoment = true;
                            //数据为空，打开选择圈子界面
                            BaseActivity.launch(getActivity(), SelectMomentActivity.class, REQUEST_CODE_SELECT_MOMENT);
                        } else {
                            isNeedSelectMoment = false;
                            // The first post page is requested before the strip is parsed; the two
                            // replies are handled independently.
                            requestMoment(false);
                            JSONArray array = data.optJSONArray("records");
                            if (array != null) {
                                List<MomentModel> data4json = new ArrayList<>();
                                JSONObject sub;
                                for (int i = 0; i < array.length(); i++) {
                                    MomentModel momentModel = new MomentModel();
                                    sub = array.optJSONObject(i);
                                    momentModel.setId(sub.optInt("circle_id"));
                                    momentModel.setName(sub.optString("circle_name"));
                                    momentModel.setImage(sub.optString("pic_url"));
                                    data4json.add(momentModel);
                                }
                                // The strip is rebuilt from scratch on each success: clear, the
                                // tab-switch entry at position 0, then the parsed circles.
                                followMomentAdapter.clear();
                                followMomentAdapter.add(0);
                                followMomentAdapter.addAll(data4json);
                            }
                        }
                    } else {
                        // The server's msg is shown when present; otherwise the generic timeout
                        // text is used.
                        if (!CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                } finally {
                    // Runs after success, server error and parse error alike; finishRefresh(false)
                    // marks the pull-to-refresh as failed.
                    if (!CommonUtils.isEmpty(errorMsg)) {
                        DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                        }
                    } else if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                    }
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                // The transport failed; no finally here, so the timeout toast, dialog and refresh
                // indicator are handled directly.
                if (followMomentAdapter == null || !isAdded()) {
                    return;
                }
                errorMsg = getString(R.string.time_out);
                DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                }
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Loads one page of followed posts. When addMore is false it restarts at page 1 and replaces
     * the list; otherwise it appends. It clears errorMsg when a reply arrives, so the finally
     * block only reports this reply's failure.
     */
    private void requestMoment(boolean addMore) {
        // Each page request, load-more included, also asks the parent to refresh its unread count.
        if (onFragmentSwitchListener != null) {
            onFragmentSwitchListener.refreshUnread();
        }
        // A fresh load restarts paging; curPage is advanced only after a successful reply.
        if (!addMore) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.FOLLOWED_POSTS, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                if (followMomentAdapter == null || !isAdded()) {
                    return;
                }
                errorMsg = "";
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(responseBody);
                    if (jsonObject.optBoolean("success")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // With no data object, neither branch below runs; errorMsg stays empty, so
                        // the finally block finishes both indicators as successful.
                        if (data != null) {
                            JSONArray array = data.optJSONArray("records");
                            if (array != null) {
                                List<MomentDetailModel> data4json = new ArrayList<>();
                                JSONObject sub;
                                for (int i = 0; i < array.length(); i++) {
                                    sub = array.optJSONObject(i);
                                    MomentDetailModel detailModel = parseJson(sub);
                                    data4json.add(detailModel);
                                }
                                if (addMore) {
                                    postAdapter.addAll(data4json);
                                } else {
                                    // A fresh page replaces the list and scrolls the outer scroll
                                    // view back to the top.
                                    postAdapter.reset(data4json);
                                    svDynamic.scrollTo(0, 0);
                                }
                            }
                            // Example: with pages 3, after page 1 curPage becomes 2 and more data
                            // stays on; on loading page 3, 3 >= 3 turns no-more-data on and
                            // curPage becomes 4. A missing pages value reads as 0, so paging stops
                            // after any page.
                            int totalPage = data.optInt("pages");
                            if (curPage >= totalPage) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            curPage++;
                            // One request serves both refresh and load-more, so both indicators
                            // are finished.
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        if (!CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            errorMsg = jsonObject.optString("msg");
                        } else {
                            errorMsg = getString(R.string.time_out);
                        }
                        refreshLayout.finishRefresh(false);
                        refreshLayout.finishLoadMore(false);
                    }
                } catch (JSONException e) {
                    errorMsg = getString(R.string.time_out);
                } finally {
                    // Reports errorMsg if this reply set one; a parse error lands here with the
                    // timeout text.
                    if (!CommonUtils.isEmpty(errorMsg)) {
                        DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                        }
                    } else if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                if (followMomentAdapter == null || !isAdded()) {
                    return;
                }
                // Transport failure: both indicators finish as failed and curPage is left
                // unchanged, so the same page is asked for again on the next load-more.
                errorMsg = getString(R.string.time_out);
                DialogUtils.showToast(getContext(), errorMsg, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadMore(false);
                }
            }
        }, new RequestBody(new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)).toString(), true);
    }

    /**
     * Maps one post record into a MomentDetailModel; missing keys fall back to the org.json opt
     * defaults of an empty string, 0 or 0L.
     */
    private MomentDetailModel parseJson(JSONObject sub) {
        MomentDetailModel detailModel = new MomentDetailModel();
        detailModel.setId(sub.optString("post_id"));
        detailModel.setUserId(sub.optString("post_user_id"));
        detailModel.setUserAvatar(sub.optString("user_icon"));
        detailModel.setUserName(sub.optString("user_nick"));
        detailModel.setCreateTime(sub.optLong("post_create_time"));
        detailModel.setTitle(sub.optString("post_title"));
        detailModel.setContent(sub.optString("post_content"));
        // Follow and like are true whenever the key holds a number other than -1; a missing or
        // non-numeric key gives -1 and so false.
        detailModel.setFollow(sub.optInt("is_Follow", -1) != -1);
        detailModel.setLike(sub.optInt("is_like", -1) != -1);
        detailModel.setLikeCount(sub.optInt("like_count"));
        detailModel.setCategory(sub.optString("circle_category_name"));
        detailModel.setCommentCount(sub.optInt("post_comment_count"));
        detailModel.setBrowseCount(sub.optInt("post_browse_count"));
        // Top, hot and self-view need exactly 1; any other value or a missing key gives false.
        detailModel.setTop(sub.optInt("top_status") == 1);
        detailModel.setType(sub.optInt("post_type"));
        detailModel.setHot(sub.optInt("hot_flag") == 1);
        detailModel.setVideoUrl(sub.optString("video_url"));
        detailModel.setVideoDuration(sub.optLong("video_duration"));
        detailModel.setVideoImage(sub.optString("video_cover_image"));
        detailModel.setCircleName(sub.optString("circle_name"));
        detailModel.setCircleId(sub.optInt("circle_id"));
        detailModel.setArticleSummary(sub.optString("article_summary"));
        detailModel.setSelfView(sub.optInt("is_myself") == 1);
        detailModel.setTimeText(sub.optString("time_text"));
        detailModel.setUserType(sub.optInt("user_type"));

        // Status defaults to 1 when the record has no status key.
        detailModel.setStatus(sub.optInt("status", 1));
        // optString never returns null, so the user id is at least an empty string and this
        // comparison cannot throw on a missing key.
        detailModel.setSelf(detailModel.getUserId().equals(UserSession.getInstance().userId));
        // Images are set only when a pics array is present; otherwise the model keeps whatever
        // default it has.
        JSONArray pics = sub.optJSONArray("pics");
        if (pics != null) {
            ArrayList<String> picList = new ArrayList<>();
            for (int ii = 0; ii < pics.length(); ii++) {
                picList.add(pics.optString(ii));
            }
            detailModel.setImages(picList);
        }
        // A forwarded post carries its source post as a nested record, parsed by the same method;
        // nesting depth follows the JSON.
        JSONObject object = sub.optJSONObject("pregnantCircleSourcePostVO");
        if (object != null) {
            MomentDetailModel sourceModel = parseJson(object);
            detailModel.setOriginalModel(sourceModel);
        }
        return detailModel;
    }

    /**
     * Sends the follow or unfollow for one user. On success the flag is set on every post by that
     * user, since one user may appear in many rows.
     */
    private void requestFollow(String uid, int userType, boolean follow) {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.FOLLOW_USER, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                // Skip the update if the view is gone or the fragment is detached by the time the
                // reply arrives.
                if (postAdapter == null || !isAdded()) {
                    return;
                }
                try {
                    SafeJSONObject jsonObject = new SafeJSONObject(responseBody);
                    if (jsonObject.optBoolean("success")) {
                        // The list is cast to MomentDetailModel, matching what requestMoment puts
                        // into postAdapter.
                        for (MomentDetailModel detailModel : (List<MomentDetailModel>) postAdapter.getItems()) {
                            if (detailModel.getUserId().equals(uid)) {
                                detailModel.setFollow(follow);
                            }
                        }
                        postAdapter.notifyDataSetChanged();
                    } else {
                        if (!TextUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("user_type", userType),
                new RequestParam("follow_user_id", uid)).toString(), true);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        clearFocus();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The first load is the only caller here that shows the blocking loading dialog; refreshes and
     * visibility checks pass false.
     */
    @Override
    public void firstInit() {
        requestFollowMoment(true);
    }

    public void clearFocus() {

    }

    /**
     * Runs the visibility check: unless a cancelled selection is being intercepted, it reopens
     * selection when no circle is followed or else reloads. The intercept flag is cleared every
     * time, so one cancel suppresses exactly one check.
     */
    public void checkIsShowSelectMoment() {
        if (!intercept) {
            if (isNeedSelectMoment) {
                BaseActivity.launch(getActivity(), SelectMomentActivity.class, REQUEST_CODE_SELECT_MOMENT);
            } else {
                requestFollowMoment(false);
            }
        }
        intercept = false;
    }

    /**
     * The parent's callback for switching tabs and refreshing the unread count; until it is set
     * those actions are skipped.
     */
    public void setOnFragmentSwitchListener(MomentFragment.OnFragmentSwitchListener onFragmentSwitchListener) {
        this.onFragmentSwitchListener = onFragmentSwitchListener;
    }

}
