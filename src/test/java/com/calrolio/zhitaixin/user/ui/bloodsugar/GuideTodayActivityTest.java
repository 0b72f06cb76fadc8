/*
 * Opens today's guide the way a push would, with a null order, and waits for the screen to fill
 * itself from the test server: first the breakfast text, then the consult label, then the
 * test-paper button text.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.Lesson;

/** Today's guide on its own screen, as a push opens it: it finds the valid order itself. */
@RunWith(RobolectricTestRunner.class)
public class GuideTodayActivityTest extends BloodSugarServer {

    @Test
    public void guideLoadsTheRecipeAndTheOrder() {
        allowLaunch();
        Activity host = Robolectric.setupActivity(Activity.class);
        // The null order leaves the screen to look up the valid order on its own; the cast fixes
        // the argument's type as Lesson.
        GuideTodayActivity.launch(host, (Lesson) null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        GuideTodayActivity activity = Robolectric.buildActivity(GuideTodayActivity.class, intent).setup().get();

        // The view may not exist until the content arrives, so the wait checks for null before it
        // compares text.
        waitUntil(() -> activity.findViewById(R.id.tvBreakfastValue) != null
                && "Oats and an egg".equals(activity.<TextView>findViewById(R.id.tvBreakfastValue).getText().toString()));
        TextView consult = activity.findViewById(R.id.tvOutpatient);
        waitUntil(() -> activity.getString(R.string.nutrition_clinic_consult).equals(consult.getText().toString()));
        assertEquals(activity.getString(R.string.buy_blood_pkg),
                activity.<TextView>findViewById(R.id.tvBuyTestPaper).getText().toString());
    }
}
