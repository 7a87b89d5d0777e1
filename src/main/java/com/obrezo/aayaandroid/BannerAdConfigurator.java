/*
 * Refreshes one banner AdView on a timer. attach logs load failures and schedules a task that asks
 * for a new ad every minute, posting each request to the UI thread; stop cancels the timer. The
 * shared lock keeps a load and the cancel from running at the same time.
 */
package com.obrezo.aayaandroid;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.Timer;
import java.util.TimerTask;

public class BannerAdConfigurator {
    Timer timer = new Timer();
    final Object lock = new Object();
    static String logTag = "BannerAdConfigurator";

    void attach(int adviewId, Activity activity) {
        // Request AdView at a regular interval.
        AdView view = activity.findViewById(adviewId);
        view.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                String errorMessage = "Failed to load ad " + loadAdError.toString();
                Log.e(logTag, errorMessage);
            }
        });
        // The first request goes out at once, then one every 60000 ms, which is one minute. A
        // Timer cannot be scheduled again after cancel, so attach must not follow stop on the same
        // instance.
        timer.scheduleAtFixedRate(new BannerRefreshTask(adviewId, activity), 0, 60000L);
    }

    void stop() {
        synchronized (lock) {
            timer.cancel();
        }
    }

    class BannerRefreshTask extends TimerTask {
        Activity activity;
        AdView adView;

        public BannerRefreshTask(int adviewId, Activity activity) {
            adView = activity.findViewById(adviewId);
            this.activity = activity;
        }

        @Override
        public void run() {
            // run is called on the timer's own thread, so the load is posted to the activity's UI
            // thread.
            activity.runOnUiThread(() -> {
                synchronized (lock) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            });
        }
    }
}
