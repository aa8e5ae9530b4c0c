package com.renrezo.iap_billing;

import com.android.billingclient.api.QueryProductDetailsParams;
import com.renrezo.iap_billing.models.ProductInfo;

import java.util.function.Function;

/**
 * Mode 0 maps a ProductInfo to its product. Any other mode maps a
 * QueryProductDetailsParams.Product through zza. Feeding the wrong element type throws
 * ClassCastException.
 */
public final class ProductMapper implements Function {
    public static final ProductMapper PRODUCT_INFO_ID = new ProductMapper(0);
    public static final ProductMapper QUERY_PRODUCT_ID = new ProductMapper(1);
    public final int mode;

    public ProductMapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object element) {
        switch (this.mode) {
            case 0:
                return ((ProductInfo) element).getProduct();
            default:
                return ((QueryProductDetailsParams.Product) element).zza();
        }
    }
}
