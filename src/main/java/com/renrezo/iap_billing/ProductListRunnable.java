package com.renrezo.iap_billing;

import java.util.List;

/**
 * Defers delivery of one List to the connector. Mode 0 delivers it, and any other value reports
 * it.
 */
public final class ProductListRunnable implements Runnable {
    public final int mode;
    public final BillingConnector connector;
    public final List list;

    public ProductListRunnable(BillingConnector billingConnector, List list, int mode) {
        this.mode = mode;
        this.connector = billingConnector;
        this.list = list;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.deliverFetchedProducts(this.connector, this.list);
                return;
            default:
                BillingConnector.deliverPurchasedProducts(this.connector, this.list);
                return;
        }
    }
}
