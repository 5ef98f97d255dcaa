// Stand-in for the ads SDK's AdView (the SDK is not served): a plain view that shows a grey
// "Ad" placeholder of the given size once loadAd is called. It fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Extends TextView, whereas the SDK's AdView is a ViewGroup.
 */
public class AdView extends TextView {
    private AdSize adSize = AdSize.BANNER;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * The unit id is ignored here, while the SDK's AdView keeps it and needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Shows the placeholder at once and requests nothing, whereas the SDK loads an ad
     * asynchronously over the network.
     */
    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setHeight(Math.round(adSize.heightDp * density));
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
        setText("Ad");
    }

    // Nothing refreshes in the stand-in, so there is nothing to pause or resume.
    public void pause() {
    }

    public void resume() {
    }

    /**
     * Only clears the text, whereas the SDK's destroy releases the ad's resources.
     */
    public void destroy() {
        setText("");
    }
}
