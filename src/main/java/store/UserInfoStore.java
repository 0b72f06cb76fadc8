package store;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;

import session.UserSession;
import storage.StorageHelper;

/** Keeps the user session in the database (table store, name "user") across starts. */
public final class UserInfoStore {

    private static final String NAME = "user";
    private static final UserInfoStore INSTANCE = new UserInfoStore();

    public StorageHelper helper;

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    /** Reads the stored session back into UserSession; without one the session stays as it is. */
    public void init() {
        if (helper == null) {
            return;
        }
        Cursor cursor = helper.getReadableDatabase().query("store", new String[]{"value"}, "name = ?",
                new String[]{NAME}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                UserSession session = new Gson().fromJson(cursor.getString(0), UserSession.class);
                if (session != null) {
                    UserSession.setInstance(session);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /** Reloads the session from storage, which holds the newest token once a re-login saved it. */
    public void refresh() {
        init();
    }

    public void save(UserSession session) {
        UserSession.setInstance(session);
        if (helper == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("name", NAME);
        values.put("value", new Gson().toJson(session));
        helper.getWritableDatabase().replace("store", null, values);
    }

    public void clear() {
        if (helper != null) {
            helper.getWritableDatabase().delete("store", "name = ?", new String[]{NAME});
        }
    }
}
