/*
 * Keeps a single interstitial ad in a static field for the whole process. getInstance must run
 * first: it creates the ad with the unit id from resources and starts one load, and later calls
 * return that same object.
 */
package com.mx.hd.video.player;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's one interstitial ad, made and loaded on first use. Until an ad has loaded (never
 * offline) showInterstitial does nothing.
 */
public class GoogleIntAds {
    private static InterstitialAd interstitialAd;

    public static InterstitialAd getInstance(Context context) {
        if (interstitialAd == null) {
            // The application context keeps the static field from holding on to the calling
            // activity.
            interstitialAd = new InterstitialAd(context.getApplicationContext());
            interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        return interstitialAd;
    }

    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
