package com.renrezo.iap_billing;

import com.android.billingclient.api.Purchase;

import java.util.List;
import java.util.function.Predicate;

/**
 * Mode 0 treats target as a List and tests whether it contains the String. Any other mode treats
 * target as the BillingConnector.
 */
public final class PurchaseFilter implements Predicate {
    public final int mode;
    public final Object target;

    public PurchaseFilter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final boolean test(Object element) {
        switch (this.mode) {
            case 0:
                return ((List) this.target).contains((String) element);
            default:
                return BillingConnector.isPurchaseAccepted((BillingConnector) this.target, (Purchase) element);
        }
    }
}
