/*
 * NetworkChangeReceiver, registered in onCreate, calls loadOfflineData whenever some network
 * reports CONNECTED. Each stored report string is parsed and handed to uploadBatch, which starts
 * its own request chain: batches of up to 120 dataList entries go to batchUrl one after another,
 * and once none are left the report itself goes to reportUrl through UploadResponseHandler. All
 * chains share mUploading, which a failed, rejected or finished request sets back to false.
 */
package com.calrolio.zhitaixin.user.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;

import api.ApiUrls;

import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;

import db.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads offline reports kept in DatabaseHelper once a network is connected: first the data
 * entries in batches, then the report itself.
 */
public class UploadDataService extends Service {
    public static final int DEFAULT_FLAG = 0;
    /**
     * Never assigned in this class; UploadResponseHandler calls it with the uuid after a report is
     * accepted.
     */
    public UploadListener mUploadListener;
    /**
     * Only used to drop pending messages in onDestroy.
     */
    public final UploadHandler mUploadHandler = new UploadHandler();
    /**
     * Raw JSON strings from the last load, one per stored report.
     */
    public ArrayList<String> mOfflineDataList = new ArrayList<String>();
    /**
     * True from the start of a load until some request in a chain fails, is rejected or finishes
     * its report.
     */
    public boolean mUploading = false;

    public UploadDataService() {
    }

    @Override public final IBinder onBind(Intent intent) {
        // Each bind gets a new binder, all returning this service.
        return new LocalBinder();
    }

    @Override public final void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();

        // The same action that NetworkChangeReceiver checks before loading.
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(new NetworkChangeReceiver(), intentFilter);
    }

    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override public final void onDestroy() {
        super.onDestroy();
        mUploadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * read from db, modify and send each data again
     */
    public final List<String> loadOfflineData() {
        // While the chains of the last load run, a new load starts none and returns that load.
        if (mUploading && !mOfflineDataList.isEmpty()) {
            return mOfflineDataList;
        }
        // Set before any request starts; an empty load leaves it true, but the empty list lets the
        // next call load again.
        mUploading = true;
        ArrayList<String> local = DatabaseHelper.getInstance().getLocalReports();
        mOfflineDataList = local;

        for (String s : mOfflineDataList) {
            JSONObject json = null;

            try {
                json = new JSONObject(s);
                // A report that fails to parse is skipped and stays in the db, while the others
                // still start.
                uploadBatch(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return mOfflineDataList;
    }

    public final class LocalBinder extends Binder {
        public UploadDataService getService() {
            return UploadDataService.this;
        }
    }

    /**
     * Sends one batch and chains the next from its response; a report with 300 entries is sent as
     * 120, 120 and 60 entries, then the report request follows.
     */
    public final void uploadBatch(final JSONObject json) {
        final JSONArray array = json.optJSONArray("dataList");
        JSONArray copy = new JSONArray();

        // Larger arrays are cut to their first 120 entries for this request, while array keeps the
        // full list.
        if (array.length() > 120) {
            for (int i = 0; i < 120; i++) {
                copy.put(array.optJSONObject(i));
            }
        } else {
            // Here copy and array are one object, so removing sentCount entries on success empties
            // it.
            copy = array;
        }

        try {
            // json is the request body, so dataList must hold just this batch when it is
            // serialized below.
            json.put("dataList", copy);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // number of entries sent in this batch, taken before the array is changed
        final int sentCount = copy.length();

        HttpManager.request(ApiUrls.batchUrl, new MainThreadResponseHandler() {
            @Override public final void onSuccess(String res) {
                try {
                    if (new SafeJSONObject(res).optBoolean("success")) {
                        for (int i = 0; i < sentCount; i++) {
                            array.remove(0);
                        }

                        // Puts back what is left: with 300 entries and 120 sent, 180 remain.
                        json.put("dataList", array);
                        if (array.length() > 0) {
                            SQLiteDatabase db = DatabaseHelper.getInstance().helper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("offline_data", json.toString());
                            // The remaining entries replace the stored row by uuid, so a later
                            // load resumes from them instead of resending the sent ones.
                            db.update("report", values, "uuid = ?", new String[]{json.optString("uuid")});
                            uploadBatch(json);
                        } else {
                            // The row was not updated for this last batch, so it still holds those
                            // entries until UploadResponseHandler deletes the row.
                            uploadReport(UploadDataService.this, json);
                        }
                    } else {
                        // A rejected batch ends the chain; the row keeps its unsent entries for
                        // the next connectivity change.
                        mUploading = false;
                    }
                } catch (JSONException e) {
                    mUploading = false;
                }
            }

            @Override public final void onFailure(Throwable cause, String res) {
                mUploading = false;
            }
        }, new RequestBody(true, json).toString(), true);
    }

    /**
     * Static, with the service passed in so the handler can clear its flag and notify its
     * listener; optLong yields 0 for a missing key.
     */
    public static void uploadReport(UploadDataService service, final JSONObject json) {
        HttpManager.request(ApiUrls.reportUrl, new UploadResponseHandler(service, json),
            new RequestBody(new RequestParam("duration", json.optLong("duration")),
                new RequestParam("end_time", json.optLong("end_time")),
                new RequestParam("uuid", json.optString("uuid"))).toString(), true);
    }

    public interface UploadListener {
        void onUploadSuccess(String uuid);
    }

    public final class NetworkChangeReceiver extends BroadcastReceiver {
        @Override public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                ConnectivityManager manager =
                    (ConnectivityManager) UploadDataService.this.getSystemService("connectivity");
                boolean connected = false;
                if (manager != null) {
                    // Any single network in CONNECTED state counts, and the loop stops at the
                    // first one.
                    NetworkInfo[] networkInfos = manager.getAllNetworkInfo();
                    if (networkInfos != null) {
                        NetworkInfo[] allNetworkInfos = networkInfos;
                        int len = networkInfos.length;

                        for (int i = 0; i < len; i++) {
                            NetworkInfo tmp = allNetworkInfos[i];
                            if (tmp.getState() == NetworkInfo.State.CONNECTED) {
                                connected = true;
                                break;
                            }
                        }
                    }
                }

                if (connected) {
                    // Runs on every such broadcast; while a load is active with reports, it
                    // returns without starting new requests.
                    loadOfflineData();
                }
            }
        }
    }
}
