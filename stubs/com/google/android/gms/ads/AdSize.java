// Stand-in for the ad SDK's ad size (Google Mobile Ads), which is not served here.
package com.google.android.gms.ads;

public class AdSize {

    /** The smart banner: full width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /**
     * This height is fixed; a real smart banner's height varies with screen height.
     */
    final int height;

    AdSize(int height) {
        this.height = height;
    }
}
