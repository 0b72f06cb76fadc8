package storage;

import model.BabyInfo;

/** Stored baby records (table store, name "baby_<babyId>"). */
public final class BabyInfoCache {

    private static final BabyInfoCache INSTANCE = new BabyInfoCache();

    public StorageHelper helper;

    public static BabyInfoCache getInstance() {
        return INSTANCE;
    }

    /** Forgets the stored record of a deleted baby. */
    public void remove(BabyInfo babyInfo) {
        helper.getWritableDatabase().delete("store", "name = ?", new String[]{"baby_" + babyInfo.babyId});
    }
}
