// Stand-in for com.android.billingclient.api.AcknowledgePurchaseParams (Google Play Billing): what to acknowledge.
// The stand-in acknowledges any purchase, so the token is not kept.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {

    private AcknowledgePurchaseParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setPurchaseToken(String purchaseToken) {
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams();
        }
    }
}
