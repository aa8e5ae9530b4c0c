package com.renrezo.iap_billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.renrezo.iap_billing.enums.ErrorType;
import com.renrezo.iap_billing.models.BillingResponse;

/**
 * The connection listener that BillingConnector.connect() gives the billing client.
 */
final class BillingConnector$1 implements BillingClientStateListener {
    final BillingConnector this$0;

    BillingConnector$1(BillingConnector billingConnector) {
        this.this$0 = billingConnector;
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            this$0.onConnected();
        } else {
            this$0.log("Billing setup failed: " + billingResult.getDebugMessage());
            this$0.retryConnection();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        this$0.isConnected = false;
        this$0.post(new ConnectionRunnable(this, 6));
        this$0.retryConnection();
    }

    static void handleConnectionCallback(BillingConnector$1 listener) {
        listener.this$0.reportError(new BillingResponse(ErrorType.CLIENT_DISCONNECTED, "Billing service: disconnected", 99));
    }
}
