// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK): initialising does nothing here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
