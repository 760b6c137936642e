/*
 * Parcelable so the WeChat identity can be handed between login screens; the parcel constructor
 * reads the nickname and then the avatar, matching writeToParcel, and CREATOR rebuilds instances
 * and arrays on the other side.
 */
package cn.sylatec.sso.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The WeChat identity shown while registering or binding: nickname and avatar.
 */
public class WechatUserInfoBean implements Parcelable {
    public String nickname;
    public String avatar;

    public WechatUserInfoBean() {
    }

    protected WechatUserInfoBean(Parcel in) {
        nickname = in.readString();
        avatar = in.readString();
    }

    /**
     * The order must stay nickname then avatar; changing only one side would swap the two values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(avatar);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WechatUserInfoBean> CREATOR = new Creator<WechatUserInfoBean>() {
        @Override
        public WechatUserInfoBean createFromParcel(Parcel in) {
            return new WechatUserInfoBean(in);
        }

        @Override
        public WechatUserInfoBean[] newArray(int size) {
            return new WechatUserInfoBean[size];
        }
    };
}
