package app.model;

public final class FileRecord {

    public String title;

    public int rowType;

    public String babyId;

    public long date;

    public int gender;
}
