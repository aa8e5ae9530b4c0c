/*
 * Runs the color-by-shape puzzle screen: it decodes a picture bitmap and a JSON shape map into
 * parallel grids, builds one list entry per shape, and lets the player fill every cell of the
 * selected shape at once, spending one bucket fill each time. setUpGame must run first, because it
 * sets row, col, gridList, shapePattern, shapeStyle and shapeList, which every count, fill and
 * save loop reads. A fill goes through fillShape, then checkCompleteShape to recompute remaining
 * counts, then checkGrid, which on a worker thread records drawn cells in drawList and posts the
 * completion dialog once every shape is complete. saveProgress writes progress as per-cell JSON
 * entries and getProgress reads them back. Two looping MediaPlayers play background music and an
 * ambient effect; extra tracks are downloaded with Volley into app-private directories, unlocked
 * by subscription or by a rewarded ad that also grants bucket fills.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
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
import com.fenlebex.pixelart.colorbynumber.adapters.ColorListAdapter_Shape;
import com.fenlebex.pixelart.colorbynumber.ads.BannerAd;
import com.fenlebex.pixelart.colorbynumber.ads.Interstitial;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView_shape;
import com.fenlebex.pixelart.colorbynumber.customview.PixelShapeDrawing;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.DrawListItem;
import com.fenlebex.pixelart.colorbynumber.model.Shapes;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.DataBaseHelper;
import com.fenlebex.pixelart.colorbynumber.utils.InputStreamVolleyRequest;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyBounceInterpolator;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.ShapesPattern;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initIds as the click listener for the six toolbar views, and onClick dispatches on
 * their ids. State is kept in fields that both the UI thread and the checkGrid worker thread read,
 * so the order in which onCreate fills them matters.
 */
