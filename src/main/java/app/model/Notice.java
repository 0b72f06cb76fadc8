package app.model;

import java.util.List;

public final class Notice {
    public String title;
    public String content;
    public long time;
    public boolean read;
    public List<String> recipients;
    public boolean expanded = false;
    public int position = -1;
}
