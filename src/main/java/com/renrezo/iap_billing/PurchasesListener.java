package com.renrezo.iap_billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * onPurchasesUpdated ignores mode. The mode only chooses which handler receives query results.
 */
public final class PurchasesListener implements PurchasesUpdatedListener, PurchasesResponseListener {
    public final int mode;
    public final BillingConnector connector;

    public PurchasesListener(BillingConnector billingConnector, int mode) {
        this.mode = mode;
        this.connector = billingConnector;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List list) {
        BillingConnector.handlePurchasesUpdated(this.connector, billingResult, list);
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        switch (this.mode) {
            case 1:
                BillingConnector.handleQueryPurchasesResponse(this.connector, billingResult, list);
                return;
            // Every mode other than 1, including 0, sends query results to
            // handlePurchasesQueryResult.
            default:
                BillingConnector.handlePurchasesQueryResult(this.connector, billingResult, list);
                return;
        }
    }
}
