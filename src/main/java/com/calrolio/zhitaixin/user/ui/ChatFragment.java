/*
 * Builds the chat list from three sources: the top message, the server's history and the user's
 * own rows still waiting to be sent. It rebuilds this list after every load, so rows that are
 * sending or have failed survive a reload. onCreateView must run before setTopMessage or setTopic,
 * because both use the adapter made there. The addresses, fields and id must be set before
 * setTopic, since the history request and the MQTT client read them at once. An outgoing row goes
 * through uploadAndSend when it carries a file and through send otherwise. sendFinished ends every
 * attempt, and a tap on a failed row picks the same path again through uploadPaths.
 */
package com.calrolio.zhitaixin.user.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calrolio.zhitaixin.user.R;
import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;
import com.calrolio.zhitaixin.user.imagepicker.activity.ImagePickerActivity;
import com.calrolio.zhitaixin.user.ui.base.BaseFragment;
import com.calrolio.zhitaixin.user.ui.bloodsugar.service.ConsultAdapter;
import com.calrolio.zhitaixin.user.ui.dialog.DialogUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import api.ApiUrls;
import app.model.Profile;
import chat.ChatMessage;
import net.MqttHelper;
import picker.ImagePicker;
import picker.PickerOptions;
import session.UserSession;

/**
 * The chat of an inquiry, an accompany appointment or a nutrition consultation. The host screen
 * gives it the read, send and history addresses with their fields (copied when set) and the topic;
 * setting the topic loads the history, marks it read and listens on the topic, where a message
 * makes it load the history again. Text, images (picked, then uploaded) and held-to-talk voice
 * are sent to the send address; the rows are drawn by ConsultAdapter.
 */
public class ChatFragment extends BaseFragment {
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult match to pick the image
     * result and the microphone grant.
     */
    private static final int REQUEST_CODE_IMAGE = 0x1101;
    private static final int REQUEST_CODE_RECORD_AUDIO = 0x1102;
    /** Messages further apart than this get their time shown. */
    private static final long TIME_GAP = 5 * 60 * 1000L;

    private String readUrl;
    private String sendUrl;
    private String historyUrl;
    /**
     * These lists start empty, and the setters replace them with new lists, so later changes to
     * the caller's list do not reach the requests.
     */
    private List<RequestParam> readParams = new ArrayList<>();
    private List<RequestParam> sendParams = new ArrayList<>();
    private List<RequestParam> historyParams = new ArrayList<>();
    /**
     * Used as the MQTT client's id and in its "chat_" name.
     */
    private String id;
    private String topic;
    private String avatar;
    /**
     * Kept so that each history reload can put it back as the first row.
     */
    private Profile topMessage;
    private OnItemClickListener onItemClickListener;

    private ConsultAdapter adapter;
    private RecyclerView rvChat;
    private View layoutInput;
    private EditText etMessage;
    private TextView tvVoice;
    private View ivVoice;

    private MqttHelper mqttHelper;
    private MediaRecorder recorder;
    private File voiceFile;
    private long recordStart;
    private MediaPlayer player;
    /** Own rows not yet sent, kept across history reloads. */
    private final List<Profile> unsentRows = new ArrayList<>();
    /** Local file of own rows whose upload has not yet succeeded. */
    private final Map<Profile, String> uploadPaths = new IdentityHashMap<>();

    /**
     * Callbacks to the host screen. onSendSuccess or onSendFailed is called once per send attempt,
     * and only while the fragment is attached.
     */
    public interface OnItemClickListener {
        void onAvatarClick();

        void onGuideClick();

        void onSendFailed();

