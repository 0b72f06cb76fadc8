/*
 * Tests the baby weight predictor and its result screen against ToolsTestServer. The first test
 * reads the activity's config field by reflection and waits until it is no longer "{}". It then
 * enters a week and three measures and checks the weight and week put into the started intent. It
 * builds BabyPredictResultActivity from that same intent to check the verdict and the advice text.
 * The second test shows that week 41 starts nothing. The third builds the result screen directly
 * with a "{}" config, so only the verdict is checked.
 */
package com.calrolio.zhitaixin.user.ui.pregnanttools;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.ToolsTestServer;
import com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight.BabyPredictResultActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight.BabyWeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Predicting the baby's weight from the ultrasound measures, and the verdict against the week. */
@RunWith(RobolectricTestRunner.class)
public class BabyWeightActivityTest {

    @Before
    public void setUp() throws Exception {
        // Only the first test needs server data, but starting the server for every test keeps the
        // activity's startup requests answered.
        ToolsTestServer.start();
    }

    /**
     * Fills the four inputs as text and taps predict. A successful prediction shows up only as a
     * recorded started intent.
     */
    private static void enter(BabyWeightActivity activity, String week, String bpd, String ac, String fl) {
        ((EditText) activity.findViewById(R.id.etWeek)).setText(week);
        ((EditText) activity.findViewById(R.id.etBpd)).setText(bpd);
        ((EditText) activity.findViewById(R.id.etAc)).setText(ac);
        ((EditText) activity.findViewById(R.id.etFl)).setText(fl);
        activity.findViewById(R.id.tvPredict).performClick();
    }

    /**
     * Lets a lambda read the reflected field: lambdas passed to waitFor cannot throw the checked
     * IllegalAccessException, so it is rethrown as an AssertionError that fails the test.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMeasuresGiveTheWeightAndTheResultShowsTheServersAdvice() throws Exception {
        BabyWeightActivity activity = Robolectric.buildActivity(BabyWeightActivity.class).setup().get();
        // Hadlock: BPD 7.6, AC 26, FL 5.8 cm give 10^3.1920 = 1556 g, normal at week 30 (1231-2001 g).
        Field config = BabyWeightActivity.class.getDeclaredField("config");
        // getDeclaredField with setAccessible reads the field whatever its declared access.
        config.setAccessible(true);
        // Entering values before the config has been replaced would test the activity without the
        // server's data.
        ToolsTestServer.waitFor(() -> !"{}".equals(get(config, activity)));
        enter(activity, "30", "7.6", "26", "5.8");
        // The weight travels as an int extra in grams, so 1556.0 and 1556.4 g both arrive as 1556.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(1556, result.getIntExtra("intent_weight", 0));
        assertEquals(30, result.getIntExtra("intent_week", 0));

        // The captured intent is reused unchanged, so the result screen sees exactly what the
        // predictor sent.
        BabyPredictResultActivity shown = Robolectric.buildActivity(BabyPredictResultActivity.class, result).setup().get();
        assertEquals("恭喜你，宝宝的体重 1556克，属于正常体重范围",
                ((TextView) shown.findViewById(R.id.tvResultDesc)).getText().toString());
        assertEquals("Keep your balanced diet.", ((TextView) shown.findViewById(R.id.tvExpertSuggest)).getText().toString());
    }

    @Test
    public void aWeekOutsideTheTableIsNotPredicted() {
        BabyWeightActivity activity = Robolectric.buildActivity(BabyWeightActivity.class).setup().get();
        // An out-of-table week leaves no started intent, and getNextStartedActivity then returns
        // null.
        enter(activity, "41", "9", "33", "7.5");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theVerdictComparesTheWeightWithTheWeeksNormalRange() {
        // Week 20: normal is 229 to 493 g, the bounds included.
        String[] expected = {"偏轻", "正常体重范围", "正常体重范围", "偏重"};
        // The weights sit one gram outside and exactly on each bound: 228 is light, 229 and 493
        // are normal, 494 is heavy.
        int[] weights = {228, 229, 493, 494};
        for (int i = 0; i < weights.length; i++) {
            Intent intent = new Intent().putExtra("intent_config", "{}")
                    .putExtra("intent_weight", weights[i]).putExtra("intent_week", 20);
            BabyPredictResultActivity shown = Robolectric.buildActivity(BabyPredictResultActivity.class, intent).setup().get();
            String text = ((TextView) shown.findViewById(R.id.tvResultDesc)).getText().toString();
            // The full text is passed as the failure message, so a wrong verdict shows the whole
            // sentence.
            assertTrue(text, text.endsWith(expected[i]));
        }
    }
}
