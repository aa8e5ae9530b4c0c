package com.renrezo.iap_billing;

import com.renrezo.iap_billing.models.PurchaseInfo;

/**
 * Defers delivery of one PurchaseInfo. Mode 0 calls deliverAcknowledged and every other value
 * calls deliverConsumed.
 */
public final class PurchaseRunnable implements Runnable {
    public final int mode;
    public final BillingConnector connector;
    public final PurchaseInfo purchaseInfo;

    public PurchaseRunnable(BillingConnector billingConnector, PurchaseInfo purchaseInfo, int mode) {
        this.mode = mode;
        this.connector = billingConnector;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.deliverAcknowledged(this.connector, this.purchaseInfo);
                return;
            default:
                BillingConnector.deliverConsumed(this.connector, this.purchaseInfo);
                return;
        }
    }
}
