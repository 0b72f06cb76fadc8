package app.model;

/** One system message of the message list (message/list.do records). */
public final class MessageModel {
    public int messageId;
    public String title;
    public String content;
    /** 0 opened, 1 renewed, 2 doctor interpretation, 3 system interpretation, 4 interpretation invalid. */
    public int messageType;
    public boolean read;
    public String timeText;
    /** The page the message opens ("report": the report of targetId); empty for none. */
    public String pageMark;
    public String targetId;
}
