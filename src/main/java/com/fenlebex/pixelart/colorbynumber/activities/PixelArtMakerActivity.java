/*
 * Runs a pixel-art editor screen: the user paints a square grid in a MakerView, picks colors from
 * a fixed palette or from a color picker with five remembered slots, and saves the grid as a PNG
 * in the app-private "creator" directory, under a new timestamp name or over the file it was
 * opened with. onCreate wires the views first, then the palette, the picker and the board, then
 * two looping players (main music and an effect track), then ads. A music dialog chooses tracks,
 * and a track not yet on disk is fetched with Volley, directly for subscribers or after a rewarded
 * video for others. Leaving goes through a quit dialog to the library or the gallery.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import android.widget.NumberPicker;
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
import com.fenlebex.pixelart.colorbynumber.adapters.MakerColorAdapter;
import com.fenlebex.pixelart.colorbynumber.ads.BannerAd;
import com.fenlebex.pixelart.colorbynumber.ads.Interstitial;
import com.fenlebex.pixelart.colorbynumber.ads.RewardedVideoAd;
import com.fenlebex.pixelart.colorbynumber.color_picker.ColorPicker;
import com.fenlebex.pixelart.colorbynumber.customview.MakerView;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.InputStreamVolleyRequest;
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

/**
 * The activity is its own click listener: initIds registers it on the toolbar, popup and picker
 * buttons, and onClick dispatches on the clicked view's id. Listeners for the history swatches and
 * the dialogs are separate anonymous classes.
 */
