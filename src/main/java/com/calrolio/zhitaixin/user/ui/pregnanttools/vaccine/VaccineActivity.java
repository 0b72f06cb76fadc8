/*
 * Shows the vaccine prevention screen: a banner pager and a list of vaccines grouped under
 * category headers. onCreate builds the views, then fires two independent requests: one fills the
 * banner pager, the other fills the adapter with a header string followed by its VaccineModel rows
 * for each category. Tapping a row remembers its position in curIndex and opens the detail screen
 * for a result. When that screen reports that the vaccinated flag changed, onActivityResult flips
 * the same model and redraws that row.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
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
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiUrls;

/**
 * 疫苗预防
 */

public class VaccineActivity extends BaseActivity {

    private ViewPager vpBanner;
    private RecyclerView rvMessage;
    private VaccineAdapter mAdapter;

    /**
     * Banner image views, one per banner entry from the server, handed out by position to the
     * pager adapter.
     */
    private List<View> listImage = new ArrayList<>();
    /**
     * Request code for the detail screen; onActivityResult acts only on results carrying this
     * code.
     */
    private int REQUEST_CODE_VACCINE_DETAIL = 6661;

    /**
     * Adapter position of the row last tapped, read back in onActivityResult to find the model
     * whose flag the detail screen changed.
     */
    private int curIndex;

