/*
 * Receives results that WeChat sends back to the app. The first intent and every later one go
 * through handle, which builds an API object with the app id from SsoUtils and lets the SDK
 * dispatch to onReq or onResp. Every path shown ends in finish. Login answers are posted as sticky
 * EventBus events, so a screen that subscribes after this activity has closed still receives them.
 */
package cn.sylatec.waike.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.sylatec.library.share.api.wechat.WechatShare;
import cn.sylatec.sso.v2.util.SsoUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat returns here. An auth answer is posted sticky for the WeChat login and bind screens; a
 * share answer goes to the share library.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // When the SDK does not recognise the intent, no callback will follow, so the screen
        // closes at once.
        if (!WXAPIFactory.createWXAPI(this, SsoUtils.getAppId(this), false).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().postSticky(resp);
        } else {
            WechatShare.onShareResp(resp);
        }
        finish();
    }
}
