/*
 * Persists the app's settings, counters and flags in Android SharedPreferences, keeping every
 * value in its own preferences file named by a PREF_NAME constant under the matching PREF_KEY
 * constant. Each getter opens that file with MODE_PRIVATE and returns the stored value, or a
 * hard-coded default when nothing was saved. Each saver writes one value through an Editor and
 * commits it with apply(). No state is kept between calls apart from the sharedPrefisShow field,
 * so separate instances of the class read and write the same stored data. Only the show-new-app
 * pair ignores the caller and uses the application context from MyApplication.
 */
package com.fenlebex.pixelart.colorbynumber.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlebex.pixelart.colorbynumber.MyApplication;

/**
 * Each NAME and KEY string pair below is part of the stored format. Renaming either string makes
 * later reads miss the entry saved under the old string and return the getter's default, as if
 * that value had never been saved.
 */
public class SharedPreference {

    /**
     * Reassigned by getShowNewApp and setShowNewApp on every call and read by no other method
     * here, so between calls it only holds whatever preferences object the last of those two calls
     * opened.
     */
    private SharedPreferences sharedPrefisShow;

    public static final String PREF_NAME_EFFECT = "pref_name_effect";
    public static final String PREF_KEY_EFFECT = "pref_key_effect";

    public static final String PREF_NAME_SOUND = "pref_name_sound";
    public static final String PREF_KEY_SOUND = "pref_key_sound";

    public static final String PREF_NAME_MUSIC = "pref_name_music";
    public static final String PREF_KEY_MUSIC = "pref_key_music";

    public static final String PREF_NAME_RATE_DIALOG_SHOW = "pref_name_rate_show";
    public static final String PREF_KEY_RATE_DIALOG_SHOW = "pref_key_rate_show";

    public static final String PREF_NAME_VOL_MUSIC = "pref_name_vol_music";
    public static final String PREF_KEY_VOL_MUSIC = "pref_key_vol_music";

    public static final String PREF_NAME_VOL_EFFECT = "pref_name_vol_effect";
    public static final String PREF_KEY_VOL_EFFECT = "pref_key_vol_effect";

    public static final String PREF_NAME_AUTO_NEXT = "pref_name_auto_next";
    public static final String PREF_KEY_AUTO_NEXT = "pref_key_auto_next";

    public static final String PREF_NAME_COUNT = "pref_name_count";
    public static final String PREF_KEY_COUNT = "pref_key_count";

    public static final String PREF_NAME_BUCKET_FILL_COUNT = "pref_name_bucket_fill";
    public static final String PREF_KEY_BUCKET_FILL_COUNT = "pref_key_bucket_fill";

    public static final String PREF_NAME_FIRST_TIME = "name_first_time";
    public static final String PREF_KEY_FIRST_TIME = "key_first_time";

    public static final String PREF_NAME_BUY = "pref_name_buy";
    public static final String PREF_KEY_BUY = "pref_key_buy";

    public static final String PREF_NAME_IS_SUBSCRIBED = "name_is_subscribed";
    public static final String PREF_KEY_IS_SUBSCRIBED = "key_is_subscribed";

    // save hien thi tutorial
    public static final String PREF_NAME_SHOW_TUTORIAL = "name_show_tutorial";
    public static final String PREF_KEY_SHOW_TUTORIAL = "key_show_tutorial";

    public static final String PREF_NAME_RATE_COUNT = "name_rate_count";
    public static final String PREF_KEY_RATE_COUNT = "key_rate_count";

    public static final String PREF_NAME_SESSION_COUNT = "name_session_count";
    public static final String PREF_KEY_SESSION_COUNT = "key_session_count";

    //permission
    public static final String PREF_NAME_STORAGE_PERMISSION_NEVER = "name_storage_permission_never";
    public static final String PREF_KEY_STORAGE_PERMISSION_NEVER = "key_storage_permission_never";

    //SAVE 18
    public static final String PREF_NAME_ABOVE18 = "name_above18";
    public static final String PREF_KEY_ABOVE18 = "key_above18";

    public final static String PREFS_NAME_ISSHOWNEWAPP = "pref_name_isshownewapp";
    public final static String PREFS_KEY_ISSHOWNEWAPP = "pref_key_isshownewapp";


