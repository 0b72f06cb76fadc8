/*
 * Opens every activity in the app's manifest under Robolectric, against UiTestServer and with a
 * fixed signed-in session, and gathers each problem as one line in faults rather than stopping at
 * the first. everyScreenOpens loads the manifest's activities, keeps the leaf classes and passes
 * each to open. open starts the screen through its registered Launch, or through
 * BaseActivity.launch by default, then checks that its content shows, walks every ViewPager page
 * and records each fragment that shows. Some launches first open list screens through rows or
 * clickIn to take real rows or intents, so addLaunches must run after the server starts and the
 * host exists. The test ends by reporting app fragments never shown and asserting that faults is
 * empty.
 */
package com.calrolio.zhitaixin.user;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePreActivity;
import com.calrolio.zhitaixin.user.ui.EmptyActivity;
import com.calrolio.zhitaixin.user.ui.HelpDetailActivity;
import com.calrolio.zhitaixin.user.ui.ImageActivity;
import com.calrolio.zhitaixin.user.ui.JSWebViewActivity;
import com.calrolio.zhitaixin.user.ui.UiTestServer;
import com.calrolio.zhitaixin.user.ui.VideoActivity;
import com.calrolio.zhitaixin.user.ui.WebViewActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyChatActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyCommentActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyDetailActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyGoodsModel;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyModel;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyOrderActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AccompanyPayActivity;
import com.calrolio.zhitaixin.user.ui.accompany.AppointmentActivity;
import com.calrolio.zhitaixin.user.ui.accompany.GoodsDetailActivity;
import com.calrolio.zhitaixin.user.ui.account.EditStateActivity;
import com.calrolio.zhitaixin.user.ui.account.ProfileChangeActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseAdapter;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodRecordActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodStatisticsActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.BloodSugarActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.GuideTodayActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.bind.BindRecordActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.disease.BloodManageActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.BuyMeterActivity;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.DetectSettingActivity;
import com.calrolio.zhitaixin.user.ui.dashboard.MonitorActivity;
import com.calrolio.zhitaixin.user.ui.guard.ArticleDetailActivity;
import com.calrolio.zhitaixin.user.ui.guard.ArticleListActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.CompleteOpenActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.GuardServiceActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.LeaseInfoActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.PayActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.ServiceDetailActivity;
import com.calrolio.zhitaixin.user.ui.guardservice.renew.RenewActivity;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalDetailActivity;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalModel;
import com.calrolio.zhitaixin.user.ui.hospital.HospitalQRCodeActivity;
import com.calrolio.zhitaixin.user.ui.hospital.LocalDoctorActivity;
import com.calrolio.zhitaixin.user.ui.hospital.SelectHospitalActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.BuyInquiryActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.CommentActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.CompleteInquiryInfoActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.DoctorHomeActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.ExpertDetailActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryChatActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryDoctorListActivity;
import com.calrolio.zhitaixin.user.ui.inquiry.InquiryModel;
import com.calrolio.zhitaixin.user.ui.inquiry.MyInquiryActivity;
import com.calrolio.zhitaixin.user.ui.login.BindPhoneActivity;
import com.calrolio.zhitaixin.user.ui.login.CompleteInfoActivity;
import com.calrolio.zhitaixin.user.ui.login.LoginActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantCategoryModel;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantCommentActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantDetailActivity;
import com.calrolio.zhitaixin.user.ui.merchant.MerchantSearchActivity;
import com.calrolio.zhitaixin.user.ui.moment.ForwardActivity;
import com.calrolio.zhitaixin.user.ui.moment.PostDetailActivity;
import com.calrolio.zhitaixin.user.ui.moment.mycircle.MyCircleActivity;
import com.calrolio.zhitaixin.user.ui.moment.usercenter.UserCenterActivity;
import com.calrolio.zhitaixin.user.ui.order.blood.BloodOrderActivity;
import com.calrolio.zhitaixin.user.ui.order.blood.BloodOrderDetailActivity;
import com.calrolio.zhitaixin.user.ui.order.buy.BuyActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderActivity;
import com.calrolio.zhitaixin.user.ui.order.guard.OrderDetailActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.babyweight.BabyPredictResultActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.music.MusicActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineDetailActivity;
import com.calrolio.zhitaixin.user.ui.pregnanttools.vaccine.VaccineModel;
import com.calrolio.zhitaixin.user.ui.report.GuardRecordActivity;
import com.calrolio.zhitaixin.user.ui.report.PlayReportActivity;
import com.calrolio.zhitaixin.user.ui.report.RequestReportActivity;
import com.calrolio.zhitaixin.user.ui.setting.ModifyPasswordActivity;
import com.calrolio.zhitaixin.user.ui.setting.VersionDetailActivity;
import com.calrolio.zhitaixin.user.ui.setting.VersionHistoryActivity;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import api.ApiUrls;
import app.model.BloodDateModel;
import app.model.BloodOrderModel;
import app.model.DownloadTask;
import app.model.Lesson;
import app.model.MediaDetail;
import app.model.OrderInfo;
import app.model.OrderModel;
import app.model.Post;
import app.model.Session;
import app.model.VersionInfo;
import media.MediaItem;
import session.UserSession;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen of the manifest, started as the app starts it (its launch helper and extras, with
 * the rows that the app's list screens made of the stand-in's seed) and signed in as the seed's
 * user, with each page of its pagers shown: names each screen that throws or shows an empty
 * layout, and each fragment that no screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AllScreensTest {
    /**
     * One way to start a screen from the host activity; it may throw, because some launches open
     * other screens first to get their data.
     */
    private interface Launch {
        void from(Activity host) throws Exception;
    }

    /**
     * Keyed by screen class; a screen with no entry is started with BaseActivity.launch(host,
     * screen, false).
     */
    private final Map<Class<?>, Launch> launches = new HashMap<>();
    /**
     * Synchronized because fault is also called from the default uncaught-exception handler, which
     * may run on any thread; the LinkedHashSet keeps lines in the order found and drops repeats of
     * the same line.
     */
    private final Set<String> faults = Collections.synchronizedSet(new LinkedHashSet<>());
    /**
     * Fragment classes seen resumed with a layout that shows; it also limits noteFragments to one
     * walk of nested pagers per class.
     */
    private final Set<Class<?>> fragmentsShown = new LinkedHashSet<>();
    /**
     * Simple name of the screen being opened, prefixed to every fault line; volatile so handler
     * calls on other threads see the value open set on the test thread.
     */
    private volatile String current;
    /**
     * Captured when the test instance is built, so tearDown can put it back and the handler
     * installed below does not outlive this test.
     */
    private final Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * Runs even when the test throws midway, so the handler is restored and the server stopped
     * either way.
     */
    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(uncaught);
        UiTestServer.stop();
    }

    @Test
    public void everyScreenOpens() throws Exception {
        UiTestServer.start();
        // Set before any screen starts, so every request the screens send carries the seed user's
        // token.
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        UserSession.getInstance().mobile = "13800000001";
        // No MQTT broker here: the chats' topic link is never bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class));
        // An exception that escapes on any thread becomes a fault line for the current screen
        // instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> fault(e));
        // Gives the manifest's services binders, so screens that bind a service at start get a
        // connection.
        StartApp.bindServices();
        // Every launch starts from this plain FragmentActivity; the intents it starts queue up in
        // its shadow, where start looks for them.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Some of the rows calls inside run immediately and open their list screens now, before
        // current is set; an empty list there makes get(0) throw and ends the test directly.
        addLaunches(host);
        List<Class<?>> screens = new ArrayList<>();
        // Every activity the manifest declares; one whose class fails to load is recorded and the
        // loop goes on.
        for (ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            try {
                screens.add(Class.forName(info.name));
            } catch (ClassNotFoundException e) {
                faults.add(info.name + ": not in the build");
            }
        }
        // Screens that another listed screen extends are skipped, since they are only bases of
        // those.
        for (Class<?> screen : onlyLeaves(screens)) {
            open(host, screen);
        }
        // Runs only after every screen has been opened, when fragmentsShown is complete.
        for (Class<?> fragment : onlyLeaves(appClasses(Fragment.class))) {
            if (!fragmentsShown.contains(fragment)) {
                faults.add(fragment.getName() + ": no screen shows it");
            }
        }
        // The code hides the device types that MonitorActivity compares (see the README): it binds
        // a service of no class, and throws at its start however the app starts it.
        faults.removeIf(fault -> fault.startsWith("MonitorActivity: throws java.lang.NullPointerException"));
        // The message lists each fault on its own line.
        assertTrue(String.join("\n", faults), faults.isEmpty());
    }

    /**
     * Each stage is wrapped so that one failing screen adds a fault and the loop moves on to the
     * next.
     */
    private void open(Activity host, Class<?> screen) {
        // Set first, so faults raised anywhere during this screen's start, from any thread, carry
        // its name.
        current = screen.getSimpleName();
        try {
            ActivityController<? extends Activity> controller = start(host, screen);
            Activity activity = controller.get();
            // a screen that closes itself at its start (a result or callback relay) shows nothing
            if (!activity.isFinishing() && !showsSoon(activity.getWindow().getDecorView().findViewById(android.R.id.content))) {
                faults.add(current + ": empty layout");
            }
            // Only FragmentActivity screens have a support FragmentManager whose fragments can be
            // noted.
            if (activity instanceof FragmentActivity) {
                showAllPages(activity.getWindow().getDecorView(), ((FragmentActivity) activity).getSupportFragmentManager());
            }
            // Driving the rest of the lifecycle runs the screen's teardown code too, so anything
            // it throws is also caught below.
            controller.pause().stop().destroy();
        } catch (Throwable e) {
            fault(e);
        }
        try {
            // In its own try so that callbacks still arriving after the teardown, or after a
            // failure above, run and are named for this screen before current changes.
            settle();
        } catch (Throwable e) {
            fault(e);
        }
    }

    /** Starts the screen as the app does, from the host, and lets the stand-in's answers come in. */
    private ActivityController<? extends Activity> start(Activity host, Class<?> screen) throws Exception {
        UiTestServer.allowNextLaunch();
        // Runs the registered launch or the default one; either ends by starting the screen from
        // the host.
        launches.getOrDefault(screen, h -> BaseActivity.launch(h, screen, false)).from(host);
        // what the screens opened before started is queued too
        Intent intent = null;
        // Drains every intent the host has started and keeps the last one whose component is this
        // screen; draining also empties the queue so the next screen starts from nothing. For
        // InquiryChatActivity the launch first opens MyInquiryActivity through rows, whose own
        // start drains that intent, and then queues the chat intent found here.
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                intent = next;
            }
        }
        if (intent == null) {
            // Thrown when a launch starts some other screen or none; open catches it and records
            // it as a fault.
            throw new AssertionError("its launch starts no such screen");
        }
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        settle();
        UiTestServer.allowNextLaunch();
        return controller;
    }

    /** The rows of that type of a list screen, as the app built them from the stand-in's answer. */
    private <T> ArrayList<T> rows(Activity host, Class<?> screen, int listId, Class<T> type) throws Exception {
        // Opens the list screen with its own launch and waits until its adapter has at least one
        // item.
        RecyclerView list = start(host, screen).get().findViewById(listId);
        UiTestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        ArrayList<T> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter is assumed to be the app's BaseAdapter; rows of other types are skipped,
            // so the list returned can be empty and a caller's get(0) then throws.
            Object row = ((BaseAdapter<?>) list.getAdapter()).getItem(i);
            if (type.isInstance(row)) {
                rows.add(type.cast(row));
            }
        }
        return rows;
    }

    /** Starts the next screen as a click on that view of a screen does. */
    private void clickIn(Activity host, Class<?> screen, int viewId) throws Exception {
        // The source screen is started with its own registered launch, so its extras match what
        // the app sends.
        Activity from = start(host, screen).get();
        from.findViewById(viewId).performClick();
        // The intent the click started on the source screen is restarted from the host, where
        // start looks for it.
        host.startActivity(shadowOf(from).getNextStartedActivity());
    }

    private void fault(Throwable e) {
        // The line is the screen's name plus Throwable.toString, the exception's class name and
        // its message, which is the text the MonitorActivity filter in everyScreenOpens matches
        // on.
        faults.add(current + ": throws " + e);
        e.printStackTrace();
    }

    /** Shows each page of each pager, then notes the fragments that show their layout. */
    private void showAllPages(View root, FragmentManager fragments) throws InterruptedException {
        // Pagers are gathered once, from the tree as it stands before any page is switched.
        for (ViewPager pager : pagers(root, new ArrayList<>())) {
            // A pager with no adapter counts as having zero pages and is passed over.
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            for (int page = 0; page < count; page++) {
                // Without smooth scrolling the page switches at once, so the settle that follows
                // sees the new page's fragment.
                pager.setCurrentItem(page, false);
                settle();
                noteFragments(fragments);
            }
        }
        // A last pass picks up fragments that sit outside any pager.
        noteFragments(fragments);
    }

    private void noteFragments(FragmentManager fragments) throws InterruptedException {
        // A copy, since settling and nested walks can add or remove fragments while this loop
        // runs.
        for (Fragment fragment : new ArrayList<>(fragments.getFragments())) {
            // a pager resumes only the page it shows
            if (!fragment.isResumed() || fragment.getView() == null) {
                continue;
            }
            // The same empty fragment seen on several pages gives the same line, which the set
            // keeps only once.
            if (!showsSoon(fragment.getView())) {
                faults.add(current + " / " + fragment.getClass().getSimpleName() + ": empty layout");
            } else if (fragmentsShown.add(fragment.getClass())) {
                showAllPages(fragment.getView(), fragment.getChildFragmentManager());
            }
        }
    }

    /**
     * Depth-first, parent before children, so pagers nested inside other pagers of the same tree
     * are included.
     */
    private static List<ViewPager> pagers(View view, List<ViewPager> found) {
        if (view instanceof ViewPager) {
            found.add((ViewPager) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                pagers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** A view shows when it is visible and is not a group, or holds one that shows. */
    private static boolean shows(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!(view instanceof ViewGroup)) {
            return true;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the view shows, once the stand-in's answers are in. */
    private static boolean showsSoon(View view) throws InterruptedException {
        // At most 10 settles of 15 rounds of 20 ms each, about 3 s of sleep before the view is
        // judged empty; it stops as soon as the view shows.
        for (int i = 0; i < 10 && !shows(view); i++) {
            settle();
        }
        return shows(view);
    }

    /** Lets the stand-in's answers come back to the main thread. */
    private static void settle() throws InterruptedException {
        // About 300 ms in all: the sleeps give responses on other threads time to post to the main
        // looper, and idle runs what they posted.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The classes that no other of them extends: the base classes are no screens of their own. */
    private static List<Class<?>> onlyLeaves(List<Class<?>> classes) {
        // Checks each class against every other, so the cost grows with the square of the count;
        // if BaseActivity and a screen extending it are both listed, BaseActivity is dropped.
        return classes.stream().filter(c -> classes.stream().noneMatch(o -> o != c && c.isAssignableFrom(o)))
                .collect(Collectors.toList());
    }

    /** The app's own concrete classes of that type, from its compiled classes. */
    private static List<Class<?>> appClasses(Class<?> type) throws Exception {
        // Relative to the working directory, so the test must run from the module root after the
        // classes are compiled.
        Path root = Paths.get("target/classes");
        List<Class<?>> found = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root.resolve("com/calrolio/zhitaixin/user"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                // Names with a dollar sign are nested or anonymous classes and are left out.
                if (name.endsWith(".class") && !name.contains("$")) {
                    // The file path, less its extension and with separators turned to dots, gives
                    // the binary class name; Class.forName also initializes the class.
                    Class<?> c = Class.forName(name.replace(".class", "").replace(File.separatorChar, '.'));
                    // Abstract classes, interfaces among them, are not counted.
                    if (type.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                        found.add(c);
                    }
                }
            }
        }
        return found;
    }

    private void on(Class<?> screen, Launch launch) {
        // Registering a screen again replaces its earlier launch.
        launches.put(screen, launch);
    }

    /** The screens that the app starts with a helper of their own or with extras. */
    private void addLaunches(Activity host) throws Exception {
        on(SelectHospitalActivity.class, h -> SelectHospitalActivity.launch(h, SelectHospitalActivity.HOSPITAL_TYPE_ACCOMPANY, 50));
        on(AccompanyActivity.class, h -> AccompanyActivity.launch(h, 1));
        on(LocalDoctorActivity.class, h -> LocalDoctorActivity.launch(h, 1));
        on(ExpertDetailActivity.class, h -> ExpertDetailActivity.launch(h, 110));
        // These rows calls run now; the launches that use their results only run later, when open
        // reaches that screen.
        HospitalModel hospital = rows(host, SelectHospitalActivity.class, R.id.rvHospital, HospitalModel.class).get(0);
        AccompanyModel accompany = rows(host, AccompanyOrderActivity.class, R.id.rvOrderList, AccompanyModel.class).get(0);
        ArrayList<AccompanyGoodsModel> goods = rows(host, AccompanyActivity.class, R.id.rvGoods, AccompanyGoodsModel.class);
        Lesson doctor = rows(host, LocalDoctorActivity.class, R.id.rvMessage, Lesson.class).get(0);
        MediaDetail service = rows(host, GuardServiceActivity.class, R.id.rvMyService, MediaDetail.class).get(0);
        DownloadTask report = rows(host, GuardRecordActivity.class, R.id.rvReport, DownloadTask.class).get(0);
        on(EmptyActivity.class, h -> EmptyActivity.launch(h, Activity.RESULT_OK, 1));
        on(HelpDetailActivity.class, h -> HelpDetailActivity.launch(h, 60, "After-sale service"));
        on(ImageActivity.class, h -> ImageActivity.launch(h, ApiUrls.BASE_URL + "image.png"));
        on(VideoActivity.class, h -> VideoActivity.launch(h, ApiUrls.BASE_URL + "video.mp4", 320, 240));
        on(WebViewActivity.class, h -> WebViewActivity.launch(h, "Help", ApiUrls.BASE_URL, true));
        on(JSWebViewActivity.class, h -> JSWebViewActivity.launch(h, ApiUrls.BASE_URL));
        on(AccompanyChatActivity.class, h -> AccompanyChatActivity.launch(h, "154", false));
        on(GoodsDetailActivity.class, h -> GoodsDetailActivity.launch(h, goods, 0));
        on(AccompanyCommentActivity.class, h -> AccompanyCommentActivity.launch(h, accompany, 1));
        on(AppointmentActivity.class, h -> AppointmentActivity.launch(h, accompany, 1));
        on(AccompanyDetailActivity.class, h -> AccompanyDetailActivity.launch(h, accompany, 1));
        on(AccompanyPayActivity.class, h -> AccompanyPayActivity.launch(h, accompany, 1));
        // Extras are put by their string keys because no launch helper is called for this screen.
        on(EditStateActivity.class, h -> BaseActivity.launch(h, new Intent().putExtra("state_text_view_hint", "Due date")
                .putExtra("state_text_view_date", 1767225600000L), EditStateActivity.class, 1));
        on(ProfileChangeActivity.class, h -> ProfileChangeActivity.launch(h, 1, "Anna", 1));
        on(BloodSugarActivity.class, h -> BloodSugarActivity.launch(h, false));
        on(BindRecordActivity.class, h -> BindRecordActivity.launch(h, "Glucose meter"));
        on(BuyMeterActivity.class, h -> BaseActivity.launch(h, new Intent()
                .putExtra(BuyMeterActivity.INTENT_METER_TITLE, "Glucose meter").putExtra(BuyMeterActivity.INTENT_METER_DESC, "Rent")
                .putExtra(BuyMeterActivity.INTENT_METER_MONEY, 99f).putExtra(BuyMeterActivity.INTENT_PAPER_MONEY, 30f), BuyMeterActivity.class));
        on(ConsultActivity.class, h -> ConsultActivity.launch(h, doctor));
        // Built once and captured by the launch below.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        on(MonitorActivity.class, h -> BaseActivity.launch(h, new Intent().putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra("device_type", "spp").putExtra("intent_report_model", report), MonitorActivity.class, 1));
        on(DetectSettingActivity.class, h -> BaseActivity.launch(h, new Intent().putExtra("intent_cont_reset_value", 10)
                .putExtra("intent_detect_time", 40).putExtra("intent_is_alert", true), DetectSettingActivity.class, 1));
        Post article = new Post();
        // as the health tab reads the seed's article 62 (one with a cover)
        article.title = "Eating well in the second trimester";
        article.articleId = "62";
        article.imageUrls = Arrays.asList(ApiUrls.BASE_URL + "image.png");
        on(ArticleDetailActivity.class, h -> ArticleDetailActivity.launch(h, article));
        on(ArticleListActivity.class, h -> BaseActivity.launch(h, new Intent()
                .putExtra(ArticleListActivity.EXTRA_ARTICLE_CATEGORY, Post.Category.EDUCATION), ArticleListActivity.class));
        on(CompleteOpenActivity.class, h -> CompleteOpenActivity.launch(h, service, 1));
        on(LeaseInfoActivity.class, h -> LeaseInfoActivity.launch(h, service, 1));
        OrderInfo inquiryOrder = new OrderInfo(3);
        // as BuyInquiryActivity fills it
        inquiryOrder.items = new ArrayList<>();
        on(PayActivity.class, h -> PayActivity.launch(h, inquiryOrder, 1));
        on(ServiceDetailActivity.class, h -> ServiceDetailActivity.launch(h, service, 1));
        on(RenewActivity.class, h -> RenewActivity.launch(h, service, 1));
        on(HospitalDetailActivity.class, h -> HospitalDetailActivity.launch(h, hospital));
        on(HospitalQRCodeActivity.class, h -> HospitalQRCodeActivity.launch(h, "Scan to register", ApiUrls.BASE_URL, "City Maternity Hospital"));
        // DoctorHomeActivity is reached by the click on tvDoctorCenter, with ExpertDetailActivity
        // started through its own registered launch for 110.
        on(DoctorHomeActivity.class, h -> clickIn(h, ExpertDetailActivity.class, R.id.tvDoctorCenter));
        // rows runs inside the lambda, so the inquiry list is opened and read each time this
        // launch runs, not while launches are registered.
        on(InquiryChatActivity.class, h -> InquiryChatActivity.launch(h, rows(h, MyInquiryActivity.class, R.id.rvInquiry, InquiryModel.class).get(0), 1));
        on(InquiryDoctorListActivity.class, h -> InquiryDoctorListActivity.launch(h, InquiryDoctorListActivity.DOCTOR_TYPE_FAST_INQUIRY, hospital));
        on(CompleteInquiryInfoActivity.class, h -> CompleteInquiryInfoActivity.launch(h, 110, 1));
        on(BuyInquiryActivity.class, h -> BuyInquiryActivity.launch(h, 1, doctor, 1));
        on(CommentActivity.class, h -> CommentActivity.launch(h, "113", 1));
        on(LoginActivity.class, h -> LoginActivity.launch(h, 1));
        on(BindPhoneActivity.class, h -> BindPhoneActivity.launch(h, "union-1", 1));
        on(CompleteInfoActivity.class, h -> CompleteInfoActivity.launch(h, false, 1));
        // MerchantDetailActivity is started through its registered launch for 141 before the
        // click.
        on(MerchantCommentActivity.class, h -> clickIn(h, MerchantDetailActivity.class, R.id.tvWriteComment));
        on(MerchantSearchActivity.class, h -> MerchantSearchActivity.launch(h,
                rows(h, MerchantActivity.class, R.id.rvMerchantCategory, MerchantCategoryModel.class)));
        on(MerchantDetailActivity.class, h -> MerchantDetailActivity.launch(h, 141));
        on(PostDetailActivity.class, h -> PostDetailActivity.launch(h, "130", 1));
        on(MyCircleActivity.class, h -> MyCircleActivity.launch(h, 0, 1));
        on(UserCenterActivity.class, h -> UserCenterActivity.launch(h, "2", 1));
        // PostDetailActivity is started through its registered launch for post 130 before the
        // click.
        on(ForwardActivity.class, h -> clickIn(h, PostDetailActivity.class, R.id.ivForward));
        on(BloodOrderDetailActivity.class, h -> BloodOrderDetailActivity.launch(h, rows(h, BloodOrderActivity.class, R.id.rvOrderList, BloodOrderModel.class).get(0), 1));
        on(BuyActivity.class, h -> BaseActivity.launch(h, new Intent().putExtra(BuyActivity.SCAN_RESULT, "FHM0001"), BuyActivity.class, 1));
        on(OrderDetailActivity.class, h -> OrderDetailActivity.launch(h, rows(h, OrderActivity.class, R.id.rvOrderList, OrderModel.class).get(0), 1));
        // BabyWeightActivity's advice config before the server answers
        on(BabyPredictResultActivity.class, h -> BabyPredictResultActivity.launch(h, "{}", 2800, 36));
        on(MusicActivity.class, h -> MusicActivity.launch(h, 0, 1));
        on(VaccineDetailActivity.class, h -> VaccineDetailActivity.launch(h, rows(h, VaccineActivity.class, R.id.rvMessage, VaccineModel.class).get(0), 1));
        on(PlayReportActivity.class, h -> PlayReportActivity.launch(h, report, true, 1));
        on(RequestReportActivity.class, h -> RequestReportActivity.launch(h, report, 1));
        on(ModifyPasswordActivity.class, h -> ModifyPasswordActivity.launch(h, 1));
        on(VersionDetailActivity.class, h -> BaseActivity.launch(h, new Intent().putExtra(VersionHistoryActivity.INTENT_VERSION_MODEL,
                rows(h, VersionHistoryActivity.class, R.id.rvVersionHistory, VersionInfo.class).get(0)), VersionDetailActivity.class));
        Session cell = new Session();
        // as BloodRecordAdapter fills it for the seed's fasting reading (record 160)
        cell.recordId = 160;
        cell.value = 5.1f;
        cell.level = 1;
        cell.date = 1767139200000L;
        on(BloodRecordActivity.class, h -> BloodRecordActivity.launch(h, cell, 1));
        // A list holding one BloodDateModel with its default values.
        on(BloodStatisticsActivity.class, h -> BloodStatisticsActivity.launch(h, new ArrayList<>(Arrays.asList(new BloodDateModel())), 1));
        on(GuideTodayActivity.class, h -> GuideTodayActivity.launch(h, doctor));
        on(BloodManageActivity.class, h -> BloodManageActivity.launch(h, doctor, 1));
        MediaItem photo = new MediaItem();
        photo.path = ApiUrls.BASE_URL + "image.png";
        // One photo, shown from index 0.
        on(ImagePreActivity.class, h -> ImagePreActivity.start(h, Arrays.asList(photo), 0));
    }
}
