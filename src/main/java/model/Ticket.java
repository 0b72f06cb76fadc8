package model;

import java.util.List;

/**
 * One bubble of the feedback conversation: the user's own feedback (fromUser, shown on the right,
 * with the user's avatar URL and the feedback type 0..4) or a reply (not fromUser, shown on the
 * left, feedbackType -1). showTime shows the time above the bubble.
 */
public final class Ticket {
    public boolean fromUser;
    public String avatarUrl;
    public int feedbackType = -1;
    public String content;
    public boolean showTime;
    public long time;
    public List<String> imageUrls;
}
