/*
 * Callbacks through which the billing connector reports its results: products fetched from the
 * store, owned purchases per product type, new purchases, acknowledged and consumed purchases, and
 * errors. Only the error callback also receives the connector, alongside the BillingResponse that
 * describes the failure.
 */
package com.renrezo.iap_billing;

import androidx.annotation.NonNull;

import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.BillingResponse;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;

import java.util.List;

/**
 * Receives the connector's events, each on the main thread.
 */
public interface BillingEventListener {
    void onProductsFetched(@NonNull List<ProductInfo> productDetails);

    void onPurchasedProductsFetched(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchases);

    void onProductsPurchased(@NonNull List<PurchaseInfo> purchases);

    void onPurchaseAcknowledged(@NonNull PurchaseInfo purchase);

    void onPurchaseConsumed(@NonNull PurchaseInfo purchase);

    void onBillingError(@NonNull BillingConnector billingConnector, @NonNull BillingResponse response);
}
