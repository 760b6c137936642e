/*
 * Shows a WeChat user's avatar and nickname: the constructor inflates the row layout into this
 * view and finds its two children, and setUserInfo fills them, loading the avatar through Glide.
 */
package cn.sylatec.sso.v2.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.model.WechatUserInfoBean;

import com.bumptech.glide.Glide;

/**
 * The WeChat identity being registered or bound: avatar and nickname.
 */
public class DXYWechatUserView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nicknameView;

    public DXYWechatUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root adds the layout's views as children, so the lookups
        // below find them.
        inflate(context, R.layout.sso_custom_view_wechat_user, this);
        avatarView = (ImageView) findViewById(R.id.wechat_avatar);
        nicknameView = (TextView) findViewById(R.id.wechat_nickname);
    }

    /** null shows nothing. */
    public void setUserInfo(WechatUserInfoBean userInfo) {
        if (userInfo == null) {
            return;
        }
        // A null nickname shows empty text.
        nicknameView.setText(userInfo.nickname);
        // Without an avatar URL the image view keeps whatever it showed before.
        if (!TextUtils.isEmpty(userInfo.avatar)) {
            Glide.with(getContext()).load(userInfo.avatar).into(avatarView);
        }
    }
}
