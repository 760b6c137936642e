package cn.sylatec.sso.v2;

import static cn.sylatec.sso.v2.LoginServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSOWeChatLoginActivity;
import cn.sylatec.sso.v2.activity.SSOWeChatRegActivity;
import cn.sylatec.sso.v2.activity.SSOWechatSelectUserActivity;
import cn.sylatec.waike.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat login up to the hand-off to the WeChat app and back through WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    @Rule
    public LoginServerRule rule = new LoginServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SSOWeChatLoginActivity> controller;

    /** Closes the last WeChat login screen, as Android would once it finished. */
    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens WeChat login, lets WeChat come to the front and answer with errCode and code. */
    private SSOWeChatLoginActivity answer(int errCode, String code) {
        close();
        controller = Robolectric.buildActivity(SSOWeChatLoginActivity.class).setup();
        shadowOf(controller.get()).getNextStartedActivityForResult();
        controller.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return controller.restart().resume().get();
    }

    private static <T extends Activity> T next(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void theAuthRequestGoesToTheWechatApp() {
        controller = Robolectric.buildActivity(SSOWeChatLoginActivity.class).setup();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
    }

    @Test
    public void aBoundUserIsLoggedIn() throws Exception {
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-zhangsan");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("zhangsan", SsoAccount.getInstance(app).getUsername());
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void anUnboundUserReachesRegistrationAndThenCompletesAPhone() throws Exception {
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-new");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        final SSOWeChatRegActivity reg = next(login, SSOWeChatRegActivity.class);
        waitFor(() -> reg.findViewById(R.id.wechat_bind) != null);
        assertEquals("新用户", ((TextView) reg.findViewById(R.id.wechat_nickname)).getText().toString());
        reg.findViewById(R.id.wechat_bind).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        assertEquals(SSOCompleteActivity.class.getName(),
                shadowOf(reg).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertFalse(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void withSeveralBoundAccountsTheChosenOneLogsIn() throws Exception {
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-family");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        final SSOWechatSelectUserActivity select = next(login, SSOWechatSelectUserActivity.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        select.findViewById(R.id.phone_step2_next).performClick();
        waitFor(select::isFinishing);
        assertEquals("zhaoliu", SsoAccount.getInstance(app).getUsername());
    }

    @Test
    public void aCancelOrDenyShowsItsMessage() {
        SSOWeChatLoginActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("已取消微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        SSOWeChatLoginActivity denied = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信拒绝了授权", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }
}