public class PixelArtMakerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Palette colors handed to MakerColorAdapter. loadColors() clears the list before refilling
     * it, so calling it again does not duplicate entries.
     */
    public ArrayList<Integer> colList = new ArrayList<>();
    public ImageView iv_back;
    public LinearLayout col_history;
    public ImageView iv_music;
    public ImageView iv_zoom;
    /**
     * Current zoom state. It starts false in onCreate, setZoom() flips it, and the new value is
     * then pushed to the board view.
     */
    public  boolean zoom;
    public FrameLayout col_picker;
    public Button close_size;
    public Button save_size;
    public  NumberPicker numberPicker;
    public LinearLayout drawing_board;
    public  TextView tv_size;
    /**
     * Side length of the square grid in cells. It starts at 25, the size popup limits it to
     * 10..50, and a picture opened from a file takes its bitmap height instead.
     */
    public  int size = 25;
    /**
     * Replaced by a brand-new view on each setUpDrawingBoard() call, so cells painted on a blank
     * board are lost when the size changes.
     */
    public  MakerView makerView;
    public  RecyclerView recyclerView;
    public  MakerColorAdapter adapter;
    public ImageView iv_tick;
    public ImageView iv_picked_color;
    /**
     * Which of the five pickerHistory slots the picker is editing, 0..4. showColorPicker() resets
     * any value outside that range to 0, and closing the picker after a change moves it on by one,
     * stopping at 4.
     */
    public  int history_index = 0;
    /**
     * Set by the picker's change listener; the close button reads it to decide whether the slot
     * index moves on, then clears it.
     */
    public  boolean isCol_picked = false;
    /**
     * Set true whenever the user commits a picker or history color (three places in onClick and
     * the swatch listener); this class only writes it.
     */
    public  boolean manual_color = false;
    /**
     * Five remembered picker colors, all light grey at start. Slot i is shown as the tint of the
     * first child of col_history's child i.
     */
    public  int[] pickerHistory;
    public ConstraintLayout lay_popUpSize;
    public ConstraintLayout lay_popUpPicker;
    public LinearLayout picker_container;
    public  ImageView iv_close_picker;
    /**
     * mPlayer1 loops the main music and mPlayer2 the effect track.
     * initializeMainMusic()/initializeEffectMusic() release and rebuild them, and onDestroy
     * releases both.
     */
    public MediaPlayer mPlayer1;
    public MediaPlayer mPlayer2;
    /**
     * Cached copies of the on/off settings, refreshed from sharedPreference on every start call
     * rather than trusted between calls.
     */
    public boolean musicOn;
    public boolean effectOn;
    public ImageView iv_picker_bg;
    /**
     * Last color set by the picker or chosen from a history swatch. Tapping the picked-color
     * preview copies it back into MyConstant.selected_color.
     */
    private int pickedColor = Color.WHITE;
    /**
     * Guard for the save button: true for one second after a tap, so a double tap cannot save
     * twice.
     */
    private boolean isClicked;
    public SharedPreference sharedPreference;
    public  MyMediaPlayer mediaPlayer;
    public  FirebaseAnalytics firebaseAnalytics;
    public FrameLayout adContainerView;
    private BannerAd myAdView;
    /**
     * Set in OnRewarded and read and cleared in OnClose, so only an ad that granted its reward
     * triggers the follow-up action.
     */
    public  boolean isRewarded = false;
    /**
     * Read from the KEY_ACTIVITY extra, defaulting to true when the extra is missing.
     */
    private boolean isFromMain;

    //for sounds
    private String mUrl = "http://sounds.example/wp-content/uploads/ColorByNumber/0_music/";
    /**
     * Names of the app-private directories (Context.getDir) that hold downloaded tracks; the same
     * names are used as the folder part of the download URL.
     */
    public  String dir_main = "main";
    public  String dir_effect = "effects";
    /**
     * Downloadable main tracks. Stored music index k (1..9) selects mainSound[k-1] and dialog tile
     * music k; index 0 is the bundled raw main_bg track, which has no entry here.
     */
    public  String[] mainSound = {
            "Heavenly.mp3",
            "Flute.mp3",
            "Happy_Melody.mp3",
            "Magical_planet.mp3",
            "Mind_Stream.mp3",
            "Quiet_Thought.mp3",
            "Bamboo_Flute.mp3",
            "Thin_Places.mp3",
            "Tratak.mp3",
    };
    /**
     * Downloadable effect tracks. Stored effect index k (1..8) selects effectSound[k-1]; index 0
     * is the bundled raw thunders track, shown on tile effect1.
     */
    public String []effectSound = {
            "Birds.ogg",
            "Creek.mp3",
            "Frogs.ogg",
            "Mystic_Bells.ogg",
            "Night.ogg",
            "Ocean.mp3",
            "Rain_Quiet.mp3",
            "River.mp3",
    };
    /**
     * Set just before the reward dialog opens for a track tile, so OnClose knows the reward should
     * start a download rather than play the completion sound.
     */
    public boolean downloadSound = false;


    //data
    public String filePath ="";
    /**
     * Builds a toast from the custom_toast layout, puts msg in its text view and shows it briefly
     * at the screen center. It is used here for the no-video message.
     */
    private void CustomToast(String msg) {
        View layout = getLayoutInflater().inflate(R.layout.custom_toast,null);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);


        TextView text = layout.findViewById(R.id.customToastText);
        text.setText(msg);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Every click first plays the pop animation and the click sound, then the switch picks the
     * action by view id; ids not listed do nothing more.
     */
    @Override
    public void onClick(View v) {
        animateClick(v);
        mediaPlayer.playClickSound();
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.music:
                dialogMusic();
                break;
            // The flag is flipped first, so the view receives the new state, e.g. false becomes
            // true and the board is told to zoom.
            case R.id.zoom:
                setZoom();
                makerView.setZoom(zoom);
                break;
            case R.id.col_picker:
                showColorPicker(View.VISIBLE);
                break;
            case R.id.size:
                showSizePicker();
                break;
            // Applying a size rebuilds the board from scratch at the chosen size, e.g. 25 to 40
            // gives an empty 40 x 40 grid (or the reloaded file when editing).
            case R.id.save_size:
                size = numberPicker.getValue();
                setUpDrawingBoard(size);
                lay_popUpSize.setVisibility(View.GONE);
                break;
            case R.id.close_sizeSelector:
                lay_popUpSize.setVisibility(View.GONE);
                break;
            // Makes the picker's color the drawing color again; notifyDataSetChanged() makes the
            // palette list rebind so it can reflect the new choice.
            case R.id.picked_color:
                MyConstant.selected_color = pickedColor;
                manual_color = true;
                iv_picked_color.setImageResource(R.drawable.circle_check);
                adapter.notifyDataSetChanged();
                break;
            // When a color was changed while the picker was open, the slot index moves to the next
            // slot so the next opening edits a fresh one; at slot 4 it stays at 4, and the next
            // edit overwrites that slot.
            case R.id.close_picker:
                if (isCol_picked) {
                    if(history_index < 4)
                        history_index++;
                    manual_color = true;
                    iv_picked_color.setImageResource(R.drawable.circle_check);
                    adapter.notifyDataSetChanged();
                }
                isCol_picked = false;
                lay_popUpPicker.setVisibility(View.GONE);
                break;
            // disableClicked() runs before the work, so a second tap within one second is ignored
            // even if the first one only showed the empty message.
            case R.id.tick:
                if (!isClicked) {
                    disableClicked();
                    // An untouched grid is not saved; otherwise the picture is written and the
                    // gallery opens with id 1, which also finishes this screen.
                    if (isEmpty())
                        centerToast(getString(R.string.nothing_to_save));
                    else {
                        savePicture();
                        showGallery(1);
                    }
                }
                break;
        }
    }

    /**
     * Plays the pop_in_low animation on the tapped view, shortened to 200 ms so it finishes before
     * most follow-up screens appear.
     */
    private void animateClick(View v) {
        Animation animation = AnimationUtils.loadAnimation(PixelArtMakerActivity.this, R.anim.pop_in_low);
        animation.setDuration(200);
        v.startAnimation(animation);
    }

    /**
     * Sets the guard at once and posts its reset to the main looper, which is the thread that
     * reads it in onClick, 1000 ms later.
     */
    private void disableClicked() {
        isClicked = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                isClicked = false;
            }
        },  1000);
    }

    /**
     * Loads the active slot's color into the picker and shows or hides the popup. When showing,
     * the active history swatch is shrunk to 0.9 to mark it and the others are reset to full size.
     * col_history needs at least pickerHistory.length (five) children for the loop.
     */
    private void showColorPicker(int visibility) {
        // Keeps the index inside the five slots before it is used to index pickerHistory.
        if(history_index < 0 || history_index >= 5)
            history_index = 0;
        colorPicker.setColor(pickerHistory[history_index]);
        lay_popUpPicker.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            for (int i = 0; i < pickerHistory.length; i++) {
                if(i == history_index) {
                    col_history.getChildAt(i).setScaleX(0.9f);
                    col_history.getChildAt(i).setScaleY(0.9f);
                }else {
                    col_history.getChildAt(i).setScaleX(1f);
                    col_history.getChildAt(i).setScaleY(1f);
                }
            }
        }
    }

    /**
     * Opens the size popup with the number picker preset to the current size, so Save with no
     * change rebuilds at the same size.
     */
    private void showSizePicker() {
        lay_popUpSize.setVisibility(View.VISIBLE);
        numberPicker.setValue(size);
    }

    /**
     * Created in setUpColorPicker(); showColorPicker() and the swatch listeners use it, so setup
     * has to run first, as onCreate does.
     */
    public  ColorPicker colorPicker;

    /**
     * Starts the drawing color, the preview and the tint of the picker button from the active
     * slot, then places a new ColorPicker in picker_container. Each picker change overwrites the
     * active slot rather than adding one, and each history swatch tap switches the active slot. It
     * reads pickerHistory and the views, so it runs after initIds() and after pickerHistory is
     * filled.
     */
    private void setUpColorPicker() {
        iv_picked_color.setBackgroundColor(pickerHistory[history_index]);
        iv_picker_bg.setColorFilter(pickerHistory[history_index]);
        MyConstant.selected_color = pickerHistory[history_index];
        pickedColor = pickerHistory[history_index];
        colorPicker = new ColorPicker(PixelArtMakerActivity.this);
        // Each change updates the shared drawing color, the preview, the picker-button tint, the
        // active history slot and that slot's swatch, and marks that something was picked.
        colorPicker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int pick_color) {
                MyConstant.selected_color = pick_color;
                iv_picked_color.setBackgroundColor(pick_color);
                iv_picker_bg.setColorFilter(MyConstant.selected_color);
                pickedColor = pick_color;
                pickerHistory[history_index] = pick_color;
                ((ImageView)((FrameLayout)col_history.getChildAt(history_index)).getChildAt(0)).setColorFilter(pick_color);
                isCol_picked = true;
            }
        });

        // Clearing the container first keeps repeated setup from stacking a second picker.
        picker_container.removeAllViews();
        picker_container.addView(colorPicker);

        // Child i of col_history is a FrameLayout whose first child is the tinted ImageView for
        // slot i. The loop runs over the children but indexes pickerHistory, so col_history must
        // hold exactly five children.
        for (int i = 0; i < col_history.getChildCount(); i++) {
            // Copied into a final local because the anonymous listener below needs the loop index
            // as it was at creation.
            final int finalI = i;
            ((ImageView)((FrameLayout)col_history.getChildAt(i)).getChildAt(0)).setColorFilter(pickerHistory[i]);
            // Tapping swatch i makes slot i active, loads its color into the picker and commits it
            // as the drawing color at once, then marks the swatch as selected the same way
            // showColorPicker() does.
            col_history.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   animateClick(v);
                    mediaPlayer.playClickSound();
                    colorPicker.setColor(pickerHistory[finalI]);
                    history_index = finalI;
                    pickedColor = MyConstant.selected_color = pickerHistory[history_index];
                    iv_picked_color.setBackgroundColor(MyConstant.selected_color);
                    iv_picker_bg.setColorFilter(MyConstant.selected_color);
                    manual_color = true;
                    iv_picked_color.setImageResource(R.drawable.circle_check);
                    adapter.notifyDataSetChanged();
                    for (int j = 0; j < pickerHistory.length; j++) {
                        if(j == history_index) {
                            col_history.getChildAt(j).setScaleX(0.9f);
                            col_history.getChildAt(j).setScaleY(0.9f);
                        }else {
                            col_history.getChildAt(j).setScaleX(1f);
                            col_history.getChildAt(j).setScaleY(1f);
                        }
                    }

                }
            });
        }
    }
    /**
     * Toggles the zoom flag; the icon shows zoom_out while zoomed in and zoom_in otherwise, so it
     * offers the opposite action.
     */
    public  void setZoom(){
        if(zoom){
            iv_zoom.setImageResource(R.drawable.zoom_in);
            zoom = false;
        }
        else{
            iv_zoom.setImageResource(R.drawable.zoom_out);
            zoom = true;
        }
    }

    /**
     * Shows the size, stores it (the parameter shadows the field), and builds a new size x size
     * MakerView. When editing a file, the stored picture is loaded into it. The new view replaces
     * whatever drawing_board held.
     */
    private void setUpDrawingBoard(int size) {
        tv_size.setText(String.valueOf(size));
        this.size = size;
        makerView = new MakerView(this, null);
        makerView.setNumColumns(size);
        makerView.setNumRows(size);
        // An empty filePath means a new picture; any other value is an existing file whose pixels
        // are copied into the board.
        if(!filePath.equals("")){
            makerView.setPicture(getPictureGrid(filePath));
        }
        drawing_board.removeAllViews();
        drawing_board.addView(makerView);

    }

    /**
     * Fills the palette with 28 fixed resource colors in display order (color1..color5, skin,
     * color6..color24, light_grey, color25, color26). A new adapter is built on each call and set
     * on the list.
     */
    private void loadColors()
    {
        colList.clear();
        colList.add(getResources().getColor(R.color.color1));
        colList.add(getResources().getColor(R.color.color2));
        colList.add(getResources().getColor(R.color.color3));
        colList.add(getResources().getColor(R.color.color4));
        colList.add(getResources().getColor(R.color.color5));
        colList.add(getResources().getColor(R.color.skin));
        colList.add(getResources().getColor(R.color.color6));
        colList.add(getResources().getColor(R.color.color7));
        colList.add(getResources().getColor(R.color.color8));
        colList.add(getResources().getColor(R.color.color9));
        colList.add(getResources().getColor(R.color.color10));
        colList.add(getResources().getColor(R.color.color11));
        colList.add(getResources().getColor(R.color.color12));
        colList.add(getResources().getColor(R.color.color13));
        colList.add(getResources().getColor(R.color.color14));
        colList.add(getResources().getColor(R.color.color15));
        colList.add(getResources().getColor(R.color.color16));
        colList.add(getResources().getColor(R.color.color17));
        colList.add(getResources().getColor(R.color.color18));
        colList.add(getResources().getColor(R.color.color19));
        colList.add(getResources().getColor(R.color.color20));
        colList.add(getResources().getColor(R.color.color21));
        colList.add(getResources().getColor(R.color.color22));
        colList.add(getResources().getColor(R.color.color23));
        colList.add(getResources().getColor(R.color.color24));
        colList.add(getResources().getColor(R.color.light_grey));
        colList.add(getResources().getColor(R.color.color25));
        colList.add(getResources().getColor(R.color.color26));
        adapter = new MakerColorAdapter(this, colList);
        recyclerView.setAdapter(adapter);



    }
    /**
     * Looks up every view of the main layout, so it must run right after setContentView and before
     * any method that touches these fields. It also registers this activity as the click listener
     * and sets up the palette list and number picker.
     */
    private void initIds() {
        iv_back = findViewById(R.id.back);
        iv_music = findViewById(R.id.music);
        iv_zoom = findViewById(R.id.zoom);
        iv_tick = findViewById(R.id.tick);
        iv_picked_color = findViewById(R.id.picked_color);
        iv_picker_bg = findViewById(R.id.bg_col_picker);
        col_picker = findViewById(R.id.col_picker);
        tv_size = findViewById(R.id.size);
        drawing_board = findViewById(R.id.drawing_board);
        recyclerView = findViewById(R.id.recyclerView);
        lay_popUpSize = findViewById(R.id.lay_popUpSize);
        numberPicker = findViewById(R.id.num_picker);
        close_size = findViewById(R.id.close_sizeSelector);
        save_size = findViewById(R.id.save_size);
        lay_popUpPicker = findViewById(R.id.lay_popUpPicker);
        picker_container = findViewById(R.id.picker_container);
        iv_close_picker = findViewById(R.id.close_picker);
        col_history = findViewById(R.id.col_history);

        //setting click listeners
        iv_back.setOnClickListener(this);
        // Each view registered here has a case in onClick, keyed by its id.
        iv_music.setOnClickListener(this);
        iv_zoom.setOnClickListener(this);
        iv_tick.setOnClickListener(this);
        iv_picked_color.setOnClickListener(this);
        col_picker.setOnClickListener(this);
        close_size.setOnClickListener(this);
        iv_close_picker.setOnClickListener(this);
        tv_size.setOnClickListener(this);
        save_size.setOnClickListener(this);
        // Horizontal, non-reversed layout, so the palette scrolls sideways in the order
        // loadColors() adds the colors.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        //setting base values
        numberPicker.setMinValue(10);
        numberPicker.setMaxValue(50);
    }

    /**
     * musicOn holds the stored "music on" setting, and playback starts only when it is true. The
     * isPlaying check makes repeated calls from onResume and the dialog harmless. Volume is
     * re-read from preferences on each start, e.g. a stored level of 7 gives 0.7.
     */
    public void startMainMusic(){
        musicOn = sharedPreference.getSettingMusic(this);
        if(mPlayer1 != null && !mPlayer1.isPlaying() && musicOn) {
            mPlayer1.setLooping(true);
            mPlayer1.start();
            mPlayer1.setVolume(sharedPreference.getVolMusic(this)/10f,sharedPreference.getVolMusic(this)/10f);
        }
    }

    /**
     * Same rules as startMainMusic() for the effect player: effectOn true means play, and the stored
     * level is divided by 10 for the volume.
     */
    public void startEffectMusic(){
        effectOn = sharedPreference.getSettingEffect(this);
        if (mPlayer2 != null && !mPlayer2.isPlaying() && effectOn) {
            mPlayer2.setLooping(true);
            mPlayer2.start();
            mPlayer2.setVolume(sharedPreference.getVolEffect(this)/10f, sharedPreference.getVolEffect(this)/10f);
        }
    }

    /**
     * Pauses only a player that exists and is playing, so it can be called freely from onPause,
     * the music switch and before a rebuild.
     */
    public void pauseMainMusic() {
        if (mPlayer1 != null && mPlayer1.isPlaying()) {
            mPlayer1.pause();
        }
    }

    /**
     * Same guard as pauseMainMusic() for the effect player.
     */
    public void pauseEffectMusic() {
        if (mPlayer2 != null && mPlayer2.isPlaying()) {
            mPlayer2.pause();
        }
    }

    /**
     * Counts the entries in the app-private "creator" directory where pictures are saved,
     * returning 0 when it is not a directory or cannot be listed.
     */
    private int getTotalPicture() {
        ContextWrapper cw = new ContextWrapper(this);

        File directory = cw.getDir("creator", Context.MODE_PRIVATE);

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if(files != null){
                if(files.length > 0)
                    return files.length;
            }
        }
        return 0;
    }

    /**
     * Writes the bitmap as PNG (the quality value does not affect PNG) into "creator" under the
     * given name, replacing any file of that name, and returns its absolute path, or null if an
     * IOException occurs.
     */
    private String saveToStorage(Bitmap source,String name) {
        ContextWrapper cw = new ContextWrapper(this);
        File path = cw.getDir("creator", Context.MODE_PRIVATE);
        File mypath = new File(path, name);
        try {
            OutputStream fos = new FileOutputStream(mypath);
            source.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return mypath.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A cell value of 0 means never painted. The scan stops at the first non-zero cell, so the
     * grid counts as empty only when every cell is 0. The board is square, so the row count bounds
     * both loops.
     */
    private boolean isEmpty() {
        for (int r = 0; r < makerView.getNumRows(); ++r) {
            for (int c = 0; c < makerView.getNumRows(); ++c) {
                Log.d("EMPTY_CHECK",r + " : "+ c);
                Log.d("EMPTY_CHECK",""+ makerView.list[r][c]);
                if (makerView.list[r][c] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the grid into a size x size ARGB bitmap, writing cell [r][c] to pixel x = r, y = c,
     * the same layout getPictureGrid() reads back. Unpainted cells (0) and white cells both become
     * opaque white, e.g. a 0 cell is stored as Color.WHITE, so the saved image has no transparent
     * pixels.
     */
    private void savePicture() {
        Bitmap bitmap = Bitmap.createBitmap(size,size, Bitmap.Config.ARGB_8888);
        for (int r = 0; r < size; ++r) {
            for (int c = 0; c < size; ++c) {
                if(makerView.list[r][c] == Color.WHITE)
                    bitmap.setPixel(r,c,Color.WHITE);
                else if(makerView.list[r][c] == 0)
                    bitmap.setPixel(r,c,Color.WHITE);
                else
                    bitmap.setPixel(r,c,makerView.list[r][c]);
            }
        }
        // A new picture gets a name built from the current date and time, each part zero-padded,
        // e.g. 2024-03-09 9:05:07 gives "20240309_090507", so no two seconds share a name.
        // saveToStorage() overwrites any existing file with the same name in "creator". An
        // existing picture keeps its file name, so the update replaces it in place.
        if(filePath.equals("")) {
            // Time.format uses the device's current time zone here, so the name reflects local
            // time.
            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();
            String path = saveToStorage(bitmap, now.format("%Y%m%d_%H%M%S"));
            if (path != null)
                Toast.makeText(this, "File saved", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "failed to save file", Toast.LENGTH_SHORT).show();
        }else{
            String name = new File(filePath).getName();
            String path = saveToStorage(bitmap,name);
            if (path != null)
                Toast.makeText(this, "Updated", Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, "failed to save file", Toast.LENGTH_SHORT).show();
        }
    }

    private void setAd(){
        // A subscriber gets no banner and the container is hidden; anyone else gets the banner
        // loaded into it. myAdView must already exist, as onCreate ensures.
        adContainerView = findViewById(R.id.adViewTop);
        if(!sharedPreference.getIsSubscribed(getApplicationContext()))
            myAdView.SetAD(adContainerView);
        else
            adContainerView.setVisibility(View.GONE);
    }

    public void dialogQuit(){
        // The dialog is eight ninths of the screen width wide and two thirds of that
        // tall, e.g. 1080 gives 960 x 640.
        int screenWidth = DisplayManager.getScreenWidth(this);
        // Integer division is used, so the result rounds down on widths that are not multiples of
        // nine.
        int w = screenWidth - (screenWidth/9);
        int h = (w - (w/3));

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = h;
        layoutParams.width = w;
        layoutParams.gravity = Gravity.CENTER;


        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a tap outside or the back key leaves it open; only yes, no or close
        // dismiss it.
        dialog.setCancelable(false);
        // not focusable while showing, so the hidden navigation bar stays hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // The dialog_save layout is reused for the quit question; its message text is replaced
        // below.
        dialog.setContentView(R.layout.dialog_save);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(layoutParams);

        TextView tv = dialog.findViewById(R.id.msg);
        Button yes = dialog.findViewById(R.id.yes);
        Button no = dialog.findViewById(R.id.no);
        ImageView close = dialog.findViewById(R.id.close);

        tv.setText(getString(R.string.quit));

        // Yes closes the dialog and leaves through redirectToRecent(); no and close only dismiss
        // it.
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                redirectToRecent();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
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
        // The flag is cleared only after show() so the dialog can take focus again once it is on
        // screen.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Opens the gallery with the given id in DATA, finishes this screen without a transition
     * animation, and then asks Interstitial to show an ad with this activity.
     */
    public void showGallery(int id) {

        Intent i = new Intent(PixelArtMakerActivity.this, GalleryActivity.class);
        i.putExtra("DATA", id);
        startActivity(i);
        finish();
        overridePendingTransition(0, 0);
        Interstitial.showInterstitial(this);
    }

    /**
     * A new picture returns to the library tab and resets MyConstant.isAdshown first; an edited
     * picture returns to the gallery with DATA 1, matching where it was opened from. Either way
     * this screen finishes.
     */
    private void redirectToRecent() {
        Intent i;
        if(filePath.equals("")){
            MyConstant.isAdshown = false;
            i = new Intent(PixelArtMakerActivity.this, TabActivity.class);
            i.putExtra(MyConstant.KEY_CATEGORY,MyConstant.CAT_LIBRARY);
        }
        else {
            i = new Intent(PixelArtMakerActivity.this, GalleryActivity.class);
            i.putExtra("DATA", 1);
        }

        startActivity(i);
        finish();
    }

    /**
     * Decodes the saved PNG and copies each pixel into grid[x][y], so a 30 x 30 file gives a 30 x
     * 30 grid of ARGB values. The file at filePath must be a decodable image.
     */
    private  int[][] getPictureGrid(String filePath){
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);

        // The loops below run the outer index over the width (x) and the inner one over the
        // height (y), which matches grid[w][h].
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int grid[][] = new int[w][h];

        for (int r = 0; r < w; ++r) {
            for (int c = 0; c < h; ++c) {
                grid[r][c] = bitmap.getPixel(r,c);
            }
        }
        return grid;
    }

    //To initialize main bg music
    private void initializeMainMusic(){
        // The old player is released before it is replaced so its native resources are freed.
        // Stored index 0 uses the bundled raw track; any other index reads the downloaded file
        // from getMainMusic(). Any exception during setup is logged and the player is left as it
        // stands.
        if(mPlayer1 != null) mPlayer1.release();
        try{
            if(sharedPreference.getMainMusicIndex(this) == 0) {
                mPlayer1 = MediaPlayer.create(this, R.raw.main_bg);
            }else{
                mPlayer1 = new MediaPlayer();
                mPlayer1.setDataSource(getMainMusic());
            }
            // The stream type is set before prepare(), as MediaPlayer requires for it to take
            // effect.
            mPlayer1.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer1.prepare();
        }catch (Exception e) {
            Log.d("MUSIC_PLAYER", "instializeMainMusic: "+e);
        }
    }
    //To initialize effect music
    private void initializeEffectMusic(){
        // Same flow as initializeMainMusic() for the effect player, with raw thunders as the
        // bundled track; exceptions are ignored without logging.
        if(mPlayer2 != null) mPlayer2.release();
        try{
            if(sharedPreference.getMainEffectIndex(this) == 0) {
                mPlayer2 = MediaPlayer.create(this, R.raw.thunders);
            }else{
                mPlayer2 = new MediaPlayer();
                mPlayer2.setDataSource(getEffectMusic());
            }
            mPlayer2.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer2.prepare();
        }catch (Exception ignored) {
        }
    }

    /**
     * Maps the stored index to a file in the "main" directory, e.g. index 3 gives mainSound[2],
     * "Happy_Melody.mp3". Callers use it only when the index is not 0, since 0 would index -1.
     */
    private String getMainMusic() {
        ContextWrapper cw = new ContextWrapper(this);
        File path = cw.getDir(dir_main, Context.MODE_PRIVATE);
        File mypath = new File(path, mainSound[sharedPreference.getMainMusicIndex(this)-1]);
        Log.d("MUSIC_TEST", "getMainMusic: "+mypath.getAbsolutePath());
        return mypath.getAbsolutePath();
    }
    /**
     * Same mapping for effects, e.g. stored index 2 gives effectSound[1], "Creek.mp3", in the
     * "effects" directory.
     */
    private String getEffectMusic() {
        ContextWrapper cw = new ContextWrapper(this);
        File path = cw.getDir(dir_effect, Context.MODE_PRIVATE);
        File mypath = new File(path, effectSound[sharedPreference.getMainEffectIndex(this)-1]);
        return mypath.getAbsolutePath();
    }

    /**
     * Builds the sound dialog: the dialog is as wide as the screen and one third taller, e.g. 1080
     * gives 1080 x 1440. It shows the current track names, tile states, volumes and on/off
     * switches from the stored settings, then attaches listeners that save each change and rebuild
     * or pause the players.
     */
    private void dialogMusic() {
        int w = DisplayManager.getScreenWidth(this);
        int h = w+(w/3);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = h;
        layoutParams.width = w;
        layoutParams.gravity = Gravity.CENTER;


        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // not focusable while showing, so the hidden navigation bar stays hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_music_player);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(layoutParams);

        // Check boxes acting as on/off switches for main music and effects.
        CheckBox sw_music = dialog.findViewById(R.id.sw_music);
        CheckBox sw_effect = dialog.findViewById(R.id.sw_effect);

        // Tile rows: child 0 of each is the bundled track, children 1.. are the downloadable ones
        // in array order.
        LinearLayout part_music = dialog.findViewById(R.id.list_music);
        LinearLayout part_effect = dialog.findViewById(R.id.list_effect);

        ImageView iv_close = dialog.findViewById(R.id.close);

        // Volume bars; the stored level is divided by 10 to get the player volume.
        SeekBar vol_m = dialog.findViewById(R.id.vol_main);
        SeekBar vol_b = dialog.findViewById(R.id.vol_effect);

        // music0 is the bundled track and music1..music9 map to mainSound[0..8].
        FrameLayout music0 = dialog.findViewById(R.id.music0);
        FrameLayout music1 = dialog.findViewById(R.id.music1);
        FrameLayout music2 = dialog.findViewById(R.id.music2);
        FrameLayout music3 = dialog.findViewById(R.id.music3);
        FrameLayout music4 = dialog.findViewById(R.id.music4);
        FrameLayout music5 = dialog.findViewById(R.id.music5);
        FrameLayout music6 = dialog.findViewById(R.id.music6);
        FrameLayout music7 = dialog.findViewById(R.id.music7);
        FrameLayout music8 = dialog.findViewById(R.id.music8);
        FrameLayout music9 = dialog.findViewById(R.id.music9);

        // effect1 is the bundled track and effect2..effect9 map to effectSound[0..7], so effect
        // tiles are numbered one higher than their stored index.
        FrameLayout effect1 = dialog.findViewById(R.id.effect1);
        FrameLayout effect2 = dialog.findViewById(R.id.effect2);
        FrameLayout effect3 = dialog.findViewById(R.id.effect3);
        FrameLayout effect4 = dialog.findViewById(R.id.effect4);
        FrameLayout effect5 = dialog.findViewById(R.id.effect5);
        FrameLayout effect6 = dialog.findViewById(R.id.effect6);
        FrameLayout effect7 = dialog.findViewById(R.id.effect7);
        FrameLayout effect8 = dialog.findViewById(R.id.effect8);
        FrameLayout effect9 = dialog.findViewById(R.id.effect9);

        // Labels that show the selected track's name, or "None" when that sound is switched off.
        TextView tv_effect = dialog.findViewById(R.id.txt_effect);
        TextView tv_music = dialog.findViewById(R.id.txt_music);
        //setting ui
        if(sharedPreference.getMainMusicIndex(this) == 0){
            // Index 0 is the bundled track, which has a fixed display name instead of an array
            // entry.
            tv_music.setText("Soft Piano");
        }else{
            // A display name comes from the file name with underscores turned into spaces and the
            // extension removed, e.g. "Happy_Melody.mp3" becomes "Happy Melody".
            String name = mainSound[sharedPreference.getMainMusicIndex(this)-1].replace("_"," ");
            if(name.contains(".mp3"))
                name = name.replace(".mp3","");
            else if(name.contains(".ogg"))
              name = name.replace(".ogg","");

            tv_music.setText(name);
        }

        // Same naming for the effect label, with the fixed name for bundled index 0.
        if(sharedPreference.getMainEffectIndex(this) == 0){
            tv_effect.setText("Thunders");
        }else{
            String name = effectSound[sharedPreference.getMainEffectIndex(this)-1].replace("_"," ");
            if(name.contains(".mp3"))
                name = name.replace(".mp3","");
            else if(name.contains(".ogg"))
                name = name.replace(".ogg","");

            tv_effect.setText(name);
        }
        // Each tile is four fifths of one fifth of the dialog width, e.g. 1080 gives 216 and 216 -
        // 43 = 173 pixels square.
        int size = w/5;
        for (int i = 0; i < part_music.getChildCount(); i++) {
            part_music.getChildAt(i).getLayoutParams().height = size-(size/5);
            part_music.getChildAt(i).getLayoutParams().width = size-(size/5);
        }

        for (int i = 0; i < part_effect.getChildCount(); i++) {
            part_effect.getChildAt(i).getLayoutParams().height = size-(size/5);
            part_effect.getChildAt(i).getLayoutParams().width = size-(size/5);
        }

        for (int i = 0; i < mainSound.length; i++) {
            // Tile i+1 belongs to mainSound[i]; its background is cleared here and the selected
            // tile is highlighted after the loop.
            FrameLayout frm = (FrameLayout)part_music.getChildAt(i+1);
            frm.setBackgroundResource(0);

            // Child 1 of a tile is its download icon and child 2 its progress view (as passed to
            // downloadFIle). A track already on disk hides the icon, so a visible icon means a tap
            // will start a download.
            if(isSoundExist(mainSound[i],dir_main))
                frm.getChildAt(1).setVisibility(View.INVISIBLE);

            // Subscribers see a different icon, matching the fact that their taps download
            // directly with no ad.
            if(sharedPreference.getIsSubscribed(this)){
                ((ImageView)frm.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            }else{
                ((ImageView)frm.getChildAt(1)).setImageResource(R.drawable.sound_download);
            }
        }
        // The stored index equals the tile's child position, since child 0 is the bundled track,
        // e.g. index 4 highlights music4.
        part_music.getChildAt(sharedPreference.getMainMusicIndex(this)).setBackgroundResource(R.drawable.bg_blue_border2);

        // Same tile setup for effects: tile i+1 belongs to effectSound[i].
        for (int i = 0; i < effectSound.length; i++) {
            FrameLayout frm = (FrameLayout)part_effect.getChildAt(i+1);
            frm.setBackgroundResource(0);

            if(isSoundExist(effectSound[i],dir_effect))
                frm.getChildAt(1).setVisibility(View.INVISIBLE);

            if(sharedPreference.getIsSubscribed(this)){
                ((ImageView)frm.getChildAt(1)).setImageResource(R.drawable.sound_download_premium);
            }else{
                ((ImageView)frm.getChildAt(1)).setImageResource(R.drawable.sound_download);
            }
        }
        // The stored effect index is also a child position, so index 0 highlights effect1 and
        // index 3 highlights effect4.
        part_effect.getChildAt(sharedPreference.getMainEffectIndex(this)).setBackgroundResource(R.drawable.bg_blue_border2);
        // The bars start at the stored levels; a stored 7 shows as 7 and plays at 0.7.
        vol_m.setProgress(sharedPreference.getVolMusic(this));
        vol_b.setProgress(sharedPreference.getVolEffect(this));
        // The switches are set before their listeners are attached below, so showing the stored
        // state does not fire the save, start or pause logic.
        sw_music.setChecked(sharedPreference.getSettingMusic(this));
        sw_effect.setChecked(sharedPreference.getSettingEffect(this));

        // With music switched off, every music tile is disabled and faded to 0.3 alpha, so no
        // track can be chosen until the switch is turned back on.
        if(!sharedPreference.getSettingMusic(this)){
            tv_music.setText("None");
            for (int i = 0; i < part_music.getChildCount(); i++) {
                part_music.getChildAt(i).setEnabled(false);
                part_music.getChildAt(i).setAlpha(0.3f);
            }
        }
        if(!sharedPreference.getSettingEffect(this)){
            tv_effect.setText("None");
            for (int i = 0; i < part_effect.getChildCount(); i++) {
                part_effect.getChildAt(i).setEnabled(false);
                part_effect.getChildAt(i).setAlpha(0.3f);
            }
        }

        vol_m.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Each move applies at once and is saved, e.g. progress 4 gives volume 0.4.
                // mPlayer1 must exist, as initializeMainMusic() in onCreate ensures.
                mPlayer1.setVolume((float)progress/10,(float)progress/10);
                sharedPreference.saveVolMusic(PixelArtMakerActivity.this,progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the stored value is applied again, so the player ends at whatever
                // level was last saved.
                mPlayer1.setVolume((float)sharedPreference.getVolMusic(PixelArtMakerActivity.this)/10,(float)sharedPreference.getVolMusic(PixelArtMakerActivity.this)/10);
            }
        });
        // Same handling for the effect bar and mPlayer2.
        vol_b.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                mPlayer2.setVolume((float)progress/10,(float)progress/10);
                sharedPreference.saveVolEffect(PixelArtMakerActivity.this,progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mPlayer2.setVolume((float)sharedPreference.getVolEffect(PixelArtMakerActivity.this)/10,(float)sharedPreference.getVolEffect(PixelArtMakerActivity.this)/10);
            }
        });
        sw_music.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The setting is saved before startMainMusic(), which reads it back; in the other
                // order the music would not start.
                sharedPreference.saveSettingMusic(PixelArtMakerActivity.this,b);
                if (b) {
                    for (int i = 0; i < part_music.getChildCount(); i++) {
                        part_music.getChildAt(i).setEnabled(true);
                        part_music.getChildAt(i).setAlpha(1);
                    }
                    // Only starts if the player is idle, so turning the switch on while music
                    // plays changes nothing.
                    startMainMusic();
                    if(sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this) == 0)
                        tv_music.setText("Soft Piano");
                    else {
                        String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                        if(name.contains(".mp3"))
                            name = name.replace(".mp3","");
                        else if(name.contains(".ogg"))
                            name = name.replace(".ogg","");

                        tv_music.setText(name);
                    }
                } else {
                    for (int i = 0; i < part_music.getChildCount(); i++) {
                        part_music.getChildAt(i).setEnabled(false);
                        part_music.getChildAt(i).setAlpha(0.3f);
                    }
                    tv_music.setText("None");
                    pauseMainMusic();
                }
            }
        });
        // Same flow as the music switch for effects: save, enable or disable the tiles, then start
        // or pause and update the label.
        sw_effect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sharedPreference.saveSettingEffect(PixelArtMakerActivity.this,b);
                if (b) {
                    for (int i = 0; i < part_effect.getChildCount(); i++) {
                        part_effect.getChildAt(i).setEnabled(true);
                        part_effect.getChildAt(i).setAlpha(1);
                    }
                    startEffectMusic();
                    if(sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this) == 0)
                        tv_effect.setText("Thunders");
                    else {
                        String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                        if(name.contains(".mp3"))
                            name = name.replace(".mp3","");
                        else if(name.contains(".ogg"))
                            name = name.replace(".ogg","");

                        tv_effect.setText(name);
                    }
                } else {
                    for (int i = 0; i < part_effect.getChildCount(); i++) {
                        part_effect.getChildAt(i).setEnabled(false);
                        part_effect.getChildAt(i).setAlpha(0.3f);
                    }
                    pauseEffectMusic();
                    tv_effect.setText("None");
                }
            }
        });

        //setting click listeners
        music0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                // The bundled track is always present, so it is selected with no file check.
                // Pause, rebuild, start: initializeMainMusic() releases the old player and loads
                // the new source, and startMainMusic() plays it only if music is switched on.
                sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,0);
                music0.setBackgroundResource(R.drawable.bg_blue_border2);
                music1.setBackgroundResource(0);
                music2.setBackgroundResource(0);
                music3.setBackgroundResource(0);
                music4.setBackgroundResource(0);
                music5.setBackgroundResource(0);
                music6.setBackgroundResource(0);
                music7.setBackgroundResource(0);
                music8.setBackgroundResource(0);
                music9.setBackgroundResource(0);
                pauseMainMusic();
                initializeMainMusic();
                startMainMusic();
                tv_music.setText("Soft Piano");
            }
        });

        // A downloaded track is selected the same way as the bundled one. A missing one is
        // downloaded at once for a subscriber, or offered through the reward dialog otherwise,
        // with downloadSound set so the reward leads to a download. A finished download does not
        // select the track; the user taps the tile again.
        music1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                // The check is made at tap time against the file on disk, not the icon state, so a
                // file saved since the dialog opened is picked up.
                if(isSoundExist(mainSound[0],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,1);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(R.drawable.bg_blue_border2);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    // The label is built from the index just saved, so it matches the stored
                    // setting, e.g. index 1 shows "Heavenly".
                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[0],dir_main,music1.getChildAt(2),music1.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[0],dir_main,music1.getChildAt(2),music1.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[1], saved as index 2.
        music2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[1],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,2);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(R.drawable.bg_blue_border2);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[1],dir_main,music2.getChildAt(2),music2.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[1],dir_main,music2.getChildAt(2),music2.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[2], saved as index 3.
        music3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[2],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,3);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(R.drawable.bg_blue_border2);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[2],dir_main,music3.getChildAt(2),music3.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[2],dir_main,music3.getChildAt(2),music3.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[3], saved as index 4.
        music4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[3],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,4);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(R.drawable.bg_blue_border2);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[3],dir_main,music4.getChildAt(2),music4.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[3],dir_main,music4.getChildAt(2),music4.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[4], saved as index 5.
        music5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[4],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,5);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(R.drawable.bg_blue_border2);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[4],dir_main,music5.getChildAt(2),music5.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[4],dir_main,music5.getChildAt(2),music5.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[5], saved as index 6.
        music6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[5],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,6);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(R.drawable.bg_blue_border2);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[5],dir_main,music6.getChildAt(2),music6.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[5],dir_main,music6.getChildAt(2),music6.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[6], saved as index 7.
        music7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[6],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,7);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(R.drawable.bg_blue_border2);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[6],dir_main,music7.getChildAt(2),music7.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[6],dir_main,music7.getChildAt(2),music7.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[7], saved as index 8.
        music8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[7],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,8);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(R.drawable.bg_blue_border2);
                    music9.setBackgroundResource(0);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[7],dir_main,music8.getChildAt(2),music8.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[7],dir_main,music8.getChildAt(2),music8.getChildAt(1));
                    }
                }
            }
        });

        // Same as music1 for mainSound[8], saved as index 9, the last main track.
        music9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(mainSound[8],dir_main)){
                    sharedPreference.saveMainMusicIndex(PixelArtMakerActivity.this,9);
                    music0.setBackgroundResource(0);
                    music1.setBackgroundResource(0);
                    music2.setBackgroundResource(0);
                    music3.setBackgroundResource(0);
                    music4.setBackgroundResource(0);
                    music5.setBackgroundResource(0);
                    music6.setBackgroundResource(0);
                    music7.setBackgroundResource(0);
                    music8.setBackgroundResource(0);
                    music9.setBackgroundResource(R.drawable.bg_blue_border2);
                    pauseMainMusic();
                    initializeMainMusic();
                    startMainMusic();

                    String name = mainSound[sharedPreference.getMainMusicIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_music.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(mainSound[8],dir_main,music9.getChildAt(2),music9.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(mainSound[8],dir_main,music9.getChildAt(2),music9.getChildAt(1));
                    }
                }
            }
        });

        //setting click listeners
        effect1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                // effect1 is the bundled effect and stores index 0, with the same pause, rebuild
                // and start order as the music tiles.
                sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,0);
                effect1.setBackgroundResource(R.drawable.bg_blue_border2);
                effect2.setBackgroundResource(0);
                effect3.setBackgroundResource(0);
                effect4.setBackgroundResource(0);
                effect5.setBackgroundResource(0);
                effect6.setBackgroundResource(0);
                effect7.setBackgroundResource(0);
                effect8.setBackgroundResource(0);
                effect9.setBackgroundResource(0);
                pauseEffectMusic();
                initializeEffectMusic();
                startEffectMusic();
                tv_effect.setText("Thunders");
            }
        });

        // effect2 maps to effectSound[0] and stores index 1; a missing file goes to download or
        // the reward dialog, as with the music tiles.
        effect2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[0],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,1);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();

                    // The index is read back right after saving, so 1 gives effectSound[0], shown
                    // as "Birds".
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[0],dir_effect,effect2.getChildAt(2),effect2.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[0],dir_effect,effect2.getChildAt(2),effect2.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[1], saved as index 2.
        effect3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[1],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,2);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();

                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[1],dir_effect,effect3.getChildAt(2),effect3.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[1],dir_effect,effect3.getChildAt(2),effect3.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[2], saved as index 3.
        effect4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[2],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,3);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[2],dir_effect,effect4.getChildAt(2),effect4.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[2],dir_effect,effect4.getChildAt(2),effect4.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[3], saved as index 4.
        effect5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[3],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,4);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();

                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[3],dir_effect,effect5.getChildAt(2),effect5.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[3],dir_effect,effect5.getChildAt(2),effect5.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[4], saved as index 5.
        effect6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[4],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,5);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[4],dir_effect,effect6.getChildAt(2),effect6.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[4],dir_effect,effect6.getChildAt(2),effect6.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[5], saved as index 6.
        effect7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[5],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,6);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[5],dir_effect,effect7.getChildAt(2),effect7.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[5],dir_effect,effect7.getChildAt(2),effect7.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[6], saved as index 7.
        effect8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[6],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,7);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(R.drawable.bg_blue_border2);
                    effect9.setBackgroundResource(0);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[6],dir_effect,effect8.getChildAt(2),effect8.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[6],dir_effect,effect8.getChildAt(2),effect8.getChildAt(1));
                    }
                }
            }
        });

        // Same as effect2 for effectSound[7], saved as index 8, the last effect.
        effect9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                if(isSoundExist(effectSound[7],dir_effect)){
                    sharedPreference.saveMainEffectIndex(PixelArtMakerActivity.this,8);
                    effect1.setBackgroundResource(0);
                    effect2.setBackgroundResource(0);
                    effect3.setBackgroundResource(0);
                    effect4.setBackgroundResource(0);
                    effect5.setBackgroundResource(0);
                    effect6.setBackgroundResource(0);
                    effect7.setBackgroundResource(0);
                    effect8.setBackgroundResource(0);
                    effect9.setBackgroundResource(R.drawable.bg_blue_border2);
                    pauseEffectMusic();
                    initializeEffectMusic();
                    startEffectMusic();
                    String name = effectSound[sharedPreference.getMainEffectIndex(PixelArtMakerActivity.this)-1].replace("_"," ");
                    if(name.contains(".mp3"))
                        name = name.replace(".mp3","");
                    else if(name.contains(".ogg"))
                        name = name.replace(".ogg","");

                    tv_effect.setText(name);
                }
                else{
                    if(sharedPreference.getIsSubscribed(PixelArtMakerActivity.this))
                        downloadFIle(effectSound[7],dir_effect,effect9.getChildAt(2),effect9.getChildAt(1));
                    else{
                        downloadSound = true;
                        dialogRewardAd(effectSound[7],dir_effect,effect9.getChildAt(2),effect9.getChildAt(1));
                    }
                }
            }
        });

        // Closing only dismisses; every choice was already saved and applied as it was made.
        iv_close.setOnClickListener(new View.OnClickListener() {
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
     * Offers a rewarded video or a subscription for a locked track. The dialog is screen-wide and
     * three quarters as tall, e.g. 1080 gives 1080 x 810. The file, folder and tile views are
     * passed on so the download can run after the reward.
     */
    public void dialogRewardAd(final String file_name, final String dir, final View progress, final View downloadIcon) {
        int w = DisplayManager.getScreenWidth(this);
        int h = w-(w/4);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.height = h;
        layoutParams.width = w;
        layoutParams.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        // not focusable while showing, so the hidden navigation bar stays hidden
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setContentView(R.layout.dialog_bucket_fill_ad);
        ConstraintLayout lay = dialog.findViewById(R.id.bg_dialog);
        lay.setLayoutParams(layoutParams);

        ImageView close = dialog.findViewById(R.id.close);
        final Button watch_vdo = dialog.findViewById(R.id.watch_vdo);
        final Button subscribe = dialog.findViewById(R.id.subscribe);
        TextView tv = dialog.findViewById(R.id.tv_msg);

        // A non-null file name switches the message to the track-unlock text; with null the
        // layout's own text stays.
        if(file_name!=null){
            tv.setText(getResources().getString(R.string.get_this_music));
        }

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
                // The ad is requested before the dialog is dismissed; the reward result arrives
                // later through the listener in showRewardedVideo().
                showRewardedVideo(file_name, dir, progress, downloadIcon);
                dialog.dismiss();
            }
        });

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
                // Subscribing only opens the purchase screen; no download starts from here.
                startActivity(new Intent(PixelArtMakerActivity.this,InAppPurchaseActivity.class));
            }
        });
        dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    //To check if sound file exits or not
    private boolean isSoundExist(String name, String dir_name){
        // Only the file's presence in the app-private folder is checked, not its size or content,
        // so any file with that name counts as downloaded.
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(dir_name, Context.MODE_PRIVATE);
        File file = new File(directory,name);
        return file.exists();
    }

    /**
     * Writes the raw downloaded bytes into the app-private directory named folderName. Returns the
     * absolute path, or null if opening or writing the file throws IOException; a partly written
     * file is then removed, so the sound is not taken as downloaded.
     */
    private String saveFile(String fileName, String folderName, byte[] byteArray){//To save downloaded file data
        ContextWrapper cw = new ContextWrapper(this);
        File directory = cw.getDir(folderName, Context.MODE_PRIVATE);
        File file = new File(directory,fileName);
        // try-with-resources closes the stream before the catch block runs, so the delete there
        // acts on a closed file.
        try(OutputStream output = new FileOutputStream(file)){
            output.write(byteArray);

            return file.getAbsolutePath();
        }
        catch(IOException e){
            e.printStackTrace();
            file.delete();
        }

        return null;
    }

    //Download file from server
    private void downloadFIle(final String file_name, final String dir, final View progress, final View downloadIcon){
        // The spinner is shown and the download icon hidden while the request runs. On success
        // both stay hidden, which matches the hidden icon isSoundExist() gives a file already on
        // disk. On a network error or a failed write the icon comes back so the user can retry.
        progress.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.INVISIBLE);
        // The server path mirrors the local layout, e.g. folder "effects" and file "Creek.mp3" are
        // appended as "effects/Creek.mp3" to the content base URL.
        String url = MyConstant.contentUrl(mUrl) + dir +"/"+ file_name;
        Log.d("DOWNLOAD_TEST", "url: "+url);
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        // A null body leaves the views as they are; only a non-null body is
                        // written to disk.
                        if (response!=null) {
                            try {
                                downloadIcon.setVisibility(View.INVISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                String fullpath = saveFile(file_name,dir,response);
                                // A null path means saveFile() failed and removed the partial
                                // file, so the icon returns for another attempt.
                                if (fullpath == null)
                                    downloadIcon.setVisibility(View.VISIBLE);
                                Log.d("DOWNLOAD_TEST", "file downloaded: "+fullpath);
                            } catch (Exception e) {
                                downloadIcon.setVisibility(View.VISIBLE);
                                progress.setVisibility(View.INVISIBLE);
                                Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE");
                                e.printStackTrace();
                            }
                        }
                    }
                } ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors restore the icon and hide the spinner, leaving
                        // nothing on disk.
                        downloadIcon.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.INVISIBLE);
                        Log.d("DOWNLOAD_TEST", "UNABLE TO DOWNLOAD FILE "+error);
                    }
                }, null);
        // A fresh request queue is built for each download rather than shared, and stopped once
        // its request has ended.
        RequestQueue mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack());
        // The request is queued before the finish listener is added; both happen on the main
        // thread, where Volley also delivers responses.
        mRequestQueue.add(request);
        mRequestQueue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) mRequestQueue.stop(); });
    }

    /**
     * Shows the loaded rewarded ad and registers a listener for its outcome. Only OnClose acts on
     * a reward: it starts the pending download when downloadSound is set, otherwise it plays the
     * completion sound. The file and view arguments are kept by the listener for that download.
     */
    private void showRewardedVideo(final String file_name, final String dir, final View progress, final View downloadIcon) {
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
                // isRewarded is cleared before acting so a later close without a reward does
                // nothing.
                if (isRewarded) {
                    isRewarded = false;
                    // downloadSound is cleared here, so a later reward from another flow plays the
                    // completion sound instead of repeating this download.
                    if (downloadSound) {
                        downloadSound = false;
                        downloadFIle(file_name, dir, progress, downloadIcon);
                    } else {
                        mediaPlayer.playSound(R.raw.complete);
                        AnimationUtils.loadAnimation(PixelArtMakerActivity.this, R.anim.zoom_in);
                    }
                }
                // A new ad is requested after every close, rewarded or not, so one is ready for
                // the next tap.
                loadRewardedVideo();
            }

            @Override
            public void OnRewarded(RewardItem rewardItem) {
                isRewarded = true;
            }

            @Override
            public void OnNoVideoAds() {
                // No ad available: the user sees a centered message and the tile stays unchanged.
                CustomToast(getString(R.string.no_video));
            }
        });
    }
    /**
     * Asks RewardedVideoAd to prepare an ad with this activity; called from onCreate and after
     * each close.
     */
    private void loadRewardedVideo() {
        RewardedVideoAd.createAd(this);
    }

    @Override
    public void onBackPressed() {
       // Back never leaves directly: it always opens the quit dialog, and only its yes button
       // navigates away.
       dialogQuit();
    }
    /**
     * Standard toast moved to the screen center; used for the nothing-to-save message.
     */
    private void centerToast(String msg) {
        Toast toast = Toast.makeText(this,msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pixel_art_maker);
        // A SharedPreference helper is created only if none exists yet.
        if(sharedPreference == null)
            sharedPreference = new SharedPreference();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Five history slots, all light grey, so a fresh picker starts from that color.
        pickerHistory = new int[]{getResources().getColor(R.color.light_grey), getResources().getColor(R.color.light_grey), getResources().getColor(R.color.light_grey), getResources().getColor(R.color.light_grey), getResources().getColor(R.color.light_grey)};
        mediaPlayer = new MyMediaPlayer(this);
        zoom = false;
        history_index = 0;

        // The starting intent must carry an extras bundle; KEY_PICTURE is the file to edit, and a
        // missing key gives "" for a new picture.
        filePath = getIntent().getExtras().getString("KEY_PICTURE","");
        isFromMain = getIntent().getExtras().getBoolean("KEY_ACTIVITY",true);
        // Views first, then the palette adapter, then the picker, which uses both the views and
        // pickerHistory.
        initIds();
        loadColors();
        setUpColorPicker();
        if(filePath.equals(""))
            setUpDrawingBoard(25);
        else{
            // The file is decoded here only to read its height, which becomes the board size; a 30
            // x 30 picture gives size 30. The size control is disabled and dimmed because an
            // existing picture keeps its dimensions.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            tv_size.setEnabled(false);
            tv_size.setAlpha(0.5f);
            setUpDrawingBoard(bitmap.getHeight());
        }
        // Each player is built before its start call, since the start methods skip a null player.
        initializeMainMusic();
        startMainMusic();
        initializeEffectMusic();
        startEffectMusic();
        //setting base values
        lay_popUpSize.setVisibility(View.GONE);
        lay_popUpPicker.setVisibility(View.GONE);

        // The banner helper must exist before setAd() uses it.
        myAdView = new BannerAd(this);
        MobileAds.initialize(this);
        setAd();
        // An ad is requested up front so the reward dialog's watch button has one to show.
        loadRewardedVideo();
        firebaseAnalytics.setUserProperty("User_category", "CREATOR");

    }

    /**
     * Both loops pause while the screen is not in front; onResume restarts them if their settings
     * allow.
     */
    @Override
    public void onPause() {
        super.onPause();
        pauseMainMusic();
        pauseEffectMusic();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the navigation bar each time the screen returns, then resumes the loops, each only
        // if its setting is on and it is not already playing.
        HideNavigation.hideBackButtonBar(this);
        startMainMusic();
        startEffectMusic();
    }

    /**
     * Both players are released with the screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mPlayer1 != null) mPlayer1.release();
        if(mPlayer2 != null) mPlayer2.release();
    }
}
