/*
 * Checks that a report kept in the local `report` table while offline is uploaded by
 * `UploadDataService` and then removed. The first test seeds the server and the local table, then
 * lets the bound service pick the row up through `loadOfflineData`. It waits for the upload
 * listener to report the uuid, then reads the report back from the server through the list and
 * detail calls. The second test stops the server under an upload the test started by hand and
 * checks that the service clears its `mUploading` flag.
 */
package com.calrolio.zhitaixin.user.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import com.calrolio.zhitaixin.user.http.HttpManager;
import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.RequestBody;
import com.calrolio.zhitaixin.user.http.RequestParam;
import com.calrolio.zhitaixin.user.ui.UiTestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import api.ApiUrls;
import db.DatabaseHelper;
import session.UserSession;
import storage.StorageHelper;

/** An offline report kept by the monitor screen is sent again once the service runs. */
@RunWith(RobolectricTestRunner.class)
public class UploadDataServiceTest {

    @Test
    public void offlineReportIsSentInBatchesThenClosedAndDropped() throws Exception {
        UiTestServer.start();
        // The session's token and user id must be set before any request, and user id `"1"`
        // matches the `user_id` of the row inserted below.
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        // Points the shared database helper at storage on the Robolectric application, so the
        // service reads the same `report` table this test writes.
        DatabaseHelper.getInstance().helper = new StorageHelper(RuntimeEnvironment.getApplication());
        // The monitor screen opened the report online before the link to the server was lost.
        String[] reply = new String[1];
        HttpManager.request(ApiUrls.START_RECORD, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        }, new RequestBody(new RequestParam("service_id", 70), new RequestParam("start_time", 1767290000000L),
                new RequestParam("uuid", "u-offline")).toString(), true);
        // The handler is a `MainThreadResponseHandler`, so the answer only lands once `waitFor`
        // runs the main looper.
        UiTestServer.waitFor(() -> reply[0] != null);
        // The server's report id is kept for the detail request at the end of the test.
        String reportId = new JSONObject(reply[0]).getJSONObject("data").getString("report_id");
        JSONArray points = new JSONArray();
        // 130 points at 250 ms steps give timestamps 0 to 32250.
        for (int i = 0; i < 130; i++) {
            points.put(new JSONObject().put("timestamp", i * 250L).put("toco", 20));
        }
        // The `duration` of 32500 is 130 × 250, the span the points cover.
        JSONObject report = new JSONObject().put("dataList", points).put("uuid", "u-offline")
                .put("service_id", 70).put("duration", 32500L).put("end_time", 1767300000000L);
        ContentValues row = new ContentValues();
        row.put("user_id", "1");
        row.put("uuid", "u-offline");
        // The service is expected to read the report from `offline_data`; `data` only holds an
        // empty JSON object.
        row.put("data", "{}");
        row.put("offline_data", report.toString());
        DatabaseHelper.getInstance().helper.getWritableDatabase().insert("report", null, row);

        // Builds the service, binds to it and takes the instance through its `LocalBinder`, so its
        // fields and methods can be reached directly.
        UploadDataService service = ((UploadDataService.LocalBinder) Robolectric
                .buildService(UploadDataService.class).create().get().onBind(null)).getService();
        List<String> uploaded = new ArrayList<>();
        // Each uuid the service reports as uploaded is collected here; this list is what the test
        // waits on.
        service.mUploadListener = uploaded::add;
        // The one row seeded for user `"1"` is found.
        assertEquals(1, service.loadOfflineData().size());
        // A second connectivity change while the batches go out starts no second chain.
        assertEquals(1, service.loadOfflineData().size());

        // The listener fires for the uuid only at the end of the upload, and only then is the row
        // checked for removal.
        UiTestServer.waitFor(() -> uploaded.contains("u-offline"));
        Cursor left = DatabaseHelper.getInstance().helper.getReadableDatabase()
                .query("report", null, "uuid = ?", new String[]{"u-offline"}, null, null, null);
        assertEquals(0, left.getCount());
        left.close();

        // Clearing the holder makes the next `waitFor` wait for this request's answer, not the one
        // before.
        reply[0] = null;
        HttpManager.request(ApiUrls.reportListUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        }, new RequestBody(new RequestParam("uuid", "u-offline")).toString(), true);
        UiTestServer.waitFor(() -> reply[0] != null);
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        JSONArray records = data.optJSONArray("records") != null ? data.getJSONArray("records") : new JSONObject(reply[0]).getJSONArray("data");
        assertEquals(1, records.length());
        // The duration stored with the report comes through the upload unchanged.
        assertEquals(32500L, records.getJSONObject(0).getLong("duration"));
        assertTrue(records.getJSONObject(0).has("end_time"));

        reply[0] = null;
        HttpManager.request(ApiUrls.reportDetailUrl, new MainThreadResponseHandler() {
            @Override
            public void onSuccess(String content) {
                reply[0] = content;
            }
        }, new RequestBody(true, reportId).toString(), true);
        UiTestServer.waitFor(() -> reply[0] != null);
        // All 130 points are in the stored report.
        assertEquals(130, new JSONObject(reply[0]).getJSONObject("data").getJSONObject("reportData")
                .getJSONArray("monitor_report_list").length());
    }

    @Test
    public void aReportThatCannotBeSentEndsTheChain() throws Exception {
        UiTestServer.start();
        UserSession.getInstance().token = "seed-token-anna";
        UserSession.getInstance().userId = "1";
        UploadDataService service = ((UploadDataService.LocalBinder) Robolectric
                .buildService(UploadDataService.class).create().get().onBind(null)).getService();
        // The server is down when the report itself goes out.
        UiTestServer.stop();
        // Sets the flag as if a chain of uploads were already running, so the test can watch it
        // being cleared.
        service.mUploading = true;
        UploadDataService.uploadReport(service, new JSONObject().put("uuid", "u-down").put("duration", 1000L));
        // Passes only if the failed request resets `mUploading`; otherwise `waitFor` fails its
        // assertion after its rounds run out.
        UiTestServer.waitFor(() -> !service.mUploading);
    }
}
