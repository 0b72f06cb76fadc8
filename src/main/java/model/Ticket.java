package model;

import java.util.List;

/**
 * One bubble of the feedback conversation: the user's own feedback (read, shown on the right, with
 * the user's avatar URL in title and the feedback type 0..4 in priority) or a reply (not read,
 * shown on the left, priority -1). pinned shows the time above the bubble.
 */
public final class Ticket {
    public boolean read;
    public String title;
    public int priority = -1;
    public String body;
    public boolean pinned;
    public long date;
    public List<String> recipients;
}
