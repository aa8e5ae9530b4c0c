// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK): a plain grey box of the banner's size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        setMinimumHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
    }

    public void loadAd(AdRequest request) {
        requestLayout();
    }

    // No impression is paid here.
    public void setOnPaidEventListener(OnPaidEventListener listener) {
    }
}
