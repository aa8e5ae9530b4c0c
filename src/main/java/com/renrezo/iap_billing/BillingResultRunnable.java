package com.renrezo.iap_billing;

import com.android.billingclient.api.BillingResult;

/**
 * Holds one BillingResult until run() hands it to a connector method. Modes 0 to 6 each map to
 * their own method, so adding a mode means adding a case before the default.
 */
public final class BillingResultRunnable implements Runnable {
    public final int mode;
    public final BillingConnector connector;
    public final BillingResult result;

    public BillingResultRunnable(BillingConnector billingConnector, BillingResult billingResult, int mode) {
        this.mode = mode;
        this.connector = billingConnector;
        this.result = billingResult;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.reportUserCanceled(this.connector, this.result);
                return;
            case 1:
                BillingConnector.reportServiceUnavailable(this.connector, this.result);
                return;
            case 2:
                BillingConnector.reportBillingUnavailable(this.connector, this.result);
                return;
            case 3:
                BillingConnector.reportItemUnavailable(this.connector, this.result);
                return;
            case 4:
                BillingConnector.reportDeveloperError(this.connector, this.result);
                return;
            case 5:
                BillingConnector.reportGeneralError(this.connector, this.result);
                return;
            case 6:
                BillingConnector.reportItemAlreadyOwned(this.connector, this.result);
                return;
            // Any value outside 0 to 6, negatives included, ends up here.
            default:
                BillingConnector.reportItemNotOwned(this.connector, this.result);
                return;
        }
    }
}
