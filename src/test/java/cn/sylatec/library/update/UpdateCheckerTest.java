/*
 * Robolectric tests for the in-app update flow. Each test serves release data from a folder
 * through a StubServer routed for test-server.example, runs UpdateChecker.checkForUpdate on a
 * freshly built Activity, and then inspects the dialog, the notification, the started
 * DownloadService and the install intent. serve wraps UpdateServer so that every handled /check
 * request bumps the shared checks counter, which check() and the assertions read to tell whether
 * the server was really asked. setUp runs before any serving, and tearDown stops whatever server
 * the test put in stubs, so every test must assign stubs.
 */
package cn.sylatec.library.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.sylatec.library.info.AppInfo;
import cn.sylatec.library.update.ui.UpdateDialog;
import cn.sylatec.sso.v2.SsoAccount;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;
import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts finished /check requests. It is atomic because the stub server's threads increment it
     * while the test thread reads it.
     */
    private final AtomicInteger checks = new AtomicInteger();
    private Activity activity;
    private StubServer stubs;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots across tests, while each test gets new folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UpdatePrefs.enabled = true;
        // the test environment's http address of the update server
        SsoAccount.getInstance(app).setCheckedOnce(true);
        // A resumed Activity gives the dialogs and UpdateDialog.startDownload a window and context
        // to work with.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // stubs is null if a test never started a server, so every test sets it through serve or
        // directly.
        stubs.stop();
    }

    private void serve(File dataDir) throws Exception {
        final UpdateServer server = new UpdateServer(dataDir);
        // The counter is bumped only after server.handle returns, so once it changes the response
        // has already been written.
        stubs = new StubServer().route("test-server.example", exchange -> {
            server.handle(exchange);
            if (exchange.getRequestURI().getPath().endsWith("/check")) {
                checks.incrementAndGet();
            }
        });
        // The stub is made the app's proxy, so the app's requests to test-server.example reach
        // this route instead of the network.
        stubs.start(0);
        stubs.useAsProxy();
    }

    /** Runs the check MainActivity runs on start and waits for its answer to be handled. */
    private AlertDialog check() throws InterruptedException {
        // These are snapshots of the counter and the current dialog, so that only a new answer or
        // a new dialog ends the wait.
        int before = checks.get();
        Dialog shown = ShadowDialog.getLatestDialog();
        UpdateChecker.checkForUpdate(activity);
        // until a new dialog shows, or the answer came and 2 s passed
        for (int i = 0; i < 200 && (checks.get() == before || i < 40) && ShadowDialog.getLatestDialog() == shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // This returns the latest dialog even if it is the one from before the call, or null if
        // none was ever shown; callers rely on both cases.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling runs the click's posted work, such as starting the service, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderVersionGetsTheDialogAndDownloadFetchesTheFileAndStartsTheInstaller() throws Exception {
        serve(new File("stubs/data"));
        AlertDialog dialog = check();
        assertNotNull(dialog);
        // The message must contain the release notes text from stubs/data/update.json.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("修复若干问题"));

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertDownloadedAndInstalled(service);
    }

    /** Runs the download service and checks that the release's file was saved and handed to the installer. */
    private void assertDownloadedAndInstalled(Intent service) throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. The download runs off the main
        // thread, so the install intent is polled for afterwards.
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        Intent install = null;
        // The loop polls for up to 10 s, idling the main looper each round so a posted
        // startActivity runs.
        for (int i = 0; i < 200 && (install = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The service saves the release under filesDir/update/. The bytes are compared as UTF-8
        // strings against the served file, so any truncation fails the test.
        File apk = new File(app.getFilesDir(), "update/waike-1.1.apk");
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/waike-1.1.apk").toPath()),
                StandardCharsets.UTF_8), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadFollowsTheDefaultAddressToWhereItMoved() throws Exception {
        final UpdateServer server = new UpdateServer(new File("stubs/data"));
        stubs = new StubServer().route("test-server.example", exchange -> {
            // Any request under /latest/ gets a 302 to the /download/ path, which UpdateServer
            // serves from stubs/data. The install check therefore passes only if the redirect is
            // followed.
            if (exchange.getRequestURI().getPath().startsWith("/latest/")) {
                exchange.getResponseHeaders().set("Location", "http://test-server.example/download/waike-1.1.apk");
                StubServer.send(exchange, 302, "text/plain", "moved");
            } else {
                server.handle(exchange);
            }
        });
        stubs.start(0);
        stubs.useAsProxy();
        // no copy for this channel, so the default address, which moved, is downloaded
        UpdateDialog.startDownload(activity, false, "http://test-server.example/download/beta/waike-1.1.apk",
                "http://test-server.example/latest/waike-1.1.apk");
        assertDownloadedAndInstalled(shadowOf(app).getNextStartedService());
    }

    @Test
    public void appWithoutMetaDataChecksUnderTheGeneralChannel() throws Exception {
        // Clearing the manifest meta-data takes away whatever channel the app would read from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        // the request's channel and app code are read from it anew
        for (Field cache : new Field[] {UpdatePrefs.class.getDeclaredField("channelCache"),
                AppInfo.class.getDeclaredField("appCode")}) {
            cache.setAccessible(true);
            cache.set(null, null);
        }
        serve(new File("stubs/data"));
        click(check(), DialogInterface.BUTTON_POSITIVE);
        // Without meta-data, the download's channel address falls back to the General folder.
        assertTrue(shadowOf(app).getNextStartedService().getStringExtra("channel_url").contains("/General/"));
    }

    @Test
    public void sameVersionGetsNoDialog() throws Exception {
        File dir = Files.createTempDirectory("update").toFile();
        String release = new String(Files.readAllBytes(new File("stubs/data/update.json").toPath()),
                StandardCharsets.UTF_8);
        int code = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // Only the first version_code is rewritten to the installed versionCode, so the served
        // release is exactly as new as the app.
        Files.write(new File(dir, "update.json").toPath(), release.replaceFirst("\"version_code\": \\d+",
                "\"version_code\": " + code).getBytes(StandardCharsets.UTF_8));
        serve(dir);
        // No dialog was shown in this test, so check() yields null. checks equal to 1 proves the
        // server was asked and its answer was handled without a dialog.
        assertNull(check());
        assertEquals(1, checks.get());
    }

    @Test
    public void ignoredVersionIsNotOfferedAgain() throws Exception {
        serve(new File("stubs/data"));
        AlertDialog dialog = check();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        // The negative button ignores this version and dismisses the dialog.
        assertFalse(dialog.isShowing());

        // A second check still reaches the server (checks becomes 2), but no new dialog is shown,
        // so the latest dialog is still the first one and only one dialog was ever shown.
        assertEquals(dialog, check());
        assertEquals(2, checks.get());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterPostsANotificationWhoseTapStartsTheDownload() throws Exception {
        serve(new File("stubs/data"));
        // The neutral button puts the update off: it posts a notification instead of downloading.
        click(check(), DialogInterface.BUTTON_NEUTRAL);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The notification's content intent is a broadcast, so its saved intent is sent directly.
        // Idling then lets the receiver start the service.
        app.sendBroadcast(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("default_url").endsWith("/download/waike-1.1.apk"));

        // and no check until the next start
        UpdateChecker.checkForUpdate(activity);
        // A fixed wait stands in for polling, because the expected outcome is that nothing
        // happens; checks staying at 1 shows no request was sent.
        Thread.sleep(300);
        assertEquals(1, checks.get());
    }
}
