/*
 * Drives Play Billing for a list of subscription ids in a set order: configure through the
 * chaining setters, set the event listener, then call connect(). A successful setup resets the
 * backoff and queries the subscriptions' details. A non-empty answer replaces
 * fetchedProductInfoList, goes to the listener as a copy and leads on to a subscriptions purchase
 * query. Purchases from that query or from a purchase flow are filtered, matched against the
 * fetched products, posted for the listener and then auto-acknowledged or auto-consumed when those
 * flags are on. A failed setup or a lost service connection schedules reconnects on the
 * main-thread handler with a doubling delay.
 */
package com.renrezo.iap_billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.renrezo.iap_billing.enums.ErrorType;
import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.BillingResponse;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Wraps the billing client for a set of subscriptions: connects (retrying with backoff), fetches
 * the products, then the purchases, checks each purchase's signature against the app's key and
 * tells the BillingEventListener, always on the main thread.
 */
public class BillingConnector {
    private static final String TAG = "BillingConnector";
    /**
     * Ceiling of the reconnect delay: 15 minutes, or 900000 ms.
     */
    private static final long MAX_RECONNECT_MILLISECONDS = 15 * 60 * 1000L;
    // response code of the connector's own errors
    private static final int CONNECTOR_ERROR = 99;

    /**
     * Bound to the main looper, so every posted runnable and every delayed reconnect runs on the
     * main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BillingClient billingClient;
    private final String base64Key;
    /**
     * Read only by connect(), so ids set after connecting reach a details query only through a
     * later connect() made while the client isn't ready.
     */
    private List<String> subscriptionIds = new ArrayList<>();
    private final List<QueryProductDetailsParams.Product> subscriptionProducts = new ArrayList<>();
    /**
     * Products from the last successful, non-empty details answer. subscribe,
     * checkProductBeforeInteraction and acceptPurchases look ids up here, so until it fills, every
     * purchase is dropped and every subscribe refused.
     */
    private final List<ProductInfo> fetchedProductInfoList = new ArrayList<>();
    private BillingEventListener billingEventListener;
    /**
     * Package-private so ConnectionListener can clear it on disconnect; onConnected sets it.
     */
    boolean isConnected;
    private boolean shouldAutoAcknowledge;
    private boolean shouldAutoConsume;
    private boolean shouldEnableLogging;
    /**
     * Delay before the next reconnect; it doubles on each retry and returns to 1000 ms once
     * connected.
     */
    private long reconnectMilliseconds = 1000;

    public BillingConnector(Context context, String base64Key) {
        this.base64Key = base64Key;
        // Purchase-flow results reach the PurchasesListener built here with this connector.
        this.billingClient = BillingClient.newBuilder(context).enablePendingPurchases()
                .setListener(new PurchasesListener(this, 0)).build();
    }

