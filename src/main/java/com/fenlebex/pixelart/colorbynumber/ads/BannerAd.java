/*
 * Creates an AdMob banner as wide as the screen, places it in a caller-supplied container and logs
 * each paid event to Firebase Analytics as an ad impression. SetAD builds and loads the view,
 * taking its adaptive size from getAdSize.
 */
package com.fenlebex.pixelart.colorbynumber.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.firebase.analytics.FirebaseAnalytics;

public class BannerAd {

    private Activity activity;

    public BannerAd(Activity activity) {
        this.activity = activity;
    }

    public void SetAD(FrameLayout adContainer) {
        AdView mAdView;
        mAdView = new AdView(activity);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Existing children are removed so repeated calls leave a single banner in the container.
        adContainer.removeAllViews();
        adContainer.addView(mAdView);
        AdRequest request = new AdRequest.Builder().build();
        // The ad size has to be set before loadAd.
        mAdView.setAdSize(getAdSize());
        mAdView.loadAd(request);
        mAdView.setOnPaidEventListener(new OnPaidEventListener() {
            @Override
            public void onPaidEvent(@NonNull AdValue adValue) {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle  params = new Bundle();
                params.putString(FirebaseAnalytics.Param.AD_PLATFORM, "adMob");
                // Micros are converted to currency units: 250000 micros log as 0.25.
                params.putDouble(FirebaseAnalytics.Param.VALUE, adValue.getValueMicros()/1000000f);
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY,"BannerAd");
                params.putString(FirebaseAnalytics.Param.CURRENCY, adValue.getCurrencyCode());
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION,params);
            }
        });
    }

    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity.getDisplay().getRealMetrics(displayMetrics);
        } else {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;

        // Adaptive banner sizes take width in dp, so pixels are divided by density: 1080 px at
        // density 2.625 gives 411.
        int adWidth = (int) (widthPixels / density);
        return AdSize.getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
