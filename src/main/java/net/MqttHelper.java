package net;

import android.content.Context;
import android.util.Log;

import com.calrolio.zhitaixin.user.R;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * The MQTT link of one monitoring session: it connects at once (reconnecting by itself) to the
 * broker of R.string.mqtt_server_uri, hands the session's events to the callback, and publishes
 * the samples and marks. Messages of the notice topic, which MonitorActivity subscribes with a
 * NoticeListener, go to the same callback.
 */
public class MqttHelper {
    public static final int QOS = 1;
    /** The callback of the latest session, which NoticeListener hands the notices to. */
    public static volatile MqttCallbackExtended noticeCallback;

    public final MqttAndroidClient client;
    public final String ownerId;
    public final String uuid;

    public MqttHelper(Context context, String ownerId, String uuid, MqttCallbackExtended callback) {
        this.ownerId = ownerId;
        this.uuid = uuid;
        noticeCallback = callback;
        client = new MqttAndroidClient(context.getApplicationContext(),
                context.getString(R.string.mqtt_server_uri), "fetal_monitor_" + uuid);
        client.setCallback(callback);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        try {
            client.connect(options);
        } catch (MqttException e) {
            Log.e("MqttHelper", "connect failed", e);
        }
    }

    /** Publishes the JSON text to the topic; nothing is sent while the link is down. */
    public void publish(String topic, String json) {
        if (!client.isConnected()) {
            return;
        }
        try {
            client.publish(topic, json.getBytes(), QOS, false);
        } catch (MqttException e) {
            Log.e("MqttHelper", "publish failed", e);
        }
    }
}
