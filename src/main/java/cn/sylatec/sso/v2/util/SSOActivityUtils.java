/*
 * Starts WeChat authorization: initWechat sets up the login service factory and registers the app
 * id from meta-data with WeChat, storing the IWXAPI in a static field that requestWechatAuth then
 * uses, so initWechat must run first.
 */
package cn.sylatec.sso.v2.util;

import android.app.Activity;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.api.SSOServiceFactory;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat login through the OpenSDK: the answer comes back to the app's wxapi.WXEntryActivity.
 */
public class SSOActivityUtils {
    /**
     * Shared by both methods; null until initWechat has run.
     */
    private static IWXAPI api;

    public static void initWechat(Activity activity) {
        SSOServiceFactory.init(activity);
        String appId = SsoUtils.getAppId(activity);
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    /** Without the WeChat app the user is told so and the screen closes. */
    public static void requestWechatAuth(Activity activity) {
        if (!api.isWXAppInstalled()) {
            ToastUtil.showToast(activity, R.string.sso_about_wechat_not_install);
            activity.finish();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the user-info scope; the state is the package name, which WeChat returns with
        // its answer.
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        api.sendReq(req);
    }
}
