// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK): why an ad failed to load.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
