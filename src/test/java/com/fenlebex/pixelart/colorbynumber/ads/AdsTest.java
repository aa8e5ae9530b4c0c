/*
 * Drives BannerAd, Interstitial and RewardedVideoAd, with each listener adding an event name to
 * events in call order. JUnit makes a new instance for each test, so events and the host activity
 * start fresh each time. Interstitial is expected to load and then close after a show, and to fail
 * once the subscribed flag is saved. RewardedVideoAd takes its listeners through a static
 * addOnAdListener. After the one loaded ad is shown, a second show is expected to report that no
 * video is available.
 */
package com.fenlebex.pixelart.colorbynumber.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenlebex.pixelart.colorbynumber.utils.SharedPreference;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Banner, interstitial and rewarded video over the ads stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> events = new ArrayList<>();

    /**
     * Each call builds a new listener that writes into the same events list.
     */
    private RewardedVideoAd.AdListener rewardedListener() {
        return new RewardedVideoAd.AdListener() {
            public void OnLoad() { events.add("load"); }
            public void OnFailed() { events.add("failed"); }
            public void OnRewarded(RewardItem rewardItem) { events.add("reward"); }
            public void OnClose() { events.add("close"); }
            public void OnNoVideoAds() { events.add("none"); }
        };
    }

    @Test
    public void bannerPutsAnAdViewIntoTheContainer() {
        Activity shown = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(shown);
        // A placeholder child is added first; one child after SetAD means it is expected to
        // replace what was there with a single AdView.
        container.addView(new View(shown));
        new BannerAd(shown).SetAD(container);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);
    }

    @Test
    public void interstitialLoadsShowsClosesForNonSubscriberOnly() {
        Interstitial.AdListener listener = new Interstitial.AdListener() {
            public void OnLoad() { events.add("load"); }
            public void OnFailed() { events.add("failed"); }
            public void OnClose() { events.add("close"); }
        };
        Interstitial.createAd(activity, listener);
        shadowOf(getMainLooper()).idle();
        Interstitial.showInterstitial(activity);
        shadowOf(getMainLooper()).idle();
        // Once subscribed is saved, the next createAd is expected to report a failure instead of
        // loading.
        new SharedPreference().saveIsSubscribed(activity, true);
        Interstitial.createAd(activity, listener);
        assertEquals(Arrays.asList("load", "close", "failed"), events);
    }

    @Test
    public void rewardedLoadsRewardsClosesThenHasNone() {
        RewardedVideoAd.addOnAdListener(rewardedListener());
        RewardedVideoAd.createAd(activity);
        shadowOf(getMainLooper()).idle();
        // as the app does: the listener comes after showAd
        RewardedVideoAd.showAd(activity);
        // A second listener is added after showAd; the expected list still holds each event once.
        RewardedVideoAd.addOnAdListener(rewardedListener());
        shadowOf(getMainLooper()).idle();
        // There is no idle after this show, so "none" is expected to arrive at once.
        RewardedVideoAd.showAd(activity);
        assertEquals(Arrays.asList("load", "reward", "close", "none"), events);
    }
}
