/*
 * Shows one hospital's detail page. onCreate reads the HospitalModel that launch put in the
 * intent, initView builds every view and list, and then two requests run. requestDetail fills the
 * header, the picture strip, the framework sections (each a heading plus a web view), the
 * visit-guide and cost tables, and ticks the matching condition and room chips. requestDoctor
 * fills a three-column doctor grid, or hides that block. initView must run before both requests,
 * because their callbacks write into views and adapters it creates; listPic is filled by the
 * detail callback and read by ImageAdapter when binding.
 */
package com.calrolio.zhitaixin.user.ui.hospital;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Lesson;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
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
import com.calrolio.zhitaixin.user.ui.pregnanttools.recording.RecordingActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.recording.RecordingGuideAdapter;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.AutoLineLayoutManager;
import com.calrolio.zhitaixin.user.widget.CustomWebView;
import com.calrolio.zhitaixin.user.widget.NoScrollRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalDetailActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent extra. Its id and recording hp id feed both request bodies,
     * and the recording hp id also feeds the view-all-doctors click.
     */
    private HospitalModel mModel;

    private TitleBar titleBar;

    private SimpleDraweeView ivImage;
    private TextView tvHospitalName;
    private TextView tvLevelDesc;
    private TextView tvAddress;
    private ImageView ivLocation;

    /**
     * Container that receives one heading and web view pair per framework_config entry, appended
     * in response order below whatever the layout already holds.
     */
    private LinearLayout layoutRecording;

    private TextView tvMedicalGuide;
    private NoScrollRecyclerView rvMedicalGuide;

    private TextView tvReferenceCost;
    private NoScrollRecyclerView rvReferenceCost;

    private TextView tvRecordingCondition;
    private NoScrollRecyclerView rvRecordingCondition;

    private TextView tvHospitalImages;
    private RecyclerView rvHospitalImages;

    private TextView tvHospitalDoctors;
    private RecyclerView rvHospitalDoctors;

    private ConstraintLayout layoutLocalDoctor;
    private TextView tvJoinGroup;

    /**
     * Backs the visit-guide table. It is fed RequestParam pairs whose first element is a header
     * row.
     */
    private RecordingGuideAdapter recordingGuideAdapter;
    /**
     * A second instance of the same adapter type, used for the cost table and fed the same way:
     * header pair first, then one pair per entry.
     */
    private RecordingGuideAdapter referenceCostAdapter;
    /**
     * Holds condition chips followed by room chips in a single list. Their checked flags are set
     * from the detail response.
     */
    private HospitalFilterAdapter hospitalFilterAdapter;
    private ImageAdapter imageAdapter;
    private LocalDoctorAdapter doctorAdapter;

    /**
     * Image URLs shared with ImageAdapter, which binds by position from this list. It must hold
     * the same items, in the same order, as the adapter's own list, which is filled from it
     * through addAll.
     */
    private List<String> listPic = new ArrayList<>();

    /**
     * Wraps an HTML fragment in a full document. Its style caps image width at the container width
     * and keeps the aspect ratio, so server images do not overflow the web view. An empty fragment
     * gives a document with an empty body.
     */
    private String getHtmlData(String bodyHTML) {
        String head = "<html><header><style> img{max-width:100%;width:auto !important;height:auto !important;min-height:10px;}</style></header><body>";
        String end = "</body></html>";
        return head + bodyHTML + end;
    }

    /**
     * Inflates the layout, binds views, and sets the adapter, layout manager and spacing for each
     * list. It must run before requestDetail and requestDoctor, which use the fields assigned
     * here.
     */
    private void initView() {
        setContentView(R.layout.activity_hospital_detail);
        titleBar = findViewById(R.id.title_bar);
        ivImage = findViewById(R.id.ivImage);
        tvHospitalName = findViewById(R.id.tvHospitalName);
        tvLevelDesc = findViewById(R.id.tvLevelDesc);
        tvAddress = findViewById(R.id.tvAddress);
        ivLocation = findViewById(R.id.ivLocation);

        layoutRecording = findViewById(R.id.layoutRecording);

        tvMedicalGuide = findViewById(R.id.tvMedicalGuide);
        rvMedicalGuide = findViewById(R.id.rvMedicalGuide);

        tvReferenceCost = findViewById(R.id.tvReferenceCost);
        rvReferenceCost = findViewById(R.id.rvReferenceCost);

        tvRecordingCondition = findViewById(R.id.tvRecordingCondition);
        rvRecordingCondition = findViewById(R.id.rvRecordingCondition);

        tvHospitalImages = findViewById(R.id.tvHospitalImages);
        rvHospitalImages = findViewById(R.id.rvHospitalImages);

        tvHospitalDoctors = findViewById(R.id.tvHospitalDoctors);
        rvHospitalDoctors = findViewById(R.id.rvHospitalDoctors);

        layoutLocalDoctor = findViewById(R.id.layoutLocalDoctor);
        tvJoinGroup = findViewById(R.id.tvJoinGroup);

        // Section headings are drawn with fake bold on their paint, not with a bold typeface.
        tvMedicalGuide.getPaint().setFakeBoldText(true);
        tvReferenceCost.getPaint().setFakeBoldText(true);
        tvRecordingCondition.getPaint().setFakeBoldText(true);
        tvHospitalImages.getPaint().setFakeBoldText(true);
        tvHospitalDoctors.getPaint().setFakeBoldText(true);

        // Opens the full doctor list for this hospital's recording hp id. The grid below shows
        // only the first page of three.
        findViewById(R.id.tvViewAllDoctor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocalDoctorActivity.launch(HospitalDetailActivity.this, mModel.getRecordingHpId());
            }
        });

        recordingGuideAdapter = new RecordingGuideAdapter(this);
        rvMedicalGuide.setAdapter(recordingGuideAdapter);
        rvMedicalGuide.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Every row gets 16dp on the left and 21dp on the right. Rows after the first also get 1dp
        // on top, so adjacent rows are separated by a 1dp gap while the first row sits flush.
        rvMedicalGuide.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = CommonUtils.dp2px(HospitalDetailActivity.this, 16);
                outRect.right = CommonUtils.dp2px(HospitalDetailActivity.this, 21);
                if (rvMedicalGuide.getChildAdapterPosition(view) != 0) {
                    outRect.top = CommonUtils.dp2px(HospitalDetailActivity.this, 1);
                }
            }
        });

        referenceCostAdapter = new RecordingGuideAdapter(this);
        rvReferenceCost.setAdapter(referenceCostAdapter);
        rvReferenceCost.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // Same spacing rule as the guide table, so the two tables line up.
        rvReferenceCost.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = CommonUtils.dp2px(HospitalDetailActivity.this, 16);
                outRect.right = CommonUtils.dp2px(HospitalDetailActivity.this, 21);
                if (rvReferenceCost.getChildAdapterPosition(view) != 0) {
                    outRect.top = CommonUtils.dp2px(HospitalDetailActivity.this, 1);
                }
            }
        });

        hospitalFilterAdapter = new HospitalFilterAdapter(this);
        hospitalFilterAdapter.setCheckable(false);
        hospitalFilterAdapter.setMultiple(true);
        rvRecordingCondition.setAdapter(hospitalFilterAdapter);
        // Auto-measure lets the RecyclerView size itself to its content when the layout gives it a
        // wrap_content dimension.
        AutoLineLayoutManager layoutManager = new AutoLineLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        rvRecordingCondition.setLayoutManager(layoutManager);
        // Each chip gets 10dp above it and 5dp on each side, so neighbouring chips end up 10dp
        // apart horizontally.
        rvRecordingCondition.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = CommonUtils.dp2px(HospitalDetailActivity.this, 10);
                outRect.right = CommonUtils.dp2px(HospitalDetailActivity.this, 5);
                outRect.left = CommonUtils.dp2px(HospitalDetailActivity.this, 5);
            }
        });

        // Chips come from the static arrays on RecordingActivity; each array is null-checked on
        // its own. Every chip starts unchecked, and requestDetail later ticks chips whose name
        // equals a server name exactly, so these strings and the server's must match character for
        // character.
        String[] conditions = RecordingActivity.recordingCondition;
        if (conditions != null) {
            for (String str : conditions) {
                HospitalFilterModel model = new HospitalFilterModel();
                model.setName(str);
                hospitalFilterAdapter.add(model);
            }
        }
        // Rooms are appended after the conditions in the same adapter. A name present in both
        // arrays yields two chips, and a server match ticks both.
        String[] rooms = RecordingActivity.hospitalRoom;
        if (rooms != null) {
            for (String str : rooms) {
                HospitalFilterModel model = new HospitalFilterModel();
                model.setName(str);
                hospitalFilterAdapter.add(model);
            }
        }

        imageAdapter = new ImageAdapter();
        rvHospitalImages.setAdapter(imageAdapter);
        rvHospitalImages.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The first picture gets 16dp on the left. Each picture gets 5dp on the right, except the
        // last, which gets 16dp. With three pictures: item 0 is left 16, right 5; item 1 is right
        // 5; item 2 is right 16. A single picture gets 16dp on both sides, because it is both
        // first and last.
        rvHospitalImages.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (rvHospitalImages.getChildAdapterPosition(view) == 0) {
                    outRect.left = CommonUtils.dp2px(HospitalDetailActivity.this, 16);
                }
                outRect.right = CommonUtils.dp2px(HospitalDetailActivity.this, 5);
                if (rvHospitalImages.getChildAdapterPosition(view) == imageAdapter.getItemCount() - 1) {
                    outRect.right = CommonUtils.dp2px(HospitalDetailActivity.this, 16);
                }
            }
        });

        doctorAdapter = new LocalDoctorAdapter(this);
        rvHospitalDoctors.setAdapter(doctorAdapter);
        // Three columns, matching the pageSize of 3 that requestDoctor sends, so a full first page
        // fills one row.
        rvHospitalDoctors.setLayoutManager(new GridLayoutManager(this, 3));

        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Stores the model under the key that onCreate reads back with getParcelableExtra. Both sides
     * must use the same key string.
     */
    public static void launch(Context context, HospitalModel model) {
        Intent intent = new Intent();
        intent.putExtra("intent_hospital_model", model);
        BaseActivity.launch(context, intent, HospitalDetailActivity.class);
    }

    /**
     * Shows a loading dialog and posts hospital_id and recording_hp_id. On the success path the
     * finally block closes the dialog; on failure onFailure closes it.
     */
    private void requestDetail() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.HOSPITAL_DETAIL, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Drops the response when the activity is finishing, so no views are touched while
                // it is being torn down.
                if (isFinishing()) return;
                try {
                    final JSONObject response = new SafeJSONObject(content);
                    // When success is false, the else branch shows the server msg, or the time_out
                    // string if msg is empty.
                    if (response.optBoolean("success")) {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // The header block: name, level, address, logo, group-join click and
                            // pictures. If this object is missing, none of these are set and
                            // tvJoinGroup gets no click listener.
                            final JSONObject detail = data.optJSONObject("pregnantToolsRecordingDetailVO");
                            if (detail != null) {
                                // The listener keeps a reference to the detail object and passes
                                // its three QR fields to HospitalQRCodeActivity on each tap.
                                tvJoinGroup.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        HospitalQRCodeActivity.launch(HospitalDetailActivity.this, detail.optString("wechat_qr_code_desc"), detail.optString("wechat_qr_code_url"), detail.optString("wechat_qr_code_under_text"));
                                    }
                                });
                                titleBar.setTitleText(detail.optString("hospital_name"));
                                tvHospitalName.setText(detail.optString("hospital_name"));
                                tvLevelDesc.setText(detail.optString("hospital_level_desc"));
                                tvAddress.setText(detail.optString("hospital_address"));
                                // The logo request is resized to 90x73dp, so Fresco can decode it
                                // near display size instead of at full resolution.
                                ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(detail.optString("hospital_logo")));
                                builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(HospitalDetailActivity.this, 90), CommonUtils.dp2px(HospitalDetailActivity.this, 73)));
                                ImageRequest request = builder.build();
                                PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
                                b.setImageRequest(request);
                                DraweeController draweeController = b.build();
                                ivImage.setController(draweeController);

                                // pic_list arrives as a string that holds a JSON array, so it is
                                // parsed a second time. A missing or empty value adds no pictures.
                                // If it is present but not valid array text, the
                                // JSONException jumps to the catch. That skips every section
                                // below, including guide, cost, conditions and rooms, and shows
                                // the time_out toast.
                                String picText = detail.optString("pic_list");
                                JSONArray picList = TextUtils.isEmpty(picText) ? new JSONArray() : new JSONArray(picText);
                                for (int i = 0; i < picList.length(); i++) {
                                    listPic.add(picList.optString(i));
                                }
                                // Each successful detail response appends to listPic and to the
                                // adapter, so the two lists grow together and stay aligned by
                                // position.
                                imageAdapter.addAll(listPic);

                            }

                            // Each framework_config entry adds a bold heading taken from name and
                            // a web view showing contentVO.content, both appended to
                            // layoutRecording.
                            final JSONObject guide = data.optJSONObject("pregnantToolsRecordingFrameworkVO");
                            if (guide != null) {
                                final JSONArray frameworkConfig = guide.optJSONArray("framework_config");
                                if (frameworkConfig != null) {
                                    for (int i = 0; i < frameworkConfig.length(); i++) {
                                        final JSONObject object = frameworkConfig.optJSONObject(i);
                                        // Inflated with a null parent, so the XML root's layout
                                        // params are not applied. The params are set explicitly on
                                        // the next lines instead.
                                        TextView tvPointTitle = (TextView) LayoutInflater.from(HospitalDetailActivity.this).inflate(R.layout.tv_sub_title, null, false);
                                        tvPointTitle.getPaint().setFakeBoldText(true);
                                        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        tvParams.topMargin = CommonUtils.dp2px(HospitalDetailActivity.this, 20);
                                        tvParams.bottomMargin = CommonUtils.dp2px(HospitalDetailActivity.this, 7);
                                        tvParams.leftMargin = CommonUtils.dp2px(HospitalDetailActivity.this, 13);
                                        tvPointTitle.setLayoutParams(tvParams);
                                        tvPointTitle.setText(object.optString("name"));

                                        CustomWebView webContent = new CustomWebView(HospitalDetailActivity.this);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.leftMargin = CommonUtils.dp2px(HospitalDetailActivity.this, 10);
                                        layoutParams.rightMargin = CommonUtils.dp2px(HospitalDetailActivity.this, 10);
                                        JSONObject contentVO = object.optJSONObject("contentVO");
                                        // A missing contentVO renders an empty body. Text zoom 90
                                        // draws the HTML text at ninety percent of the default
                                        // size.
                                        webContent.loadHtml(getHtmlData(contentVO != null ? contentVO.optString("content") : ""));
                                        webContent.setLayoutParams(layoutParams);
                                        webContent.getSettings().setTextZoom(90);
                                        layoutRecording.addView(tvPointTitle);
                                        layoutRecording.addView(webContent);
                                    }
                                }
                            }

                            // Builds a header pair, then one item/address pair per entry, and
                            // appends them all in one addAll call.
                            final JSONArray guideList = data.optJSONArray("visit_guide_list");
                            if (guideList != null) {
                                List<RequestParam> list = new ArrayList<>();
                                list.add(new RequestParam("项目", "地址"));
                                for (int i = 0; i < guideList.length(); i++) {
                                    JSONObject item = guideList.optJSONObject(i);
                                    RequestParam param = new RequestParam(item.optString("item"), item.optString("address"));
                                    list.add(param);
                                }
                                recordingGuideAdapter.addAll(list);
                            }

                            final JSONArray costList = data.optJSONArray("reference_cost_list");
                            if (costList != null) {
                                List<RequestParam> list = new ArrayList<>();
                                // The cost table starts with its own header pair. Each price cell
                                // is built as currency sign, price, slash and specs.
                                list.add(new RequestParam("名目", "价格"));
                                for (int i = 0; i < costList.length(); i++) {
                                    JSONObject item = costList.optJSONObject(i);
                                    // optDouble gives a double, so string concatenation always
                                    // shows a decimal part: price 200 with specs "each" becomes
                                    // "￥200.0/each". A missing price makes optDouble return NaN,
                                    // giving "￥NaN/each".
                                    RequestParam param = new RequestParam(item.optString("item"), ("￥" + item.optDouble("price") + "/" + item.optString("specs")));
                                    list.add(param);
                                }
                                referenceCostAdapter.addAll(list);
                            }

                            // Ticks chips in place on the adapter's own list. Server names with no
                            // matching chip are ignored, and a name that matches several chips
                            // ticks every one of them.
                            List<HospitalFilterModel> models = hospitalFilterAdapter.getItems();
                            final JSONArray conditionList = data.optJSONArray("visit_condition_list");
                            if (conditionList != null) {
                                for (int i = 0; i < conditionList.length(); i++) {
                                    JSONObject item = conditionList.optJSONObject(i);
                                    String name = item.optString("condition_name");
                                    for (HospitalFilterModel model : models) {
                                        if (name.equals(model.getName())) {
                                            model.setChecked(true);
                                        }
                                    }
                                }
                            }

                            // Same matching as the conditions, but it reads the room entry's name
                            // field instead of condition_name.
                            final JSONArray roomList = data.optJSONArray("room_list");
                            if (roomList != null) {
                                for (int i = 0; i < roomList.length(); i++) {
                                    JSONObject item = roomList.optJSONObject(i);
                                    String name = item.optString("name");
                                    for (HospitalFilterModel model : models) {
                                        if (name.equals(model.getName())) {
                                            model.setChecked(true);
                                        }
                                    }
                                }
                            }

                            // A single refresh after both loops redraws all ticked chips at once.
                            hospitalFilterAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty or missing msg falls back to the generic time_out string.
                        if (!TextUtils.isEmpty(response.optString("msg"))) {
                            DialogUtils.showToast(HospitalDetailActivity.this, response.optString("msg"), Toast.LENGTH_SHORT);
                        } else {
                            DialogUtils.showToast(HospitalDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }
                } catch (JSONException err) {
                    // Reached when the body is not valid JSON or pic_list cannot be parsed. Any
                    // sections already filled before the throw stay on screen.
                    DialogUtils.showToast(HospitalDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    // Runs after the try or the catch, so the dialog closes on every path that
                    // gets past the isFinishing check.
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Same finishing guard as onSuccess. Here the dialog is closed directly, because
                // there is no finally block.
                if (isFinishing()) return;
                DialogUtils.showToast(HospitalDetailActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }
        }, new RequestBody(new RequestParam("hospital_id", mModel.getId()), new RequestParam("recording_hp_id", mModel.getRecordingHpId())).toString(), true);
    }

    /**
     * Requests page 1 with three doctors for this recording hp id. It shows no loading dialog and
     * runs alongside requestDetail.
     */
    private void requestDoctor() {
        HttpManager.request(ApiUrls.HOSPITAL_DOCTORS, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (isFinishing()) return;
                try {
                    final JSONObject response = new SafeJSONObject(content);
                    if (response.optBoolean("success")) {
                        JSONObject object = response.optJSONObject("data");
                        if (object != null) {
                            JSONArray result = object.optJSONArray("records");
                            if (result != null) {
                                // Items are collected in a local list and added only after the
                                // loop finishes. If the loop throws, nothing from this response
                                // reaches the adapter.
                                List<Lesson> lessons = new ArrayList<>();
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject item = result.optJSONObject(i);
                                    Lesson lesson = new Lesson();
                                    // Doctor data is carried in Lesson fields with unrelated
                                    // names. lessonId holds the doctor id, teacher the name,
                                    // startTime the label names and subtitle the icon URL. Whatever
                                    // reads these Lesson objects must use the same mapping.
                                    lesson.lessonId = item.optInt("doctor_id");
                                    lesson.teacher = item.optString("doctor_name");
                                    lesson.startTime = item.optString("label_names");
                                    lesson.subtitle = item.optString("user_icon");
                                    lessons.add(lesson);
                                }
                                doctorAdapter.addAll(lessons);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                // Runs after every parse outcome. A success of false, missing data or records, or
                // any swallowed exception all leave the adapter empty, which hides the whole
                // local-doctor block.
                if (doctorAdapter.getItemCount() == 0) {
                    layoutLocalDoctor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) return;
                // A network failure hides the block too, so the page never shows an empty doctor
                // section.
                layoutLocalDoctor.setVisibility(View.GONE);
            }
        }, new RequestBody(new RequestParam("page", 1), new RequestParam("pageSize", 3), new RequestParam("recording_hp_id", mModel.getRecordingHpId())).toString(), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the model stored by launch. It must be set before initView, because the view-all
        // click and both requests read it.
        mModel = getIntent().getParcelableExtra("intent_hospital_model");
        initView();

        // The two requests write to separate views and adapters, so the order in which their
        // responses arrive does not matter.
        requestDetail();
        requestDoctor();
    }

    /**
     * Horizontal picture strip. It is an inner class so it can use the activity as its Context and
     * read listPic. Item count comes from BaseAdapter's own list, which is filled with the same
     * URLs.
     */
    public class ImageAdapter extends BaseAdapter {

        /**
         * Private, so only the enclosing activity creates it.
         */
        private ImageAdapter() {
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each cell is a drawee view built in code at a fixed 150x100dp, with no layout
            // inflation.
            SimpleDraweeView view = new SimpleDraweeView(HospitalDetailActivity.this);
            view.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils.dp2px(HospitalDetailActivity.this, 150), CommonUtils.dp2px(HospitalDetailActivity.this, 100)));
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder makes the drawee view itself the item
            // view.
            SimpleDraweeView ivImage = (SimpleDraweeView) holder.itemView;
            //1.创建出来DraweeController
            ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(listPic.get(position)));
            // Resizing to the cell's own 150x100dp keeps each decoded bitmap near display size.
            builder.setResizeOptions(new ResizeOptions(CommonUtils.dp2px(HospitalDetailActivity.this, 150), CommonUtils.dp2px(HospitalDetailActivity.this, 100)));
            ImageRequest request = builder.build();
            PipelineDraweeControllerBuilder b = Fresco.newDraweeControllerBuilder();
            b.setImageRequest(request);
            DraweeController draweeController = b.build();
            ivImage.setController(draweeController);
        }
    }
}
