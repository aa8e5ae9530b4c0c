/*
 * Downloads a reward picture named by the launching intent, saves it privately, shows it as a
 * pixel grid, and lets the user open it for colouring. onCreate picks the base URL, reads the
 * FILE_NAME extra and binds the views, which leaves the start button disabled. It then downloads
 * through Volley when a network is available, and otherwise shows a retry dialog. A successful
 * response is written as a PNG, decoded back from disk, shown with particles and a sound, and the
 * start button is enabled. Start sets MyConstant.pic_directory and opens DrawActivity with the
 * saved path. Download errors and offline retries loop back into the retry dialog.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.customview.PixelDrawing;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.tools.NetworkStats;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.plattysoft.leonids.ParticleSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RewardDialogActivity extends AppCompatActivity implements View.OnClickListener {

    public Bitmap myBitmap;
    public String filename;

    /**
     * Folder appended to the base URL. It is also the private directory name and the file-name
     * prefix for the saved copy.
     */
    private String pic_directory = "dailypic";
    /**
     * Always replaced in onCreate by the scheme-specific base URL after it passes through
     * MyConstant.contentUrl.
     */
    private String file_url = "http://pictures.example/wp-content/uploads/ColorByNumber/";

    public Button iv_claim;
    public ImageView iv_close, iv_gift;
    public LinearLayout pic_conatiner;
    public MyMediaPlayer myMediaPlayer;
    /**
     * Absolute path of the saved picture. It stays null until a download is written, and it is
     * what the start button passes to DrawActivity.
     */
    public String filepath;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title

        super.onCreate(savedInstanceState);
        // From API 30 the content is laid out behind the system bars; older versions use the
        // fullscreen flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getWindow().setDecorFitsSystemWindows(false);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_reward_dialog);

        // KitKat and older use http, newer versions use https; both results then pass through
        // MyConstant.contentUrl.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            file_url = "http://pictures.example/wp-content/uploads/ColorByNumber/";
        } else {
            file_url = "https://pictures.example/wp-content/uploads/ColorByNumber/";
        }
        file_url = MyConstant.contentUrl(file_url);
        myMediaPlayer = new MyMediaPlayer(this);
        // Requires the launching intent to carry extras with FILE_NAME, since getExtras() is
        // dereferenced directly.
        filename = getIntent().getExtras().getString("FILE_NAME");
        initIds();
        if (NetworkStats.isNetworkAvailable(this))
            downloadPicture(filename);
        else
            retryDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        HideNavigation.hideBackButtonBar(RewardDialogActivity.this);

    }

    /**
     * Each call builds its own request queue. The event listener stops that queue once its request
     * finishes, so retries do not leave earlier queues running.
     */
    private void downloadPicture(String filename) {
        String url = file_url + pic_directory + "/" + filename;
        RequestQueue queue = Volley.newRequestQueue(RewardDialogActivity.this);

        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Saved as "dailypic" + filename inside the private dailypic directory. A null
                // path (write failed) shows nothing and leaves the start button disabled.
                filepath = saveBitmapToInternalStorage(response, pic_directory + "" + filename, pic_directory);
                Log.d("Download_Testing", "path: " + filepath);

                if (filepath != null) {
                    myBitmap = BitmapFactory.decodeFile(filepath);
                    myMediaPlayer.playSound(R.raw.click);
                    showPicture(myBitmap);
                    iv_claim.setEnabled(true);
                    iv_claim.setText(getResources().getString(R.string.start));
                    Animation animation = AnimationUtils.loadAnimation(RewardDialogActivity.this, R.anim.zoomin_zoomout_coloringbook);
                    iv_claim.startAnimation(animation);
                }
            }

        }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Log.d("Download_Testing", "onErrorResponse: " + error.toString());
                // Any download error goes to the retry dialog instead of closing the screen.
                retryDialog();
            }
        });
        queue.add(imageRequest);
        queue.addRequestEventListener((finished, event) -> { if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) queue.stop(); });
    }


    private void initIds() {
        iv_claim = findViewById(R.id.start);
        pic_conatiner = findViewById(R.id.picture_container);
        iv_close = findViewById(R.id.back);
        iv_gift = findViewById(R.id.gift);
        iv_close.setOnClickListener(this);
        iv_claim.setOnClickListener(this);
        // The picture frame is a square of width/2 − width/15. For 1080 px: 540 − 72 = 468.
        int width = DisplayManager.getScreenWidth(this);
        int size = width / 2;
        size = size - width / 15;
        ((View) pic_conatiner.getParent()).getLayoutParams().height = size;
        ((View) pic_conatiner.getParent()).getLayoutParams().width = size;
        // Stays disabled until a download has been saved and shown, so start cannot send a null
        // path.
        iv_claim.setEnabled(false);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in_out_low);
        iv_gift.startAnimation(animation);
    }

    private void animateClicked(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        view.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        animateClicked(v);
        myMediaPlayer.playClickSound();
        switch (v.getId()) {

            case R.id.back:
                onBackPressed();
                break;

            case R.id.start:
                // Sets the shared picture directory before DrawActivity starts. finish() comes
                // first so this screen is not left behind it on the back stack.
                MyConstant.pic_directory = "exclusive";
                finish();
                Intent intent2 = new Intent(RewardDialogActivity.this, DrawActivity.class);
                intent2.putExtra("KEY_PICTURE", filepath);
                intent2.putExtra("KEY_ACTIVITY", true);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * getDir creates the directory if needed (Android names it with an app_ prefix). PNG is
     * lossless, so the quality value 100 has no effect. Returns the absolute path, or null on
     * IOException; the stream is closed by try-with-resources.
     */
    private String saveBitmapToInternalStorage(Bitmap bitmap, String fileName, String pic_directory) {
        ContextWrapper wrapper = new ContextWrapper(this);
        File file = wrapper.getDir(pic_directory, MODE_PRIVATE);
        file = new File(file, fileName);
        try (OutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private void showPicture(Bitmap myBitmap) {
        pic_conatiner.setVisibility(View.VISIBLE);
        startOneShotParticle();
        // One grid column per bitmap pixel column and one row per pixel row. Removing old views
        // first means a later call replaces the picture instead of stacking it.
        PixelDrawing pixelDrawing = new PixelDrawing(this, null);
        pixelDrawing.setPicture(myBitmap);
        pixelDrawing.setNumColumns(myBitmap.getWidth());
        pixelDrawing.setNumRows(myBitmap.getHeight());
        pic_conatiner.removeAllViews();
        pic_conatiner.addView(pixelDrawing);
    }

    //Starts the Particle System
    private void startOneShotParticle() {
        // Plays the completion sound, then emits 20 particles at once from the picture container,
        // from a pool of up to 100 that each live 600 ms and fade out over the last 550 ms.
        myMediaPlayer.playSound(R.raw.complete);
        ParticleSystem particleSystem;
        particleSystem = new ParticleSystem(this, 100, R.drawable.spark_reddot, 600);
        particleSystem.setSpeedRange(0.15f, 0.35f).setFadeOut(550).oneShot(pic_conatiner, 20);
    }

    private int[][] getEmptyPicture(Bitmap bmp) {
        int[][] pic = new int[bmp.getHeight()][bmp.getWidth()];
        return pic;
    }

    private int[][] getPicture(Bitmap bmp) {
        int[][] pic = new int[bmp.getHeight()][bmp.getWidth()];

        for (int x = 0; x < bmp.getHeight(); x++)
            for (int y = 0; y < bmp.getWidth(); y++)
                pic[x][y] = bmp.getPixel(x, y);
        return pic;
    }


    /**
     * Not cancelable, so the user must choose. Retry checks the network again and either downloads
     * or reopens this same dialog, while back finishes the activity. Showing is skipped once the
     * activity is finishing.
     */
    private void retryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.dont_miss_reward));
        builder.setMessage(getString(R.string.reward_miss_msg));

        builder.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (NetworkStats.isNetworkAvailable(RewardDialogActivity.this))
                    downloadPicture(filename);

                else
                    retryDialog();

            }
        });

        builder.setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                onBackPressed();

            }
        });
        if (!this.isFinishing())
            builder.show();
    }

}
