/*
 * Launches the app as Android would and records what it shows. The servers from StubServer.all()
 * are started and put in front of the app's traffic, and the manifest's launcher intent is
 * resolved to its activity and built. The main looper is pumped for about three seconds so network
 * answers land. Then every visible non-empty text of the window, and of a dialog if one is
 * showing, is printed, and both are drawn into one PNG. The servers are stopped in the finally
 * block whatever fails before.
 */
package cn.sylatec.waike;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.sylatec.sso.v2.SsoAccount;
import stubs.StubServer;

/**
 * The README's start command (mvn -Plaunch test): starts the stand-in servers, launches the app's
 * launcher activity as Android would, prints the texts on screen and writes a PNG of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer stubs = StubServer.all();
        stubs.start(0);
        stubs.useAsProxy();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The app's own switch to its http content API, which the stand-in serves.
            SsoAccount.getInstance(context).setCheckedOnce(true);
            System.setProperty("hybrid.resource.url", "http://rds.example");
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The class is found by name from the launcher intent, so this runs whichever activity
            // the manifest marks as the launcher.
            Class<? extends Activity> launcher =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
            // Network answers arrive on background threads and are handed to the main looper.
            for (int i = 0; i < 30; i++) {
                // Thirty rounds of idle plus a 100 ms sleep give background answers about three
                // seconds to arrive and be run.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            // One more idle runs whatever arrived during the last sleep.
            shadowOf(Looper.getMainLooper()).idle();

            View window = activity.getWindow().getDecorView();
            System.out.println("Screen of " + launcher.getName() + ":");
            printTexts(window);
            // The bitmap takes the decor view's laid-out size; the dialog is drawn afterwards onto
            // the same canvas.
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            window.draw(canvas);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog may already be dismissed, so only a showing one is printed and
            // drawn.
            if (dialog != null && dialog.isShowing()) {
                View dialogWindow = dialog.getWindow().getDecorView();
                System.out.println("Dialog over it:");
                printTexts(dialogWindow);
                // Drawn centred over the screen, where Android shows it.
                canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f,
                        (window.getHeight() - dialogWindow.getHeight()) / 2f);
                // With a 480-pixel-wide window and a 400-pixel-wide dialog the shift is 40 pixels,
                // leaving equal margins on both sides.
                dialogWindow.draw(canvas);
            }
            File png = new File("target/launcher/screen.png").getAbsoluteFile();
            // Creates target/launcher if needed, so the write below does not fail on a clean tree.
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window drawn to " + png);
        } finally {
            stubs.stop();
        }
    }

    /**
     * Walks the view tree depth first in child order. An invisible or gone view stops the walk, so
     * none of its children print even if they are visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
