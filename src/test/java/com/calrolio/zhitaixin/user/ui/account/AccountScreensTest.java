/*
 * Drives the profile, stage and message screens of the account against the stub server with a
 * signed-in session. Each screen a test opens is built from the intent the previous one started,
 * and results are fed back with `receiveResult`. Server state is then read back through
 * `userInfo`. `row` and `addBaby` wait for the stage list to fill. `pullToRefresh` and `settle`
 * advance the looper's clock so the refresh layout can finish. Each test starts a fresh server in
 * `setUp`, and the session's babies are cleared there so the stage list has no baby to start with.
 */
package com.calrolio.zhitaixin.user.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.login.CompleteInfoActivity;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.wrapper.RefreshHeaderWrapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.function.BooleanSupplier;

import api.ApiUrls;
import model.BabyInfo;
import session.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account's profile, stage and message screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        UiTestServer.start();
        UserSession session = UserSession.getInstance();
        session.token = "seed-token-anna";
        session.userId = "1";
        session.nickName = "Anna";
        session.pregnantStatus = 1;
        // `expectedDate` is set here; the tab test below overwrites the due date through the
        // server.
        session.expectedDate = 1811289600000L;
        // With no baby, the stage list holds two rows until a test adds one.
        session.babies.clear();
    }

    /**
     * The app's toasts use a custom view, so the text is read from its `tvMessage`. This returns
     * an empty string when there is no toast or no custom view, so polling never hits null.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null || ShadowToast.getLatestToast().getView() == null) {
            return "";
        }
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessage)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theNicknameIsEditedSavedOnTheServerAndShownOnTheProfile() throws Exception {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The nickname shown comes from the session set in `setUp`.
        assertEquals("Anna", text(profile, R.id.tvNickname));
        profile.findViewById(R.id.tvChangeNickname).performClick();
        Intent edit = shadowOf(profile).getNextStartedActivity();
        ProfileChangeActivity change = Robolectric.buildActivity(ProfileChangeActivity.class, edit).setup().get();
        EditText field = change.findViewById(R.id.et_content);
        assertEquals("Anna", field.getText().toString());

        // An empty name is not sent: its hint is the answer.
        field.setText("");
        change.findViewById(R.id.btn_save).performClick();
        // The empty name is answered with a toast showing the edit hint, and the screen stays
        // open.
        UiTestServer.waitFor(() -> toast().equals(change.getString(R.string.edit_nickname_hint)));
        assertFalse(change.isFinishing());

        field.setText("Mia");
        change.findViewById(R.id.btn_save).performClick();
        UiTestServer.waitFor(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Passing the result back makes the profile show the new name without a reload.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("Mia", text(profile, R.id.tvNickname));
        // The server also stores the new name, as `user_nick`.
        assertEquals("Mia", userInfo().getString("user_nick"));
    }

    /** The signed-in user as the stand-in's user/info.do answers it. */
    private static JSONObject userInfo() throws Exception {
        String[] reply = new String[1];
        HttpManager.request(ApiUrls.USER_INFO, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        }, new RequestBody().toString(), true);
        UiTestServer.waitFor(() -> reply[0] != null);
        return new JSONObject(reply[0]).getJSONObject("data");
    }

    /**
     * Rows are laid out only after the list's data arrives, so this waits until a view holder
     * exists at the position.
     */
    private static RecyclerView.ViewHolder row(StateActivity state, int position) throws Exception {
        RecyclerView rows = state.findViewById(R.id.rvState);
        UiTestServer.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null);
        return rows.findViewHolderForAdapterPosition(position);
    }

    /**
     * Opens the stage screen, taps add and answers the add-baby screen with a `BabyInfo` passed
     * back by `receiveResult`. The screen sends it to the server and the list grows from two rows
     * to three, with the baby at position 2.
     */
    private static StateActivity addBaby(String name) throws Exception {
        StateActivity state = Robolectric.buildActivity(StateActivity.class).setup().get();
        state.findViewById(R.id.tvAddBaby).performClick();
        Intent add = shadowOf(state).getNextStartedActivity();
        assertTrue(add.getBooleanExtra(CompleteInfoActivity.INTENT_IS_ADD_BABY, false));
        BabyInfo baby = new BabyInfo();
        baby.name = name;
        baby.birthday = 1765000000000L;
        baby.gender = 2;
        shadowOf(state).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("intent_baby_info", baby));
        UiTestServer.waitFor(() -> ((RecyclerView) state.findViewById(R.id.rvState)).getAdapter().getItemCount() == 3);
        return state;
    }

    @Test
    public void aBabyIsAddedEditedAndChosenAsTheStage() throws Exception {
        StateActivity state = addBaby("Bao");
        String id = UserSession.getInstance().babies.get(0).babyId;
        // A non-empty `babyId` in the session shows the server assigned the new baby an id.
        assertFalse(id.isEmpty());
        assertEquals("Bao", ((TextView) row(state, 2).itemView.findViewById(R.id.tvStateTitle)).getText().toString());

        // The stage screen has just launched one screen, so the launch throttle is cleared before
        // the next tap.
        UiTestServer.allowNextLaunch();
        row(state, 2).itemView.findViewById(R.id.ivAdd).performClick();
        Intent edit = shadowOf(state).getNextStartedActivity();
        // The edit screen receives the baby as a parcelable; changing its name and passing it back
        // sends the edit.
        BabyInfo baby = edit.getParcelableExtra(CompleteInfoActivity.INTENT_BABY_INFO);
        baby.name = "Lele";
        shadowOf(state).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("intent_baby_info", baby));
        // `row` declares a checked exception, which the lambda cannot throw, so it is caught and
        // counted as not yet renamed.
        UiTestServer.waitFor(() -> {
            try {
                return ((TextView) row(state, 2).itemView.findViewById(R.id.tvStateTitle)).getText().toString().equals("Lele");
            } catch (Exception e) {
                return false;
            }
        });

        // Leaving by the title bar saves the checked row, the new baby.
        state.findViewById(R.id.tb_left).performClick();
        UiTestServer.waitFor(state::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(state).getResultCode());
        // Choosing the baby changes `pregnantStatus` from the 1 set in `setUp` to 2 and sets the
        // current baby id.
        assertEquals(2, UserSession.getInstance().pregnantStatus);
        assertEquals(id, UserSession.getInstance().currentBabyId);
        assertEquals("Lele", UserSession.getInstance().babies.get(0).name);
        // The next read of the user gives the edit and the choice back.
        JSONObject user = userInfo();
        assertEquals(id, user.getString("current_baby_id"));
        assertEquals("Lele", user.getJSONArray("babies").getJSONObject(0).getString("baby_name"));
    }

    @Test
    public void aDeletedBabyLeavesTheListAndTheSession() throws Exception {
        StateActivity state = addBaby("Bao");
        row(state, 2).itemView.findViewById(R.id.ivDelete).performClick();
        // Removing the baby takes the list back to its two rows.
        UiTestServer.waitFor(() -> ((RecyclerView) state.findViewById(R.id.rvState)).getAdapter().getItemCount() == 2);
        assertTrue(UserSession.getInstance().babies.isEmpty());
    }

    @Test
    public void theAccountTabShowsTheDayOfPregnancyByTheDueDate() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AccountFragment account = new AccountFragment();
        // `commitNow` attaches the fragment at once, so its views exist before the request below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, account).commitNow();

        // The stage screen sets a due date 100 days ahead, then returns: day 180 of 280.
        long due = LocalDate.now().plusDays(100).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        String[] reply = new String[1];
        // The server's due date is changed first, so that the fragment reads the new date when it
        // reloads.
        HttpManager.request(ApiUrls.URL_SWITCH_TO_PREGNANT, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        }, new RequestBody(new RequestParam("expected_date", due)).toString(), true);
        UiTestServer.waitFor(() -> reply[0] != null);
        // The fragment's `onActivityResult` is called directly with an OK result, which makes it
        // reload the user.
        account.onActivityResult(32, Activity.RESULT_OK, null);
        UiTestServer.waitFor(() -> "怀孕25周5天".equals(text(host, R.id.tvGestationDays)));
    }

    /** Pulls the list down and runs the main looper, clock and all, until the refresh has ended. */
    private static void pullToRefresh(RefreshLayout layout) throws InterruptedException {
        layout.autoRefresh();
        // Waits first for the refresh to start, then for the layout to return to `None`, meaning
        // it has ended.
        settle(layout::isRefreshing);
        settle(() -> layout.getState() == RefreshState.None);
    }

    /**
     * Unlike `UiTestServer.waitFor`, each round moves the looper's clock forward 100 ms, so timed
     * steps of the refresh run too. This gives up to 100 rounds, about 10 s of looper time.
     */
    private static void settle(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aMessageRefreshThatFailsOfflineEnds() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // Two messages must have loaded before the list is refreshed.
        UiTestServer.waitFor(() -> ((RecyclerView) messages.findViewById(R.id.rvMessage)).getAdapter().getItemCount() == 2);
        RefreshLayout layout = messages.findViewById(R.id.refreshLayout);
        // The build sets no default header, without which no pull starts a refresh.
        layout.setRefreshHeader(new RefreshHeaderWrapper(new View(messages)));
        // Online, the refresh marks the unread message read; offline, the next one only reloads.
        pullToRefresh(layout);
        // With the server stopped, the second pull's reload fails, and the refresh must still
        // reach `None` for the test to pass.
        UiTestServer.stop();
        pullToRefresh(layout);
    }

    @Test
    public void aMessageMarkingThatFailsOfflineEndsTheRefreshAndSaysSo() throws Exception {
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
        UiTestServer.waitFor(() -> ((RecyclerView) messages.findViewById(R.id.rvMessage)).getAdapter().getItemCount() == 2);
        RefreshLayout layout = messages.findViewById(R.id.refreshLayout);
        layout.setRefreshHeader(new RefreshHeaderWrapper(new View(messages)));
        // The server is stopped before the first pull, so the marking request fails. The refresh
        // must still end, and a time-out toast appears.
        UiTestServer.stop();
        pullToRefresh(layout);
        UiTestServer.waitFor(() -> toast().equals(messages.getString(R.string.time_out)));
    }
}
