/*
 * Drives the WeChat sign-in screens under Robolectric against the server held by LoginServerRule.
 * answer() opens a WeChat screen, drops the request it sent towards WeChat and sends it to the
 * background. It then delivers a SendAuth.Resp through WXEntryActivity and brings the screen back
 * to the front, and next() builds whatever screen the previous one started for a result. Tests
 * poll with waitFor while server answers arrive on other threads, then check result codes, toasts
 * and the shared SsoAccount. The controller field carries the last opened screen so that close()
 * can end it before the next answer() and after each test.
 */
package cn.sylatec.sso.v2;

import static cn.sylatec.sso.v2.LoginServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.sylatec.library.share.ShareTest;
import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSOWeChatBindActivity;
import cn.sylatec.sso.v2.activity.SSOWeChatLoginActivity;
import cn.sylatec.sso.v2.activity.SSOWeChatRegActivity;
import cn.sylatec.sso.v2.activity.SSOWechatSelectUserActivity;
import cn.sylatec.sso.v2.api.SSOServiceFactory;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.waike.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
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
    /**
     * Each test gets its own rule; tests call fail on it to make one server path answer with an
     * error status before any screen asks that path.
     */
    @Rule
    public LoginServerRule rule = new LoginServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the most recently opened WeChat screen is held. A test that answers twice, such as
     * cancel then deny, has its first screen destroyed before the second opens.
     */
    private ActivityController<? extends Activity> controller;

    @Before
    public void installWechat() throws Exception {
        // Every test starts with WeChat reported as installed; the test of its absence removes the
        // package again inside its own body.
        ShareTest.installWechat();
    }

    /** Closes the last WeChat login screen, as Android would once it finished. */
    @After
    public void close() {
        // Null when a test opened no screen through answer() or the controller field, as the
        // select-screen test does.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Shorthand for the login screen, the usual target of a WeChat answer.
     */
    private SSOWeChatLoginActivity answer(int errCode, String code) {
        return answer(SSOWeChatLoginActivity.class, errCode, code);
    }

    /** Opens a WeChat screen, lets WeChat come to the front and answer with errCode and code. */
    private <T extends Activity> T answer(Class<T> type, int errCode, String code) {
        // Ends the previous screen, if any, so only one WeChat screen is alive when
        // WXEntryActivity hands on the response.
        close();
        ActivityController<T> opened = Robolectric.buildActivity(type).setup();
        controller = opened;
        // Takes the request started at setup off the screen's started-for-result queue, so a later
        // next() reads the screen the response leads to rather than that request.
        shadowOf(controller.get()).getNextStartedActivityForResult();
        // Pausing and stopping mirrors WeChat coming to the front. The screen is restarted only
        // after the response has been delivered, the order Android follows once WXEntryActivity
        // finishes.
        controller.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        // WXEntryActivity receives the response as it would from WeChat and must finish at once,
        // leaving the result to reach the screen that is waiting for it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        return opened.restart().resume().get();
    }

    /**
     * Fails unless parent's next started-for-result screen is exactly type. It builds the new
     * screen from that very intent, so the extras the parent put in reach it.
     */
    private static <T extends Activity> T next(Activity parent, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    @Test
    public void theAuthRequestGoesToTheWechatApp() {
        // Stored in controller so the @After method ends this screen too.
        controller = Robolectric.buildActivity(SSOWeChatLoginActivity.class).setup();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
    }

    @Test
    public void withoutWechatTheLoginScreenSaysSoAndCloses() {
        // With the WeChat package gone the login screen must toast, finish, and start nothing at
        // all.
        shadowOf(app.getPackageManager()).deletePackage("com.tencent.mm");
        controller = Robolectric.buildActivity(SSOWeChatLoginActivity.class).setup();
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aBoundUserIsLoggedIn() throws Exception {
        // This code is one the server binds to a single account; the screen finishes on its own
        // once the login call answers, with RESULT_OK and the account saved.
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-zhangsan");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("zhangsan", SsoAccount.getInstance(app).getUsername());
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void anUnboundUserReachesRegistrationAndThenCompletesAPhone() throws Exception {
        // An unbound code makes the login screen start registration instead of finishing.
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-new");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        final SSOWeChatRegActivity reg = next(login, SSOWeChatRegActivity.class);
        // The bind button only exists once the registration screen has loaded the WeChat user
        // info, so waiting for it also waits for that call.
        waitFor(() -> reg.findViewById(R.id.wechat_bind) != null);
        assertEquals("新用户", ((TextView) reg.findViewById(R.id.wechat_nickname)).getText().toString());
        reg.findViewById(R.id.wechat_bind).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        assertEquals(SSOCompleteActivity.class.getName(),
                shadowOf(reg).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // Pressing bind leads to the completion screen while no account is logged in yet.
        assertFalse(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void withSeveralBoundAccountsTheChosenOneLogsIn() throws Exception {
        // A code bound to two accounts makes the login screen start the account chooser.
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-family");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        final SSOWechatSelectUserActivity select = next(login, SSOWechatSelectUserActivity.class);
        RecyclerView list = (RecyclerView) select.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Next is pressed without touching the list, yet an account logs in, so the chooser
        // arrives with one account already chosen.
        select.findViewById(R.id.phone_step2_next).performClick();
        waitFor(select::isFinishing);
        assertEquals("zhaoliu", SsoAccount.getInstance(app).getUsername());
    }

    @Test
    public void aCancelOrDenyShowsItsMessage() {
        // No waiting is needed: cancel and deny are handled as soon as the screen resumes, without
        // any server call.
        SSOWeChatLoginActivity cancelled = answer(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        assertEquals("已取消微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());
        SSOWeChatLoginActivity denied = answer(BaseResp.ErrCode.ERR_AUTH_DENIED, null);
        assertEquals("微信拒绝了授权", ShadowToast.getTextOfLatestToast());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void anotherWechatErrorClosesTheLoginAndTheBindingWithAMessage() {
        SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_SENT_FAILED, null);
        assertEquals("微信授权失败", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isFinishing());
        // The bind screen acts for a logged-in user, so a saved token comes first; on any other
        // WeChat error it finishes with RESULT_CANCELED.
        SSOUserBean user = new SSOUserBean();
        user.token = "0123456789abcdef0123456789abcdef";
        SsoAccount.getInstance(app).saveUser(user);
        SSOWeChatBindActivity bind = answer(SSOWeChatBindActivity.class, BaseResp.ErrCode.ERR_UNSUPPORT, null);
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }

    @Test
    public void aServerErrorOnTheCheckOrTheLoginClosesTheLoginWithAMessage() throws Exception {
        for (String path : new String[] {"/api/wechat/check", "/api/wechat/login"}) {
            // Each round makes one of the two login calls fail with status 500, then runs the same
            // bound-account login.
            rule.fail(path, 500);
            // Cleared per round so the toast checked belongs to this round and not the previous
            // one.
            ShadowToast.reset();
            final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-zhangsan");
            waitFor(login::isFinishing);
            assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void withoutTheWechatUserInfoRegistrationClosesWithAMessage() throws Exception {
        for (int status : new int[] {500, 0}) { // an error status, then no answer at all
            rule.fail("/api/wechat/userinfo", status);
            final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-new");
            waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
            // Cleared only once the login screen has handed over, so the toast checked is the
            // registration screen's own.
            ShadowToast.reset();
            final SSOWeChatRegActivity reg = next(login, SSOWeChatRegActivity.class);
            waitFor(reg::isFinishing);
            assertEquals("网络错误，请稍后重试", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void nextWithoutAChosenAccountAsksForOneAndStays() {
        SSOServiceFactory.init(app); // as the WeChat login screen does before it opens this one
        SSOWechatSelectUserActivity select = Robolectric.buildActivity(SSOWechatSelectUserActivity.class).setup().get();
        select.findViewById(R.id.phone_step2_next).performClick();
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void leavingTheAccountCompletionAfterBindingLoginClosesTheLoadingDialog() throws Exception {
        // The completion screen is started after the bind login. Cancelling it and then running
        // the main looper must leave no loading dialog on the registration screen.
        final SSOWeChatRegActivity reg = bindExistingAccount("lisi", "lisi2019");
        waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        shadowOf(reg).receiveResult(new Intent(reg, SSOCompleteActivity.class), Activity.RESULT_CANCELED, null);
        // Runs the main-thread work queued by the cancelled result, including the dialog's
        // dismissal.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reg.getSupportFragmentManager().findFragmentByTag("LoadingDialogFragment"));
    }

    /** A new WeChat user on the registration screen binds the existing account it names. */
    private SSOWeChatRegActivity bindExistingAccount(String username, String password) throws Exception {
        // Uses the same unbound code as the registration test, then switches the screen to its
        // existing-account form.
        final SSOWeChatLoginActivity login = answer(BaseResp.ErrCode.ERR_OK, "wxcode-new");
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        final SSOWeChatRegActivity reg = next(login, SSOWeChatRegActivity.class);
        waitFor(() -> reg.findViewById(R.id.tab_dxy_yes) != null);
        reg.findViewById(R.id.tab_dxy_yes).performClick();
        // The username and password fields appear only after the tab switch, hence the wait.
        waitFor(() -> reg.findViewById(R.id.wechat_username) != null);
        ((TextView) reg.findViewById(R.id.wechat_username)).setText(username);
        ((TextView) reg.findViewById(R.id.wechat_password)).setText(password);
        reg.findViewById(R.id.wechat_bind).performClick();
        return reg;
    }

    @Test
    public void anUnboundUserCanBindAnExistingAccountInstead() throws Exception {
        // Binding an existing account logs that account in directly, so registration finishes with
        // RESULT_OK without starting the completion screen.
        final SSOWeChatRegActivity reg = bindExistingAccount("wangwu", "wangwu888");
        waitFor(reg::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("wangwu", SsoAccount.getInstance(app).getUsername());
    }

    @Test
    public void aLoggedInUserBindsWechatAndTheLoginEventSaysSo() throws Exception {
        SSOUserBean user = new SSOUserBean();
        user.token = "0123456789abcdef0123456789abcdef";
        user.username = "zhaoliu";
        // The bind screen needs a logged-in user; the username lets the bind succeed for this
        // account.
        SsoAccount.getInstance(app).saveUser(user);
        LoginTest.LoginListener listener = new LoginTest.LoginListener();
        EventBus.getDefault().register(listener);
        final SSOWeChatBindActivity bind = answer(SSOWeChatBindActivity.class, BaseResp.ErrCode.ERR_OK, "wxcode-new");
        waitFor(bind::isFinishing);
        // Unregistered before the assertions so the listener never stays on the default EventBus
        // into later tests, even when an assertion fails.
        EventBus.getDefault().unregister(listener);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(Activity.RESULT_OK, listener.received.value);
    }
}
