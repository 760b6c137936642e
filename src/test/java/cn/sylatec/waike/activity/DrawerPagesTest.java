/*
 * Checks that the support screen's email line carries exactly one link with the expected mailto
 * address and that the about screen shows its title and version text.
 */
package cn.sylatec.waike.activity;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.sylatec.waike.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerPagesTest {

    @Test
    public void contactLinesAreLinks() {
        SupportInfoActivity activity = Robolectric.setupActivity(SupportInfoActivity.class);
        TextView email = (TextView) activity.findViewById(R.id.email);
        // Reads link spans over the whole text; the text must be Spanned for this cast to hold.
        URLSpan[] links = ((Spanned) email.getText()).getSpans(0, email.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("mailto:support@service-one.example", links[0].getURL());
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("版本 1.0", ((TextView) activity.findViewById(R.id.about_version)).getText().toString());
        assertEquals("关于", activity.getTitle().toString());
    }
}
