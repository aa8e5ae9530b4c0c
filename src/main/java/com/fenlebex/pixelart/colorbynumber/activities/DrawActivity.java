package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.adapters.ColorListAdapter;
import com.fenlebex.pixelart.colorbynumber.ads.BannerAd;
import com.fenlebex.pixelart.colorbynumber.ads.Interstitial;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView;
import com.fenlebex.pixelart.colorbynumber.customview.CustomViewAnimation;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Colors;
import com.fenlebex.pixelart.colorbynumber.model.DrawListItem;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.InputStreamVolleyRequest;
import com.fenlebex.pixelart.colorbynumber.utils.MyBounceInterpolator;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DrawActivity extends AppCompatActivity implements View.OnClickListener {

    public DataBaseHelper dbHelper;
    public SharedPreference sharedPreference;
    public FirebaseAnalytics firebaseAnalytics;

    public ImageView iv_back, iv_fill, iv_zoom, iv_music, iv_favorite, iv_tick, iv_play, iv_bg_fill;
    public TextView tv_fill_count;

    public TextView tv_sparkle;
    public volatile Runnable runnable;
    public volatile Thread thread;
    public LinearLayout drawing_board;
    public RecyclerView recyclerView;
    public boolean clickable = true;

    public boolean zoom;

    public FrameLayout adContainerView;

    public MyMediaPlayer mediaPlayer;
    public MediaPlayer mPlayer1, mPlayer2;
    /**
     * Target colors indexed [i][j] in the same order getPixel(i, j) is used; 0 marks a blank cell.
     */
    public int[][] gridList;
    /**
     * 1-based palette number of each cell, filled in setUpGame.
     */
    public int[][] colIndex;
    public Bitmap newProgress;
    public ImageRenderer imageRenderer;
    public CustomViewAnimation customViewAnimator;
    /**
     * count is the replay cursor into drawList, advanced by the timer in playDrawing.
     */
    public int row, col, count;
    public Timer time_interval;
    public ArrayList<Colors> colorList;
    public ColorListAdapter adapter;
    /**
     * Position of the selected color in colorList; -1 when auto-next leaves no color selected.
     */
    public int listIndex;
    private Cursor cursor_fav, cursor_complete;
    public boolean isHidden;
    private BannerAd myAdView;
    private boolean isFromMain;
    private int tab_type;
    private RewardedAd mRewardedAd;
    public boolean isRewarded = false;
    /**
     * Cells in the order they are replayed. Duplicates are prevented by isExistinSequence. Fills add
     * to it on the UI thread and checkGrid on its worker, so it is synchronized.
     */
    public List<DrawListItem> drawList = Collections.synchronizedList(new ArrayList<>());

    public CustomView gridView;
    public boolean musicOn;
    public boolean effectOn;

    public String file_path;

    private String mUrl = "http://media.example/wp-content/uploads/ColorByNumber/0_music/";
    public String dir_main = "main";
    public String dir_effect = "effects";
    public String[] mainSound = {"Heavenly.mp3",
            "Flute.mp3",
            "Happy_Melody.mp3",
            "Magical_planet.mp3",
            "Mind_Stream.mp3",
            "Quiet_Thought.mp3",
            "Bamboo_Flute.mp3",
            "Thin_Places.mp3",
            "Tratak.mp3"};

    public String[] effectSound = {"Birds.ogg",
            "Creek.mp3",
            "Frogs.ogg",
            "Mystic_Bells.ogg",
            "Night.ogg",
            "Ocean.mp3",
            "Rain_Quiet.mp3",
            "River.mp3"};

    public int[] thumb_main = {R.drawable.music_heavenly,
            R.drawable.music_forest_flute,
            R.drawable.music_happy_melody,
            R.drawable.music_magical_planet,
            R.drawable.music_mind_stream,
            R.drawable.music_quiet_thought,
            R.drawable.music_bamboo_flute,
            R.drawable.music_thin_places,
            R.drawable.music_tratak};

    public int[] thumb_effect = {R.drawable.effect_creek,
            R.drawable.effect_frog,
            R.drawable.effect_mystic,
            R.drawable.effect_night,
            R.drawable.effect_ocean,
            R.drawable.effect_rain,
            R.drawable.effect_river,
            R.drawable.effect_bird};


    /**
     * True while a rewarded video is meant to unlock a sound instead of granting bucket fills.
     */
    public boolean downloadSound = false;
    /**
     * isPopUpShown keeps the completion dialog single, and isBackpressed stops it once the user is
     * leaving.
     */
    private boolean isPopUpShown = false;
    private boolean isBackpressed = false;

    private void CustomToast(String str) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        TextView tv_toast_str = layout.findViewById(R.id.customToastText);
        tv_toast_str.setText(str);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Favorites are matched by file name in column 1. The cursor is closed before returning.
     */
    public boolean IsFavorite(String path) {
        cursor_fav = dbHelper.getAllData();

        boolean found = false;
        while (cursor_fav.moveToNext()) {
            if (path.equals(cursor_fav.getString(1))) {
                found = true;
                break;
            }
        }
        cursor_fav.close();
        return found;
    }

    /**
     * Completed pictures are matched by file name in column 1, like favorites.
     */
    private boolean IsComplete(String path) {
        cursor_complete = dbHelper.getAllCompletedPicture();

        boolean found = false;
        while (cursor_complete.moveToNext()) {
            if (cursor_complete.getString(1).equals(path)) {
                found = true;
                break;
            }
        }
        cursor_complete.close();
        return found;
    }


    private void animateClick(View view) {
        Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        startAnimation.setDuration(200);
        view.startAnimation(startAnimation);

    }


    /**
     * With auto-next on, selection moves to the next incomplete color. With it off, both
     * selected_color and listIndex become -1. The fill button skips -1, and refreshList's get(-1)
     * throws IndexOutOfBoundsException, which refreshList catches, so nothing is marked until the
     * user picks another color. -1 works as "none" because bitmapToArray never lets -1 into the
     * palette.
     */
    private void autoNextColor() {
        Log.d("AUTO_NEXT", "auto next.. ");
        if (sharedPreference.getSettingAutoNext(DrawActivity.this)) {
            listIndex = getNextInCompleteColor();
            adapter.notifyDataSetChanged();
            MyConstant.selected_color = (colorList.get(listIndex).getColor());
            iv_bg_fill.setColorFilter(MyConstant.selected_color);
            gridView.refreshHint();
        } else {
            MyConstant.selected_color = -1;
            listIndex = -1;
        }
    }

    /**
     * Converts the picture into the target grid. intArray[x][y] holds getPixel(x, y), so the first
     * index is passed to getPixel as its x; every grid loop in this class (gridList[i][j] against
     * drawProgress.getPixel(i, j)) relies on that same order. Pixels equal to -1 (opaque white,
     * 0xFFFFFFFF) are stored as 0, so white never becomes a palette color and counts as a blank
     * cell.
     */
    private int[][] bitmapToArray(Bitmap bitmap) {
        int[][] intArray = new int[bitmap.getWidth()][bitmap.getHeight()];
        for (int x = 0; x < intArray.length; x++) {
            for (int y = 0; y < intArray[x].length; y++) {
                if (bitmap.getPixel(x, y) == Color.WHITE)
                    intArray[x][y] = 0;
                else
                    intArray[x][y] = bitmap.getPixel(x, y);

            }
        }
        return intArray;
    }

    private void centerToast(String str) {

        Toast toast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Marks colors whose correct cells already equal their target count, which matters when saved
     * progress is restored.
     */
    private void checkCompleteColors() {
        for (int i = 0; i < colorList.size(); i++) {
            if (getCountDrawn(colorList.get(i).getColor()) == colorList.get(i).getMaxCount()) {
                colorList.get(i).setComplete(true);
                adapter.refresh(colorList);
            }
        }
    }

    /**
     * Shows an interstitial only when the rate setting is on and the rate count is even. Example:
     * count 4 shows one; count 3 does not.
     */
    private void checkEligibilityForAd() {
        int maxCount = 2;
        int count = sharedPreference.getCountRate(DrawActivity.this);
        if (sharedPreference.getValShowRate(DrawActivity.this)) {
            if (count % maxCount == 0 || !sharedPreference.getValShowRate(DrawActivity.this))
                Interstitial.showInterstitial(this);
        }
    }

    /**
     * Builds and shows the completion dialog. comeOut is true only when the picture was just
     * finished, and then closing the dialog returns to the picture list. Example: a 1080 px wide
     * screen gives a 1080 x 1440 dialog and a 694 px square picture box (540 + 154).
     */
    private void dialogComplete(final boolean comeOut) {

        try {
            int screenwidth = DisplayManager.getScreenWidth(DrawActivity.this);
            int height = screenwidth + screenwidth / 3;
            final FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            parms.width = screenwidth;
            parms.height = height;
            parms.gravity = Gravity.CENTER;

            final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
            dialog.setCancelable(false);
            // The window is made non-focusable while it is shown and focusable again after show.
            // This lets the dialog appear without taking the activity out of its hidden-navigation
            // mode. The same pair appears in every dialog here.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setContentView(R.layout.dialog_complete);
            dialog.setCancelable(false);
            HideNavigation.hideNavigationDialog(dialog);
            ConstraintLayout ll_dialog_bg = dialog.findViewById(R.id.parent);
            ll_dialog_bg.setLayoutParams(parms);

            final ImageView iv_next = dialog.findViewById(R.id.next);
            ImageView iv_reset = dialog.findViewById(R.id.reset);
            ImageView iv_close = dialog.findViewById(R.id.close);
            final LinearLayout lay = dialog.findViewById(R.id.picture_container);
            final ImageView iv_play = dialog.findViewById(R.id.play);
            final Switch sw_background = dialog.findViewById(R.id.sw_background);

            LinearLayout.LayoutParams layParm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layParm.height = (screenwidth / 2) + (screenwidth / 7);
            layParm.width = (screenwidth / 2) + (screenwidth / 7);
            layParm.gravity = Gravity.CENTER;

            // The preview is built from the current progress with the grey background off. Only
            // the play button turns on animation.
            customViewAnimator = new CustomViewAnimation(DrawActivity.this, null);
            customViewAnimator.setPicture(gridList);
            customViewAnimator.setProgressPicture(bitmapToArray(gridView.drawProgress));
            customViewAnimator.setNumColumns(col);
            customViewAnimator.setNumRows(row);
            customViewAnimator.setShowGreyPic(false);

            lay.removeAllViews();
            lay.setLayoutParams(layParm);
            lay.addView(customViewAnimator);

            // With nothing recorded there is nothing to replay, so play starts disabled.
            if (drawList.isEmpty()) {
                iv_play.setEnabled(false);
                iv_play.setAlpha(0.3f);
            }
            // Kept in the field so onPause and onResume can disable and re-enable replay while
            // this dialog exists.
            this.iv_play = iv_play;

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low2);
            iv_next.startAnimation(animation);

            iv_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    animateClick(view);
                    mediaPlayer.playClickSound();

                    view.setEnabled(false);
                    view.setAlpha(0.3f);
                    count = 0;
                    // A fresh animator per press makes each replay start from an empty picture.
                    // The grey background follows the switch at that moment.
                    customViewAnimator = new CustomViewAnimation(DrawActivity.this, null);
                    customViewAnimator.setPicture(gridList);
                    customViewAnimator.setProgressPicture(bitmapToArray(gridView.drawProgress));
                    customViewAnimator.setNumColumns(col);
                    customViewAnimator.setNumRows(row);
                    customViewAnimator.setFromDraw(true);
                    customViewAnimator.setAnimate(true);
                    customViewAnimator.setShowGreyPic(sw_background.isChecked());
                    lay.removeAllViews();
                    lay.setLayoutParams(layParm);
                    lay.addView(customViewAnimator);
                    playDrawing(iv_play);
                }
            });

            sw_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaPlayer.playClickSound();
                    if (sw_background.isChecked())
                        customViewAnimator.setShowGreyPic(true);
                    else
                        customViewAnimator.setShowGreyPic(false);
                }
            });

            iv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_fill.setEnabled(true);
                    isPopUpShown = false;
                    animateClick(v);
                    mediaPlayer.playClickSound();
                    // Progress is saved before Draw2Activity opens, and the replay timer is
                    // cancelled so it stops touching a dismissed view.
                    saveProgressBitmap();
                    dialog.dismiss();
                    if (time_interval != null) {
                        time_interval.cancel();
                        time_interval = null;
                    }
                    Intent mainIntent = new Intent(DrawActivity.this, Draw2Activity.class);
                    mainIntent.putExtra("KEY_PICTURE", file_path);
                    mainIntent.putExtra("KEY_HIDDEN", isHidden);
                    mainIntent.putExtra("KEY_ACTIVITY", isFromMain);
                    mainIntent.putExtra("KEY_TAB", tab_type);
                    startActivity(mainIntent);
                    checkEligibilityForAd();
                }
            });

            iv_reset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_fill.setEnabled(true);
                    isPopUpShown = false;
                    animateClick(v);
                    mediaPlayer.playClickSound();
                    // Reset clears the progress, the replay list and the completed record, so the
                    // picture no longer counts as finished.
                    resetGame();
                    drawList.clear();
                    String picture = new File(file_path).getName();
                    if (IsComplete(picture))
                        dbHelper.delete_completed_item(picture);
                    dialog.dismiss();

                    if (time_interval != null) {
                        time_interval.cancel();
                        time_interval = null;
                    }
                }
            });

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_fill.setEnabled(true);
                    isPopUpShown = false;
                    animateClick(view);
                    mediaPlayer.playClickSound();
                    dialog.dismiss();
                    if (time_interval != null) {
                        time_interval.cancel();
                        time_interval = null;
                    }
                    if (comeOut)
                        takeBackToRecentActivity();
                }
            });
            // The dialog is shown at most once at a time, and never after back was pressed or
            // while the activity is finishing. Each button resets isPopUpShown when it closes the
            // dialog.
            if (!isPopUpShown && !isBackpressed && !this.isFinishing()) {
                isPopUpShown = true;
                dialog.show();
            }
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Music and effect picker. Child 0 of each list is the built-in sound, saved as index 0. A
     * saved index k means mainSound[k - 1] or effectSound[k - 1]. Within each downloadable item,
     * child 1 is the download badge and child 2 the progress indicator.
     */
    private void dialogMusic() {
        int screenwidth = DisplayManager.getScreenWidth(DrawActivity.this);
        int height = screenwidth + screenwidth / 3;

        final FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.height = height;
        parms.width = screenwidth;
        parms.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_music_player);

        ConstraintLayout ll_dialog_bg = dialog.findViewById(R.id.bg_dialog);
        ll_dialog_bg.setLayoutParams(parms);

        final CheckBox sw_music = dialog.findViewById(R.id.sw_music);
        final CheckBox sw_effect = dialog.findViewById(R.id.sw_effect);

        final LinearLayout lay_music = dialog.findViewById(R.id.list_music);
        final LinearLayout lay_effect = dialog.findViewById(R.id.list_effect);

        ImageView iv_close = dialog.findViewById(R.id.close);

        SeekBar sb_music, sb_effect;

        sb_music = dialog.findViewById(R.id.vol_main);
        sb_effect = dialog.findViewById(R.id.vol_effect);

        final FrameLayout music0 = dialog.findViewById(R.id.music0);
        final FrameLayout music1 = dialog.findViewById(R.id.music1);
        final FrameLayout music2 = dialog.findViewById(R.id.music2);
        final FrameLayout music3 = dialog.findViewById(R.id.music3);
        final FrameLayout music4 = dialog.findViewById(R.id.music4);
        final FrameLayout music5 = dialog.findViewById(R.id.music5);
        final FrameLayout music6 = dialog.findViewById(R.id.music6);
        final FrameLayout music7 = dialog.findViewById(R.id.music7);
        final FrameLayout music8 = dialog.findViewById(R.id.music8);
        final FrameLayout music9 = dialog.findViewById(R.id.music9);

        final FrameLayout effect1 = dialog.findViewById(R.id.effect1);
        final FrameLayout effect2 = dialog.findViewById(R.id.effect2);
        final FrameLayout effect3 = dialog.findViewById(R.id.effect3);
        final FrameLayout effect4 = dialog.findViewById(R.id.effect4);
        final FrameLayout effect5 = dialog.findViewById(R.id.effect5);
        final FrameLayout effect6 = dialog.findViewById(R.id.effect6);
        final FrameLayout effect7 = dialog.findViewById(R.id.effect7);
        final FrameLayout effect8 = dialog.findViewById(R.id.effect8);
        final FrameLayout effect9 = dialog.findViewById(R.id.effect9);

        final TextView tv_effect = dialog.findViewById(R.id.txt_effect);
        final TextView tv_music = dialog.findViewById(R.id.txt_music);
        if (sharedPreference.getMainMusicIndex(DrawActivity.this) == 0)
            tv_music.setText("Soft Piano");
        else {
            final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
            if (x.contains(".mp3"))
                tv_music.setText(x.replace(".mp3", ""));
            else if (x.contains(".ogg"))
                tv_music.setText(x.replace(".ogg", ""));
            else
                tv_music.setText(x);
        }

        if (sharedPreference.getMainEffectIndex(DrawActivity.this) == 0)
            tv_effect.setText("Thunders");
        else {
            final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
            if (x.contains(".mp3"))
                tv_effect.setText(x.replace(".mp3", ""));
            else if (x.contains(".ogg"))
                tv_effect.setText(x.replace(".ogg", ""));
            else
                tv_effect.setText(x);
        }
        // Each item is a fifth of the screen width minus a fifth of that. Example: 1080 px gives
        // 216, so 173 px.
        int size = screenwidth / 5;
        for (int i = 0; i < lay_music.getChildCount(); i++) {
            lay_music.getChildAt(i).getLayoutParams().height = size - size / 5;
            lay_music.getChildAt(i).getLayoutParams().width = size - size / 5;
        }
        for (int j = 0; j < lay_effect.getChildCount(); j++) {
            lay_effect.getChildAt(j).getLayoutParams().height = size - size / 5;
            lay_effect.getChildAt(j).getLayoutParams().width = size - size / 5;
        }
        // child 0 of each list is the built-in sound, downloadable ones start at 1
        for (int i = 0; i < mainSound.length; i++) {
            FrameLayout lay = (FrameLayout) lay_music.getChildAt(i + 1);
            lay.setBackgroundResource(0);
            lay.setEnabled(true);
            // Once a file exists on disk its badge is hidden. The badge image depends on
            // subscription, not on whether the badge is visible.
            if (isSoundExist(mainSound[i], dir_main)) {
                lay.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            if (sharedPreference.getIsSubscribed(DrawActivity.this))
                ((ImageView) lay.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            else
                ((ImageView) lay.getChildAt(1)).setImageResource(R.drawable.sound_download);
        }
        // The saved index is used directly as the child position, which matches because child 0 is
        // the built-in entry.
        lay_music.getChildAt(sharedPreference.getMainMusicIndex(DrawActivity.this))
                .setBackgroundResource(R.drawable.bg_blue_border2);
        for (int i = 0; i < effectSound.length; i++) {
            FrameLayout lay = (FrameLayout) lay_effect.getChildAt(i + 1);
            lay.setBackgroundResource(0);
            lay.setEnabled(true);
            if (isSoundExist(effectSound[i], dir_effect)) {
                lay.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            if (sharedPreference.getIsSubscribed(DrawActivity.this))
                ((ImageView) lay.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            else
                ((ImageView) lay.getChildAt(1)).setImageResource(R.drawable.sound_download);
        }
        lay_effect.getChildAt(sharedPreference.getMainEffectIndex(DrawActivity.this))
                .setBackgroundResource(R.drawable.bg_blue_border2);

        sb_music.setProgress(sharedPreference.getVolMusic(DrawActivity.this));
        sb_effect.setProgress(sharedPreference.getVolEffect(DrawActivity.this));
        sw_music.setChecked(sharedPreference.getSettingMusic(DrawActivity.this));
        sw_effect.setChecked(sharedPreference.getSettingEffect(DrawActivity.this));

        // With music switched off, every item is dimmed to 0.3 alpha and disabled, and the label
        // reads "None". The effect list below follows the same rule.
        if (!sharedPreference.getSettingMusic(DrawActivity.this)) {
            tv_music.setText("None");
            for (int i = 0; i < lay_music.getChildCount(); i++) {
                lay_music.getChildAt(i).setEnabled(false);
                lay_music.getChildAt(i).setAlpha(0.3f);
            }
        }
        if (!sharedPreference.getSettingEffect(DrawActivity.this)) {
            tv_effect.setText("None");
            for (int i = 0; i < lay_effect.getChildCount(); i++) {
                lay_effect.getChildAt(i).setEnabled(false);
                lay_effect.getChildAt(i).setAlpha(0.3f);
            }
        }

        sb_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Seek progress is divided by 10 to get MediaPlayer volume. Example: progress 7
                // gives 0.7f. The value is saved on every change and re-applied from storage when
                // the drag ends.
                float vol = i / 10.0f;
                mPlayer1.setVolume(vol, vol);
                sharedPreference.saveVolMusic(DrawActivity.this, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer1.setVolume(sharedPreference.getVolMusic(DrawActivity.this) / 10.0f, sharedPreference.getVolMusic(DrawActivity.this) / 10.0f);
            }
        });
        sb_effect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float vol = i / 10.0f;
                mPlayer2.setVolume(vol, vol);
                sharedPreference.saveVolEffect(DrawActivity.this, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer2.setVolume(sharedPreference.getVolEffect(DrawActivity.this) / 10.0f, sharedPreference.getVolEffect(DrawActivity.this) / 10.0f);
            }
        });
        sw_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreference.saveSettingMusic(DrawActivity.this, b);
                if (b) {
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setEnabled(true);
                        lay_music.getChildAt(i).setAlpha(1.0f);
                    }
                    // After re-enabling every item, the one already selected stays disabled, so
                    // tapping it does not restart the same track.
                    lay_music.getChildAt(sharedPreference.getMainMusicIndex(DrawActivity.this))
                            .setEnabled(false);
                    startMainMusic();
                    if (sharedPreference.getMainMusicIndex(DrawActivity.this) == 0)
                        tv_music.setText("Soft Piano");
                    else {
                        final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                        if (x.contains(".mp3"))
                            tv_music.setText(x.replace(".mp3", ""));
                        else if (x.contains(".ogg"))
                            tv_music.setText(x.replace(".ogg", ""));
                        else
                            tv_music.setText(x);
                    }
                } else {
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setEnabled(false);
                        lay_music.getChildAt(i).setAlpha(0.3f);
                    }
                    tv_music.setText("None");
                    pauseMainMusic();
                }
            }
        });

        sw_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreference.saveSettingEffect(DrawActivity.this, b);
                if (b) {
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setEnabled(true);
                        lay_effect.getChildAt(i).setAlpha(1.0f);
                    }
                    lay_effect.getChildAt(
                            sharedPreference.getMainEffectIndex(DrawActivity.this))
                            .setEnabled(false);
                    startEffectMusic();
                    if (sharedPreference.getMainEffectIndex(DrawActivity.this) == 0)
                        tv_effect.setText("Thunders");
                    else {
                        final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                        if (x.contains(".mp3"))
                            tv_effect.setText(x.replace(".mp3", ""));
                        else if (x.contains(".ogg"))
                            tv_effect.setText(x.replace(".ogg", ""));
                        else
                            tv_effect.setText(x);
                    }
                } else {
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setEnabled(false);
                        lay_effect.getChildAt(i).setAlpha(0.3f);
                    }
                    pauseEffectMusic();
                    tv_effect.setText("None");
                }
            }
        });
        // Selecting a sound saves its index, clears the highlight and re-enables every item, then
        // highlights and disables this one. The player is paused and rebuilt from the new index
        // before it starts. The label is derived from the saved index, so it always matches what
        // plays.
        music0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                sharedPreference.saveMainMusicIndex(DrawActivity.this, 0);
                for (int i = 0; i < lay_music.getChildCount(); i++) {
                    lay_music.getChildAt(i).setBackgroundResource(0);
                    lay_music.getChildAt(i).setEnabled(true);

                }
                music0.setBackgroundResource(R.drawable.bg_blue_border2);
                view.setEnabled(false);
                //restart in background
                pauseMainMusic();
                initializeMainMusic();
                startMainMusic();
                tv_music.setText("Soft Piano");
            }
        });
        music1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                // A downloadable sound is only selected once its file is on disk. Otherwise
                // subscribers download it directly, and others must first watch a rewarded video.
                // downloadSound marks that reward as a sound unlock.
                if (isSoundExist(mainSound[0], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 1);
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music1.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[0], dir_main, music1.getChildAt(2), music1.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[0], dir_main, music1.getChildAt(2), music1.getChildAt(1));
                    }
                }
            }
        });
        music2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[1], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 2);
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music2.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[1], dir_main, music2.getChildAt(2), music2.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[1], dir_main, music2.getChildAt(2), music2.getChildAt(1));
                    }
                }
            }
        });
        music3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[2], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 3);
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music3.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[2], dir_main, music3.getChildAt(2), music3.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[2], dir_main, music3.getChildAt(2), music3.getChildAt(1));
                    }
                }
            }
        });
        music4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[3], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 4);

                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music4.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[3], dir_main, music4.getChildAt(2), music4.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[3], dir_main, music4.getChildAt(2), music4.getChildAt(1));
                    }
                }

            }
        });
        music5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[4], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 5);

                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music5.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[4], dir_main, music5.getChildAt(2), music5.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[4], dir_main, music5.getChildAt(2), music5.getChildAt(1));
                    }
                }
            }
        });
        music6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[5], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 6);
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music6.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[5], dir_main, music6.getChildAt(2), music6.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[5], dir_main, music6.getChildAt(2), music6.getChildAt(1));
                    }
                }

            }
        });
        music7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[6], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 7);
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music7.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[6], dir_main, music7.getChildAt(2), music7.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[6], dir_main, music7.getChildAt(2), music7.getChildAt(1));
                    }
                }

            }
        });
        music8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[7], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 8);

                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music8.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[7], dir_main, music8.getChildAt(2), music8.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[7], dir_main, music8.getChildAt(2), music8.getChildAt(1));
                    }
                }

            }
        });

        music9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[8], dir_main)) {
                    sharedPreference.saveMainMusicIndex(DrawActivity.this, 9);

                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setBackgroundResource(0);
                        lay_music.getChildAt(i).setEnabled(true);

                    }
                    music9.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    final String x = mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_music.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_music.setText(x.replace(".ogg", ""));
                    else
                        tv_music.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(mainSound[8], dir_main, music9.getChildAt(2), music9.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[8], dir_main, music9.getChildAt(2), music9.getChildAt(1));
                    }
                }
            }
        });
        effect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                sharedPreference.saveMainEffectIndex(DrawActivity.this, 0);
                for (int i = 0; i < lay_effect.getChildCount(); i++) {
                    lay_effect.getChildAt(i).setBackgroundResource(0);
                    lay_effect.getChildAt(i).setEnabled(true);

                }
                effect1.setBackgroundResource(R.drawable.bg_blue_border2);
                view.setEnabled(false);
                //restart in background
                pauseEffectMusic();
                instializeEffectMusic();
                startEffectMusic();
                tv_effect.setText("Thunders");
            }
        });
        effect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[0], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 1);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect2.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[0], dir_effect, effect2.getChildAt(2), effect2.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[0], dir_effect, effect2.getChildAt(2), effect2.getChildAt(1));
                    }
                }
            }
        });
        effect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[1], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 2);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect3.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[1], dir_effect, effect3.getChildAt(2), effect3.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[1], dir_effect, effect3.getChildAt(2), effect3.getChildAt(1));
                    }
                }
            }
        });
        effect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[2], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 3);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect4.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[2], dir_effect, effect4.getChildAt(2), effect4.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[2], dir_effect, effect4.getChildAt(2), effect4.getChildAt(1));
                    }
                }
            }
        });
        effect5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[3], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 4);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect5.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[3], dir_effect, effect5.getChildAt(2), effect5.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[3], dir_effect, effect5.getChildAt(2), effect5.getChildAt(1));
                    }
                }
            }
        });
        effect6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[4], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 5);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect6.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[4], dir_effect, effect6.getChildAt(2), effect6.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[4], dir_effect, effect6.getChildAt(2), effect6.getChildAt(1));
                    }
                }
            }
        });
        effect7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[5], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 6);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect7.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[5], dir_effect, effect7.getChildAt(2), effect7.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[5], dir_effect, effect7.getChildAt(2), effect7.getChildAt(1));
                    }
                }
            }
        });
        effect8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[6], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 7);
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect8.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[6], dir_effect, effect8.getChildAt(2), effect8.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[6], dir_effect, effect8.getChildAt(2), effect8.getChildAt(1));
                    }
                }
            }
        });
        effect9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[7], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(DrawActivity.this, 8);

                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setBackgroundResource(0);
                        lay_effect.getChildAt(i).setEnabled(true);

                    }
                    effect9.setBackgroundResource(R.drawable.bg_blue_border2);
                    view.setEnabled(false);
                    //restart in background
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    final String x = effectSound[sharedPreference.getMainEffectIndex(DrawActivity.this) - 1].replace("_", " ");
                    if (x.contains(".mp3"))
                        tv_effect.setText(x.replace(".mp3", ""));
                    else if (x.contains(".ogg"))
                        tv_effect.setText(x.replace(".ogg", ""));
                    else
                        tv_effect.setText(x);
                } else {
                    if (sharedPreference.getIsSubscribed(DrawActivity.this))
                        downloadFIle(effectSound[7], dir_effect, effect9.getChildAt(2), effect9.getChildAt(1));
                    else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[7], dir_effect, effect9.getChildAt(2), effect9.getChildAt(1));
                    }
                }
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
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

    private void dialogTutorial() {
        int screenwidth = DisplayManager.getScreenWidth(DrawActivity.this);
        int pad = screenwidth / 9;
        int width = screenwidth - pad;
        int height = width + width / 2;

        final FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.height = height;
        parms.width = width;
        parms.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_tutorial);
        ConstraintLayout ll_dialog_bg = dialog.findViewById(R.id.bg_dialog);
        ll_dialog_bg.setLayoutParams(parms);

        ImageView iv_close = dialog.findViewById(R.id.close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                sharedPreference.saveShowTutorial(getApplicationContext(), false);
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Blocks the music button for 1000 ms. The re-enable runs on the main looper.
     */
    private void disableClick(){
        clickable =false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                clickable =true;
            }
        },1000);
    }

    /**
     * Downloads one sound into the same app-private directory that isSoundExist checks, so after a
     * successful save the item counts as available. It still has to be tapped to select it. The
     * URL is mUrl + dir + "/" + file_name. Example: dir "main" and "Flute.mp3" give mUrl +
     * "main/Flute.mp3". Each call creates its own request queue and stops it when the request ends.
     */
    private void downloadFIle(final String file_name, final String dir, final View progress, final View done) {
        progress.setVisibility(View.VISIBLE);
        done.setVisibility(View.INVISIBLE);

        final String url = mUrl + dir + "/" + file_name;
        Log.d("DOWNLOAD_TEST", "url: " + url);
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null response leaves the progress indicator showing. saveFile reports
                        // an IOException by returning null, which brings the badge back. The catch
                        // below sees other exceptions.
                        if (response != null) {
                            try {
                                done.setVisibility(View.INVISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                String filepath = saveFile(file_name, dir, response);
                                if (filepath == null)
                                    done.setVisibility(View.VISIBLE);
                                Log.d("DOWNLOAD_TEST", "file downloaded: " + filepath);
                            } catch (Exception e) {
                                done.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the download badge comes back, so the user can tap to try again.
                done.setVisibility(View.VISIBLE);
                progress.setVisibility(View.INVISIBLE);
                Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE " + error);
            }
        }, null);
        RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        mRequestQueue.add(request);
        mRequestQueue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mRequestQueue.stop(); });
    }

    /**
     * Toggles the favorite. The icon and toast change only when the database reports a row removed
     * or inserted.
     */
    private void favorite() {
        try {

            //animate
            Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.bounce);
            MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20.0);
            myAnim.setInterpolator(interpolator);
            iv_favorite.startAnimation(myAnim);

            String picture = new File(file_path).getName();

            if (IsFavorite(picture)) {
                int index = dbHelper.delete_item(picture);
                if (index != 0) {
                    centerToast(getString(R.string.remove_from_fav));
                    iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_border));
                }
            } else {
                boolean isInserted = dbHelper.insertData(file_path, picture);
                if (isInserted) {
                    centerToast(getString(R.string.added_to_fav));
                    iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getCount(int color) {
        int count = 0;
        for (int i = 0; i < row; i++)
            for (int j = 0; j < col; j++)
                if (gridList[i][j] == color)
                    count++;
        return count;
    }

    /**
     * Counts cells drawn with the right color: the progress pixel must equal both the target and
     * the given color. Example: a color with 12 target cells, 10 painted correctly and 3 other
     * cells painted in it, gives 10.
     */
    private int getCountDrawn(int color) {
        int count = 0;
        for (int i = 0; i < row; i++)
            for (int j = 0; j < col; j++)
                if (gridView.drawProgress.getPixel(i, j) == gridList[i][j] && gridView.drawProgress.getPixel(i, j) == color)
                    count++;
        return count;
    }

    /**
     * Only valid for a saved effect index of 1 or more, as in getMainMusic.
     */
    private String getEffectMusic() {
        final ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir(dir_effect, Context.MODE_PRIVATE);
        File myPath = new File(directory, effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1]);
        return myPath.getAbsolutePath();
    }

    /**
     * Returns the 1-based palette number of a color. A color not in the list also returns 1.
     */
    private int getIndex(int color) {
        int index = 0;
        for (int i = 0; i < colorList.size(); i++)
            if (color == colorList.get(i).getColor()) {
                index = i;
                break;
            }
        return ++index;
    }

    /**
     * Only valid for a saved index of 1 or more; index 0 would read mainSound[-1]. Callers check
     * for 0 first.
     */
    private String getMainMusic() {
        final ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir(dir_main, Context.MODE_PRIVATE);
        File myPath = new File(directory, mainSound[sharedPreference.getMainMusicIndex(DrawActivity.this) - 1]);
        Log.d("MUSIC_TEST", "getMainMusic: " + myPath.getAbsolutePath());
        return myPath.getAbsolutePath();
    }

    /**
     * Looks for the next incomplete color, starting at listIndex and wrapping to the start.
     * Example: four colors, listIndex 2, completion [no, yes, yes, yes] gives nothing from 2 on,
     * so the second scan returns 0. A result of 0 also triggers the second scan, which only
     * repeats the same answer. When every color is complete the result is still 0.
     */
    private int getNextInCompleteColor() {
        int index = 0;
        for (int i = listIndex; i < colorList.size(); i++)
            if (!colorList.get(i).isComplete()) {
                index = i;
                break;
            }
        if (index == 0) {
            for (int i = 0; i < colorList.size(); i++)
                if (!colorList.get(i).isComplete()) {
                    index = i;
                    break;
                }
        }
        return index;
    }

    /**
     * Progress is stored as "pr_" plus the picture's file name in the app-private "progress"
     * directory, the same name savePicture writes. With isLarge it returns a screen-width
     * rendering, or null when nothing is saved. Otherwise it returns a mutable copy, so setPixel
     * can be used on it later. When nothing is saved it returns a blank bitmap created with row as
     * width and col as height.
     */
    private Bitmap getProgress(String path, boolean isLarge) {
        File file = new File(path);
        String name = "pr_" + file.getName();
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("progress", Context.MODE_PRIVATE);
        File mypath = new File(directory.getAbsolutePath() + "/" + name);
        Log.d("FILE_TEST", "PATH: " + mypath.getAbsolutePath());

        Bitmap progress = BitmapFactory.decodeFile(mypath.getAbsolutePath());
        if (isLarge) {
            if (progress != null) {
                int screenwidth = DisplayManager.getScreenWidth(this);
                imageRenderer = new ImageRenderer(progress, screenwidth, screenwidth, false);
                return imageRenderer.getDrawingCache();
            } else
                return null;
        } else {
            if (progress == null)
                progress = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);

            return progress.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    private void initIds() {
        iv_back = findViewById(R.id.back);
        iv_fill = findViewById(R.id.fill);
        iv_bg_fill = findViewById(R.id.bg_fill);
        drawing_board = findViewById(R.id.drawing_board);
        recyclerView = findViewById(R.id.recyclerView);
        tv_sparkle = findViewById(R.id.sparkle);
        iv_zoom = findViewById(R.id.zoom);
        iv_tick = findViewById(R.id.tick);
        tv_fill_count = findViewById(R.id.fill_count);
        iv_music = findViewById(R.id.music);
        iv_favorite = findViewById(R.id.favorite);

        iv_back.setOnClickListener(this);
        iv_fill.setOnClickListener(this);
        iv_zoom.setOnClickListener(this);
        iv_tick.setOnClickListener(this);
        iv_music.setOnClickListener(this);
        iv_favorite.setOnClickListener(this);

        colorList = new ArrayList<>();
    }

    /**
     * Index 0 plays the bundled track. Any other index plays the downloaded file named by that
     * index. Failures are only logged and leave mPlayer1 as it was when the exception was thrown.
     */
    private void initializeMainMusic() {
        if (mPlayer1 != null)
            mPlayer1.release();
        try {
            if (sharedPreference.getMainMusicIndex(getApplicationContext()) == 0) {
                mPlayer1 = MediaPlayer.create(getApplicationContext(), R.raw.main_bg);
            } else {
                mPlayer1 = new MediaPlayer();
                mPlayer1.setDataSource(getMainMusic());
            }
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer1.prepare();
        } catch (Exception e) {
            Log.d("MUSIC_PLAYER", "instializeMainMusic: "+e);
        }
    }

    /**
     * Same as initializeMainMusic for effects. Failures are ignored.
     */
    private void instializeEffectMusic() {
        if (mPlayer2 != null)
            mPlayer2.release();

        try {
            if (sharedPreference.getMainEffectIndex(getApplicationContext()) == 0) {
                mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.thunders);
            } else {
                mPlayer2 = new MediaPlayer();
                mPlayer2.setDataSource(getEffectMusic());
            }
            mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer2.prepare();
        }catch (Exception e){

        }
    }

    /**
     * Linear search over the palette, used while building it. An empty list reports false.
     */
    private boolean isExist(int color) {
        if (colorList.isEmpty())
            return false;
        else {
            for (int i = 0; i < colorList.size(); i++) {
                if (colorList.get(i).getColor() == color)
                    return true;
            }
        }
        return false;
    }

    /**
     * Linear search that keeps each (x, y, color) cell in the replay list only once.
     */
    private boolean isExistinSequence(DrawListItem temp) {
        boolean found = false;
        for (int i = 0; i < drawList.size(); i++) {
            DrawListItem item = drawList.get(i);
            if (item.getX() == temp.getX() && item.getY() == temp.getY() && item.getColor() == temp.getColor() ){
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Compares the whole progress bitmap with the target grid. It stops scanning a row at the
     * first mismatch, and any mismatch gives false.
     */
    private boolean isSame(Bitmap progress) {
        boolean flag = true;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                Log.d("IS_SAME", i + ":" + j);
                if (gridList[i][j] != progress.getPixel(i, j)) {
                    flag = false;
                    break;
                }
            }
        }
        return flag;
    }

    private boolean isSoundExist(String name, String dir) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(dir, Context.MODE_PRIVATE);
        File myPath = new File(directory, name);
        if (myPath.exists())
            return true;
        else return false;
    }

    /**
     * Replays the recorded cells one per timer tick. Pictures taller than 35 rows use a 5 ms
     * period, others 10 ms. Example: 1,000 cells at 5 ms take about 5 seconds. Ticks arrive on the
     * Timer's thread and are moved to the UI thread. count is pre-incremented, so the first tick
     * animates entry 1. When count reaches drawList.size(), the timer is cancelled and the play
     * button re-enabled.
     */
    private void playDrawing(final ImageView iv_play) {
        int round_delay = 10;
        int round_rate = 5;
        if (row > 35) {
            round_rate = 5;
            round_delay = 5;
        } else {
            round_delay = 10;
            round_rate = 10;
        }
        customViewAnimator.index = 0;
        count = 0;
        customViewAnimator.setAnimate(true);
        Log.d("DRAW_ANIMATION", "--------------------------------------------");
        time_interval = new Timer();
        time_interval.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (++count < drawList.size()) {

                            customViewAnimator.animateDraw(count);
                            Log.d("DRAW_ANIMATION", drawList.get(count).getX() + " :" + drawList.get(count).getY());
                        } else {
                            if (time_interval != null) {
                                time_interval.cancel();
                                time_interval = null;
                            }
                            customViewAnimator.setAnimate(false);
                            iv_play.setEnabled(true);
                            iv_play.setAlpha(1.0f);
                            Log.d("DRAW_ANIMATION", "run: complete");
                        }
                    }
                });

            }

        }, round_delay, round_rate);
    }

    /**
     * A blank progress bitmap replaces the current one, and every color is marked incomplete.
     */
    private void resetGame() {
        gridView.setProgressLarge(null);
        newProgress = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);
        gridView.setDrawProgress(newProgress);
        resetColListStatus(false);
    }

    /**
     * Writes the bytes over any existing file of that name. Returns the absolute path, or null on
     * IOException after removing the partial file.
     */
    private String saveFile(String name, String dir, byte[] response) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(dir, Context.MODE_PRIVATE);
        File myPath = new File(directory, name);

        try (OutputStream outputStream = new FileOutputStream(myPath)) {
            outputStream.write(response);
            return myPath.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            myPath.delete();
            return null;
        }
    }

    private String savePicture(Bitmap map, String name) {
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir("progress", Context.MODE_PRIVATE);
        File myPath = new File(directory, "pr_" + name);

        try {
            OutputStream outputStream = new FileOutputStream(myPath);
            map.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            return myPath.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves only the cells that match the target. Wrongly colored cells are dropped, so a reopened
     * picture never shows them. The picture is keyed by file name only, so two pictures with the
     * same name in different folders share one progress file.
     */
    private void saveProgressBitmap() {
        Bitmap save = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < row; i++)
            for (int j = 0; j < col; j++)
                if (gridList[i][j] == gridView.drawProgress.getPixel(i, j))
                    save.setPixel(i, j, gridView.drawProgress.getPixel(i, j));

        String picture = new File(file_path).getName();

        savePicture(save, picture);
    }

    private void setAd() {
        adContainerView = findViewById(R.id.adViewTop);
        if (!sharedPreference.getIsSubscribed(getApplicationContext()))
            myAdView.SetAD(adContainerView);
        else
            adContainerView.setVisibility(View.GONE);
    }


    /**
     * Builds the game from the picture file. If decodeFile returns null (missing or unreadable
     * file), getHeight throws NullPointerException and the catch leaves the screen.
     */
    private void setUpGame(String file_path, boolean isHidden) {
        try {
            int index;
            if (IsFavorite(new File(file_path).getName()))
                iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
            else
                iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_border));
            listIndex = 0;
            Bitmap picture = BitmapFactory.decodeFile(file_path);

            row = picture.getWidth(); // row is the x extent, the width
            col = picture.getHeight(); //column is the y extent, the height

            gridList = bitmapToArray(picture); //true array

            colIndex = new int[row][col];
            colorList.clear();

            // Palette numbers start at 1 and follow first appearance in row-by-row scan order.
            // Blank cells (0) never get an entry. Building the palette costs cells times colors,
            // because isExist is a linear search.
            index = 1;
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {

                    if (!isExist(gridList[i][j]) && gridList[i][j] != 0) {
                        colorList.add(new Colors(index, gridList[i][j], false, 0));
                        index++;
                    }
                }
            }
            for (int k = 0; k < colorList.size(); k++) {
                colorList.get(k).setMaxCount(getCount(colorList.get(k).getColor()));
            }
            // colIndex holds the 1-based palette number of each cell. A value not found in
            // colorList, such as 0, also gets 1, because getIndex starts its index at 0 before
            // incrementing.
            for (int i = 0; i < row; i++)
                for (int j = 0; j < col; j++)
                    colIndex[i][j] = getIndex(gridList[i][j]);
            //refresh custom view

            gridView = new CustomView(DrawActivity.this, null);
            gridView.setNumColumns(col);
            gridView.setNumRows(row);
            gridView.setHidden(isHidden);

            int screenwidth = DisplayManager.getScreenWidth(this);
            imageRenderer = new ImageRenderer(picture, screenwidth, screenwidth, true);
            gridView.setPicture(imageRenderer.getDrawingCache());
            // The large progress is null when no saved progress exists. The small progress is
            // never null: it falls back to a blank bitmap.
            gridView.setProgressLarge(getProgress(file_path, true));
            gridView.setDrawProgress(getProgress(file_path, false));

            gridView.setTinyPicture(picture);

            drawing_board.removeAllViews();
            drawing_board.addView(gridView);

            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(DrawActivity.this, LinearLayoutManager.HORIZONTAL, false));

            adapter = new ColorListAdapter(DrawActivity.this, colorList);
            recyclerView.setAdapter(adapter);

            // An all-blank picture leaves colorList empty, so get(0) throws
            // IndexOutOfBoundsException. That is not the NullPointerException caught here; it
            // reaches onCreate's catch instead.
            MyConstant.selected_color = (colorList.get(listIndex).getColor());
            iv_bg_fill.setColorFilter(MyConstant.selected_color);
        } catch (NullPointerException e) {
            takeBackToRecentActivity();
        }
    }

    /**
     * Shows a rewarded video. OnRewarded runs before OnClose. downloadSound tells the two purposes
     * apart: true means a sound unlock, false means bucket fills. isRewarded is consumed in
     * OnClose so each reward acts once.
     */
    private void showRewardedVideo(final String file_name, final String dir,
                                   final View progress, final View doneView) {

        RewardedVideoAd.showAd(DrawActivity.this);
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
                    isRewarded = false;
                    if (downloadSound) {
                        downloadSound = false;
                        downloadFIle(file_name, dir, progress, doneView);
                    } else {
                        mediaPlayer.playSound(R.raw.complete);
                        Animation animation = AnimationUtils.loadAnimation(DrawActivity.this, R.anim.zoom_in);
                        ((View) iv_fill.getParent()).startAnimation(animation);
                    }
                }
                // Another video is requested after every close, rewarded or not, so the next
                // showAd has one ready.
                loadRewardedVideo();
            }

            @Override
            public void OnRewarded(RewardItem rewardItem) {
                isRewarded = true;
                if (!downloadSound) {
                    // A bucket-fill reward adds 2 fills. Example: 0 fills become 2, and the label
                    // changes from "AD" to 2.
                    sharedPreference.saveBucketFIllCount(DrawActivity.this, sharedPreference.getBucketFIllCount(DrawActivity.this) + 2);
                }
                tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(DrawActivity.this)));
            }

            @Override
            public void OnNoVideoAds() {
                CustomToast(getString(R.string.no_video));
            }

        });
    }


    /**
     * Plays 100 particles with a 600 ms life, 20 emitted at once. The sparkle view is hidden at
     * 700 ms, after the particles have faded.
     */
    private void startOneShotParticle() {

        mediaPlayer.playSound(R.raw.complete);
        tv_sparkle.setVisibility(View.VISIBLE);
        new ParticleSystem(this, 100, R.drawable.spark_reddot, 600)
                .setSpeedRange(0.15f, 0.35f)
                .setFadeOut(550)
                .oneShot(tv_sparkle, 20);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_sparkle.setVisibility(View.INVISIBLE);
            }
        }, 700);
    }

    /**
     * Saves progress and returns to the screen the picture came from: TabActivity when isFromMain,
     * otherwise GalleryActivity with the same tab. If saving or navigating throws, the catch
     * repeats the navigation without saving, so the user still leaves this screen.
     */
    private void takeBackToRecentActivity() {
        try{
            saveProgressBitmap();
            Intent mainIntent;
            MyConstant.showNewApp = true;
            MyConstant.showDailyPic = true;
            if (isFromMain) {
                mainIntent = new Intent(DrawActivity.this, TabActivity.class);
                mainIntent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);

            } else {
                mainIntent = new Intent(DrawActivity.this, GalleryActivity.class);
                mainIntent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
                mainIntent.putExtra("DATA", tab_type);
            }
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(mainIntent);
        }catch (Exception e){
            MyConstant.showNewApp = true;
            MyConstant.showDailyPic = true;
            Intent mainIntent;
            if (isFromMain) {
                mainIntent = new Intent(DrawActivity.this, TabActivity.class);
                mainIntent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);

            } else {
                mainIntent = new Intent(DrawActivity.this, GalleryActivity.class);
                mainIntent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
                mainIntent.putExtra("DATA", tab_type);
            }
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(mainIntent);
        }

    }

    /**
     * Runs the completion check on a worker thread. Only one check runs at a time: a call made
     * while one runs waits for it to end, then starts its own. Both are cleared at the end of
     * run(), so the next fill can start a new check.
     */
    public void checkGrid(final boolean show_dialog, final Bitmap drawn) {
        Thread previous = thread;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (thread == null && runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("AUTO_NEXT", "check grid.. ");
                    // refreshList touches views and the adapter, so it is posted to the UI thread.
                    // It may run before or after isSame below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshList(show_dialog);
                        }
                    });

                    // Complete only when every cell of the progress bitmap equals the target,
                    // blanks included.
                    if (isSame(drawn)) {
                        // show_dialog is true only for the check started from onCreate, when saved
                        // progress is being restored. In that case the replay list is rebuilt from
                        // the bitmap. Fills made in this session have already added their cells in
                        // fillColor.
                        if (show_dialog) {
                            // Cells are added color by color in palette order, so the replay draws
                            // one color at a time. Blank (0) cells are skipped, and
                            // isExistinSequence keeps a cell from being recorded twice.
                            for (int k = 0; k < colorList.size(); k++)
                                for (int i = 0; i < row; i++)
                                    for (int j = 0; j < col; j++)
                                        if (drawn.getPixel(i, j) != 0) {
                                            if (colorList.get(k).getColor() == drawn.getPixel(i, j)) {
                                                DrawListItem temp = new DrawListItem(i, j, drawn.getPixel(i, j));
                                                if (!isExistinSequence(temp))
                                                    drawList.add(temp);
                                            }
                                        }
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_fill.setEnabled(false);
                            }
                        });

                        // The 300 ms delay runs on the main looper. If the user presses back
                        // within it, isBackpressed stops dialogComplete from showing the dialog.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every palette entry is marked complete before the dialog
                                        // appears, so the whole color list reads as finished.
                                        resetColListStatus(true);

                                        dialogComplete(true);
                                    }
                                });
                                // This database write runs on the main thread inside the delayed
                                // runnable. The IsComplete check keeps one completed row per
                                // picture name.
                                String picture = new File(file_path).getName();
                                if (!IsComplete(picture))
                                    dbHelper.insertCompetedPicture(file_path, picture);
                            }
                        }, 300);
                    } else {
                        // The picture is not finished yet: drawn cells are still recorded so a
                        // later replay has them.
                        for (int k = 0; k < colorList.size(); k++)
                            for (int i = 0; i < row; i++)
                                for (int j = 0; j < col; j++)
                                    if (drawn.getPixel(i, j) != 0) {
                                        if (colorList.get(k).getColor() == drawn.getPixel(i, j)) {
                                            DrawListItem temp = new DrawListItem(i, j, drawn.getPixel(i, j));
                                            if (!isExistinSequence(temp))
                                                drawList.add(temp);
                                        }
                                    }
                    }
                    runnable = null;
                    thread = null;
                }
            };
            thread = new Thread(runnable);
            thread.start();
        }
    }


    /**
     * Offers a rewarded video or a subscription. A null file_name keeps the layout's default
     * message, for bucket fills. Otherwise the music message is shown. The progress and done views
     * are passed through to the download that follows a reward.
     */
    public void dialogRewardAd(final String file_name, final String dir,
                               final View progress, final View doneView) {
        int screenwidth = DisplayManager.getScreenWidth(this);
        int height = screenwidth - screenwidth / 4;

        final FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parms.height = height;
        parms.width = screenwidth;
        parms.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_bucket_fill_ad);
        ConstraintLayout ll_dialog_bg = dialog.findViewById(R.id.bg_dialog);
        ll_dialog_bg.setLayoutParams(parms);

        ImageView iv_close = dialog.findViewById(R.id.close);
        Button btn_watch_video = dialog.findViewById(R.id.watch_vdo);
        Button btn_subscribe = dialog.findViewById(R.id.subscribe);
        final TextView tv_msg = dialog.findViewById(R.id.tv_msg);

        if (file_name != null) {
            tv_msg.setText(getResources().getString(R.string.get_this_music));
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });

        btn_watch_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                showRewardedVideo(file_name, dir, progress, doneView);
                dialog.dismiss();
            }
        });

        btn_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                Intent intent = new Intent(DrawActivity.this, InAppPurchaseActivity.class);
                startActivity(intent);
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Fills every target cell of the given color on a copy of the current progress and records
     * each newly filled cell for replay. gridView receives the copy. checkGrid is then handed
     * gridView.drawProgress, which the caller reads after this update.
     */
    public void fillColor(int color) {
        newProgress = gridView.drawProgress.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < row; i++)
            for (int j = 0; j < col; j++)
                if (gridList[i][j] == color) {
                    newProgress.setPixel(i, j, gridList[i][j]);
                    DrawListItem item = new DrawListItem(i, j, gridList[i][j]);
                    if (!isExistinSequence(item))
                        drawList.add(item);
                }
        gridView.UpdatePreview(newProgress);
    }

    /**
     * isBackpressed stops a completion dialog that is still pending from checkGrid's delay. The
     * replay timer is cancelled before leaving.
     */
    @Override
    public void onBackPressed() {
        isBackpressed = true;

        if (time_interval != null) {
            time_interval.cancel();
            time_interval = null;
        }
        Interstitial.showInterstitial(this);
        takeBackToRecentActivity();
        System.gc();
    }

    @Override
    public void onClick(View view) {
        mediaPlayer.playClickSound();
        switch (view.getId()) {
            case R.id.back:
                animateClick(view);
                onBackPressed();
                break;
            case R.id.tick:
                animateClick(view);
                saveProgressBitmap();
                // More than 100 recorded cells shows the completion dialog, with replay, without
                // leaving the screen (comeOut false). Fewer goes straight to Draw2Activity.
                if (drawList.size() > 100)
                    dialogComplete(false);
                else {
                    Intent intent = new Intent(DrawActivity.this, Draw2Activity.class);
                    intent.putExtra("KEY_PICTURE", file_path);
                    intent.putExtra("KEY_HIDDEN", isHidden);
                    intent.putExtra("KEY_ACTIVITY", isFromMain);
                    intent.putExtra("KEY_TAB", tab_type);
                    startActivity(intent);
                    checkEligibilityForAd();
                }
                break;
            // A bucket fill is spent before the selected color is checked, so a fill is used even
            // when no color is selected (-1). When the count reaches 0 the label shows "AD", and
            // the next tap opens the reward dialog instead.
            case R.id.fill:
                animateClick((View) view.getParent());
                if (sharedPreference.getBucketFIllCount(DrawActivity.this) > 0) {
                    sharedPreference.saveBucketFIllCount(DrawActivity.this, sharedPreference.getBucketFIllCount(DrawActivity.this) - 1);
                    if (sharedPreference.getBucketFIllCount(DrawActivity.this) == 0)
                        tv_fill_count.setText("AD");
                    else
                        tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(DrawActivity.this)));
                    if (MyConstant.selected_color != -1) {
                        fillColor(MyConstant.selected_color);
                        checkGrid(false, gridView.drawProgress);
                    }
                } else {
                    // All-null arguments mark this as a bucket-fill reward, not a sound download.
                    // dialogRewardAd keeps its default message, and OnRewarded adds fills.
                    downloadSound = false;
                    dialogRewardAd(null, null, null, null);
                }
                break;
            case R.id.zoom:
                animateClick(view);
                setZoom();
                gridView.setZoom(zoom);
                break;
            case R.id.music:
                // The music button is ignored for one second after each press, so repeated taps
                // cannot stack dialogs.
                if (clickable) {
                    disableClick();
                    dialogMusic();
                }
                break;
            case R.id.favorite:
                favorite();
                break;


            default:
                break;
        }
    }

    /**
     * Setup order matters. setUpGame must come first, because checkCompleteColors and checkGrid
     * read gridView, gridList and colorList. Any exception in that block leaves the screen through
     * the same path as back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_draw);

        // API 19 and lower use plain HTTP for the same host; newer versions use HTTPS.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
            mUrl = "http://media.example/wp-content/uploads/ColorByNumber/0_music/";
        else
            mUrl = "https://media.example/wp-content/uploads/ColorByNumber/0_music/";
        mUrl = MyConstant.contentUrl(mUrl);

        isPopUpShown = false;
        isBackpressed = false;
        dbHelper = new DataBaseHelper(getApplicationContext());
        mediaPlayer = new MyMediaPlayer(getApplicationContext());

        if (sharedPreference == null)
            sharedPreference = new SharedPreference();

        zoom = false;
        listIndex = 0;

        initIds();

        initializeMainMusic();
        startMainMusic();
        instializeEffectMusic();
        startEffectMusic();

        Bundle extras = getIntent().getExtras();
        file_path = extras.getString("KEY_PICTURE");
        isHidden = extras.getBoolean("KEY_HIDDEN");
        // A missing KEY_ACTIVITY counts as coming from the main screen. The tab is read only when
        // returning to the gallery.
        isFromMain = extras.getBoolean("KEY_ACTIVITY", true);
        if (!isFromMain)
            tab_type = extras.getInt("KEY_TAB", 0);

        if (isHidden) {
            iv_tick.setVisibility(View.INVISIBLE);
            iv_favorite.setVisibility(View.INVISIBLE);
        }
        try {
            setUpGame(file_path, isHidden);
            checkCompleteColors();
            // Restore check: a picture whose saved progress is already complete shows the
            // completion dialog on open.
            checkGrid(true, gridView.drawProgress);

            if (sharedPreference.getShowTutorial(getApplicationContext()))
                dialogTutorial();

            myAdView = new BannerAd(this);
            MobileAds.initialize(this);
            setAd();

            loadRewardedVideo();

            Interstitial.createAd(this, new Interstitial.AdListener() {
                @Override
                public void OnLoad() {
                    MyConstant.isAdshown = true;
                }

                @Override
                public void OnClose() {

                }

                @Override
                public void OnFailed() {
                    MyConstant.isAdshown = false;
                }
            });
            if (MyConstant.pic_directory != null && !MyConstant.pic_directory.equals("")) {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                firebaseAnalytics.setUserProperty("User_category", MyConstant.pic_directory);
            }

        } catch (Exception e) {
            isBackpressed = true;

            if (time_interval != null) {
                time_interval.cancel();
                time_interval = null;
            }
            takeBackToRecentActivity();
            System.gc();
        }
    }

    /**
     * Music pauses and any running replay is cancelled. Replay does not resume, so play stays
     * disabled until onResume re-enables it.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseMainMusic();
        pauseEffectMusic();
        if (time_interval != null) {
            time_interval.cancel();
            time_interval = null;
        }
        if (iv_play != null) {
            iv_play.setEnabled(false);
            iv_play.setAlpha(0.3f);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer1 != null)
            mPlayer1.release();
        if (mPlayer2 != null)
            mPlayer2.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        HideNavigation.hideBackButtonBar(this);
        startMainMusic();
        startEffectMusic();
        if (sharedPreference.getIsSubscribed(DrawActivity.this))
            adContainerView.setVisibility(View.GONE);

        // A count of 0 shows "AD", because the next fill tap opens the reward dialog.
        if (sharedPreference.getBucketFIllCount(DrawActivity.this) == 0)
            tv_fill_count.setText("AD");
        else
            tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(DrawActivity.this)));

        if (iv_play != null) {
            iv_play.setEnabled(true);
            iv_play.setAlpha(1.0f);
        }
    }

    public void pauseEffectMusic() {
        if (mPlayer2 != null) {
            if (mPlayer2.isPlaying()) {
                mPlayer2.pause();
            }
        }
    }

    public void pauseMainMusic() {
        if (mPlayer1 != null) {
            if (mPlayer1.isPlaying()) {
                mPlayer1.pause();
            }
        }
    }

    /**
     * Marks the selected color complete once every target cell of that color is drawn correctly.
     * It assumes listIndex is the position of MyConstant.selected_color in colorList. An
     * out-of-range listIndex, including -1, is swallowed by the catch below.
     */
    public void refreshList(boolean show_dialog) {
        Log.d("AUTO_NEXT", "refresh list.. ");
        try {
            int drawn_cont = getCountDrawn(MyConstant.selected_color);
            if (drawn_cont == colorList.get(listIndex).getMaxCount()) {
                colorList.get(listIndex).setComplete(true);

                adapter.refresh(colorList);
                tv_sparkle.setBackgroundColor(MyConstant.selected_color);
                // The label uses listIndex + 1 because palette numbers shown to the user start at
                // 1.
                tv_sparkle.setText(String.valueOf(listIndex + 1));
                // No particle burst on the restore check from onCreate. It plays only after a fill
                // made in this session.
                if (!show_dialog)
                    startOneShotParticle();
                autoNextColor();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets every palette entry to the same completion state and refreshes the list.
     */
    public void resetColListStatus(boolean complete) {
        for (int i = 0; i < colorList.size(); i++) {
            colorList.get(i).setComplete(complete);
        }
        adapter.refresh(colorList);
    }

    /**
     * The icon shows the next action: zoom_out while zoomed in.
     */
    public void setZoom() {
        if (zoom) {
            iv_zoom.setImageResource(R.drawable.zoom_in);
            zoom = false;
        } else {
            iv_zoom.setImageResource(R.drawable.zoom_out);
            zoom = true;
        }
    }

    /**
     * effectOn holds the effect setting, and playback starts only when it is true. The player loops,
     * and its volume is the saved 0–10 value divided by 10. A null player, after a failed
     * initialize, is skipped.
     */
    public void startEffectMusic() {
        effectOn = sharedPreference.getSettingEffect(getApplicationContext());
        if (mPlayer2 != null) {
            if (!mPlayer2.isPlaying() && effectOn) {
                mPlayer2.setLooping(true);
                mPlayer2.start();
                mPlayer2.setVolume(sharedPreference.getVolEffect(getApplicationContext()) / 10.0f,
                        sharedPreference.getVolEffect(getApplicationContext()) / 10.0f);
            }
        }
    }

    /**
     * musicOn holds the music setting; the same rules as startEffectMusic apply to mPlayer1.
     */
    public void startMainMusic() {
        musicOn = sharedPreference.getSettingMusic(getApplicationContext());
        if (mPlayer1 != null) {
            if (!mPlayer1.isPlaying() && musicOn) {
                mPlayer1.setLooping(true);
                mPlayer1.start();
                mPlayer1.setVolume(sharedPreference.getVolMusic(getApplicationContext()) / 10.0f,
                        sharedPreference.getVolMusic(getApplicationContext()) / 10.0f);
            }
        }
    }

    private void loadRewardedVideo() {
        RewardedVideoAd.createAd(this);
    }

    public void refreshHint() {
        gridView.refreshHint();
    }


}
