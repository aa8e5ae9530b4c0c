package com.fenlebex.pixelart.colorbynumber.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.fenlebex.pixelart.colorbynumber.activities.TabActivity;

// Opens the studio's social pages, the app's store page and the studio's other apps.
public class RedirectManager {

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String INSTAGRAM_URL = "https://www.instagram.com/examplestudio";
    private static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=Example+Studio";

    public static void openFacebookURl(Activity activity) {
        // The Facebook app opens the page by id; without it the page opens in the browser.
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            open(activity, "fb://page/" + TabActivity.FACEBOOK_PAGE_ID, TabActivity.FACEBOOK_URL);
        } catch (Exception e) {
            open(activity, TabActivity.FACEBOOK_URL, null);
        }
    }

    public static void openInstagramURl(Activity activity) {
        open(activity, INSTAGRAM_URL, null);
    }

    public static void rateUs(Activity activity) {
        String packageName = activity.getPackageName();
        open(activity, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void moreApps(Activity activity) {
        open(activity, MORE_APPS_URL, null);
    }

    // Opens url, or fallback when nothing handles url.
    private static void open(Activity activity, String url, String fallback) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            if (fallback != null)
                open(activity, fallback, null);
        }
    }
}
