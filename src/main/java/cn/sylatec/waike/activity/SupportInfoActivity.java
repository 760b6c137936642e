/*
 * Static contact screen. The website, phone and email strings are parsed as HTML and shown in text
 * views, and LinkMovementMethod makes their links respond to taps.
 */
package cn.sylatec.waike.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import cn.sylatec.waike.R;
import cn.sylatec.waike.util.HtmlUtils;

public class SupportInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_info);

        TextView www = (TextView) findViewById(R.id.www);
        www.setText(HtmlUtils.fromHtml(getString(R.string.about_www)));
        // Without a movement method the links would render but not react to taps; the same step
        // repeats for phone and email.
        www.setMovementMethod(LinkMovementMethod.getInstance());

        TextView phone = (TextView) findViewById(R.id.phone);
        phone.setText(HtmlUtils.fromHtml(getString(R.string.about_phone)));
        phone.setMovementMethod(LinkMovementMethod.getInstance());

        TextView email = (TextView) findViewById(R.id.email);
        email.setText(HtmlUtils.fromHtml(getString(R.string.about_email)));
        email.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
