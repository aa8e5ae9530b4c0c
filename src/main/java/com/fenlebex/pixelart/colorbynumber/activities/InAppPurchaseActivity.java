/*
 * Shows a monthly subscription offer, fills in its price text from billing product details, starts
 * the purchase when the buy area is tapped, and rewards a completed purchase. onCreate builds the
 * preference helper and the sound player, binds the views, then registers a listener with the
 * IapBillingManager singleton, and each listener callback moves its work onto the UI thread.
 * MyConstant.sub_no_freeTrial picks one of two subscription SKUs for both the shown price and the
 * subscribe call, so the label and the purchase refer to the same product. The purchase callbacks
 * grey out the buy area once the stored subscribed flag is set. A new purchase also stores a fill
 * count of 500 and opens a reward dialog.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;
import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.billing.BillingConstants;
import com.fenlebex.pixelart.colorbynumber.billing.BillingListener;
import com.fenlebex.pixelart.colorbynumber.billing.IapBillingManager;
import com.fenlebex.pixelart.colorbynumber.media.MyMediaPlayer;
import com.fenlebex.pixelart.colorbynumber.tools.DisplayManager;
import com.fenlebex.pixelart.colorbynumber.tools.HideNavigation;
import com.fenlebex.pixelart.colorbynumber.tools.NetworkStats;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.util.List;

public class InAppPurchaseActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView btn_subscribe, tv_price, tv_sub_details0, free_trial;
    public ConstraintLayout buy;
    public ImageView iv_back;
    public MyMediaPlayer mediaPlayer;
    public IapBillingManager iapBillingManager;
    public SharedPreference sharedPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_purchase);

        sharedPreference = new SharedPreference();
        mediaPlayer = new MyMediaPlayer(this);
        // initIds must run before setUpBilling so that the views the billing callbacks write to
        // are already bound.
        initIds();
        setUpBilling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume rather than once in onCreate, so the navigation bar is hidden again
        // each time the screen returns to the foreground.
        HideNavigation.hideBackButtonBar(InAppPurchaseActivity.this);

    }

    private void initIds() {
        iv_back = findViewById(R.id.back);
        btn_subscribe = findViewById(R.id.subscribe);
        free_trial = findViewById(R.id.free_trial);
        tv_price = findViewById(R.id.price);
        tv_sub_details0 = findViewById(R.id.sub_details0);
        buy = findViewById(R.id.buy);
        iv_back.setOnClickListener(this);
        buy.setOnClickListener(this);
    }

    private void setUpBilling() {
        iapBillingManager = IapBillingManager.getInstance();
        iapBillingManager.connectWithBillingConnector(this, new BillingListener() {

            @Override
            public void onGettingProductDetails(@NonNull List<ProductInfo> productDetails) {
                // Wrapped in runOnUiThread so the view updates run on the main thread, whichever
                // thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // productInfo holds the current product id for the SKU checks further
                            // down the loop.
                            String priceMon = "", productInfo = "";
                            for (ProductInfo product : productDetails) {
                                productInfo = product.getProduct();

                                Log.e("PurchaseInfo", "product details productInfo " + productInfo);

                                // Both branches read the price the same way: offer (0,0) first,
                                // kept only if it contains a digit, otherwise offer (1,0). They
                                // differ only in the log label. An exception from the first read
                                // is swallowed so that the second read still runs.
                                if (MyConstant.sub_no_freeTrial) {
                                    try {
                                        priceMon = product.getSubscriptionOfferPrice(0, 0);
                                        Log.e("PurchaseInfo", "product details Price No Free 0 -" + product.getSubscriptionOfferPrice(0, 0));
                                        if (!isDigits(priceMon))
                                            priceMon = "";
                                    } catch (Exception e) {

                                    }
                                    if (priceMon.isEmpty()) {
                                        priceMon = product.getSubscriptionOfferPrice(1, 0);
                                        Log.e("PurchaseInfo", "product details Price No Free 1 -" + product.getSubscriptionOfferPrice(1, 0));
                                    }

                                } else {
                                    try {
                                        priceMon = product.getSubscriptionOfferPrice(0, 0);
                                        Log.e("PurchaseInfo", "product details Price 0 -" + product.getSubscriptionOfferPrice(0, 0));
                                        if (!isDigits(priceMon))
                                            priceMon = "";
                                    } catch (Exception e) {

                                    }
                                    if (priceMon.isEmpty()) {
                                        priceMon = product.getSubscriptionOfferPrice(1, 0);
                                        Log.e("PurchaseInfo", "product details Price 1 -" + product.getSubscriptionOfferPrice(1, 0));
                                    }

                                }
                                // Fallback when neither offer gave a price. For example, if offer
                                // (0,0) returns a string with no digit and offer (1,0) returns "",
                                // the price shown becomes $2.49.
                                if (priceMon.isEmpty())
                                    priceMon = "$2.49";

                                // A price with no digit at this point returns from the whole
                                // Runnable, so any later products in the list are not processed.
                                if (!isDigits(priceMon)) {
                                    return;
                                }

                                // The button text and the trial label change for every product
                                // that reaches this point. The price lines change only for the
                                // product whose id matches the SKU being sold.
                                if (MyConstant.sub_no_freeTrial) {
                                    btn_subscribe.setText(getResources().getString(R.string.subscribe));
                                    free_trial.setVisibility(View.GONE);
                                    if (productInfo.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL)) {
                                        tv_price.setText(priceMon + " " + getString(R.string.per_month_nofree));
                                        tv_sub_details0.setText(getString(R.string.subscr_bullet) + priceMon + getString(R.string.per_month_nofree) + " " + getString(R.string.subscr_detail_0));
                                    }
                                } else {
                                    btn_subscribe.setText(getResources().getString(R.string.try_free));
                                    free_trial.setVisibility(View.VISIBLE);

                                    if (productInfo.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY)) {
                                        tv_price.setText(priceMon + " " + getString(R.string.per_month_nofree));
                                        tv_sub_details0.setText(getString(R.string.subscr_bullet) + priceMon + getString(R.string.per_month) + " " + getString(R.string.subscr_detail_0));
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }


                    }
                });
            }


            // Called after a new purchase: it refreshes the buy area, then shows the reward
            // dialog.
            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> productDetails) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                        dialogFreeBucket();
                    }
                });
            }


            // Reports purchases already held for a product type. It only refreshes the buy area
            // and gives no reward.
            @Override
            public void onPurchasedProducts(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchaseInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUI();
                    }
                });
            }
        });
    }

    /**
     * When the stored subscribed flag is set, the buy area is faded to 20% opacity and disabled.
     * Nothing re-enables it, so an unset flag leaves the current state as it is.
     */
    private void updateUI() {
        if (sharedPreference.getIsSubscribed(this)) {
            buy.setAlpha(0.2f);
            buy.setEnabled(false);
        }
    }

    /**
     * Returns true as soon as any character is a digit, not only when all of them are. "$2.49"
     * gives true at '2', and an empty string gives false.
     */
    private boolean isDigits(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition(0, 0) called right after finish removes the exit animation.
        finish();
        overridePendingTransition(0, 0);
    }


    private void animateClick(View view) {
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_in_low);
        animation.setDuration(100);
        view.startAnimation(animation);
    }


    @Override
    public void onClick(View v) {
        // Every click animates the tapped view and plays the click sound before dispatching on the
        // view id.
        animateClick(v);
        mediaPlayer.playClickSound();
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.buy:
                // Checked before each subscribe, so an offline tap shows a toast instead of
                // starting the purchase flow.
                if (NetworkStats.isNetworkAvailable(this)) {
                    if (MyConstant.sub_no_freeTrial)
                        IapBillingManager.billingConnector.subscribe(this, BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL);
                    else
                        IapBillingManager.billingConnector.subscribe(this, BillingConstants.ITEM_SKU_SUB_MONTHLY);
                } else {
                    Toast.makeText(this, R.string.no_internet_msg, Toast.LENGTH_LONG).show();
                }
                break;

        }
    }

    public void dialogFreeBucket() {
        sharedPreference.saveBucketFIllCount(InAppPurchaseActivity.this, 500);  // for subscription save 500 Booster

        // Dialog size comes from the screen width. For 1080 px: d = 120, finalWidth = 960,
        // frameWidth = 137, finalHeight = 823, giving a centred box slightly wider than it is
        // tall.
        int sWidth = (DisplayManager.getScreenWidth(InAppPurchaseActivity.this));
        int d = sWidth / 9;
        int finalWidth = sWidth - d;
        int frameWidth = finalWidth / 7;
        int finalHeight = finalWidth - frameWidth;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = finalHeight;
        params.width = finalWidth;
        params.gravity = Gravity.CENTER;

        final Dialog dialog = new Dialog(InAppPurchaseActivity.this, R.style.AlertDialogCustom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the close button is the only way to dismiss it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_free_bucket_reward);
        // FLAG_NOT_FOCUSABLE is set before show and cleared right after. The window does not take
        // focus at the moment it appears, a common way to keep hidden system bars from returning.
        // Clearing the flag then restores normal key focus.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        ConstraintLayout bg = dialog.findViewById(R.id.bg_dialog);
        bg.setLayoutParams(params);
        ImageView bucket = dialog.findViewById(R.id.bucket);
        bucket.setImageResource(R.drawable.booster_x500_blue);
        Button close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                animateClick(v);
                mediaPlayer.playClickSound();
                dialog.dismiss();
            }
        });
        // Skipped while the activity is finishing, because showing a dialog on a finishing
        // activity can throw. The flag is still cleared either way.
        if (!this.isFinishing())
            dialog.show();
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


    }

    private StringBuilder getPriceTag(String priceMon) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < priceMon.length(); i++) {
            char f = priceMon.charAt(i);
            if (!Character.isDigit(f))
                if (i == 0 || i == 1)
                    stringBuilder.append(f);

        }

        return stringBuilder;
    }

    private StringBuilder calculateMonthlyBasis(String priceMon) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < priceMon.length(); i++) {
            char f = priceMon.charAt(i);
            if (Character.isDigit(f))
                stringBuilder.append(f);
            if (f == '.')
                stringBuilder.append(f);

        }

        return stringBuilder;
    }

}
