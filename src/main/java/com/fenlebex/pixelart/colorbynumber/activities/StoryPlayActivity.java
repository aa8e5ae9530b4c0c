/*
 * Runs one part of a four-part story picture as a color-by-number game, together with its
 * background sound settings. setUpGame decodes the part's PNG into a target grid, with white cells
 * stored as 0. It derives a palette with per-color cell counts and hands the scaled picture and
 * the saved pr_ progress bitmap to a CustomView_Story, whose drawProgress bitmap is then read as
 * the painted state. checkGrid compares drawProgress with the target on a worker thread, and
 * refreshList marks finished colors and may select the next one. A full match saves progress, sets
 * the part's stats flag in the story JSON and opens the completion dialog, which advances
 * story_part toward StoryCompleteActivity. Two looping MediaPlayers play music and an ambient
 * effect chosen in the music dialog, where sounds missing from private storage are downloaded with
 * Volley, at once for subscribers and after a rewarded ad for others.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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
import com.fenlebex.pixelart.colorbynumber.adapters.ColorListAdapter_Story;
import com.fenlebex.pixelart.colorbynumber.ads.BannerAd;
import com.fenlebex.pixelart.colorbynumber.ads.Interstitial;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.customview.CustomView_Story;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.model.Colors;
import com.fenlebex.pixelart.colorbynumber.render.ImageRenderer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.InputStreamVolleyRequest;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.MyJson;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the toolbar buttons wired in initIds; onClick routes them by view
 * id, while the dialogs built here register their own anonymous listeners.
 */
