/*
 * Shows the user's gestation state as a checkable list and saves the chosen state to the server.
 * initData builds the rows from UserSession: position 0 is preparing, 1 is pregnant, and each
 * later position p is the baby at session.babies index p minus 2, an offset relied on throughout.
 * Dates and baby details are edited in EditStateActivity or CompleteInfoActivity and written back
 * to the adapter rows in onActivityResult. These edits reach the server only when the title back
 * button or the back dialog calls one of the three switch methods for the checked row. Adding and
 * deleting a baby are sent at once, and a successful switch saves the session through
 * UserInfoStore and finishes with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.ui.login.CompleteInfoActivity;
import com.calrolio.zhitaixin.user.utils.CommonUtils;
import com.calrolio.zhitaixin.user.widget.ExRecyclerView;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import app.model.FileRecord;

import storage.BabyInfoCache;
import store.UserInfoStore;

import model.BabyInfo;
import session.UserSession;

import api.ApiUrls;

/**
 * 宝宝状态设置的页面
 */
public class StateActivity extends BaseActivity {
    /**
     * Request codes for onActivityResult; REQUEST_CODE_EDIT is shared by the date editor and the
     * baby editor, and moreGestationState tells the two apart.
     */
    private static final int REQUEST_CODE_ADD_BABY = 0X321;
    private static final int REQUEST_CODE_EDIT = 0X322;
    private ExRecyclerView rvState;
    private StateAdapter stateAdapter;
    /**
     * Row checked when the screen opened; back navigation compares the current check with it to
     * decide whether anything needs saving.
     */
    private int curIndex;
    /**
     * State and row of the last row whose next action was tapped, kept so onActivityResult knows
     * which row an edit result belongs to.
     */
    private int moreGestationState;
    private int moreIndex;
    /**
     * Set once an edit result comes back, so leaving the screen saves even when the checked row is
     * unchanged.
     */
    private boolean babyChanged = false;

