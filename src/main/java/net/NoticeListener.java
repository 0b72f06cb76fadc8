package net;

import android.os.Handler;
import android.os.Looper;

import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Receives the monitor notices (interpretation results) of the subscribed topic and hands them,
 * on the main thread, to the callback of the current MqttHelper session.
 */
public class NoticeListener implements IMqttMessageListener {
    @Override
    public void messageArrived(final String topic, final MqttMessage message) {
        final MqttCallbackExtended callback = MqttHelper.noticeCallback;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.messageArrived(topic, message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
