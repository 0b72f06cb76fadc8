/*
 * Builds a scrollable home screen from a server-driven list of components. The fragment sends the
 * tag and an optional city code to the index endpoint, then turns each visible entry of the
 * response's data.list into a HostBaseModel chosen by component_type, and hands the finished list
 * to HostAdapter. Loads start from firstInit, pull-to-refresh, a city-picker result, a granted
 * location permission and the guard-service result. Only the paths that go through firstInit or
 * the permission result show the loading dialog. Adapter callbacks open a city picker, switch
 * MainActivity's current item, or start an accompany flow that either opens AccompanyActivity
 * directly or first goes through a hospital picker whose result returns in onActivityResult.
 */
package com.calrolio.zhitaixin.user.ui.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import app.model.Lesson;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.MainActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.ui.search.SelectCityActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;



import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import city.CityManager;

import api.ApiUrls;

/**
 * Holds one view tree and one adapter for the life of the fragment instance; title and tag come
 * from setTag and are carried across state saving.
 */
public class HostFragment extends BaseFragment {

    /**
     * Cached by onCreateView so that a later call returns the same inflated tree instead of
     * building new views, listeners and an empty adapter.
     */
    private View rootView;
    private TitleBar titleBar;
    private RecyclerView rvHost;
    /**
     * Null until onCreateView has run; every successful index load replaces its whole content
     * through reset.
     */
    private HostAdapter hostAdapter;
    /**
     * Both response handlers check this for null before they stop the refresh animation.
     */
    private RefreshLayout refreshLayout;

    /**
     * Shown in the title bar; it is set by setTag and restored in onViewStateRestored.
     */
    private String title;
    /**
     * Sent as the "tag" parameter with every index request, so it selects which index the server
     * returns.
     */
    private String tag;

