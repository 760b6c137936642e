/*
 * Robolectric tests that drive the account screens end to end against the login server that
 * LoginServerRule installs as the app's proxy. A test types into views, taps buttons, and uses
 * waitFor to idle the main looper until the server's answer has been handled. Because Robolectric
 * does not start or chain activities by itself, next builds the child screen from the intent its
 * parent started for a result, and returnResult hands the child's result back. A flow's screens
 * are walked in the same order a user would take. The SMS and image codes are read from
 * rule.server, so no test needs to know them in advance.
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
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.sylatec.sso.v2.activity.SSOAboutDXYActivity;
import cn.sylatec.sso.v2.activity.SSOCompleteActivity;
import cn.sylatec.sso.v2.activity.SSODXYServiceTermsActivity;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.activity.SSOPwdActivity;
import cn.sylatec.sso.v2.activity.SSOPwdPhoneActivity;
import cn.sylatec.sso.v2.activity.SSOPwdResetActivity;
import cn.sylatec.sso.v2.activity.SSORegActivity;
import cn.sylatec.sso.v2.activity.SSORegSubmitActivity;
import cn.sylatec.sso.v2.activity.SSOUplinkSMSActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration, account completion, password reset and the uplink SMS, each from its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {
    /**
     * A new rule per test starts a fresh server and logs the shared SsoAccount out before each
     * test.
     */
    @Rule
    public LoginServerRule rule = new LoginServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The activity that parent started for a result, started from that intent. */
    private static <T extends Activity> T next(Activity parent, Class<T> type) {
        // This pops the request, so calling it twice for one start fails. The waits elsewhere use
        // peek so the request is still there for this call.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        // Building from the started intent keeps the extras the parent passed, such as the phone
        // or username.
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands child's result to parent as Android would. */
    private static void returnResult(Activity parent, Activity child, Class<?> type) {
        ShadowActivity shadowChild = shadowOf(child);
        // Robolectric looks up the request code the parent used for an intent to type, so type
        // must be the class the parent actually started.
        shadowOf(parent).receiveResult(new Intent(parent, type), shadowChild.getResultCode(),
                shadowChild.getResultIntent());
    }

    private void sendCode(final Activity activity, String phone) throws Exception {
        // The toast is reset so the wait below ends only on a toast produced by this tap, not by
        // an earlier one.
        ShadowToast.reset();
        type(activity, R.id.phone, phone);
        activity.findViewById(R.id.custom_code_btn).performClick();
        // The send-code reply arrives on a network thread, and the screen reports it with a toast.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void registrationFromTheLoginScreenEndsLoggedIn() throws Exception {
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        login.findViewById(R.id.sso_register).performClick();
        final SSORegActivity reg = next(login, SSORegActivity.class);
        sendCode(reg, "13900000009");
        // The server keeps the code it generated for each phone, so the test reads the real one
        // back.
        type(reg, R.id.custom_code, rule.server.codeFor("13900000009"));
        reg.findViewById(R.id.next_btn).performClick();
        // Peek leaves the request in place for next to take.
        waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);

        final SSORegSubmitActivity submit = next(reg, SSORegSubmitActivity.class);
        type(submit, R.id.password, "newpass99");
        submit.findViewById(R.id.phone_step3_submit).performClick();
        waitFor(submit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(submit).getResultCode());
        // Registration logs the new account in with the phone number as its username.
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
        assertEquals("13900000009", SsoAccount.getInstance(app).getUsername());

        // Results are returned innermost first: submit's OK finishes reg, and reg's result then
        // finishes login.
        returnResult(reg, submit, SSORegSubmitActivity.class);
        assertTrue(reg.isFinishing());
        returnResult(login, reg, SSORegActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void backingOutOfTheSubmitScreenKeepsRegistrationOpen() throws Exception {
        final SSORegActivity reg = Robolectric.buildActivity(SSORegActivity.class).setup().get();
        sendCode(reg, "13900000002");
        type(reg, R.id.custom_code, rule.server.codeFor("13900000002"));
        reg.findViewById(R.id.next_btn).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivityForResult() != null);
        // A canceled result with no data stands for the user backing out of the submit screen.
        shadowOf(reg).receiveResult(new Intent(reg, SSORegSubmitActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(reg.isFinishing());
    }

    @Test
    public void aWrongRegistrationCodeIsRefused() throws Exception {
        final SSORegActivity reg = Robolectric.buildActivity(SSORegActivity.class).setup().get();
        sendCode(reg, "13900000008");
        // The chosen code always differs from the real one: if the real code happens to be 000000,
        // 111111 is typed instead.
        String wrong = rule.server.codeFor("13900000008").equals("000000") ? "111111" : "000000";
        type(reg, R.id.custom_code, wrong);
        ShadowToast.reset();
        reg.findViewById(R.id.next_btn).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // No next screen was started for a wrong code.
        assertNull(shadowOf(reg).getNextStartedActivityForResult());
    }

    @Test
    public void anUnregisteredPhoneGoesOnToSetAPassword() throws Exception {
        final SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        sendCode(login, "13900000007");
        type(login, R.id.custom_code, rule.server.codeFor("13900000007"));
        // The login button with an SMS code for an unregistered phone leads on to the password
        // screen instead of logging in.
        login.findViewById(R.id.sso_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        SSORegSubmitActivity submit = next(login, SSORegSubmitActivity.class);
        type(submit, R.id.password, "newpass77");
        submit.findViewById(R.id.phone_step3_submit).performClick();
        waitFor(submit::isFinishing);
        returnResult(login, submit, SSORegSubmitActivity.class);
        assertTrue(login.isFinishing());
        assertEquals("13900000007", SsoAccount.getInstance(app).getUsername());
    }

    @Test
    public void anAccountWithoutPhoneIsCompletedBeforeItCountsAsLoggedIn() throws Exception {
        final SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        login.findViewById(R.id.tab_account).performClick();
        // The account tab's fields are looked up until they exist, rather than assumed to be there
        // right after the click.
        waitFor(() -> login.findViewById(R.id.sso_username) != null);
        type(login, R.id.sso_username, "lisi");
        type(login, R.id.sso_password, "lisi2019");
        login.findViewById(R.id.sso_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        // Valid credentials alone do not log this account in, because it has no phone yet.
        assertFalse(SsoAccount.getInstance(app).isLoggedIn());

        final SSOCompleteActivity complete = next(login, SSOCompleteActivity.class);
        type(complete, R.id.phone, "13900000006");
        complete.findViewById(R.id.custom_code_btn).performClick();
        // This screen is waited on through the server's stored code rather than a toast.
        waitFor(() -> rule.server.codeFor("13900000006") != null);
        type(complete, R.id.custom_code, rule.server.codeFor("13900000006"));
        complete.findViewById(R.id.phone_step2_next).performClick();
        waitFor(complete::isFinishing);
        returnResult(login, complete, SSOCompleteActivity.class);
        assertTrue(login.isFinishing());
        assertTrue(SsoAccount.getInstance(app).isLoggedIn());
    }

    @Test
    public void passwordResetReplacesThePassword() throws Exception {
        final SSOPwdActivity pwd = Robolectric.buildActivity(SSOPwdActivity.class).setup().get();
        type(pwd, R.id.sso_username, "zhangsan");
        pwd.findViewById(R.id.next_btn).performClick();
        waitFor(() -> shadowOf(pwd).peekNextStartedActivityForResult() != null);
        final SSOPwdPhoneActivity phone = next(pwd, SSOPwdPhoneActivity.class);
        // The code is read for the phone the server links to this username, since the phone screen
        // sends it there.
        type(phone, R.id.custom_code, rule.server.codeFor("13800000001"));
        phone.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> shadowOf(phone).peekNextStartedActivityForResult() != null);
        final SSOPwdResetActivity reset = next(phone, SSOPwdResetActivity.class);
        type(reset, R.id.password, "changed456");
        reset.findViewById(R.id.phone_step3_submit).performClick();
        waitFor(reset::isFinishing);
        // Reset ends with RESULT_OK, and the chained results then finish both earlier screens.
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        returnResult(phone, reset, SSOPwdResetActivity.class);
        returnResult(pwd, phone, SSOPwdPhoneActivity.class);
        assertTrue(pwd.isFinishing());

        final SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        login.findViewById(R.id.tab_account).performClick();
        waitFor(() -> login.findViewById(R.id.sso_username) != null);
        type(login, R.id.sso_username, "zhangsan");
        type(login, R.id.sso_password, "zhangsan123");
        ShadowToast.reset();
        login.findViewById(R.id.sso_login).performClick();
        // The old password must now be refused with the server's error message.
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.sso_password, "changed456");
        login.findViewById(R.id.sso_login).performClick();
        // The new password logs in, which finishes the login screen.
        waitFor(login::isFinishing);
    }

    @Test
    public void uplinkSmsReturnsTheKeyOnceTheServerGotTheMessage() throws Exception {
        ActivityController<SSOUplinkSMSActivity> controller = openUplinkAndSend();
        final SSOUplinkSMSActivity uplink = controller.get();
        // Tapping send opens the SMS app with the server's number and a body the server chose.
        Intent sms = shadowOf(uplink).getNextStartedActivity();
        assertEquals("smsto:1069000088", sms.getDataString());

        // This tells the server that the message arrived, as if the phone had sent that body to
        // that number.
        rule.server.receiveSms("13900000005", "1069000088", sms.getStringExtra("sms_body"));
        // Pausing and resuming, as when the user comes back from the SMS app, makes the screen ask
        // the server again.
        controller.pause().resume();
        waitFor(uplink::isFinishing);
        Intent result = shadowOf(uplink).getResultIntent();
        assertEquals("13900000005", result.getStringExtra("phone"));
        // The result carries the phone and a non-empty key for the caller.
        assertFalse(result.getStringExtra("key").isEmpty());
    }

    @Test
    public void aCheckPendingWhenTheUplinkScreenGoesAwayShowsNothing() throws Exception {
        ActivityController<SSOUplinkSMSActivity> controller = openUplinkAndSend();
        // The screen is taken through to destroy while its check may still be pending.
        controller.pause().resume().pause().stop().destroy();
        // The 3 s wait plus idling lets a late answer reach the main looper. No AlertDialog may be
        // shown for a screen that is gone, and a null latest dialog also passes.
        Thread.sleep(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /** Opens the uplink screen for 13900000005 and taps send once it may be tapped. */
    private ActivityController<SSOUplinkSMSActivity> openUplinkAndSend() throws Exception {
        Intent intent = new Intent(app, SSOUplinkSMSActivity.class).putExtra("phone", "13900000005");
        ActivityController<SSOUplinkSMSActivity> controller =
                Robolectric.buildActivity(SSOUplinkSMSActivity.class, intent).setup();
        final SSOUplinkSMSActivity uplink = controller.get();
        // The send button starts disabled, so the test waits until it is enabled before tapping
        // it.
        waitFor(() -> uplink.findViewById(R.id.sso_uplink_notify_send_sms).isEnabled());
        uplink.findViewById(R.id.sso_uplink_notify_send_sms).performClick();
        return controller;
    }

    @Test
    public void termsOpenReadOnlyFromTheProtocolLabelAndTheAgreeVariantRecordsTheAgreement() {
        SSORegActivity reg = Robolectric.buildActivity(SSORegActivity.class).setup().get();
        reg.findViewById(R.id.user_protocol_text).performClick();
        Intent terms = shadowOf(reg).getNextStartedActivity();
        SSODXYServiceTermsActivity readOnly =
                Robolectric.buildActivity(SSODXYServiceTermsActivity.class, terms).setup().get();
        // Opened from the protocol label without show_bottom, the terms screen hides its agree bar
        // and shows the agreement title.
        assertEquals(View.GONE, readOnly.findViewById(R.id.bottomLayout).getVisibility());
        assertEquals("微刊 用户协议", readOnly.getTitle().toString());

        // The show_bottom extra selects the agree variant.
        Intent agreeIntent = new Intent(app, SSODXYServiceTermsActivity.class).putExtra("show_bottom", true);
        SSODXYServiceTermsActivity agree =
                Robolectric.buildActivity(SSODXYServiceTermsActivity.class, agreeIntent).setup().get();
        agree.findViewById(R.id.btn_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(agree).getResultCode());
        // Agreeing stores the flag in the SSO preferences as well as returning RESULT_OK.
        assertTrue(app.getSharedPreferences("dxy_sso_v2", Context.MODE_PRIVATE)
                .getBoolean("pref_sso_agreement_agreed", false));
    }

    @Test
    public void aboutPageFromTheLoginScreenShowsTheVersionAndOpensTheTerms() {
        SSOLoginActivity login = Robolectric.buildActivity(SSOLoginActivity.class).setup().get();
        login.findViewById(R.id.sso_about).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        SSOAboutDXYActivity about = Robolectric.buildActivity(SSOAboutDXYActivity.class, intent).setup().get();
        // The version label joins the app's version name and code in the given format.
        assertEquals("版本 1.0（1）", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        about.findViewById(R.id.clause).performClick();
        assertEquals(SSODXYServiceTermsActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }
}
