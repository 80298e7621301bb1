// Stand-in for the ad SDK's listener (Google Mobile Ads), which is not served here.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded; the SDK's class also has onAdFailedToLoad and more.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
