/* Stand-in for Google Mobile Ads' AdSize: the adaptive banner size the app asks for (nothing is drawn). */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private AdSize() {
    }

    /**
     * Width is ignored; the real method sizes the banner from it.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
