package app.model;

public final class FileRecord {

    public String name;

    public int id;

    public String path;

    public long timestamp;

    public int version;
}
