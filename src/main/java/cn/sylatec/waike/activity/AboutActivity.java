/*
 * Shows the about screen: sets its layout and title, turns on the action bar's up arrow when the
 * screen has an action bar, and writes the installed version name into the about_version string.
 */
package cn.sylatec.waike.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import cn.sylatec.waike.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.setting_introduction);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Stays "" if the package lookup throws, so the text still formats.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app always finds its own package.
        }
        TextView version = (TextView) findViewById(R.id.about_version);
        // versionName fills the about_version resource's format argument.
        version.setText(getString(R.string.about_version, versionName));
    }
}
