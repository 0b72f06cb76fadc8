package db;

import android.database.Cursor;

import java.util.ArrayList;

import session.UserSession;
import storage.StorageHelper;

/** The offline reports of table report (written by the monitor screen, read by the report lists). */
public final class DatabaseHelper {

    private static final DatabaseHelper INSTANCE = new DatabaseHelper();

    public StorageHelper helper;

    public static DatabaseHelper getInstance() {
        return INSTANCE;
    }

    /** The offline_data JSON of the current user's reports, in stored order. */
    public synchronized ArrayList<String> getLocalReports() {
        ArrayList<String> reports = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("report", new String[]{"offline_data"},
                "user_id = ?", new String[]{String.valueOf(UserSession.getInstance().userId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                reports.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return reports;
    }
}
