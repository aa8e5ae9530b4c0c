package com.fenlebex.pixelart.colorbynumber.firebase;

import android.app.Activity;

import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the remote flags into MyConstant. The in-app defaults are the values MyConstant starts
 * with, so the flags keep them until a fetch brings other values.
 */
public class RemoteConfig {
    private static final String SHOW_IN_APP_RATE = "show_in_app_rate";
    private static final String SHOW_OWN_RATE_POPUP = "show_own_rate_popup";
    private static final String SUB_NO_FREE_TRIAL = "sub_no_free_trial";
    private static final String INTERSTITIAL_AD = "interstitial_ad";
    // Comma-separated links of the clickable server ads.
    private static final String CLICKABLE_ADS = "clickable_ads";

    private final FirebaseRemoteConfig remoteConfig;

    public RemoteConfig(Activity activity) {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        Map<String, Object> defaults = new HashMap<>();
        defaults.put(SHOW_IN_APP_RATE, MyConstant.showInAppRate);
        defaults.put(SHOW_OWN_RATE_POPUP, MyConstant.showOwnRatePopUp);
        defaults.put(SUB_NO_FREE_TRIAL, MyConstant.sub_no_freeTrial);
        defaults.put(INTERSTITIAL_AD, MyConstant.interstitialAd);
        defaults.put(CLICKABLE_ADS, String.join(",", MyConstant.arr_ad));
        remoteConfig.setDefaultsAsync(defaults);

        // Values activated by an earlier fetch apply at once; the new fetch applies when done.
        remoteConfig.ensureInitialized().addOnCompleteListener(task -> readValues());
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> readValues());
    }

    private void readValues() {
        MyConstant.showInAppRate = remoteConfig.getBoolean(SHOW_IN_APP_RATE);
        MyConstant.showOwnRatePopUp = remoteConfig.getBoolean(SHOW_OWN_RATE_POPUP);
        MyConstant.sub_no_freeTrial = remoteConfig.getBoolean(SUB_NO_FREE_TRIAL);
        MyConstant.interstitialAd = remoteConfig.getString(INTERSTITIAL_AD);
        String ads = remoteConfig.getString(CLICKABLE_ADS);
        MyConstant.arr_ad = ads.isEmpty() ? new String[0] : ads.split(",");
    }
}
