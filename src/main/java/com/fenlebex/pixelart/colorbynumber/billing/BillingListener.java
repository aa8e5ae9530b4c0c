/*
 * Callback contract with three methods, each handing the app a non-null list: product details,
 * purchases tied to a given ProductType, and purchases reported without a type.
 */
package com.fenlebex.pixelart.colorbynumber.billing;

import androidx.annotation.NonNull;

import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;

import java.util.List;

/**
 * The app's side of billing: IapBillingManager forwards the connector's events here.
 */
public interface BillingListener {
    void onGettingProductDetails(@NonNull List<ProductInfo> productDetails);

    void onPurchasedProducts(@NonNull ProductType productType, @NonNull List<PurchaseInfo> purchases);

    void onProductsPurchased(@NonNull List<PurchaseInfo> purchases);
}
