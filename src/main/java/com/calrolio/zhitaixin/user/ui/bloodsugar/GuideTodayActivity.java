package com.calrolio.zhitaixin.user.ui.bloodsugar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.widget.TitleBar;

import app.model.Lesson;

/**
 * Today's guide on its own screen, for an order passed in as a Lesson (the same pairing as
 * BloodSugarActivity: endTime the order id, level pkg_show_type, lessonId the doctor). Without a
 * Lesson, as when a push opens it, the guide looks the valid order up itself.
 */
public class GuideTodayActivity extends BaseActivity {

    private static final String INTENT_DOCTOR_MODEL = "intent_doctor_model";
    private static final String INTENT_IS_FROM_CONSULT = "intent_is_from_consult";

    public static void launch(Context context, Lesson doctorModel) {
        launch(context, doctorModel, false);
    }

    /**
     * isFromConsult makes the guide's consult button return to the consult screen instead of
     * opening another.
     */
    public static void launch(Context context, Lesson doctorModel, boolean isFromConsult) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_DOCTOR_MODEL, doctorModel);
        intent.putExtra(INTENT_IS_FROM_CONSULT, isFromConsult);
        BaseActivity.launch(context, intent, GuideTodayActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_today);
        ((TitleBar) findViewById(R.id.title_bar)).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (savedInstanceState == null) {
            Lesson doctorModel = getIntent().getParcelableExtra(INTENT_DOCTOR_MODEL);
            GuideTodayFragment guideTodayFragment = new GuideTodayFragment();
            guideTodayFragment.setFromConsult(getIntent().getBooleanExtra(INTENT_IS_FROM_CONSULT, false));
            guideTodayFragment.setOrderValue(doctorModel != null, doctorModel);
            getSupportFragmentManager().beginTransaction().add(R.id.layoutGuideContainer, guideTodayFragment).commit();
        }
    }
}
