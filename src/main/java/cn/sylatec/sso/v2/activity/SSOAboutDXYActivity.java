/*
 * Shows an about screen with the host app's version, icon and four link rows, each wired to an
 * action in onCreate. The website and email rows pass a URI from string resources to openLink,
 * which fires an ACTION_VIEW intent and swallows any failure. The terms row opens
 * SSODXYServiceTermsActivity. The remaining row copies an ID string to the clipboard, then offers
 * in a dialog to launch an external app through openWechat, which shows a toast if that launch
 * throws.
 */
package cn.sylatec.sso.v2.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sylatec.sso.v2.R;
import cn.sylatec.sso.v2.util.SsoUtils;
import cn.sylatec.sso.v2.util.ToastUtil;
import cn.sylatec.sso.v2.widget.DXYAboutItemView;

public class SSOAboutDXYActivity extends ToolbarBaseActivity {

    /**
     * Copies the string resource to the clipboard as plain text, skipping the copy when no
     * clipboard service is returned. The confirmation dialog is shown in either case, so it can
     * appear even when nothing was copied.
     */
    private void copyWechatId(final Context context) {
        String wechatId = context.getString(R.string.sso_about_wechat_url);
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(
                CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, wechatId));
        }
        new AlertDialog.Builder(context, R.style.SSOAlertTheme)
                .setMessage(R.string.sso_about_wechat_copy)
                .setPositiveButton(R.string.sso_about_wechat_open_wechat_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openWechat(context);
                            }
                        })
                .setNegativeButton(R.string.sso_about_wechat_open_wechat_no,
                        new DialogInterface.OnClickListener() {
                            // The negative button has no extra work; AlertDialog already dismisses
                            // itself on any button click.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .show();
    }

    private void openLink(Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // EXTRA_APPLICATION_ID, set to this package name, lets a browser reuse the same window
            // for repeated links from this app instead of opening a new one each time.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            // Any Throwable is swallowed, for example when no app handles the URI (such as a
            // mailto link with no mail app installed), so the tap silently does nothing.
            startActivity(intent);
        } catch (Throwable ignored) {
        }
    }

    private void openWechat(Context context) {
        try {
            // Builds an explicit MAIN/LAUNCHER intent for a fixed package and activity.
            // FLAG_ACTIVITY_NEW_TASK is added because the parameter is a plain Context, which need
            // not be an Activity.
            Intent intent = new Intent();
            ComponentName cmp = new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.LauncherUI");
            intent.setAction("android.intent.action.MAIN");
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            context.startActivity(intent);
        } catch (Exception e) {
            // Reached when startActivity throws because that component is not installed, so the
            // user sees a not-installed toast instead of a crash.
            ToastUtil.showToast(context, R.string.sso_about_wechat_not_install);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sso_activity_about_dxy);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
        }
        TextView versionView = findViewById(R.id.app_version);
        // The version resource takes two format arguments, the version name first and then the
        // version code.
        versionView.setText(getString(R.string.sso_about_version,
                SsoUtils.getVersionName(this), SsoUtils.getVersionCode(this)));
        ImageView iconView = findViewById(R.id.app_icon);
        // Uses the icon declared for the hosting application, so the screen shows whichever app
        // includes this module.
        iconView.setImageResource(getApplicationInfo().icon);
        DXYAboutItemView www = findViewById(R.id.www);
        www.setOnLinkClickListener(new DXYAboutItemView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                openLink(Uri.parse(getString(R.string.sso_about_www_url)));
            }
        });
        DXYAboutItemView wechat = findViewById(R.id.wechat);
        wechat.setOnLinkClickListener(new DXYAboutItemView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                copyWechatId(SSOAboutDXYActivity.this);
            }
        });
        DXYAboutItemView email = findViewById(R.id.email);
        email.setOnLinkClickListener(new DXYAboutItemView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                openLink(Uri.parse(getString(R.string.sso_about_email_url)));
            }
        });
        DXYAboutItemView clause = findViewById(R.id.clause);
        clause.setOnLinkClickListener(new DXYAboutItemView.OnLinkClickListener() {
            @Override
            public void onLinkClick() {
                SSODXYServiceTermsActivity.start(SSOAboutDXYActivity.this);
            }
        });
    }
}
