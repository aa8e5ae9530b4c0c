package com.renrezo.iap_billing;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.renrezo.iap_billing.models.PurchaseInfo;

/**
 * One instance serves both the consume and the acknowledge callbacks. Both forward the
 * purchaseInfo captured at construction, so each asynchronous result is tied back to that one
 * purchase.
 */
public final class PurchaseResponseHandler implements ConsumeResponseListener, AcknowledgePurchaseResponseListener {
    public final BillingConnector connector;
    public final PurchaseInfo purchaseInfo;

    public PurchaseResponseHandler(BillingConnector billingConnector, PurchaseInfo purchaseInfo) {
        this.connector = billingConnector;
        this.purchaseInfo = purchaseInfo;
    }

    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        BillingConnector.handleAcknowledgeResponse(this.connector, this.purchaseInfo, billingResult);
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        BillingConnector.handleConsumeResponse(this.connector, this.purchaseInfo, billingResult, purchaseToken);
    }
}
