package chat;

import java.util.ArrayList;

/**
 * A chat message as a chat screen hands it to ChatFragment (the inquiry's question shown on top).
 * widgetType: 0 text, 1 images, 4 text with images; subType 1 draws it as a card.
 */
public class ChatMessage {
    public String id;
    public String avatar;
    public String content;
    public long createTime;
    /** 0 sent, 1 sending, 2 failed. */
    public int sendState;
    public int widgetType;
    public int subType;
    public ArrayList<String> imageUrls;
    public ArrayList<String> thumbUrls;
    public boolean fromSelf;
    public boolean read;
    /** A telephone inquiry's question also shows the number to call. */
    public boolean telInquiry;
    public String phone;
    public String inquiryId;
}