    private void initView() {
        setContentView(R.layout.activity_vaccine);
        TitleBar title_bar = findViewById(R.id.title_bar);
        title_bar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        vpBanner = findViewById(R.id.vpBanner);
        rvMessage = findViewById(R.id.rvMessage);

        mAdapter = new VaccineAdapter(this);
        mAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                curIndex = position;
                VaccineModel model = (VaccineModel) mAdapter.getItem(position);
                // The model travels through the intent, so the detail screen edits its own copy;
                // this list's model is only changed in onActivityResult.
                VaccineDetailActivity.launch(VaccineActivity.this, model, REQUEST_CODE_VACCINE_DETAIL);
            }
        });
        rvMessage.setAdapter(mAdapter);
        rvMessage.setLayoutManager(new LinearLayoutManager(rvMessage.getContext(), LinearLayoutManager.VERTICAL, false));

        // Spacing rule: the first item gets 15dp above, and the last gets 10dp above and 15dp
        // below. Any other item gets 25dp above if it is a category header (view type 0) or 10dp
        // if it is a vaccine row. For a list of header, row, row, header, row, the top offsets are
        // 15, 10, 10, 25, 10, with 15dp under the final row.
        rvMessage.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = rvMessage.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = CommonUtils.dp2px(VaccineActivity.this, 15);
                } else if (position == (mAdapter.getItemCount() - 1)) {
                    outRect.top = CommonUtils.dp2px(VaccineActivity.this, 10);
                    outRect.bottom = CommonUtils.dp2px(VaccineActivity.this, 15);
                } else {
                    if (mAdapter.getItemViewType(position) == 0) {
                        outRect.top = CommonUtils.dp2px(VaccineActivity.this, 25);
                    } else {
                        outRect.top = CommonUtils.dp2px(VaccineActivity.this, 10);
                    }
                }
            }
        });
    }

    /**
     * Loads banner images into the pager. A reply without success, a parse error or a network
     * failure leaves the pager without an adapter, so no banner shows.
     */
    private void requestBanner() {
        HttpManager.request(ApiUrls.BANNER_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The response arrives asynchronously, so all view work is skipped once the
                    // activity is finishing.
                    if (isFinishing()) {
                        return;
                    }
                    SafeJSONObject resData = new SafeJSONObject(response);
                    boolean success = resData.optBoolean("success");
                    if (success) {
                        JSONArray data = resData.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                // Each banner entry becomes a full-width view 120dp tall.
                                SimpleDraweeView sdv_icon = new SimpleDraweeView(VaccineActivity.this);
                                sdv_icon.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(VaccineActivity.this, 120)));
                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.optString("img_url")));
                                int w = getResources().getDisplayMetrics().widthPixels;
                                // Asks Fresco to decode the image at screen width by 120dp rather
                                // than at its full source size, limiting bitmap memory.
                                builder.setResizeOptions(new ResizeOptions(w, CommonUtils.dp2px(VaccineActivity.this, 120)));
                                ImageRequest request = builder.build();
                                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
                                sdv_icon.setController(controller);
                                listImage.add(sdv_icon);
                            }
                            // The adapter is set once, after every view is built. Pages are the
                            // stored views themselves, so instantiateItem adds the view and
                            // returns it as the page key, and isViewFromObject compares by
                            // identity.
                            vpBanner.setAdapter(new PagerAdapter() {
                                @Override
                                public int getCount() {
                                    return listImage.size();
                                }

                                @Override
                                public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
                                    return view == o;
                                }

                                @Override
                                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                                    // Removed views stay in listImage and are added back when the
                                    // pager reaches that page again.
                                    container.removeView(listImage.get(position));
                                }

                                @NonNull
                                @Override
                                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                                    container.addView(listImage.get(position));
                                    return listImage.get(position);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
            }
        }, new RequestBody(true, "pregnant_tools_vaccine_index_banner").toString(), true);
    }

    /**
     * Loads up to 100 vaccine entries from the first page and flattens them into the adapter. Each
     * category with at least one detail entry contributes its name as a header string, then one
     * VaccineModel per entry. Categories with a missing or empty detailList add nothing, not even
     * a header.
     */
    private void requestVaccine() {
        HttpManager.request(ApiUrls.VACCINE_LIST, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (isFinishing()) {
                    return;
                }
                try {
                    SafeJSONObject resData = new SafeJSONObject(response);
                    boolean success = resData.optBoolean("success");
                    if (success) {
                        JSONArray data = resData.optJSONArray("data");
                        if (data != null) {
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject item = data.optJSONObject(i);
                                JSONArray detailList = item.optJSONArray("detailList");
                                if (detailList != null && detailList.length() > 0) {
                                    mAdapter.add(item.optString("category_name"));
                                    for (int j = 0; j < detailList.length(); j++) {
                                        JSONObject detail = detailList.optJSONObject(j);
                                        VaccineModel model = new VaccineModel();
                                        model.setId(detail.optInt("vaccine_knowledge_id"));
                                        model.setCategoryId(detail.optInt("category_id"));
                                        model.setTitle(detail.optString("title"));
                                        model.setDesc(detail.optString("description"));
                                        model.setDose(detail.optString("dose_desc"));
                                        // These flags are true only for the exact value 1; any
                                        // other number or a missing key gives false.
                                        model.setMust(detail.optInt("is_must") == 1);
                                        model.setFree(detail.optInt("is_free") == 1);
                                        // Marked as vaccinated whenever vaccinate_tag is present
                                        // with any value other than -1, so 0 or 2 both count as
                                        // vaccinated. A missing key falls back to -1, giving not
                                        // vaccinated.
                                        model.setVaccine(detail.optInt("vaccinate_tag", -1) != -1);

                                        // Rows are appended in server order right after their
                                        // header, which the header view type and the spacing rule
                                        // depend on.
                                        mAdapter.add(model);
                                    }
                                }

                            }
                        }
                    } else {
                        // Server-side failure: shows the server's msg when non-empty, otherwise
                        // the generic timeout text.
                        if (!TextUtils.isEmpty(resData.optString("msg"))) {
                            DialogUtils.showToast(VaccineActivity.this, resData.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(VaccineActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(VaccineActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs on each path through the try (success, server failure and parse error),
                    // so the loading dialog is dismissed once a response is handled.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                if (isFinishing()) {
                    return;
                }
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(VaccineActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam[]{new RequestParam("page", 1), new RequestParam("pageSize", 100)}).toString(), true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first, because both request callbacks write to mAdapter and vpBanner,
        // which it creates.
        initView();
        requestBanner();
        requestVaccine();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns RESULT_OK only when its vaccinated flag ended up different
        // from the one it started with, so a single flip here brings the row back in line. Backing
        // out without a net change gives no OK result and leaves the row alone.
        if (requestCode == REQUEST_CODE_VACCINE_DETAIL && resultCode == RESULT_OK) {
            VaccineModel model = (VaccineModel) mAdapter.getItem(curIndex);
            model.setVaccine(!model.isVaccine());
            mAdapter.notifyItemChanged(curIndex);
        }
    }
}
