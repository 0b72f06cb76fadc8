package app.model;

public final class FileRecord {

    public String mime;

    public int kind;

    public String path;

    public long size;

    public int status;
}
