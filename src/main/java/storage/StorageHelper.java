package storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: table report (offline fetal monitor reports, one row per uuid) and
 * table store (named JSON values kept by the stores, e.g. the user session).
 */
public final class StorageHelper extends SQLiteOpenHelper {

    public StorageHelper(Context context) {
        super(context, "kyy.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE report (user_id TEXT, data TEXT, uuid TEXT PRIMARY KEY, offline_data TEXT)");
        db.execSQL("CREATE TABLE store (name TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
