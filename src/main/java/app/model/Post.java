package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class Post implements Parcelable {

    public final String id;
    public boolean liked;
    public boolean pinned;
    public int count;
    public long time;
    public List<String> tags;
    public String content;
    public String summary;

    public enum Category {
        HEALTH,
        EDUCATION
    }

    public Category category;
    public String title = "";
    public String author;
    public String cover;

    public Post() {
        this.category = Category.HEALTH;
        this.author = "";
        this.cover = "";
        this.id = "";
    }

    public final String getCountLabel() {
        if (this.count > 9999) {
            StringBuilder sbB = new StringBuilder(String.format("", Float.valueOf(this.count / 10000.0f))).append("");
            sbB.append(this.content);
            return sbB.toString();
        }
        StringBuilder sbB2 = new StringBuilder(new StringBuilder().append(this.count).append("").toString()).append("");
        sbB2.append(this.content);
        return sbB2.toString();
    }

    @Override // android.os.Parcelable
    public final int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.title);
        parcel.writeInt(this.category == null ? -1 : this.category.ordinal());
        parcel.writeString(this.author);
        parcel.writeString(this.cover);
        parcel.writeString(this.id);
        parcel.writeByte(this.liked ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.count);
        parcel.writeLong(this.time);
        parcel.writeStringList(this.tags);
        parcel.writeString(this.content);
        parcel.writeString(this.summary);
    }

    public Post(Parcel parcel) {
        this.title = parcel.readString();
        int i = parcel.readInt();
        this.category = i == -1 ? null : Category.values()[i];
        this.author = parcel.readString();
        this.cover = parcel.readString();
        this.id = parcel.readString();
        this.liked = parcel.readByte() != 0;
        this.pinned = parcel.readByte() != 0;
        this.count = parcel.readInt();
        this.time = parcel.readLong();
        this.tags = parcel.createStringArrayList();
        this.content = parcel.readString();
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
