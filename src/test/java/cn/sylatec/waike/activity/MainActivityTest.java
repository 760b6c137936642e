/*
 * Drives the launcher activity under Robolectric against a local StubServer that the app uses as
 * its proxy, checking the first tab, tab switching, the drawer's login header and items, and the
 * back button. setUp routes three hosts to stub handlers, wraps two of them with counted so each
 * records its name in the shared requests set, then builds the activity from the package's launch
 * intent and drains the startup answers. Every test reads the activity field and the looper state
 * that setUp leaves behind. tearDown destroys the activity before it stops the server.
 */
package cn.sylatec.waike.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.activity.SSOLoginActivity;
import cn.sylatec.sso.v2.model.SSOUserBean;
import cn.sylatec.waike.R;
import stubs.ContentServer;
import stubs.ResourceServer;
import stubs.StubServer;
import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    /**
     * A sorted concurrent set, written from the server's threads and read on the test thread.
     * Names therefore come out once each and in alphabetical order whatever order the requests
     * arrived in. It records which counted hosts were hit, not how often.
     */
    private final Set<String> requests = new ConcurrentSkipListSet<>();
    private ActivityController<? extends Activity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Only the update and resource hosts are wrapped by counted, so content requests never
        // show up in requests.
        server = new StubServer().route(ContentServer.HOST, new ContentServer())
                .route("test-server.example", counted("update", new UpdateServer(new File("stubs/data"))))
                .route("rds.example", counted("hybrid", new ResourceServer()));
        server.start(0);
        server.useAsProxy();
        // Set before the activity is built, so the resource request made at startup goes to the
        // rds.example route and is recorded as "hybrid".
        System.setProperty("hybrid.resource.url", "http://rds.example");
        Context context = RuntimeEnvironment.getApplication();
        SsoAccount.getInstance(context).setCheckedOnce(true);
        // Started as Android starts the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class comes from the manifest's launch intent, so the cast on the next assignment
        // fails if the launcher is not MainActivity. setup() carries the activity through create,
        // start and resume.
        controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        activity = (MainActivity) controller.get();
        // Startup requests are answered off the main thread, so each test begins only after the
        // first tab's content and the update check have been delivered.
        waitForAnswers();
    }

    @After
    public void tearDown() {
        // Unregisters it from the EventBus, which outlives each test.
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void startsOnTheMagazineTabWithItsTitleAndChecksForUpdates() {
        assertEquals("微刊", activity.getTitle().toString());
        assertTrue(fragment("tag_magazine_tab_fragment").isVisible());
        // Both counted hosts were hit during startup. Copying the sorted set gives the
        // alphabetical order "hybrid", "update".
        assertEquals(Arrays.asList("hybrid", "update"), new ArrayList<>(requests));
    }

    @Test
    public void eachTabShowsItsFragmentAndASecondVisitReusesIt() throws Exception {
        // Kept so that, after the loop, returning to tab 0 can be shown to bring back this same
        // instance rather than a new one.
        Fragment magazine = fragment("tag_magazine_tab_fragment");
        String[] tags = {"tag_forum_tab_fragment", "tag_expert_tab_fragment", "tag_video_tab_fragment"};
        String[] titles = {"论坛", "专家", "视频"};
        for (int i = 0; i < 3; i++) {
            // Children 1 to 3 of tabView pair with tags[i] and titles[i]; child 0 is the magazine
            // tab.
            tab(i + 1).performClick();
            waitForAnswers();
            assertEquals(titles[i], activity.getTitle().toString());
            assertTrue(fragment(tags[i]).isVisible());
            assertFalse(magazine.isVisible());
        }

        tab(0).performClick();
        waitForAnswers();
        // The same object is still found under its tag, so leaving the tab hid the fragment and
        // did not replace it.
        assertSame(magazine, fragment("tag_magazine_tab_fragment"));
        assertTrue(magazine.isVisible());
        assertEquals("微刊", activity.getTitle().toString());
    }

    @Test
    public void drawerHeaderFollowsLoginAndLogout() {
        // This TextView reference is reused after login and logout, so the test also requires the
        // header to update this view in place.
        TextView login = (TextView) header().findViewById(R.id.setting_login);
        assertEquals("点击登录", login.getText().toString());

        // While logged out, a header click starts SSOLoginActivity; the shadow only records the
        // intent, so the login screen is built by hand from it.
        header().performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SSOLoginActivity.class.getName(), intent.getComponent().getClassName());
        SSOLoginActivity loginActivity = Robolectric.buildActivity(SSOLoginActivity.class, intent).setup().get();
        SSOUserBean user = new SSOUserBean();
        user.token = "token-of-the-stand-in";
        user.username = "surgeon";
        // The user is saved before onLoginSuccess runs, so the header has a username to show when
        // it refreshes.
        SsoAccount.getInstance(activity).saveUser(user);
        loginActivity.onLoginSuccess();
        assertEquals("surgeon", login.getText().toString());

        // Once logged in, the same click opens a confirmation dialog instead of the login screen.
        header().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the header text and the login state
        // are checked.
        shadowOf(getMainLooper()).idle();
        assertEquals("点击登录", login.getText().toString());
        assertFalse(SsoAccount.getInstance(activity).isLoggedIn());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        NavigationView navigation = (NavigationView) activity.findViewById(R.id.navigation);
        int[] items = {R.id.setting_wechat, R.id.setting_support, R.id.setting_introduction};
        Class<?>[] screens = {WechatActivity.class, SupportInfoActivity.class, AboutActivity.class};
        for (int i = 0; i < items.length; i++) {
            // getNextStartedActivity consumes each recorded intent, so every pass of the loop sees
            // only the screen that its own item started.
            navigation.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backClosesTheDrawerThenExitsOnASecondPressWithin2000Ms() throws Exception {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer opens without animation, but closing it through back animates. The loop
        // advances 50 × 20 ms = 1000 ms of looper time and lets computeScroll step the drawer each
        // time.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, the first back press only closes the drawer.
        assertFalse(activity.isFinishing());

        // With the drawer closed, a press shows the exit hint and starts the 2000 ms window.
        activity.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        int hints = ShadowToast.shownToastCount();
        // The app reads the wall clock.
        Thread.sleep(2100);
        // After 2100 ms the window has passed, so this press counts as a first press again: one
        // more hint and no finish. The next press falls inside the new window and finishes.
        activity.onBackPressed();
        assertEquals(hints + 1, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The name is added before the wrapped handler runs, so a request is recorded even if that
     * handler throws.
     */
    private HttpHandler counted(final String name, final HttpHandler handler) {
        return exchange -> {
            requests.add(name);
            handler.handle(exchange);
        };
    }

    private Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Takes a direct child of tabView; the result is null when position is outside its child
     * count.
     */
    private android.view.View tab(int position) {
        return ((ViewGroup) activity.findViewById(R.id.tabView)).getChildAt(position);
    }

    private android.view.View header() {
        return ((NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0);
    }

    /** Network answers come on OkHttp's thread and reach the views through the main looper. */
    private static void waitForAnswers() throws InterruptedException {
        // Twenty rounds of 50 ms give the network about one second, and the main looper is drained
        // after each sleep so that answers arriving late are still delivered.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }
}