    /**
     * Initial load, which shows the loading dialog; the guard-service result also calls this to
     * reload.
     */
    @Override
    public void firstInit() {
        requestIndex(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the city picker that onSelectCity starts with REQUEST_CODE_SELECT_CITY. Rows
        // whose item view type is 8 are rebound first. The index is then reloaded without the
        // loading dialog, so it uses the city code now held by CityManager.
        if (requestCode == MainActivity.REQUEST_CODE_SELECT_CITY) {
            if (resultCode == Activity.RESULT_OK) {
                // The adapter is null when no view has been created yet; returning here skips both
                // the row rebind and the reload.
                if (hostAdapter == null) {
                    return;
                }
                // Checks every position and notifies each type-8 row separately, so all such rows
                // are refreshed, not only the first one.
                for (int i = 0; i < hostAdapter.getItemCount(); i++) {
                    if (hostAdapter.getItemViewType(i) == 8) {
                        hostAdapter.notifyItemChanged(i);
                    }
                }
                requestIndex(false);
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_GUARD_SERVICE) {
            // The result code is not checked on this path; the reload, with its dialog, runs only
            // when the inherited isFirst flag is false.
            if (!isFirst) {
                firstInit();
            }
        } else if (requestCode == MainActivity.REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL) {
            // Result of the hospital picker started with REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL
            // from onSelectAccompanyHospital. On RESULT_OK, data and its "intent_hospital_model"
            // extra are expected to be present.
            if (resultCode == Activity.RESULT_OK) {
                HospitalModel model = data.getParcelableExtra("intent_hospital_model");
                // Opens AccompanyActivity with the picked hospital's id, but unlike the direct
                // path in onSelectAccompanyHospital it does not store that id in
                // MainActivity.hospitalId.
                AccompanyActivity.launch(getContext(), model.getId());
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The early return keeps the existing adapter, listeners and loaded rows, so nothing is
        // re-inflated or re-requested when the view is asked for again.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_host, container, false);

        titleBar = rootView.findViewById(R.id.title_bar);
        // title is whatever setTag stored before the view was created; after a state restore,
        // onViewStateRestored sets the title bar again.
        titleBar.setTitleText(title);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Pull-to-refresh reloads without the loading dialog; requestHost's callbacks stop the
        // spinner with finishRefresh on every outcome.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                requestIndex(false);
            }
        });

        rvHost = rootView.findViewById(R.id.rvHost);

        hostAdapter = new HostAdapter(getContext());
        // Routes the adapter's row actions: the accompany hospital lookup, the city picker and the
        // switch to another fragment.
        hostAdapter.setOnMoreItemClickedListener(new HostAdapter.OnMoreItemClickedListener() {
            @Override
            public void onSelectAccompanyHospital() {
                // The dialog opened here is closed in onFailure and in the finally block of
                // onSuccess, so every reply closes it.
                DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
                // Sends an empty request body and asks the server for an accompany hospital; the
                // reply decides whether AccompanyActivity opens directly or the hospital picker is
                // shown.
                HttpManager.request(ApiUrls.ACCOMPANY_HOSPITAL, new MainThreadResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        DialogUtils.cancelLoadingDialog();
                        DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onSuccess(String responseText) {
                        try {
                            JSONObject jsonObject = new SafeJSONObject(responseText);
                            // Only a reply with success true and a data object launches
                            // AccompanyActivity here; every other reply leaves the choice to the
                            // finally block.
                            if (jsonObject.optBoolean("success")) {
                                JSONObject joData = jsonObject.optJSONObject("data");
                                if (joData != null) {
                                    // Stored in the static MainActivity.hospitalId so that the
                                    // finally block and other code can read it. A data object
                                    // without hospital_id gives 0 through optInt, and 0 is then
                                    // launched.
                                    MainActivity.hospitalId = joData.optInt("hospital_id");
                                    AccompanyActivity.launch(getContext(), MainActivity.hospitalId);

                                }
                            }
                        } catch (JSONException e) {
                            // falls through to the hospital selection below
                        } finally {
                            // The finally block runs after the success branch and after the catch,
                            // so the dialog closes and the hospital-id check runs on every parsed
                            // or unparsed reply.
                            DialogUtils.cancelLoadingDialog();
                            // This reads the shared static value, so it reflects whatever id is
                            // stored there, including one stored by an earlier call. With a reply
                            // of {"success":true,"data":{"hospital_id":12}} the value becomes 12
                            // and the picker is skipped.
                            if (MainActivity.hospitalId == -1) {
                                // REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL is matched in
                                // onActivityResult, which opens AccompanyActivity with the picked
                                // hospital.
                                SelectHospitalActivity.launch(getActivity(), SelectHospitalActivity.HOSPITAL_TYPE_ACCOMPANY, MainActivity.REQUEST_CODE_SELECT_ACCOMPANY_HOSPITAL);
                            }
                        }
                    }
                }, new RequestBody().toString(), true);
            }

            @Override
            public void onSelectCity() {
                // REQUEST_CODE_SELECT_CITY is matched in onActivityResult to reload the index for
                // the chosen city.
                BaseActivity.launch(getActivity(), SelectCityActivity.class, MainActivity.REQUEST_CODE_SELECT_CITY);
            }

            // The cast requires the hosting activity to be a MainActivity; the tag is passed
            // through unchanged.
            @Override
            public void onSwitchFragment(String tag) {
                ((MainActivity) getActivity()).setCurrentItem(tag);
            }
        });
        // Rows are laid out in one vertical, non-reversed list in the order that reset supplies
        // them.
        rvHost.setAdapter(hostAdapter);
        rvHost.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PERMISSION_CODE_LOCATION. An empty grantResults array leaves allPermissionGranted true.
        // The reload runs only when isFirst is false.
        if (requestCode == MainActivity.PERMISSION_CODE_LOCATION) {
            // A single denied permission is enough to clear the flag; the loop does not break
            // early, which does not change the result.
            boolean allPermissionGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionGranted = false;
                }
            }
            // Reloads with the loading dialog, so the city code now held by CityManager is used
            // once location access is granted.
            if (allPermissionGranted && !isFirst) {
                requestIndex(true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys that onViewStateRestored reads back.
        outState.putString("title", title);
        outState.putString("tag", tag);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on a fresh creation, and the values given to setTag are then kept as
        // they are.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            tag = savedInstanceState.getString("tag");
            // titleBar is already set because the Fragment lifecycle calls onViewStateRestored
            // after onCreateView.
            titleBar.setTitleText(title);
        }
    }

    /**
     * Call this before the view is created so the title bar shows the title, and before the first
     * request so the tag parameter carries the value.
     */
    public void setTag(String title, String tag) {
        this.title = title;
        this.tag = tag;
    }

    private void requestCurCity() {
    }