    /**
     * Writes the baby into a Parcel and reads it back to get a separate instance. Callers edit the
     * copy, so the session's BabyInfo changes only after the server accepts a switch. The Parcel
     * is recycled in finally even if reading throws.
     */
    private static BabyInfo copyOf(BabyInfo src) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(src, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(BabyInfo.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    private void createBaby(final BabyInfo babyInfo) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_ADD_BABY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    // On success the server's data field becomes the new babyId. The baby is
                    // appended to the session and as a rowType 2 row at the end, which is then
                    // checked, so its row index stays its session index plus 2.
                    if (json.optBoolean("success")) {
                        babyInfo.babyId=json.optString("data");
                        UserSession.getInstance().babies.add(babyInfo);
                        FileRecord fileRecord = new FileRecord();
                        fileRecord.rowType = 2;
                        fileRecord.title = babyInfo.name;
                        fileRecord.date = babyInfo.birthday;
                        fileRecord.babyId=babyInfo.babyId;
                        fileRecord.gender = babyInfo.gender;
                        stateAdapter.add(fileRecord);
                        stateAdapter.setCheckedPosition(stateAdapter.getItemCount() - 1);
                    } else {
                        // A reply without success shows the server's msg when it has one,
                        // otherwise the generic timeout text; the other handlers here follow the
                        // same pattern.
                        if (!CommonUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(StateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(
                new RequestParam("baby_birthday", babyInfo.birthday),
                new RequestParam("baby_name", babyInfo.name),
                new RequestParam("gender", babyInfo.gender)
        ).toString(), true);
    }

    private void deleteBaby(final int index) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        // Row read before the request so the reply handler knows which babyId to drop.
        final FileRecord model = (FileRecord) stateAdapter.getItem(index);
        HttpManager.request(ApiUrls.URL_DELETE_BABY, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.cancelLoadingDialog();
                DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        // Removes the row at the tapped index, then drops every session baby with
                        // the same babyId from the list and from BabyInfoCache, keeping rows and
                        // session list aligned.
                        if (stateAdapter != null) {
                            stateAdapter.remove(index);
                            List<BabyInfo> babyInfos = UserSession.getInstance().babies;
                            for (int i = 0; i < babyInfos.size(); i++) {
                                if (babyInfos.get(i).babyId.equals(model.babyId)) {
                                    BabyInfoCache.getInstance().remove(babyInfos.get(i));
                                    babyInfos.remove(i);
                                }
                            }
                        }
                    } else {
                        if (!CommonUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(StateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(true, model.babyId).toString(), true);
    }

    private void initData() {
        List<FileRecord> fileRecordList = new ArrayList<>();
        UserSession session = UserSession.getInstance();
        List<BabyInfo> babyInfos = session.babies;
        FileRecord fileRecord = new FileRecord();
        // Rows: rowType 0 is preparing, 1 pregnant, 2 a baby; title is the label or the baby's name,
        // and date 0 means not set.
        fileRecord.rowType = 0;
        fileRecord.title = getString(R.string.state_prepare);
        fileRecord.date = session.lastMenstrualDate;
        fileRecordList.add(fileRecord);
        FileRecord fileRecord1 = new FileRecord();
        fileRecord1.rowType = 1;
        fileRecord1.title = getString(R.string.state_pregnancy);
        fileRecord1.date = session.expectedDate;
        fileRecordList.add(fileRecord1);
        // curIndex becomes the row of the current baby; for example, babies [A, B] with
        // currentBabyId B gives curIndex 3.
        for (int i = 0; i < babyInfos.size(); i++) {
            BabyInfo babyInfo = babyInfos.get(i);
            if (babyInfo.babyId.equals(session.currentBabyId)) {
                curIndex = i + 2;
            }
            FileRecord fileRecord2 = new FileRecord();
            fileRecord2.rowType = 2;
            fileRecord2.title = babyInfo.name;
            fileRecord2.date = babyInfo.birthday;
            fileRecord2.gender = babyInfo.gender;
            fileRecord2.babyId=babyInfo.babyId;
            fileRecordList.add(fileRecord2);
        }
        stateAdapter.addAll(fileRecordList);
        // pregnantStatus 0 or 1 overrides the baby match with row 0 or 1. Any other status keeps
        // the baby match, or row 0 if no baby matched, since curIndex then keeps its default.
        int state = session.pregnantStatus;
        if (state == 0) {
            curIndex = 0;
        } else if (state == 1) {
            curIndex = 1;
        }
        stateAdapter.setCheckedPosition(curIndex);
    }

    private void initView() {
        setContentView(R.layout.activity_state);
        TitleBar mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        mTitleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the check unchanged and no edits, the screen closes without a request.
                // Otherwise the checked row is saved, and the screen closes only when that save
                // succeeds.
                if (!babyChanged && stateAdapter.getCheckedPosition() == curIndex) {
                    finish();
                    return;
                }
                if (stateAdapter.getCheckedPosition() == 0) {
                    switchToPrepare();
                } else if (stateAdapter.getCheckedPosition() == 1) {
                    switchToPregnant();
                } else {
                    // For a baby row, copies the session baby at the checked position minus 2 and
                    // applies the row's name, gender and, when not 0, its date; for example,
                    // checked row 3 copies babies.get(1).
                    BabyInfo babyInfo = copyOf(UserSession.getInstance().babies.get(stateAdapter.getCheckedPosition() - 2));
                    FileRecord fileRecord = (FileRecord) stateAdapter.getItem(stateAdapter.getCheckedPosition());
                    babyInfo.name = fileRecord.title;
                    babyInfo.gender = fileRecord.gender;
                    if (fileRecord.date != 0) {
                        babyInfo.birthday = fileRecord.date;
                    }
                    switchToBabyBirth(babyInfo);
                }
            }
        });
        rvState = (ExRecyclerView) findViewById(R.id.rvState);
        stateAdapter = new StateAdapter(this);
        stateAdapter.setOnMoreItemClickListener(new StateAdapter.OnMoreItemClickListener() {
            @Override
            public void onDeleteClick(int position) {
                deleteBaby(position);
            }

            @Override
            public void onNextClick(int state, int position) {
                moreIndex = position;
                moreGestationState = state;
                // States 0 and 1 open the date editor with the row's current date. Any other state
                // opens the baby editor on a copy filled from the row, and its result comes back
                // as intent_baby_info.
                if (state == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("state_text_view_hint", getString(R.string.set_last_menstruation_time));
                    intent.putExtra("state_text_view_date", ((FileRecord) stateAdapter.getItem(position)).date);
                    launch(StateActivity.this, intent, EditStateActivity.class, REQUEST_CODE_EDIT);
                } else if (state == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("state_text_view_hint", getString(R.string.set_due_date));
                    intent.putExtra("state_text_view_date", ((FileRecord) stateAdapter.getItem(position)).date);
                    launch(StateActivity.this, intent, EditStateActivity.class, REQUEST_CODE_EDIT);
                } else {
                    BabyInfo babyInfo = copyOf(UserSession.getInstance().babies.get(position - 2));
                    FileRecord fileRecord = (FileRecord) stateAdapter.getItem(position);
                    babyInfo.name = fileRecord.title;
                    babyInfo.gender = fileRecord.gender;
                    // Unlike the save path, the date is copied here even when it is 0.
                    babyInfo.birthday = fileRecord.date;
                    CompleteInfoActivity.launch(StateActivity.this, babyInfo, REQUEST_CODE_EDIT);
                }
            }
        });
        rvState.setAdapter(stateAdapter);
        rvState.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        findViewById(R.id.tvAddBaby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens CompleteInfoActivity in add mode; a RESULT_OK reply is sent to the server
                // through createBaby.
                intent.putExtra("intent_is_add_baby", true);
                launch(StateActivity.this, intent, CompleteInfoActivity.class, REQUEST_CODE_ADD_BABY);
            }
        });
        rvState.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Every row except the first gets a 0.5dp top offset, leaving a thin gap between
                // rows.
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.top = CommonUtils.dp2px(StateActivity.this, 0.5f);
                }
            }
        });
    }

    private void onSaveSuccess() {
        // The session is saved through UserInfoStore before RESULT_OK is set and the screen
        // finishes.
        UserInfoStore.getInstance().save(UserSession.getInstance());
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Sends the baby's fields plus the mother's birthday. On success the baby becomes current with
     * pregnantStatus 2, and its session entry takes the edited copy's name, gender and birthday.
     */
    private void switchToBabyBirth(final BabyInfo babyInfo) {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        ArrayList<RequestParam> postParams = new ArrayList<>();
        postParams.add(new RequestParam("baby_birthday", babyInfo.birthday));
        postParams.add(new RequestParam("baby_id", babyInfo.babyId));
        postParams.add(new RequestParam("baby_name", babyInfo.name));
        postParams.add(new RequestParam("gender", babyInfo.gender));
        postParams.add(new RequestParam("mom_birthday", UserSession.getInstance().birthday));
        HttpManager.request(ApiUrls.URL_SWITCH_TO_BABY_BIRTH, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        UserSession.getInstance().pregnantStatus = 2;
                        UserSession.getInstance().currentBabyId = babyInfo.babyId;
                        List<BabyInfo> babies = UserSession.getInstance().babies;
                        // Matched by babyId because babyInfo is a copy, not the session object.
                        for (BabyInfo baby : babies) {
                            if (baby.babyId.equals(babyInfo.babyId)) {
                                baby.birthday = babyInfo.birthday;
                                baby.gender = babyInfo.gender;
                                baby.name = babyInfo.name;
                            }
                        }
                        onSaveSuccess();
                    } else {
                        if (!CommonUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(StateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(postParams).toString(), true);
    }

    private void switchToPregnant() {
        // The due date comes from the pregnant row; 0 means it was never set, so no request is
        // sent and a prompt asks for it.
        final long dueDate = ((FileRecord) stateAdapter.getItem(1)).date;
        if (dueDate == 0) {
            DialogUtils.showToast(StateActivity.this, R.string.please_set_due_date, Toast.LENGTH_SHORT);
            return;
        }
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_SWITCH_TO_PREGNANT, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        UserSession.getInstance().pregnantStatus = 1;
                        // expectedDate is updated only after success, from the value captured
                        // before the request.
                        UserSession.getInstance().expectedDate = dueDate;
                        onSaveSuccess();
                    } else {
                        if (!CommonUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(StateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("expected_date", dueDate)).toString(), true);
    }

    private void switchToPrepare() {
        DialogUtils.showLoadingDialog(this, R.string.waiting);
        HttpManager.request(ApiUrls.URL_SWITCH_TO_PREPARE, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                DialogUtils.cancelLoadingDialog();
            }

            @Override
            public void onSuccess(String content) {
                try {
                    SafeJSONObject json = new SafeJSONObject(content);
                    if (json.optBoolean("success")) {
                        UserSession.getInstance().pregnantStatus = 0;
                        // The stored date is read again from row 0, the same row the request body
                        // was built from.
                        UserSession.getInstance().lastMenstrualDate = ((FileRecord) stateAdapter.getItem(0)).date;
                        onSaveSuccess();
                    } else {
                        if (!CommonUtils.isEmpty(json.optString("msg")))
                            DialogUtils.showToast(StateActivity.this, json.optString("msg"), Toast.LENGTH_SHORT);
                        else
                            DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    DialogUtils.showToast(StateActivity.this, R.string.time_out, Toast.LENGTH_SHORT);
                } finally {
                    DialogUtils.cancelLoadingDialog();
                }
            }
        }, new RequestBody(new RequestParam("last_menstrual_date", Long.valueOf(((FileRecord) stateAdapter.getItem(0)).date))).toString(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new baby from the add screen is created on the server right away, not on leaving the
        // screen.
        if (requestCode == REQUEST_CODE_ADD_BABY) {
            if (resultCode == Activity.RESULT_OK) {
                BabyInfo babyInfo = data.getParcelableExtra("intent_baby_info");
                createBaby(babyInfo);
            }
        } else if (requestCode == REQUEST_CODE_EDIT) {
            if (resultCode == Activity.RESULT_OK) {
                // Marking the edit makes back navigation save even when the checked row did not
                // change.
                babyChanged = true;
                // moreGestationState, saved in onNextClick, picks the row. States 0 and 1 take a
                // date from intent_edit_data, defaulting to 0; other states take the whole baby
                // and write it into row moreIndex.
                if (moreGestationState == 0) {
                    ((FileRecord) stateAdapter.getItem(0)).date = data.getLongExtra("intent_edit_data", 0);
                } else if (moreGestationState == 1) {
                    ((FileRecord) stateAdapter.getItem(1)).date = data.getLongExtra("intent_edit_data", 0);
                } else {
                    BabyInfo babyInfo = data.getParcelableExtra("intent_baby_info");
                    FileRecord item = (FileRecord) stateAdapter.getItem(moreIndex);
                    item.title = babyInfo.name;
                    item.date = babyInfo.birthday;
                    item.gender = babyInfo.gender;
                }
                // The session is not touched here; edited rows are sent only when leaving through
                // a save.
                stateAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same no-change test as the title button. Otherwise a dialog offers either to save the
        // checked row, with the same dispatch as the title button, or to discard edits and close.
        if (!babyChanged && stateAdapter.getCheckedPosition() == curIndex) {
            finish();
            return;
        }
        DialogUtils.showBaseDialog(this, getString(R.string.tips), getString(R.string.is_forgive_cur_setting),
                getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (stateAdapter.getCheckedPosition() == 0) {
                            switchToPrepare();
                        } else if (stateAdapter.getCheckedPosition() == 1) {
                            switchToPregnant();
                        } else {
                            BabyInfo babyInfo = copyOf(UserSession.getInstance().babies.get(stateAdapter.getCheckedPosition() - 2));
                            FileRecord fileRecord = (FileRecord) stateAdapter.getItem(stateAdapter.getCheckedPosition());
                            babyInfo.name = fileRecord.title;
                            babyInfo.gender = fileRecord.gender;
                            if (fileRecord.date != 0) {
                                babyInfo.birthday = fileRecord.date;
                            }
                            switchToBabyBirth(babyInfo);
                        }
                    }
                }, getString(R.string.give_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView sets the layout and creates stateAdapter, which initData then
        // fills and checks.
        initView();
        initData();
    }
}
