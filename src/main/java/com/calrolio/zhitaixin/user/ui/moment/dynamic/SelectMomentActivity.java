/*
 * A screen where the user picks at least four circles from two lists and then follows them in one
 * request. The first list is a "hot follow" list that loads once. The second is a four-column
 * "guess you like" grid, and each "replace batch" tap swaps in new items. Both adapters report
 * check changes into the shared listId, and refresh() switches the finish button's text and alpha
 * at the four-id threshold. A finish tap with four or more ids posts them as "ids"; on success the
 * screen returns RESULT_OK and closes.
 */
package com.calrolio.zhitaixin.user.ui.moment.dynamic;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.AutoLineLayoutManager;
import com.calrolio.zhitaixin.user.utils.CommonUtils;

import api.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMomentActivity extends BaseActivity {
    private TextView tvSelectFinish, tvReplaceBatch;
    private RecyclerView rvHotFollow, rvGuessYouLike;
    private HotFollowAdapter hotFollowAdapter;
    private GuessYouLikeAdapter guessYouLikeAdapter;
    private ImageView ivClose;
    /**
     * Ids currently checked across both lists, in check order. onChecked adds an id only if it is
     * absent, so an id stays counted once even when it appears in both lists. The whole list is
     * sent as the "ids" parameter by requestFollow.
     */
    private List<Integer> listId = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans();
        setStatusBarDarkColor(true);
        initView();
    }

    /**
     * Adapter listeners are attached before the adapters are set on their RecyclerViews, and both
     * loads start at the end. The closing refresh() runs while listId is still empty, so the
     * button first shows the below-four text at half alpha.
     */
    private void initView() {
        setContentView(R.layout.activity_select_moment);
        TextView tvHotFollow = (TextView) findViewById(R.id.tvHotFollow);
        TextView tvGuessYouLike = (TextView) findViewById(R.id.tvGuessYouLike);
        // Bolding goes through each heading's Paint, not through a typeface.
        tvHotFollow.getPaint().setFakeBoldText(true);
        tvGuessYouLike.getPaint().setFakeBoldText(true);
        rvHotFollow = (RecyclerView) findViewById(R.id.rvHotFollow);
        rvGuessYouLike = (RecyclerView) findViewById(R.id.rvGuessYouLike);
        tvSelectFinish = (TextView) findViewById(R.id.tvSelectFinish);
        tvReplaceBatch = (TextView) findViewById(R.id.tvReplaceBatch);
        ivClose = (ImageView) findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hotFollowAdapter = new HotFollowAdapter(this);
        guessYouLikeAdapter = new GuessYouLikeAdapter(this);
        tvSelectFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With fewer than four ids the tap does nothing; the 0.5 alpha set by refresh() is
                // the only cue.
                if(listId.size() >= 4){
                    requestFollow();
                }
            }
        });
        tvReplaceBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new batch replaces the grid's items, but listId is not touched, so ids checked
                // in an earlier batch still count toward the four.
                requestGuessYouLike();
            }
        });
        hotFollowAdapter.setOnCheckChangeListener(new HotFollowAdapter.OnCheckChangeListener() {
            @Override
            public void onChecked(int id, boolean isCheck) {
                // A check appends the id unless it is already there. An uncheck removes entries equal to it: get(i) is
                // unboxed, so == compares int values rather than Integer identity.
                if(isCheck){
                    if(!listId.contains(id)) listId.add(id);
                }else{
                    for(int i = 0; i < listId.size(); i++){
                        if(listId.get(i) == id){
                            listId.remove(i);
                        }
                    }
                }
                // Re-evaluates the button after every change. For example, a third check leaves
                // size 3 and keeps the "select at least 4" text at 0.5 alpha; a fourth check gives
                // size 4, the finish text and full alpha.
                refresh();
            }
        });
        guessYouLikeAdapter.setOnCheckChangeListener(new GuessYouLikeAdapter.OnCheckChangeListener() {
            @Override
            public void onChecked(int id, boolean isCheck) {
                if(isCheck){
                    // Same bookkeeping as the hot list, so checks from both lists feed one shared
                    // count.
                    if(!listId.contains(id)) listId.add(id);
                }else{
                    for(int i = 0; i < listId.size(); i++){
                        if(listId.get(i) == id){
                            listId.remove(i);
                        }
                    }
                }
                refresh();
            }
        });
        rvHotFollow.setAdapter(hotFollowAdapter);
        rvGuessYouLike.setAdapter(guessYouLikeAdapter);
        // The hot list uses AutoLineLayoutManager with auto-measure enabled, while the guess list
        // below gets a fixed four-column GridLayoutManager.
        RecyclerView.LayoutManager layoutManager = new AutoLineLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);
        rvHotFollow.setLayoutManager(layoutManager);
        rvHotFollow.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every hot item gets a 10dp right and 15dp bottom gap, converted to pixels by
                // CommonUtils.dp2px; no left or top offset is added.
                outRect.right = CommonUtils.dp2px(SelectMomentActivity.this, 10f);
                outRect.bottom = CommonUtils.dp2px(SelectMomentActivity.this, 15f);
            }
        });
        rvGuessYouLike.setLayoutManager(new GridLayoutManager(this, 4));


        // The two loads run side by side without a loading dialog, and each fills only its own
        // adapter.
        requestHotFollow();
        requestGuessYouLike();
        refresh();
    }

    /**
     * Four is the threshold here, and it must match the size check in the finish click handler.
     */
    private void refresh(){
        if(listId.size() < 4){
            tvSelectFinish.setText(R.string.select_at_least_4);
            tvSelectFinish.setAlpha(0.5f);
        }else{
            tvSelectFinish.setText(R.string.select_finish);
            tvSelectFinish.setAlpha(1f);
        }
    }

    /**
     * Shows a blocking loading dialog and posts the current listId. The finally block cancels the
     * dialog on every onSuccess path, and onFailure cancels it too, so the dialog never outlives
     * the request.
     */
    private void requestFollow(){
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.FOLLOW_CIRCLES, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        // RESULT_OK tells the caller the follow went through before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // A non-empty server "msg" is shown as is; an empty or missing one falls
                        // back to the time_out string. All three requests here use the same rule.
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                            DialogUtils.showToast(SelectMomentActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                }
                catch (JSONException e){
                    DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
                finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }
        }, new RequestBody(new RequestParam("ids", listId)).toString(), true);
    }

    /**
     * Parses "data" into MomentModel items with id, name and pic_url image, then reset() replaces
     * all grid items. A success without a data array leaves the grid unchanged, and a network
     * failure shows nothing.
     */
    private void requestGuessYouLike(){
        HttpManager.request(ApiUrls.GUESS_YOU_LIKE, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if(jsonArray != null){
                            List<MomentModel> data = new ArrayList<>();
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                                MomentModel model = new MomentModel();
                                // optInt yields 0 when circle_id is missing.
                                model.setId(jsonObjectItem.optInt("circle_id"));
                                model.setName(jsonObjectItem.optString("circle_name"));
                                model.setImage(jsonObjectItem.optString("pic_url"));
                                data.add(model);
                            }

                            guessYouLikeAdapter.reset(data);
                        }

                    }else{
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                            DialogUtils.showToast(SelectMomentActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                }
                catch (JSONException e){
                    DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
                finally {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }, new RequestBody().toString(), true);
    }

    /**
     * Builds the same items as the guess list but without an image. addAll appends rather than
     * replaces, and the only caller is initView, so the list fills once.
     */
    private void requestHotFollow(){
        HttpManager.request(ApiUrls.HOT_FOLLOW, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try{
                    JSONObject jsonObject = new SafeJSONObject(response);
                    if(jsonObject.optBoolean("success")){
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if(jsonArray != null){
                            List<MomentModel> data = new ArrayList<>();
                            for(int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObjectItem = jsonArray.optJSONObject(i);
                                MomentModel model = new MomentModel();
                                model.setId(jsonObjectItem.optInt("circle_id"));
                                model.setName(jsonObjectItem.optString("circle_name"));
                                data.add(model);
                            }

                            hotFollowAdapter.addAll(data);
                        }

                    }else{
                        if(!TextUtils.isEmpty(jsonObject.optString("msg"))){
                            DialogUtils.showToast(SelectMomentActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT);
                        }else{
                            DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                        }
                    }

                }
                catch (JSONException e){
                    DialogUtils.showToast(SelectMomentActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                }
                finally {

                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

            }
        }, new RequestBody().toString(), true);
    }

}
