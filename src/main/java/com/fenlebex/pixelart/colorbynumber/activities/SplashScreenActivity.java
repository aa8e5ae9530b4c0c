/*
 * Runs the launch screen. While a Lottie animation plays, it copies bundled drawables, and shape
 * JSON from assets, into app-private directories, connects billing, increments the session count
 * and sets analytics user properties. When the animation ends, it opens TabActivity in the library
 * category and finishes. Any exception thrown in onCreate skips straight to that same launch.
 * Image copies go through two writer thread pairs: one for flat category folders and one for story
 * subfolders. Each write call first joins that writer's previous thread, so onCreate blocks until
 * earlier copies finish.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.animation.Animator;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.billing.BillingListener;
import com.fenlebex.pixelart.colorbynumber.billing.IapBillingManager;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.utils.JsonManager;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SplashScreenActivity extends AppCompatActivity {

    public ImageView logo;
    public LottieAnimationView lottieAnimationView;

    public TextView tv_version;
    public FirebaseAnalytics firebaseAnalytics;
    public MyMediaPlayer mediaPlayer;


    /**
     * thread/runnable belong to the flat-folder writer, and thread2/runnable2 to the story writer.
     * They are volatile because the worker clears them while the main thread reads them.
     */
    public volatile Thread thread, thread2;
    public volatile Runnable runnable, runnable2;
    public SharedPreference sharedPreference;

    /**
     * Set in onPause and never reset, so a pause before the delayed sound fires silences it for
     * this activity.
     */
    public boolean isPaused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        try {
            // Skipping setup and jumping to TabActivity relies on this try block, because any
            // failure from here on lands in the catch below.
            mediaPlayer = new MyMediaPlayer(getApplicationContext());
            firebaseAnalytics = FirebaseAnalytics.getInstance(SplashScreenActivity.this);
            if (sharedPreference == null) {
                sharedPreference = new SharedPreference();
            }

            setUpBilling();
            lottieAnimationView = findViewById(R.id.lottie_animation_view);
            logo = findViewById(R.id.logo);

            tv_version = findViewById(R.id.version);
            tv_version.setText("v5.7");

            //LOAD NEW IMAGES TO GALLERY
            saveImagesToDirectory();

            // Fires once, 5000 ms after this point, and plays only if onPause has not run by then.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isPaused) {
                        mediaPlayer.playSound(R.raw.random_effect_sparkle);
                    }
                }
            }, 5000);

            lottieAnimationView.setAnimation("maker_animations.json");
            // 0.65 plays the animation at 65% of normal speed, which stretches the splash and
            // therefore the time the writers have.
            lottieAnimationView.setSpeed(0.65f);
            lottieAnimationView.playAnimation();
            lottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {


                    Intent intent = new Intent(SplashScreenActivity.this, TabActivity.class);
                    intent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
                    startActivity(intent);
                    finish();
                    // finish removes the splash from the back stack, and the zero resource ids
                    // turn off the transition animation.
                    overridePendingTransition(0, 0);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            //SET ONCE SESSIONS AT SPLASH SCREEN(FIRST SCREEN) APP
            sharedPreference.saveSessionCount(SplashScreenActivity.this, sharedPreference.getSessionCount(SplashScreenActivity.this) + 1);

            logEvents();

        } catch (Exception e) {
            // Same launch as at animation end, so a setup failure still leads the user into the
            // app.
            Intent intent = new Intent(SplashScreenActivity.this, TabActivity.class);
            intent.putExtra(MyConstant.KEY_CATEGORY, MyConstant.CAT_LIBRARY);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        //to hide Navigation bar
        HideNavigation.hideBackButtonBar(SplashScreenActivity.this);
    }

    /**
     * The callbacks are empty because this screen only opens the billing connection; product and
     * purchase results are ignored here.
     */
    private void setUpBilling(){

        BillingListener billingCallback = new BillingListener() {
            @Override
            public void onGettingProductDetails(@NonNull List<ProductInfo> list) {

            }

            @Override
            public void onPurchasedProducts(@NonNull ProductType productType, @NonNull List<PurchaseInfo> list) {

            }

            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> list) {

            }
        };

        IapBillingManager.getInstance().connectWithBillingConnector(SplashScreenActivity.this, billingCallback);

    }
    /**
     * Reads ColByShape/<fileNameJson> from assets as UTF-8. The buffer size comes from available()
     * and is filled by a single read. Any IOException returns null.
     */
    public String loadJSONFromAsset(String fileNameJson) {
        String json = null;
        try {


            InputStream is = getAssets().open("ColByShape/" + fileNameJson);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    private void logEvents() {


        // Properties are set only once the first-time setting flag reads false.
        if (!sharedPreference.getSettingFirstTime(SplashScreenActivity.this)) {

            String age = sharedPreference.getAge(SplashScreenActivity.this);

            // "toddler" maps to "kid"; any other age string sets no property. A null age would
            // make the switch throw NullPointerException, which onCreate's catch turns into an
            // immediate launch.
            switch (age) {
                case "toddler":
                    firebaseAnalytics.setUserProperty("User_type", "kid");
                    break;
                case "teen":
                    firebaseAnalytics.setUserProperty("User_type", "teen");
                    break;
                case "adult":
                    firebaseAnalytics.setUserProperty("User_type", "adult");
                    break;
            }

            // Buckets have inclusive upper bounds. For example, 25 fails the first two tests and
            // passes the third, giving THIRTY. A value of 50 stops at FIFTY, so the last branch
            // only catches values above 50. Negative counts give TEN.
            if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) <= 10) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "TEN");
            } else if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) <= 20) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "TWENTY");
            } else if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) <= 30) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "THIRTY");
            } else if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) <= 40) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "FORTY");
            } else if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) <= 50) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "FIFTY");
            } else if (sharedPreference.getRewadUnlocked(SplashScreenActivity.this) >= 50) {
                firebaseAnalytics.setUserProperty("User_rewardcount", "FIFTY_PLUS");
            }
        }

    }

    /**
     * Returns the absolute path of file fileName inside private directory dirName, or null when the
     * file is absent.
     */
    public String checkIfImageExists(String fileName, String dirName) {
        ContextWrapper contextWrapper = new ContextWrapper(this);
        // getDir creates the directory if it is absent, so even a lookup leaves an empty folder
        // behind.
        File directory = contextWrapper.getDir(dirName, MODE_PRIVATE);


        File file = new File(directory, fileName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Same lookup with subfolder subDir between directory dirName and file fileName.
     */
    public String checkIfImageExists(String fileName, String dirName, String subDir) {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File directory = contextWrapper.getDir(dirName, MODE_PRIVATE);
        // The subfolder is not created here; if it is missing, exists() is false and null is
        // returned.
        File subDirectory = new File(directory,subDir);

        File file = new File(subDirectory, fileName);
        Log.d("ImagesActivity", " string " + file);
        if (file.exists()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }
    /**
     * Only one write runs at a time. A call made while a write runs waits for it to end, then
     * starts its own. A failed write deletes its partial file, so a later launch writes it again.
     */
    private void saveBitmapToInternalStorage(final Bitmap bitmap, final String filename, final String dir) {
        // Reading the volatile field into a local once means the join targets the thread seen now,
        // even if the worker clears the field meanwhile.
        Thread previous = thread;
        if (previous != null) {
            try {
                // Blocks the caller, the main thread during onCreate, until that write ends.
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After a completed join, the worker has cleared both fields, so the new write starts.
        if (thread == null && runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                    File storage = contextWrapper.getDir(dir, MODE_PRIVATE);
                    File imageFile = new File(storage, filename);
                    OutputStream fOutputStream = null;
                    try {
                        fOutputStream = new FileOutputStream(imageFile);
                        // PNG is lossless, so the quality value 100 has no effect on output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();


                    } catch (IOException e) {
                        e.printStackTrace();
                        imageFile.delete();
                    }
                    // Cleared from the worker thread so the next call is allowed to start a write;
                    // runnable first, so a caller that sees thread null also sees runnable null.
                    runnable = null;
                    thread = null;
                }
            };
            // thread is assigned before start(), so the worker's own thread = null always happens
            // after this assignment and is never overwritten by it.
            thread = new Thread(runnable);
            thread.start();
        }

    }

    /**
     * Save all images to directory if not existed.
     */
    private void saveImagesToDirectory() {

        // For each category, image i of the matching MyConstant array is stored as <prefix>i.png
        // in a folder named after the prefix. Only missing files are written, so a launch after a
        // full copy writes nothing. Decoding runs here on the main thread; only the compression
        // and file write run on a worker.
        for (int i = 0; i < MyConstant.img_exclusive.length; i++) {
            if (checkIfImageExists("exclusive" + i + ".png", "exclusive") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_exclusive[i]), "exclusive" + i + ".png", "exclusive");
            }
        }
        for (int i = 0; i < MyConstant.img_princess.length; i++) {
            if (checkIfImageExists("princess" + i + ".png", "princess") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_princess[i]), "princess" + i + ".png", "princess");
            }
        }
        for (int i = 0; i < MyConstant.img_love.length; i++) {
            if (checkIfImageExists("love" + i + ".png", "love") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_love[i]), "love" + i + ".png", "love");
            }
        }
        for (int i = 0; i < MyConstant.img_hungry.length; i++) {
            if (checkIfImageExists("hungry" + i + ".png", "hungry") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_hungry[i]), "hungry" + i + ".png", "hungry");
            }
        }
        for (int i = 0; i < MyConstant.img_cute.length; i++) {
            if (checkIfImageExists("cute" + i + ".png", "cute") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_cute[i]), "cute" + i + ".png", "cute");
            }
        }
        // Story images go in groups of four. story = i/4 picks subfolder story<story>, and part cycles
        // 0..3 as the file name. For example, i=5 is saved as story/story1/1.png.
        for (int i = 0, part = 0; i < MyConstant.img_story.length; i++,part++) {
            int story = i/4;
            if(part>3){
                part=0;
            }
            // Files go into story/story<story>/<part>.png and are handled by the subfolder writer,
            // so they can overlap with a flat-folder write still running.
            if (checkIfImageExists(""+part+ ".png", "story","story"+story) == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_story[i]), ""+part+ ".png", "story","story"+story);
            }
        }
        for (int i = 0; i < MyConstant.img_col_by_shape.length; i++) {
            if (checkIfImageExists("shapes" + i + ".png", "shapes") == null) {
                saveBitmapToInternalStorage(BitmapFactory.decodeResource(getResources(), MyConstant.img_col_by_shape[i]), "shapes" + i + ".png", "shapes");
                // The JSON for shape i comes from asset <i>.json and is saved only when the shape
                // PNG is missing, so an existing PNG stops its JSON from being rewritten.
                JsonManager.saveData(getApplicationContext(), "shapes" + i +".json", "shapes", loadJSONFromAsset(i + ".json"));
            }
        }
    }

    /**
     * Second writer with its own thread2/runnable2 pair, so one story write can run alongside one
     * flat write. The same wait-for-the-previous-write rule applies.
     */
    private void saveBitmapToInternalStorage(final Bitmap bitmap, final String filename, final String dir, final String sub_dir) {
        Thread previous = thread2;
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (thread2 == null && runnable2 == null) {
            runnable2 = new Runnable() {
                @Override
                public void run() {
                    ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                    File storage = contextWrapper.getDir(dir, MODE_PRIVATE);
                    File new_storage = new File(storage, sub_dir);
                    // One level is enough because getDir has just created the parent; if the
                    // folder already exists, mkdir returns false and nothing changes.
                    new_storage.mkdir();
                    File imageFile = new File(new_storage, filename);
                    OutputStream fOutputStream = null;
                    try {
                        Log.d("SAVE_PICTURE","saveBitmapToInternalStorage: "+filename);
                        fOutputStream = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);
                        fOutputStream.flush();
                        fOutputStream.close();


                    } catch (IOException e) {
                        Log.d("SAVE_TEST", "ERROR: "+e);
                        imageFile.delete();
                    }
                    // Cleared in the same order as the flat writer: runnable2 first, so a caller
                    // that sees thread2 null also sees runnable2 null.
                    runnable2 = null;
                    thread2 = null;
                }
            };
            thread2 = new Thread(runnable2);
            thread2.start();
        }

    }


}
