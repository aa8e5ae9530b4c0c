package com.renrezo.iap_billing;

import com.android.billingclient.api.BillingResult;

/**
 * Holds one BillingResult for a later call. The mode picks the connector method, and every value
 * except 0 and 1 goes to reportAcknowledgeError.
 */
public final class BillingResultTask implements Runnable {
    public final int mode;
    public final BillingConnector connector;
    public final BillingResult result;

    public BillingResultTask(BillingConnector billingConnector, BillingResult billingResult, int mode) {
        this.mode = mode;
        this.connector = billingConnector;
        this.result = billingResult;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.reportBillingError(this.connector, this.result);
                return;
            case 1:
                BillingConnector.reportConsumeError(this.connector, this.result);
                return;
            default:
                BillingConnector.reportAcknowledgeError(this.connector, this.result);
                return;
        }
    }
}
