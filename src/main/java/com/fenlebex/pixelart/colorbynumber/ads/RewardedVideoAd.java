/*
 * Loads and shows a single AdMob rewarded ad held in a static field, reporting load, reward, close
 * and unavailability to one shared AdListener. addOnAdListener sets that listener, createAd loads
 * the ad and attaches the full-screen callback, and showAd either shows the ad or reports that
 * none is ready. Every listener call checks for null, so events are dropped while no listener is
 * set, and a shown ad is cleared, so createAd must run again before the next show.
 */
package com.fenlebex.pixelart.colorbynumber.ads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

public class RewardedVideoAd {

    private static RewardedAd mRewardedAd;

    private static final String TAG="REWARDED_AD";
    /**
     * One listener shared by all callers; setting a new one replaces the old, so only the latest
     * one registered is told.
     */
    private static AdListener adListener;

    public static void createAd(Activity activity){
        RewardedAd.load(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        Log.d(TAG, adError.getMessage());
                        mRewardedAd = null;
                        if (adListener!=null){
                            adListener.OnFailed();
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        // Stored before OnLoad so a listener that calls showAd from OnLoad finds
                        // the ad.
                        mRewardedAd = rewardedAd;
                        if (adListener!=null){
                            adListener.OnLoad();
                        }
                        setListener();
                        Log.d(TAG, "Ad was loaded.");
                        rewardedAd.setOnPaidEventListener(new OnPaidEventListener() {
                            @Override
                            public void onPaidEvent(@NonNull AdValue adValue) {
                                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "adMob");
                                // Micros become currency units, e.g. 50000 micros log as 0.05.
                                params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros()/1000000f);
                                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"RewardedVideoAd");
                                params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
                                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION,params);
                            }
                        });
                    }
                });
    }

    private static void setListener(){
        if (mRewardedAd!=null) {
            // Dismissal calls OnClose; a failure to show only logs, so the listener gets no event
            // for it.
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Ad was dismissed.");
                    if (adListener!=null){
                        adListener.OnClose();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.d(TAG, "Ad failed to show.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // A shown ad cannot be shown again
                    mRewardedAd = null;
                    Log.d(TAG, "Ad was shown.");
                }
            });
        }
    }

    public static void showAd(Activity activity){
        if (mRewardedAd != null) {
            // OnRewarded receives the RewardItem itself, so the listener reads its amount and
            // type.
            mRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    Log.d(TAG, "The user earned the reward.");
                    rewardItem.getAmount();
                    rewardItem.getType();
                    if (adListener!=null){
                        adListener.OnRewarded(rewardItem);
                    }
                }
            });
        } else {
            // With no loaded ad, OnNoVideoAds is sent instead of showing, letting callers tell
            // this case apart from a load failure.
            if (adListener!=null){
                adListener.OnNoVideoAds();
            }
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
        }
    }

    public static void addOnAdListener(AdListener listener){
        adListener = listener;
    }

    /**
     * An instance method, yet it clears the static listener shared by every caller.
     */
    public void removeListener(){
        adListener = null;
    }

    public interface AdListener{
        void OnLoad();
        void OnFailed();
        void OnRewarded(RewardItem rewardItem);
        void OnClose();
        void OnNoVideoAds();
    }
}
