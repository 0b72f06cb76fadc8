package app.model;

public final class Reminder {
    public String title;
    public String note;
    public float amount;

    public boolean done;
}
