/*
 * Each call builds a new MediaPlayer for one raw resource and releases it when playback ends, so
 * sounds from quick taps can overlap.
 */
package com.fenlebex.pixelart.colorbynumber.media;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

// Short click and effect sounds from res/raw; silent while the sound setting is off.
public class MyMediaPlayer {

    private Context mCtx;
    private SharedPreference sharedPreference;

    public MyMediaPlayer(Context context) {
        this.mCtx = context;
        this.sharedPreference = new SharedPreference();
    }

    public void playClickSound() {
        playSound(R.raw.click);
    }

    public void playSound(int rawRes) {
        // The setting is read on every call, so turning sound off takes effect at once.
        if (!sharedPreference.getSettingSound(mCtx))
            return;
        try {
            MediaPlayer player = MediaPlayer.create(mCtx, rawRes);
            // create returns null when the resource can't be prepared, and the sound is then
            // skipped.
            if (player == null)
                return;
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
