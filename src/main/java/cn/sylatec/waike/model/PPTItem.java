/*
 * One slide of an article's picture set, holding imgsrc, title and pos strings, sent between
 * Android components as a Parcelable. The Parcel constructor reads the three strings in the order
 * writeToParcel writes them, so the two must change together.
 */
package cn.sylatec.waike.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PPTItem implements Parcelable {

    public String imgsrc;
    public String title;
    public String pos;

    public PPTItem() {
    }

    protected PPTItem(Parcel in) {
        imgsrc = in.readString();
        title = in.readString();
        pos = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imgsrc);
        dest.writeString(title);
        dest.writeString(pos);
    }

    /**
     * CREATOR is the static hook Android uses to rebuild PPTItem objects, for example inside
     * ArticleBean.ppts lists.
     */
    public static final Creator<PPTItem> CREATOR = new Creator<PPTItem>() {
        @Override
        public PPTItem createFromParcel(Parcel in) {
            return new PPTItem(in);
        }

        @Override
        public PPTItem[] newArray(int size) {
            return new PPTItem[size];
        }
    };
}
