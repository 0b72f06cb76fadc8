/*
 * Exercises the blood-sugar home screen against the seed data of the stub server that
 * BloodSugarServer starts. Each test opens the home through BloodSugarActivity.launch and uses
 * waitUntil to wait for the views that server replies fill in. The static helpers openHome, cell,
 * infoDialog and reminder are shared with other tests in this package. The flows cover the header
 * and buy button, a destroyed page still taking its goods reply, the weight button's target, the
 * info dialog for a user without an ID number, and a reminder setting saved and read back.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.account.AccountFragment;
import com.calrolio.zhitaixin.user.ui.account.ProfileActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.weight.WeightRecordActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import session.UserSession;

/** The blood-sugar home against the server stand-in's seed. */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarActivityTest extends BloodSugarServer {

    /**
     * Returns as soon as setup finishes; callers wait for views that server replies fill. A plain
     * host activity only captures the intent that launch builds, and the home is then built from
     * that intent.
     */
    static BloodSugarActivity openHome() {
        allowLaunch();
        Activity host = Robolectric.setupActivity(Activity.class);
        BloodSugarActivity.launch(host, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(BloodSugarActivity.class, intent).setup().get();
    }

    /** The text of one grid cell: the day column, then the cell's view id. */
    static String cell(BloodSugarActivity activity, int day, int id) {
        RecyclerView grid = activity.findViewById(R.id.rvBloodRecord);
        // Returns null until the grid has laid out that row, so callers wait on the item count
        // before calling this.
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(day);
        return holder.itemView.<TextView>findViewById(id).getText().toString();
    }

    @Test
    public void homeShowsHospitalAndOrder() {
        BloodSugarActivity activity = openHome();
        TextView title = activity.findViewById(R.id.tvTitle);
        // The title comes from a server reply, so it is awaited rather than read right after
        // setup.
        waitUntil(() -> "City Maternity Hospital".equals(title.getText().toString()));
        // The seed's valid order has pkg_show_type 1: the button buys the management package.
        TextView buy = activity.findViewById(R.id.tvBuyTestPaper);
        // The button stays hidden until the order reply arrives; the seed's order makes it offer
        // the management package.
        waitUntil(() -> buy.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.buy_blood_pkg), buy.getText().toString());
    }

    @Test
    public void leavingBeforeTheServiceCentreAnswersIsHarmless() {
        allowLaunch();
        Activity host = Robolectric.setupActivity(Activity.class);
        BloodSugarActivity.launch(host, false);
        // The controller is kept so the activity can be taken through pause, stop and destroy.
        ActivityController<BloodSugarActivity> home = Robolectric.buildActivity(BloodSugarActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // Opening the service-centre tab sends the goods request.
        home.get().findViewById(R.id.rbServiceCenter).performClick();
        TextView sold = home.get().findViewById(R.id.tvSaleCount);
        // The page is destroyed before the reply arrives; the test passes only if that reply still
        // fills the sale count without throwing.
        home.pause().stop().destroy();
        // The goods reply lands in the kept views of the page that was left.
        waitUntil(() -> sold.getText().length() > 0);
    }

    @Test
    public void weightButtonFollowsTheWeightInfoFlag() {
        BloodSugarActivity activity = openHome();
        View weight = activity.findViewById(R.id.tvWeightManage);

        allowLaunch();
        // The tap reads hasWeightInfo when it happens: false opens the record-entry screen, true
        // the weight screen. allowLaunch before each tap keeps the throttle from blocking the
        // second launch.
        UserSession.getInstance().hasWeightInfo = false;
        weight.performClick();
        assertEquals(WeightRecordActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        allowLaunch();
        UserSession.getInstance().hasWeightInfo = true;
        weight.performClick();
        assertEquals(WeightActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void validIdNumberFillsTheBirthdayInTheInfoDialog() {
        openHome();
        // The seed's user has no ID number, so the info dialog opens by itself.
        Dialog dialog = infoDialog();
        TextView birthday = dialog.findViewById(R.id.tvBirthday);
        String before = birthday.getText().toString();

        // Only the last character differs: the first number is rejected and the birthday stays as
        // it was, while the second is accepted and the birthday becomes 1990-03-07.
        dialog.<EditText>findViewById(R.id.etIDCard).setText("110105199003071238");
        assertEquals(before, birthday.getText().toString());
        dialog.<EditText>findViewById(R.id.etIDCard).setText("110105199003071239");
        assertEquals("1990-03-07", birthday.getText().toString());
    }

    /** The info dialog that opens by itself for a user without an ID number. */
    static Dialog infoDialog() {
        // The dialog is recognised by its ID field, since another dialog could be the latest one
        // shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.etIDCard) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aUserWithoutHeightOrWeightGetsTheInfoDialogWithThemEmpty() throws Exception {
        // Logs in as a second seeded user, one without height or weight, replacing the login done
        // in setup.
        UiTestServer.logIn("13800000002");
        BloodSugarActivity activity = openHome();
        Dialog dialog = infoDialog();
        // Missing body data must not close the home; the dialog shows the missing values as empty
        // fields.
        assertFalse(activity.isFinishing());
        assertEquals("", dialog.<EditText>findViewById(R.id.etHeight).getText().toString());
        assertEquals("", dialog.<EditText>findViewById(R.id.etWeight).getText().toString());
    }

    @Test
    public void theRealNameOfTheInfoDialogIsTheProfilesRealName() {
        openHome();
        Dialog dialog = infoDialog();
        EditText name = dialog.findViewById(R.id.etRealName);
        // The name field is prefilled with the profile's real name.
        assertEquals("Anna Li", name.getText().toString());
        name.setText("Anna Wu");
        dialog.<EditText>findViewById(R.id.etIDCard).setText("110105199003071239");
        // Submit sends the edited name together with a valid ID number, and the dialog closes once
        // that is done.
        dialog.findViewById(R.id.tvSubmit).performClick();
        waitUntil(() -> !dialog.isShowing());

        // The account tab reads the user back; the profile shows the name sent from the dialog.
        UserSession.getInstance().realName = "";
        // With realName blanked just above, the wait below can only pass once AccountFragment has
        // fetched the user again. The fragment needs a FragmentActivity host, and commitNow
        // attaches it at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AccountFragment()).commitNow();
        waitUntil(() -> "Anna Wu".equals(UserSession.getInstance().realName));
        // Built only after the session holds the fetched name, so the profile shows the name that
        // the dialog sent.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals("Anna Wu", profile.<TextView>findViewById(R.id.tvRealName).getText().toString());
    }

    /** The reminder box of the dialog that the home's "more" button opens, once the server's state is in. */
    static CheckBox reminder(BloodSugarActivity activity) {
        // There is no view state to wait on here, so the looper runs for a fixed second while the
        // reminder state arrives.
        activity.findViewById(R.id.ivMore).performClick();
        long until = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > until);
        // Searches all dialogs still showing for the one holding cbRemind, since it need not be
        // the latest; if none is found, an AssertionError is thrown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.cbRemind) != null) {
                return dialog.findViewById(R.id.cbRemind);
            }
        }
        throw new AssertionError("no reminder dialog");
    }

    @Test
    public void theReminderTurnedOffIsReadBackOff() {
        CheckBox box = reminder(openHome());
        // The seed's reminder is on.
        assertTrue(box.isChecked());
        box.setChecked(false);
        // The positive button is found through the box's root view, which is the same dialog.
        box.getRootView().findViewById(R.id.tvPositive).performClick();
        waitUntil(() -> !box.isShown());

        // A fresh home fetches the setting again, so an unchecked box shows that the server kept
        // the change.
        assertFalse(reminder(openHome()).isChecked());
    }

    @Test
    public void knowledgeTabListsTheArticles() {
        BloodSugarActivity activity = openHome();
        waitUntil(() -> "City Maternity Hospital".equals(activity.<TextView>findViewById(R.id.tvTitle).getText().toString()));
        activity.findViewById(R.id.rbKnowledgeClass).performClick();
        // The knowledge tab is page 2 of the pager; its article list exists only once that page's
        // view is created, so the wait checks it is present before reading its count.
        assertEquals(2, activity.<ViewPager>findViewById(R.id.vpBloodService).getCurrentItem());
        waitUntil(() -> activity.findViewById(R.id.rvArticle) != null
                && activity.<RecyclerView>findViewById(R.id.rvArticle).getAdapter().getItemCount() > 0);
        assertNotNull(activity.findViewById(R.id.rvArticle));
    }
}
