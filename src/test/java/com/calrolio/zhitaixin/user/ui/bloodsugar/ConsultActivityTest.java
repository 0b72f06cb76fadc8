/*
 * Drives the clinic chat end to end under Robolectric. An order is built by hand, and
 * ConsultActivity.launch turns it into an intent on a plain host activity. That intent then builds
 * the real screen. Paho's MqttService is bound in-process before launch, so the screen's binding
 * connects. After a message is typed and sent, the test polls the RecyclerView until the last
 * row's send-status view is gone, then checks that row's text.
 */
package com.calrolio.zhitaixin.user.ui.bloodsugar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultActivity;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.Lesson;

/** The nutrition-clinic chat of a valid order: a sent message is stored and shown as sent. */
@RunWith(RobolectricTestRunner.class)
public class ConsultActivityTest extends BloodSugarServer {

    @Test
    public void sentMessageShowsAsSent() {
        // The order reaches the screen only through the launch intent; its fields are set directly
        // and nothing else in the test reads them.
        Lesson order = new Lesson();
        order.endTime = "170";
        order.language = "111";
        order.lessonId = 111;
        order.teacher = "Dr. Zhao";
        // The chat listens on its topic through Paho's MqttService, bound in-process here.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(RuntimeEnvironment.getApplication(), MqttService.class),
                new ComponentName(RuntimeEnvironment.getApplication(), MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
        allowLaunch();
        Activity host = Robolectric.setupActivity(Activity.class);
        ConsultActivity.launch(host, order, false, false, true, 0);
        // The launch call only records the intent on the host, so building the activity from that
        // intent gives it the same extras a real start would.
        Intent intent = shadowOf(host).getNextStartedActivity();
        ConsultActivity activity = Robolectric.buildActivity(ConsultActivity.class, intent).setup().get();

        activity.<EditText>findViewById(R.id.etMessage).setText("Is 6.8 after breakfast fine?");
        activity.findViewById(R.id.tvSend).performClick();
        RecyclerView chat = activity.findViewById(R.id.rvChat);
        waitUntil(() -> {
            // The last adapter position is the newest row. Its holder is null until the list lays
            // it out, hence the null check before ivSendStatus is read.
            RecyclerView.ViewHolder row = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1);
            return row != null && row.itemView.findViewById(R.id.ivSendStatus).getVisibility() == View.GONE;
        });
        RecyclerView.ViewHolder row = chat.findViewHolderForAdapterPosition(chat.getAdapter().getItemCount() - 1);
        assertEquals("Is 6.8 after breakfast fine?", row.itemView.<TextView>findViewById(R.id.tvContent).getText().toString());
    }
}
