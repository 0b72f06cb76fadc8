/*
 * Shows a user's profile page in the moment section: a header with avatar, name, signature,
 * background and four counters, then tabs. Tags 0 and 1 list posts, and tag 2, for the signed-in
 * user only, lists dynamic messages. setUserId decides whether the page is the viewer's own, then
 * loads the header and page 1 of tag-0 posts, either at once or later through firstInit. Posts and
 * messages share one curPage counter. Unread message ids gather while message pages load and are
 * reported through readMessage on refresh, when leaving the message tab, and in onDestroy.
 */
package com.calrolio.zhitaixin.user.ui.moment.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.MomentFragment;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentDetailModel;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.PostAdapter;
import com.calrolio.zhitaixin.user.ui.moment.mycircle.MyCircleActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.facebook.imagepipeline.request.ImageRequestBuilder;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

import session.UserSession;

import api.ApiUrls;

/**
 * Acts as click listener only for the four counter labels and their titles; the follow button, the
 * second header button, the refresh layout and the tab group each get their own listener.
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    private static String INTENT_USER_ID = "intent_user_id";

    /**
     * Request codes for MyCircleActivity and PostDetailActivity; only REQUEST_POST_DETAIL is
     * handled in onActivityResult here.
     */
    private static int REQUEST_MY_CIRCLE = 3201;
    private static int REQUEST_POST_DETAIL = 3202;

    private View rootView;

    private String userId;
    /**
     * Filled from user_type in the detail response and sent back in requestFollow; it stays 0
     * until a detail response arrives.
     */
    private int userType;
    /**
     * True when the shown user differs from the session user. It is set only in setUserId and
     * chooses endpoints, button looks and whether the counters open anything.
     */
    private boolean isOther = false;
    private boolean isFollow = false;
    /**
     * Guards firstInit so nothing is requested before setUserId has supplied a user.
     */
    private boolean isSetId = false;
    /**
     * Adapter position of the post opened in PostDetailActivity, used to put the returned model
     * back into the same row.
     */
    private int curPostDetailIndex;
    /**
     * Unread message total handed in through setUnreadCount; the badge and the listener's count
     * subtract the pending ids from it.
     */
    private int unreadCount;
    /**
     * Count left once the pending ids are read. It is computed in requestMessageList and copied
     * into unreadCount only after readMessage succeeds.
     */
    private int tempUnreadCount;
    /**
     * Message ids seen unread but not yet reported, without duplicates; emptied only after a
     * successful readMessage.
     */
    private List<Integer> listUnreadMessage = new ArrayList<>();

    private SimpleDraweeView ivAvatar;
    private TextView tvUserName;
    private TextView tvDesc;

    private NoScrollRecyclerView rvMoment;
    private NoScrollRecyclerView rvDynamicMessage;
    private TextView tvEmpty;
    private MessageAdapter messageAdapter;

    private TextView tvFansCount;
    private TextView tvFollowCount;
    private TextView tvCircleCount;
    private TextView tvFriendsCount;
    private int curCircleCount;

    private RadioGroup rgMomentTag;

    private TextView tvItem1;
    private ImageView ivItem2;
    private SimpleDraweeView ivBg;
    private RelativeLayout layoutItem2;
    private ImageView ivUnreadTag;
    private RadioButton rbMessageList;

    /**
     * One PostAdapter per post tab, index 0 and 1 matching tag, so each tab keeps its own rows
     * while the other is shown.
     */
    private List<BaseAdapter> listAdapter = new ArrayList<>();

    /**
     * Index of the checked child in rgMomentTag: 0 and 1 pick a post adapter, 2 the message list.
     * It is 0 until the checked tab changes.
     */
    private int tag;
    private RefreshLayout refreshLayout;

    /**
     * Receives the remaining unread count after each message page loads.
     */
    private MomentFragment.OnFragmentSwitchListener onFragmentSwitchListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing the inflated tree keeps widgets, adapters and listeners built once per fragment
        // instance; a later onCreateView returns it without running the setup below again.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        ivAvatar = rootView.findViewById(R.id.ivAvatar);
        tvUserName = rootView.findViewById(R.id.tvUserName);
        tvDesc = rootView.findViewById(R.id.tvDesc);
        tvCircleCount = rootView.findViewById(R.id.tvCircleCount);
        tvFansCount = rootView.findViewById(R.id.tvFansCount);
        tvFollowCount = rootView.findViewById(R.id.tvFollowCount);
        tvFriendsCount = rootView.findViewById(R.id.tvFriendsCount);
        rgMomentTag = rootView.findViewById(R.id.rgMomentTag);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        tvItem1 = rootView.findViewById(R.id.tvItem1);
        layoutItem2 = rootView.findViewById(R.id.layoutItem2);
        ivBg = rootView.findViewById(R.id.ivBg);
        ivItem2 = rootView.findViewById(R.id.ivItem2);
        rbMessageList = rootView.findViewById(R.id.rbMessageList);
        rvDynamicMessage = rootView.findViewById(R.id.rvDynamicMessage);
        ivUnreadTag = rootView.findViewById(R.id.ivUnreadTag);

        rootView.findViewById(R.id.tvCircle).setOnClickListener(this);
        rootView.findViewById(R.id.tvFans).setOnClickListener(this);
        rootView.findViewById(R.id.tvFollow).setOnClickListener(this);
        rootView.findViewById(R.id.tvFriends).setOnClickListener(this);
        tvCircleCount.setOnClickListener(this);
        tvFansCount.setOnClickListener(this);
        tvFollowCount.setOnClickListener(this);
        tvFriendsCount.setOnClickListener(this);
        // On another user's page this button toggles follow; on the own page it opens the profile
        // editor web page with closeWindow=true.
        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOther) {
                    // The follow flag flips before the request is sent, and back if it fails. The
                    // button's look changes only when requestFollow succeeds.
                    isFollow = !isFollow;
                    requestFollow(isFollow);
                } else {
                    JSWebViewActivity.launch(getContext(), MainActivity.H5_PAGE_URL + "/circle/modify-profile?closeWindow=true");
                }
            }
        });
        // Opens a chat with the shown user on another user's page, or the share dialog on the own
        // page.
        layoutItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOther) {
                    JSWebViewActivity.launch(getActivity(), MainActivity.H5_PAGE_URL + "/circle/chat?to_user_id="
                            + userId + "&closeWindow=true");
                } else {
                    DialogUtils.showShareDialog(getContext());
                }
            }
        });

        // Pull-to-refresh reloads the header and page 1 of the current tab. On the message tab
        // with pending ids, readMessage(true) reports them first and reloads the list from its
        // callback, whether the report succeeds or not, so the reload follows the report.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestUserDetail();
                // tag 2 is the message list tab
                if (tag == 2) {
                    if (listUnreadMessage.size() > 0) {
                        readMessage(true);
                    } else {
                        requestMessageList(false,false);
                    }
                } else {
                    requestPost(tag,false,false);
                }
            }
        });
        // Load-more passes isAdd true, so curPage is not reset and the next page is appended to
        // the current adapter.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                if (tag == 2) {
                    requestMessageList(false,true);
                } else {
                    requestPost(tag,false,true);
                }
            }
        });

        // Checking before the listener is attached triggers no request; the first load comes from
        // firstInit or setUserId.
        rgMomentTag.check(R.id.rbTagDynamic);
        rgMomentTag.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // tag becomes the checked button's position among all children of the group, so
                // any child that is not a button also shifts the indices.
                for (int index = 0; index < radioGroup.getChildCount(); index++) {
                    if (radioGroup.getChildAt(index) instanceof RadioButton) {
                        if (((RadioButton) radioGroup.getChildAt(index)).isChecked()) {
                            tag = index;
                        }
                    }
                }
                // Entering the message tab with pending ids reports them first, and the list loads
                // from readMessage's callback. Switching to a post tab reports pending ids without
                // a reload; readMessage returns at once when none are pending.
                if (tag == 2) {
                    if (listUnreadMessage.size() > 0) {
                        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
                        readMessage(true);
                    } else {
                        requestMessageList(true, false);
                    }
                } else {
                    readMessage(false);
                    requestPost(tag,true,false);
                }

            }
        });

        // Builds the two post adapters. Their callbacks share curPostDetailIndex, rvMoment and the
        // empty text.
        for (int index = 0; index < 2; index++) {
            Context context = getContext();
            PostAdapter postAdapter = new PostAdapter(context);
            postAdapter.setCenter(true);
            listAdapter.add(postAdapter);

            postAdapter.setOnMoreItemClickListener(new PostAdapter.OnMoreItemClickListener() {
                @Override
                public void onFollow(String userId, int position, boolean isFollow) {

                }

                @Override
                public void onPostDetail(String postId, int position) {
                    // Remembering the row lets onActivityResult put the returned post back in
                    // place.
                    curPostDetailIndex = position;
                    PostDetailActivity.launch(getActivity(), postId, REQUEST_POST_DETAIL);
                }

                @Override
                public void onDelete(int position) {
                    // After a delete, the empty text replaces the list once this adapter has no
                    // rows left.
                    if (postAdapter.getItemCount() == 0) {
                        rvMoment.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                    } else {
                        rvMoment.setVisibility(View.VISIBLE);
                        tvEmpty.setVisibility(View.GONE);
                    }
                }
            });
        }

        messageAdapter = new MessageAdapter(getContext());
        rvDynamicMessage.setAdapter(messageAdapter);
        rvDynamicMessage.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Only the first message row gets a 12 dp top offset, leaving space above the list without
        // spacing the other rows.
        rvDynamicMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = CommonUtils.dp2px(getContext(), 12);
                }
            }
        });

        rvMoment = rootView.findViewById(R.id.rvMoment);
        tvEmpty = rootView.findViewById(R.id.tvMomentNull);
        rvMoment.setAdapter(listAdapter.get(0));
        rvMoment.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Every post row gets a 10 dp bottom gap.
        rvMoment.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = CommonUtils.dp2px(getContext(), 10);
            }
        });

        // setUnreadCount may run before the view exists; the badge then takes the stored count
        // here.
        if (unreadCount > 0) {
            ivUnreadTag.setVisibility(View.VISIBLE);
        } else {
            ivUnreadTag.setVisibility(View.INVISIBLE);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // On another user's page the counters open nothing.
        if (isOther){
            return;
        }
        // Fans map to 2, follow to 1 and friends to 3. The circle label and count match no case,
        // so they launch MyCircleActivity with type 0.
        int type = 0;
        switch (view.getId()) {
            case R.id.tvFans:
            case R.id.tvFansCount:
                type = 2;
                break;
            case R.id.tvFollow:
            case R.id.tvFollowCount:
                type = 1;
                break;
            case R.id.tvFriends:
            case R.id.tvFriendsCount:
                type = 3;
                break;
        }
        MyCircleActivity.launch(getActivity(), type,REQUEST_MY_CIRCLE);
    }

    /**
     * Does nothing until setUserId has supplied a user; then loads the header and page 1 of tag 0
     * with a loading dialog.
     */
    @Override
    public void firstInit() {
        if (isSetId) {
            requestUserDetail();
            requestPost(0,true,false);
        }
    }

    /**
     * Sets the buttons and message-tab visibility for the own or other page before the request, so
     * the mode shows even if the request fails. The own page sends an empty body; another user's
     * page sends other_user_id.
     */
    private void requestUserDetail() {
        String url;
        String json;
        if (!isOther) {
            url = ApiUrls.MY_USER_DETAIL;
            json = new RequestBody().toString();
            ivItem2.setImageResource(R.drawable.svg_title_share_white);
            tvItem1.setBackgroundResource(R.drawable.bg_user_center_followed);
            tvItem1.setText(getString(R.string.edit_data));
            rbMessageList.setVisibility(View.VISIBLE);
        } else {
            url = ApiUrls.OTHER_USER_DETAIL;
            json = new RequestBody(new RequestParam("other_user_id", userId)).toString();
            ivItem2.setImageResource(R.drawable.svg_send_message);
            tvItem1.setBackgroundResource(R.drawable.shape_main_corner);
            tvItem1.setText(getString(R.string.follow));
            rbMessageList.setVisibility(View.GONE);
        }
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {

                try {
                    // The response can arrive after the view is gone or the fragment has left its
                    // activity. Touching the widgets or resources then would fail.
                    if (rootView == null || !isAdded()) {
                        return;
                    }

                    JSONObject result = new SafeJSONObject(content);
                    // Any unsuccessful response shows the server's msg when present, else the
                    // time_out text.
                    if (result.optBoolean("success")) {
                        JSONObject data = result.optJSONObject("data");
                        if (data != null) {
                            userType = data.optInt("user_type");
                            ivAvatar.setImageURI(data.optString("user_icon"));
                            tvUserName.setText(data.optString("nick_name"));
                            // An empty signature leaves the text already shown.
                            if (!CommonUtils.isEmpty(data.optString("sign"))) {
                                tvDesc.setText(data.optString("sign"));
                            }
                            // The background request carries a resize target of screen width by
                            // 165 dp, so Fresco can decode a large source at that size.
                            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(data.optString("bg_pic_url")));
                            builder.setResizeOptions(new ResizeOptions(getResources().getDisplayMetrics().widthPixels, CommonUtils.dp2px(getContext(), 165)));
                            ImageRequest bg = builder.build();
                            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
                            controllerBuilder.setImageRequest(bg);
                            DraweeController controller = controllerBuilder.build();
                            ivBg.setController(controller);

                            curCircleCount = data.optInt("circle_count");
                            tvCircleCount.setText(CommonUtils.formatCount(curCircleCount));
                            tvFansCount.setText(CommonUtils.formatCount(data.optInt("fans_count")));
                            tvFollowCount.setText(CommonUtils.formatCount(data.optInt("follow_count")));
                            tvFriendsCount.setText(CommonUtils.formatCount(data.optInt("friend_count")));

                            // For another user, the server's is_Follow overwrites any local
                            // toggle: 1 gives the followed look and text, 0 the follow look.
                            if (isOther) {
                                isFollow = data.optInt("is_Follow") != 0;
                                if (isFollow) {
                                    tvItem1.setBackgroundResource(R.drawable.bg_user_center_followed);
                                    tvItem1.setText(getString(R.string.followed));
                                } else {
                                    tvItem1.setBackgroundResource(R.drawable.shape_main_corner);
                                    tvItem1.setText(getString(R.string.follow));
                                }
                            }
                        }
                    } else {
                        if (!CommonUtils.isEmpty(result.optString("msg"))) {
                            DialogUtils.showToast(getContext(), result.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // The dialog closes after success, an error message or a parse failure alike.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, json, true);
    }

    /**
     * The parameter tag shadows the field; it sets the request's tag and picks the adapter in
     * listAdapter, so it must be 0 or 1. isAdd false restarts at page 1 and replaces rows; true
     * appends.
     */
    private void requestPost(int tag,boolean isShowDialog, boolean isAdd) {
        if (isShowDialog) {
            DialogUtils.showLoadingDialog(getContext(),R.string.waiting);
        }
        if (!isAdd) {
            curPage = 1;
        }
        String url;
        ArrayList<RequestParam> list = new ArrayList<>();
        // Another user's posts need other_user_id; the own list needs none.
        if (isOther) {
            url = ApiUrls.OTHER_USER_POST_LIST;
            list.add(new RequestParam("other_user_id", userId));
        } else {
            url = ApiUrls.MY_POST_LIST;
        }
        list.add(new RequestParam("page", curPage));
        list.add(new RequestParam("pageSize", pageSize));
        list.add(new RequestParam("tag", tag));
        HttpManager.request(url, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A response that arrives after the view is gone is dropped.
                    if (rootView == null){
                        return;
                    }
                    // Both indicators are finished because either a refresh or a load-more may
                    // have started this request.
                    refreshLayout.finishRefresh(true).finishLoadMore(true);
                    JSONObject json = new SafeJSONObject(s);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray array = data.optJSONArray("records");

                            PostAdapter adapter = (PostAdapter) listAdapter.get(tag);
                            // A total of 0 hides both lists and shows the empty text, leaving the
                            // adapter's rows as they were.
                            if (data.optInt("total") == 0) {
                                rvMoment.setVisibility(View.GONE);
                                rvDynamicMessage.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                rvMoment.setVisibility(View.VISIBLE);
                                // Only one of the two lists shows at a time, so showing posts
                                // hides the message list.
                                rvDynamicMessage.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.GONE);
                                if (array != null) {
                                    List<MomentDetailModel> list = new ArrayList<>();
                                    for (int index = 0; index < array.length(); index++) {
                                        MomentDetailModel model = parseJson(array.optJSONObject(index));
                                        list.add(model);
                                    }
                                    // Rows are cleared only after the new page has parsed, so a
                                    // failed refresh keeps the old rows.
                                    if (!isAdd) {
                                        adapter.clear();
                                    }
                                    adapter.addAll(list);
                                }
                            }
                            // Setting the adapter here is what switches rvMoment to the requested
                            // tab after a tab change.
                            rvMoment.setAdapter(adapter);
                            // Example: with pages 3, the response for curPage 3 ends load-more and
                            // curPage moves to 4. A pages value of 0 or missing also ends paging,
                            // since curPage is at least 1.
                            if (curPage >= data.optInt("pages")) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            // curPage advances only when data is present, so a failed load-more
                            // asks for the same page again.
                            curPage++;
                        }
                    } else {
                        refreshLayout.finishRefresh(false);
                        if (!CommonUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(getContext(), json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh(false);
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false).finishLoadMore(false);
            }
        }, new RequestBody(list).toString(), true);
    }

    /**
     * The parameter holds the requested state, which the click handler has already stored in the
     * field. Success only changes the button look; each failure path resets the field to the
     * opposite of this parameter. The body carries userType from the last detail response and the
     * shown user's id.
     */
    private void requestFollow(final boolean isFollow) {
        HttpManager.request(ApiUrls.FOLLOW_USER, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                try {
                    if (!isAdded()) {
                        return;
                    }
                    JSONObject result = new SafeJSONObject(content);
                    if (result.optBoolean("success")) {
                        if (isFollow) {
                            tvItem1.setBackgroundResource(R.drawable.bg_user_center_followed);
                            tvItem1.setText(getString(R.string.followed));
                        } else {
                            tvItem1.setBackgroundResource(R.drawable.shape_main_corner);
                            tvItem1.setText(getString(R.string.follow));
                        }
                    } else {
                        UserCenterFragment.this.isFollow = !isFollow;
                        if (!TextUtils.isEmpty(result.optString("msg"))) {
                            DialogUtils.showToast(getContext(), result.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    UserCenterFragment.this.isFollow = !isFollow;
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                UserCenterFragment.this.isFollow = !isFollow;
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam[]{
                new RequestParam("user_type", userType),
                new RequestParam("follow_user_id", userId)}).toString(), true);
    }

    /**
     * Maps one post record to MomentDetailModel; opt calls turn missing keys into empty strings or
     * zeros. A nested pregnantCircleSourcePostVO, the source of a forward, goes through this same
     * method and is attached as the original model.
     */
    private MomentDetailModel parseJson(JSONObject object) {
        MomentDetailModel model = new MomentDetailModel();
        model.setId(object.optString("post_id"));
        model.setUserId(object.optString("post_user_id"));
        model.setUserAvatar(object.optString("user_icon"));
        model.setUserName(object.optString("user_nick"));
        model.setCreateTime(object.optLong("post_create_time"));
        model.setTitle(object.optString("post_title"));
        model.setContent(object.optString("post_content"));
        model.setFollow(object.optInt("is_Follow", -1) != -1);
        model.setLike(object.optInt("is_like", -1) != -1);
        model.setLikeCount(object.optInt("like_count"));
        model.setCategory(object.optString("circle_category_name"));
        model.setCommentCount(object.optInt("post_comment_count"));
        model.setBrowseCount(object.optInt("post_browse_count"));
        // top_status and hot_flag count only when exactly 1, and status defaults to 1 when absent.
        model.setTop(object.optInt("top_status") == 1);
        model.setType(object.optInt("post_type"));
        model.setHot(object.optInt("hot_flag") == 1);
        model.setVideoUrl(object.optString("video_url"));
        model.setVideoDuration(object.optLong("video_duration"));
        model.setVideoImage(object.optString("video_cover_image"));
        model.setCircleName(object.optString("circle_name"));
        model.setCircleId(object.optInt("circle_id"));
        model.setArticleSummary(object.optString("article_summary"));
        model.setSelfView(object.optInt("is_myself") == 1);
        model.setTimeText(object.optString("time_text"));
        model.setUserType(object.optInt("user_type"));
        model.setStatus(object.optInt("status", 1));
        // Marks posts written by the signed-in user by comparing post_user_id with the session's
        // user id.
        model.setSelf(model.getUserId().equals(UserSession.getInstance().userId));

        // Images are set only when pics is an array; otherwise the model keeps what it had.
        JSONArray array = object.optJSONArray("pics");
        if (array != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            model.setImages(list);
        }

        // The nested record replaces the local reference; the outer model is already filled, so
        // nothing else reads the outer object afterwards.
        object = object.optJSONObject("pregnantCircleSourcePostVO");
        if (object != null) {
            MomentDetailModel originalModel = parseJson(object);
            model.setOriginalModel(originalModel);
        }

        return model;
    }

    /**
     * Loads dynamic messages on the shared curPage; isAdd false resets to page 1 and replaces
     * rows, true appends.
     */
    private void requestMessageList(boolean isShowDialog, final boolean isAdd) {
        if (isShowDialog) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }
        if (!isAdd) {
            curPage = 1;
        }
        HttpManager.request(ApiUrls.DYNAMIC_MESSAGE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    if (rootView == null) {
                        return;
                    }
                    refreshLayout.finishRefresh(true).finishLoadMore(true);
                    JSONObject json = new SafeJSONObject(s);
                    if (json.optBoolean("success")) {
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            JSONArray array = data.optJSONArray("records");

                            // Same visibility rule as for posts, with the message list shown
                            // instead of rvMoment.
                            if (data.optInt("total") == 0) {
                                rvMoment.setVisibility(View.GONE);
                                rvDynamicMessage.setVisibility(View.GONE);
                                tvEmpty.setVisibility(View.VISIBLE);
                            } else {
                                rvMoment.setVisibility(View.GONE);
                                rvDynamicMessage.setVisibility(View.VISIBLE);
                                tvEmpty.setVisibility(View.GONE);
                                if (array != null) {
                                    List<DynamicMessageModel> list = new ArrayList<>();
                                    for (int index = 0; index < array.length(); index++) {
                                        JSONObject object = array.optJSONObject(index);
                                        DynamicMessageModel model = new DynamicMessageModel();
                                        model.setMessageId(object.optInt("message_id"));
                                        model.setMessageType(object.optInt("message_type"));
                                        model.setRead(object.optInt("read_status") == 1);
                                        model.setTimeText(object.optString("time_text"));
                                        model.setInteractUserName(object.optString("interact_user_nick"));
                                        model.setInteractUserAvatar(object.optString("interact_user_icon"));
                                        model.setPostType(object.optInt("post_type"));
                                        model.setPostTitle(object.optString("post_title"));
                                        model.setPostContent(object.optString("post_content"));
                                        model.setPostId(object.optInt("post_id"));
                                        model.setVideoCover(object.optString("video_cover_image"));
                                        model.setCommentContent(object.optString("post_comment_content"));
                                        model.setCommentStatus(object.optInt("post_comment_status"));
                                        model.setLikeCommentContent(object.optString("like_post_comment_content"));
                                        model.setReplyCommentContent(object.optString("reply_comment_content"));
                                        model.setReplyCommentStatus(object.optInt("reply_comment_content_status"));
                                        model.setReplyPreviousCommentContent(object.optString("reply_previous_comment_content"));
                                        model.setReplyPreviousCommentStatus(object.optInt("reply_previous_comment_status"));
                                        model.setForwardContent(object.optString("forward_post_content"));

                                        JSONArray images = object.optJSONArray("post_images");
                                        if (images != null){
                                            ArrayList<String> imageList = new ArrayList<>();
                                            for (int i = 0; i < images.length(); i++) {
                                                imageList.add(images.optString(i));
                                            }
                                            model.setImages(imageList);
                                        }

                                        list.add(model);
                                        // Unread ids from every loaded page are added here,
                                        // once each. Entries already present stay, so they are
                                        // reported together later.
                                        if (!model.isRead() && !listUnreadMessage.contains(model.getMessageId())) {
                                            listUnreadMessage.add(model.getMessageId());
                                        }
                                    }
                                    // Example: unreadCount 5 and three pending ids give
                                    // tempUnreadCount 2, so the badge stays and the listener gets
                                    // 2. With five or more pending ids it reaches 0 or less and
                                    // the badge turns invisible.
                                    tempUnreadCount = unreadCount - listUnreadMessage.size();
                                    if (ivUnreadTag != null){
                                        if (tempUnreadCount > 0) {
                                            ivUnreadTag.setVisibility(View.VISIBLE);
                                        } else {
                                            ivUnreadTag.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                    onFragmentSwitchListener.refreshUnread(tempUnreadCount);
                                    if (!isAdd) {
                                        messageAdapter.clear();
                                    }
                                    messageAdapter.addAll(list);
                                }
                            }
                            // Same paging rule as requestPost: curPage at or past pages ends
                            // load-more, then curPage advances.
                            if (curPage >= data.optInt("pages")) {
                                refreshLayout.setNoMoreData(true);
                            } else {
                                refreshLayout.setNoMoreData(false);
                            }
                            curPage++;
                        }
                    } else {
                        refreshLayout.finishRefresh(false);
                        if (!CommonUtils.isEmpty(json.optString("msg"))) {
                            DialogUtils.showToast(getContext(), json.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    refreshLayout.finishRefresh(false);
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
                refreshLayout.finishRefresh(false).finishLoadMore(false);
            }
        }, new RequestBody(new RequestParam[]{
                new RequestParam("page", curPage),
                new RequestParam("pageSize", pageSize)}
        ).toString(), true);
    }

    /**
     * An empty id or the session user's id means the own page; any other id means another user's
     * page. isSetId lets firstInit load later, and when isFirst is false the load of the header
     * and tag-0 page 1 starts here.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        isSetId = true;
        if (CommonUtils.isEmpty(userId) || userId.equals(UserSession.getInstance().userId)) {
            isOther = false;
        } else {
            isOther = true;
        }

        if (!isFirst) {
            requestUserDetail();
            requestPost(0,true,false);
        }
    }

    public void setOnFragmentSwitchListener(MomentFragment.OnFragmentSwitchListener onFragmentSwitchListener) {
        this.onFragmentSwitchListener = onFragmentSwitchListener;
    }

    /**
     * When the guard-service screen returns RESULT_OK and isFirst is false, firstInit runs the
     * initial load again. A post-detail result replaces the remembered row of the current tab's
     * adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE){
            if (resultCode == Activity.RESULT_OK) {
                if (!isFirst){
                    firstInit();
                }
            }
        } else if (requestCode == REQUEST_POST_DETAIL){
            if (resultCode == Activity.RESULT_OK){
                // The returned post comes from the MomentDetailModel.INTENT_MOMENT_DETAIL extra.
                MomentDetailModel model = intent.getParcelableExtra(MomentDetailModel.INTENT_MOMENT_DETAIL);
                // A forward's source opens from the forward's row; only the row's own post replaces it.
                if (model.getId().equals(((MomentDetailModel) listAdapter.get(tag).getItem(curPostDetailIndex)).getId()))
                listAdapter.get(tag).set(curPostDetailIndex,model);
            }
        }
    }

    /**
     * Pending unread ids are reported before the fragment goes, without a reload.
     */
    @Override
    public void onDestroy() {
        if (listUnreadMessage.size() > 0){
            readMessage(false);
        }
        super.onDestroy();
    }

    /**
     * Stores the count and updates the badge if the view exists; otherwise onCreateView applies it
     * later.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        if (ivUnreadTag != null){
            if (unreadCount > 0) {
                ivUnreadTag.setVisibility(View.VISIBLE);
            } else {
                ivUnreadTag.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the local flag, which the follow button flips before the server answers.
     */
    public boolean isFollow() {
        return isFollow;
    }

    /**
     * Sends every pending id in one JSON array. With nothing pending it returns before any
     * request, so isRefresh triggers no reload either; callers on the message tab check the list
     * first for that reason.
     */
    public void readMessage(final boolean isRefresh) {
        if (listUnreadMessage.size() == 0) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Integer readId : listUnreadMessage) {
            array.put(readId.intValue());
        }
        HttpManager.request(ApiUrls.READ_MESSAGE, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new SafeJSONObject(s);
                    // On success unreadCount takes the value computed at the last message load and
                    // the pending list empties. An unsuccessful response, a parse failure or
                    // onFailure keeps the ids for the next call.
                    if (json.optBoolean("success") && listUnreadMessage != null) {
                        unreadCount = tempUnreadCount;
                        listUnreadMessage.clear();
                    }
                } catch (JSONException e) {
                    // Do nothing
                }

                // The reload runs whether or not the report succeeded.
                if (isRefresh){
                    requestMessageList(false,false);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isRefresh){
                    requestMessageList(false,false);
                }
            }
        }, new RequestBody(true, array).toString(), true);
    }

    /**
     * Reloads the header and page 1 of tag 0 when isFirst is false, the same steps setUserId
     * takes.
     */
    public void refresh() {
        if (!isFirst) {
            requestUserDetail();
            requestPost(0,true,false);
        }
    }

    /**
     * Returns the field itself, so callers see and can change the pending ids directly.
     */
    public List<Integer> getUnreadMessage() {
        return listUnreadMessage;
    }
}
