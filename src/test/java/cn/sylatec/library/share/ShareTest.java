/*
 * Robolectric tests for sharing. A share sheet or ShareManager starts a platform activity, and the
 * tests rebuild the started intents, play the other app's answer back, and check the toast or the
 * outcomes recorder collects. A stub server serves images as proxy, nextStarted polls for the next
 * started activity while idling the main looper, and installWechat fakes an installed WeChat.
 * Tests that check the sheet's own toasts pass the sheet as callback; the others pass recorder.
 */
package cn.sylatec.library.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;

import cn.sylatec.library.share.api.ShareCallback;
import cn.sylatec.library.share.api.qq.DXYQQShareActivity;
import cn.sylatec.library.share.api.sina.DXYSinaActivity;
import cn.sylatec.library.share.config.ShareError;
import cn.sylatec.waike.R;
import cn.sylatec.waike.fragment.ShareDialogFragment;
import cn.sylatec.waike.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private StubServer server;
    private FragmentActivity activity;
    /**
     * Each outcome as platform and result, in the order reported.
     */
    private final List<String> results = new ArrayList<>();
    private final ShareCallback recorder = new ShareCallback() {
        public void onSuccess(SharePlatform platform) {
            results.add(platform + " success");
        }

        public void onFailure(SharePlatform platform, ShareError error) {
            // A failure records the error's message, or null when there is no error object.
            results.add(platform + " " + (error == null ? null : error.message));
        }

        public void onCancel(SharePlatform platform) {
            results.add(platform + " cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        // all() serves the sheet's thumbnail (img.cdn.example) from the shipped data.
        server = StubServer.all();
        server.start(0);
        server.useAsProxy();
        // A plain FragmentActivity hosts the sheet and starts the share activities.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShareDialogFragment showSheet() {
        // Title and article id; the id 42 shows up in the shared URL article/42.
        ShareDialogFragment sheet = ShareDialogFragment.newInstance("肝移植进展", 42);
        sheet.show(activity.getSupportFragmentManager(), "share");
        shadowOf(Looper.getMainLooper()).idle();
        return sheet;
    }

    private void tap(ShareDialogFragment sheet, int position) {
        GridView grid = sheet.getDialog().findViewById(R.id.dialog_share_layout_grid);
        // Clicks by position with no view; position 0 shares to WeChat and position 2 to Weibo.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted(Activity from) throws InterruptedException {
        // Up to 100 rounds of 50 ms (5 s), because the start can come after work the main looper
        // has yet to run; throws AssertionError if nothing is started.
        for (int i = 0; i < 100; i++) {
            Intent intent = shadowOf(from).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("nothing was started");
    }

    /** Installs a WeChat app that the OpenSDK takes for the real one. */
    public static void installWechat() throws Exception {
        // Reads the SDK's private WX_APP_SIGNATURE by reflection and installs com.tencent.mm with
        // that signature, so the SDK's package check accepts it.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    @Test
    public void sheetSharesAWebPageToWechatWithASmallThumbnailAndShowsItsAnswer() throws Exception {
        installWechat();
        tap(showSheet(), 0);

        Intent intent = nextStarted(activity);
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // The request is rebuilt from the started intent's extras to check what would reach the
        // app.
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("肝移植进展", req.message.title);
        assertEquals("肝移植进展 (分享自「SurgeonHub」)", req.message.description);
        assertEquals("http://www.service-one.example/article/42", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail must be non-empty and at most 32 × 1024 = 32768 bytes.
        assertTrue(req.message.thumbData.length > 0 && req.message.thumbData.length <= 32 * 1024);

        // WeChat answers through the app's WXEntryActivity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_OK;
        // ERR_OK given to the app's entry activity produces the success toast.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weiboAndQqReportSuccessAndCancelToTheSheet() throws Exception {
        ShareDialogFragment sheet = showSheet();
        tap(sheet, 2);
        Intent start = nextStarted(activity);
        ActivityController<DXYSinaActivity> sina = Robolectric.buildActivity(DXYSinaActivity.class, start).setup();
        // The Weibo activity itself starts the intent for the com.sina.weibo package, with the
        // title, the source suffix and the article URL in one text.
        Intent post = nextStarted(sina.get());
        assertEquals("com.sina.weibo", post.getPackage());
        assertEquals("肝移植进展 (分享自「SurgeonHub」http://www.service-one.example/article/42 )",
                post.getStringExtra("_weibo_message_text"));
        // Weibo's answer arrives as a new intent; error code 0 means success, and the activity
        // finishes.
        sina.newIntent(new Intent().putExtra("_weibo_resp_errcode", 0));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(sina.get().isFinishing());

        // The sheet acts as callback here, so the toasts below come from it.
        new ShareManager(activity).setPlatform(SharePlatform.QZONE).setShareCallback(sheet)
                .shareWithDetails("标题", "描述", "http://www.service-one.example/article/7", "http://img.cdn.example/a.png");
        DXYQQShareActivity qq = Robolectric.buildActivity(DXYQQShareActivity.class, nextStarted(activity)).setup().get();
        // The QQ activity starts the mobile QQ request for a result, with the target and image
        // URLs as extras.
        Intent request = shadowOf(qq).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", request.getPackage());
        assertEquals("http://www.service-one.example/article/7", request.getStringExtra("targetUrl"));
        assertEquals("http://img.cdn.example/a.png", request.getStringArrayListExtra("imageUrl").get(0));
        // A cancelled result shows the cancel toast and finishes the activity.
        shadowOf(qq).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast());
        assertTrue(qq.isFinishing());
    }

    @Test
    public void emptyTextIsRefusedBeforeAnyAppIsCalled() throws Exception {
        // Empty text still starts the Weibo activity, which must refuse with a missing-parameter
        // failure.
        new ShareManager(activity).setPlatform(SharePlatform.SINAWEIBO).setShareCallback(recorder).share("");
        Robolectric.buildActivity(DXYSinaActivity.class, nextStarted(activity)).setup();
        // Plain text is refused for QQ as unsupported.
        new ShareManager(activity).setPlatform(SharePlatform.QQ).setShareCallback(recorder).share("正文");
        Robolectric.buildActivity(DXYQQShareActivity.class, nextStarted(activity)).setup();

        // Any other started intent has no package, so neither app was called.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(next.getPackage());
        }
        // Failures are recorded in the order the two activities reported them.
        assertEquals("[SINAWEIBO 参数缺失, QQ 不支持分享到QQ]", results.toString());
    }

    @Test
    public void qqImageTheServerDoesNotHaveIsAFailedShare() throws Exception {
        // Only sets recorder as callback; the QQ activity built below reports to it.
        new ShareManager(activity).setShareCallback(recorder);
        // Type 4 with an image URL the stub server does not serve.
        Intent intent = new Intent(activity, DXYQQShareActivity.class).putExtra("type", 4)
                .putExtra("imageUrl", "http://img.cdn.example/none.png");
        DXYQQShareActivity qq = Robolectric.buildActivity(DXYQQShareActivity.class, intent).setup().get();
        // Polls until the activity finishes or starts a request, for at most 5 s.
        for (int i = 0; i < 100 && !qq.isFinishing() && shadowOf(qq).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[QQ 分享失败]", results.toString());
    }

    @Test
    public void copyUrlPutsTheLinkOnTheClipboard() {
        new ShareManager(activity).setPlatform(SharePlatform.COPYURL).setShareCallback(recorder)
                .shareWithDetails("标题", "描述", "http://www.service-one.example/article/7", null);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The URL is the clip's first item, and the copy reports success without starting another
        // app.
        assertEquals("http://www.service-one.example/article/7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[COPYURL success]", results.toString());
    }
}
