/*
 * Shows circles in two lists: categories in rvCategory and the circles of the chosen category in
 * rvMoment. firstInit loads the categories, puts a recommend placeholder at index 0, and loads the
 * recommended circles right away. A category tap moves the highlight and reloads circles, filtered
 * by is_recommend or by circle_category_id. Taps on a follow button are tracked in listIds, so a
 * host can ask isChanged() whether follow state may have moved. Each request shows a loading
 * dialog that its handler dismisses on success, error or network failure.
 */
package com.calrolio.zhitaixin.user.ui.moment.category;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.moment.dynamic.MomentModel;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

public class MomentCategoryFragment extends BaseFragment {
    /**
     * Set to the first category's id when categories load, and to a tapped category's id on any
     * tap except position 0.
     */
    private int curCategoryId;
    /**
     * Holds the ids of the toggled circles.
     */
    private List<Integer> listIds = new ArrayList();
    private MomentAdapter momentAdapter;
    private MomentCategoryAdapter momentCategoryAdapter;
    private View rootView;
    private RecyclerView rvCategory, rvMoment;

    @Override
    public void firstInit() {
        requestCategory();
    }

    /**
     * Reports whether any toggled circles are pending and clears them. A second call right after
     * always returns false.
     */
    public boolean isChanged() {
        // Tracks net toggles, not taps. For example, taps on circles 3 and then 3 leave the list
        // empty, so this returns false.
        boolean changed = this.listIds.size() > 0;
        this.listIds.clear();
        return changed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Reloads only for REQUEST_CODE_GUARD_SERVICE with RESULT_OK, and only once isFirst is false.
        if (requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE && resultCode == Activity.RESULT_OK && !this.isFirst) {
            // Re-runs the whole category load, which also reloads the recommended circles.
            firstInit();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflated view and its adapters are kept across onCreateView calls, so a recreated
        // view keeps its loaded lists instead of starting empty.
        if (this.rootView != null) {
            return this.rootView;
        }
        this.rootView = layoutInflater.inflate(R.layout.layout_moment_category, viewGroup, false);
        this.rvCategory = (RecyclerView) this.rootView.findViewById(R.id.rvCategory);
        this.rvMoment = (RecyclerView) this.rootView.findViewById(R.id.rvMoment);
        this.momentAdapter = new MomentAdapter(getContext());
        this.momentAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // Toggle the circle id in the list of changed items
                int circleId = ((MomentModel) MomentCategoryFragment.this.momentAdapter.getItem(position)).getId();
                for (int index = 0; index < MomentCategoryFragment.this.listIds.size(); index++) {
                    // intValue() makes the comparison by numeric value; == between two Integer
                    // objects would compare identity.
                    if (MomentCategoryFragment.this.listIds.get(index).intValue() == circleId) {
                        // A second tap on the same circle cancels the first. For example, taps
                        // on circles 3, 5, 3 leave [5].
                        MomentCategoryFragment.this.listIds.remove(index);
                        return;
                    }
                }
                MomentCategoryFragment.this.listIds.add(circleId);
            }
        });
        this.momentAdapter.setOnMoreClickListener(new MomentAdapter.OnMoreItemClickListener() {
            @Override
            public void onClick(int id, String name) {
                // The circle id goes in as the userId query value. For example, id 42 gives
                // H5_PAGE_URL + "/circle/homepage-circle?userId=42&type=2&closeWindow=true".
                JSWebViewActivity.launch(MomentCategoryFragment.this.getContext(), MainActivity.H5_PAGE_URL + "/circle/homepage-circle?userId=" + id + "&type=2&" + "closeWindow=true");
            }
        });
        this.momentCategoryAdapter = new MomentCategoryAdapter(getContext());
        this.momentCategoryAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // The highlight moves before the request, so it changes even if loading the
                // circles fails.
                MomentCategoryFragment.this.momentCategoryAdapter.setCurIndex(position);
                // Index 0 is the Integer placeholder and must not be cast to MomentModel. When
                // isRecommend is true, the 0 passed as the id is not used.
                if (position == 0) {
                    MomentCategoryFragment.this.requestMoment(true, 0);
                    return;
                }
                MomentCategoryFragment.this.curCategoryId = ((MomentModel) MomentCategoryFragment.this.momentCategoryAdapter.getItem(position)).getId();
                MomentCategoryFragment.this.requestMoment(false, MomentCategoryFragment.this.curCategoryId);
            }
        });
        this.rvCategory.setAdapter(this.momentCategoryAdapter);
        this.rvCategory.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        this.rvMoment.setAdapter(this.momentAdapter);
        this.rvMoment.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Spacing for rvMoment: the first circle gets 19.5dp above it, and every circle gets 25dp
        // below it.
        this.rvMoment.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
                super.getItemOffsets(rect, view, recyclerView, state);
                if (recyclerView.getChildAdapterPosition(view) == 0) {
                    rect.top = CommonUtils.dp2px(MomentCategoryFragment.this.getContext(), 19.5f);
                }
                rect.bottom = CommonUtils.dp2px(MomentCategoryFragment.this.getContext(), 25.0f);
            }
        });
        return this.rootView;
    }

    private void requestCategory() {
        // Loads the categories with an empty request body; its dialog is shown before
        // requestMoment shows its own.
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        HttpManager.request(ApiUrls.CIRCLE_CATEGORY_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    SafeJSONObject safeJSONObject = new SafeJSONObject(response);
                    if (safeJSONObject.optBoolean("success")) {
                        JSONArray optJSONArray = safeJSONObject.optJSONArray("data");
                        if (optJSONArray != null) {
                            ArrayList arrayList = new ArrayList();
                            // Recommended circles are requested as soon as the category reply
                            // arrives. This matches the placeholder at index 0, which
                            // MomentCategoryAdapter highlights by default.
                            MomentCategoryFragment.this.requestMoment(true, 0);
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                                MomentModel momentModel = new MomentModel();
                                momentModel.setName(optJSONObject.optString("name"));
                                momentModel.setId(optJSONObject.optInt("circle_category_id"));
                                if (i == 0) {
                                    MomentCategoryFragment.this.curCategoryId = momentModel.getId();
                                }
                                arrayList.add(momentModel);
                            }
                            // The order clear, placeholder, categories gives positions 0 =
                            // recommend and i + 1 = reply entry i. The category click handler
                            // relies on this when it casts positions above 0.
                            MomentCategoryFragment.this.momentCategoryAdapter.clear();
                            // Placeholder item for the "recommend" category
                            MomentCategoryFragment.this.momentCategoryAdapter.add(Integer.valueOf(0));
                            MomentCategoryFragment.this.momentCategoryAdapter.addAll(arrayList);
                            // A return inside try still runs the finally block, so the dialog is
                            // dismissed. A success reply with no data array ends silently, with no
                            // toast.
                            return;
                        }
                        return;
                    }
                    // On a failed reply only the generic time_out toast is shown here; the
                    // server's msg is not read, unlike in requestMoment.
                    DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } catch (JSONException e) {
                    DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                // A network failure leaves both adapters as they were.
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Sends exactly one filter: is_recommend = 1, or circle_category_id = categoryId. For example,
     * (false, 4) sends circle_category_id 4.
     */
    private void requestMoment(boolean isRecommend, int categoryId) {
        DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        ArrayList<RequestParam> params = new ArrayList<>();
        if (isRecommend) {
            params.add(new RequestParam("is_recommend", 1));
        } else {
            params.add(new RequestParam("circle_category_id", categoryId));
        }
        HttpManager.request(ApiUrls.CIRCLE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    SafeJSONObject safeJSONObject = new SafeJSONObject(response);
                    if (safeJSONObject.optBoolean("success")) {
                        JSONArray optJSONArray = safeJSONObject.optJSONArray("data");
                        if (optJSONArray != null) {
                            ArrayList arrayList = new ArrayList();
                            for (int i = 0; i < optJSONArray.length(); i++) {
                                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                                MomentModel momentModel = new MomentModel();
                                momentModel.setId(optJSONObject.optInt("circle_id"));
                                momentModel.setName(optJSONObject.optString("circle_name"));
                                momentModel.setImage(optJSONObject.optString("pic_url"));
                                // optInt returns -1 when the key is missing or not a number, so a
                                // row counts as followed only when the reply carries a follow id.
                                // For example, 12 means followed; a missing key means not
                                // followed.
                                momentModel.setFollow(optJSONObject.optInt("user_circle_follow_id", -1) != -1);
                                momentModel.setBrowseCount(optJSONObject.optInt("browse_count"));
                                momentModel.setPostCount(optJSONObject.optInt("post_count"));
                                arrayList.add(momentModel);
                            }
                            // The parsed rows go to momentAdapter.reset. A success reply with no
                            // data array leaves the current rows on screen.
                            MomentCategoryFragment.this.momentAdapter.reset(arrayList);
                            return;
                        }
                        return;
                    } else if (!TextUtils.isEmpty(safeJSONObject.optString("msg"))) {
                        DialogUtils.showToast(MomentCategoryFragment.this.getContext(), safeJSONObject.optString("msg"), Toast.LENGTH_SHORT);
                    } else {
                        DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable throwable, String message) {
                // A network failure shows time_out and dismisses the dialog, leaving the circle
                // list unchanged.
                DialogUtils.showToast(MomentCategoryFragment.this.getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(params).toString(), true);
    }
}
