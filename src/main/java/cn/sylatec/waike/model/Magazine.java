/*
 * Magazine entry that Android components can pass to each other as a Parcelable. The Parcel
 * constructor reads typeName, id, author, title and pg in the same order that writeToParcel writes
 * them. CREATOR is the static hook Android uses to rebuild instances.
 */
package cn.sylatec.waike.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Magazine implements Parcelable {

    public String typeName;
    public int id;
    public String author;
    public String title;
    public String pg;

    /**
     * Empty constructor leaves every field at its default for callers that set the fields
     * directly.
     */
    public Magazine() {
    }

    protected Magazine(Parcel in) {
        typeName = in.readString();
        // id is the only int, so it must be read with readInt at the second position, matching
        // writeInt.
        id = in.readInt();
        author = in.readString();
        title = in.readString();
        pg = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeName);
        dest.writeInt(id);
        dest.writeString(author);
        dest.writeString(title);
        dest.writeString(pg);
    }

    public static final Creator<Magazine> CREATOR = new Creator<Magazine>() {
        @Override
        public Magazine createFromParcel(Parcel in) {
            return new Magazine(in);
        }

        @Override
        public Magazine[] newArray(int size) {
            return new Magazine[size];
        }
    };
}
