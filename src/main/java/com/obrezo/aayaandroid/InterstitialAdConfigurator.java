/*
 * Loads and shows one full-screen ad for a fixed ad unit. load requests an ad asynchronously and
 * the load callback stores it; show displays it only if one is stored. Dismissing the ad, failing
 * to show it or failing to load clears the stored ad, so isLoaded turns false again and a new load
 * call is needed before the next show.
 */
package com.obrezo.aayaandroid;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialAdConfigurator {
    String adUnitId;
    /**
     * Null means no ad is ready; only the load callback sets it.
     */
    InterstitialAd interstitialAd;
    static String logTag = "InterstitialAdConfigurator";

    InterstitialAdConfigurator(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    boolean isLoaded() {
        return (interstitialAd != null);
    }

    /**
     * Returns at once; the ad arrives later through the callback, so isLoaded may still be false
     * right after this call.
     */
    void load(Activity activity) {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, adUnitId, adRequest,
            new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    Log.i(logTag, "onAdLoaded");
                    // The full-screen callback is attached to each newly loaded ad, so its
                    // clearing of the field applies to that ad's own show.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            // Called when a click is recorded for an ad.
                            Log.d(logTag, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d(logTag, "Ad dismissed fullscreen content.");
                            // Clearing after dismissal keeps the same ad from being shown twice;
                            // nothing here requests a replacement.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad failed to show.
                            Log.e(logTag, "Ad failed to show fullscreen content.");
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(logTag, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(logTag, "Ad showed fullscreen content.");
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Handle the error.
                    Log.d(logTag, loadAdError.toString());
                    interstitialAd = null;
                }
            });
    }

    /**
     * Without a ready ad this only logs; it neither loads nor retries.
     */
    void show(Activity activity) {
        if (isLoaded()) {
            interstitialAd.show(activity);
        } else {
            String errMsg = "The interstitial ad wasn't ready yet.";
            Log.d(logTag, errMsg);
        }
    }
}