        void onSendSuccess();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        rvChat = view.findViewById(R.id.rvChat);
        layoutInput = view.findViewById(R.id.layoutInput);
        etMessage = view.findViewById(R.id.etMessage);
        tvVoice = view.findViewById(R.id.tvVoice);
        ivVoice = view.findViewById(R.id.ivVoice);
        adapter = new ConsultAdapter(getContext());
        adapter.setOnMoreItemClickListener(new ConsultAdapter.OnMoreItemClickListener() {
            @Override
            public void onFailClick(Profile item) {
                // A row still in uploadPaths never got its file uploaded, so the whole upload is
                // repeated. Any other failed row (text, or a file already uploaded) is only sent
                // again.
                String path = uploadPaths.get(item);
                if (path != null) {
                    uploadAndSend(item, path);
                } else {
                    send(item);
                }
            }

            @Override
            public void onStartPlay(String path) {
                startPlay(path);
            }

            @Override
            public void onStopPlay() {
                stopPlay();
            }

            @Override
            public void onGuideClick() {
                if (onItemClickListener != null) onItemClickListener.onGuideClick();
            }

            @Override
            public void onAvatarClick() {
                if (onItemClickListener != null) onItemClickListener.onAvatarClick();
            }

            @Override
            public void onTextLongClick(View itemView, String text) {
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText(null, text));
                DialogUtils.showToast(getContext(), R.string.copied, Toast.LENGTH_SHORT);
            }

            @Override
            public void onTextSend(View itemView) {
            }
        });
        rvChat.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rvChat.setAdapter(adapter);
        view.findViewById(R.id.tvSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or all-space input is ignored and the field is left as it was.
                String text = etMessage.getText().toString().trim();
                if (text.isEmpty()) return;
                etMessage.setText("");
                // Type 0 is a text row; send uses the type to choose which fields to post (0 text,
                // 1 images, 2 voice).
                Profile row = newOwnRow(0);
                row.content = text;
                send(row);
            }
        });
        view.findViewById(R.id.ivImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is set up again on each tap, dropping the earlier selection and
                // allowing up to 9 images with the camera on.
                ImagePicker.getInstance().setTitle("").showMedia(true, false).showCamera(true).filterGif(false)
                        .clearSelected().setMaxCount(9).enablePreview().setOptions(new PickerOptions());
                startActivityForResult(new Intent(getContext(), ImagePickerActivity.class), REQUEST_CODE_IMAGE);
            }
        });
        ivVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to text when voice input is showing. Otherwise it shows voice
                // input if the microphone is already allowed, or asks for it, in which case
                // onRequestPermissionsResult shows voice input on a grant.
                if (tvVoice.getVisibility() == View.VISIBLE) {
                    showVoiceInput(false);
                } else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED) {
                    showVoiceInput(true);
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_RECORD_AUDIO);
                }
            }
        });
        tvVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing starts a recording, lifting sends it, and a cancelled gesture stops it
                // without sending. Returning true keeps the rest of the gesture coming to this
                // view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopRecord(event.getAction() == MotionEvent.ACTION_UP);
                }
                return true;
            }
        });
        return view;
    }

    public void setReadUrl(String url, List<RequestParam> params) {
        readUrl = url;
        readParams = new ArrayList<>(params);
    }

    public void setSendUrl(String url, List<RequestParam> params) {
        sendUrl = url;
        sendParams = new ArrayList<>(params);
    }

    public void setHistoryUrl(String url, List<RequestParam> params) {
        historyUrl = url;
        historyParams = new ArrayList<>(params);
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The user's own avatar, drawn beside the user's messages.
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Also switches back to the text field, so voice input can't stay shown once its button is
     * gone.
     */
    public void hideSendVoice() {
        ivVoice.setVisibility(View.GONE);
        showVoiceInput(false);
    }

    public void hideEdit() {
        layoutInput.setVisibility(View.GONE);
    }

    /**
     * Shows the message above the history, as the first row.
     */
    public void setTopMessage(ChatMessage message) {
        // Turns the message into a row that always shows its time.
        Profile row = new Profile();
        row.isSelf = message.fromSelf;
        row.avatarUrl = message.avatar;
        row.content = message.content;
        row.time = message.createTime;
        row.showTime = true;
        row.sendStatus = message.sendState;
        row.type = message.widgetType;
        row.bubbleStyle = message.subType;
        row.imageUrls = message.imageUrls;
        row.thumbUrls = message.thumbUrls;
        row.showPhone = message.telInquiry;
        row.phone = message.phone;
        row.inquiryId = message.inquiryId;
        // The history load always puts topMessage first, so index 0 holds the earlier top message,
        // which is replaced here rather than stacked.
        if (topMessage != null) {
            adapter.remove(0);
        }
        topMessage = row;
        adapter.add(0, row);
    }

    /**
     * Loads the history, marks it read and starts listening on the topic.
     */
    public void setTopic(String topic) {
        this.topic = topic;
        requestHistory();
        subscribe();
    }

    private void showVoiceInput(boolean voice) {
        tvVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
        etMessage.setVisibility(voice ? View.GONE : View.VISIBLE);
    }

    private String ownAvatar() {
        // The avatar set by the host wins over the session's icon. When both are null the value is
        // empty, so the avatar posted is never null.
        String icon = avatar != null ? avatar : UserSession.getInstance().userIcon;
        return icon == null ? "" : icon;
    }

    private Profile newOwnRow(int type) {
        Profile row = new Profile();
        row.isSelf = true;
        row.type = type;
        row.avatarUrl = ownAvatar();
        row.time = System.currentTimeMillis();
        // Empty lists are set so that uploadAndSend can add the uploaded address to them.
        row.imageUrls = new ArrayList<>();
        row.thumbUrls = new ArrayList<>();
        return row;
    }

    private void requestHistory() {
        // Copied so that the page fields are not added to historyParams again on each reload. Only
        // page 1 of 100 records is ever loaded.
        ArrayList<RequestParam> params = new ArrayList<>(historyParams);
        params.add(new RequestParam("page", 1));
        params.add(new RequestParam("pageSize", 100));
        HttpManager.request(historyUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                if (isAdded()) DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(String content) {
                // An answer that arrives after the fragment is detached is dropped.
                if (!isAdded()) return;
                try {
                    JSONObject object = new SafeJSONObject(content);
                    JSONObject data = object.optJSONObject("data");
                    // With no data or no records, the list holds only the top message and the
                    // unsent rows.
                    JSONArray records = data == null ? null : data.optJSONArray("records");
                    List<Profile> rows = new ArrayList<>();
                    if (topMessage != null) rows.add(topMessage);
                    long lastTime = 0;
                    for (int i = 0; records != null && i < records.length(); i++) {
                        JSONObject item = records.optJSONObject(i);
                        Profile row = new Profile();
                        row.isSelf = "user".equals(item.optString("sender"));
                        row.avatarUrl = item.optString("avatar");
                        row.type = item.optInt("type");
                        row.content = item.optString("content");
                        row.time = item.optLong("create_time");
                        // lastTime starts at 0, so the first record always shows its time. For
                        // example, records at 1,000,000, 1,180,000 and 1,540,000 ms are shown,
                        // hidden (a gap of 180,000) and shown (a gap of 360,000 > 300,000). A gap
                        // of exactly 300,000 is hidden.
                        row.showTime = row.time - lastTime > TIME_GAP;
                        lastTime = row.time;
                        row.imageUrls = toList(item.optJSONArray("image_urls"));
                        // Without thumb_urls, the thumbnails are the very same list as imageUrls.
                        row.thumbUrls = item.has("thumb_urls") ? toList(item.optJSONArray("thumb_urls")) : row.imageUrls;
                        row.voiceUrl = item.optString("voice_url");
                        row.duration = item.optLong("duration");
                        rows.add(row);
                    }
                    // Rows not yet sent go after the server's records, whatever their time.
                    rows.addAll(unsentRows);
                    adapter.reset(rows);
                    scrollToEnd();
                    // The chat is marked read only after a history load succeeds.
                    requestRead();
                } catch (JSONException e) {
                    DialogUtils.showToast(getContext(), R.string.time_out, Toast.LENGTH_SHORT);
                }
            }
        }, new RequestBody(params).toString(), true);
    }

    private static ArrayList<String> toList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * The answer is ignored, whether it succeeds or fails.
     */
    private void requestRead() {
        HttpManager.request(readUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
            }

            @Override
            public void onSuccess(String content) {
            }
        }, new RequestBody(readParams).toString(), true);
    }

    /**
     * Sends a new row, or again a failed one. The row shows sending until the server answers.
     */
    private void send(final Profile row) {
        // Status 1 means sending; sendFinished later sets 0 (sent) or 2 (failed). A retried row is
        // already in the list, so the list is only redrawn.
        row.sendStatus = 1;
        if (!unsentRows.contains(row)) unsentRows.add(row);
        if (adapter.indexOf(row) < 0) {
            adapter.add(row);
        } else {
            adapter.notifyDataSetChanged();
        }
        scrollToEnd();
        ArrayList<RequestParam> params = new ArrayList<>(sendParams);
        params.add(new RequestParam("sender", "user"));
        params.add(new RequestParam("avatar", row.avatarUrl));
        params.add(new RequestParam("type", row.type));
        if (row.type == 0) {
            params.add(new RequestParam("content", row.content));
        } else if (row.type == 1) {
            // Posts the addresses filled in by uploadAndSend as a JSON array.
            params.add(new RequestParam("image_urls", new JSONArray(row.imageUrls)));
        } else if (row.type == 2) {
            params.add(new RequestParam("voice_url", row.voiceUrl));
            params.add(new RequestParam("duration", row.duration));
        }
        HttpManager.request(sendUrl, new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                sendFinished(row, false);
            }

            @Override
            public void onSuccess(String content) {
                // Only a true "success" field counts as sent; an answer that can't be parsed is a
                // failure.
                boolean success = false;
                try {
                    success = new SafeJSONObject(content).optBoolean("success");
                } catch (JSONException ignored) {
                }
                sendFinished(row, success);
            }
        }, new RequestBody(params).toString(), true);
    }

    private void sendFinished(Profile row, boolean success) {
        // The status and unsentRows are updated even when the fragment is detached; only the
        // redraw and the host callbacks are skipped.
        row.sendStatus = success ? 0 : 2;
        if (success) unsentRows.remove(row);
        if (!isAdded()) return;
        adapter.notifyDataSetChanged();
        if (onItemClickListener != null) {
            if (success) {
                onItemClickListener.onSendSuccess();
            } else {
                onItemClickListener.onSendFailed();
            }
        }
    }

    /**
     * Uploads the file, then sends the row with the uploaded file's address.
     */
    private void uploadAndSend(final Profile row, String path) {
        row.sendStatus = 1;
        // The path is recorded before the upload, so a failed upload leaves it for a retry. It is
        // removed only after a successful upload, so a send that fails afterwards retries just the
        // send.
        uploadPaths.put(row, path);
        if (!unsentRows.contains(row)) unsentRows.add(row);
        if (adapter.indexOf(row) < 0) {
            adapter.add(row);
        } else {
            adapter.notifyDataSetChanged();
        }
        scrollToEnd();
        HttpManager.upload(new MainThreadResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                sendFinished(row, false);
            }

            @Override
            public void onSuccess(String content) {
                try {
                    JSONObject object = new SafeJSONObject(content);
                    if (!object.optBoolean("success")) {
                        sendFinished(row, false);
                        return;
                    }
                    // The uploaded file's address comes back as the "data" string. Each picked
                    // image is its own row, so an image row gets exactly one address, in both
                    // lists.
                    String url = object.optString("data");
                    uploadPaths.remove(row);
                    if (row.type == 1) {
                        row.imageUrls.add(url);
                        row.thumbUrls.add(url);
                    } else {
                        row.voiceUrl = url;
                    }
                    // The row is already in unsentRows and in the list, so send only marks it as
                    // sending again and posts it.
                    send(row);
                } catch (JSONException e) {
                    sendFinished(row, false);
                }
            }
        }, ApiUrls.UPLOAD_FILE, path);
    }

    private void scrollToEnd() {
        // With an empty list nothing is scrolled.
        if (adapter.getItemCount() > 0) {
            rvChat.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    private void subscribe() {
        // At most one MQTT client per fragment, and none while there is no topic.
        if (mqttHelper != null || topic == null) return;
        mqttHelper = new MqttHelper(getContext(), id, "chat_" + id, new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    // Subscribes on every connect, reconnects included; a failed subscribe is
                    // ignored.
                    mqttHelper.client.subscribe(topic, MqttHelper.QOS);
                } catch (MqttException ignored) {
                }
            }

            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String t, MqttMessage message) {
                // Posted to the list view so the reload runs on the main thread. Any message on
                // the topic triggers a full reload; the payload itself is not read.
                rvChat.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded()) requestHistory();
                    }
                });
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
    }

    private void startRecord() {
        try {
            // Each press records to a new AAC file in the cache directory.
            voiceFile = File.createTempFile("voice", ".aac", getContext().getCacheDir());
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(voiceFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recordStart = System.currentTimeMillis();
            tvVoice.setText(R.string.release_to_send);
        } catch (IOException | RuntimeException e) {
            // After a failed start the recorder is null, so the release of the press only resets
            // the label.
            if (recorder != null) recorder.release();
            recorder = null;
            DialogUtils.showToast(getContext(), R.string.record_fail, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Stops the recording; a released press sends it unless it lasted under a second.
     */
    private void stopRecord(boolean send) {
        tvVoice.setText(R.string.hold_to_talk);
        if (recorder == null) return;
        // A stop that throws marks the recording as not to be sent.
        long duration = System.currentTimeMillis() - recordStart;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            send = false;
        }
        recorder.release();
        recorder = null;
        // For example, a press released after 800 ms shows the too-short message, while a
        // cancelled gesture drops the recording silently. A 1,500 ms press becomes a voice row
        // with duration 1,500.
        if (!send || duration < 1000) {
            if (send) DialogUtils.showToast(getContext(), R.string.record_too_short, Toast.LENGTH_SHORT);
            return;
        }
        Profile row = newOwnRow(2);
        row.voicePath = voiceFile.getAbsolutePath();
        row.duration = duration;
        uploadAndSend(row, row.voicePath);
    }

    private void startPlay(String path) {
        // Only one clip plays at a time; the earlier player is released first.
        stopPlay();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stopPlay();
        }
    }

    private void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker returns the chosen paths under "selectItems", and each image becomes its own
        // row with its own upload. A cancelled pick adds nothing.
        if (requestCode == REQUEST_CODE_IMAGE && resultCode == android.app.Activity.RESULT_OK && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selectItems");
            for (int i = 0; paths != null && i < paths.size(); i++) {
                uploadAndSend(newOwnRow(1), paths.get(i));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant shows voice input; a denial leaves the text field.
        if (requestCode == REQUEST_CODE_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showVoiceInput(true);
        }
    }

    /**
     * Ends a recording or playback still running. The host screen may always close.
     */
    public boolean onBackPressed() {
        // Any recording in progress is dropped, not sent.
        stopRecord(false);
        stopPlay();
        return true;
    }

    @Override
    public void onDestroy() {
        stopPlay();
        if (mqttHelper != null) {
            try {
                // Disconnect errors are ignored so that the resources are still unregistered.
                mqttHelper.client.disconnect();
            } catch (Exception ignored) {
            }
            mqttHelper.client.unregisterResources();
        }
        super.onDestroy();
    }
}
