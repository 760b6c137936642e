/*
 * Screen that shows a fixed layout under the WeChat account title, and turns on the action bar's
 * up arrow only when the theme provides an action bar.
 */
package cn.sylatec.waike.activity;

import android.os.Bundle;

import cn.sylatec.waike.R;

/**
 * Shows the app's WeChat official account.
 */
public class WechatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat);
        setTitle(R.string.setting_wechat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }
}
