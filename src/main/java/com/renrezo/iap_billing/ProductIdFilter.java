package com.renrezo.iap_billing;

import com.renrezo.iap_billing.models.ProductInfo;

import java.util.function.Predicate;

/**
 * Every mode checks the same productId against a ProductInfo. The mode only picks which
 * BillingConnector check runs, and any value above 1 uses hasProduct.
 */
public final class ProductIdFilter implements Predicate {
    public final int mode;
    public final String productId;

    public ProductIdFilter(String productId, int mode) {
        this.mode = mode;
        this.productId = productId;
    }

    @Override
    public final boolean test(Object element) {
        switch (this.mode) {
            case 0:
                return BillingConnector.matchesProduct(this.productId, (ProductInfo) element);
            case 1:
                return BillingConnector.isSameProduct(this.productId, (ProductInfo) element);
            default:
                return BillingConnector.hasProduct(this.productId, (ProductInfo) element);
        }
    }
}
