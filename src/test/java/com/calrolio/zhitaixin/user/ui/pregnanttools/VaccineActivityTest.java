/*
 * Tests the vaccine list and detail screens against ToolsTestServer. The list shows a category
 * header row followed by vaccine rows. Touching a row's checkbox marks the shot on the server, and
 * the test waits for the checked state to flip. A row click records a for-result intent to
 * VaccineDetailActivity carrying a parcelled VaccineModel. The detail test builds that screen from
 * a model holding only an id. It toggles completion and checks that leaving reports RESULT_OK.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineDetailActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** The vaccine list grouped by category, marking a shot from the list, and its detail page. */
@RunWith(RobolectricTestRunner.class)
public class VaccineActivityTest {

    @Before
    public void setUp() throws Exception {
        ToolsTestServer.start();
    }

    @Test
    public void theListShowsCategoriesAndTheCheckboxMarksTheShotOnTheServer() throws Exception {
        VaccineActivity activity = Robolectric.buildActivity(VaccineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvMessage);
        // The seed gives two rows: the "At birth" header and one vaccine under it.
        ToolsTestServer.waitFor(() -> list.getChildCount() == 2);

        assertEquals("At birth", ((TextView) list.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        CheckBox check = list.getChildAt(1).findViewById(R.id.cbCheck);
        boolean before = check.isChecked();
        // The checkbox gets a raw ACTION_UP at (0, 0) with no meta state, delivered as a touch
        // rather than through performClick.
        check.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        // Comparing with the state before the touch keeps the test valid whether the seeded shot
        // starts marked or not.
        ToolsTestServer.waitFor(() -> check.isChecked() != before);

        // Clicking the row itself, outside the checkbox, opens the detail screen.
        list.getChildAt(1).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VaccineDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        VaccineModel model = detail.intent.getParcelableExtra(VaccineModel.INTENT_VACCINE_MODEL);
        // The seeded vaccine's id 230 must survive parcelling.
        assertEquals(230, model.getId());
    }

    @Test
    public void theDetailPageMarksTheShotAndReportsTheChange() throws Exception {
        VaccineModel model = new VaccineModel();
        // Only the id is set; the detail screen loads the introduction and state from the server
        // by that id.
        model.setId(230);
        Intent intent = new Intent().putExtra(VaccineModel.INTENT_VACCINE_MODEL, model);
        VaccineDetailActivity detail = Robolectric.buildActivity(VaccineDetailActivity.class, intent).setup().get();
        TextView intro = detail.findViewById(R.id.tvInst);
        // The introduction text appearing marks the end of the detail request.
        ToolsTestServer.waitFor(() -> intro.getText().toString().equals("Protects against hepatitis B."));

        TextView complete = detail.findViewById(R.id.tvComplete);
        String before = complete.getText().toString();
        complete.performClick();
        // The label changes only after the server's reply, so waiting on it covers the whole round
        // trip.
        ToolsTestServer.waitFor(() -> !complete.getText().toString().equals(before));
        assertNotEquals(before, complete.getText().toString());

        detail.onBackPressed();
        // Because the shot was changed, backing out reports RESULT_OK to the list that started
        // this screen.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
