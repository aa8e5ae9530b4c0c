/*
 * Connects the IapBillingManager singleton with a listener that records prices and purchases. The
 * BillingClient used here posts every answer to the main looper, so each step is followed by idle.
 * The first test expects catalogue prices and a saved subscribed flag cleared when no purchase is
 * owned. The second expects an unpaid subscribe to log USER_CANCELED and a paid one, whose
 * signature is "unsigned", to be refused, leaving nothing bought. The @After method resets
 * BillingClient's static paid flag and owned list, which would otherwise carry over to later
 * tests.
 */
package com.fenlebex.pixelart.colorbynumber.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.renrezo.iap_billing.enums.ProductType;
import com.renrezo.iap_billing.models.ProductInfo;
import com.renrezo.iap_billing.models.PurchaseInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The billing connection and a subscribe, over the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IapBillingManagerTest {
    /**
     * Maps each product id to the price text the listener chose.
     */
    private final Map<String, String> prices = new HashMap<>();
    private final List<PurchaseInfo> bought = new ArrayList<>();
    private final SharedPreference pref = new SharedPreference();

    private final BillingListener listener = new BillingListener() {
        @Override
        public void onGettingProductDetails(List<ProductInfo> products) {
            for (ProductInfo p : products) {
                // read as InAppPurchaseActivity does: offer 0, else offer 1 when 0 has no digit
                String price = p.getSubscriptionOfferPrice(0, 0);
                // The regex matches any text that contains a digit; when offer 0's price has none,
                // offer 1's price is used instead.
                prices.put(p.getProduct(), price.matches(".*\\d.*") ? price : p.getSubscriptionOfferPrice(1, 0));
            }
        }

        @Override
        public void onPurchasedProducts(ProductType type, List<PurchaseInfo> purchases) {
            bought.addAll(purchases);
        }

        @Override
        public void onProductsPurchased(List<PurchaseInfo> purchases) {
            bought.addAll(purchases);
        }
    };

    private Activity connect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IapBillingManager.getInstance().connectWithBillingConnector(activity, listener);
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private boolean logged(String tag, String text) {
        // ShadowLog keeps android.util.Log calls; a match needs only the text as a substring of a
        // message under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    @After
    public void unpaid() {
        // setPaid(false) also empties the static owned list.
        BillingClient.setPaid(false);
    }

    @Test
    public void connectFetchesCataloguePricesAndRestoresUnsubscribed() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Saves true first so the test can see the restore clear it when the query returns no
        // purchases.
        pref.saveIsSubscribed(ctx, true);
        connect();

        assertEquals("$1.99", prices.get(BillingConstants.ITEM_SKU_SUB_MONTHLY));
        assertEquals("$2.99", prices.get(BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL));
        assertFalse(pref.getIsSubscribed(ctx));
    }

    @Test
    public void subscribeGrantsNothingAndPaidPurchaseFailsSignatureCheck() {
        Activity activity = connect();
        IapBillingManager.billingConnector.subscribe(activity, BillingConstants.ITEM_SKU_SUB_MONTHLY);
        shadowOf(getMainLooper()).idle();
        // An unpaid flow posts USER_CANCELED, and BillingConnector is expected to log it.
        assertTrue(logged("BillingConnector", "Error type: USER_CANCELED"));

        BillingClient.setPaid(true);
        // With paid on, a purchase is returned signed "unsigned", which BillingConnector is
        // expected to refuse.
        IapBillingManager.billingConnector.subscribe(activity, BillingConstants.ITEM_SKU_SUB_MONTHLY_NO_FREE_TRIAL);
        shadowOf(getMainLooper()).idle();
        assertTrue(logged("BillingConnector", "Purchase refused"));

        assertTrue(bought.isEmpty());
        assertFalse(pref.getIsSubscribed(activity));
    }
}