public class StoryPlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Scratch bitmap: fillColor stores here a mutable copy of drawProgress with one color finished
     * before passing it to the view, and resetGame reuses it as the blank bitmap written to all
     * four progress files.
     */
    public Bitmap newProgress;
    public SharedPreference sharedPreference;
    /**
     * Toolbar buttons; iv_bg_fill is tinted with the selected color, and iv_fill is disabled by
     * checkGrid while a finished part waits in its dialog.
     */
    public ImageView iv_back, iv_fill, iv_zoom, iv_tick, iv_music,iv_favorite, iv_bg_fill;
    public LinearLayout drawing_board;
    /**
     * Shared scratch renderer; every call that scales a picture assigns a new one here, so it
     * holds whichever was built last.
     */
    public ImageRenderer imageRenderer;
    /**
     * Grid view of the current part; setUpGame replaces it for each part, and its drawProgress
     * bitmap is compared with gridList and saved as progress.
     */
    public CustomView_Story gridView;
    /**
     * Absolute path of the part picture being played, such as <directory>/2.png; its file name
     * also names the progress file, so 2.png is saved as pr_2.png by saveProgressBitmap.
     */
    public String file_path;
    /**
     * Width of the current part picture in pixels, set by setUpGame; it is 0 until the first
     * setup, so the grid loops do nothing before then.
     */
    public int row;
    /**
     * Height of the current part picture, the inner bound of the grid loops.
     */
    public int col;
    /**
     * Target color of each cell, indexed [x][y]; a white source pixel is stored as 0, the same
     * value as an unpainted transparent progress pixel, so it already counts as matching.
     */
    public int[][] gridList;
    /**
     * Last values read from the music and effect settings by startMainMusic and startEffectMusic.
     */
    public boolean musicOn, effectOn;
    /**
     * tv_sparkle shows the finished color's number during the particle burst; tv_fill_count shows
     * the remaining bucket fills, or AD when none are left.
     */
    public TextView tv_sparkle, tv_fill_count;
    /**
     * Horizontal palette adapter; setUpGame creates a new one for each part, and the refresh calls
     * hand it the same colorList instance.
     */
    public ColorListAdapter_Story adapter;
    /**
     * Palette of distinct non-zero target colors in scan order, each with its cell total and
     * completion flag; setUpGame clears and refills it.
     */
    public ArrayList<Colors> colorList;
    public RecyclerView recyclerView;
    public MyMediaPlayer mediaPlayer;
    /**
     * For each cell, the 1-based position of its color in colorList as returned by getIndex.
     */
    public int[][] colIndex;
    /**
     * Position in colorList of the color being worked on; autoNextColor sets -1 when auto-next is
     * off, and refreshList then hits the index exception it catches.
     */
    public int listIndex;
    /**
     * mPlayer1 loops the main music and mPlayer2 the ambient effect; each is released and rebuilt
     * whenever its sound is switched.
     */
    public MediaPlayer mPlayer1, mPlayer2;
    /**
     * Non-null only while a checkGrid pass runs; checkGrid starts a pass only when both are null,
     * and the pass clears both as its last step.
     */
    public Runnable runnable;
    public Thread thread;
    /**
     * Current zoom state, flipped by setZoom and handed to the grid view from onClick.
     */
    public boolean zoom;
    /**
     * 0-based index of the part being played, 0 to 3; it selects the picture <story_part>.png and
     * the JSON flag stats<story_part>, and the completion dialog's next button can raise it to 4
     * on the last part.
     */
    public int story_part;
    /**
     * Set by the rewarded ad's reward callback and consumed by its close callback, so the bonus
     * action runs only after a reward was granted.
     */
    public boolean isRewarded = false;
    /**
     * Folder of the story: the four part pictures, their pr_ progress bitmaps and the JSON read
     * and written through MyJson.
     */
    public String directory;

    /**
     * Base address of the downloadable sounds; onCreate replaces it, and downloadFIle appends the
     * folder name and file name.
     */
    private String mUrl = "http://media.example/wp-content/uploads/ColorByNumber/0_music/";
    /**
     * Serves both as the private storage folder for downloaded music and as the folder in the
     * download address.
     */
    public String dir_main = "main";
    /**
     * Serves both as the private storage folder for downloaded effects and as the folder in the
     * download address.
     */
    public String dir_effect = "effects";
    /**
     * Downloadable music. A saved music index k from 1 to 9 plays mainSound[k - 1] and is shown by
     * child k of the music list; index 0 is the bundled track and needs no download.
     */
    public String[] mainSound = {"Heavenly.mp3", "Flute.mp3", "Happy_Melody.mp3",
                                  "Magical_planet.mp3", "Mind_Stream.mp3", "Quiet_Thought.mp3",
                                  "Bamboo_Flute.mp3", "Thin_Places.mp3", "Tratak.mp3"};
    /**
     * Downloadable effects, eight entries. A saved effect index k from 1 to 8 plays effectSound[k
     * - 1]; index 0 is the bundled thunder track.
     */
    public String[] effectSound = {"Birds.ogg", "Creek.mp3", "Frogs.ogg",
                                    "Mystic_Bells.ogg", "Night.ogg", "Ocean.mp3",
                                    "Rain_Quiet.mp3",  "River.mp3",};
    public int[] thumb_main = {R.drawable.music_heavenly, R.drawable.music_forest_flute,
                                R.drawable.music_happy_melody, R.drawable.music_magical_planet,
                                R.drawable.music_mind_stream, R.drawable.music_quiet_thought,
                                R.drawable.music_bamboo_flute, R.drawable.music_thin_places,
                                R.drawable.music_tratak};
    public int[] thumb_effect = {R.drawable.effect_creek, R.drawable.effect_frog,
                                  R.drawable.effect_mystic, R.drawable.effect_night,
                                  R.drawable.effect_ocean, R.drawable.effect_rain,
                                  R.drawable.effect_river, R.drawable.effect_bird};
    /**
     * Tells the rewarded ad's close handler to download a sound instead of granting the fill
     * animation. It is set just before the ad is shown and cleared when the download starts or
     * when the fill button asks for an ad.
     */
    public boolean downloadSound = false;
    /**
     * Banner container; for subscribers it is hidden instead of filled, in setAd and again on
     * every resume.
     */
    public FrameLayout adContainerView;
    /**
     * Keeps a second completion dialog from being stacked on the first; set when dialogComplete
     * shows it and cleared by each of its three buttons.
     */
    private boolean isPopUpShown = false;
    /**
     * Set once the user leaves through back, so a completion dialog that checkGrid posts late is
     * not shown while the screen closes.
     */
    private boolean isBackpressed = false;
    /**
     * False for one second after the music button opens its dialog, so a quick double tap opens
     * only one dialog.
     */
    public boolean clickable = true;

    /**
     * Custom Toast
     *
     * @param message
     */
    private void CustomToast(String message) {

        // Inflates the custom toast layout without a parent, because the toast and not this screen
        // hosts the view, then shows the message centered for the short duration.
        LayoutInflater inflater = getLayoutInflater();
        @SuppressLint("InflateParams")
        View layout = inflater.inflate(R.layout.custom_toast, null);
        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        TextView tv = layout.findViewById(R.id.customToastText);
        tv.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Animate button
     *
     * @param view
     */
    private void animateClick(View view) {

        // Loads the shared pop-in animation and shortens it to 200 ms before starting it on the
        // tapped view.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        animation.setDuration(200);
        view.startAnimation(animation);
    }

    /**
     * Runs after refreshList marks the current color done. With the auto-next setting on, it moves
     * listIndex to the next unfinished color, makes that the global selection, tints the bucket
     * with it and redraws the view's hints; with the setting off it clears the selection.
     */
    private void autoNextColor() {
        Log.d("AUTO_NEXT", "auto next.. ");
        if (sharedPreference.getSettingAutoNext(this)) {
            listIndex = getNextInCompleteColor();
            // The adapter is redrawn so the new selection shows in the palette.
            adapter.notifyDataSetChanged();
            MyConstant.selected_color = colorList.get(listIndex).getColor();
            iv_bg_fill.setColorFilter(MyConstant.selected_color);
            gridView.refreshHint();

        } else {
            listIndex = -1;
            // -1 is the nothing-selected value that the fill button checks before filling.
            MyConstant.selected_color = -1;

        }
    }

    /*
    AD
     */
    private BannerAd myAdView;

    /**
     * Center Toast
     *
     * @param message
     */
    private void centerToast(String message) {

        // Plain system toast shown in the middle of the screen.
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Restores completion marks for a part that was already partly painted: every color whose
     * correctly painted count equals its total is flagged complete. onCreate calls it right after
     * setUpGame, once drawProgress holds the saved progress.
     */
    private void checkCompleteColors(){

        for (int i=0; i< colorList.size();i++){

            if(getCountDrawn(colorList.get(i).getColor()) == colorList.get(i).getMaxCount()){
                colorList.get(i).setComplete(true);
                // The adapter is refreshed once for each completed color found, not once per pass.
                adapter.refresh(colorList);
            }

        }
    }

    /**
     * Shows an interstitial only when the rate flag is on and the rate count is even; with the
     * flag on, a count of 4 shows the ad and a count of 3 does not.
     */
    private void checkEligibilityForAd() {

        int countRate =  sharedPreference.getCountRate(this);
        if(sharedPreference.getValShowRate(this)){
            if(countRate%2 == 0 || !sharedPreference.getValShowRate(this))
            Interstitial.showInterstitial(this);
        }
    }
    /**
     * Reads the story JSON and, for parts 0 to 2, moves on to the next part when the current
     * part's stats flag is true; on part 3 it opens the story completion screen instead. A missing
     * flag makes getBoolean throw, which is logged and leaves the part unchanged.
     */
    private void checkNextUnlockPart() {

        try {
            String json = MyJson.getData(directory);
            JSONObject jsonObject = new JSONObject(json);

            // Example: story_part 2 gives 3 < 4 and may load 3.png, while story_part 3 gives 4 and
            // takes the else branch.
            if((story_part+1)<4) {

                if (jsonObject.getBoolean("stats" + story_part)) {
                    story_part = story_part + 1;
                    File next_file = new File(directory, story_part + ".png");
                    file_path = next_file.getAbsolutePath();
                    setUpGame(file_path, false);
                }

            }
            else {
                Intent intent = new Intent(StoryPlayActivity.this, StoryCompleteActivity.class);
                intent.putExtra("KEY_DIRECTORY", directory);
                startActivity(intent);
            }

            Log.d("DIR_TEST", "checkNextUnlockPart: " + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("DIR_TEST", "checkNextUnlockPart: " + e);
        }

    }

    /**
     * Dialog Complete
     */
    private void dialogComplete(boolean takeHome) {

        // Builds the completion dialog: thumbnails of all four parts with their saved progress
        // drawn over them, a title naming the part just unlocked or the finished story, and next,
        // reset and close buttons. takeHome decides whether close also returns to the library.
        int screen_width = DisplayManager.getScreenWidth(this);
        // The panel is one screen width wide and four thirds of it tall; on a 1080 px wide screen
        // base is 360 and the panel is 1080 by 1440.
        int base = screen_width / 3;

        FrameLayout.LayoutParams layoutParams;
        layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.width = screen_width;
        layoutParams.height = base + screen_width;
        layoutParams.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.setCancelable(false);
        // The window stays non-focusable while show runs and the flag is cleared right after, the
        // usual way to show a dialog without bringing back the system bars that HideNavigation
        // hid.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_story_complete);
        dialog.setCancelable(false);
        HideNavigation.hideNavigationDialog(dialog);

        ConstraintLayout lay = dialog.findViewById(R.id.parent);
        lay.setLayoutParams(layoutParams);

        final ImageView iv_next = dialog.findViewById(R.id.next);
        ImageView iv_reset = dialog.findViewById(R.id.reset);
        ImageView iv_close = dialog.findViewById(R.id.close);
        TextView title = dialog.findViewById(R.id.title);
        ImageView iv_part1 = dialog.findViewById(R.id.part1);
        ImageView iv_part2 = dialog.findViewById(R.id.part2);
        ImageView iv_part3 = dialog.findViewById(R.id.part3);
        ImageView iv_part4 = dialog.findViewById(R.id.part4);


        ImageView iv_progress1 = dialog.findViewById(R.id.progress1);
        ImageView iv_progress2 = dialog.findViewById(R.id.progress2);
        ImageView iv_progress3 = dialog.findViewById(R.id.progress3);
        ImageView iv_progress4 = dialog.findViewById(R.id.progress4);

        final ImageView iv_cover1 = dialog.findViewById(R.id.cover1);
        final ImageView iv_cover2 = dialog.findViewById(R.id.cover2);
        final ImageView iv_cover3 = dialog.findViewById(R.id.cover3);
        final ImageView iv_cover4 = dialog.findViewById(R.id.cover4);

        title.setVisibility(View.VISIBLE);
        Typeface center_typeface = Typeface.createFromAsset(getAssets(), "gill_sans.TTF");
        title.setTypeface(center_typeface);


        // getPicture returns null for a missing file. The part pictures go to ImageRenderer as
        // they are, while the progress bitmaps are checked below because a part not yet started
        // has no pr_ file.
        Bitmap part1 = getPicture(directory,"0.png");
        Bitmap part2 = getPicture(directory,"1.png");
        Bitmap part3 = getPicture(directory,"2.png");
        Bitmap part4 = getPicture(directory,"3.png");

        Bitmap progress1 = getPicture(directory,"pr_0.png");
        Bitmap progress2 = getPicture(directory,"pr_1.png");
        Bitmap progress3 = getPicture(directory,"pr_2.png");
        Bitmap progress4 = getPicture(directory,"pr_3.png");

        // One renderer per thumbnail at 200 by 200; the shared imageRenderer field is overwritten
        // each time.
        imageRenderer = new ImageRenderer(part1, 200, 200, true);
        iv_part1.setImageBitmap(imageRenderer.getDrawingCache());

        imageRenderer = new ImageRenderer(part2, 200, 200, true);
        iv_part2.setImageBitmap(imageRenderer.getDrawingCache());

        imageRenderer = new ImageRenderer(part3, 200, 200, true);
        iv_part3.setImageBitmap(imageRenderer.getDrawingCache());

        imageRenderer = new ImageRenderer(part4, 200, 200, true);
        iv_part4.setImageBitmap(imageRenderer.getDrawingCache());

        // Progress overlays are drawn only for parts with a saved pr_ file; other slots keep what
        // the layout shows.
        if (progress1 != null){
            imageRenderer = new ImageRenderer(progress1, 200, 200, false);
            iv_progress1.setImageBitmap(imageRenderer.getDrawingCache());
        }
        if (progress2 != null){
            imageRenderer = new ImageRenderer(progress2, 200, 200, false);
            iv_progress2.setImageBitmap(imageRenderer.getDrawingCache());
        }

        if (progress3 != null){
            imageRenderer = new ImageRenderer(progress3, 200, 200, false);
            iv_progress3.setImageBitmap(imageRenderer.getDrawingCache());
        }

        if (progress4 != null){
            imageRenderer = new ImageRenderer(progress4, 200, 200, false);
            iv_progress4.setImageBitmap(imageRenderer.getDrawingCache());
        }


        String path ;
        // Parts 0 to 2 unlock the next part. The title shows that part's 1-based number, so
        // story_part 0 reads as part 2, and path points at its picture, 1.png in that case.
        if ((story_part+1)<4){
            title.setText(getString(R.string.part)+" "+ (story_part+1+1)+" "+getString(R.string.unlocked));
            File next_file = new File(directory,(story_part+1)+".png");
            path = next_file.getAbsolutePath();

            // Covers come off the finished part and the one just unlocked: story_part 0 uncovers
            // parts 1 and 2, story_part 1 uncovers 1 to 3, and story_part 2 uncovers all four.
            if (story_part+1 == 1) {
                iv_cover1.setVisibility(View.INVISIBLE);
                iv_cover2.setVisibility(View.INVISIBLE);
            }
            else if (story_part+1 == 2) {
                iv_cover1.setVisibility(View.INVISIBLE);
                iv_cover2.setVisibility(View.INVISIBLE);
                iv_cover3.setVisibility(View.INVISIBLE);
            }
            else if (story_part+1 == 3){
                iv_cover1.setVisibility(View.INVISIBLE);
                iv_cover2.setVisibility(View.INVISIBLE);
                iv_cover3.setVisibility(View.INVISIBLE);
                iv_cover4.setVisibility(View.INVISIBLE);
            }

        }
        else {
            // On the last part path stays on 3.png; next raises story_part to 4 and does not load
            // it.
            File next_file = new File(directory,(story_part)+".png");
            path = next_file.getAbsolutePath();
            title.setText(getString(R.string.story_complete));

            iv_cover1.setVisibility(View.INVISIBLE);
            iv_cover2.setVisibility(View.INVISIBLE);
            iv_cover3.setVisibility(View.INVISIBLE);
            iv_cover4.setVisibility(View.INVISIBLE);
        }
        // Copied into a final local so the click listener can capture it.
        final String path_final = path;


        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low2);
        iv_next.startAnimation(animation);

        // Next: story_part is raised before the check, so parts 0 to 2 load the next picture,
        // close the dialog and show an interstitial, while part 3 becomes 4 and opens
        // StoryCompleteActivity.
        iv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each button re-enables the bucket that checkGrid disabled and clears
                // isPopUpShown so a later completion can show the dialog again.
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(view);
                mediaPlayer.playClickSound();

                story_part = story_part + 1;
                if (story_part < 4) {
                    file_path = path_final;
                    setUpGame(file_path,false);
                    dialog.dismiss();
                    Interstitial.showInterstitial(StoryPlayActivity.this);
                }
                else {
                    Intent intent = new Intent(getApplicationContext(), StoryCompleteActivity.class);
                    intent.putExtra("KEY_DIRECTORY", directory);
                    startActivity(intent);
                    checkEligibilityForAd();
                }

            }
        });

        // Reset wipes every part's progress and flags through resetGame and restarts at part 0.
        iv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(view);
                mediaPlayer.playClickSound();
                resetGame();
                dialog.dismiss();
            }
        });

        // Close dismisses the dialog and, with takeHome, also goes back to the library, finishing
        // this screen.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_fill.setEnabled(true);
                isPopUpShown = false;
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                if (takeHome)
                    takeBackToRecentActivity();

            }
        });

        // Shown only when no completion dialog is up and back has not been pressed; the focus flag
        // is cleared below either way.
        if(!isPopUpShown) {
            if (!isBackpressed){
                isPopUpShown = true;
                dialog.show();
            }
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Dialog Music Player
     */
    private void dialogMusic() {

        // Builds the sound settings dialog: two on/off checkboxes, two volume bars, and rows of
        // music and effect tiles. Tiles whose sound is already in private storage select and play
        // it at once; missing ones start a download, directly for subscribers or after a rewarded
        // ad for others. Selections and volumes are saved to SharedPreference as they change.
        int screen_width = DisplayManager.getScreenWidth(this);
        // The panel is one screen width wide and the width plus a third of it tall, e.g. 1080 by
        // 1440.
        int height = screen_width / 3;

        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = height + screen_width;
        layoutParams.width = screen_width;
        layoutParams.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_music_player);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(layoutParams);

        final CheckBox sw_music = dialog.findViewById(R.id.sw_music);
        final CheckBox sw_effect = dialog.findViewById(R.id.sw_effect);
        final LinearLayout list_music = dialog.findViewById(R.id.list_music);
        final LinearLayout list_effect = dialog.findViewById(R.id.list_effect);
        final ImageView iv_close = dialog.findViewById(R.id.close);
        final SeekBar vol_main = dialog.findViewById(R.id.vol_main);
        final SeekBar vol_effect = dialog.findViewById(R.id.vol_effect);
        // music_0 is the bundled track and saves index 0; music_1 to music_9 stand for
        // mainSound[0] to mainSound[8] and save indexes 1 to 9.
        final FrameLayout music_0 = dialog.findViewById(R.id.music0);
        final FrameLayout music_1 = dialog.findViewById(R.id.music1);
        final FrameLayout music_2 = dialog.findViewById(R.id.music2);
        final FrameLayout music_3 = dialog.findViewById(R.id.music3);
        final FrameLayout music_4 = dialog.findViewById(R.id.music4);
        final FrameLayout music_5 = dialog.findViewById(R.id.music5);
        final FrameLayout music_6 = dialog.findViewById(R.id.music6);
        final FrameLayout music_7 = dialog.findViewById(R.id.music7);
        final FrameLayout music_8 = dialog.findViewById(R.id.music8);
        final FrameLayout music_9 = dialog.findViewById(R.id.music9);

        // effect_1 is the bundled thunder track and saves index 0; effect_2 to effect_9 stand for
        // effectSound[0] to effectSound[7] and save indexes 1 to 8.
        final FrameLayout effect_1 = dialog.findViewById(R.id.effect1);
        final FrameLayout effect_2 = dialog.findViewById(R.id.effect2);
        final FrameLayout effect_3 = dialog.findViewById(R.id.effect3);
        final FrameLayout effect_4 = dialog.findViewById(R.id.effect4);
        final FrameLayout effect_5 = dialog.findViewById(R.id.effect5);
        final FrameLayout effect_6 = dialog.findViewById(R.id.effect6);
        final FrameLayout effect_7 = dialog.findViewById(R.id.effect7);
        final FrameLayout effect_8 = dialog.findViewById(R.id.effect8);
        final FrameLayout effect_9 = dialog.findViewById(R.id.effect9);


        final TextView txt_effect = dialog.findViewById(R.id.txt_effect);
        final TextView txt_music = dialog.findViewById(R.id.txt_music);

        // Label for the current music: Soft Piano for the bundled track, otherwise the file name
        // with underscores turned into spaces and the .mp3 or .ogg ending removed, so
        // Happy_Melody.mp3 reads Happy Melody.
        int sound_index = sharedPreference.getMainMusicIndex(this);
        if(sound_index == 0) {
            txt_music.setText("Soft Piano");
        }
        else {
            String sound;
            sound = mainSound[sharedPreference.getMainMusicIndex(this) - 1];
            sound = sound.replace("_", " ");

            if (sound.contains(".mp3"))
                sound = sound.replace(".mp3", "");

            else if (sound.contains(".ogg"))
                sound = sound.replace(".ogg", "");

            txt_music.setText(sound);
        }

        // The effect label follows the same rule, with Thunders for index 0; Creek.mp3 reads
        // Creek.
        if(sharedPreference.getMainEffectIndex(this) == 0)
            txt_effect.setText("Thunders");
        else {

            String sound;
            sound = effectSound[sharedPreference.getMainEffectIndex(this) - 1];

            if (sound.contains(".mp3"))
                sound = sound.replace(".mp3", "");

            else if (sound.contains(".ogg"))
                sound = sound.replace(".ogg", "");

            txt_effect.setText(sound);


        }


        // Tiles are made four fifths of a fifth of the screen width square: 1080 px gives 216,
        // then 216 - 43 = 173 px.
        int item_width = screen_width/5;

        for(int i=0; i< list_music.getChildCount(); i++){

            list_music.getChildAt(i).getLayoutParams().height = item_width - item_width/5;
            list_music.getChildAt(i).getLayoutParams().width = item_width - item_width/5;
        }

        for(int i=0; i< list_effect.getChildCount(); i++){

            list_effect.getChildAt(i).getLayoutParams().height = item_width - item_width/5;
            list_effect.getChildAt(i).getLayoutParams().width = item_width - item_width/5;
        }


        // loading sounds downloaded
        for(int i=0; i<mainSound.length; i++){

            // Child i + 1 holds mainSound[i] because child 0 is the bundled track; inside a tile,
            // child 1 is the download icon and child 2 the progress indicator that downloadFIle
            // toggles.
            FrameLayout frameLayout = (FrameLayout) list_music.getChildAt(i+1);
            // Every highlight is cleared here; only the saved selection gets the border back after
            // the loop.
            frameLayout.setBackgroundResource(0);

            if( isSoundExist(mainSound[i], dir_main))
                frameLayout.getChildAt(1).setVisibility(View.INVISIBLE);

            // The icon image depends on the subscription, while its visibility depends only on
            // whether the file is already downloaded.
            if(sharedPreference.getIsSubscribed(this))
                ((ImageView)frameLayout.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            else
                ((ImageView)frameLayout.getChildAt(1)).setImageResource(R.drawable.sound_download);

        }
        // The saved index is used directly as a child position, so index n highlights child n.
        list_music.getChildAt(sharedPreference.getMainMusicIndex(this)).setBackgroundResource(R.drawable.bg_blue_border2);


        for(int i=0; i<effectSound.length; i++){

            // Effect tiles follow the same layout, with child i + 1 holding effectSound[i].
            FrameLayout frameLayout = (FrameLayout) list_effect.getChildAt(i+1);
            frameLayout.setBackgroundResource(0);

            if( isSoundExist(effectSound[i], dir_effect))
                frameLayout.getChildAt(1).setVisibility(View.INVISIBLE);

            if(sharedPreference.getIsSubscribed(this))
                ((ImageView)frameLayout.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            else
                ((ImageView)frameLayout.getChildAt(1)).setImageResource(R.drawable.sound_download);
        }
        list_effect.getChildAt(sharedPreference.getMainEffectIndex(this)).setBackgroundResource(R.drawable.bg_blue_border2);


        // Saved volumes are steps that the players receive divided by 10, so a saved 7 plays at
        // 0.7.
        vol_main.setProgress(sharedPreference.getVolMusic(this));
        vol_effect.setProgress(sharedPreference.getVolEffect(this));

        // The checkboxes are set before their listeners are attached below, so restoring their
        // state neither saves nor starts anything.
        sw_music.setChecked(sharedPreference.getSettingMusic(this));
        sw_effect.setChecked(sharedPreference.getSettingEffect(this));

        // disable music and sound
        if(!sharedPreference.getSettingMusic(this)) {
            txt_music.setText("None");

            for(int i=0; i< list_music.getChildCount(); i++){

                list_music.getChildAt(i).setEnabled(false);
                list_music.getChildAt(i).setAlpha(0.3f);
            }
        }
        if(!sharedPreference.getSettingEffect(this)){
            txt_effect.setText("None");

            for(int i=0; i< list_effect.getChildCount(); i++){

                list_effect.getChildAt(i).setEnabled(false);
                list_effect.getChildAt(i).setAlpha(0.3f);
            }
        }

        // Dragging changes the volume live and saves each value; letting go applies the saved
        // value again.
        vol_main.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                mPlayer1.setVolume((float) i / 10, (float) i / 10);
                sharedPreference.saveVolMusic(StoryPlayActivity.this, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer1.setVolume((float) sharedPreference.getVolMusic(StoryPlayActivity.this) / 10,
                        (float) sharedPreference.getVolMusic(StoryPlayActivity.this) / 10);
            }
        });

        // Effect volume works the same way on mPlayer2.
        vol_effect.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                mPlayer2.setVolume((float) i / 10, (float) i / 10);
                sharedPreference.saveVolEffect(StoryPlayActivity.this, i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer2.setVolume((float) sharedPreference.getVolEffect(StoryPlayActivity.this) / 10,
                        (float) sharedPreference.getVolEffect(StoryPlayActivity.this) / 10
                );
            }
        });

        // Turning music on saves the setting, re-enables the tiles, starts playback and restores
        // the label; the save must come first because startMainMusic rereads the setting. Turning
        // it off greys the tiles and pauses.
        sw_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                sharedPreference.saveSettingMusic(StoryPlayActivity.this, b);

                if (b){

                    for(int i=0; i< list_music.getChildCount(); i++){

                        list_music.getChildAt(i).setEnabled(true);
                        list_music.getChildAt(i).setAlpha(1f);
                    }

                    startMainMusic();

                    int sound_index = sharedPreference.getMainMusicIndex(StoryPlayActivity.this);
                    if(sound_index == 0) {
                        txt_music.setText("Soft Piano");
                    }
                    else {

                        String sound;
                        sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                        sound = sound.replace("_", " ");

                        if (sound.contains(".mp3"))
                            sound = sound.replace(".mp3", "");

                        else if (sound.contains(".ogg"))
                            sound = sound.replace(".ogg", "");

                        txt_music.setText(sound);
                    }
                }
                else { // deselect music

                    for(int i=0; i< list_music.getChildCount(); i++){

                        list_music.getChildAt(i).setEnabled(false);
                        list_music.getChildAt(i).setAlpha(0.3f);
                    }
                    txt_music.setText("None");
                    pauseMainMusic();
                }

            }
        });

        // Mirror of the music toggle for the effect player and the effect tiles.
        sw_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                sharedPreference.saveSettingEffect(StoryPlayActivity.this, b);

                if (b){

                    for(int i=0; i< list_effect.getChildCount(); i++){

                        list_effect.getChildAt(i).setEnabled(true);
                        list_effect.getChildAt(i).setAlpha(1f);
                    }
                    startEffectMusic();

                    int sound_index = sharedPreference.getMainEffectIndex(StoryPlayActivity.this);

                    if(sound_index == 0) {
                        txt_effect.setText("Thunders");
                    }
                    else {

                        String sound;
                        sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                        sound = sound.replace("_", " ");

                        if (sound.contains(".mp3"))
                            sound = sound.replace(".mp3", "");

                        else if (sound.contains(".ogg"))
                            sound = sound.replace(".ogg", "");

                        txt_effect.setText(sound);
                    }
                }
                else {

                    for(int i=0; i< list_effect.getChildCount(); i++){

                        list_effect.getChildAt(i).setEnabled(false);
                        list_effect.getChildAt(i).setAlpha(0.3f);
                    }
                    pauseEffectMusic();
                    txt_effect.setText("None");
                }
            }
        });


        // The bundled track needs no download check. Every tile switches sound in the same order:
        // pause the current player, let initializeMainMusic release it and build one for the new
        // index, then start it if music is on.
        music_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 0);
                music_0.setBackgroundResource(R.drawable.bg_blue_border2);
                music_1.setBackgroundResource(0);
                music_2.setBackgroundResource(0);
                music_3.setBackgroundResource(0);
                music_4.setBackgroundResource(0);
                music_5.setBackgroundResource(0);
                music_6.setBackgroundResource(0);
                music_7.setBackgroundResource(0);
                music_8.setBackgroundResource(0);
                music_9.setBackgroundResource(0);

                pauseMainMusic();
                initializeMainMusic();
                startMainMusic();
                txt_music.setText("Soft Piano");
            }
        });

        // A downloaded tile is selected and played. A missing one is downloaded at once for
        // subscribers; others get a rewarded ad with downloadSound set, so the ad's close handler
        // downloads this file. A finished download does not select the sound, so the tile must be
        // tapped again.
        music_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(mainSound[0], dir_main)){

                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 1);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);


                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    // Reading back the index just saved gives 1, so the label comes from
                    // mainSound[0].
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);

                }
                else {
                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[0], dir_main, music_1.getChildAt(2), music_1.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[0], dir_main, music_1.getChildAt(2), music_1.getChildAt(1));
                    }

                }
            }
        });

        // Second downloadable track: saves index 2 and plays mainSound[1], or downloads it the
        // same way.
        music_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[1], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 2);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }
                else
                {
                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[1], dir_main, music_2.getChildAt(2), music_2.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[1], dir_main, music_2.getChildAt(2), music_2.getChildAt(1));
                    }
                }
            }
        });


        // Saves index 3 and plays mainSound[2].
        music_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[2], dir_main)){

                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 3);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }
                else {
                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[2], dir_main, music_3.getChildAt(2), music_3.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[2], dir_main, music_3.getChildAt(2), music_3.getChildAt(1));
                    }
                }
            }
        });
        // Saves index 4 and plays mainSound[3].
        music_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[3], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 4);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }

                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[3], dir_main, music_4.getChildAt(2), music_4.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[3], dir_main, music_4.getChildAt(2), music_4.getChildAt(1));
                    }

                }
            }
        });
        // Saves index 5 and plays mainSound[4].
        music_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[4], dir_main)){

                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 5);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[4], dir_main, music_5.getChildAt(2), music_5.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[4], dir_main, music_5.getChildAt(2), music_5.getChildAt(1));
                    }
                }
            }
        });
        // Saves index 6 and plays mainSound[5].
        music_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[5], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 6);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }

                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[5], dir_main, music_6.getChildAt(2), music_6.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[5], dir_main, music_6.getChildAt(2), music_6.getChildAt(1));
                    }
                }
            }
        });

        // Saves index 7 and plays mainSound[6].
        music_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[6], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 7);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }

                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[6], dir_main, music_7.getChildAt(2), music_7.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[6], dir_main, music_7.getChildAt(2), music_7.getChildAt(1));
                    }
                }
            }
        });

        // Saves index 8 and plays mainSound[7].
        music_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[7], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 8);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(R.drawable.bg_blue_border2);
                    music_9.setBackgroundResource(0);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }

                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[7], dir_main, music_8.getChildAt(2), music_8.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[7], dir_main, music_8.getChildAt(2), music_8.getChildAt(1));
                    }
                }
            }
        });

        // Saves index 9 and plays mainSound[8], the last entry.
        music_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                if (isSoundExist(mainSound[8], dir_main)){
                    sharedPreference.saveMainMusicIndex(StoryPlayActivity.this, 9);
                    music_0.setBackgroundResource(0);
                    music_1.setBackgroundResource(0);
                    music_2.setBackgroundResource(0);
                    music_3.setBackgroundResource(0);
                    music_4.setBackgroundResource(0);
                    music_5.setBackgroundResource(0);
                    music_6.setBackgroundResource(0);
                    music_7.setBackgroundResource(0);
                    music_8.setBackgroundResource(0);
                    music_9.setBackgroundResource(R.drawable.bg_blue_border2);

                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();
                    String sound;
                    sound = mainSound[sharedPreference.getMainMusicIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_music.setText(sound);
                }

                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(mainSound[8], dir_main, music_9.getChildAt(2), music_9.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(mainSound[8], dir_main, music_9.getChildAt(2), music_9.getChildAt(1));
                    }
                }
            }
        });

        // Bundled thunder effect: saves index 0 and rebuilds mPlayer2 from the raw resource in the
        // same pause, rebuild and start order as the music tiles.
        effect_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 0);
                effect_1.setBackgroundResource(R.drawable.bg_blue_border2);
                effect_2.setBackgroundResource(0);
                effect_3.setBackgroundResource(0);
                effect_4.setBackgroundResource(0);
                effect_5.setBackgroundResource(0);
                effect_6.setBackgroundResource(0);
                effect_7.setBackgroundResource(0);
                effect_8.setBackgroundResource(0);
                effect_9.setBackgroundResource(0);

                pauseEffectMusic();
                initializeEffectMusic();
                startEffectMusic();

                txt_effect.setText("Thunders");
            }
        });

        // First downloadable effect: saves index 1 and plays effectSound[0], or downloads it as
        // the music tiles do.
        effect_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[0], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 1);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);


                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {
                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[0], dir_effect, effect_2.getChildAt(2), effect_2.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[0], dir_effect, effect_2.getChildAt(2), effect_2.getChildAt(1));
                    }
                }
            }
        });

        // Saves effect index 2 and plays effectSound[1].
        effect_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[1], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 2);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[1], dir_effect, effect_3.getChildAt(2), effect_3.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[1], dir_effect, effect_3.getChildAt(2), effect_3.getChildAt(1));
                    }
                }
            }
        });
        // Saves effect index 3 and plays effectSound[2].
        effect_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[2], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 3);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[2], dir_effect, effect_4.getChildAt(2), effect_4.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[2], dir_effect, effect_4.getChildAt(2), effect_4.getChildAt(1));
                    }
                }
            }
        });

        // Saves effect index 4 and plays effectSound[3].
        effect_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[3], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 4);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[3], dir_effect, effect_5.getChildAt(2), effect_5.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[3], dir_effect, effect_5.getChildAt(2), effect_5.getChildAt(1));
                    }
                }
            }
        });
        // Saves effect index 5 and plays effectSound[4].
        effect_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[4], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 5);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[4], dir_effect, effect_6.getChildAt(2), effect_6.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[4], dir_effect, effect_6.getChildAt(2), effect_6.getChildAt(1));
                    }

                }
            }
        });
        // Saves effect index 6 and plays effectSound[5].
        effect_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[5], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 6);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);


                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[5], dir_effect, effect_7.getChildAt(2), effect_7.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[5], dir_effect, effect_7.getChildAt(2), effect_7.getChildAt(1));
                    }

                }
            }
        });

        // Saves effect index 7 and plays effectSound[6].
        effect_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[6], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 7);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect_9.setBackgroundResource(0);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[6], dir_effect, effect_8.getChildAt(2), effect_8.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[6], dir_effect, effect_8.getChildAt(2), effect_8.getChildAt(1));
                    }

                }
            }
        });

        // Saves effect index 8 and plays effectSound[7], the last entry.
        effect_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();

                if (isSoundExist(effectSound[7], dir_effect)){

                    sharedPreference.saveMainEffectIndex(StoryPlayActivity.this, 8);
                    effect_1.setBackgroundResource(0);
                    effect_2.setBackgroundResource(0);
                    effect_3.setBackgroundResource(0);
                    effect_4.setBackgroundResource(0);
                    effect_5.setBackgroundResource(0);
                    effect_6.setBackgroundResource(0);
                    effect_7.setBackgroundResource(0);
                    effect_8.setBackgroundResource(0);
                    effect_9.setBackgroundResource(R.drawable.bg_blue_border2);

                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String sound;
                    sound = effectSound[sharedPreference.getMainEffectIndex(StoryPlayActivity.this) - 1];
                    sound = sound.replace("_", " ");

                    if (sound.contains(".mp3"))
                        sound = sound.replace(".mp3", "");

                    else if (sound.contains(".ogg"))
                        sound = sound.replace(".ogg", "");

                    txt_effect.setText(sound);
                }
                else {

                    if (sharedPreference.getIsSubscribed(StoryPlayActivity.this))
                        downloadFIle(effectSound[7], dir_effect, effect_9.getChildAt(2), effect_9.getChildAt(1));
                    else {
                        downloadSound = true;
                        showRewardedVideo(effectSound[7], dir_effect, effect_9.getChildAt(2), effect_9.getChildAt(1));
                    }

                }
            }
        });

        // Close only dismisses, since every choice was saved when it changed.
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();

            }
        });

        // Same show-then-focus order as the completion dialog.
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

    }

    /**
     * Dialog Tutorial
     */
    private void dialogTutorial() {

        // Tutorial panel: the width is the screen minus a ninth and the height one and a half
        // times that, so 1080 px gives 960 by 1440.
        int screen_width = DisplayManager.getScreenWidth(this);
        int base = screen_width - screen_width / 9;

        FrameLayout.LayoutParams layoutParams;
        layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = base + base / 2;
        layoutParams.width = base;
        layoutParams.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_tutorial);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(layoutParams);

        final ImageView iv_close = dialog.findViewById(R.id.close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animateClick(view);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                // Saving false means onCreate will not show the tutorial again.
                sharedPreference.saveShowTutorial(getApplicationContext(),false);
            }
        });

        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


    }


    /**
     * Blocks the music button for 1000 ms; the re-enable is posted to the main looper so it runs
     * on the UI thread with the rest of the click handling.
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
     * Download sound file from the server
     * @param fileName
     * @param directory
     * @param progress
     * @param download
     */
    private void downloadFIle(final String fileName, final String directory, final  View progress, final View download) {

        // Shows the progress indicator and hides the download icon while the request is out;
        // Volley delivers both callbacks on the main thread, so they can change these views
        // directly.
        progress.setVisibility(View.VISIBLE);
        download.setVisibility(View.INVISIBLE);

        // Example: with dir effects and River.mp3, the address is mUrl followed by
        // effects/River.mp3.
        String url = mUrl+directory+"/"+fileName;
        Log.d("DOWNLOAD_TEST", "url: "+url);
        // The request delivers the response as a byte array, which saveFile writes unchanged.
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
            new Response.Listener<byte[]>() {
                @Override
                public void onResponse(byte[] response) {
                    // A successful write hides both views; a null path from saveFile or any
                    // exception brings the download icon back so the user can retry.
                    if (response!=null) {

                        try {
                            download.setVisibility(View.INVISIBLE);
                            progress.setVisibility(View.INVISIBLE);
                            String path = saveFile(fileName, directory, response);
                            if (path == null)
                                download.setVisibility(View.VISIBLE);
                            Log.d("DOWNLOAD_TEST", "file downloaded: "+path);
                        }
                        catch (Exception e) {
                            // handle the error
                            download.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.INVISIBLE);
                            Log.d("DOWNLOAD_TEST","UNABLE TO DOWNLOAD FILE");
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failure: the icon returns and the indicator hides, so the tile can
                    // be tapped again.
                    download.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.INVISIBLE);

                    Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE "+error);
                }
            }, null);

        // A new request queue is created for each download, and stopped when its request ends.
        RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        // Add the request to the RequestQueue.
        mRequestQueue.add(request);
        mRequestQueue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mRequestQueue.stop(); });
    }
    /**
     * Count number of particular color in a grid list
     *
     * @param color
     * @return
     */
    private int getCount(int color) {

        // Counts the target cells of one color; setUpGame stores the result as that color's total.
        int count = 0;

        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                if (gridList[i][j] == color) {
                    count++;
                }

            }
        }
        return count;
    }

    /**
     * Count the no.of colored drawn from grid
     * @param color
     * @return
     */
    private int getCountDrawn(int color){

        // Counts cells of the given color that are painted correctly: the progress pixel must
        // equal both the target and the color. Example: 5 red targets with 3 painted red and 1
        // painted blue give 3. checkCompleteColors calls it for every color and refreshList for
        // the selected one, each call walking the whole grid.
        int count = 0;

        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                if (gridView.drawProgress.getPixel(i,j) == gridList[i][j]) {

                    if(gridView.drawProgress.getPixel(i,j) == color)
                        count++;
                }

            }
        }
        return count;
    }

    /**
     * Get Sound effect bundled currently active
     * @return
     */
    private String getEffectMusic() {

        // Only valid for a saved effect index of 1 or more. Index 0 would read effectSound[-1].
        // Creating Internal Storage File Object
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // getDir creates the private folder when it does not exist yet.
        File directory = contextWrapper.getDir(dir_effect, Context.MODE_PRIVATE);
        File file = new File(directory, effectSound[sharedPreference.getMainEffectIndex(getApplicationContext()) - 1]);
        return file.getAbsolutePath();
    }

    /**
     * Get Index of Colour
     *
     * @param color
     * @return
     */
    private int getIndex(int color) {

        // Returns the 1-based position of color in colorList; when no entry matches, index stays 0
        // and the result is 1.
        int index = 0;

        for (int i = 0; i < colorList.size(); i++) {

            if (color == colorList.get(i).getColor()) {
                index = i;
                break;

            }
        }
        index++;
        return index;
    }

    /**
     * Get Sound bundled currently active
     * @return
     */
    private String getMainMusic() {

        // Creating Internal Storage File Object
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        // Downloaded music lives in the private main folder under its original file name, and the
        // saved index counts from 1 against mainSound.
        File directory = contextWrapper.getDir(dir_main, Context.MODE_PRIVATE);
        File file = new File(directory, mainSound[sharedPreference.getMainMusicIndex(this)-1]);
        Log.d("MUSIC_TEST", "getMainMusic: "+file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /**
     * Finds the next unfinished color, starting at listIndex itself. The forward scan stops at the
     * first incomplete entry; running past the end sets tempIndex to 0, and a 0 triggers a scan
     * from the start that returns the first incomplete entry. With five colors and listIndex 2: if
     * 3 is unfinished the result is 3; if 0, 2, 3 and 4 are done and 1 is not, it is 1; if all are
     * done, 0.
     */
    private int getNextInCompleteColor() {

        int tempIndex = listIndex ;
        boolean gotColor= true;

        // gotColor never changes; the loop ends only through its breaks.
        while (gotColor){

            if(tempIndex >= colorList.size()) {
                tempIndex = 0;
                break;
            }

            if(!colorList.get(tempIndex).isComplete())
                break;

            else
                tempIndex = tempIndex + 1;

        }

        if(tempIndex == 0) {
            for (int i = 0; i < colorList.size(); i++) {

                if (!colorList.get(i).isComplete())
                return i;
            }

        }

        return tempIndex;
    }

    /**
     * Load a picture from the story directory
     * @param directory
     * @param file
     * @return
     */

    private Bitmap getPicture(String directory, String file) {

        // Null when the file is missing or cannot be decoded.
        File imgFile = new File(directory, file);
        if (imgFile.exists()) {
            return BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        return null;
    }

    /**
     * Return previous saved progress
     *
     * @param path
     * @return
     */
    private Bitmap getProgress(String path,boolean isImage) {

        // Loads pr_<name> for the picture at path from the story folder. With isImage, the bitmap
        // is scaled to a screen-width square for the view's large overlay, and a missing file
        // stays null. Otherwise it returns a mutable row by col bitmap, blank and transparent when
        // no progress was saved, so the view can paint into it.
        Bitmap bitmap;
        final File file = new File(path);
        String name = file.getName();
        name = "pr_"+name;

        File direct = new File(directory);
        String file_path = direct.getAbsolutePath()+"/"+name;
        File imgFile = new File(file_path);
        Log.d("FILE_TEST", "PATH: "+imgFile.getAbsolutePath());

        // decodeFile gives null when no progress was saved yet.
        bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

        if (isImage){

            if (bitmap != null) {
                int screen_width = DisplayManager.getScreenWidth(this);
                imageRenderer = new ImageRenderer(bitmap, screen_width, screen_width, false);
                bitmap = imageRenderer.getDrawingCache();
            }
        }
        else {
            if (bitmap == null) {
                // Width row and height col match the [x][y] order of gridList.
                bitmap = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
        }


        return bitmap;

    }

    /**
     * initialize views
     */
    private void initIds() {

        // Looks up the toolbar views and routes their taps to onClick; colorList is created here
        // once, and setUpGame later clears and refills the same list.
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

    /*
    Initialize Sound Effect
     */

    private void initializeEffectMusic(){
        // Releases any current effect player first, then builds one from the bundled thunder
        // resource for index 0 or from the downloaded file otherwise. Exceptions are swallowed
        // without logging, and startEffectMusic checks for a null player.
        if (mPlayer2 != null)
            mPlayer2.release();
        try {
            // Initialize Effect Music
            if(sharedPreference.getMainEffectIndex(getApplicationContext()) == 0){

                mPlayer2 = MediaPlayer.create(getApplicationContext(), R.raw.thunders);
            }
            else{
                mPlayer2 = new MediaPlayer();
                mPlayer2.setDataSource(getEffectMusic());
            }
            mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer2.prepare();

        } catch (Exception e) {}
    }


    /**
     * Same pattern for music: the bundled track for index 0 and the downloaded file for 1 to 9,
     * with failures only logged.
     */
    private void initializeMainMusic() {
        if (mPlayer1 != null)
            mPlayer1.release();

        try {
            // Initialize Main Music
            if(sharedPreference.getMainMusicIndex(getApplicationContext()) == 0){

                mPlayer1 = MediaPlayer.create(getApplicationContext(), R.raw.main_bg);
            }
            else{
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
     * Check whether a colour is already in the colour list
     *
     * @param color
     * @return
     */
    private boolean isExist(int color) {

        // Linear search of the palette; setUpGame calls it for each cell, so building the palette
        // costs cells times colors comparisons.
        boolean ret = false;
        if (colorList.isEmpty()) {

            ret = false;
        } else {
            for (int i = 0; i < colorList.size(); i++) {

                if (colorList.get(i).getColor() == color) {
                    ret = true;
                    break;

                }
                else {
                    ret = false;
                }


            }
        }

        return ret;
    }

    /**
     * Check if two bitmap are same or not
     *
     * @param bitmap
     * @return
     */
    private boolean isSame(Bitmap bitmap) {

        // True when every target cell equals the matching pixel of the given bitmap; checkGrid
        // calls it off the UI thread with the view's drawProgress. The break leaves only the inner
        // loop, so later rows are still visited, but ret cannot turn back to true.
        boolean ret = true;

        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                if (gridList[i][j] != bitmap.getPixel(i, j)) {
                    ret = false;
                    break;
                }

            }
        }

        return ret;
    }

    /**
     * Check if the file exist
     * @param fileName
     */
    private boolean isSoundExist(String fileName, String dir){

        // Looks for fileName in the private folder named dir; getDir creates the folder when it is
        // missing.
        boolean ret = false;

        ContextWrapper contextWrapper = new ContextWrapper(StoryPlayActivity.this);
        File directory = contextWrapper.getDir(dir, Context.MODE_PRIVATE);
        File file = new File(directory, fileName);
        if (file.exists()){//return true if file exist
            ret = true;
        }
        return ret;
    }

    /**
     * reset current story grid
     */
    private void resetGame(){

        // Restarts the whole story: drops the large overlay, gives the view a fresh blank progress
        // bitmap, marks all colors incomplete, overwrites pr_0 to pr_3 with that blank bitmap,
        // clears the stats flags and sets up part 0 again.
        gridView.setProgressLarge(null);
        newProgress = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);
        gridView.setDrawProgress(newProgress);
        resetColListSatus(false);

        // The blank bitmap has the current part's size, so each part's pr_ file is replaced by a
        // transparent bitmap of that size.
        savePicture(newProgress, "0.png");
        savePicture(newProgress, "1.png");
        savePicture(newProgress, "2.png");
        savePicture(newProgress, "3.png");

        try {
            String json = MyJson.getData(directory);
            JSONObject jsonObject = new JSONObject(json);
            // Sets stats0, stats1 and stats2 to false; the file is written back only if it parsed.
            for (int i=0; i<3; i++)
                jsonObject.put("stats"+i, false);
            MyJson.saveData(directory, jsonObject.toString());
            Log.d("DIR_TEST", "saveStoryCompleteStats: "+jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("DIR_TEST", "saveStoryCompleteStats: "+e);
        }

        // Part 0's picture and story_part 0 are set before setUpGame, which then loads the blank
        // pr_0.png written above.
        File next_file = new File(directory,"0.png");
        file_path = next_file.getAbsolutePath();
        story_part = 0;
        setUpGame(file_path,false);
    }

    /**
     * Save downloaded File
     * @param name
     * @param response
     */
    private String saveFile(String name, String dir, byte[] response) {

        // Returns the saved path, or null when the write fails with an IOException, after
        // removing the partial file.
        ContextWrapper contextWrapper = new ContextWrapper(this);
        // FileOutputStream truncates an existing file, so downloading the same sound again
        // replaces it.
        File directory = contextWrapper.getDir(dir, Context.MODE_PRIVATE);
        File file = new File(directory, name);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(response);
            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return null;
    }

    /**
     * Save Story progress
     *
     * @param bitmap
     * @return
     */
    private String savePicture(Bitmap bitmap, String fileName) {

        // Writes the bitmap as a lossless PNG named pr_<fileName> in the story folder and returns
        // its path, or null when the file cannot be opened or written.
        File direct = new File(directory);
        File file = new File(direct, "pr_"+fileName);

        try {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            return file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies drawProgress pixel by pixel into a new row by col bitmap and saves it as pr_ plus the
     * current file name, e.g. pr_1.png while playing 1.png; each pixel value is also logged.
     */
    private void saveProgressBitmap() {

        Bitmap progress = Bitmap.createBitmap(row, col, Bitmap.Config.ARGB_8888);

        for (int i=0; i<row; i++) {

            for (int j = 0; j < col; j++) {
                Log.d("PROGRESS_PIC", "saveProgressBitmap: "+gridView.drawProgress.getPixel(i,j));
                progress.setPixel(i,j,gridView.drawProgress.getPixel(i,j));
            }
        }

        File file = new File(file_path);
        String name = file.getName();

        String final_path = savePicture(progress, name);
        Log.d("DIR_TEST", "saveProgressBitmap: "+final_path);
    }

    /*
    save progress status for story
     */

    private void saveStoryCompleteStats() {

        // Marks the current part finished by setting stats<story_part> to true in the story JSON;
        // any exception is logged and nothing is written.
        try {
            String json = MyJson.getData(directory);
            JSONObject jsonObject = new JSONObject(json);
            jsonObject.put("stats"+story_part, true);
            MyJson.saveData(directory, jsonObject.toString());
            Log.d("DIR_TEST", "saveStoryCompleteStats: "+jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("DIR_TEST", "saveStoryCompleteStats: "+e);
        }
    }

    /**
     * Show Ads if exist
     */
    private void setAd(){

        // Fills the top banner for users without a subscription and hides the container for
        // subscribers.
        adContainerView = findViewById(R.id.adViewTop);

        if (!sharedPreference.getIsSubscribed(getApplicationContext())) {

            myAdView.SetAD(adContainerView);

        }
        else
            adContainerView.setVisibility(View.GONE);

    }

    /**
     * Set up story grid
     *
     * @param path
     */
    private void setUpGame(String path, boolean isDrawn) {

        // Loads one part: decodes the picture, builds the target grid, palette, per-color totals
        // and per-cell palette positions, then replaces the grid view and palette adapter and
        // selects the first color. A picture that cannot be decoded makes decodeFile return null,
        // so getWidth throws the NullPointerException caught below and the user is sent back to
        // the library.
        try {

            File file = new File(path);
            String getName = file.getName();
            // Each part starts with the first palette entry selected.
            listIndex = 0;
            Bitmap grid_bitmap = BitmapFactory.decodeFile(path);
            // row is the bitmap width (the x extent) and col the height. Every pixel access in this
            // class uses (i, j) with i below row, so gridList, drawProgress and the saved progress
            // bitmaps must all follow that same order.
            row = grid_bitmap.getWidth();
            col = grid_bitmap.getHeight();

            gridList = new int[row][col];
            colIndex = new int[row][col];
            colorList.clear();

            // First pass fills gridList, which the palette passes below need complete.
            for (int i = 0; i < row; i++) {

                for (int j = 0; j < col; j++) {

                    // White pixels become 0, the value of an unpainted transparent pixel, so they
                    // need no painting and stay out of the palette.
                    if(grid_bitmap.getPixel(i,j) == Color.WHITE)
                        gridList[i][j] = 0;
                    else
                        gridList[i][j] = grid_bitmap.getPixel(i,j);

                }
            }

            // Palette numbers start at 1 and follow the scan order, x outer and y inner, so colors
            // are numbered column by column from the left edge.
            int index = 1;

            for (int i = 0; i < row; i++) {

                for (int j = 0; j < col; j++) {

                    // A 0 cell is never added, so the palette holds only paintable colors.
                    if (!(isExist(gridList[i][j]))) {
                        if (gridList[i][j] != 0) {
                            colorList.add(new Colors(index,gridList[i][j], false, 0));
                            index++;
                        }
                    }
                }
            }


            // Totals are counted after the palette exists; each getCount call scans the whole
            // grid.
            for (int i = 0; i < colorList.size(); i++) {

                Colors colors = colorList.get(i);
                colors.setMaxCount(getCount(colors.getColor()));

            }


            // Cells with no palette entry, such as white ones, get 1 from getIndex.
            for (int i = 0; i < row; i++) {

                for (int j = 0; j < col; j++)
                    colIndex[i][j] = getIndex(gridList[i][j]);
            }

            // A new view is built for each part and replaces the old one in drawing_board below.
            gridView = new CustomView_Story(this, null);
            gridView.setNumColumns(col);
            gridView.setNumRows(row);
            gridView.setHidden(isDrawn);

            // The display picture is rendered as a screen-width square, while the tiny picture is
            // the unscaled source bitmap.
            int screen_width = DisplayManager.getScreenWidth(this);
            imageRenderer = new ImageRenderer(grid_bitmap, screen_width, screen_width, true);
            gridView.setPicture(imageRenderer.getDrawingCache());

            // The same pr_ file feeds both the scaled overlay and the mutable progress bitmap that
            // is compared against gridList.
            gridView.setProgressLarge(getProgress(path,true));
            gridView.setDrawProgress(getProgress(path,false));

            gridView.setTinyPicture(grid_bitmap);

            drawing_board.removeAllViews();
            drawing_board.addView(gridView);

            // set up adapter
            recyclerView.setHasFixedSize(true);
            // The palette scrolls horizontally; a new layout manager and adapter are set for each
            // part.
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ColorListAdapter_Story(this, colorList);
            recyclerView.setAdapter(adapter);

            // Makes the first palette color the global selection and tints the bucket with it.
            MyConstant.selected_color = colorList.get(listIndex).getColor();
            iv_bg_fill.setColorFilter(MyConstant.selected_color);

        }catch (NullPointerException e){
            takeBackToRecentActivity();

        }
    }

    /**
     * Start rewarded Ad process
     */

    private void showRewardedVideo(String source, String directory, View progress, View download) {

        // Shows the rewarded ad and registers the listener that acts on its result. Every granted
        // reward adds two bucket fills, whatever the ad was for; on close after a reward,
        // downloadSound decides between a sound download and the bucket effect. The fill button
        // passes null views, which only the download path uses.
        RewardedVideoAd.showAd(this);
        RewardedVideoAd.addOnAdListener(new RewardedVideoAd.AdListener() {
            @Override
            public void OnLoad() {

            }

            @Override
            public void OnFailed() {

            }

            @Override
            public void OnRewarded(RewardItem rewardItem) {

                isRewarded = true;
                // Example: 0 fills become 2, and the counter shows 2 instead of AD.
                sharedPreference.saveBucketFIllCount(StoryPlayActivity.this, sharedPreference.getBucketFIllCount(StoryPlayActivity.this) + 2);
                tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(StoryPlayActivity.this)));

            }

            @Override
            public void OnClose() {

                if(isRewarded){
                    isRewarded = false;

                    // downloadSound is cleared before the download starts, so a later fill ad is
                    // not taken for a download.
                    if(downloadSound){
                        downloadSound = false;
                        downloadFIle(source, directory, progress, download);
                    }
                    else {

                        // Bucket ad: plays the completion sound and animates the bucket's parent
                        // to mark the new fills.
                        mediaPlayer.playSound(R.raw.complete);
                        final Animation animation = AnimationUtils.loadAnimation(StoryPlayActivity.this, R.anim.zoom_in);
                        ((View) iv_fill.getParent()).startAnimation(animation);

                    }
                }

                // Another ad is requested after every close, rewarded or not.
                loadRewardedVideo();

            }

            @Override
            public void OnNoVideoAds() {
                CustomToast(getString(R.string.no_video));
            }
        });
    }

    /**
     * Public hook that asks the grid view to redraw its hints.
     */
    public void refreshView (){
        gridView.refreshHint();
    }

    /**
     * Star particle
     *
     * @param view
     */
    private void startOneShotParticle(final View view) {

        // Plays the completion sound, shows the sparkle label and fires a one-shot burst of 20
        // spark particles from it, each living 600 ms and fading over its last 550 ms; 700 ms
        // later the given view is hidden again.
        mediaPlayer.playSound(R.raw.complete);
        tv_sparkle.setVisibility(View.VISIBLE);
        ParticleSystem firework = new ParticleSystem(this, 100, R.drawable.spark_reddot, 600);
        firework.setSpeedRange(0.15f, 0.35f).setFadeOut(550).oneShot(tv_sparkle, 20);

        Handler handler = new Handler(Looper.getMainLooper());

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.INVISIBLE);
            }
        }, 700);


    }
    /*
    Redirect back to TabActivity
     */
    private void takeBackToRecentActivity() {

        // Opens the tab screen on its library tab and finishes this one.
        Intent intent = new Intent(StoryPlayActivity.this, TabActivity.class);
        intent.putExtra(MyConstant.KEY_CATEGORY,MyConstant.CAT_LIBRARY);
        startActivity(intent);
        finish();

    }


    /*
    Check the grid for picture completion
     */
    public void checkGrid(final boolean firstRun) {

        // Runs one completion check on a worker thread. It posts refreshList to the UI thread and
        // compares drawProgress with the target; on a full match it disables the bucket and, 300
        // ms later on the main thread, saves progress, sets the part's JSON flag, marks every
        // color complete and shows the completion dialog. Calls made while a pass is running are
        // dropped, not queued.
        if(thread==null && runnable==null){

            runnable = new Runnable() {
                @Override
                public void run() {

                    Log.d("AUTO_NEXT", "check grid.. ");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // firstRun comes from onCreate, where restoring an already finished
                            // color must not fire the particle burst.
                            refreshList(firstRun);
                        }
                    });

                    // This read of drawProgress happens on the worker thread while the UI thread
                    // may still be running refreshList.
                    if (isSame(gridView.drawProgress)) {

                            // disable bucket
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    iv_fill.setEnabled(false);
                                }
                            });

                            // show completed dialog in 300ms delay
                            Handler handler = new Handler(Looper.getMainLooper());
                            // This runnable already runs on the main looper, so the runOnUiThread
                            // call inside it runs its block at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    saveProgressBitmap();
                                    saveStoryCompleteStats();

                                    // notify to adapter
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            resetColListSatus(true);
                                            dialogComplete(true);

                                        }
                                    });


                                }
                            }, 300);
                        }

                    // Cleared right after the delayed save is posted, not after it runs;
                    // isPopUpShown is what keeps a second completion dialog from stacking.
                    runnable = null;
                    thread = null;
                }
            };
            thread = new Thread(runnable);
            thread.start();
        }
    }

    /**
     * fill the drawing board with selected colour
     *
     * @param color
     */
    public void fillColor(int color) {

        // Bucket fill: copies drawProgress, sets every cell whose target is color to that color,
        // including cells painted differently, and passes the copy to the view. Example: a color
        // with 12 cells of which 9 are painted gets the other 3.
        newProgress = gridView.drawProgress.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < row; i++) {

            for (int j = 0; j < col; j++) {

                if (gridList[i][j] == color) {
                    newProgress.setPixel(i, j, gridList[i][j]);
                }
            }
        }
        gridView.UpdatePreview(newProgress);
    }

    /**
     * back operation override method
     */
    @Override
    public void onBackPressed() {
        // Leaving: shows an interstitial, sets isBackpressed so no completion dialog appears,
        // saves the current part's progress and returns to the library; the default back handling
        // is not called because takeBackToRecentActivity finishes this screen.
        Interstitial.showInterstitial(this);
        isBackpressed = true;
        saveProgressBitmap();
        takeBackToRecentActivity();
        System.gc();
    }

    @Override
    public void onClick(View source) {

        // Every toolbar tap plays the click sound first, including a music tap during the
        // one-second block.
        mediaPlayer.playClickSound();

        switch (source.getId()) {

            case R.id.back:
                animateClick(source);
                onBackPressed();
                break;
            case R.id.fill:
                animateClick((View)source.getParent());
                // One fill is used per tap. Example: a count of 1 becomes 0 and the label turns to
                // AD, so the next tap offers an ad.
                if(sharedPreference.getBucketFIllCount(this) > 0 ) {

                    sharedPreference.saveBucketFIllCount(this, sharedPreference.getBucketFIllCount(this) - 1);

                    if(sharedPreference.getBucketFIllCount(this) == 0)
                        tv_fill_count.setText("AD");
                    else
                        tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(this)));

                    // With a color selected, its remaining cells are filled and a completion check
                    // runs with the particle burst enabled.
                    if(MyConstant.selected_color != -1) {
                    fillColor(MyConstant.selected_color);
                    checkGrid(false);
                    }
                }
                else {

                    // A fill ad, even if an earlier sound ad was never rewarded.
                    downloadSound = false;
                    showRewardedVideo(null, null, null, null);
                }
                break;
            // The tick saves progress and opens the completion dialog, whose close button then
            // returns to the library.
            case R.id.tick:
                animateClick(source);
                saveProgressBitmap();
                dialogComplete(true);
                break;
            // Flips the zoom field and passes the new value to the grid view.
            case R.id.zoom:
                animateClick(source);
                setZoom();
                gridView.setZoom(zoom);
                break;
            case R.id.music:

                // Ignored during the one-second block set by disableClick.
                if(clickable) {
                    disableClick();
                    dialogMusic();
                }
                break;
        }

    }

    /**
     * Override on create method
     *
     * @param savedInstanceState
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The title feature must be requested before any content is set, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Android 11 and later draw edge to edge under the system bars; older versions use the
        // fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            getWindow().setDecorFitsSystemWindows(false);
        } else {

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_story_play);

        // KitKat and older fetch sounds over http and newer versions over https; the chosen base
        // then goes through MyConstant.contentUrl.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

            mUrl = "http://media.example/wp-content/uploads/ColorByNumber/0_music/";
        }
        else {

            mUrl = "https://media.example/wp-content/uploads/ColorByNumber/0_music/";
        }
        mUrl = MyConstant.contentUrl(mUrl);

        isPopUpShown = false;
        isBackpressed = false;


        // Player for the short click and completion sounds.
        mediaPlayer = new MyMediaPlayer(getApplicationContext());

        // sharedPreference must exist before the music players are built, because they read the
        // saved sound indexes.
        if (sharedPreference == null)
            sharedPreference = new SharedPreference();

        zoom = false;
        listIndex = 0;
        initIds();

        // Both loops start before the picture is loaded.
        initializeMainMusic();
        startMainMusic();

        initializeEffectMusic();
        startEffectMusic();

        // The three extras are required: requireNonNull throws when the intent has no extras, and
        // a missing story part reads as 0. directory must be set before setUpGame because
        // getProgress reads it.
        file_path = Objects.requireNonNull(getIntent().getExtras()).getString("KEY_PICTURE");
        directory = Objects.requireNonNull(getIntent().getExtras()).getString("KEY_DIRECTORY");
        story_part = Objects.requireNonNull(getIntent().getExtras()).getInt("KEY_STORY_PART");
        setUpGame(file_path,false);
        // checkCompleteColors runs after setUpGame has loaded the saved progress, and
        // checkGrid(true) then checks it without the particle burst.
        checkCompleteColors();
        checkGrid(true);

        if(sharedPreference.getShowTutorial(getApplicationContext()))
            dialogTutorial();


        // INITIALIZE AD
        myAdView = new BannerAd(this);
        MobileAds.initialize(this);
        setAd();
        loadInterstitialAd();
        loadRewardedVideo();


    }

    /**
     * Override on pause method
     */
    @Override
    public void onPause() {
        // Both loops pause when the screen is not in front; onResume starts them again when their
        // settings allow.
        super.onPause();

        pauseMainMusic();
        pauseEffectMusic();
    }

    @Override
    public void onDestroy() {
        // Both players are released here; the rebuilds on each sound switch release the old ones
        // themselves.
        super.onDestroy();
        if (mPlayer1 != null)
            mPlayer1.release();
        if (mPlayer2 != null)
            mPlayer2.release();
    }

    /**
     * Override on resume method
     */
    @Override
    public void onResume() {
        super.onResume();
        // Navigation is hidden again on every resume, the banner is hidden if the user is
        // subscribed, and the fill counter is redrawn from the saved count, AD when it is 0.
        HideNavigation.hideBackButtonBar(this);

        startMainMusic();
        startEffectMusic();

        if (sharedPreference.getIsSubscribed(this)){
            adContainerView.setVisibility(View.GONE);
        }

        // changing value for fill count if fill count is 0
        if(sharedPreference.getBucketFIllCount(this) == 0)
            tv_fill_count.setText("AD");
        else
            tv_fill_count.setText(String.valueOf(sharedPreference.getBucketFIllCount(this)));

    }

    public void pauseEffectMusic() {

        // Pauses only a player that exists and is playing, so a second call changes nothing.
        if (mPlayer2 != null && mPlayer2.isPlaying())
            mPlayer2.pause();
    }

    public void pauseMainMusic() {

        // Same guard for the music player.
        if (mPlayer1 != null && mPlayer1.isPlaying())
            mPlayer1.pause();
    }

    /**
     * Redraw the list
     */
    public void refreshList(boolean firstRun) {

        // Checks the selected color after painting. When its correctly painted count reaches its
        // total, it is marked complete, the sparkle label takes the color and its 1-based number,
        // the burst plays unless this is the first run, and autoNextColor picks what comes next. A
        // listIndex of -1 makes colorList.get throw the exception caught below; selected_color -1
        // equals Color.WHITE, which the grid never stores, so its count is 0.
        Log.d("AUTO_NEXT", "refresh list.. ");

        try{

            // notify to adapter
            int color = MyConstant.selected_color;
            int progressCount = getCountDrawn(color);
            int maxCount = colorList.get(listIndex).getMaxCount();

            if (progressCount == maxCount) {

                colorList.get(listIndex).setComplete(true);
                adapter.refresh(colorList);
                tv_sparkle.setBackgroundColor(MyConstant.selected_color);

                // Example: listIndex 2 shows 3.
                tv_sparkle.setText(String.valueOf(listIndex+1));
                if (!firstRun)
                    startOneShotParticle(tv_sparkle);

                autoNextColor();
            }

        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }

    }

    /**
     * Sets every palette entry's complete flag to the same value and redraws the palette once;
     * resetGame passes false and a finished check passes true.
     */
    public void resetColListSatus(boolean isComplete){

        for (int i=0; i< colorList.size(); i++)
            colorList.get(i).setComplete(isComplete);
        adapter.refresh(colorList);
    }

    /**
     * Toggle the zoom state
     */
    public void setZoom() {

        // Flips zoom and shows the zoom_out icon while zoomed in and zoom_in otherwise.
        if (zoom) {
            iv_zoom.setImageResource(R.drawable.zoom_in);
            zoom = false;

        } else {
            iv_zoom.setImageResource(R.drawable.zoom_out);
            zoom = true;
        }
    }

    /**
     * Start Music Play
     */

    public void startEffectMusic(){

        // effectOn holds the effect-enabled setting. Playback starts only when it is true.
        effectOn = sharedPreference.getSettingEffect(getApplicationContext());

        // Starts only a player that exists and is idle, so repeated onResume calls do not restart
        // the loop; the saved volume divided by 10 is applied after start.
        if (mPlayer2 != null && !mPlayer2.isPlaying() && effectOn) {
            mPlayer2.setLooping(true);
            mPlayer2.start();

            mPlayer2.setVolume((float) sharedPreference.getVolEffect(getApplicationContext()) / 10,
                               (float) sharedPreference.getVolEffect(getApplicationContext()) / 10
            );
        }
    }


    public void startMainMusic(){

        // musicOn holds the music setting read here; playback starts only when it is true, the
        // player exists and is idle, with the saved volume divided by 10.
        musicOn = sharedPreference.getSettingMusic(getApplicationContext());

        if (mPlayer1 != null && !mPlayer1.isPlaying() && musicOn) {
            mPlayer1.setLooping(true);
            mPlayer1.start();

            mPlayer1.setVolume((float) sharedPreference.getVolMusic(getApplicationContext()) / 10,
                               (float) sharedPreference.getVolMusic(getApplicationContext()) / 10);
        }
    }


    private void loadInterstitialAd() {

        // Requests an interstitial, records in MyConstant.isAdshown whether one loaded, and
        // requests the next one each time one is closed.
        Interstitial.createAd(this, new Interstitial.AdListener() {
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

                loadInterstitialAd();

            }
        });

    }

    private void loadRewardedVideo() {

        // Requests the next rewarded ad; called at start and after every rewarded ad closes.
        RewardedVideoAd.createAd(this);

    }
}
