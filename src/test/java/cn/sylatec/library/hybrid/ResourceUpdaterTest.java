/*
 * Robolectric tests for the hybrid resource update. serve routes the resource host to a stub HTTP
 * server and counts its answered requests, and checkUpdate starts the app's check with
 * JsBridge.initHybrid and polls while idling the main looper. Each test then asserts the stored
 * path and version, the files in the resource directory, and how page names resolve to URLs. Every
 * test must call serve, because tearDown stops the server that serve creates.
 */
package cn.sylatec.library.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.sylatec.library.hybrid.resource.ResourceUtils;
import cn.sylatec.library.jsbridge.JsBridge;

import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ResourceServer;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResourceUpdaterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts requests the stub has finished handling; the no-update test uses it to know the check
     * was answered.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private StubServer stubs;

    @Before
    public void setUp() throws Exception {
        // Points the resource URL at the host that serve routes to the stub.
        System.setProperty("hybrid.resource.url", "http://rds.example");
    }

    @After
    public void tearDown() {
        stubs.stop();
    }

    private void serve(final HttpHandler server) throws Exception {
        stubs = new StubServer().route("rds.example", exchange -> {
            server.handle(exchange);
            // Counted after the handler returns, so a request whose handler throws is not counted.
            requests.incrementAndGet();
        });
        stubs.start(0);
        stubs.useAsProxy();
    }

    /** Runs the app's check (as MainActivity does) until the stored path is expected or 10 s pass. */
    private void checkUpdate(String expectedPath) throws InterruptedException {
        JsBridge.initHybrid(app);
        // Up to 200 rounds of 50 ms, that is 10 s, and each round idles the main looper so work
        // posted there runs. A timeout does not fail here; the assertions that follow do.
        for (int i = 0; i < 200 && !expectedPath.equals(ResourceSettings.getResourcePath(app)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String read(String page) throws Exception {
        return new String(Files.readAllBytes(new File(ResourceUtils.getResourceDir(app), page).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void newerCompletePackageIsInstalledAndPagesResolveToIt() throws Exception {
        serve(new ResourceServer());
        // a bundled version the server has no release of gets the complete package
        ResourceUpdater.getInstance().applyResourceVersion(app, 2);
        checkUpdate("SDCard");

        assertEquals(3, ResourceSettings.getSdCardVersion(app));
        File dir = ResourceUtils.getResourceDir(app);
        // The fragment is kept, and the page resolves to a file URL in the installed directory.
        assertEquals("file://" + dir + "/index.html#top",
                ResourceUpdater.getInstance().getResourceUrl(app, "index.html#top"));
        assertTrue(read("index.html").contains("资源版本 3"));
        // A page the installed package lacks falls back to the bundled asset.
        assertEquals("file:///android_asset/dxy_hybrid/help.html",
                ResourceUpdater.getInstance().getResourceUrl(app, "help.html"));
    }

    @Test
    public void portionPackageAddsModifiesAndDeletesOverTheBundledPages() throws Exception {
        serve(new ResourceServer());
        // the app's start recorded its bundled version 1, which the server holds as a release
        checkUpdate("SDCard");

        assertEquals(3, ResourceSettings.getSdCardVersion(app));
        assertTrue(read("index.html").contains("资源版本 3"));
        assertTrue(read("news/latest.html").contains("本期要目"));
        // Pages the portion package deletes are absent from the result.
        assertFalse(new File(ResourceUtils.getResourceDir(app), "help.html").exists());
        assertFalse(new File(ResourceUtils.getResourceDir(app), "config.json").exists());
        // unchanged, so taken from the bundled pages
        assertTrue(read("css/page.css").contains("sans-serif"));
    }

    @Test
    public void packageSignedWithAnotherKeyIsNotInstalled() throws Exception {
        // A fresh key the app does not expect signs the package, so the signature check must
        // reject it.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        serve(new ResourceServer(new File("stubs/data/hybrid.json"), generator.generateKeyPair().getPrivate()));
        // Starting from SDCard makes a reset to App observable; version 0 and the missing
        // index.html then show nothing was installed.
        ResourceSettings.setResourcePath(app, "SDCard");
        checkUpdate("App");

        assertEquals("App", ResourceSettings.getResourcePath(app));
        assertEquals(0, ResourceSettings.getSdCardVersion(app));
        assertFalse(new File(ResourceUtils.getResourceDir(app), "index.html").exists());
    }

    @Test
    public void portionPackageThatCannotBeUnzippedIsNotRecorded() throws Exception {
        serve(new ResourceServer());
        // a file where the package's temporary directory goes, so the unzip fails
        ResourceUtils.getTmpDir(app).getParentFile().mkdirs();
        assertTrue(ResourceUtils.getTmpDir(app).createNewFile());
        // As above, the wait ends only once the failed install has reset the path to App.
        ResourceSettings.setResourcePath(app, "SDCard");
        checkUpdate("App");

        assertEquals("App", ResourceSettings.getResourcePath(app));
        assertEquals(0, ResourceSettings.getSdCardVersion(app));
    }

    @Test
    public void noNewerVersionLeavesThingsAsTheyAre() throws Exception {
        serve(new ResourceServer());
        // Records version 3, the version the first test shows the server installs, so there is
        // nothing newer to fetch.
        ResourceUpdater.getInstance().applyResourceVersion(app, 3);
        JsBridge.initHybrid(app);
        // the answer, then 1 s for anything it might start
        for (int i = 0; i < 200 && (requests.get() == 0 || i < 20); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one request, the version check, with no download after it.
        assertEquals(1, requests.get());
        assertEquals("App", ResourceSettings.getResourcePath(app));
        assertEquals(0, ResourceSettings.getSdCardVersion(app));
        assertEquals("file:///android_asset/dxy_hybrid/index.html",
                ResourceUpdater.getInstance().getResourceUrl(app, "index.html"));
    }
}
