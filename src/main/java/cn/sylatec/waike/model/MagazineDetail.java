/*
 * Full record of one journal article, carried between Android components as a Parcelable and
 * turned into a short label by getMagazineInfo. writeToParcel and the Parcel constructor move all
 * thirteen fields in the same fixed order. Each field is a string except id, and CREATOR rebuilds
 * instances from a Parcel.
 */
package cn.sylatec.waike.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagazineDetail implements Parcelable {

    public String journal;
    public int id;
    public String pubDate;
    public String author;
    public String vol;
    public String title;
    public String pmid;
    public String ouser;
    public String description;
    public String issue;
    public String year;
    public String fulltexturl;
    public String authors;

    /**
     * Empty constructor leaves every field null or 0 for callers that fill fields directly.
     */
    public MagazineDetail() {
    }

    /**
     * Read order must match writeToParcel field for field, from journal through authors; a
     * mismatch shifts every later value.
     */
    protected MagazineDetail(Parcel in) {
        journal = in.readString();
        id = in.readInt();
        pubDate = in.readString();
        author = in.readString();
        vol = in.readString();
        title = in.readString();
        pmid = in.readString();
        ouser = in.readString();
        description = in.readString();
        issue = in.readString();
        year = in.readString();
        fulltexturl = in.readString();
        authors = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(journal);
        // id is written with writeInt, so the constructor must read it with readInt at this same
        // second position.
        dest.writeInt(id);
        dest.writeString(pubDate);
        dest.writeString(author);
        dest.writeString(vol);
        dest.writeString(title);
        dest.writeString(pmid);
        dest.writeString(ouser);
        dest.writeString(description);
        dest.writeString(issue);
        dest.writeString(year);
        dest.writeString(fulltexturl);
        // A new field needs a write here and a read at the same position in the Parcel
        // constructor.
        dest.writeString(authors);
    }

    public static final Creator<MagazineDetail> CREATOR = new Creator<MagazineDetail>() {

        @Override
        public MagazineDetail createFromParcel(Parcel in) {
            return new MagazineDetail(in);
        }

        @Override
        public MagazineDetail[] newArray(int size) {
            // Lets Android allocate typed arrays when unparcelling several instances at once.
            return new MagazineDetail[size];
        }
    };

    public String getMagazineInfo() {
        // Plain concatenation: with vol "12" and issue "3", the result is the year followed by "
        // Vol. 12(3)". A null field prints as the text null.
        return year + " Vol. " + vol + "(" + issue + ")";
    }
}
