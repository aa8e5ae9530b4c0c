package com.renrezo.iap_billing;

/**
 * target is a BillingConnector for modes 0 to 5 and a BillingConnector.ConnectionListener otherwise.
 * Mode 1 calls connect() on the instance instead of a static helper.
 */
public final class ConnectionRunnable implements Runnable {
    public final int mode;
    public final Object target;

    public ConnectionRunnable(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                BillingConnector.reportClientNotReady((BillingConnector) this.target);
                return;
            case 1:
                {
                    ((BillingConnector) this.target).connect();
                    return;
                }
            case 2:
                BillingConnector.reportProductNotExist((BillingConnector) this.target);
                return;
            case 3:
                BillingConnector.reportFetchPurchasedProductsError((BillingConnector) this.target);
                return;
            case 4:
                BillingConnector.reportConsumeWarning((BillingConnector) this.target);
                return;
            case 5:
                BillingConnector.reportAcknowledgeWarning((BillingConnector) this.target);
                return;
            // Any mode above 5 casts target to BillingConnector.ConnectionListener, so passing a
            // BillingConnector here throws ClassCastException.
            default:
                BillingConnector.ConnectionListener.reportDisconnected((BillingConnector.ConnectionListener) this.target);
                return;
        }
    }
}
