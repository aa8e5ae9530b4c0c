/*
 * Shows a finished picture and lets the user save it to app-private storage, share it through a
 * content URI, go home, or go back to the drawing screen, with a horizontal strip of other
 * pictures below it. onCreate reads the picture path and flags from the intent and takes the
 * bitmap from the static MyConstant.save_bitmap. It then fills imageList from an app-private
 * directory, hands that list to an ImageAdapter, prepares the banner and rewarded ads, and may
 * show a rating prompt. Button taps pass through onClick, which throttles them with the clickable
 * flag. The home button opens a save-or-skip dialog before leaving, and every move to a drawing
 * screen clears the task.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.ImageAdapter;
import com.fenlebex.pixelart.colorbynumber.ads.BannerAd;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.tools.RedirectManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class SavePictureActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created in onCreate, so it exists before any click handler or dialog that plays a sound.
     */
    public MyMediaPlayer mediaPlayer;
    public ImageView iv_back, iv_home, iv_save, iv_share, iv_picture;
    public final int CODE_REQUEST_PERMISSION = 1000;
    public ImageAdapter imageAdapter;
    /**
     * Same reference as MyConstant.save_bitmap at creation time; save and share both read it, and
     * save is skipped when it is null.
     */
    public Bitmap bitmap;
    /**
     * Absolute file paths shown in the strip; loadfromLocale clears and refills it, and
     * redirectDraw reads the entry at picIndex.
     */
    public ArrayList<String> imageList = new ArrayList<>();
    /**
     * Never changed in this class, so redirectDraw always opens the first entry of imageList.
     */
    public int picIndex = 0;
    public RecyclerView recyclerView;

    private final String DIR_TEMP = "temp";
    private final String TEMP_FILE = "share_pic.jpeg";
    public String file_path;
    private boolean isHidden, isFromMain;
    private int tab_type;
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * isRewarded is set by the rewarded-ad callback and consumed in OnClose. clickable is the
     * one-second tap throttle used by onClick.
     */
    public boolean isRewarded = false, clickable = true;
    public SharedPreference sharedPreference;
    public FrameLayout adContainerView;
    private BannerAd myAdView;

    /**
     * Inflates the custom_toast layout, puts msg in its text view and shows it centred for the
     * short duration; it is used for the no-video-ads case.
     */
    private void CustomToast(String msg){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        TextView tv = layout.findViewById(R.id.customToastText);
        tv.setText(msg);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Plays the pop_in_low animation on the tapped view, with its duration forced to 200 ms
     * whatever the resource says.
     */
    private void animateClick(View view)
    {
        Animation pop = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        pop.setDuration(200);
        view.startAnimation(pop);
    }

    /**
     * Blocks further dispatch in onClick until a main-looper callback resets the flag 1000 ms
     * later. Taps in that window still animate and play a sound, but nothing else happens.
     */
    private void disableClick() {
        clickable = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable = true;
            }
        }, 1000);
    }

    /**
     * Reports whether a picture has saved progress by checking for a file named "pr_" plus the
     * picture's file name in the private "progress" directory. For example, ".../cat/abc.png" is
     * looked up as "pr_abc.png" there; only the file name is used, not its directory.
     */
    private boolean getProgress(String filePath) {
        File file = new File(filePath);
        String name = "pr_" + file.getName();
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("progress", Context.MODE_PRIVATE);
        File imgFile = new File(directory.getAbsolutePath() + "/" + name);
        Log.d("FILE_TEST", "PATH: " + imgFile.getAbsolutePath());
        return imgFile.exists();
    }

    /**
     * Must run before loadListPictures, which sets an adapter on recyclerView, and before the
     * bitmap is put into iv_picture. iv_picture gets no click listener.
     */
    private void initIds() {

        iv_back = findViewById(R.id.back);
        iv_home = findViewById(R.id.home);
        iv_save = findViewById(R.id.save);
        iv_share = findViewById(R.id.share);
        iv_picture = findViewById(R.id.picture);
        recyclerView = findViewById(R.id.recyclerview);

        iv_back.setOnClickListener(this);
        iv_home.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        iv_share.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Replaces imageList with the files of the private directory str_cat, walking the listFiles
     * array from its last entry to its first. Pictures with saved progress are left out. If that
     * leaves nothing, for example when every picture has progress, the list is refilled with all
     * files unfiltered. A missing or empty directory yields an empty list.
     */
    private void loadfromLocale(String str_cat) {

        // Cleared first, so a second call replaces the list rather than adding to it.
        imageList.clear();

        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(str_cat, Context.MODE_PRIVATE);

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (int i = files.length - 1; i >= 0; i--) {

                    if (!getProgress(files[i].getAbsolutePath())){
                        imageList.add(files[i].getAbsolutePath());
                    }
                }
            }
        }

        if (imageList.isEmpty()){
            if (directory.isDirectory()) {
                File[] files = directory.listFiles();
                if (files != null) {
                    for (int i = files.length - 1; i >= 0; i--) {
                        imageList.add(files[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Asks the user to rate the app in a non-cancelable square dialog. The side is the screen
     * width minus a ninth: a width of 1080 gives 1080 - 120 = 960.
     */
    private void rateDialog() {

        mediaPlayer.playSound(R.raw.please);

        int dimension = DisplayManager.getScreenWidth(this);
        dimension -= dimension / 9;

        Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        // The window stays non-focusable while show runs, and the flag is cleared right after it,
        // so the dialog appears without taking focus at show time and still accepts taps
        // afterwards.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_rate);

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        layout.width = dimension;
        layout.height = dimension;
        layout.gravity = Gravity.CENTER;

        ConstraintLayout bg_rate = dialog.findViewById(R.id.bg_rate);
        bg_rate.setLayoutParams(layout);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView later = dialog.findViewById(R.id.later);
        TextView never = dialog.findViewById(R.id.never);

        Animation pulls = AnimationUtils.loadAnimation(this, R.anim.zoomin_zoomout_coloringbook);
        yes.startAnimation(pulls);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playSound(R.raw.click);
                // Turning the show-rate value off stops onCreate from offering this dialog again;
                // "later" leaves it on so the prompt can come back.
                sharedPreference.saveValShowRate(SavePictureActivity.this, false);
                dialog.dismiss();
                RedirectManager.rateUs(SavePictureActivity.this);
                firebaseAnalytics.logEvent("User_rate_click_yes", null);
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playSound(R.raw.click);
                dialog.dismiss();
            }
        });

        never.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playSound(R.raw.click);
                sharedPreference.saveValShowRate(SavePictureActivity.this, false);
                dialog.dismiss();
                firebaseAnalytics.logEvent("User_rate_click_never", null);
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens DrawActivity on the picture at picIndex. It passes isHidden through and marks
     * KEY_ACTIVITY true. CLEAR_TASK with NEW_TASK removes this screen and everything under it from
     * the back stack.
     */
    private void redirectDraw(boolean isHidden)
    {
        Intent i = new Intent(SavePictureActivity.this, DrawActivity.class);
        i.putExtra("KEY_PICTURE", imageList.get(picIndex));
        i.putExtra("KEY_HIDDEN", isHidden);
        i.putExtra("KEY_ACTIVITY", true);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Resets the three MyConstant flags before leaving, then opens TabActivity on the library
     * category. finish runs before startActivity, so this screen is gone even if the new one is
     * slow to appear.
     */
    private void redirectHome()
    {
        MyConstant.isAdshown = false;
        MyConstant.showNewApp = true;
        MyConstant.showDailyPic = true;
        finish();

        Intent i = new Intent(SavePictureActivity.this, TabActivity.class);
        i.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
        startActivity(i);
    }

    /**
     * Saves the shared bitmap to the private gallery directory under a name built from the current
     * local time. The error toast covers both a null bitmap and a failed write, and the camera
     * sound plays only on success.
     */
    private void savePicture() {

        String fileName = "";

        Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();

        // Date and time, each part zero-padded, so two different seconds never share a name:
        // 2024-03-09 09:05:07 gives "20240309_090507.jpg".
        fileName = today.format("%Y%m%d_%H%M%S") + ".jpg";

        String savedPath = null;

        if (bitmap != null) {
            savedPath = saveToStorage(bitmap, fileName);
        }

        if (savedPath != null) {
            Toast.makeText(this, getString(R.string.picture_saved), Toast.LENGTH_SHORT).show();
            mediaPlayer.playSound(R.raw.camera_click);
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as PNG to a fixed name in the private temp directory, overwriting the
     * previous file. It returns the absolute path, or null on an IOException.
     */
    private String saveTempPicture(Bitmap bitmap) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(DIR_TEMP, Context.MODE_PRIVATE);

        File newFile = new File(directory, TEMP_FILE);

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();
            return newFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the bitmap as PNG into the private "gallery" directory under fileName. It returns the
     * absolute path, or null on an IOException. The quality argument of 50 has no effect for PNG,
     * which Android compresses losslessly.
     */
    private String saveToStorage(Bitmap bitmap, String fileName) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("gallery", Context.MODE_PRIVATE);

        File newFile = new File(directory, fileName);

        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(newFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 50, fOut);
            fOut.flush();
            fOut.close();

            return newFile.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the banner in the top container for users who are not subscribed, and hides the
     * container otherwise. myAdView must already be created when this runs, so onCreate builds it
     * just before the call.
     */
    private void setAd() {

        adContainerView = findViewById(R.id.adViewTop);

        boolean isSubscribed = sharedPreference.getIsSubscribed(SavePictureActivity.this);

        if (!isSubscribed)
            myAdView.SetAD(adContainerView);
        else
            adContainerView.setVisibility(View.GONE);


    }

    /**
     * Asks whether to save before leaving. A "yes" saves and then leaves, a "no" leaves without
     * saving, and close only dismisses. A type of 0 leaves for home; any other value opens
     * DrawActivity with isHidden. The box is the screen width minus a ninth, and its height is a
     * third less than that: 1080 gives 960 by 640.
     */
    public void dialogSave(final int type, final boolean isHidden) {
        int dimension = DisplayManager.getScreenWidth(this);
        int new_dim = dimension - dimension / 9;
        int new_height = new_dim - new_dim / 3;

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layout.height = new_height;
        layout.width = new_dim;
        layout.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_save);

        ConstraintLayout bg_dialog = dialog.findViewById(R.id.bg_dialog);
        bg_dialog.setLayoutParams(layout);

        Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);
        ImageView close = dialog.findViewById(R.id.close);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();

                savePicture();

                if (type == 0)
                    redirectHome();
                else
                    redirectDraw(isHidden);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();

                if (type == 0)
                    redirectHome();
                else
                    redirectDraw(isHidden);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Offers two ways to open a locked picture at path: a rewarded video, or the purchase screen.
     * The box spans the full screen width and is a quarter shorter than it, so 1080 gives 1080 by
     * 810.
     */
    public void dialogUnlockPic(final String path) {
        int dimension = DisplayManager.getScreenWidth(this);
        int new_dim = dimension - dimension / 4;

        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        layout.height = new_dim;
        layout.width = dimension;
        layout.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_pic_unlock);

        ConstraintLayout bg_dialog = dialog.findViewById(R.id.bg_dialog);
        bg_dialog.setLayoutParams(layout);

        ImageView close = dialog.findViewById(R.id.close);
        Button watch_vdo = dialog.findViewById(R.id.watch_vdo);
        Button subscribe = dialog.findViewById(R.id.subscribe);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });

        watch_vdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();

                showRewardedVideo(path);
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();

                startActivity(
                        new Intent(SavePictureActivity.this,
                                InAppPurchaseActivity.class));
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Fills the strip from directory. If that gives fewer than five pictures, the list is replaced
     * (not topped up) with the "exclusive" set, because loadfromLocale clears it first. The
     * adapter still receives the original directory name and the lock and hidden arrays currently
     * in MyConstant.
     */
    public void loadListPictures(String directory) {

        loadfromLocale(directory);

        if (imageList.size() < 5)
        {
            loadfromLocale("exclusive");
        }

        imageAdapter = new ImageAdapter(this, imageList, false, MyConstant.arr_lock, MyConstant.arr_hidden, directory);
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Goes back to Draw2Activity with the same picture path, hidden flag, origin flag and tab it
     * arrived with. Clearing the task means Back never returns here through the stack. tab_type
     * stays 0 when the screen was opened from main.
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent intent = new Intent(SavePictureActivity.this, Draw2Activity.class);
        intent.putExtra("KEY_PICTURE", file_path);
        intent.putExtra("KEY_HIDDEN", isHidden);
        intent.putExtra("KEY_ACTIVITY", isFromMain);
        intent.putExtra("KEY_TAB", tab_type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The animation and click sound play on every tap. Only the action is gated by clickable, so a
     * tap inside the one-second window after another does nothing.
     */
    @Override
    public void onClick(View v) {
        animateClick(v);
        mediaPlayer.playClickSound();

        if (clickable) {
            disableClick();
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.home:
                    // Home goes through the save dialog with type 0, so both of its answers end in
                    // redirectHome.
                    dialogSave(0, false);
                    break;
                case R.id.save:
                    savePicture();
                    break;
                case R.id.share:
                    sharePicture();
                    break;
            }
        }
    }

    /**
     * Shares the current bitmap. It is written at full quality to "images/image.png" in the cache
     * directory, then exposed through FileProvider. If the bitmap is null or the write fails, the
     * exception is caught and nothing is shared.
     */
    public void sharePicture() {

        firebaseAnalytics.logEvent("USER_SHARE_CLICK", null);

        String appPackageName = getPackageName();

        try {
            File cachePath = new File(this.getCacheDir(), "images");
            cachePath.mkdirs();
            try (FileOutputStream stream = new FileOutputStream(cachePath + "/image.png")) { // overwrites this image every time
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        File imagePath = new File(this.getCacheDir(), "images");
        // The authority string must match the provider declared in the manifest, and the cache
        // "images" folder must be one of its configured paths, or getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(this,
                "com.fenlebex.pixelart.colorbynumber.fileprovider",
                new File(imagePath, "image.png"));

        if (imageUri != null) {


            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Grants the receiving app read access to the content URI; without it the target app
            // could not open the image.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(imageUri, getContentResolver().getType(imageUri));
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Checkout my amazing art with this awesome app: https://play.google.com/store/apps/details?id=" + appPackageName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Pixel Art Coloring");
            startActivity(Intent.createChooser(shareIntent, "Choose an app"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before the content view is set, so this line stays
        // first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // From API 30 the layout is drawn behind the system bars; older versions use the
        // fullscreen flag instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            this.getWindow().setDecorFitsSystemWindows(false);
        } else {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_save_picture);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (sharedPreference == null) {
            sharedPreference = new SharedPreference();
        }

        mediaPlayer = new MyMediaPlayer(this);

        file_path = getIntent().getExtras().getString("KEY_PICTURE");
        isHidden = getIntent().getExtras().getBoolean("KEY_HIDDEN");
        // Defaults to true when the extra is absent, and only a false value makes the tab extra
        // get read.
        isFromMain = getIntent().getExtras().getBoolean("KEY_ACTIVITY", true);

        if(!isFromMain){
            tab_type = getIntent().getExtras().getInt("KEY_TAB", 0);
        }

        bitmap = MyConstant.save_bitmap;

        initIds();

        // A usable picture directory is listed as is. A null, empty, "progress" or "dailypic"
        // value instead falls back to the exclusive set, with the lock and hidden arrays reset to
        // the type1 resources so the adapter matches that set.
        if (MyConstant.pic_directory != null &&
                !MyConstant.pic_directory.equals("") &&
                !MyConstant.pic_directory.equals("progress") &&
                !MyConstant.pic_directory.equals("dailypic"))
            loadListPictures(MyConstant.pic_directory);
        else {
            MyConstant.arr_lock = getResources().getIntArray(R.array.lock_type1);
            MyConstant.arr_hidden = getResources().getIntArray(R.array.hidden_type1);
            loadListPictures("exclusive");
        }

        if (bitmap != null) {
            iv_picture.setImageBitmap(bitmap);
        }

        // Creates the rewarded ad now so that a later showRewardedVideo call has one to show.
        loadRewardedVideo();
        myAdView = new BannerAd(this);
        MobileAds.initialize(this);
        setAd();

        // Counts every creation of this screen. The rate prompt appears only on even counts, so
        // counts 1, 2, 3, 4 show it on 2 and 4, and only while the show-rate value and
        // showOwnRatePopUp are both true.
        sharedPreference.saveCountRate(this, sharedPreference.getCountRate(this) + 1);

        int countRate = sharedPreference.getCountRate(this);

        if (sharedPreference.getValShowRate(this) && countRate % 2 == 0
                && MyConstant.showOwnRatePopUp) {
            rateDialog();
        }
    }

    /**
     * Hides the navigation bar again each time the screen returns to the foreground. It also
     * re-checks the subscription, so buying one on the purchase screen hides the banner on return.
     * adContainerView is set in setAd during onCreate, which runs before the first onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        HideNavigation.hideBackButtonBar(this);

        boolean isSubscribed = sharedPreference.getIsSubscribed(SavePictureActivity.this);
        if (isSubscribed)
            adContainerView.setVisibility(View.GONE);
    }

    /**
     * Shows the rewarded ad and registers a listener for its outcome. The reward only sets
     * isRewarded; the picture opens in OnClose, so closing the ad without earning the reward stays
     * on this screen. The flag is reset after the redirect so a later ad starts clean.
     */
    public void showRewardedVideo(final String path) {
        RewardedVideoAd.showAd(this);

        RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
            @Override
            public void OnLoad() {

            }

            @Override
            public void OnFailed() {

            }

            @Override
            public void OnClose() {

                if (isRewarded) {
                    Intent intent = new Intent(SavePictureActivity.this,
                            DrawActivity.class);
                    intent.putExtra("KEY_PICTURE", path);
                    intent.putExtra("KEY_ACTIVITY", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    isRewarded = false;
                }
            }

            @Override
            public void OnRewarded(RewardItem rewardItem) {
                isRewarded = true;
            }

            @Override
            public void OnNoVideoAds() {
                CustomToast(getString(R.string.no_video));
            }
        });
    }

    /**
     * Builds the shared rewarded ad for this activity; see onCreate for when it runs.
     */
    private void loadRewardedVideo() {
        RewardedVideoAd.createAd(this);
    }
}
