package com.renrezo.iap_billing.models;

import com.android.billingclient.api.Purchase;

/**
 * A purchase that passed the connector's checks, with the fetched product it is for.
 */
public class PurchaseInfo {
    private final ProductInfo productInfo;
    private final Purchase purchase;

    public PurchaseInfo(ProductInfo productInfo, Purchase purchase) {
        this.productInfo = productInfo;
        this.purchase = purchase;
    }

    public String getProduct() {
        return productInfo.getProduct();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
