/*
 * Checks ad behaviour across three starts of MainActivity. Both banners request an ad once,
 * destroying the activity stops the banner timer, and the interstitial cycles from loaded to shown
 * and dismissed, then is loaded again.
 */
package com.obrezo.aayaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class BannerAdConfiguratorTest {
    @Test
    public void bannersLoadUntilDestroyedAndTheInterstitialShowsOnALaterStart() throws Exception {
        // Clears the static interstitial so that this run begins with none loaded.
        MainActivity.interstitialAd.interstitialAd = null;
        // Stores false for ShowDisclaimerDialog before the first start, so the starts here run
        // without that dialog over them.
        RuntimeEnvironment.getApplication().getSharedPreferences("DisclaimerDialog", 0).edit()
                .putBoolean("ShowDisclaimerDialog", false).commit();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // The first banner requests run at once on the timers' threads, then on the main thread.
        for (int i = 0; i < 100 && MainActivityTest.logs("Ads", "AdView adViewBottom").isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one request per banner is expected by this point.
        assertEquals(1, MainActivityTest.logs("Ads", "AdView adViewTop loadAd").size());
        assertEquals(1, MainActivityTest.logs("Ads", "AdView adViewBottom loadAd").size());
        first.pause().stop().destroy();
        // A cancelled java.util.Timer rejects new tasks with IllegalStateException, so this shows
        // that destroy cancelled the top banner's timer.
        assertThrows(IllegalStateException.class, () -> first.get().topBannerAd.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        // The first start's load completed, so the next start shows it; the one after loads anew.
        assertTrue(MainActivity.interstitialAd.isLoaded());
        MainActivityTest.launch();
        assertEquals(1, MainActivityTest.logs("InterstitialAdConfigurator", "Ad dismissed").size());
        assertFalse(MainActivity.interstitialAd.isLoaded());
        MainActivityTest.launch();
        // This counts over all three starts: the load from the first start and exactly one more.
        assertEquals(2, MainActivityTest.logs("Ads", "InterstitialAd load").size());
    }
}