    public static final String PREF_NAME_REWARD_UNLOCKED = "name_reward_unlocked";
    public static final String PREF_KEY_REWARD_UNLOCKED = "key_reward_unlocked";

    /**
     * The challenge date is stored as a plain string rather than a number, so its format is
     * whatever the caller passes to saveDate.
     */
    public static final String PREF_NAME_DATE = "challenge_date_name";
    public static final String PREF_KEY_DATE = "challenge_date_key";

    // folders
    public static final String PREF_NAME_FOLDERS = "pref_name_server_folders";
    public static final String PREF_KEY_FOLDERS = "pref_key_server_folders";

    // Index music
    public static final String PREF_NAME_INDEX_MUSIC = "pref_name_main_music";
    public static final String PREF_KEY_INDEX_MUSIC = "pref_key_main_music";

    // effect
    public static final String PREF_NAME_INDEX_EFFECT = "pref_name_bg_effect";
    public static final String PREF_KEY_INDEX_EFFECT = "pref_key_bg_effect";


    //MAX danh sách màu
    public static final String PREF_NAME_STORY = "pref_name_story";
    public static final String PREF_KEY_STORY = "pref_key_story";

    public static final String PREF_NAME_PRINCESS = "pref_name_princess";
    public static final String PREF_KEY_PRINCESS = "pref_key_princess";

    public static final String PREF_NAME_EXCLUSIVE = "pref_name_exclusive";
    public static final String PREF_KEY_EXCLUSIVE = "pref_key_exclusive";

    public static final String PREF_NAME_COL_BY_SHAPE = "pref_name_col_by_shape";
    public static final String PREF_KEY_COL_BY_SHAPE = "pref_key_col_by_shape";

    public static final String PREF_NAME_CUTE = "pref_name_cute";
    public static final String PREF_KEY_CUTE = "pref_key_cute";

    public static final String PREF_NAME_LOVE = "pref_name_love";
    public static final String PREF_KEY_LOVE = "pref_key_love";

    public static final String PREF_NAME_HUNGRY = "pref_name_hungry";
    public static final String PREF_KEY_HUNGRY = "pref_key_hungry";

