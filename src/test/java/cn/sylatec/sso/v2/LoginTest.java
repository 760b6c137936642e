/*
 * Robolectric tests for SSOLoginActivity's password, captcha and SMS-code logins against the
 * server from LoginServerRule. A test opens the screen, fills in the fields and taps login, then
 * uses waitFor until the activity finishes or a toast appears. It then checks what SsoAccount
 * saved and, for the first test, the EventBus event a listener received. openAccountLogin switches
 * to the account tab and waits for its fields, so submitPassword must only be called on its
 * result.
 */
package cn.sylatec.sso.v2;

import static cn.sylatec.sso.v2.LoginServerRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.legacy.LegacyIntHolder;
import cn.sylatec.sso.v2.widget.DXYPasswordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public LoginServerRule rule = new LoginServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Listens as BaseActivity does, for LegacyIntHolder; the login event is one. */
    public static class LoginListener {
        /**
         * This holds the last event seen. It stays null if none was posted while the listener was
         * registered.
         */
        LegacyIntHolder received;

        @Subscribe
        public void onEvent(LegacyIntHolder event) {
            received = event;
        }
    }

    private SSOLoginActivity openAccountLogin() throws Exception {
        final SSOLoginActivity activity = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        activity.findViewById(R.id.tab_account).performClick();
        waitFor(() -> activity.findViewById(R.id.sso_username) != null);
        return activity;
    }

    private void submitPassword(SSOLoginActivity activity, String account, String password) {
        ((TextView) activity.findViewById(R.id.sso_username)).setText(account);
        ((TextView) activity.findViewById(R.id.sso_password)).setText(password);
        activity.findViewById(R.id.sso_login).performClick();
    }

    @Test
    public void passwordLoginSavesTheUserAndPostsTheLoginEventThenLogoutClearsIt() throws Exception {
        LoginListener listener = new LoginListener();
        // The listener is registered before the login starts so it cannot miss the event.
        EventBus.getDefault().register(listener);
        final SSOLoginActivity activity = openAccountLogin();
        submitPassword(activity, "zhangsan", "zhangsan123");
        waitFor(activity::isFinishing);

        SsoAccount account = SsoAccount.getInstance(app);
        assertTrue(account.isLoggedIn());
        assertEquals("zhangsan", account.getUsername());
        // The avatar address comes from the server's user record.
        assertEquals("http://auth.test.sylatec.example/avatars/48/zhangsan.png", account.getAvatarBigUrl());
        EventBus.getDefault().unregister(listener);
        // The login event carries RESULT_OK as its value.
        assertEquals(Activity.RESULT_OK, listener.received.value);

        account.clearLogin();
        assertFalse(account.isLoggedIn());
        // After logout the getters return empty strings, not null.
        assertEquals("", account.getUsername());
        assertEquals("", account.getAvatarBigUrl());
    }

    @Test
    public void thePasswordIsMaskedUntilTheToggleShowsIt() throws Exception {
        DXYPasswordView password = (DXYPasswordView) openAccountLogin().findViewById(R.id.sso_password);
        password.setText("zhangsan123");
        // The password field starts masked, and toggleVisibility swaps its transformation method
        // away from the masking one.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        password.toggleVisibility();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndSavesNothing() throws Exception {
        final SSOLoginActivity activity = openAccountLogin();
        submitPassword(activity, "zhangsan", "wrongpass");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(SsoAccount.getInstance(app).isLoggedIn());
        // A failed login keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void afterRepeatedFailuresTheCaptchaFromTheImageLetsTheLoginThrough() throws Exception {
        final SSOLoginActivity activity = openAccountLogin();
        // Each failure's toast is awaited, so the three attempts reach the server one after
        // another; the server's answer to the fourth attempt opens the captcha dialog.
        for (int i = 0; i < 3; i++) {
            ShadowToast.reset();
            submitPassword(activity, "zhangsan", "wrongpass");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        }
        submitPassword(activity, "zhangsan", "zhangsan123");
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The test waits for both the fragment and the server's captcha, because it needs the code
        // the server generated for this login path.
        waitFor(() -> fm.findFragmentByTag("CaptchaDialogFragment") != null
                && rule.server.captchaFor("/api/login/v2") != null);
        assertEquals("请输入图片验证码", ShadowToast.getTextOfLatestToast());
        // Even the correct password does not log in until the captcha is answered.
        assertFalse(SsoAccount.getInstance(app).isLoggedIn());

        AlertDialog dialog = (AlertDialog) ((DialogFragment) fm.findFragmentByTag("CaptchaDialogFragment")).getDialog();
        ((EditText) dialog.findViewById(R.id.sso_code)).setText(rule.server.captchaFor("/api/login/v2"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void phoneLoginWithTheSmsCodeTheServerSent() throws Exception {
        final SSOLoginActivity activity = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.phone)).setText("13800000003");
        activity.findViewById(R.id.custom_code_btn).performClick();
        // The test waits for the confirmation toast so the server has issued a code before it is
        // read back.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) activity.findViewById(R.id.custom_code)).setText(rule.server.codeFor("13800000003"));
        activity.findViewById(R.id.sso_login).performClick();
        waitFor(activity::isFinishing);
        // The server answers this phone with an existing account, so the saved username comes from
        // the server, not from what was typed.
        assertEquals("wangwu", SsoAccount.getInstance(app).getUsername());
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
    }
}
