/*
 * Runs the gallery screen of the pixel-art app. The screen has four tabs in a TabLayout, kept in
 * step with a ViewPager2 through GalleryTabAdapter and a TabLayoutMediator. It also has a bottom
 * bar that hands off to TabActivity, and a slide-up drawer whose animated buttons open the maker
 * or the click-play screen. Two looping MediaPlayers play background music and an ambient effect.
 * Both are chosen from SharedPreference, paused in onPause and restarted in onResume. Fragments in
 * the tabs call back into dialogDeletePic, dialogItemViewer and IsFavorite, and learn of deletions
 * through DeleteFile. onCreate must run initIds before loadTabs, because tab icons are scaled to
 * the tab size that initIds computes.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.activities.click_play.ClickplayActivity;
import com.fenlebex.pixelart.colorbynumber.adapters.GalleryTabAdapter;
import com.fenlebex.pixelart.colorbynumber.callBack.DeleteFile;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.GalleryItem;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * One onClick method serves all bottom-bar buttons, the plus button and the three drawer
 * animations, switching on the view id.
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These type strings go into each GalleryItem, together with a tab icon; the tab adapter
     * receives the list that holds them.
     */
    private final String TYPE_WORK = "My_work";
    private final String TYPE_GALLERY = "Gallery";
    private final String TYPE_FAVORITE = "Favorite";
    private final String TYPE_CREATED = "Created";
    private ImageView library, my_work, reward, settings;
    private TabLayout tab;
    /**
     * Set from the "DATA" intent extra in onCreate; 1, 2 or 3 preselects that tab index, and
     * anything else leaves the first tab selected.
     */
    public int requestType = 0;
    private ViewPager2 viewPager;
    public GalleryTabAdapter tabAdapter;
    public LottieAnimationView maker_lottie, camera_lottie, gallery_lottie;
    public DataBaseHelper dbHelper;
    /**
     * Holds the most recently scaled tab icon; each getResizedIcon call overwrites it.
     */
    public Bitmap resizedBitmap;
    /**
     * Tab icon width and tab bar height in pixels, set in initIds from the screen width and read
     * by getResizedIcon.
     */
    private int tab_width;
    private int tab_height;
    /**
     * Tab descriptors; the index in this list is the tab and page position that getCustomTabView
     * looks up.
     */
    public ArrayList<GalleryItem> list = new ArrayList<>();
    /**
     * Background music player; it may stay null if initialisation fails, and every start and pause
     * method checks for null.
     */
    public MediaPlayer mPlayer1;
    /**
     * Looping ambient effect player, handled the same way as mPlayer1.
     */
    public MediaPlayer mPlayer2;
    /**
     * A stored music index of 0 selects the bundled raw track; index i above 0 selects mainSound[i
     * - 1], so 3 gives "Happy_Melody.mp3".
     */
    public String[] mainSound = {"Heavenly.mp3", "Flute.mp3", "Happy_Melody.mp3", "Magical_planet.mp3", "Mind_Stream.mp3", "Quiet_Thought.mp3", "Bamboo_Flute.mp3", "Thin_Places.mp3", "Tratak.mp3"};
    /**
     * Same mapping for effects: index 0 is the bundled raw sound, and index 2 gives
     * effectSound[1], "Creek.mp3".
     */
    public String[] effectSound = {"Birds.ogg", "Creek.mp3", "Frogs.ogg", "Mystic_Bells.ogg", "Night.ogg", "Ocean.mp3", "Rain_Quiet.mp3", "River.mp3"};
    public LinearLayout lay_drawer;
    public ImageView iv_plus;
    public boolean musicOn, effectOn;
    public SharedPreference sharedPreference;
    public MyMediaPlayer mediaPlayer;
    /**
     * Names of the app-private directories, opened with getDir, where the selectable sound files
     * are looked up.
     */
    public String dir_main = "main";
    public String dir_effect = "effects";
    /**
     * Debounce flag for the drawer buttons; disableClicked sets it and clears it again one second
     * later.
     */
    private boolean isClicked;

    /**
     * Inflates tab_item with the item's icon scaled to tab size and appends it as a tab; needs
     * tab_width and tab_height from initIds.
     */
    private void addNewTab(GalleryItem tabModel) {
        View view = getLayoutInflater().inflate(R.layout.tab_item, null);
        ImageView imageView = view.findViewById(R.id.icon);
        imageView.setImageBitmap(getResizedIcon(BitmapFactory.decodeResource(getResources(), tabModel.getPicture())));
        tab.addTab(tab.newTab().setCustomView(view));
    }

    /**
     * Linear scan over every row from getAllData, comparing column 1 to the name. The scan stops
     * at the first match and returns false on an empty table. The cursor is closed before
     * returning in both cases.
     */
    public boolean IsFavorite(String name) {
        cursor_fav = dbHelper.getAllData();
        boolean found = false;
        while (cursor_fav.moveToNext()) {
            if (name.equals(cursor_fav.getString(1))) {
                found = true;
                break;
            }
        }
        cursor_fav.close();
        return found;
    }

    private void animateClick(View view) {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        anim.setDuration(200);
        view.startAnimation(anim);
    }

    /**
     * Reverses openDrawer by rotating the plus icon back from 45 to 0 degrees and sliding the
     * drawer 2000 px down over 700 ms. The plus button stays disabled until the slide ends, so a
     * second tap cannot start an overlapping animation. The drawer is set INVISIBLE only at the
     * end, which is what makes the next onClick choose openDrawer.
     */
    private void closeDrawer() {
        Animation rotate = new RotateAnimation(45f, 0f, iv_plus.getWidth() / 2f, iv_plus.getHeight() / 2f);
        rotate.setDuration(150);
        rotate.setFillAfter(true);
        iv_plus.startAnimation(rotate);
        iv_plus.setEnabled(false);
        Animation animation = new TranslateAnimation(0, 0, 0, 2000);
        animation.setDuration(700);
        lay_drawer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_plus.setEnabled(true);
                lay_drawer.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Blocks repeated drawer taps for 1000 ms; the reset is posted to the main looper, so it runs
     * on the UI thread that reads the flag.
     */
    private void disableClicked() {
        isClicked = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        }, 1000);

    }

    /**
     * Confirms deletion of the image at path name. The dialog is as wide as the screen and half as
     * tall, so a 1080 px screen gives 1080 × 540. It cannot be cancelled with back, so only the
     * yes and no buttons dismiss it.
     */
    public void dialogDeletePic(String name, DeleteFile deleteFile) {
        int width = DisplayManager.getScreenWidth(this);
        int height = width / 2;
        Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        // The window is kept non-focusable while HideNavigation adjusts it and show() runs; the
        // flag is cleared after show() so the buttons can take input.
        dialog.getWindow().setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_delete);
        HideNavigation.hideNavigationDialog(dialog);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        ConstraintLayout bg = dialog.findViewById(R.id.bg_dialog);
        bg.setLayoutParams(params);
        TextView yes = dialog.findViewById(R.id.yes);
        TextView no = dialog.findViewById(R.id.no);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                // The progress file for the same picture is "pr_" plus the image's file name in
                // the private "progress" directory; getProgress returns "" when there is none.
                File file = new File(name).getAbsoluteFile();
                File fileProgress = new File(getProgress(name)).getAbsoluteFile();
                String nameFile = file.getName();
                // The favourites row is keyed by the bare file name, not the full path, so the
                // name is taken from the File before lookup and removal.
                if (IsFavorite(nameFile)) {
                    dbHelper.delete_item(nameFile);
                }
                // The progress file is removed whether or not the image deletion succeeded.
                boolean deleted = file.delete();
                if (fileProgress.exists()) {
                    fileProgress.delete();
                }
                // The toast, the DeleteFile callback and the bar re-hiding happen only if the
                // image file was actually removed; the dialog closes either way.
                if (deleted) {
                    Toast.makeText(GalleryActivity.this, "file deleted", Toast.LENGTH_SHORT).show();
                    deleteFile.onFileDelete();
                    HideNavigation.hideBackButtonBar(GalleryActivity.this);
                }
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the picture full width in a dialog one tenth taller than it is wide, so 1080 px gives
     * 1080 × 1188. Close, share and delete buttons all play the raw click sound.
     */
    public void dialogItemViewer(String imagePath, DeleteFile deleteFile) {
        int width = DisplayManager.getScreenWidth(this);
        int height = width + width / 10;
        Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_gallery_item_viewer);
        HideNavigation.hideNavigationDialog(dialog);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        params.width = width;
        params.height = height;
        params.gravity = Gravity.CENTER;
        ConstraintLayout bg = dialog.findViewById(R.id.bg_dialog);
        bg.setLayoutParams(params);
        ImageView close = dialog.findViewById(R.id.close);
        ImageView share = dialog.findViewById(R.id.share);
        ImageView delete = dialog.findViewById(R.id.delete);
        ImageView picture = dialog.findViewById(R.id.picture);

        picture.setImageDrawable(Drawable.createFromPath(imagePath));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playSound(R.raw.click);
                dialog.dismiss();
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playSound(R.raw.click);
                sharePicture(imagePath);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playSound(R.raw.click);
                // Only the image file is deleted here; favourites rows and progress files are left
                // as they are. The dialog stays open if deletion fails.
                File file = new File(imagePath).getAbsoluteFile();
                boolean deleted = file.delete();
                if (deleted) {
                    Toast.makeText(GalleryActivity.this, "file deleted", Toast.LENGTH_SHORT).show();
                    deleteFile.onFileDelete();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Resolves the chosen effect file in the app-private "effects" directory. It is called only
     * when the stored index is not 0, because index i maps to effectSound[i - 1].
     */
    private String getEffectMusic() {
        int i = sharedPreference.getMainEffectIndex(this);
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getDir(dir_effect, Context.MODE_PRIVATE);
        File file = new File(directory, effectSound[i - 1]);
        return file.getAbsolutePath();
    }

    /**
     * Same lookup as getEffectMusic for the "main" directory and mainSound; the resolved path is
     * logged under MUSIC_TEST.
     */
    private String getMainMusic() {
        int i = sharedPreference.getMainMusicIndex(this);
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getDir(dir_main, Context.MODE_PRIVATE);
        File file = new File(directory, mainSound[i - 1]);
        Log.d("MUSIC_TEST", "getMainMusic: " + file.getAbsolutePath());
        return file.getAbsolutePath();

    }

    /**
     * Maps an image path to its saved-progress file: "/any/dir/cat.png" becomes "pr_cat.png" in
     * the private "progress" directory. It returns the absolute path if that file exists,
     * otherwise an empty string.
     */
    private String getProgress(String file) {
        File f = new File(file);
        String name = "pr_" + f.getName();
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getDir("progress", Context.MODE_PRIVATE);
        File imgFile = new File(directory.getAbsolutePath() + "/" + name);
        if (imgFile.exists()) {
            return imgFile.getAbsolutePath();
        }
        return "";
    }

    /**
     * Builds the view for tab position i from list; it is reached through configureTab when the
     * mediator sets up each tab.
     */
    private View getCustomTabView(int i) {
        View customView = getLayoutInflater().inflate(R.layout.tab_item, null);
        GalleryItem item = list.get(i);
        ImageView imageView = customView.findViewById(R.id.icon);
        Bitmap bitmap = getResizedIcon(BitmapFactory.decodeResource(getResources(), item.getPicture()));
        imageView.setImageBitmap(bitmap);
        return customView;
    }

    /**
     * Scales to tab_width by the tab height minus a 1/4.5 margin: a tab_height of 148 gives
     * round(148 - 32.9) = 115 px. Filtering is off, so pixel art stays sharp.
     */
    private Bitmap getResizedIcon(Bitmap bitmap) {
        int height = Math.round(tab_height - tab_height / 4.5f);
        resizedBitmap = Bitmap.createScaledBitmap(bitmap, tab_width, height, false);
        return resizedBitmap;
    }

    /**
     * Binds views and listeners, starts the three drawer animations looping, and derives the tab
     * geometry that the icon scaling depends on.
     */
    private void initIds() {
        lay_drawer = findViewById(R.id.drawer);
        iv_plus = findViewById(R.id.plus);
        maker_lottie = findViewById(R.id.maker_lottie);
        camera_lottie = findViewById(R.id.camera_lottie);
        gallery_lottie = findViewById(R.id.gallery_lottie);
        maker_lottie = findViewById(R.id.maker_lottie);
        tab = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.tab_pager);
        library = findViewById(R.id.library);
        my_work = findViewById(R.id.my_work);
        reward = findViewById(R.id.reward);
        settings = findViewById(R.id.settings);
        library.setOnClickListener(this);
        my_work.setOnClickListener(this);
        reward.setOnClickListener(this);
        settings.setOnClickListener(this);
        maker_lottie.setOnClickListener(this);
        camera_lottie.setOnClickListener(this);
        gallery_lottie.setOnClickListener(this);
        iv_plus.setOnClickListener(this);
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tapping a tab moves the pager to the same index.
                GalleryActivity.this.viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        maker_lottie.setAnimation("maker_animations.json");
        maker_lottie.playAnimation();
        maker_lottie.setRepeatCount(ValueAnimator.INFINITE);
        camera_lottie.setAnimation("camera_anim.json");
        camera_lottie.playAnimation();
        camera_lottie.setRepeatCount(ValueAnimator.INFINITE);
        gallery_lottie.setAnimation("gallery_anim.json");
        gallery_lottie.playAnimation();
        gallery_lottie.setRepeatCount(ValueAnimator.INFINITE);
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();

        display.getMetrics(outMetrics);

        // Worked example for a 1080 px wide display: width 960, w 320, h 320 + 50 = 370, tab_width
        // 240, tab_height round(370 / 2.5) = 148.
        int width = outMetrics.widthPixels;
        width = width - width / 9;
        int w = width / 3;
        int h = w + width / 19;
        tab_width = width / 4;
        tab_height = Math.round(h / 2.5f);
        // Sets the tab bar height to tab_height so that the scaled icons fit inside it.
        ViewGroup.LayoutParams layoutParams = tab.getLayoutParams();
        layoutParams.height = tab_height;
    }

    /**
     * A stored index of 0 uses the bundled thunders sound; otherwise the player reads the chosen
     * file from private storage. Any exception is swallowed, so mPlayer2 may stay null or
     * unprepared.
     */
    private void instializeEffectMusic() {
        try {
            if (sharedPreference.getMainEffectIndex(GalleryActivity.this) == 0) {
                mPlayer2 = MediaPlayer.create(this, R.raw.thunders);
            } else {
                mPlayer2 = new MediaPlayer();
                mPlayer2.setDataSource(getEffectMusic());
            }
            mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer2.prepare();
        } catch (Exception e) {
        }
    }

    private void instializeMainMusic() {
        // Cleared first so that a failed setup leaves null rather than a stale player; failures
        // are only logged.
        mPlayer1 = null;
        try {
            if (sharedPreference.getMainMusicIndex(GalleryActivity.this) == 0) {
                mPlayer1 = MediaPlayer.create(this, R.raw.main_bg);
            } else {
                mPlayer1 = new MediaPlayer();
                mPlayer1.setDataSource(getMainMusic());
            }
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer1.prepare();
        } catch (Exception e) {
            Log.d("MUSIC_TEST", "instializeMainMusic: " + e);
        }
    }

    /**
     * Fills list in the tab order recent work, created, gallery, favourites, then builds the pager
     * adapter from it. Attaching the TabLayoutMediator rebuilds the tabs from the adapter, and
     * GalleryTabCallback supplies each custom view. The mode is fixed when exactly four tabs exist
     * and scrollable otherwise.
     */
    private void loadTabs() {
        list.clear();
        list.add(new GalleryItem(R.drawable.ico_recent, TYPE_WORK));
        list.add(new GalleryItem(R.drawable.ico_my_creation, TYPE_CREATED));
        list.add(new GalleryItem(R.drawable.ico_gallery, TYPE_GALLERY));
        list.add(new GalleryItem(R.drawable.ico_favorite, TYPE_FAVORITE));
        for (int i = 0; i < list.size(); i++) {
            addNewTab(list.get(i));
        }
        tabAdapter = new GalleryTabAdapter(getSupportFragmentManager(), getLifecycle(), list);
        viewPager.setAdapter(tabAdapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tab, viewPager,
                new GalleryTabCallback(this, 0));
        tabLayoutMediator.attach();
        tab.setTabMode(TabLayout.MODE_FIXED);
        if (tab.getTabCount() == 4) {
            tab.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * Rotates the plus icon to 45 degrees and slides the drawer up from 2000 px below. The drawer
     * becomes visible as the slide starts, and the plus button is re-enabled when it ends.
     */
    private void openDrawer() {
        Animation rotate = new RotateAnimation(0f, 45f, iv_plus.getWidth() / 2f, iv_plus.getHeight() / 2f);
        rotate.setDuration(150);
        rotate.setFillAfter(true);
        iv_plus.startAnimation(rotate);
        iv_plus.setEnabled(false);
        Animation animation = new TranslateAnimation(0, 0, 2000, 0);
        animation.setDuration(700);
        lay_drawer.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                lay_drawer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_plus.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Pauses only a player that is actually playing, so calling this twice or with no player does
     * nothing.
     */
    public void pauseEffectMusic() {
        if (mPlayer2 != null && mPlayer2.isPlaying()) {
            mPlayer2.pause();
        }
    }

    public void pauseMainMusic() {
        if (mPlayer1 != null && mPlayer1.isPlaying()) {
            mPlayer1.pause();
        }
    }

    /**
     * Decodes the image, rewrites it as a full-quality PNG to cacheDir/images/image.png, and
     * offers it through a chooser with a share text and subject. Each share overwrites the same
     * file. A write failure returns without sharing.
     */
    public void sharePicture(String imagePath) {
        String packageName = this.getPackageName();
        Bitmap picture = BitmapFactory.decodeFile(imagePath);
        try {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            try (FileOutputStream fOut = new FileOutputStream(file + "/image.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File imagesDir = new File(this.getCacheDir(), "images");
        // The authority string must match a FileProvider declared in the manifest, or
        // getUriForFile throws. The read flag lets the receiving app open the content URI.
        Uri uri = FileProvider.getUriForFile(this, "com.fenlebex.pixelart.colorbynumber.fileprovider", new File(imagesDir, "image.png"));
        if (uri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, getContentResolver().getType(uri));
            String url = "https://play.google.com/store/apps/details" + "?id=" + packageName;
            intent.putExtra(Intent.EXTRA_TEXT, "Checkout my amazing art with this awesome app: " + url);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Pixel Art Coloring");
            startActivity(Intent.createChooser(intent, "Choose an app"));
        }
    }

    /**
     * Re-reads the effect setting on every call, so a change made in settings applies on the next
     * resume. The stored volume is divided by 10, so a level of 7 plays at 0.7 on both channels.
     */
    public void startEffectMusic() {
        effectOn = sharedPreference.getSettingEffect(this);
        if (mPlayer2 != null && !mPlayer2.isPlaying() && effectOn) {
            mPlayer2.setLooping(true);
            mPlayer2.start();
            mPlayer2.setVolume((float) sharedPreference.getVolEffect(this) / 10, (float) sharedPreference.getVolEffect(this) / 10);
        }
    }

    /**
     * Same as startEffectMusic, for the music setting and volume; the isPlaying check keeps an
     * already running track from restarting.
     */
    public void startMainMusic() {
        musicOn = sharedPreference.getSettingMusic(this);
        if (mPlayer1 != null && !mPlayer1.isPlaying() && musicOn) {
            mPlayer1.setLooping(true);
            mPlayer1.start();
            mPlayer1.setVolume((float) sharedPreference.getVolMusic(this) / 10, (float) sharedPreference.getVolMusic(this) / 10);
        }
    }

    /**
     * Returns to TabActivity on the library category instead of finishing back to the previous
     * screen. It first sets the static showNewApp and showDailyPic flags, and it suppresses the
     * transition animation.
     */
    @Override
    public void onBackPressed() {
        MyConstant.showNewApp = true;
        MyConstant.showDailyPic = true;
        startActivity(new Intent(this, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY));
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Clears isAdshown, animates the tapped view and plays the click before dispatching.
     * Navigation cases finish this activity. The three drawer buttons are debounced by isClicked
     * so a double tap cannot launch twice.
     */
    @Override
    public void onClick(View view) {
        MyConstant.isAdshown = false;
        animateClick(view);
        mediaPlayer.playClickSound();
        switch (view.getId()) {
            case R.id.library:
                onBackPressed();
                break;
            case R.id.reward:
                startActivity(new Intent(this, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_REWARD));
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.settings:
                startActivity(new Intent(this, TabActivity.class).putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_SETTINGS));
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.plus:
                if (lay_drawer.getVisibility() == View.VISIBLE) {
                    closeDrawer();
                } else {
                    openDrawer();
                }
                break;
            case R.id.maker_lottie:
                if (!isClicked) {
                    disableClicked();
                    // An empty KEY_PICTURE and KEY_ACTIVITY set to false are passed to the maker.
                    startActivity(new Intent(this, PixelArtMakerActivity.class).putExtra("KEY_PICTURE", "").putExtra("KEY_ACTIVITY", false));
                    finish();
                }
                break;
            case R.id.camera_lottie:
                if (!isClicked) {
                    disableClicked();
                    startClickPlay("camera");
                    finish();
                }
                break;
            case R.id.gallery_lottie:
                if (!isClicked) {
                    disableClicked();
                    startClickPlay("gallery");
                    finish();
                }
                break;
        }
    }

    /**
     * Order matters: preferences, media helper and database must exist before initIds and
     * loadTabs, and loadTabs must follow initIds because icon scaling reads the tab size computed
     * there. Music is set up after the tabs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        if (sharedPreference == null) {
            sharedPreference = new SharedPreference();
        }
        mediaPlayer = new MyMediaPlayer(this);
        dbHelper = new DataBaseHelper(this);
        isClicked = false;
        initIds();
        loadTabs();
        ((View) my_work.getParent()).setBackgroundResource(R.drawable.top_selection);
        instializeMainMusic();
        startMainMusic();
        instializeEffectMusic();
        startEffectMusic();
        try {
            // With no extras, getExtras() returns null and the NullPointerException is caught,
            // leaving requestType at 0 and the first tab selected.
            requestType = getIntent().getExtras().getInt("DATA", 0);
            if (requestType == 1) {
                tab.selectTab(tab.getTabAt(1));
            } else if (requestType == 2) {
                // For type 2, tab 1 and then tab 2 are selected, so tab 2 ends up current; type 3
                // likewise ends on tab 3.
                tab.selectTab(tab.getTabAt(1));
                tab.selectTab(tab.getTabAt(2));
            } else if (requestType == 3) {
                tab.selectTab(tab.getTabAt(2));
                tab.selectTab(tab.getTabAt(3));
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Brings the pager in line with whichever tab the request selected.
        viewPager.setCurrentItem(tab.getSelectedTabPosition());
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseMainMusic();
        pauseEffectMusic();
    }

    /**
     * Restores the hidden bars and resumes music; the isPlaying checks stop the players from
     * restarting right after onCreate has started them.
     */
    @Override
    public void onResume() {
        super.onResume();
        HideNavigation.hideBackButtonBar(this);
        startMainMusic();
        startEffectMusic();
    }

    /**
     * Both players are released with the activity, however it is left.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer1 != null) {
            mPlayer1.release();
        }
        if (mPlayer2 != null) {
            mPlayer2.release();
        }
    }

    /**
     * Private helper reached from outside the class only through configureTab.
     */
    private void applyCustomView(TabLayout.Tab tab, int position) {
        tab.setCustomView(getCustomTabView(position));
    }

    /**
     * Opens click-play with "camera" or "gallery" under KEY_TYPE to choose the image source.
     */
    private void startClickPlay(String key) {
        Intent intent = new Intent(GalleryActivity.this, ClickplayActivity.class);
        intent.putExtra(MyConstant.KEY_TYPE, key);
        startActivity(intent);
    }

    /**
     * Static bridge used by GalleryTabCallback to set the custom view of the tab at position.
     */
    public static void configureTab(GalleryActivity activity, TabLayout.Tab tab, int position) {
        activity.applyCustomView(tab, position);
    }

    /**
     * Reassigned on each IsFavorite call and closed before that call returns.
     */
    private Cursor cursor_fav;
}
