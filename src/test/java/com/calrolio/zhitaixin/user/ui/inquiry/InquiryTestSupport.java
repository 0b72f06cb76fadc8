package com.calrolio.zhitaixin.user.ui.inquiry;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.ui.base.BaseActivity;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URI;

import api.ApiUrls;
import server.StubServer;
import session.UserSession;

import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in, fresh from its seed for each test, and the seed's signed-in user (Anna) for the
 * inquiry, hospital and accompany tests; small view helpers.
 */
public final class InquiryTestSupport {
    private static StubServer server;

    private InquiryTestSupport() {
    }

    public static void start() throws Exception {
        try {
            server = StubServer.start(URI.create(ApiUrls.BASE_URL).getPort(), null);
        } catch (BindException servedForTheRun) {
            // another test class keeps a stand-in on that port for the whole run
            server = null;
        }
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        allowNextLaunch();
        // No MQTT broker here: the chat's topic link is never bound.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class));
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** BaseActivity drops a launch within a second of the previous one. */
    public static void allowNextLaunch() throws ReflectiveOperationException {
        Field lastLaunchTime = BaseActivity.class.getDeclaredField("lastLaunchTime");
        lastLaunchTime.setAccessible(true);
        lastLaunchTime.setLong(null, 0L);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A row of the list as its adapter draws it. */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
