package com.renrezo.iap_billing.enums;

/**
 * The kind of product a purchases query asked for.
 */
public enum ProductType {
    INAPP,
    SUBS
}
