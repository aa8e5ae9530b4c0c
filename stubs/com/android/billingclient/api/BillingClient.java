// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing). No Play Store here: it answers
// unpaid (purchase queries return no purchases, a purchase flow ends cancelled, without a purchase) and serves
// product details from the catalogue /billing-catalogue.json (stubs/billing-catalogue.json). Every answer is
// posted to the main looper. setPaid is a switch for test code only.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class BillingClient {

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // Test code only: when true, a purchase flow ends with a purchase (signed by no one) that later queries return.
    private static boolean paid;
    private static final List<Purchase> owned = new ArrayList<>();

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
        owned.clear();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here; the library's builder keeps it to bind to the Play Store
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(ok());
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Always OK here, whereas the library answers according to what the installed Play Store
     * supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return ok();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails details : catalogue()) {
            for (QueryProductDetailsParams.Product product : params.productList) {
                if (product.zza().equals(details.getProductId()) && product.productType.equals(details.getProductType())) {
                    found.add(details);
                }
            }
        }
        handler.post(() -> listener.onProductDetailsResponse(ok(), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        handler.post(() -> listener.onQueryPurchasesResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        if (!paid) {
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return ok();
        }
        try {
            JSONObject json = new JSONObject()
                    .put("packageName", activity.getPackageName())
                    .put("productIds", new JSONArray().put(details.getProductId()))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token-" + details.getProductId())
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString(), "unsigned");
            purchase.productType = details.getProductType();
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), purchases));
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ERROR, e.toString());
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        owned.removeIf(p -> p.getPurchaseToken().equals(params.purchaseToken));
        handler.post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
    }

    /**
     * Answers OK for any token and changes no stored purchase, so an owned purchase keeps
     * acknowledged false; the library acknowledges the purchase named by the token.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        handler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    // The products of the catalogue file on the class path.
    private static List<ProductDetails> catalogue() {
        List<ProductDetails> list = new ArrayList<>();
        try (InputStream in = BillingClient.class.getResourceAsStream("/billing-catalogue.json")) {
            JSONArray products = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                list.add(new ProductDetails(products.getJSONObject(i)));
            }
        } catch (Exception e) {
            throw new IllegalStateException("billing catalogue unreadable", e);
        }
        return list;
    }
}