    /**
     * Builds the request parameters from the current city and the tag. showDialog only controls
     * whether the loading dialog opens here.
     */
    private void requestIndex(final boolean showDialog) {
        if (showDialog) {
            DialogUtils.showLoadingDialog(getContext(), R.string.waiting);
        }

        List<RequestParam> params = new ArrayList<>();
        // TextUtils.isEmpty treats both null and "" as empty. With a city code the parameters are
        // [city_code, tag]; without one they are just [tag].
        if (!TextUtils.isEmpty(CityManager.getInstance().cityCode)) {
            params.add(new RequestParam("city_code", CityManager.getInstance().cityCode));
        }
        params.add(new RequestParam("tag", tag));
        // requestHost closes the loading dialog on every outcome, whether or not one was opened
        // here.
        requestHost(params);
    }

    private void requestHost(List<RequestParam> params) {
        // Fetches the index with the given parameters. On success it rebuilds the adapter's rows;
        // on failure it shows a toast and marks the refresh as failed.
        HttpManager.request(ApiUrls.HOST_INDEX, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh(false);
                }
            }

            @Override
            public void onSuccess(String responseText) {
                try {
                    JSONObject jsonObject = new SafeJSONObject(responseText);
                    // A reply with success false goes to the else branch below and keeps the
                    // current rows.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject joData = jsonObject.optJSONObject("data");
                        if (joData != null) {
                            // The adapter is reset only when data.list is an array. A missing data
                            // object or list still ends the refresh as a success, with the old
                            // rows kept.
                            JSONArray jsonArrayList = joData.optJSONArray("list");
                            if (jsonArrayList != null) {
                                List<HostBaseModel> list = new ArrayList<>();
                                for (int i = 0; i < jsonArrayList.length(); i++) {
                                    JSONObject joContentItem = jsonArrayList.optJSONObject(i);
                                    int componentType = joContentItem.optInt("component_type");
                                    HostBaseModel hostBaseModel = new HostBaseModel();
                                    hostBaseModel.setComponentType(componentType);
                                    // An entry is shown only when show_status is 1 and use_type is
                                    // present and not 1. For example, show_status 1 with use_type
                                    // 2 is shown; show_status 1 with no use_type defaults to 1 and
                                    // is hidden; show_status 0 is hidden. Hidden entries are
                                    // skipped before any payload is parsed.
                                    boolean show = joContentItem.optInt("show_status") == 1 && joContentItem.optInt("use_type", 1) != 1;
                                    hostBaseModel.setShow(show);
                                    if (!hostBaseModel.isShow()) {
                                        continue;
                                    }

                                    // Types 8 and 6 carry no payload and are added as bare models.
                                    // Any component_type other than 1, 3, 5, 6, 7, 8, 9, 10, 11 or
                                    // 12 matches no branch and is dropped, as hidden entries are.
                                    if (8 == componentType) {
                                        list.add(hostBaseModel);
                                    } else if (1 == componentType) {
                                        JSONArray jsonArray = joContentItem.optJSONArray("dataList");
                                        if (jsonArray != null) {
                                            List<ModuleModel> moduleModelList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject josModuleItem = jsonArray.optJSONObject(j);
                                                ModuleModel moduleModel = new ModuleModel();
                                                moduleModel.setId(josModuleItem.optInt("id"));
                                                moduleModel.setName(josModuleItem.optString("name"));
                                                moduleModel.setImage(josModuleItem.optString("image"));
                                                moduleModel.setMark(josModuleItem.optString("mark"));
                                                moduleModel.setUrl(josModuleItem.optString("url"));
                                                moduleModelList.add(moduleModel);
                                            }
                                            hostBaseModel.setListData(moduleModelList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (7 == componentType) {
                                        JSONArray jsonArray = joContentItem.optJSONArray("dataList");
                                        if (jsonArray != null) {
                                            List<ModuleModel> moduleModelList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject josModuleItem = jsonArray.optJSONObject(j);
                                                ModuleModel moduleModel = new ModuleModel();
                                                moduleModel.setName(josModuleItem.optString("title"));
                                                moduleModel.setImage(josModuleItem.optString("image_url"));
                                                moduleModel.setUrl(josModuleItem.optString("url"));
                                                moduleModel.setMark(josModuleItem.optString("mark"));
                                                moduleModelList.add(moduleModel);
                                            }
                                            hostBaseModel.setListData(moduleModelList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (5 == componentType) {
                                        JSONArray jsonArray = joContentItem.optJSONArray("dataList");
                                        if (jsonArray != null) {
                                            List<ModuleModel> moduleModelList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject josModuleItem = jsonArray.optJSONObject(j);
                                                ModuleModel moduleModel = new ModuleModel();
                                                moduleModel.setImage(josModuleItem.optString("pic_url"));
                                                moduleModel.setUrl(josModuleItem.optString("redirect_url"));
                                                moduleModel.setMark(josModuleItem.optString("mark"));
                                                moduleModelList.add(moduleModel);
                                            }
                                            hostBaseModel.setListData(moduleModelList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (6 == componentType) {
                                        list.add(hostBaseModel);
                                    } else if (3 == componentType) {
                                        JSONArray jsonDetailArray = joContentItem.optJSONArray("detailList");
                                        if (jsonDetailArray != null) {
                                            JSONObject josParamsModule = jsonDetailArray.optJSONObject(0);
                                            if (josParamsModule != null) {
                                                hostBaseModel.setTitle(josParamsModule.optString("title"));
                                                hostBaseModel.setPageSize(josParamsModule.optInt("page_size"));
                                            }
                                        }
                                        // For this type dataList is an object whose records array
                                        // holds the items. A missing records array gives an empty
                                        // list.
                                        JSONObject joData2 = joContentItem.optJSONObject("dataList");
                                        if (joData2 != null) {
                                            JSONArray jsonArray = joData2.optJSONArray("records");
                                            List<Lesson> lessonList = new ArrayList<>();
                                            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                                                JSONObject josLessonItem = jsonArray.optJSONObject(j);
                                                Lesson lesson = new Lesson();
                                                // Each Lesson field takes a differently named key:
                                                // teacher from user_name, subtitle from user_icon,
                                                // title from dept_name, room from hospital_name,
                                                // startTime from label_names and weekday from
                                                // skills. Missing keys give 0 or "" through the opt
                                                // defaults.
                                                lesson.lessonId = josLessonItem.optInt("id");
                                                lesson.teacher = josLessonItem.optString("user_name");
                                                lesson.subtitle = josLessonItem.optString("user_icon");
                                                lesson.title = josLessonItem.optString("dept_name");
                                                lesson.room = josLessonItem.optString("hospital_name");
                                                lesson.startTime = josLessonItem.optString("label_names");
                                                lesson.weekday = josLessonItem.optString("skills");
                                                lessonList.add(lesson);

                                            }
                                            hostBaseModel.setListData(lessonList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (10 == componentType) {
                                        JSONObject joHospital = joContentItem.optJSONObject("dataList");
                                        if (joHospital != null) {
                                            HostHospitalModel model = new HostHospitalModel();
                                            model.setId(joHospital.optInt("hospital_id"));
                                            model.setName(joHospital.optString("hospital_name"));
                                            model.setLogo(joHospital.optString("hospital_logo"));
                                            hostBaseModel.setData(model);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (11 == componentType) {
                                        hostBaseModel.setTitle(joContentItem.optString("title"));
                                        int hospitalId = -1;
                                        JSONObject jsonObject2 = joContentItem.optJSONObject("dataList");
                                        if (jsonObject2 != null) {
                                            int totalSwitch = jsonObject2.optInt("total_switch");
                                            if (totalSwitch != 1) {
                                                hospitalId = jsonObject2.optInt("hospital_id");
                                            }
                                        }
                                        JSONArray jsonArray = joContentItem.optJSONArray("detailList");
                                        if (jsonArray != null) {
                                            List<PregnantSchoolModel> moduleModelList = new ArrayList<>();
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject josModuleItem = jsonArray.optJSONObject(j);
                                                PregnantSchoolModel moduleModel = new PregnantSchoolModel();
                                                moduleModel.setImage(josModuleItem.optString("pic"));
                                                moduleModel.setUrl(josModuleItem.optString("url"));
                                                moduleModel.setHospitalId(hospitalId);
                                                moduleModelList.add(moduleModel);
                                            }
                                            hostBaseModel.setListData(moduleModelList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (9 == componentType) {
                                        JSONArray jsonDetailArray = joContentItem.optJSONArray("detailList");
                                        if (jsonDetailArray != null) {
                                            JSONObject josParamsModule = jsonDetailArray.optJSONObject(0);
                                            if (josParamsModule != null) {
                                                hostBaseModel.setTitle(josParamsModule.optString("title"));
                                            }
                                        }
                                        JSONObject joData2 = joContentItem.optJSONObject("dataList");
                                        if (joData2 != null) {
                                            JSONArray jsonArray = joData2.optJSONArray("records");
                                            List<MerchantModel> merchantList = new ArrayList<>();
                                            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                                                JSONObject josMerchantItem = jsonArray.optJSONObject(j);
                                                MerchantModel model = new MerchantModel();
                                                model.setId(josMerchantItem.optInt("id"));
                                                model.setName(josMerchantItem.optString("name"));
                                                model.setAddress(josMerchantItem.optString("address"));
                                                // Only the value 1 marks a merchant as a brand; a
                                                // missing key or any other value gives false.
                                                model.setBrand(josMerchantItem.optInt("is_brand") == 1);
                                                // optDouble falls back to -1 when comment_score is
                                                // absent or not numeric, and the result is narrowed
                                                // to float.
                                                model.setScore((float) josMerchantItem.optDouble("comment_score", -1));

                                                // Without a pic_list array, setImages is never
                                                // called, so the merchant's images stay at whatever
                                                // MerchantModel holds by default.
                                                JSONArray jsonPics = josMerchantItem.optJSONArray("pic_list");
                                                if (jsonPics != null) {
                                                    List<String> pics = new ArrayList<>();
                                                    for (int m = 0; m < jsonPics.length(); m++) {
                                                        pics.add(jsonPics.optString(m));
                                                    }
                                                    model.setImages(pics);
                                                }
                                                merchantList.add(model);
                                            }
                                            hostBaseModel.setListData(merchantList);
                                        }
                                        list.add(hostBaseModel);
                                    } else if (12 == componentType) {
                                        // Type 12 takes its title from the first detailList entry
                                        // only, as type 9 does.
                                        JSONArray jsonDetailArray = joContentItem.optJSONArray("detailList");
                                        if (jsonDetailArray != null) {
                                            JSONObject josParamsModule = jsonDetailArray.optJSONObject(0);
                                            if (josParamsModule != null) {
                                                hostBaseModel.setTitle(josParamsModule.optString("title"));
                                            }
                                        }
                                        // As with type 3, records is read from the dataList object
                                        // and a missing records array gives an empty list.
                                        JSONObject joData2 = joContentItem.optJSONObject("dataList");
                                        if (joData2 != null) {
                                            JSONArray jsonArray = joData2.optJSONArray("records");
                                            List<ModuleModel> serverList = new ArrayList<>();
                                            for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
                                                JSONObject josMerchantItem = jsonArray.optJSONObject(j);
                                                ModuleModel model = new ModuleModel();
                                                model.setId(josMerchantItem.optInt("id"));
                                                model.setName(josMerchantItem.optString("name"));
                                                model.setImage(josMerchantItem.optString("image"));
                                                model.setMark(josMerchantItem.optString("mark"));
                                                model.setUrl(josMerchantItem.optString("url"));
                                                serverList.add(model);
                                            }
                                            hostBaseModel.setListData(serverList);
                                        }
                                        list.add(hostBaseModel);
                                    }
                                }
                                // Replaces all rows with the parsed list in response order,
                                // without the dropped entries; an empty data.list therefore clears
                                // the screen.
                                hostAdapter.reset(list);
                            }
                        }
                        // Ends the refresh as a success even when data or list was missing and the
                        // rows were left unchanged.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        // Ends the refresh as failed; the server's msg is shown when present,
                        // otherwise the generic time-out text.
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh(false);
                        }
                        // optString returns "" for a missing msg, so a reply without one falls
                        // back to the time_out string.
                        if (CommonUtils.isEmpty(jsonObject.optString("msg"))) {
                            DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException e) {
                    // Only the SafeJSONObject constructor can throw here, since the opt calls
                    // don't; an unparseable reply shows the time-out toast and fails the refresh.
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh(false);
                    }
                } finally {
                    // Closes the loading dialog on every outcome, including a parse failure.
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(params).toString(), true);
    }

}
