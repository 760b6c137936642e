/*
 * Robolectric tests for the web view activity and its JavaScript bridge. setUp starts a stub
 * server as proxy, marks the account as checked, opens the activity on a page and finds its
 * WebView. call invokes the bridge object registered under Android_DXYJSBridge the way the page
 * would. Answers come back as javascript: URLs loaded into the same WebView, which callbackJson
 * unpacks. tearDown stops the server and clears the login and the checked flag, since the tests
 * change them.
 */
package cn.sylatec.library.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sylatec.library.jsbridge.activity.DXYWebViewActivity;
import cn.sylatec.library.jsbridge.utils.DownloadUrlBuilder;
import cn.sylatec.library.jsbridge.utils.ImageUtils;
import cn.sylatec.library.picture.activity.DXYGalleryActivity;
import cn.sylatec.sso.v2.SsoAccount;
import cn.sylatec.sso.v2.model.SSOUserBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private StubServer server;
    private DXYWebViewActivity activity;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = StubServer.all();
        server.start(0);
        server.useAsProxy();
        // Set before the activity is built; downloadLinksOutsideTheTestEnvironmentAreHttps clears
        // it to get the https link.
        SsoAccount.getInstance(RuntimeEnvironment.getApplication()).setCheckedOnce(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DXYWebViewActivity.class)
                .putExtra("url", "http://www.service-one.example/page.html").putExtra("title", "活动");
        activity = Robolectric.buildActivity(DXYWebViewActivity.class, intent).setup().get();
        page = find(activity.findViewById(R.id.web_container));
    }

    @After
    public void tearDown() {
        server.stop();
        SsoAccount.getInstance(activity).clearLogin();
        SsoAccount.getInstance(activity).setCheckedOnce(false);
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree has none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** What the page runs: Android_DXYJSBridge.invoke(method, json, code). */
    private void call(String method, String json, int code) {
        TbsJsBridge bridge = (TbsJsBridge) shadowOf(page).getJavascriptInterface("Android_DXYJSBridge");
        bridge.invoke(method, json, code);
        // Idling the main looper lets answers posted there be loaded before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastCallback() {
        // Every answer is loaded as a javascript: URL, so the last loaded URL is the last answer,
        // or the page itself before any answer.
        return shadowOf(page).getLastLoadedUrl();
    }

    /** The JSON the page's DXYJSBridge.callback(json, code) got last, checked to be for code. */
    private JSONObject callbackJson(int code) throws Exception {
        String url = lastCallback();
        String prefix = "javascript:DXYJSBridge.callback(";
        String suffix = "," + code + ")";
        assertTrue(url, url.startsWith(prefix) && url.endsWith(suffix));
        // Example: javascript:DXYJSBridge.callback({"code":200},1) with code 1 loses the prefix
        // and the suffix ,1) and leaves {"code":200}. A URL for another code fails the assertion.
        return new JSONObject(url.substring(prefix.length(), url.length() - suffix.length()));
    }

    @Test
    public void pageCallsTheBridgeAndGetsJsonCallbacks() throws Exception {
        assertEquals("http://www.service-one.example/page.html", lastCallback());
        // The title extra shows in the toolbar.
        assertEquals("活动", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());

        PackageInfo medtime = new PackageInfo();
        medtime.packageName = "cn.sylatec.medtime";
        // With cn.sylatec.medtime installed, appName medtime reports installed with code 200; an
        // unknown name answers 301 and not installed.
        shadowOf(activity.getPackageManager()).installPackage(medtime);
        call("getInstallState", "{\"appName\":\"medtime\"}", 1);
        assertEquals(200, callbackJson(1).getInt("code"));
        assertTrue(callbackJson(1).getBoolean("installed"));
        call("getInstallState", "{\"appName\":\"nothing\"}", 2);
        assertEquals(301, callbackJson(2).getInt("code"));
        assertFalse(callbackJson(2).getBoolean("installed"));
        call("getNetworkEnv", "{}", 3);
        assertEquals(200, callbackJson(3).getInt("code"));
        assertTrue(callbackJson(3).getString("network").matches("wifi|mobile|none"));
        // No answer is checked for closeView; the activity only has to finish.
        call("closeView", "{}", -1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void parametersThatAreNoStringMapAreDroppedWithoutAnAnswer() {
        // a list where a text goes, and broken JSON for the plain WebView's bridge: neither throws
        call("getInstallState", "{\"appName\":[\"medtime\"]}", 1);
        // No answer was loaded, so the last URL is still the page.
        assertEquals("http://www.service-one.example/page.html", lastCallback());
        // Passes as long as invoke does not throw.
        new DefaultJsBridge(new WebView(activity)).invoke("getNetworkEnv", "{\"a\":", 2);
    }

    /** Logs in, lets the page ask for two images, picks them and returns the page's answer. */
    private JSONObject pickTwoImagesAndUpload() throws Exception {
        SSOUserBean user = new SSOUserBean();
        user.token = "token-0123456789";
        user.username = "doctor";
        // A saved user is needed for the picker to open; loggedOutUserGetsNoPicker shows the
        // opposite case.
        SsoAccount.getInstance(activity).saveUser(user);

        call("imgSelectUpload", "{\"maxNumber\":\"2\",\"type\":\"1\",\"quality\":\"0.8\",\"width\":\"100\",\"height\":\"100\"}", 7);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DXYGalleryActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The picker is started with request code 1, which receiveResult below replays.
        assertEquals(1, picker.requestCode);

        String[] paths = new String[2];
        for (int i = 0; i < 2; i++) {
            File file = new File(activity.getCacheDir(), "photo" + i + ".jpg");
            // Two JPEGs, 400 and 401 px wide, both larger than the 100 by 100 the page asked for.
            ImageIO.write(new BufferedImage(400 + i, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
            paths[i] = file.getPath();
        }
        // Returned the way the gallery returns its picks, as the all_path string array.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
        // The answer comes after the upload, so poll up to 100 rounds of 50 ms (5 s) until a
        // javascript: answer is loaded.
        for (int i = 0; i < 100 && !lastCallback().startsWith("javascript:"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return callbackJson(7);
    }

    @Test
    public void pickedImagesAreUploadedAndTheirIdsAndUrlsGoBackToThePage() throws Exception {
        JSONObject answer = pickTwoImagesAndUpload();
        assertEquals(200, answer.getInt("code"));
        JSONArray images = answer.getJSONArray("images");
        assertEquals(2, images.length());
        for (int i = 0; i < 2; i++) {
            assertEquals(i + 1, images.getJSONObject(i).getLong("id"));
            // Ids come back as 1 and 2 in order, and each URL is built from its id with the
            // ac=waike parameter.
            assertEquals("http://i.mirror-one.example/download/" + (i + 1) + "?ac=waike", images.getJSONObject(i).getString("url"));
        }
    }

    @Test
    public void imageThatCannotBeSavedGetsNoResizedPath() throws Exception {
        File file = new File(activity.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", file);
        String missingDir = new File(activity.getCacheDir(), "missing").getPath();
        // The output directory does not exist, so saving fails and that image's slot in the result
        // is null.
        assertNull(ImageUtils.resizeAndSaveImages(new String[] {file.getPath()}, missingDir, 100, 100, 80)[0]);
    }

    @Test
    public void downloadLinksOutsideTheTestEnvironmentAreHttps() {
        SsoAccount.getInstance(activity).setCheckedOnce(false);
        // With the flag cleared, the link uses https and another host.
        assertEquals("https://i.mirror-two.example/download/5?ac=waike", DownloadUrlBuilder.buildDownloadUrl(activity, 5));
    }

    @Test
    public void failedUploadAnswers402() throws Exception {
        // Stopping the server first makes the upload fail, and the answer carries only code 402.
        server.stop();
        assertEquals("{\"code\":402}", pickTwoImagesAndUpload().toString());
    }

    @Test
    public void loggedOutUserGetsNoPicker() {
        SsoAccount.getInstance(activity).clearLogin();
        call("imgSelectUpload", "{\"maxNumber\":\"2\",\"type\":\"1\",\"quality\":\"0.8\",\"width\":\"0\",\"height\":\"0\"}", 7);
        // Without a login, no activity is started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
