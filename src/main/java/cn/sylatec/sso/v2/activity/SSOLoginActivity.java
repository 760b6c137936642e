/*
 * Hosts the login fragments in one container and routes every outcome to a single exit. Fragments
 * call onSwitchFragment through LoginSwitchListener to swap phone and account login, while the
 * register and WeChat buttons start child screens for a result. onActivityResult turns any
 * RESULT_OK from those children, or from the request codes 303 and 202, into onLoginSuccess.
 * onLoginSuccess posts the sticky event, sets RESULT_OK and finishes.
 */
package cn.sylatec.sso.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.dialog.LoginAccountFragment;
import cn.sylatec.sso.v2.dialog.PhoneLoginFragment;
import cn.sylatec.sso.v2.event.SSOLoginEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The login screen: phone login (0) or account login (1), the ways to register or to log in with
 * WeChat, and the about page. Every way that ends logged in posts a sticky SSOLoginEvent and finishes.
 */
public class SSOLoginActivity extends ToolbarBaseActivity implements LoginSwitchListener {
    /**
     * Results for these request codes count as a completed login in onActivityResult.
     */
    private static final int REQUEST_REGISTER = 200;
    private static final int REQUEST_WECHAT = 600;

    /**
     * Starts without asking for a result, so this caller learns of a login only through the sticky
     * SSOLoginEvent.
     */
    public static void startLogin(Activity activity) {
        activity.startActivity(new Intent(activity, SSOLoginActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_login);
        // On recreation the fragment manager restores the shown fragment itself; replacing it
        // again would drop that fragment's state.
        if (savedInstanceState == null) {
            onSwitchFragment(0);
        }
        findViewById(R.id.sso_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SSOLoginActivity.this, SSORegActivity.class),
                        REQUEST_REGISTER);
            }
        });
        findViewById(R.id.sso_wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SSOLoginActivity.this, SSOWeChatLoginActivity.class),
                        REQUEST_WECHAT);
            }
        });
        findViewById(R.id.sso_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SSOLoginActivity.this, SSOAboutDXYActivity.class));
            }
        });
    }

    @Override
    public void onSwitchFragment(int index) {
        // Any index other than 0 selects the account login.
        Fragment fragment = index == 0 ? PhoneLoginFragment.newInstance()
                : LoginAccountFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    public void onLoginSuccess() {
        // Sticky so that a subscriber that registers after this screen has finished still receives
        // the event.
        EventBus.getDefault().postSticky(new SSOLoginEvent(RESULT_OK));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 303: account completed after a password login; 202: password set for an unregistered phone
     * (both log in). super passes the phone fragment's own requests (102) on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result other than RESULT_OK, such as a cancelled registration, leaves this screen
        // open.
        if (resultCode == RESULT_OK && (requestCode == 303 || requestCode == 202
                || requestCode == REQUEST_REGISTER || requestCode == REQUEST_WECHAT)) {
            onLoginSuccess();
        }
    }
}
