package com.fenlebex.pixelart.colorbynumber.utils;

import android.graphics.Bitmap;

import com.fenlebex.pixelart.colorbynumber.R;

public class MyConstant {

    // Intent extras and the TabActivity panels
    public static final String KEY_CATEGORY = "key_category";
    public static final String CAT_LIBRARY = "cat_library";
    public static final String CAT_REWARD = "cat_reward";
    public static final String CAT_SETTINGS = "cat_settings";
    public static final String KEY_TYPE = "key_type";

    // remote flags (RemoteConfig)
    public static boolean showInAppRate = true;
    public static boolean showOwnRatePopUp = true;
    public static boolean sub_no_freeTrial = false;
    public static String interstitialAd = "interstitial_unit";
    public static String[] arr_ad = new String[0];

    // state shared between screens
    public static String BUCKET_AD_CLICK = "";
    public static boolean bulkBucketDay = true;
    public static boolean canShowAd = false;
    public static boolean isAdshown = false;
    public static boolean showNewApp = true;
    public static boolean showDailyPic = false;
    public static boolean updateChecked = false;
    public static int unlocked = 1;
    public static String youtubeLink = "";
    public static String pic_directory = "exclusive";
    public static int[] arr_lock;
    public static int[] arr_hidden;
    public static Bitmap save_bitmap;
    public static int selected_color = -1;
    public static int selected_shape = -1;
    public static String SUB_TYPE = "";

    // bundled pictures, saved as <category><i>.png
    public static int[] img_exclusive = {R.drawable.img_exclusive0, R.drawable.img_exclusive1, R.drawable.img_exclusive2};
    public static int[] img_princess = {R.drawable.img_princess0, R.drawable.img_princess1};
    public static int[] img_love = {R.drawable.img_love0, R.drawable.img_love1};
    public static int[] img_hungry = {R.drawable.img_hungry0, R.drawable.img_hungry1};
    public static int[] img_cute = {R.drawable.img_cute0, R.drawable.img_cute1};
    // story<k> parts 0..3, in order
    public static int[] img_story = {R.drawable.img_story0_0, R.drawable.img_story0_1, R.drawable.img_story0_2, R.drawable.img_story0_3};
    // pairs with assets ColByShape/<i>.json
    public static int[] img_col_by_shape = {R.drawable.img_shape0, R.drawable.img_shape1};

    // Content server setting: a system property (unset on a device) that replaces the scheme and host of the
    // content base URLs, e.g. -Dcontent.server=http://localhost:8080. Unset, the URL stays as written.
    public static String contentUrl(String url) {
        String server = System.getProperty("content.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }
}
