/*
 * Loads and shows one AdMob interstitial at a time, held in a static field shared by all callers,
 * and skips loading and showing for subscribed users. createAd loads the ad, attaches the
 * full-screen callback through setListener and reports to the AdListener; showInterstitial
 * displays it. Once shown, the field is cleared, so createAd must run again before the next show.
 */
package com.fenlebex.pixelart.colorbynumber.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Interstitial {

    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown.
     */
    private static InterstitialAd mInterstitialAd;
    private static final String TAG = "Interstitial_Ad";
    private static final SharedPreference sharedPreference = new SharedPreference();

    public static void createAd(Activity activity, AdListener adListener) {
        // Subscribed users get OnFailed at once, so callers follow the same path as for a failed
        // load.
        if (!sharedPreference.getIsSubscribed(activity.getApplicationContext())) {
            AdRequest request = new AdRequest.Builder().build();
            InterstitialAd.load(activity, MyConstant.interstitialAd, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                    // The callback is attached before OnLoad, so a listener that shows the ad
                    // right away still receives OnClose.
                    setListener(adListener);
                    adListener.OnLoad();
                    Log.i(TAG, "onAdLoaded");
                    mInterstitialAd.setOnPaidEventListener(new OnPaidEventListener() {
                        @Override
                        public void onPaidEvent(AdValue adValue) {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                            Bundle params = new Bundle();
                            params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "adMob");
                            // Micros become currency units, e.g. 1200000 micros log as 1.2.
                            params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros() / 1000000f);
                            params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "InterstitialAd");
                            params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
                            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, params);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // Handle the error
                    Log.i(TAG, loadAdError.getMessage());
                    mInterstitialAd = null;
                    adListener.OnFailed();
                }
            });
        } else {
            adListener.OnFailed();
        }
    }

    /**
     * Does nothing while no ad is loaded. A failure to show only logs, so the listener hears
     * neither OnClose nor OnFailed in that case.
     */
    public static void setListener(AdListener adListener) {
        if (mInterstitialAd != null) {
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    adListener.OnClose();
                    Log.d("TAG", "The ad was dismissed.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.d("TAG", "The ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Clearing the field stops the same ad from being shown twice.
                    mInterstitialAd = null;
                    Log.d("TAG", "The ad was shown.");
                }
            });
        }
    }

    /**
     * Does nothing for subscribed users or when no ad is loaded; in neither case is the listener
     * told.
     */
    public static void showInterstitial(Activity activity) {
        if (!sharedPreference.getIsSubscribed(activity.getApplicationContext())) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(activity);
            } else {
                Log.d("TAG", "The interstitial ad wasn't ready yet.");
            }
        }
    }

    public interface AdListener {
        void OnLoad();

        void OnFailed();

        void OnClose();
    }
}
