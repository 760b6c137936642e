/*
 * A bound account made Parcelable so that it, or a list of them, can travel between screens in an
 * Intent or Bundle. The parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR rebuilds single instances and arrays on the receiving side. selected
 * travels too, so a choice made on one screen survives the hand-over.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One account bound to a WeChat identity. selected is set on the client only.
 */
public class SSODXYUserBean implements Parcelable {
    public String username;
    public String ticket;
    public String ucAvatar;
    public String nickname;
    public long regTime;
    public boolean mostActive;
    public boolean selected;

    public SSODXYUserBean() {
    }

    protected SSODXYUserBean(Parcel in) {
        username = in.readString();
        ticket = in.readString();
        ucAvatar = in.readString();
        nickname = in.readString();
        regTime = in.readLong();
        // Booleans travel as one byte each, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        mostActive = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    /**
     * Any change to the field order here must be made in the parcel constructor too, or the later
     * fields read the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(ticket);
        dest.writeString(ucAvatar);
        dest.writeString(nickname);
        dest.writeLong(regTime);
        dest.writeByte((byte) (mostActive ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SSODXYUserBean> CREATOR = new Creator<SSODXYUserBean>() {
        @Override
        public SSODXYUserBean createFromParcel(Parcel in) {
            return new SSODXYUserBean(in);
        }

        @Override
        public SSODXYUserBean[] newArray(int size) {
            return new SSODXYUserBean[size];
        }
    };
}
