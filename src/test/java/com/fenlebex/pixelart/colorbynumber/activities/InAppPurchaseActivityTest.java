/*
 * Builds InAppPurchaseActivity under Robolectric, idles the main looper, and reads the price text
 * and the subscribe button's label. It then clicks buy without any completed payment and checks
 * two things: the buy button is still enabled, and the bucket fill count read back through
 * SharedPreference is not 500.
 */
package com.fenlebex.pixelart.colorbynumber.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.fenlebex.pixelart.colorbynumber.R;
import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** InAppPurchaseActivity: catalogue price shown; subscribing over the unpaid stand-in grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseActivityTest {

    @Test
    public void showsTheCataloguePriceAndAnUnpaidSubscribeGrantsNothing() {
        Context ctx = RuntimeEnvironment.getApplication();
        SharedPreference pref = new SharedPreference();
        InAppPurchaseActivity activity = Robolectric.buildActivity(InAppPurchaseActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before any view text is read.
        shadowOf(getMainLooper()).idle();

        // Offer 0 of the free-trial SKU is "Free", so the price comes from offer 1.
        assertTrue(activity.tv_price.getText().toString().startsWith("$1.99"));
        // The subscribe label must equal the try_free string resource exactly, not just start with
        // it.
        assertEquals(ctx.getString(R.string.try_free), activity.btn_subscribe.getText().toString());

        activity.buy.performClick();
        // The click's follow-up work may be posted, so the looper is idled again before buy and
        // the stored count are checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.buy.isEnabled());
        assertNotEquals(500, pref.getBucketFIllCount(ctx));
    }
}
