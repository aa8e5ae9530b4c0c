package com.renrezo.iap_billing.models;

import com.android.billingclient.api.ProductDetails;

/**
 * A product fetched from the store.
 */
public class ProductInfo {
    private final ProductDetails productDetails;

    public ProductInfo(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getProduct() {
        return productDetails.getProductId();
    }

    public ProductDetails getProductDetails() {
        return productDetails;
    }

    // The formatted price of one pricing phase of one offer. A missing offer or phase throws
    // IndexOutOfBoundsException.
    public String getSubscriptionOfferPrice(int offerIndex, int phaseIndex) {
        return productDetails.getSubscriptionOfferDetails().get(offerIndex)
                .getPricingPhases().getPricingPhaseList().get(phaseIndex).getFormattedPrice();
    }
}
