/*
 * Keeps one shared interstitial ad. initInterstitialAd builds it with the ad unit id from string
 * resources and loads the first ad, and its listener loads another each time one is closed.
 */
package com.elrobex.pre_wedding_couple_photos.Common;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.elrobex.pre_wedding_couple_photos.R;

public class InterstitialAdHelper {
    public static InterstitialAd interstitialAd;

    /**
     * Requires initInterstitialAd to have run first, since until then the field is null.
     */
    public static void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void initInterstitialAd(Context context) {

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_fullscreen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Request the next ad once this one is done
                InterstitialAdHelper.interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        loadAd();
    }
}
