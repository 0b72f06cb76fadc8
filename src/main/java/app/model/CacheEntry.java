package app.model;

public final class CacheEntry {

    public long timestamp;

    public int id;

    public String key;

    public int version;

    public long savedAt;
}
