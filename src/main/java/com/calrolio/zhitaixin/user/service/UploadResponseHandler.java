/*
 * Handles the reply to the report request that ends an upload chain begun in UploadDataService. A
 * reply with success true, or with code -13, counts as uploaded: the listener, if any, gets the
 * report uuid, the shared mUploading flag is cleared, and the report row with that uuid is
 * deleted. Any other reply clears the flag but keeps the row, so the next connectivity change
 * uploads it again.
 */
package com.calrolio.zhitaixin.user.service;

import com.calrolio.zhitaixin.user.http.MainThreadResponseHandler;
import com.calrolio.zhitaixin.user.http.SafeJSONObject;

import db.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadResponseHandler extends MainThreadResponseHandler {
    /**
     * The report sent in the request; its uuid also selects the row to delete.
     */
    public final JSONObject json;
    /**
     * Owner of the mUploading flag and of the listener that this handler updates.
     */
    public final UploadDataService service;

    public UploadResponseHandler(UploadDataService service, JSONObject json) {
        this.service = service;
        this.json = json;
    }

    /**
     * A failed request ends the chain. The report stays in the db until the next connectivity
     * change.
     */
    @Override
    public final void onFailure(Throwable cause, String res) {
        service.mUploading = false;
    }

    @Override
    public final void onSuccess(String res) {
        try {
            JSONObject obj = new SafeJSONObject(res);
            if (obj.optBoolean("success")) {
                if (service.mUploadListener != null) {
                    service.mUploadListener.onUploadSuccess(json.optString("uuid"));
                }

                service.mUploading = false;
                // Deleting by uuid removes the report, with any entries it still held, from future
                // loads.
                DatabaseHelper.getInstance().helper.getWritableDatabase()
                        .delete("report", "uuid = ?", new String[]{json.optString("uuid")});
            } else if (obj.optInt("code") == -13) {
                if (service.mUploadListener != null) {
                    service.mUploadListener.onUploadSuccess(json.optString("uuid"));
                }

                service.mUploading = false;
                DatabaseHelper.getInstance().helper.getWritableDatabase()
                        .delete("report", "uuid = ?", new String[]{json.optString("uuid")});
            } else {
                // Any other reply only clears the flag, and the row is kept.
                service.mUploading = false;
            }
        } catch (JSONException e) {
            // an unparsable response ends the chain as well; the report stays in the db
            service.mUploading = false;
        }
    }
}
