/*
 * Picks its mode once, from the INTENT_IS_ADD_BABY extra and then the session pregnancy state, and
 * onSave branches on the same two tests, so the form shown matches the save path taken. onClick
 * opens date pickers that store the chosen date in the matching temp field, where 0 means not yet
 * picked. onSave reads those fields together with the text inputs. Each server path sends only the
 * fields the user filled. On a success reply, onSaveSuccess copies the filled values into the
 * UserSession object and closes with RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.dialog.DatePickerDialog;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import model.BabyInfo;
import session.UserSession;
import util.DateUtils;
import api.ApiUrls;

/**
 * One screen with three modes. Adding or editing a baby returns the BabyInfo to the caller without
 * any network call. With pregnancy state 1 (pregnant) it saves user info to the server; otherwise it saves baby info
 * to the server.
 */
public class CompleteInfoActivity
        extends BaseActivity
        implements View.OnClickListener
{
    /**
     * True selects add or edit mode, which keeps the baby local and returns it in the result
     * intent.
     */
    public static final String INTENT_IS_ADD_BABY = "intent_is_add_baby";
    /**
     * Key for the BabyInfo parcelable. initView reads it in edit mode, and onSave writes it into
     * the result intent.
     */
    public static final String INTENT_BABY_INFO = "intent_baby_info";
    private LinearLayout layoutBabyInfo;
    private LinearLayout layoutUserInfo;
    private EditText etBabyNickName;
    private EditText etRealName;
    private RadioButton rbGenderBoy;
    private RadioButton rbGenderGirl;
    private TextView tvBabyBirth;
    private TextView tvDueDate;
    private TextView tvUserBirth;
    private LinearLayout llBabyBirth;
    private LinearLayout llDueDate;
    private LinearLayout llUserBirth;
    /**
     * Picked dates, as the long values DatePickerDialog reports. 0 means nothing was picked: the
     * server paths leave such a field out, and add mode refuses to save without a baby birth date.
     */
    private long tempBabyBirth;
    private long tempDueDate;
    private long tempUserBirth;
    /**
     * Set in edit mode from the intent, or created by onSave in add mode; this is the object
     * returned to the caller.
     */
    private BabyInfo babyInfo;
    private UserSession userInfo;

    private void initView()
    {
        setContentView(R.layout.activity_complete_info);
        TitleBar titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                onBackPressed();
            }
        });
        layoutBabyInfo = (LinearLayout)findViewById(R.id.layoutBabyInfo);
        layoutUserInfo = (LinearLayout)findViewById(R.id.layoutUserInfo);
        etBabyNickName = (EditText)findViewById(R.id.etBabyNickname);
        etRealName = (EditText)findViewById(R.id.etRealName);
        tvBabyBirth = (TextView)findViewById(R.id.tvBabyBirth);
        tvDueDate = (TextView)findViewById(R.id.tvDueDate);
        tvUserBirth = (TextView)findViewById(R.id.tvUserBirth);
        rbGenderBoy = (RadioButton)findViewById(R.id.rbGenderBoy);
        rbGenderGirl = (RadioButton)findViewById(R.id.rbGenderGirl);
        llBabyBirth = (LinearLayout)findViewById(R.id.llBabyBirth);
        llDueDate = (LinearLayout)findViewById(R.id.llDueDate);
        llUserBirth = (LinearLayout)findViewById(R.id.llUserBirth);
        llUserBirth.setOnClickListener(this);
        llDueDate.setOnClickListener(this);
        llBabyBirth.setOnClickListener(this);
        findViewById(R.id.tvSave).setOnClickListener(this);
        UserSession userInfoBean = UserSession.getInstance();
        // The flag is tested before the pregnancy state, so add or edit mode wins whatever that
        // state is.
        if (getIntent().getBooleanExtra(INTENT_IS_ADD_BABY, false))
        {
            findViewById(R.id.tvTips).setVisibility(View.GONE);
            // Makes boy the default gender. RadioButton.toggle only checks a button that is
            // unchecked, so a later toggle for a boy in edit mode leaves it checked.
            rbGenderBoy.toggle();
            titleBar.setTitleText(getString(R.string.edit_title));
            layoutUserInfo.setVisibility(View.GONE);
            layoutBabyInfo.setVisibility(View.VISIBLE);
            babyInfo = getIntent().getParcelableExtra(INTENT_BABY_INFO);
            if (babyInfo != null)
            {
                etBabyNickName.setText(babyInfo.name);
                // gender 0 is a boy
                if (babyInfo.gender == 0)
                {
                    rbGenderBoy.toggle();
                } else
                {
                    rbGenderGirl.toggle();
                }
                // Seeding tempBabyBirth lets an edit pass the birth-date check in onSave without
                // picking the date again.
                tempBabyBirth = babyInfo.birthday;
                tvBabyBirth.setText(DateUtils.format(tempBabyBirth, "yyyy-MM-dd"));
            }
        } else if (userInfoBean.pregnantStatus == 1)
        {
            titleBar.setTitleText(getString(R.string.complete_user_info));
            layoutUserInfo.setVisibility(View.VISIBLE);
            layoutBabyInfo.setVisibility(View.GONE);
        } else
        {
            rbGenderBoy.toggle();
            titleBar.setTitleText(getString(R.string.complete_baby_info));
            layoutUserInfo.setVisibility(View.GONE);
            layoutBabyInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With isAddBaby true this opens a blank add form. With false, the mode depends on the session
     * pregnancy state.
     */
    public static void launch(Activity activity, boolean isAddBaby, int requestCode)
    {
        Intent intent = new Intent();
        intent.putExtra(INTENT_IS_ADD_BABY, isAddBaby);
        BaseActivity.launch(activity, intent, CompleteInfoActivity.class, requestCode);
    }

    /**
     * Edit entry point. It sets the add flag as well, so the screen prefills from babyInfo and
     * returns it edited instead of calling the server.
     */
    public static void launch(Activity activity, BabyInfo babyInfo, int requestCode)
    {
        Intent intent = new Intent();
        intent.putExtra(INTENT_BABY_INFO, babyInfo);
        intent.putExtra(INTENT_IS_ADD_BABY, true);
        BaseActivity.launch(activity, intent, CompleteInfoActivity.class, requestCode);
    }

    /**
     * Add or edit mode validates and finishes at once. The other two paths send a request without
     * a loading dialog and keep the screen open until the reply arrives.
     */
    private void onSave()
    {
        if (getIntent().getBooleanExtra(INTENT_IS_ADD_BABY, false))
        {
            // No BabyInfo comes with the intent in add mode, so one is created here; a validation
            // failure below returns before it is filled.
            if (babyInfo == null)
            {
                babyInfo = new BabyInfo();
            }
            if (TextUtils.isEmpty(etBabyNickName.getText().toString()))
            {
                DialogUtils.showToast(this, R.string.baby_nickname_hint,
                        Toast.LENGTH_SHORT);
                return;
            } else if (tempBabyBirth == 0)
            {
                DialogUtils.showToast(this, R.string.select_baby_birth,
                        Toast.LENGTH_SHORT);
                return;
            }
            babyInfo.name = etBabyNickName.getText().toString();
            babyInfo.birthday = tempBabyBirth;
            // 0 for a boy, 1 for a girl
            babyInfo.gender = rbGenderBoy.isChecked() ? 0 : 1;
            Intent intent = new Intent();
            intent.putExtra(INTENT_BABY_INFO, babyInfo);
            setResult(RESULT_OK, intent);
            finish();
        } else if (userInfo.pregnantStatus == 1)
        {
            // Only filled fields are sent. For example, picking only a due date sends one
            // expected_date parameter that holds the long as decimal text, and with nothing filled
            // the list is empty.
            List<RequestParam> list = new ArrayList<>();
            if (tempDueDate != 0)
            {
                list.add(new RequestParam("expected_date", tempDueDate + ""));
            }
            if (!TextUtils.isEmpty(etRealName.getText().toString()))
            {
                list.add(new RequestParam("real_name", etRealName.getText().toString()));
            }
            if (tempUserBirth != 0)
            {
                list.add(new RequestParam("birthday", tempUserBirth + ""));
            }
            HttpManager.request(ApiUrls.URL_SAVE_USER_INFO,
                    new MainThreadResponseHandler()
                    {
                        @Override
                        public void onSuccess(String t)
                        {
                            try
                            {
                                JSONObject obj = new SafeJSONObject(t);
                                if (obj.optBoolean("success"))
                                {
                                    // The screen closes only on success true. A false reply
                                    // without a msg shows nothing, and the screen stays open.
                                    onSaveSuccess();
                                } else
                                {
                                    if (!TextUtils.isEmpty(obj.optString("msg")))
                                    {
                                        DialogUtils.showToast(CompleteInfoActivity.this, obj.optString("msg"),
                                                Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                DialogUtils.showToast(CompleteInfoActivity.this, R.string.time_out,
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            DialogUtils.showToast(CompleteInfoActivity.this, R.string.time_out,
                                    Toast.LENGTH_SHORT);
                        }
                    }, new RequestBody(list).toString(), true);
        } else
        {
            List<RequestParam> list = new ArrayList<>();
            if (tempBabyBirth != 0)
            {
                list.add(new RequestParam("baby_birthday", tempBabyBirth + ""));
            }
            if (!TextUtils.isEmpty(etBabyNickName.getText().toString()))
            {
                list.add(new RequestParam("baby_name", etBabyNickName.getText().toString()));
            }
            // Gender is always sent, as 0 for a boy or 1 for a girl, while the birthday and name
            // are added only when they are set.
            list.add(new RequestParam("gender", (rbGenderBoy.isChecked() ? 0 : 1) + ""));
            HttpManager.request(ApiUrls.URL_SAVE_BABY_INFO,
                    new MainThreadResponseHandler()
                    {
                        @Override
                        public void onSuccess(String t)
                        {
                            try
                            {
                                JSONObject obj = new SafeJSONObject(t);
                                if (obj.optBoolean("success"))
                                {
                                    onSaveSuccess();
                                } else
                                {
                                    if (!TextUtils.isEmpty(obj.optString("msg")))
                                    {
                                        DialogUtils.showToast(CompleteInfoActivity.this,
                                                obj.optString("msg"), Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (JSONException e)
                            {
                                DialogUtils.showToast(CompleteInfoActivity.this, R.string.time_out,
                                        Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            DialogUtils.showToast(CompleteInfoActivity.this, 0, R.string.time_out,
                                    Toast.LENGTH_SHORT);
                        }
                    }, new RequestBody(list).toString(), true);
        }
    }

    /**
     * Called only from the two server paths after a success reply. It writes each filled date and
     * the real name into the session object held by userInfo. It then finishes with RESULT_OK and,
     * unlike add mode, no result intent.
     */
    private void onSaveSuccess()
    {
        // Returns without writing anything or finishing when the views were never looked up.
        if (rbGenderBoy == null)
        {
            return;
        }
        BabyInfo babyInfo = new BabyInfo();
        if (tempDueDate != 0)
        {
            userInfo.expectedDate = tempDueDate;
        }
        if (tempBabyBirth != 0)
        {
            babyInfo.birthday = tempBabyBirth;
        }
        if (tempUserBirth != 0)
        {
            userInfo.birthday = tempUserBirth;
        }
        if (!TextUtils.isEmpty(etBabyNickName.getText().toString()))
        {
            babyInfo.name = etBabyNickName.getText().toString();
        }
        if (!TextUtils.isEmpty(etRealName.getText().toString()))
        {
            userInfo.realName = etRealName.getText().toString();
        }
        if (rbGenderBoy.isChecked())
        {
            babyInfo.gender = 1;
        } else
        {
            babyInfo.gender = 2;
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Each date row opens a DatePickerDialog seeded with the current temp value, which is 0 until
     * a date is picked. The chosen value replaces the temp value and is shown as yyyy-MM-dd.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.llDueDate:
                new DatePickerDialog(CompleteInfoActivity.this, new DatePickerDialog.OnSelectListener()
                {
                    @Override
                    public void onSelect(long date)
                    {
                        tempDueDate = date;
                        tvDueDate.setText(DateUtils.format(tempDueDate, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_due_date), tempDueDate, true).show();
                break;
            case R.id.llBabyBirth:
                new DatePickerDialog(CompleteInfoActivity.this, new DatePickerDialog.OnSelectListener()
                {
                    @Override
                    public void onSelect(long date)
                    {
                        tempBabyBirth = date;
                        // In edit mode the birthday also goes straight into the passed-in
                        // BabyInfo; onSave sets it again from tempBabyBirth.
                        if (babyInfo != null)
                        {
                            babyInfo.birthday = date;
                        }
                        tvBabyBirth.setText(DateUtils.format(tempBabyBirth, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_birth_date), tempBabyBirth).show();
                break;
            case R.id.llUserBirth:
                new DatePickerDialog(CompleteInfoActivity.this, new DatePickerDialog.OnSelectListener()
                {
                    @Override
                    public void onSelect(long date)
                    {
                        tempUserBirth = date;
                        tvUserBirth.setText(DateUtils.format(tempUserBirth, "yyyy-MM-dd"));
                    }
                }, getString(R.string.select_birth_date), tempUserBirth).show();
                break;
            case R.id.tvSave:
                onSave();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before initView so the save paths can read the pregnancy state and write back into the same
        // session object.
        userInfo = UserSession.getInstance();
        initView();
    }
}
