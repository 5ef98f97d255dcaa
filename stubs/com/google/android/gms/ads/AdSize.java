// Stand-in for the ads SDK's AdSize (the SDK is not served): only the constant the app uses.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * BANNER keeps only its 50 dp height here, while the SDK's BANNER is 320 by 50 dp.
     */
    public static final AdSize BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
