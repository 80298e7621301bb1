/*
 * Thin wrapper around the AdMob interstitial. Set the unit id, call load, then call showIfReady,
 * which shows the ad only after it has loaded. After release the wrapped ad is null: load then
 * fails silently inside its catch, and the other methods throw.
 */
package com.cydera.cornerfly.advertise;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    protected com.google.android.gms.ads.InterstitialAd ad;

    public InterstitialAd(Context context) {
        ad = new com.google.android.gms.ads.InterstitialAd(context);
    }

    public InterstitialAd setAdUnitId(String id) {
        ad.setAdUnitId(id);
        return this;
    }

    public void load() {
        try {
            AdRequest.Builder builder = new AdRequest.Builder();

            for (String id : TestDevices.deviceIds) builder.addTestDevice(id);

            AdRequest request = builder.build();
            ad.loadAd(request);
        } catch (Exception ignored) {
        }
    }

    public void showIfReady() {
        // Does nothing if loading hasn't finished or has failed.
        if (ad.isLoaded()) {
            ad.show();
        }
    }

    public void release() {
        ad = null;
    }
}
