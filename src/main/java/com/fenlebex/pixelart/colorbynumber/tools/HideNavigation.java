/*
 * Both public methods apply one shared flag set to a window's decor view; a dialog needs its own
 * call because it has a separate window.
 */
package com.fenlebex.pixelart.colorbynumber.tools;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

// Immersive full screen: hides the navigation and status bars.
public class HideNavigation {

    /**
     * STICKY lets a swipe show the bars briefly before they hide again, and the LAYOUT flags lay
     * content out as if the bars were absent so it doesn't shift.
     */
    private static final int FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideBackButtonBar(Activity activity) {
        hide(activity.getWindow());
    }

    public static void hideNavigationDialog(Dialog dialog) {
        hide(dialog.getWindow());
    }

    private static void hide(Window window) {
        // A window can be null, and the call is then skipped.
        if (window != null)
            window.getDecorView().setSystemUiVisibility(FLAGS);
    }
}
