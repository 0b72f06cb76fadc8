package app.model;

public final class Reminder {
    public String title;
    public String imageUrl;
    public float price;

    public boolean checkable;
}
