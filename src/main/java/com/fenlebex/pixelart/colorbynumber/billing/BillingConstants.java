/*
 * Lists the product ids the billing code works with: getSubscriptionIds gives both monthly
 * subscription ids and getNonConsumableIds gives none.
 */
package com.fenlebex.pixelart.colorbynumber.billing;

import java.util.ArrayList;
import java.util.List;

public class BillingConstants {
   public static String BILLING_KEY="YOUR_BILLING_PUBLIC_KEY";
    //subscriptions
    public static String ITEM_SKU_SUB_MONTHLY = "subscription_monthly";
    public  static String ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL = "subscription_monthly_nofreetrial";

    //get all subscription ids
    public static List<String> getSubscriptionIds()
    {
        // A new list is built on each call, so callers may change it without touching the shared
        // ids.
        List<String> subsAll = new ArrayList<>();

        subsAll.add(ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL);
        subsAll.add(ITEM_SKU_SUB_MONTHLY);

        return subsAll;
    }

    //get all non-consumables
    public static List<String> getNonConsumableIds()
    {
        List<String> subsAll = new ArrayList<>();

        return subsAll;
    }
}