    public BillingConnector setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
        return this;
    }

    public BillingConnector autoAcknowledge() {
        shouldAutoAcknowledge = true;
        return this;
    }

    public BillingConnector autoConsume() {
        shouldAutoConsume = true;
        return this;
    }

    public BillingConnector enableLogging() {
        shouldEnableLogging = true;
        return this;
    }

    public void setBillingEventListener(BillingEventListener billingEventListener) {
        this.billingEventListener = billingEventListener;
    }

    public BillingConnector connect() {
        // Rebuilt on each call, so a second connect() doesn't query duplicated products.
        subscriptionProducts.clear();
        for (String id : subscriptionIds) {
            subscriptionProducts.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id).setProductType(BillingClient.ProductType.SUBS).build());
        }
        // When the client is already ready no connection starts, so onConnected and its details
        // query don't run again.
        if (!billingClient.isReady()) {
            log("Billing service: connecting...");
            billingClient.startConnection(new ConnectionListener(this));
        }
        return this;
    }

    public void release() {
        if (billingClient.isReady()) {
            log("Billing service: connection closed");
            billingClient.endConnection();
        }
    }

    // Buys the first offer of a fetched subscription. The answer comes through the purchases listener.
    public void subscribe(Activity activity, String productId) {
        // On refusal a ConnectionRunnable has already been posted, and no purchase flow starts.
        if (!checkProductBeforeInteraction(productId)) {
            return;
        }
        Optional found = fetchedProductInfoList.stream().filter(new ProductIdFilter(productId, 2)).findFirst();
        // get() can't fail here, because checkProductBeforeInteraction has already found the id in
        // fetchedProductInfoList.
        ProductDetails productDetails = ((ProductInfo) found.get()).getProductDetails();
        // Uses the first offer the billing library lists for the subscription; this method offers
        // no other.
        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        params.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails).setOfferToken(offerToken).build());
        billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
    }

    private boolean checkProductBeforeInteraction(String productId) {
        // Both the setup flag kept by this connector and the client's own readiness must hold; if
        // either is false, the flow stops.
        if (!isConnected || !billingClient.isReady()) {
            post(new ConnectionRunnable(this, 0));
            return false;
        }
        // An id the store didn't return, or one asked for before products are fetched, is refused
        // as well.
        if (fetchedProductInfoList.stream().noneMatch(new ProductIdFilter(productId, 0))) {
            post(new ConnectionRunnable(this, 2));
            return false;
        }
        return true;
    }

    void onConnected() {
        isConnected = true;
        reconnectMilliseconds = 1000;
        log("Billing service: connected");
        // With no subscription ids the connection completes, but no products, and so no purchases,
        // are ever queried.
        if (!subscriptionProducts.isEmpty()) {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(subscriptionProducts).build();
            billingClient.queryProductDetailsAsync(params,
                    new ProductDetailsCallback(this, BillingClient.ProductType.SUBS, subscriptionProducts));
        }
    }

    void retryConnection() {
        log("Billing service: retrying in " + reconnectMilliseconds + " ms");
        // This retry uses the current delay; only the next retry gets the doubled value.
        handler.postDelayed(new ConnectionRunnable(this, 1), reconnectMilliseconds);
        // Delays run 1 s, 2 s, 4 s and so on up to 512 s; the next doubling, 1024000 ms, is capped
        // to 900000 ms and stays there until a setup succeeds.
        reconnectMilliseconds = Math.min(reconnectMilliseconds * 2, MAX_RECONNECT_MILLISECONDS);
    }

    // The connector holds subscriptions only, so it asks for subscription purchases.
    private void fetchPurchasedProducts() {
        // If the client has dropped, this posts a ConnectionRunnable instead of querying.
        if (!billingClient.isReady()) {
            post(new ConnectionRunnable(this, 3));
            return;
        }
        // Only devices that support subscriptions are asked; otherwise the query is skipped and
        // the listener hears nothing about owned purchases.
        if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.SUBS).build(), new PurchasesListener(this, 1));
        }
    }

    // The purchases whose signature verifies, one PurchaseInfo per fetched product they hold.
    private List<PurchaseInfo> acceptPurchases(List<Purchase> purchases) {
        List<PurchaseInfo> accepted = new ArrayList<>();
        // Purchases that fail the filter are dropped before any matching.
        List<Purchase> verified = (List<Purchase>) purchases.stream().filter(new PurchaseFilter(this, 1)).collect(Collectors.toList());
        for (Purchase purchase : verified) {
            // Adds one PurchaseInfo per product id that is also fetched: a purchase holding two
            // fetched ids gives two entries, and an id that wasn't fetched gives none.
            for (String productId : purchase.getProducts()) {
                Optional found = fetchedProductInfoList.stream().filter(new ProductIdFilter(productId, 1)).findFirst();
                if (found.isPresent()) {
                    accepted.add(new PurchaseInfo((ProductInfo) found.get(), purchase));
                }
            }
        }
        return accepted;
    }

    // Acknowledges subscriptions and consumes one-time products, as the auto flags ask.
    private void autoHandle(List<PurchaseInfo> purchases) {
        for (PurchaseInfo info : purchases) {
            Purchase purchase = info.getPurchase();
            // The type comes from the fetched ProductDetails, not from the purchase.
            boolean subscription = BillingClient.ProductType.SUBS.equals(info.getProductInfo().getProductDetails().getProductType());
            if (subscription && shouldAutoAcknowledge) {
                // A pending purchase can't be acknowledged yet, so a warning runnable is posted
                // and the purchase is skipped.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    post(new ConnectionRunnable(this, 5));
                } else if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new PurchaseResponseHandler(this, info));
                }
            } else if (!subscription && shouldAutoConsume) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    post(new ConnectionRunnable(this, 4));
                } else {
                    // Consumption has no acknowledged check; each non-pending one-time purchase
                    // that reaches here is consumed.
                    billingClient.consumeAsync(ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), new PurchaseResponseHandler(this, info));
                }
            }
        }
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void log(String message) {
        if (shouldEnableLogging) {
            Log.d(TAG, message);
        }
    }

    void reportError(BillingResponse response) {
        // The listener must be set before connect(), since every report calls it directly.
        billingEventListener.onBillingError(this, response);
    }

    // Verifies an RSA (SHA1withRSA) signature of the purchase JSON with the base64 X.509 key. A key or
    // signature that can't be read verifies nothing.
    private static boolean verifySignature(String base64Key, String signedData, String signature) {
        try {
            // The key is decoded on every call. Any failure, such as bad base64 or a key that
            // isn't X.509 RSA, lands in the catch and counts as not verified.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }

    // --- steps run by the package's Runnables, Listeners and Filters ---

    static void handlePurchasesUpdated(BillingConnector c, BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            // An OK result with a null list has nothing to accept and ends here.
            if (purchases != null) {
                List<PurchaseInfo> accepted = c.acceptPurchases(purchases);
                // an empty list (every purchase refused) is no purchase
                if (!accepted.isEmpty()) {
                    c.post(new ProductListRunnable(c, accepted, 1));
                }
                // autoHandle starts its requests at once, while the delivery above waits its turn
                // on the main thread, so an acknowledge may already be under way when the listener
                // hears of the purchase.
                c.autoHandle(accepted);
            }
            return;
        }
        // Non-OK codes are logged when logging is on, then mapped to a runnable number by the
        // switch.
        c.log("Purchases update: code " + code + " " + billingResult.getDebugMessage());
        // Each listed code posts a BillingResultRunnable with its own number, 0 to 7; any other
        // code, such as FEATURE_NOT_SUPPORTED or SERVICE_DISCONNECTED, is only logged.
        switch (code) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                c.post(new BillingResultRunnable(c, billingResult, 0));
                break;
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                c.post(new BillingResultRunnable(c, billingResult, 1));
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                c.post(new BillingResultRunnable(c, billingResult, 2));
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                c.post(new BillingResultRunnable(c, billingResult, 3));
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                c.post(new BillingResultRunnable(c, billingResult, 4));
                break;
            case BillingClient.BillingResponseCode.ERROR:
                c.post(new BillingResultRunnable(c, billingResult, 5));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                c.post(new BillingResultRunnable(c, billingResult, 6));
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                c.post(new BillingResultRunnable(c, billingResult, 7));
                break;
            default:
                break;
        }
    }

    static void reportUserCanceled(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.USER_CANCELED, billingResult));
    }

    static void reportServiceUnavailable(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.SERVICE_UNAVAILABLE, billingResult));
    }

    static void reportBillingUnavailable(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.BILLING_UNAVAILABLE, billingResult));
    }

    static void reportItemUnavailable(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.ITEM_UNAVAILABLE, billingResult));
    }

    static void reportDeveloperError(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.DEVELOPER_ERROR, billingResult));
    }

    static void reportGeneralError(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.ERROR, billingResult));
    }

    static void reportItemAlreadyOwned(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.ITEM_ALREADY_OWNED, billingResult));
    }

    static void reportItemNotOwned(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.ITEM_NOT_OWNED, billingResult));
    }

    static void reportBillingError(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.BILLING_ERROR, billingResult));
    }

    static void reportConsumeError(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.CONSUME_ERROR, billingResult));
    }

    static void reportAcknowledgeError(BillingConnector c, BillingResult billingResult) {
        c.reportError(new BillingResponse(ErrorType.ACKNOWLEDGE_ERROR, billingResult));
    }

    static void reportClientNotReady(BillingConnector c) {
        // Errors raised by the connector itself have no BillingResult, so they carry
        // CONNECTOR_ERROR, 99, as the response code.
        c.reportError(new BillingResponse(ErrorType.CLIENT_NOT_READY, "Client is not ready yet", CONNECTOR_ERROR));
    }

    static void reportProductNotExist(BillingConnector c) {
        c.reportError(new BillingResponse(ErrorType.PRODUCT_NOT_EXIST, "No product found", CONNECTOR_ERROR));
    }

    static void reportFetchPurchasedProductsError(BillingConnector c) {
        c.reportError(new BillingResponse(ErrorType.FETCH_PURCHASED_PRODUCTS_ERROR, "Billing client is not ready yet", CONNECTOR_ERROR));
    }

    static void reportConsumeWarning(BillingConnector c) {
        c.reportError(new BillingResponse(ErrorType.CONSUME_WARNING, "Purchase is pending, it can't be consumed yet", CONNECTOR_ERROR));
    }

    static void reportAcknowledgeWarning(BillingConnector c) {
        c.reportError(new BillingResponse(ErrorType.ACKNOWLEDGE_WARNING, "Purchase is pending, it can't be acknowledged yet", CONNECTOR_ERROR));
    }

    static void handleProductDetailsResponse(BillingConnector c, String productType, List<QueryProductDetailsParams.Product> requested,
                                             BillingResult billingResult, List<ProductDetails> productDetailsList) {
        // A failed query posts a BillingResultTask and leaves the previous product list unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            c.log("Product details query failed: " + billingResult.getDebugMessage());
            c.post(new BillingResultTask(c, billingResult, 0));
            return;
        }
        // An OK answer with no details posts a ConnectionRunnable and keeps the previous products.
        if (productDetailsList.isEmpty()) {
            c.post(new ConnectionRunnable(c, 2));
            return;
        }
        // a reconnect fetches the products again
        c.fetchedProductInfoList.clear();
        for (ProductDetails productDetails : productDetailsList) {
            c.fetchedProductInfoList.add(new ProductInfo(productDetails));
        }
        // The listener gets a copy, so the next clear() doesn't change the list it holds.
        c.post(new ProductListRunnable(c, new ArrayList<>(c.fetchedProductInfoList), 0));

        // Fetched and requested ids are compared through the filter; purchases are queried only
        // when it passes for at least one fetched id.
        List fetchedIds = (List) c.fetchedProductInfoList.stream().map(ProductMapper.PRODUCT_INFO_ID).collect(Collectors.toList());
        List requestedIds = (List) requested.stream().map(ProductMapper.QUERY_PRODUCT_ID).collect(Collectors.toList());
        if (fetchedIds.stream().anyMatch(new PurchaseFilter(requestedIds, 0))) {
            c.fetchPurchasedProducts();
        }
    }

    // The subscriptions query's answer. An empty list is told too: nothing is owned.
    static void handleQueryPurchasesResponse(BillingConnector c, BillingResult billingResult, List<Purchase> purchases) {
        tellQueriedPurchases(c, ProductType.SUBS, billingResult, purchases);
    }

    // The answer to a one-time products query (asked only by a connector holding such products).
    static void handlePurchasesQueryResult(BillingConnector c, BillingResult billingResult, List<Purchase> purchases) {
        tellQueriedPurchases(c, ProductType.INAPP, billingResult, purchases);
    }

    private static void tellQueriedPurchases(BillingConnector c, ProductType productType, BillingResult billingResult, List<Purchase> purchases) {
        // A failed query is only logged; the listener isn't told.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            c.log("Purchases query failed: " + billingResult.getDebugMessage());
            return;
        }
        List<PurchaseInfo> accepted = c.acceptPurchases(purchases);
        // Posted before autoHandle runs, but delivered on the main thread, so it may arrive after
        // autoHandle has started its requests.
        c.post(new ProductTypeRunnable(c, productType, accepted, 0));
        c.autoHandle(accepted);
    }

    static boolean isPurchaseAccepted(BillingConnector c, Purchase purchase) {
        // Checks the purchase's original JSON, exactly as received, against its signature, using
        // the key passed to the constructor.
        boolean verified = verifySignature(c.base64Key, purchase.getOriginalJson(), purchase.getSignature());
        if (!verified) {
            c.log("Purchase refused: its signature does not verify with the app's key");
        }
        return verified;
    }

    /**
     * Compares the fetched product's id with productId using equals; isSameProduct and hasProduct
     * below make the same comparison.
     */
    static boolean matchesProduct(String productId, ProductInfo productInfo) {
        return productInfo.getProduct().equals(productId);
    }

    static boolean isSameProduct(String productId, ProductInfo productInfo) {
        return productInfo.getProduct().equals(productId);
    }

    static boolean hasProduct(String productId, ProductInfo productInfo) {
        return productInfo.getProduct().equals(productId);
    }

    static void deliverFetchedProducts(BillingConnector c, List list) {
        c.billingEventListener.onProductsFetched(list);
    }

    static void deliverPurchasedProducts(BillingConnector c, List list) {
        c.billingEventListener.onProductsPurchased(list);
    }

    static void notifyProductsOfType(BillingConnector c, ProductType productType, List list) {
        c.billingEventListener.onPurchasedProductsFetched(productType, list);
    }

    static void handleConsumeResponse(BillingConnector c, PurchaseInfo purchaseInfo, BillingResult billingResult, String purchaseToken) {
        // OK posts a PurchaseRunnable carrying the consumed purchase; any other code posts a
        // BillingResultTask carrying the result.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            c.post(new PurchaseRunnable(c, purchaseInfo, 1));
        } else {
            c.post(new BillingResultTask(c, billingResult, 1));
        }
    }

    static void handleAcknowledgeResponse(BillingConnector c, PurchaseInfo purchaseInfo, BillingResult billingResult) {
        // Follows the same split as consumption, with its own runnable numbers.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            c.post(new PurchaseRunnable(c, purchaseInfo, 0));
        } else {
            c.post(new BillingResultTask(c, billingResult, 2));
        }
    }

    static void deliverAcknowledged(BillingConnector c, PurchaseInfo purchaseInfo) {
        c.billingEventListener.onPurchaseAcknowledged(purchaseInfo);
    }

    static void deliverConsumed(BillingConnector c, PurchaseInfo purchaseInfo) {
        c.billingEventListener.onPurchaseConsumed(purchaseInfo);
    }

    // The connection listener that connect() gives the billing client.
    static final class ConnectionListener implements BillingClientStateListener {
        final BillingConnector connector;

        ConnectionListener(BillingConnector billingConnector) {
            this.connector = billingConnector;
        }

        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Only OK counts as connected; any other setup result is logged and retried with
            // backoff, and the listener isn't told.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                connector.onConnected();
            } else {
                connector.log("Billing setup failed: " + billingResult.getDebugMessage());
                connector.retryConnection();
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // Clearing the flag makes checkProductBeforeInteraction refuse purchases until
            // onConnected sets it again.
            connector.isConnected = false;
            connector.post(new ConnectionRunnable(this, 6));
            // Reconnects use the same doubling backoff as a failed setup.
            connector.retryConnection();
        }

        static void reportDisconnected(ConnectionListener listener) {
            // Like the connector's other errors of its own, the disconnect report carries code 99.
            listener.connector.reportError(new BillingResponse(ErrorType.CLIENT_DISCONNECTED, "Billing service: disconnected", CONNECTOR_ERROR));
        }
    }
}
