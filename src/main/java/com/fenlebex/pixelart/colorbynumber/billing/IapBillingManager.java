/*
 * Keeps one shared billing connector and turns its purchase events into a stored subscribed flag.
 * getInstance hands out a lazily created manager. connectWithBillingConnector builds and connects
 * a connector for the subscription ids, then installs a listener that writes the flag through
 * SharedPreference, sets MyConstant.SUB_TYPE, and passes events on to the caller's
 * BillingListener. destroyConnector releases the connector, so it only has an effect after a
 * connect call.
 */
package com.fenlebex.pixelart.colorbynumber.billing;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.renrezo.iap_billing.BillingConnector;
import com.renrezo.iap_billing.BillingEventListener;
import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.BillingResponse;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;
import com.fenlebex.pixelart.colorbynumber.utils.MyConstant;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import java.util.List;

public class IapBillingManager {
    public static BillingConnector billingConnector;
    public static IapBillingManager iapBillingManager;
    public static final String TAG="IapBillingManager";

    public SharedPreference sharedPreference;

    /**
     * Does nothing unless getInstance and a connect call have both run; the static field keeps its
     * reference after release.
     */
    public static void destroyConnector() {
        if (iapBillingManager != null && billingConnector != null) {
            billingConnector.release();
        }
    }

    /**
     * Creates the manager on the first call and returns that same object on every later one.
     */
    public static IapBillingManager getInstance() {
        if (iapBillingManager == null) {
            iapBillingManager = new IapBillingManager();
        }
        return iapBillingManager;
    }

    public void connectWithBillingConnector(Context context, BillingListener billingListener) {
       // Created once and kept across reconnects; the purchase callbacks below call it, so it must
       // exist before they run.
       if (sharedPreference==null)
       {
           sharedPreference=new SharedPreference();
       }

        // Every call builds a new connector with automatic acknowledge and consume and overwrites
        // the static field, which destroyConnector later releases.
        billingConnector = new BillingConnector(context, BillingConstants.BILLING_KEY)
                .setSubscriptionIds(BillingConstants.getSubscriptionIds())
                .autoAcknowledge()
                .autoConsume()
                .enableLogging().connect();

        billingConnector.setBillingEventListener(new BillingEventListener() {
            @Override
            public void onProductsFetched(@NonNull List<ProductInfo> productDetails) {
                Log.e("PurchaseInfo", "product details");

                if (billingListener != null) {
                    billingListener.onGettingProductDetails(productDetails);
                }
            }

            @Override
            public void onProductsPurchased(@NonNull List<PurchaseInfo> purchases) {

                // Stops at the first purchase matching either monthly id; both ids store the same
                // flag and type. For purchases [other, subscription_monthly] the flag becomes true
                // after the second item. The listener still gets the full list, matched or not.
                for (PurchaseInfo purchaseInfo : purchases) {
                    String productID = purchaseInfo.getProduct();
                    Log.e("PurchaseInfo", "ProductsPurchased " + productID);

                    if (productID.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY)) {
                        sharedPreference.saveIsSubscribed(context,true);
                        MyConstant.SUB_TYPE = "monthly_subscription";
                        break;
                    } else if (productID.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL)) {
                        sharedPreference.saveIsSubscribed(context,true);
                        MyConstant.SUB_TYPE = "monthly_subscription";
                        break;
                    }

                }
                if (billingListener != null) {
                    billingListener.onProductsPurchased(purchases);
                }
            }

            // An empty list stores not-subscribed; a non-empty list with no known id leaves the
            // stored flag as it was. Unlike the purchase callback, every item is checked.
            @Override
            public void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchases) {
                //showing purchased products
                if (purchases.size()==0)
                {
                    sharedPreference.saveIsSubscribed(context,false);
                }
                for (PurchaseInfo purchaseInfo : purchases) {
                    String productID = purchaseInfo.getProduct();
                    Log.e("PurchaseInfo", " PurchasedProducts product " + productID);

                    if (productID.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY)) {
                        sharedPreference.saveIsSubscribed(context,true);
                        MyConstant.SUB_TYPE = "monthly_subscription";
                    }
                    if (productID.equalsIgnoreCase(BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL)) {
                        sharedPreference.saveIsSubscribed(context,true);
                        MyConstant.SUB_TYPE = "monthly_subscription";
                    }

                }
                // The caller is told only about non-empty results, so an empty fetch just clears
                // the stored flag.
                if (billingListener != null && purchases.size() > 0)
                    billingListener.onPurchasedProducts(productType, purchases);

            }

            @Override
            public void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase) {
                purchase.getProduct();
            }

            @Override
            public void onPurchaseConsumed(@NonNull PurchaseInfo purchase) {
                purchase.getProduct();
            }

            @Override
            public void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse response) {
                switch (response.getErrorType()) {
                    case CONSUME_ERROR:

                }
                // Errors are only logged here; no stored state changes and the caller's listener
                // is not told.
                Log.d("BillingConnector",
                        "Error type: " + response.getErrorType()
                                + " Response code: " + response.getResponseCode()
                                + " Message: " + response.getDebugMessage());
            }
        });
    }


}
