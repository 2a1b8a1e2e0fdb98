/*
 * Keeps the context it was built with. caclulateIntersialAds reloads the static count, which every
 * instance shares, from Preferance.getAdsClickCount for that context.
 */
package com.mx.hd.video.player.Widgets;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

public class GoogleAds {

    static int threadshote = 25;
    static int count = 0;

    InterstitialAd interstitial;
    Context context;

    public GoogleAds(Context context) {
        this.context=context;
    }

    public void intersial() {
    }

    public void displayInterstitial() {
    }

    public void caclulateIntersialAds(){
        count = Preferance.getAdsClickCount(context);
    }
}
