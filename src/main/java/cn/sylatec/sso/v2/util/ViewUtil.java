/*
 * Keeps a form's button visible above the soft keyboard by listening to every global layout of the
 * root view.
 */
package cn.sylatec.sso.v2.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

    /**
     * Keeps the form's action button on screen when the keyboard shrinks the root: after each
     * layout of the root the button asks its parents to scroll it into view.
     */
    public static void adjustForKeyboard(View root, final View actionButton) {
        // If either view is null, no listener is registered.
        if (root == null || actionButton == null) {
            return;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Only while the button's window has focus, so layouts of a window in the
                // background do not scroll it.
                if (actionButton.hasWindowFocus()) {
                    // The rectangle is in the button's own coordinates, covering the whole button
                    // from 0,0 to its width and height.
                    actionButton.requestRectangleOnScreen(
                            new Rect(0, 0, actionButton.getWidth(), actionButton.getHeight()));
                }
            }
        });
    }
}
