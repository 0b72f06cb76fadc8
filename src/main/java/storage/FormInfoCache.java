package storage;

/** Store of form input; KyyApplication gives it the database helper. */
public final class FormInfoCache {

    private static final FormInfoCache INSTANCE = new FormInfoCache();

    public StorageHelper helper;

    public static FormInfoCache getInstance() {
        return INSTANCE;
    }
}