    /**
     * Returns the raw string last passed to saveFolderData, or the text "{}" when nothing has been
     * saved. The text is not parsed or validated here, so any caller that parses it receives
     * exactly what was stored.
     */
    public String getFolderData(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_FOLDERS, Context.MODE_PRIVATE);
        return preferences.getString(PREF_KEY_FOLDERS, "{}");
    }

    /**
     * Replaces the whole stored folder string in one write. apply() updates the in-memory copy at
     * once, so a getFolderData call in the same process sees val immediately while the disk write
     * finishes in the background.
     */
    public void saveFolderData(Context c, String val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_FOLDERS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_FOLDERS, val);
        editor.apply();
    }

    /**
     * Returns 0 until saveMainMusicIndex has run. No range check is made, so a caller that uses
     * the result to index a list of tracks has to bound it itself.
     */
    public  int getMainMusicIndex(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_INDEX_MUSIC, Context.MODE_PRIVATE);
        // If this key ever held a value of another type, getInt throws ClassCastException instead
        // of returning the default. The same holds for every typed getter in this class.
        return preferences.getInt(PREF_KEY_INDEX_MUSIC, 0);
    }

    /**
     * Stores var unchanged, including negative numbers. Whatever is saved here is exactly what
     * getMainMusicIndex returns later.
     */
    public void saveMainMusicIndex(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_INDEX_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_INDEX_MUSIC, var);
        editor.apply();
    }

    /**
     * Like the music index, this defaults to 0 and is returned without any bounds check.
     */
    public  int getMainEffectIndex(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_INDEX_EFFECT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_INDEX_EFFECT, 0);
    }

    public void saveMainEffectIndex(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_INDEX_EFFECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_INDEX_EFFECT, var);
        editor.apply();
    }

    //  MAX danh sách màu

    public  int getMaxStory(Context c) {
        // Returns 0 when nothing is stored. The story, princess, exclusive and shape maxima all
        // start at 0, while the cute, love and hungry maxima start at 1, so code that treats these
        // values alike must not assume a shared starting point.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_STORY, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_STORY, 0);
    }

    /**
     * Overwrites the stored value without comparing it to the old one, so saving 3 after 7 leaves
     * 3. Any keep-the-largest rule has to be applied by the caller before saving.
     */
    public void saveMaxStory(Context c, int maxStory) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_STORY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_STORY, maxStory);
        editor.apply();
    }


    public  int getMaxPrincess(Context c) {
        // Same pattern as getMaxStory: the default is 0 and the value is read from its own
        // preferences file.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_PRINCESS, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_PRINCESS, 0);
    }

    /**
     * Plain overwrite, so a smaller maxPrincess replaces a larger stored one.
     */
    public void saveMaxPrincess(Context c, int maxPrincess) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_PRINCESS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_PRINCESS, maxPrincess);
        editor.apply();
    }


    public  int getMaxExclusive(Context c) {
        // Defaults to 0 until saveMaxExclusive is called.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_EXCLUSIVE, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_EXCLUSIVE, 0);
    }

    /**
     * Plain overwrite, with no check against the stored value.
     */
    public void saveMaxExclusive(Context c, int maxExclusive) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_EXCLUSIVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_EXCLUSIVE, maxExclusive);
        editor.apply();
    }

    public  int getMaxColShape(Context c) {
        // Defaults to 0. The file and key are the COL_BY_SHAPE pair, not a name built from the
        // method name.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_COL_BY_SHAPE, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_COL_BY_SHAPE, 0);
    }

    /**
     * Plain overwrite of the COL_BY_SHAPE entry.
     */
    public void saveMaxColShape(Context c, int maxColByShape) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_COL_BY_SHAPE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_COL_BY_SHAPE, maxColByShape);
        editor.apply();
    }


    public  int getMaxCute(Context c) {
        // Unlike the story-style maxima, this one defaults to 1. A fresh install therefore reports
        // 1 here but 0 from getMaxStory.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_CUTE, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_CUTE, 1);
    }

    /**
     * Stores maxCute as given, replacing the default of 1 for all later reads.
     */
    public void saveMaxCute(Context c, int maxCute) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_CUTE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_CUTE, maxCute);
        editor.apply();
    }

    /**
     * Defaults to 1, matching getMaxCute and getMaxHungry.
     */
    public  int getMaxLove(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_LOVE, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_LOVE, 1);
    }

    /**
     * Plain overwrite with no comparison against the previous value.
     */
    public void saveMaxLove(Context c, int maxLove) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_LOVE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_LOVE, maxLove);
        editor.apply();
    }

    /**
     * Defaults to 1 when no value has been stored.
     */
    public  int getMaxHungry(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_HUNGRY, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_HUNGRY, 1);
    }

    /**
     * Plain overwrite of the HUNGRY entry.
     */
    public void saveMaxHungry(Context c, int maxHungry) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_HUNGRY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_HUNGRY, maxHungry);
        editor.apply();
    }

    /**
     * Returns the string last given to setAge, or an empty string when none was saved. The text is
     * not interpreted here, so its meaning depends entirely on what callers store.
     */
    public String getAge(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_ABOVE18, Context.MODE_PRIVATE);
        return preferences.getString(PREF_KEY_ABOVE18, "");
    }

    /**
     * Stores value as given. The getter hands it back unchanged.
     */
    public void setAge(Context c, String value) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_ABOVE18, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_ABOVE18, value);
        editor.apply();
    }


    /**
     * Reads through MyApplication.getAppContext() instead of a caller's Context, so it depends on
     * that call returning a usable context. The flag is true until setShowNewApp stores something
     * else.
     */
    public boolean getShowNewApp() {
        sharedPrefisShow = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME_ISSHOWNEWAPP, Context.MODE_PRIVATE);
        return sharedPrefisShow.getBoolean(PREFS_KEY_ISSHOWNEWAPP, true);
    }

    /**
     * Writes through the same application context as getShowNewApp, so the two stay consistent
     * even though neither takes a Context argument.
     */
    public void setShowNewApp(boolean v) {
        sharedPrefisShow = MyApplication.getAppContext().getSharedPreferences(PREFS_NAME_ISSHOWNEWAPP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefisShow.edit();
        editor.putBoolean(PREFS_KEY_ISSHOWNEWAPP, v);
        editor.apply();
    }

    /**
     * Defaults to false, so effects count as off until saveSettingEffect stores true.
     */
    public boolean getSettingEffect(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_EFFECT, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_EFFECT, false);
    }

    /**
     * The flag is saved in its own file, separate from the volume stored by saveVolEffect. Turning
     * effects off does not change the stored volume.
     */
    public void saveSettingEffect(Context c, boolean var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_EFFECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_EFFECT, var);
        editor.apply();
    }

    /**
     * Defaults to true, unlike the effect and music flags, so sound counts as on for a fresh
     * install.
     */
    public boolean getSettingSound(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SOUND, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_SOUND, true);
    }

    /**
     * The stored boolean is returned by getSettingSound from then on.
     */
    public void saveSettingSound(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SOUND, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_SOUND, val);
        editor.apply();
    }

    /**
     * Defaults to false, so music counts as off until saveSettingMusic stores true.
     */
    public boolean getSettingMusic(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_MUSIC, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_MUSIC, false);
    }

    /**
     * The flag is saved separately from the music volume and the music index, so toggling it
     * leaves both of those unchanged.
     */
    public void saveSettingMusic(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_MUSIC, val);
        editor.apply();
    }

    /**
     * Defaults to true, so auto-next counts as on until a false value is saved.
     */
    public boolean getSettingAutoNext(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_AUTO_NEXT, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_AUTO_NEXT, true);
    }

    /**
     * Stores val, replacing the default of true for all later reads.
     */
    public void saveSettingAutoNext(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_AUTO_NEXT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_AUTO_NEXT, val);
        editor.apply();
    }

    /**
     * This counter starts at 1, not 0, when unset. A caller doing read, add one, saveCount
     * therefore stores 2 on its first pass.
     */
    public int getcount(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_COUNT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_COUNT, 1);
    }

    /**
     * Overwrites the counter with var. Any incrementing happens in the caller, and two
     * read-then-save sequences that overlap both write from the same starting value.
     */
    public void saveCount(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_COUNT, var);
        editor.apply();
    }

    /**
     * Unlike getcount, this counter starts at 0 when unset, so read, add one, save stores 1 first.
     */
    public int getBucketFIllCount(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_BUCKET_FILL_COUNT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_BUCKET_FILL_COUNT, 0);
    }

    /**
     * Stores var as given, with no lower or upper limit.
     */
    public void saveBucketFIllCount(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_BUCKET_FILL_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_BUCKET_FILL_COUNT, var);
        editor.apply();
    }

    /**
     * Defaults to 5 before any saveVolMusic call. No range is enforced here, so the scale is
     * whatever callers agree on.
     */
    public int getVolMusic(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_VOL_MUSIC, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_VOL_MUSIC, 5);
    }

    /**
     * Stores var unchanged. Values outside the range callers expect are not clamped.
     */
    public void saveVolMusic(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_VOL_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_VOL_MUSIC, var);
        editor.apply();
    }

    /**
     * Defaults to 5, the same starting level as the music volume.
     */
    public int getVolEffect(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_VOL_EFFECT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_VOL_EFFECT, 5);
    }

    /**
     * Stores var unchanged, independently of the effect on/off flag.
     */
    public void saveVolEffect(Context c, int var) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_VOL_EFFECT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_VOL_EFFECT, var);
        editor.apply();
    }

    /**
     * Defaults to true, so the rate dialog counts as allowed until false is saved.
     */
    public boolean getValShowRate(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_RATE_DIALOG_SHOW, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_RATE_DIALOG_SHOW, true);
    }

    /**
     * Saving false suppresses the flag until something saves true again.
     */
    public void saveValShowRate(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_RATE_DIALOG_SHOW, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_RATE_DIALOG_SHOW, val);
        editor.apply();
    }

    /**
     * Returns true until saveSettingFirstTime stores false. Callers typically read it and then
     * save false, and skipping that save keeps it true on every launch.
     */
    public boolean getSettingFirstTime(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_FIRST_TIME, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_FIRST_TIME, true);
    }

    /**
     * Stores val as given. Saving true again makes getSettingFirstTime report true on later reads.
     */
    public void saveSettingFirstTime(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_FIRST_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_FIRST_TIME, val);
        editor.apply();
    }

    /**
     * Defaults to false when no purchase has been recorded.
     */
    public boolean getBuy(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_BUY, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_BUY, false);
    }

    /**
     * Always writes true and takes no value. No method in this class writes false under this key,
     * so once saved, getBuy keeps returning true.
     */
    public void saveBuy(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_BUY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_BUY, true);
        editor.apply();
    }

    //subscribed
    public boolean getIsSubscribed(Context c) {
        // Defaults to false until saveIsSubscribed stores true.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_IS_SUBSCRIBED, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_IS_SUBSCRIBED, false);
    }

    /**
     * Unlike saveBuy, this accepts either value, so the subscription flag can be switched off
     * again.
     */
    public void saveIsSubscribed(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_IS_SUBSCRIBED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_IS_SUBSCRIBED, val);
        editor.apply();
    }

    //ko hiện tutorial
    public boolean getShowTutorial(Context c) {
        // Defaults to true, so the tutorial is treated as due until false is saved.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SHOW_TUTORIAL, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_SHOW_TUTORIAL, true);
    }

    /**
     * Stores val. Saving true restores the tutorial flag after it was cleared.
     */
    public void saveShowTutorial(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SHOW_TUTORIAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_SHOW_TUTORIAL, val);
        editor.apply();
    }

    /**
     * Defaults to 0. The method only reads the counter and never increments it.
     */
    public int getCountRate(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_RATE_COUNT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_RATE_COUNT, 0);
    }

    /**
     * Overwrites the counter with val. Counting up is the caller's job.
     */
    public void saveCountRate(Context c, int val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_RATE_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_RATE_COUNT, val);
        editor.apply();
    }

    /**
     * Defaults to 0, so a caller that adds one per session stores 1 after the first session.
     */
    public int getSessionCount(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SESSION_COUNT, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_SESSION_COUNT, 0);
    }

    /**
     * Stores val unchanged, with no overflow or range handling.
     */
    public void saveSessionCount(Context c, int val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_SESSION_COUNT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_SESSION_COUNT, val);
        editor.apply();
    }

    // xin quyen storage
    public boolean getStoragePermissionNever(Context c) {
        // Defaults to false until saveStoragePermissionNever stores true.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_STORAGE_PERMISSION_NEVER, Context.MODE_PRIVATE);
        return preferences.getBoolean(PREF_KEY_STORAGE_PERMISSION_NEVER, false);
    }

    /**
     * Stores val. Saving false clears a previously recorded true.
     */
    public void saveStoragePermissionNever(Context c, boolean val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_STORAGE_PERMISSION_NEVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_STORAGE_PERMISSION_NEVER, val);
        editor.apply();
    }

// reward
    public int getRewadUnlocked(Context c) {
        // Defaults to 1, not 0, when unset, so a fresh install already reports one unlocked item.
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_REWARD_UNLOCKED, Context.MODE_PRIVATE);
        return preferences.getInt(PREF_KEY_REWARD_UNLOCKED, 1);
    }

    /**
     * Overwrites the stored number with val, whether it is larger or smaller than before.
     */
    public void saveRewadUnlocked(Context c, int val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_REWARD_UNLOCKED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREF_KEY_REWARD_UNLOCKED, val);
        editor.apply();
    }

    /**
     * Returns null when nothing has been saved, unlike the other string getters here. Callers must
     * check for null before comparing or parsing the result.
     */
    public String getDate(Context c) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_DATE, Context.MODE_PRIVATE);
        return preferences.getString(PREF_KEY_DATE, null);
    }

    /**
     * Stores val as given. Passing null to putString removes the entry, after which getDate
     * returns null again.
     */
    public void saveDate(Context c, String val) {
        SharedPreferences preferences = c.getSharedPreferences(PREF_NAME_DATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_DATE, val);
        editor.apply();
    }
}