public class ColorByShapeActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Path of the picture PNG, taken from the KEY_PICTURE extra. Its file name, without ".png",
     * keys the saved progress file, and the bare file name keys the favorites table.
     */
    public String file_path;
    /**
     * Taken from the KEY_SHAPE_MAPPING extra. getShapeMapping and getShapeStyle hand it straight
     * to JSONObject as JSON text, and both completion routes forward it unchanged.
     */
    public String shape_map_path;
    /**
     * Bucket-fill button. checkGrid disables it when the picture is complete, and each
     * completion-dialog button enables it again.
     */
    public ImageView iv_fill;
    public ImageView iv_back;
    /**
     * Shows the bitmap of the currently selected shape, looked up as
     * shapeStyle[MyConstant.selected_shape].
     */
    public ImageView iv_bg_fill;
    /**
     * Container for the board view. setUpGame removes its children before adding a new
     * CustomView_shape, so it holds one board at a time.
     */
    public LinearLayout drawing_board;
    public RecyclerView recyclerView;
    /**
     * Together with thread, marks a checkGrid pass as running. The worker sets both back to null
     * as its last step. Volatile lets the UI thread see that reset without extra locking.
     */
    public volatile Runnable runnable;
    public volatile Thread thread;
    /**
     * Anchor view for the particle burst. It displays the bitmap of the shape that was just
     * completed.
     */
    public ImageView iv_sparkle;
    public ImageView iv_zoom;
    public ImageView iv_tick;
    /**
     * Shows the remaining bucket fills as a number, or the text "AD" when none are left, meaning
     * the next tap opens the reward dialog.
     */
    public TextView tv_fill_count;
    /**
     * One entry per distinct shape id that occurs on at least one non-blank cell, in order of
     * first appearance while scanning x outer and y inner. listIndex indexes into this list, and
     * the adapter draws from it.
     */
    public ArrayList<Shapes> shapeList;
    public ColorListAdapter_Shape adapter;
    public ImageView iv_music;
    public ImageView iv_favorite;
    /**
     * Toggled by setZoom and pushed to the board view from onClick.
     */
    public boolean zoom;
    public CustomView_shape gridView; // The grid view.
    /**
     * Picture colors indexed [x][y]. A value of 0 marks a blank cell (a white pixel, or one whose
     * ARGB value is 0); any other value is the pixel's ARGB int. Counts and fills read only
     * whether a cell is zero.
     */
    public int[][] gridList;
    /**
     * Shape id for each cell, with the same [x][y] indexing as gridList. The ids double as indexes
     * into shapeStyle, so every id on the board must be below shapeStyle.length.
     */
    public int[][] shapePattern;
    /**
     * Bitmaps indexed by shape id, taken from the ShapesPattern set that the map's style number
     * selects.
     */
    public Bitmap[] shapeStyle;
    private final String SHAPE_JSON = "shape";
    private final String JSON_STYLE = "style";
    /**
     * Cells are stored as numbered key triples, e.g. row0, col0 and shape0 for the first cell, so
     * an object holding n cells has 3n keys. Both the map reader and the progress reader rely on
     * this.
     */
    private final String JSON_ROW = "row";
    private final String JSON_COLUMN = "col";
    private final String JSON_SHAPE = "shape";
    /**
     * row and col are the picture bitmap's width and height (the x and y extents), set in setUpGame. Every grid loop in
     * this class is bounded by them, so they must be set before getProgress, getCount and
     * saveProgress run.
     */
    public int col;
    public int row;
    /**
     * Cells in the order they were filled, with no duplicate (x, y, color) because every add goes
     * through isExistinSequence. resetGame leaves this list alone; the reset button clears it
     * itself. Fills add to it on the UI thread and checkGrid on its worker, so it is synchronized.
     */
    public List<DrawListItem> drawList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Background-music player. instializeMainMusic releases it and builds a new one whenever the
     * track changes.
     */
    public MediaPlayer mPlayer1;
    /**
     * Ambient-effect player, managed by instializeEffectMusic the same way as the music player.
     */
    public MediaPlayer mPlayer2;
    public int count = 0;
    /**
     * Re-read from preferences on every startMainMusic call, so a toggle saved elsewhere takes
     * effect on the next start.
     */
    public boolean musicOn;
    public boolean effectOn;
    public SharedPreference sharedPreference;
    /**
     * Index into shapeList of the selected entry. It is set to -1 when auto-next is off and a
     * shape has just been finished; refreshList catches the index error that -1 causes.
     */
    public int listIndex;
    /**
     * Debounce for the music button: disableClick clears it and sets it back after one second.
     */
    public boolean clickable = true;
    public MyMediaPlayer mediaPlayer;
    public DataBaseHelper dbHelper;
    /**
     * The cursors are reopened on each lookup and closed on every return path of IsComplete and
     * IsFavorite.
     */
    private Cursor cursor_complete;
    private Cursor cursor_fav;
    // sound
    private String mUrl = "http://sounds.example/wp-content/uploads/ColorByNumber/0_music/";
    /**
     * Directory names passed to getDir. The same name is used to download, check and play a track,
     * so the three operations agree on where files live.
     */
    public String dir_main = "main";
    public String dir_effect = "effects";
    /**
     * A saved music index k of 1 or more refers to mainSound[k-1]; index 0 means the bundled raw
     * track. For example, index 3 gives "Happy_Melody.mp3", which the dialog shows as "Happy
     * Melody".
     */
    public String[] mainSound = {"Heavenly.mp3", "Flute.mp3", "Happy_Melody.mp3", "Magical_planet.mp3", "Mind_Stream.mp3", "Quiet_Thought.mp3", "Bamboo_Flute.mp3", "Thin_Places.mp3", "Tratak.mp3"};
    /**
     * Uses the same index scheme as mainSound: 0 is the bundled thunder effect, and k of 1 or more
     * is effectSound[k-1].
     */
    public String[] effectSound = {"Birds.ogg", "Creek.mp3", "Frogs.ogg", "Mystic_Bells.ogg", "Night.ogg", "Ocean.mp3", "Rain_Quiet.mp3", "River.mp3"};
    public int[] thumb_main = {R.drawable.music_heavenly, R.drawable.music_forest_flute, R.drawable.music_happy_melody, R.drawable.music_magical_planet, R.drawable.music_mind_stream, R.drawable.music_quiet_thought, R.drawable.music_bamboo_flute, R.drawable.music_thin_places, R.drawable.music_tratak};
    public int[] thumb_effect = {R.drawable.effect_creek, R.drawable.effect_frog, R.drawable.effect_mystic, R.drawable.effect_night, R.drawable.effect_ocean, R.drawable.effect_rain, R.drawable.effect_river, R.drawable.effect_bird};
    /**
     * Tells the rewarded-ad close handler whether the reward unlocks a track download (true) or is
     * a plain bucket-fill reward (false).
     */
    public boolean downloadSound = false;
    /**
     * Play button of the most recent completion dialog. It stays null until dialogComplete runs;
     * onPause dims it and onResume restores it.
     */
    public ImageView iv_play;
    /**
     * Set by OnRewarded and consumed once by OnClose, so closing an ad that was not watched to the
     * end grants nothing.
     */
    public boolean isRewarded = false;
    public FrameLayout adContainerView;
    private BannerAd myAdView;
    /**
     * Keeps the completion dialog from being shown twice, e.g. when two checkGrid passes each post
     * one. Every dialog button clears it.
     */
    private boolean isPopUpShown = false;
    /**
     * Set in onBackPressed. dialogComplete then shows nothing, even if a delayed post from
     * checkGrid arrives after the user has left.
     */
    private boolean isBackpressed = false;
    private RewardedAd mRewardedAd;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Category color that getShapeStyle sets as a side effect and that is passed to the adapter.
     * It stays 0 when the style cannot be parsed.
     */
    public int shapeColor = 0;
    /**
     * Read from KEY_ACTIVITY, defaulting to true. It decides whether going back opens the tab
     * screen or the gallery.
     */
    private boolean isFromMain;
    /**
     * Read only when isFromMain is false, and sent back to the gallery as "DATA".
     */
    private int tab_type;
    /**
     * Limits checkCompleteShape to one particle burst per call, however many shapes it finds
     * complete.
     */
    public boolean sparked;
    /**
     * Read from KEY_HIDDEN and passed to setUpGame.
     */
    public boolean isHidden;

    /**
     * Centered short toast built from the custom_toast layout. Here it shows the no-video message
     * from the rewarded-ad listener.
     */
    private void CustomToast(String msg) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast, null);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);

        TextView textView = layout.findViewById(R.id.customToastText);
        textView.setText(msg);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.show();
    }

    /**
     * Scans every row of the completed-pictures table and compares column 1 with the given name.
     * The first match closes the cursor and returns true; reaching the end closes it and returns
     * false.
     */
    private boolean IsComplete(String string) {

        cursor_complete = dbHelper.getAllCompletedPicture();

        while (cursor_complete.moveToNext()) {
            if (cursor_complete.getString(1).equals(string)) {
                cursor_complete.close();
                return true;
            }

        }

        cursor_complete.close();
        return false;
    }

    /**
     * Plays the pop_in_low animation with its duration forced to 200 ms. It only animates and
     * changes no state.
     */
    private void animateClick(final View view) {
        Animation pop_in_low = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        pop_in_low.setDuration(200);
        view.startAnimation(pop_in_low);

    }

    /**
     * With the auto-next setting on, moves listIndex to the next incomplete entry and selects that
     * shape, updating the adapter and the fill-button icon. With it off, the selection is cleared.
     * Example: with entries 0 and 1 complete and listIndex 1, the selection moves to entry 2.
     */
    private void autoNextColor() {
        Log.d("AUTO_NEXT", "auto next.. ");
        if (sharedPreference.getSettingAutoNext(getApplicationContext())) {
            listIndex = getNextInCompleteColor();
            adapter.notifyDataSetChanged();
            // selected_shape holds a shape id, not a list position, which is why it can index
            // shapeStyle directly.
            MyConstant.selected_shape = shapeList.get(listIndex).getShape();
            iv_bg_fill.setImageBitmap(shapeStyle[MyConstant.selected_shape]);
        } else {
            // Both values go to -1, so a fill tap spends a bucket but draws nothing until
            // selected_shape is set again.
            MyConstant.selected_shape = -1;
            listIndex = -1;
        }
    }

    /**
     * Plain Toast centered on screen, used for the favorite add and remove messages.
     */
    private void centerToast(String msg) {
        Toast toast = Toast.makeText(ColorByShapeActivity.this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Recomputes each shape's remaining count by subtracting its correctly drawn cells from its
     * full total. A result below zero is clamped to 0. For example, a total of 12 with 5 drawn
     * cells gives 7.
     */
    private void checkCompleteShape(boolean sound) {

        // Reset on each call so that one burst at most fires per recount.
        sparked = false;

        for (int i = 0; i < shapeList.size(); i++) {
            // Only cells whose drawn value matches both the map and this shape count as done, so a
            // wrongly filled cell does not reduce the remainder.
            int drawnCount = getCountDrawn(shapeList.get(i).getShape());
            int left = getCount(shapePattern, shapeList.get(i).getShape()) - drawnCount;
            // The clamp keeps the adapter from ever showing a negative count.
            if (left >= 0) {
                shapeList.get(i).setCount(left);
            } else {
                shapeList.get(i).setCount(0);
            }

            // Entries are only marked complete here, never back to incomplete; resetColListStatus
            // is what clears the flag.
            if (shapeList.get(i).getCount() <= 0) {
                shapeList.get(i).setComplete(true);
                // The bounds check is needed because autoNextColor may already have set
                // selected_shape to -1 for an earlier entry in this loop.
                if (MyConstant.selected_shape > -1 && MyConstant.selected_shape < shapeStyle.length)
                    iv_sparkle.setImageBitmap(shapeStyle[MyConstant.selected_shape]);
                // Runs once for each complete entry found. Repeated calls from the same listIndex
                // return the same next incomplete entry, so the selection settles on it.
                autoNextColor();
                // onCreate passes false, so restoring a saved game finishes shapes without sound
                // or particles.
                if (sound && !sparked) {
                    sparked = true;
                    startOneShotParticle();
                }

            }
        }

        // Pushes the recomputed counts and completion flags to the color list.
        adapter.refresh(shapeList);
    }

    /**
     * Shows an interstitial only when the show-rate preference is on and the stored rate count is
     * even. For example, a count of 4 shows one and a count of 5 does not.
     */
    private void checkEligibilityForAd() {

        int countRate = sharedPreference.getCountRate(getApplicationContext());
        if (sharedPreference.getValShowRate(getApplicationContext())) {
            if (countRate % 2 == 0 || !sharedPreference.getValShowRate(getApplicationContext())) {
                Interstitial.showInterstitial(this);
            }

        }

    }

    /**
     * Completion dialog. It previews the picture with a PixelShapeDrawing built from the board's
     * current progress. When comeOut is true, the close button also takes the user back to the list
     * screen.
     */
    private void dialogComplete(boolean comeOut) {

        // Sizes follow the screen width: on a 1080-pixel-wide screen the dialog is 1080 by 1440
        // (width plus a third).
        int screenwidth = DisplayManager.getScreenWidth(ColorByShapeActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = screenwidth;
        params.height = screenwidth + screenwidth / 3;
        params.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(ColorByShapeActivity.this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        // Setting FLAG_NOT_FOCUSABLE before show and clearing it right after keeps the dialog from
        // taking focus while its window is added. This is the usual way to stop hidden system bars
        // from reappearing; hideNavigationDialog then applies the hiding flags.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_complete);
        dialog.setCancelable(false);
        HideNavigation.hideNavigationDialog(dialog);

        ConstraintLayout lay = dialog.findViewById(R.id.parent);
        lay.setLayoutParams(params);

        ImageView iv_next = dialog.findViewById(R.id.next);
        ImageView iv_reset = dialog.findViewById(R.id.reset);
        ImageView iv_close = dialog.findViewById(R.id.close);
        LinearLayout lay_progress = dialog.findViewById(R.id.picture_container);
        ImageView iv_play = dialog.findViewById(R.id.play);
        Switch sw_background = dialog.findViewById(R.id.sw_background);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The preview side is half the screen plus a seventh: 540 + 154 = 694 pixels on a
        // 1080-pixel screen, and the preview is square.
        params2.width = (screenwidth / 2) + (screenwidth / 7);
        params2.height = params2.width;
        params2.gravity = Gravity.CENTER;

        // The play button and background switch exist in the layout but are hidden here. The lines
        // below still dim the play button when drawList is empty.
        iv_play.setVisibility(View.INVISIBLE);
        sw_background.setVisibility(View.INVISIBLE);


        // The picture is decoded again only to read its size: row is the bitmap width (the x
        // extent) and col is its height, the same as in setUpGame.
        Bitmap bitmap = BitmapFactory.decodeFile(file_path);
        int row = bitmap.getWidth();
        int col = bitmap.getHeight();
        // The preview uses the live progress array gridView.list, so it shows what the player has
        // drawn, not the finished picture. Columns take col, the bitmap height, to match the board
        // view.
        PixelShapeDrawing preview = new PixelShapeDrawing(ColorByShapeActivity.this, null);
        preview.setNumColumns(col);
        preview.setNumRows(row);
        preview.setPicture(gridList);
        preview.setShapePattern(shapePattern);
        preview.setProgress(gridView.list);
        preview.setShapeStyle(shapeStyle);
        lay_progress.removeAllViews();
        lay_progress.setLayoutParams(params2);
        lay_progress.addView(preview);

        // An empty drawList means no fill was recorded, so there is nothing to play back.
        if (drawList.isEmpty()) {
            iv_play.setEnabled(false);
            iv_play.setAlpha(0.3f);
        }

        // Kept in a field so onPause and onResume can dim and restore this button while the dialog
        // is up.
        this.iv_play = iv_play;


        Animation animation = AnimationUtils.loadAnimation(ColorByShapeActivity.this, R.anim.zoom_in_out_low2);
        iv_next.startAnimation(animation);

        iv_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-enables filling and clears the popup guard before leaving, then saves
                // progress so the completion screen and later visits read the current board.
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(v);
                mediaPlayer.playClickSound();
                saveProgress();
                saveProgress();

                Intent intent = new Intent(getApplicationContext(), ColorByShapeCompleteActivity.class);
                intent.putExtra("KEY_PICTURE", file_path);
                intent.putExtra("KEY_SHAPE_MAPPING", shape_map_path);


                // CLEAR_TASK with NEW_TASK makes the completion screen the only activity, so Back
                // from it cannot return to this board. The interstitial check runs after finish.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                checkEligibilityForAd();

            }

        });

        iv_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // resetGame blanks the board and clears every completion flag but leaves drawList
                // alone, so the recorded order is cleared here. The saved progress file keeps the
                // old board until the next saveProgress.
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(v);
                mediaPlayer.playClickSound();
                resetGame();
                drawList.clear();
                dialog.dismiss();

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With comeOut true, as when checkGrid opens the dialog, closing also saves and
                // navigates back to the list screen.
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();

                if (comeOut) {
                    takeBackToRecentActivity();
                }
            }
        });


        // The dialog is shown only when no completion popup is up, Back has not been pressed and
        // the activity is not finishing; otherwise it is built but never displayed.
        if (!isPopUpShown && !isBackpressed && !isFinishing()) {
            isPopUpShown = true;
            dialog.show();
        }

        // Clearing the flag after show makes the dialog touchable and focusable again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Builds the music dialog. In each list, child 0 is the bundled default and child i+1 is the
     * tile for sound i; in each downloadable tile, child 1 is the download icon and child 2 is the
     * progress view. The selected tile gets the blue border, and every choice is saved to
     * preferences right away.
     */
    private void dialogMusic() {
        int screenwidth = DisplayManager.getScreenWidth(this);
        int layHeight = screenwidth + screenwidth / 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = layHeight;
        params.width = screenwidth;
        params.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_music_player);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(params);

        CheckBox sw_music = dialog.findViewById(R.id.sw_music);
        CheckBox sw_effect = dialog.findViewById(R.id.sw_effect);
        LinearLayout lay_music = dialog.findViewById(R.id.list_music);
        LinearLayout lay_effect = dialog.findViewById(R.id.list_effect);
        ImageView close = dialog.findViewById(R.id.close);

        SeekBar sb_music = dialog.findViewById(R.id.vol_main);
        SeekBar sb_effect = dialog.findViewById(R.id.vol_effect);

        FrameLayout fl_music_1 = dialog.findViewById(R.id.music0);
        FrameLayout fl_music_2 = dialog.findViewById(R.id.music1);
        FrameLayout fl_music_3 = dialog.findViewById(R.id.music2);
        FrameLayout fl_music_4 = dialog.findViewById(R.id.music3);
        FrameLayout fl_music_5 = dialog.findViewById(R.id.music4);
        FrameLayout fl_music_6 = dialog.findViewById(R.id.music5);
        FrameLayout fl_music_7 = dialog.findViewById(R.id.music6);
        FrameLayout fl_music_8 = dialog.findViewById(R.id.music7);
        FrameLayout fl_music_9 = dialog.findViewById(R.id.music8);
        FrameLayout fl_music_10 = dialog.findViewById(R.id.music9);

        FrameLayout fl_effect_1 = dialog.findViewById(R.id.effect1);
        FrameLayout fl_effect_2 = dialog.findViewById(R.id.effect2);
        FrameLayout fl_effect_3 = dialog.findViewById(R.id.effect3);
        FrameLayout fl_effect_4 = dialog.findViewById(R.id.effect4);
        FrameLayout fl_effect_5 = dialog.findViewById(R.id.effect5);
        FrameLayout fl_effect_6 = dialog.findViewById(R.id.effect6);
        FrameLayout fl_effect_7 = dialog.findViewById(R.id.effect7);
        FrameLayout fl_effect_8 = dialog.findViewById(R.id.effect8);
        FrameLayout fl_effect_9 = dialog.findViewById(R.id.effect9);

        TextView txt_effect = dialog.findViewById(R.id.txt_effect);
        TextView txt_music = dialog.findViewById(R.id.txt_music);

        // Index 0 shows the fixed name of the bundled track. Otherwise the file name is shown with
        // underscores turned into spaces and the extension removed.
        if (sharedPreference.getMainMusicIndex(getApplicationContext()) == 0) {
            txt_music.setText("Soft Piano");
        } else {
            String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
            name = name.replace("_", " ");
            if (name.contains(".mp3")) {
                name = name.replace(".mp3", "");
            } else if (name.contains(".ogg")) {
                name = name.replace(".ogg", "");
            }
            txt_music.setText(name);
        }

        if (sharedPreference.getMainEffectIndex(getApplicationContext()) == 0) {
            txt_effect.setText("Thunders");
        } else {
            String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1].replace("_", " ");
            if (name.contains(".mp3")) {
                name = name.replace(".mp3", "");
            } else if (name.contains(".ogg")) {
                name = name.replace(".ogg", "");
            }
            txt_effect.setText(name);
        }

        // Each tile is four fifths of a fifth of the screen width: 1080 / 5 = 216, and 216 - 43 =
        // 173 pixels square.
        int size = (DisplayManager.getScreenWidth(this) / 5);
        for (int i = 0; i < lay_music.getChildCount(); i++) {
            lay_music.getChildAt(i).getLayoutParams().height = size - (size / 5);
            lay_music.getChildAt(i).getLayoutParams().width = size - (size / 5);
        }

        for (int i = 0; i < lay_effect.getChildCount(); i++) {
            lay_effect.getChildAt(i).getLayoutParams().height = size - (size / 5);
            lay_effect.getChildAt(i).getLayoutParams().width = size - (size / 5);
        }
        // check main sound avability
        for (int i = 0; i < mainSound.length; i++) {
            FrameLayout fl = (FrameLayout) lay_music.getChildAt(i + 1);
            fl.setBackgroundResource(0);
            if (isSoundExist(mainSound[i], dir_main)) {
                fl.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                ((ImageView) fl.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            } else {
                ((ImageView) fl.getChildAt(1)).setImageResource(R.drawable.sound_download);
            }
        }
        // Child index equals the saved index because the default tile occupies position 0.
        lay_music.getChildAt(sharedPreference.getMainMusicIndex(getApplicationContext())).setBackgroundResource(R.drawable.bg_blue_border2);

        // check effect sound avability
        for (int i = 0; i < effectSound.length; i++) {
            FrameLayout fl = (FrameLayout) lay_effect.getChildAt(i + 1);
            fl.setBackgroundResource(0);
            if (isSoundExist(effectSound[i], dir_effect)) {
                fl.getChildAt(1).setVisibility(View.INVISIBLE);
            }
            if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                ((ImageView) fl.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            } else {
                ((ImageView) fl.getChildAt(1)).setImageResource(R.drawable.sound_download);
            }

        }

        lay_effect.getChildAt(sharedPreference.getMainEffectIndex(getApplicationContext())).setBackgroundResource(R.drawable.bg_blue_border2);

        // The seek bars start at the saved volumes. The players use progress / 10 as their volume.
        sb_music.setProgress(sharedPreference.getVolMusic(getApplicationContext()));
        sb_effect.setProgress(sharedPreference.getVolEffect(getApplicationContext()));

        sw_music.setChecked(sharedPreference.getSettingMusic(getApplicationContext()));
        sw_effect.setChecked(sharedPreference.getSettingEffect(getApplicationContext()));

        // With music off, every music tile is dimmed to 0.3 and disabled, and the label reads
        // "None".
        if (!sharedPreference.getSettingMusic(getApplicationContext())) {
            txt_music.setText("None");
            for (int i = 0; i < lay_music.getChildCount(); i++) {
                lay_music.getChildAt(i).setEnabled(false);
                lay_music.getChildAt(i).setAlpha(0.3f);
            }
        }

        if (!sharedPreference.getSettingEffect(getApplicationContext())) {
            txt_effect.setText("None");
            for (int i = 0; i < lay_effect.getChildCount(); i++) {
                lay_effect.getChildAt(i).setEnabled(false);
                lay_effect.getChildAt(i).setAlpha(0.3f);
            }
        }

        // Volume is progress / 10 on both channels, so a progress of 7 plays at 0.7. Each change
        // is saved at once; on release the saved value is applied again.
        sb_music.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                mPlayer1.setVolume(progress / 10f, progress / 10f);
                sharedPreference.saveVolMusic(getApplicationContext(), progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                mPlayer1.setVolume(sharedPreference.getVolMusic(getApplicationContext()) / 10f, sharedPreference.getVolMusic(getApplicationContext()) / 10f);
            }
        });

        // Same volume scheme as the music bar, applied to the effect player.
        sb_effect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean arg2) {
                mPlayer2.setVolume(progress / 10f, progress / 10f);
                sharedPreference.saveVolEffect(getApplicationContext(), progress);

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                mPlayer2.setVolume(sharedPreference.getVolEffect(getApplicationContext()) / 10f, sharedPreference.getVolEffect(getApplicationContext()) / 10f);
            }
        });

        // Saves the toggle first, because startMainMusic reads that saved setting to decide
        // whether to play.
        sw_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreference.saveSettingMusic(getApplicationContext(), b);

                if (b) {
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setEnabled(true);
                        lay_music.getChildAt(i).setAlpha(1.0f);
                    }
                    startMainMusic();
                    if (sharedPreference.getMainMusicIndex(getApplicationContext()) == 0) {
                        txt_music.setText("Soft Piano");
                    } else {
                        String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                        name = name.replace("_", " ");
                        if (name.contains(".mp3")) {
                            name = name.replace(".mp3", "");
                        } else if (name.contains(".ogg")) {
                            name = name.replace(".ogg", "");
                        }
                        txt_music.setText(name);
                    }
                } else {
                    for (int i = 0; i < lay_music.getChildCount(); i++) {
                        lay_music.getChildAt(i).setEnabled(false);
                        lay_music.getChildAt(i).setAlpha(0.3f);
                    }
                    txt_music.setText("None");
                    pauseMainMusic();
                }
            }
        });

        // Mirrors the music toggle for the effect player and effect tiles.
        sw_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreference.saveSettingEffect(getApplicationContext(), b);

                if (b) {
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setEnabled(true);
                        lay_effect.getChildAt(i).setAlpha(1.0f);
                    }
                    startEffectMusic();
                    if (sharedPreference.getMainEffectIndex(getApplicationContext()) == 0) {
                        txt_effect.setText("Thunders");
                    } else {
                        String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                        name = name.replace("_", " ");
                        if (name.contains(".mp3")) {
                            name = name.replace(".mp3", "");
                        } else if (name.contains(".ogg")) {
                            name = name.replace(".ogg", "");
                        }
                        txt_effect.setText(name);
                    }
                } else {
                    for (int i = 0; i < lay_effect.getChildCount(); i++) {
                        lay_effect.getChildAt(i).setEnabled(false);
                        lay_effect.getChildAt(i).setAlpha(0.3f);
                    }
                    pauseEffectMusic();
                    txt_effect.setText("None");
                }
            }
        });

        // The default tile needs no download. The player is paused, rebuilt for index 0 and
        // restarted, so the bundled track plays from the start.
        fl_music_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                sharedPreference.saveMainMusicIndex(getApplicationContext(), 0);
                fl_music_1.setBackgroundResource(R.drawable.bg_blue_border2);
                fl_music_2.setBackgroundResource(0);
                fl_music_3.setBackgroundResource(0);
                fl_music_4.setBackgroundResource(0);
                fl_music_5.setBackgroundResource(0);
                fl_music_6.setBackgroundResource(0);
                fl_music_7.setBackgroundResource(0);
                fl_music_8.setBackgroundResource(0);
                fl_music_9.setBackgroundResource(0);
                fl_music_10.setBackgroundResource(0);
                pauseMainMusic();
                instializeMainMusic();
                startMainMusic();
                txt_music.setText("Soft Piano");
            }
        });


        // When the file is present, selects index 1, moves the border and restarts the player with
        // mainSound[0]. Otherwise subscribers download at once, and others get the reward dialog,
        // which downloads after a completed ad. A finished download does not select the track; a
        // later tap does.
        fl_music_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[0], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 1);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[0], dir_main, fl_music_2.getChildAt(2), fl_music_2.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[0], dir_main, fl_music_2.getChildAt(2), fl_music_2.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 2, which plays mainSound[1].
        fl_music_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[1], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 2);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[1], dir_main, fl_music_3.getChildAt(2), fl_music_3.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[1], dir_main, fl_music_3.getChildAt(2), fl_music_3.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 3, which plays mainSound[2].
        fl_music_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[2], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 3);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[2], dir_main, fl_music_4.getChildAt(2), fl_music_4.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[2], dir_main, fl_music_4.getChildAt(2), fl_music_4.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 4, which plays mainSound[3].
        fl_music_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[3], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 4);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[3], dir_main, fl_music_5.getChildAt(2), fl_music_5.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[3], dir_main, fl_music_5.getChildAt(2), fl_music_5.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 5, which plays mainSound[4].
        fl_music_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[4], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 5);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[4], dir_main, fl_music_6.getChildAt(2), fl_music_6.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[4], dir_main, fl_music_6.getChildAt(2), fl_music_6.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 6, which plays mainSound[5].
        fl_music_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[5], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 6);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[5], dir_main, fl_music_7.getChildAt(2), fl_music_7.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[5], dir_main, fl_music_7.getChildAt(2), fl_music_7.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 7, which plays mainSound[6].
        fl_music_8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[6], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 7);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[6], dir_main, fl_music_8.getChildAt(2), fl_music_8.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[6], dir_main, fl_music_8.getChildAt(2), fl_music_8.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 8, which plays mainSound[7].
        fl_music_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[7], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 8);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_music_10.setBackgroundResource(0);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[7], dir_main, fl_music_9.getChildAt(2), fl_music_9.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[7], dir_main, fl_music_9.getChildAt(2), fl_music_9.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for saved index 9, which plays mainSound[8], the last entry.
        fl_music_10.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[8], dir_main)) {
                    sharedPreference.saveMainMusicIndex(getApplicationContext(), 9);
                    fl_music_1.setBackgroundResource(0);
                    fl_music_2.setBackgroundResource(0);
                    fl_music_3.setBackgroundResource(0);
                    fl_music_4.setBackgroundResource(0);
                    fl_music_5.setBackgroundResource(0);
                    fl_music_6.setBackgroundResource(0);
                    fl_music_7.setBackgroundResource(0);
                    fl_music_8.setBackgroundResource(0);
                    fl_music_9.setBackgroundResource(0);
                    fl_music_10.setBackgroundResource(R.drawable.bg_blue_border2);
                    pauseMainMusic();
                    instializeMainMusic();
                    startMainMusic();
                    String name = mainSound[sharedPreference.getMainMusicIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_music.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(mainSound[8], dir_main, fl_music_10.getChildAt(2), fl_music_10.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(mainSound[8], dir_main, fl_music_10.getChildAt(2), fl_music_10.getChildAt(1));
                    }
                }
            }
        });

        // The default effect tile plays the bundled thunder resource, so no file check is needed.
        fl_effect_1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                sharedPreference.saveMainEffectIndex(getApplicationContext(), 0);
                fl_effect_1.setBackgroundResource(R.drawable.bg_blue_border2);
                fl_effect_2.setBackgroundResource(0);
                fl_effect_3.setBackgroundResource(0);
                fl_effect_4.setBackgroundResource(0);
                fl_effect_5.setBackgroundResource(0);
                fl_effect_6.setBackgroundResource(0);
                fl_effect_7.setBackgroundResource(0);
                fl_effect_8.setBackgroundResource(0);
                fl_effect_9.setBackgroundResource(0);
                pauseEffectMusic();
                instializeEffectMusic();
                startEffectMusic();
                txt_effect.setText("Thunders");
            }
        });
        // Effect tiles follow the music flow: when the file is present, selecting index 1 plays
        // effectSound[0]; otherwise it is downloaded directly or through the reward dialog.
        fl_effect_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[0], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 1);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[0], dir_effect, fl_effect_2.getChildAt(2), fl_effect_2.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[0], dir_effect, fl_effect_2.getChildAt(2), fl_effect_2.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 2, which plays effectSound[1].
        fl_effect_3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[1], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 2);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[1], dir_effect, fl_effect_3.getChildAt(2), fl_effect_3.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[1], dir_effect, fl_effect_3.getChildAt(2), fl_effect_3.getChildAt(1));
                    }
                }
            }
        });

        // Same flow for effect index 3, which plays effectSound[2].
        fl_effect_4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[2], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 3);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[2], dir_effect, fl_effect_4.getChildAt(2), fl_effect_4.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[2], dir_effect, fl_effect_4.getChildAt(2), fl_effect_4.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 4, which plays effectSound[3].
        fl_effect_5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[3], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 4);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[3], dir_effect, fl_effect_5.getChildAt(2), fl_effect_5.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[3], dir_effect, fl_effect_5.getChildAt(2), fl_effect_5.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 5, which plays effectSound[4].
        fl_effect_6.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[4], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 5);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[4], dir_effect, fl_effect_6.getChildAt(2), fl_effect_6.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[4], dir_effect, fl_effect_6.getChildAt(2), fl_effect_6.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 6, which plays effectSound[5].
        fl_effect_7.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[5], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 6);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[5], dir_effect, fl_effect_7.getChildAt(2), fl_effect_7.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[5], dir_effect, fl_effect_7.getChildAt(2), fl_effect_7.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 7, which plays effectSound[6].
        fl_effect_8.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[6], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 7);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(R.drawable.bg_blue_border2);
                    fl_effect_9.setBackgroundResource(0);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[6], dir_effect, fl_effect_8.getChildAt(2), fl_effect_8.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[6], dir_effect, fl_effect_8.getChildAt(2), fl_effect_8.getChildAt(1));
                    }
                }
            }
        });
        // Same flow for effect index 8, which plays effectSound[7].
        fl_effect_9.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(effectSound[7], dir_effect)) {
                    sharedPreference.saveMainEffectIndex(getApplicationContext(), 8);
                    fl_effect_1.setBackgroundResource(0);
                    fl_effect_2.setBackgroundResource(0);
                    fl_effect_3.setBackgroundResource(0);
                    fl_effect_4.setBackgroundResource(0);
                    fl_effect_5.setBackgroundResource(0);
                    fl_effect_6.setBackgroundResource(0);
                    fl_effect_7.setBackgroundResource(0);
                    fl_effect_8.setBackgroundResource(0);
                    fl_effect_9.setBackgroundResource(R.drawable.bg_blue_border2);
                    pauseEffectMusic();
                    instializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1];
                    name = name.replace("_", " ");
                    if (name.contains(".mp3")) {
                        name = name.replace(".mp3", "");
                    } else if (name.contains(".ogg")) {
                        name = name.replace(".ogg", "");
                    }

                    txt_effect.setText(name);
                } else {
                    if (sharedPreference.getIsSubscribed(getApplicationContext())) {
                        downloadFIle(effectSound[7], dir_effect, fl_effect_9.getChildAt(2), fl_effect_9.getChildAt(1));
                    } else {
                        downloadSound = true;
                        dialogRewardAd(effectSound[7], dir_effect, fl_effect_9.getChildAt(2), fl_effect_9.getChildAt(1));
                    }
                }
            }
        });

        // Choices were saved as they were made, so closing only dismisses the dialog.
        close.setOnClickListener(new View.OnClickListener() {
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
     * The tutorial is eight ninths of the screen width wide and one and a half times that tall:
     * 960 by 1440 on a 1080-pixel screen. Closing it saves the flag that onCreate checks, so it
     * appears until dismissed once.
     */
    private void dialogTutorial() {

        int screenwidth = DisplayManager.getScreenWidth(ColorByShapeActivity.this) - (DisplayManager.getScreenWidth(ColorByShapeActivity.this) / 9);
        int layHeight = screenwidth + screenwidth / 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = layHeight;
        params.width = screenwidth;
        params.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(ColorByShapeActivity.this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_tutorial);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(params);

        ImageView close = dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener() {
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
     * getDir creates the private directory if it is missing. The check is only for existence;
     * saveFile deletes a partly written file, so a present file was written completely.
     */
    private boolean isSoundExist(String sound, String path) {
        ContextWrapper contextWrapper = new ContextWrapper(this);
        File directory = contextWrapper.getDir(path, Context.MODE_PRIVATE);
        File file = new File(directory, sound);

        if (file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Loads a rewarded ad ahead of time. This listener ignores every event; showRewardedVideo adds
     * the listener that grants rewards.
     */
    private void loadRewardedVideo() {
        RewardedVideoAd.createAd(ColorByShapeActivity.this);
        RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
            @Override
            public void OnLoad() {

            }

            @Override
            public void OnFailed() {

            }

            @Override
            public void OnClose() {

            }


            @Override
            public void OnRewarded(RewardItem reward) {

            }

            @Override
            public void OnNoVideoAds() {

            }
        });
    }

    /**
     * Subscribers get the banner container hidden instead of an ad. onResume hides it again in
     * case a subscription was bought meanwhile.
     */
    private void setAd() {
        adContainerView = findViewById(R.id.adViewTop);

        if (!sharedPreference.getIsSubscribed(getApplicationContext())) {
            myAdView.SetAD(adContainerView);
        } else {
            adContainerView.setVisibility(View.GONE);
        }

    }

    /**
     * Blocks the music button for 1000 ms on the main looper, so a double tap cannot open two
     * music dialogs.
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
     * progress is the tile's progress view and done its download icon. On success both are hidden
     * and the bytes are written to the app-private directory dir. On error the icon comes back.
     * Each call builds its own request queue.
     */
    private void downloadFIle(final String file_name, final String dir, final View progress, final View done) {
        // The spinner shows and the download icon hides for the length of the request.
        progress.setVisibility(View.VISIBLE);
        done.setVisibility(View.INVISIBLE);
        // Example: dir "main" and file "Flute.mp3" request mUrl + "main/Flute.mp3".
        String url = mUrl + dir + "/" + file_name;
        Log.d("DOWNLOAD_TEST", "url: " + url);
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        try {
                            if (response != null) {
                                done.setVisibility(View.INVISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                String path = saveFile(file_name, dir, response);
                                // A failed write makes saveFile return null, so the icon comes
                                // back and the tile can be tapped to retry.
                                if (path == null)
                                    done.setVisibility(View.VISIBLE);

                                Log.d("DOWNLOAD_TEST", "file downloaded: " + path);
                            }
                        } catch (Exception e) {
                            Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        done.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE " + error);
                    }
                }, null);
        // Each call builds its own queue and stops it when its request finishes, so the queue's
        // dispatcher threads do not outlive the download.
        RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        mRequestQueue.add(request);
        mRequestQueue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mRequestQueue.stop(); });

    }

    /**
     * Toggles the favorite state, keyed by the picture's file name. Removal counts only when
     * delete_item reports nonzero; adding stores both full path and name. Any exception is
     * printed, and the icon keeps its current state.
     */
    private void favorite() {
        try {
            Animation bounce = AnimationUtils.loadAnimation(this, R.anim.bounce);
            bounce.setInterpolator(new MyBounceInterpolator(0.2, 20.0));
            iv_favorite.startAnimation(bounce);

            String picture_name = new File(file_path).getName();
            if (IsFavorite(picture_name)) {
                if (dbHelper.delete_item(picture_name) != 0) {
                    centerToast(getString(R.string.remove_from_fav));
                    iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_border));
                }
            } else if (dbHelper.insertData(file_path, picture_name)) {
                centerToast(getString(R.string.added_to_fav));
                iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts cells whose drawn value equals both the map value and the given shape. Example: a
     * shape covering 12 cells with 5 filled correctly and 2 drawn with another id returns 5.
     */
    private int getCountDrawn(int shape) {

        int count = 0;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (gridView.list[i][j] == shapePattern[i][j] && gridView.list[i][j] == shape) {
                    Log.d("GRID_TEST", "getCountDrawn: " + shape);
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Only valid for a saved index of 1 or more, which callers guarantee by handling index 0
     * first.
     */
    private String getEffectMusic() {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getDir(dir_effect, Context.MODE_PRIVATE);
        File file = new File(directory, effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1]);


        return file.getAbsolutePath();
    }

    /**
     * Draws the bitmap onto a new ARGB_8888 canvas through a zero-saturation color matrix, which
     * gives a grayscale copy the same size as the source.
     */
    private Bitmap getGreyBitmap(Bitmap bitmap) {
        int width, height;
        height = bitmap.getHeight();
        width = bitmap.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bitmap, 0, 0, paint);
        return bmpGrayscale;

    }

    /**
     * Maps the saved music index k to mainSound[k-1] in the private main directory. Like the
     * effect version, it needs k of 1 or more.
     */
    private String getMainMusic() {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getDir(dir_main, Context.MODE_PRIVATE);
        File file = new File(directory, mainSound[sharedPreference.getMainMusicIndex(ColorByShapeActivity.this) - 1]);

        Log.d("MUSIC_TEST", "getMainMusic: " + file.getAbsolutePath());

        return file.getAbsolutePath();
    }

    /**
     * Returns the first incomplete entry at or after listIndex, wrapping to the start when the
     * scan runs past the end. Example: four entries with 1, 2 and 3 complete and listIndex 1 runs
     * off the end, so the scan restarts and returns 0 if entry 0 is incomplete.
     */
    private int getNextInCompleteColor() {

        int index = listIndex;
        while (true) {
            // past the end: start over from the first shape
            if (index >= shapeList.size()) {
                index = 0;
                break;
            }
            if (!shapeList.get(index).isComplete()) {
                break;
            }
            index++;
        }

        // Index 0 arrives both from the wrap and from a scan that stopped at 0; rescanning gives
        // the right answer in both cases. When every entry is complete the method returns 0.
        if (index == 0) {
            for (int i = 0; i < shapeList.size(); i++) {
                if (!shapeList.get(i).isComplete()) {
                    return i;
                }
            }
        }

        return index;
    }

    /**
     * Reads the progress file "pr_<name>.json" from the "shapes" store that saveProgress writes. A
     * missing file, or any parse error, gives a board where every cell is -1, meaning not drawn.
     */
    private int[][] getProgress(String path) {

        File file = new File(path);
        String picture_name = file.getName().replace(".png", "");
        String name = "pr_" + picture_name;
        String string = JsonManager.getData(ColorByShapeActivity.this, "shapes", name + ".json");

        if (string != null) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                // Each cell takes three keys, so length()/3 is the number of saved cells. That
                // count bounds the loop and sizes the array.
                int[][] list = new int[jsonObject.length() / 3][jsonObject.length() / 3];

                for (int i = 0; i < jsonObject.length() / 3; i++) {

                    int r = Integer.parseInt(jsonObject.getString(JSON_ROW + i));
                    int c = Integer.parseInt(jsonObject.getString(JSON_COLUMN + i));
                    int shape = Integer.parseInt(jsonObject.getString(JSON_SHAPE + i));

                    list[r][c] = shape;
                }


                return list;

            } catch (Exception ignored) {
            }
        }

        // The fallback board matches the picture's dimensions. -1 is the "not drawn" value that
        // checkGrid and the counting loops skip.
        int[][] list = new int[row][col];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                list[i][j] = -1;
            }
        }

        return list;
    }

    /**
     * Element 1 of the "shape" array holds the numbered cell triples, and element 0 holds the
     * style number. Any parse error returns null.
     */
    private int[][] getShapeMapping(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray(SHAPE_JSON);
            JSONObject cells = jsonArray.getJSONObject(1);

            int[][] list = new int[cells.length() / 3][cells.length() / 3];

            for (int i = 0; i < cells.length() / 3; i++) {

                int r = Integer.parseInt(cells.getString(JSON_ROW + i));
                int c = Integer.parseInt(cells.getString(JSON_COLUMN + i));
                int shape = Integer.parseInt(cells.getString(JSON_SHAPE + i));

                list[r][c] = shape;
            }

            return list;

        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Style numbers 0 to 4 pick a shape set and a matching category color; any other number picks
     * the sixth set. A parse error falls back to the first set and leaves shapeColor unchanged.
     */
    private Bitmap[] getShapeStyle(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray(SHAPE_JSON);
            JSONObject styleEntry = jsonArray.getJSONObject(0);

            int style = styleEntry.getInt(JSON_STYLE);
            switch (style) {
                case 0:
                    shapeColor = getResources().getColor(R.color.type_christmas);
                    return ShapesPattern.getInstance().getShape1(getApplicationContext());
                case 1:
                    shapeColor = getResources().getColor(R.color.type_food);
                    return ShapesPattern.getInstance().getShape2(getApplicationContext());
                case 2:
                    shapeColor = getResources().getColor(R.color.type_nature);
                    return ShapesPattern.getInstance().getShape3(getApplicationContext());
                case 3:
                    shapeColor = getResources().getColor(R.color.type_sea);
                    return ShapesPattern.getInstance().getShape4(getApplicationContext());
                case 4:
                    shapeColor = getResources().getColor(R.color.type_utility);
                    return ShapesPattern.getInstance().getShape5(getApplicationContext());
                default:
                    shapeColor = getResources().getColor(R.color.type_space);
                    return ShapesPattern.getInstance().getShape6(getApplicationContext());
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return ShapesPattern.getInstance().getShape1(getApplicationContext());
    }

    /**
     * Must run before setUpGame, which writes into these views and into the shapeList created
     * here.
     */
    private void initIds() {
        iv_back = findViewById(R.id.back);
        iv_fill = findViewById(R.id.fill);
        iv_bg_fill = findViewById(R.id.bg_fill);
        drawing_board = findViewById(R.id.drawing_board);
        recyclerView = findViewById(R.id.recyclerView);
        iv_sparkle = findViewById(R.id.sparkle);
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

        shapeList = new ArrayList<>();
    }

    /**
     * Releases the old player first, so a track change never leaves two effect players running.
     * Exceptions are dropped without logging, unlike the music version.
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

        } catch (Exception e) {
        }
    }

    /**
     * Index 0 uses the bundled main_bg resource; any other index opens the downloaded file that
     * getMainMusic points to. Failures are logged and otherwise ignored.
     */
    private void instializeMainMusic() {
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
            Log.d("MUSIC_PLAYER", "instializeMainMusic: " + e);
        }
    }

    /**
     * Linear search by shape id, used by setUpGame to add each shape once.
     */
    private boolean isExist(int color) {

        if (shapeList.isEmpty()) {
            return false;
        }

        for (int i = 0; i < shapeList.size(); i++) {
            if (shapeList.get(i).getShape() == color) {
                return true;
            }
        }

        return false;
    }

    /**
     * Linear scan of drawList comparing x, y and color, so each add costs time in proportion to
     * the number of cells already recorded.
     */
    private boolean isExistinSequence(DrawListItem item) {

        for (int i = 0; i < drawList.size(); i++) {
            if (drawList.get(i).getX() == item.getX() && drawList.get(i).getY() == item.getY() && drawList.get(i).getColor() == item.getColor()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every list entry is flagged complete, including when the list is empty.
     */
    private boolean isSame(int[][] list) {
        for (int i = 0; i < shapeList.size(); i++) {
            if (!shapeList.get(i).isComplete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes every cell as a numbered triple, undrawn -1 cells included, into "pr_<name>.json"
     * under "shapes". A 2 by 2 board gives 12 keys, row0 to shape3. Errors are logged and no file
     * is written.
     */
    private void saveProgress() {

        File file = new File(file_path);
        String picture_name = file.getName().replace(".png", "");
        String name = "pr_" + picture_name;

        JSONObject jsonObject = new JSONObject();
        int count = 0;

        try {
            for (int i = 0; i < row; i++) {
                for (int j = 0; j < col; j++) {

                    jsonObject.put(JSON_ROW + count, String.valueOf(i));
                    jsonObject.put(JSON_COLUMN + count, String.valueOf(j));
                    jsonObject.put(JSON_SHAPE + count, String.valueOf(this.gridView.list[i][j]));

                    count++;
                    Log.d("JSON_TEST", "saveShapeMapping: " + count);
                }
            }

            JsonManager.saveData(ColorByShapeActivity.this, name + ".json", "shapes", jsonObject.toString());

        } catch (Exception e) {
            Log.d("JSON_ERROR", "saveShapeMapping: " + e);
        }

    }

    /**
     * Loads the map, the shape bitmaps, the picture grid and the saved progress, then builds
     * shapeList, the board view and the color list. Everything later reads the state set here.
     */
    private void setUpGame(String path, String map_path, boolean hidden) {

        File file = new File(path);
        String picture_name = file.getName();

        shapePattern = getShapeMapping(map_path);
        shapeStyle = getShapeStyle(map_path);

        if (IsFavorite(picture_name)) {
            iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite));
        } else {
            iv_favorite.setImageDrawable(getResources().getDrawable(R.drawable.favorite_border));
        }

        // Reset before the adapter is built so the first entry starts selected.
        listIndex = 0;

        Bitmap shapebitmap = BitmapFactory.decodeFile(path);
        // row is the bitmap width and col its height, and getPixel(i, j) below reads x = i, y = j.
        this.row = shapebitmap.getWidth();
        this.col = shapebitmap.getHeight();
        gridList = new int[row][col];

        shapeList.clear();

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                int pixel = shapebitmap.getPixel(i, j);
                if (pixel == Color.WHITE) {
                    gridList[i][j] = 0;
                } else {
                    gridList[i][j] = shapebitmap.getPixel(i, j);
                }

            }
        }

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {

                // A shape id gets an entry only at a non-blank cell, so an id that appears only on
                // blank cells never enters the list.
                if (!isExist(shapePattern[i][j])) {
                    if (gridList[i][j] == 0) {
                        continue;
                    }
                    shapeList.add(new Shapes(shapePattern[i][j], 0, false));
                }

            }
        }

        // Each count starts as the shape's full total of non-blank cells; checkCompleteShape later
        // subtracts the cells already drawn.
        for (int x = 0; x < shapeList.size(); x++) {
            Shapes shapes = shapeList.get(x);
            shapes.setCount(getCount(shapePattern, shapes.getShape()));
        }

        gridView = new CustomView_shape(ColorByShapeActivity.this, null);
        gridView.setNumColumns(col);
        gridView.setNumRows(row);
        gridView.setShapeStyle(shapeStyle);
        // The saved progress array becomes the board's list, which fillShape, getCountDrawn and
        // saveProgress read through gridView.list.
        gridView.setPicture(getProgress(path));
        gridView.setShapePattern(shapePattern);

        drawing_board.removeAllViews();
        drawing_board.addView(gridView);

        //list of colors
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets its own bitmap array from a second getShapeStyle call, which also sets
        // shapeColor again before it is passed in.
        adapter = new ColorListAdapter_Shape(this, shapeList, getShapeStyle(map_path), shapeColor);
        recyclerView.setAdapter(adapter);
        // Selects the first entry. The picture needs at least one non-blank cell, or shapeList is
        // empty and get(0) throws.
        MyConstant.selected_shape = shapeList.get(listIndex).getShape();
        iv_bg_fill.setImageBitmap(shapeStyle[MyConstant.selected_shape]);

    }

    /**
     * Shows the preloaded ad and registers a listener. A watched ad adds two bucket fills; on
     * close it either downloads the pending track or, for a fill reward, plays the complete sound
     * and pops the fill button.
     */
    private void showRewardedVideo(final String file_name, final String dir, final View progress, final View done) {

        RewardedVideoAd.showAd(ColorByShapeActivity.this);

        RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
            @Override
            public void OnLoad() {

            }

            @Override
            public void OnFailed() {

            }

            @Override
            public void OnClose() {
                // OnRewarded fires before close only for a finished ad, so an early close leaves
                // isRewarded false and does nothing.
                if (isRewarded) {
                    isRewarded = false;
                    if (downloadSound) {
                        downloadSound = false;
                        // download sound
                        downloadFIle(file_name, dir, progress, done);

                    } else {
                        mediaPlayer.playSound(R.raw.complete);
                        Animation zoom_in = AnimationUtils.loadAnimation(ColorByShapeActivity.this, R.anim.zoom_in);
                        ((View) iv_fill.getParent()).startAnimation(zoom_in);
                    }
                }

                // Preloads the next ad whether or not a reward was earned.
                loadRewardedVideo();
            }


            @Override
            public void OnRewarded(RewardItem reward) {
                isRewarded = true;
                // Example: 0 fills left becomes 2, and the counter text changes from "AD" to "2".
                sharedPreference.saveBucketFIllCount(getApplicationContext(), sharedPreference.getBucketFIllCount(getApplicationContext()) + 2);
                tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(getApplicationContext())));
            }

            @Override
            public void OnNoVideoAds() {
                CustomToast(getString(R.string.no_video));
            }
        });
    }

    /**
     * Plays the complete sound and bursts up to 100 particles from the sparkle view, each living
     * 600 ms, emitting 20 at once. The view hides at 700 ms, just after the particles fade.
     */
    private void startOneShotParticle() {

        mediaPlayer.playSound(R.raw.complete);
        iv_sparkle.setVisibility(View.VISIBLE);
        ParticleSystem ps = new ParticleSystem(this, 100, R.drawable.spark_reddot, 600);
        ps.setSpeedRange(0.15f, 0.35f)
                .setFadeOut(550);
        ps.oneShot(iv_sparkle, 20);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iv_sparkle.setVisibility(View.INVISIBLE);
            }
        }, 700);

    }

    /**
     * Saves progress and returns to the tab screen or the gallery as a new cleared task. finish
     * comes before startActivity.
     */
    private void takeBackToRecentActivity() {


        try {

            saveProgress();

            MyConstant.showNewApp = true;
            MyConstant.showDailyPic = true;

            Intent intent_go_back;

            if (isFromMain) {
                intent_go_back = new Intent(ColorByShapeActivity.this, TabActivity.class);
                intent_go_back.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
            } else {
                intent_go_back = new Intent(ColorByShapeActivity.this, GalleryActivity.class);
                intent_go_back.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
                intent_go_back.putExtra("DATA", tab_type);
            }

            intent_go_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            finish();
            startActivity(intent_go_back);

        } catch (Exception e) {
            MyConstant.showNewApp = true;
            MyConstant.showDailyPic = true;

            Intent intent_go_back;

            if (isFromMain) {
                intent_go_back = new Intent(ColorByShapeActivity.this, TabActivity.class);
                intent_go_back.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
            } else {
                intent_go_back = new Intent(ColorByShapeActivity.this, GalleryActivity.class);
                intent_go_back.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
                intent_go_back.putExtra("DATA", tab_type);
            }

            intent_go_back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            finish();
            startActivity(intent_go_back);
        }
    }

    /**
     * Runs the check on a background thread. A non-null thread and runnable mean a check is in
     * progress; a further call waits for it to end, then starts its own. When every shape
     * is complete, the dialog is shown on the main thread after 300 ms. Otherwise the drawn cells
     * are added to drawList, grouped by shape order.
     */
    public void checkGrid(final boolean firstRun) {
        // join blocks the caller, the UI thread when called from onClick, until the earlier pass
        // has finished and cleared its markers.
        Thread previous = thread;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After the join both markers are null, so this pass starts. A caller that arrives while
        // another pass is being created skips its own.
        if (thread == null && runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("AUTO_NEXT", "check grid.. ");

                    if (isSame(gridView.list)) {
                        // When the picture is already complete, drawn cells are recorded only if
                        // firstRun is set, as in the call from onCreate.
                        if (firstRun) {
                            for (int i = 0; i < shapeList.size(); i++) {
                                for (int r = 0; r < row; r++) {
                                    for (int c = 0; c < col; c++) {
                                        if (gridView.list[r][c] != -1) {
                                            if (shapeList.get(i).getShape() == gridView.list[r][c]) {
                                                DrawListItem drawListItem = new DrawListItem(r, c, gridView.list[r][c]);
                                                if (!isExistinSequence(drawListItem)) {
                                                    drawList.add(drawListItem);
                                                }
                                            }

                                        }
                                    }
                                }

                            }
                        }
                        // The fill button is disabled at once, which stops further bucket spending
                        // during the 300 ms before the dialog.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_fill.setEnabled(false);
                            }
                        });
                        // The delay goes through the main looper; runOnUiThread called from that
                        // looper runs its task immediately.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Every entry is flagged complete, with its count set back
                                        // to the full total, before the dialog previews the board.
                                        resetColListStatus(true);
                                        dialogComplete(true);

                                    }
                                });

                            }
                        }, 300);


                    } else {
                        // Drawn cells are recorded grouped by list order, then by x and y,
                        // skipping -1 cells and cells already recorded.
                        for (int i = 0; i < shapeList.size(); i++) {
                            for (int r = 0; r < row; r++) {
                                for (int c = 0; c < col; c++) {
                                    if (gridView.list[r][c] != -1) {
                                        if (shapeList.get(i).getShape() == gridView.list[r][c]) {
                                            DrawListItem drawListItem = new DrawListItem(r, c, gridView.list[r][c]);
                                            if (!isExistinSequence(drawListItem)) {
                                                drawList.add(drawListItem);
                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }

                    // Clearing both markers last lets the next checkGrid call start its own pass.
                    runnable = null;
                    thread = null;
                }
            };
            thread = new Thread(runnable);
            thread.start();
        }


    }

    /**
     * Serves two cases: bucket fills, called with all nulls, and a track unlock, called with the
     * file, directory and tile views. The dialog is three quarters of the screen width tall: 1080
     * by 810.
     */
    public void dialogRewardAd(final String file_name, final String dir, final View progress, final View done) {

        int screenwidth = DisplayManager.getScreenWidth(ColorByShapeActivity.this);
        int dialogHeight = screenwidth - (screenwidth / 4);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = dialogHeight;
        params.width = screenwidth;
        params.gravity = Gravity.CENTER;


        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_bucket_fill_ad);

        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(params);

        ImageView iv_close = dialog.findViewById(R.id.close);
        Button btn_watch_vdo = dialog.findViewById(R.id.watch_vdo);
        Button btn_go_premium = dialog.findViewById(R.id.subscribe);
        TextView tv_msg = dialog.findViewById(R.id.tv_msg);

        // Only a track offer downloads on close; a bucket-fill offer clears a flag left set.
        downloadSound = file_name != null;
        // The track message replaces the layout's default text only for track offers.
        if (file_name != null) {
            tv_msg.setText(getResources().getString(R.string.get_this_music));
        }

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });

        btn_watch_vdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                // The ad is shown before the dialog is dismissed. The file and views are captured
                // here so the close handler can download later.
                showRewardedVideo(file_name, dir, progress, done);
                dialog.dismiss();
            }
        });

        btn_go_premium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                startActivity(new Intent(ColorByShapeActivity.this, InAppPurchaseActivity.class));
            }
        });

        dialog.show();

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Copies the map value into the progress for every non-blank cell of the given shape and
     * records each new cell in drawList. The board's own array is changed in place and then set
     * back so the view redraws.
     */
    public void fillShape(int color) {

        int[][] list = gridView.list;

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                if (shapePattern[i][j] == color && gridList[i][j] != 0) {
                    list[i][j] = shapePattern[i][j];

                    DrawListItem drawListItem = new DrawListItem(i, j, shapePattern[i][j]);
                    if (!isExistinSequence(drawListItem)) {
                        drawList.add(drawListItem);
                    }
                }

            }
        }

        gridView.setPicture(list);


    }

    /**
     * Counts non-blank cells whose value in array equals the given id. Example: an id on 12 cells,
     * 2 of them blank, counts 10.
     */
    private int getCount(int[][] array, int color) {
        int count = 0;
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                int pixel = array[i][j];
                int pixel2 = gridList[i][j];
                if (pixel == color && pixel2 != 0) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Marks Back as pressed so a pending completion dialog stays hidden, then saves and navigates
     * before showing an interstitial.
     */
    @Override
    public void onBackPressed() {
        isBackpressed = true;
        takeBackToRecentActivity();
        Interstitial.showInterstitial(this);
        System.gc();

    }

    /**
     * Every toolbar tap plays the click sound before the switch on the view id.
     */
    @Override
    public void onClick(View v) {

        mediaPlayer.playClickSound();
        switch (v.getId()) {
            case R.id.back:
                animateClick(v);
                onBackPressed();
                break;

            case R.id.music:
                if (clickable) {
                    disableClick();
                    dialogMusic();
                }
                break;

            case R.id.favorite:
                favorite();
                break;

            case R.id.zoom:
                animateClick(v);
                setZoom();
                gridView.setZoom(zoom);
                break;

            // The bucket is spent before the selection check, so with no selected shape the count
            // still drops. Example: 1 left becomes 0, the text reads "AD" and the fill still
            // happens.
            case R.id.fill:
                animateClick(((View) v.getParent()));

                if (sharedPreference.getBucketFIllCount(getApplicationContext()) > 0) {
                    sharedPreference.saveBucketFIllCount(getApplicationContext(), sharedPreference.getBucketFIllCount(getApplicationContext()) - 1);
                    if (sharedPreference.getBucketFIllCount(getApplicationContext()) == 0) {
                        tv_fill_count.setText("AD");
                    } else {
                        tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(getApplicationContext())));
                    }

                    if (MyConstant.selected_shape != -1) {

                        fillShape(MyConstant.selected_shape);
                        checkCompleteShape(true);

                        checkGrid(false);

                    }
                    break;

                }
                // Reached only when the count was already 0, because a successful spend breaks out
                // above.
                dialogRewardAd(null, null, null, null);
                break;

            // Saves progress and opens the completion screen without clearing the task, then
            // finishes this screen.
            case R.id.tick:
                animateClick(v);
                saveProgress();
                Intent intent = new Intent(ColorByShapeActivity.this, ColorByShapeCompleteActivity.class);
                intent.putExtra("KEY_PICTURE", file_path);
                intent.putExtra("KEY_SHAPE_MAPPING", shape_map_path);

                startActivity(intent);
                finish();
                checkEligibilityForAd();

                break;
        }
    }

    /**
     * Order matters: the views and shapeList from initIds and the preferences must exist before
     * music starts and setUpGame runs, and setUpGame must finish before checkCompleteShape and
     * checkGrid read its grids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_by_shape);

        // Devices at KitKat or lower get the unencrypted scheme; newer ones get HTTPS. Either way
        // the result goes through contentUrl.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            mUrl = "http://sounds.example/wp-content/uploads/ColorByNumber/0_music/";
        } else {
            mUrl = "https://sounds.example/wp-content/uploads/ColorByNumber/0_music/";
        }
        mUrl = MyConstant.contentUrl(mUrl);

        isPopUpShown = false;
        isBackpressed = false;
        dbHelper = new DataBaseHelper(getApplicationContext());
        mediaPlayer = new MyMediaPlayer(getApplicationContext());

        // Created only once per instance, since the music and setup calls below read settings
        // through it.
        if (sharedPreference == null) {
            sharedPreference = new SharedPreference();
        }

        zoom = false;
        listIndex = 0;
        initIds();

        instializeMainMusic();
        startMainMusic();

        instializeEffectMusic();
        startEffectMusic();

        // The intent must carry extras, and KEY_PICTURE must name a readable PNG that setUpGame
        // can decode.
        file_path = getIntent().getExtras().getString("KEY_PICTURE");
        shape_map_path = getIntent().getExtras().getString("KEY_SHAPE_MAPPING");
        isHidden = getIntent().getExtras().getBoolean("KEY_HIDDEN");
        isFromMain = getIntent().getExtras().getBoolean("KEY_ACTIVITY", true);

        if (!isFromMain) {
            tab_type = getIntent().getExtras().getInt("KEY_TAB", 0);
        }

        setUpGame(file_path, shape_map_path, isHidden);

        // The silent recount restores completion flags from saved progress; checkGrid(true) then
        // records drawn cells even if the picture is already finished, and in that case posts the
        // completion dialog.
        checkCompleteShape(false);
        checkGrid(true);

        if (sharedPreference.getShowTutorial(getApplicationContext())) {
            dialogTutorial();
        }

        // Banner AD
        myAdView = new BannerAd(this);
        MobileAds.initialize(ColorByShapeActivity.this);
        setAd();
        loadRewardedVideo();

        // The user category is sent to analytics only when a picture directory name is set.
        if(MyConstant.pic_directory != null && !MyConstant.pic_directory.equals("")) {

            firebaseAnalytics = FirebaseAnalytics.getInstance(ColorByShapeActivity.this);
            firebaseAnalytics.setUserProperty("User_category", MyConstant.pic_directory);
        }

        // Interstitial AD
        Interstitial.createAd(ColorByShapeActivity.this, new Interstitial.AdListener() {
            @Override
            public void OnLoad() {
                MyConstant.isAdshown = true;
            }

            @Override
            public void OnFailed() {
                MyConstant.isAdshown = false;
            }

            @Override
            public void OnClose() {

            }
        });

    }

    /**
     * Pauses both players and dims the completion dialog's play button while the screen is in the
     * background.
     */
    @Override
    public void onPause() {

        super.onPause();
        pauseMainMusic();
        pauseEffectMusic();
        if (iv_play != null) {
            iv_play.setEnabled(false);
            iv_play.setAlpha(0.3f);
        }

    }

    /**
     * Releases both players when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer1 != null)
            mPlayer1.release();
        if (mPlayer2 != null)
            mPlayer2.release();
    }

    /**
     * Restarts both players, subject to their saved settings, and refreshes the fill counter,
     * since a reward or purchase may have changed it meanwhile.
     */
    @Override
    public void onResume() {

        super.onResume();

        HideNavigation.hideBackButtonBar(ColorByShapeActivity.this);

        startMainMusic();
        startEffectMusic();

        if (sharedPreference.getIsSubscribed(ColorByShapeActivity.this)) {
            adContainerView.setVisibility(View.GONE);
        }


        // Zero shows "AD", matching the text that onClick sets when the last fill is spent.
        if (sharedPreference.getBucketFIllCount(getApplicationContext()) == 0) {
            tv_fill_count.setText("AD");
        } else {
            tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(getApplicationContext())));
        }

        if (iv_play != null) {
            iv_play.setEnabled(true);
            iv_play.setAlpha(1.0f);
        }

    }

    /**
     * Pauses only a player that exists and is playing, so a null player or one that failed to load
     * is skipped.
     */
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
     * Marks the current list entry complete when none of the selected shape's cells are drawn
     * correctly. Particles fire only when firstRun is false. The catch covers a listIndex or
     * selected_shape of -1.
     */
    public void refreshList(boolean firstRun) {
        Log.d("AUTO_NEXT", "refresh list.. ");
        try {
            int color = MyConstant.selected_shape;
            int count = getCountDrawn(color);
            // The entry is finished when no cell of the selected shape is drawn correctly.
            // Particles fire unless firstRun is true, and auto-next then moves the selection.
            if (count <= 0) {
                shapeList.get(listIndex).setComplete(true);
                adapter.refresh(shapeList);
                iv_sparkle.setImageBitmap(shapeStyle[MyConstant.selected_shape]);
                if (!firstRun) {
                    startOneShotParticle();
                }
                autoNextColor();
            }
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Redraws the board and the fill-button icon. selected_shape must be a valid shapeStyle index
     * here, so -1 throws.
     */
    public void refreshView() {
        gridView.invalidate();
        iv_bg_fill.setImageBitmap(shapeStyle[MyConstant.selected_shape]);
    }

    /**
     * Sets the same completion flag on every entry and restores each count to its full total, not
     * to what remains. This holds even when the flag passed is true.
     */
    public void resetColListStatus(boolean complete) {

        for (int i = 0; i < shapeList.size(); i++) {
            shapeList.get(i).setComplete(complete);
        }

        for (int x = 0; x < shapeList.size(); x++) {
            Shapes shapes = shapeList.get(x);
            shapes.setCount(getCount(shapePattern, shapes.getShape()));
        }

        adapter.refresh(shapeList);

    }

    /**
     * Replaces the board with an all -1 array and clears every completion flag. drawList and the
     * saved file are left for the caller.
     */
    private void resetGame() {

        int[][] list = new int[row][col];

        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                list[i][j] = -1;

            }

        }

        gridView.setPicture(list);
        resetColListStatus(false);
    }

    /**
     * Overwrites any existing file of the same name in the app-private directory. Returns the
     * absolute path, or null if writing throws, after removing the partial file.
     */
    private String saveFile(String file_name, String dir, byte[] bytesArray) {

        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(dir, Context.MODE_PRIVATE);
        File file = new File(directory, file_name);
        String path = file.getAbsolutePath();

        // try-with-resources closes the stream before the catch runs, so the partial file can then
        // be deleted.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bytesArray);

            return path;

        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }

        return null;
    }

    /**
     * Flips zoom and swaps the icon to show the next action. The caller pushes the new value to
     * the board.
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
     * Starts the effect player only when it exists, is not already playing and the setting is on.
     * It loops at the saved volume / 10.
     */
    public void startEffectMusic() {
        effectOn = sharedPreference.getSettingEffect(getApplicationContext());
        if (mPlayer2 != null) {
            if (!mPlayer2.isPlaying() && effectOn) {
                mPlayer2.setLooping(true);
                mPlayer2.start();
                mPlayer2.setVolume(sharedPreference.getVolEffect(getApplicationContext()) / 10f, sharedPreference.getVolEffect(getApplicationContext()) / 10f);
            }
        }


    }

    /**
     * Same rules as the effect player. A player that is already playing is left alone, so calls
     * from onResume do not restart the track.
     */
    public void startMainMusic() {
        musicOn = sharedPreference.getSettingMusic(getApplicationContext());
        if (mPlayer1 != null) {
            if (!mPlayer1.isPlaying() && musicOn) {
                mPlayer1.setLooping(true);
                mPlayer1.start();
                mPlayer1.setVolume(sharedPreference.getVolMusic(getApplicationContext()) / 10f, sharedPreference.getVolMusic(getApplicationContext()) / 10f);
            }

        }

    }

    /**
     * Lowers the current entry's count by one, never below zero. Reaching zero marks it complete;
     * particles and auto-next run only when sound is true. Example: a count of 1 drops to 0 and
     * the entry completes.
     */
    public void updateList(boolean sound) {

        int count = shapeList.get(listIndex).getCount();
        if (count > 0) {
            shapeList.get(listIndex).setCount(count - 1);
        }

        if (shapeList.get(listIndex).getCount() <= 0) {
            shapeList.get(listIndex).setComplete(true);
            iv_sparkle.setImageBitmap(shapeStyle[MyConstant.selected_shape]);
            if (sound) {
                startOneShotParticle();
                autoNextColor();
            }

        }

        adapter.refresh(shapeList);
    }

    /**
     * Scans the favorites table, comparing column 1 with the picture's file name, and closes the
     * cursor on both exits.
     */
    public boolean IsFavorite(String string) {

        cursor_fav = dbHelper.getAllData();

        while (cursor_fav.moveToNext()) {
            if (string.equals(cursor_fav.getString(1))) {
                cursor_fav.close();
                return true;
            }
        }

        cursor_fav.close();
        return false;
    }
}
