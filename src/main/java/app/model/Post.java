/*
 * Holds an article summary for lists: ids, a category, title, description, read count, image URLs
 * and a time text, and parcels it between Android components. The no-argument constructor fills
 * category, title, description and id with defaults, while the Parcel constructor takes them from
 * the parcel. id is final, so those two constructors are the only places it is set. getCountLabel
 * builds a display string from readCount and timeText.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class Post implements Parcelable {

    public final String id;
    public boolean hot;
    public boolean top;
    public int readCount;
    public long updateTime;
    public List<String> imageUrls;
    public String timeText;
    public String summary;

    /**
     * The parcel stores a category by ordinal, so reordering these constants changes which
     * category existing parcels decode to.
     */
    public enum Category {
        HEALTH,
        EDUCATION
    }

    public Category category;
    public String articleId = "";
    public String title;
    public String description;

    public Post() {
        this.category = Category.HEALTH;
        this.title = "";
        this.description = "";
        this.id = "";
    }

    /**
     * Picks its form by size. Counts above 9999 are divided by 10000 before formatting, so 12345
     * passes 1.2345f to String.format, while 9999 and below append the integer itself. timeText is
     * appended in both cases.
     */
    public final String getCountLabel() {
        if (this.readCount > 9999) {
            StringBuilder sbB = new StringBuilder(String.format("", Float.valueOf(this.readCount / 10000.0f))).append("");
            sbB.append(this.timeText);
            return sbB.toString();
        }
        StringBuilder sbB2 = new StringBuilder(new StringBuilder().append(this.readCount).append("").toString()).append("");
        sbB2.append(this.timeText);
        return sbB2.toString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.articleId);
        // A null category is written as -1 so it can be told apart from ordinal 0.
        parcel.writeInt(this.category == null ? -1 : this.category.ordinal());
        parcel.writeString(this.title);
        parcel.writeString(this.description);
        parcel.writeString(this.id);
        parcel.writeByte(this.hot ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.top ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.readCount);
        parcel.writeLong(this.updateTime);
        parcel.writeStringList(this.imageUrls);
        parcel.writeString(this.timeText);
        parcel.writeString(this.summary);
    }

    public Post(Parcel parcel) {
        this.articleId = parcel.readString();
        int i = parcel.readInt();
        // -1 maps back to null. Any other value indexes values(), so a number outside 0 and 1
        // throws ArrayIndexOutOfBoundsException.
        this.category = i == -1 ? null : Category.values()[i];
        this.title = parcel.readString();
        this.description = parcel.readString();
        this.id = parcel.readString();
        this.hot = parcel.readByte() != 0;
        this.top = parcel.readByte() != 0;
        this.readCount = parcel.readInt();
        this.updateTime = parcel.readLong();
        this.imageUrls = parcel.createStringArrayList();
        this.timeText = parcel.readString();
        this.summary = parcel.readString();
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator() {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            return new Post(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new Post[i];
        }
    };
}
