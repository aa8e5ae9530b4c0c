/*
 * An immutable error value holding an error kind, a debug message and a numeric response code. It
 * is built either from explicit values or straight from a Play Billing BillingResult.
 */
package com.renrezo.iap_billing.models;

import com.android.billingclient.api.BillingResult;
import com.renrezo.iap_billing.enums.ErrorType;

/**
 * An error with the store's response code and message (code 99 for the connector's own errors).
 */
public class BillingResponse {
    private final ErrorType errorType;
    private final String debugMessage;
    private final int responseCode;

    public BillingResponse(ErrorType errorType, String debugMessage, int responseCode) {
        this.errorType = errorType;
        this.debugMessage = debugMessage;
        this.responseCode = responseCode;
    }

    /**
     * Copies the message and the code out of the result, so the response keeps no reference to the
     * BillingResult itself.
     */
    public BillingResponse(ErrorType errorType, BillingResult billingResult) {
        this(errorType, billingResult.getDebugMessage(), billingResult.getResponseCode());
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
