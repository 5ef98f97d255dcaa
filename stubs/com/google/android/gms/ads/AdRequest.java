// Stand-in for the ads SDK's AdRequest (the SDK is not served): an empty request and its Builder.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        /**
         * build returns an empty request that holds none of the options the SDK's builder can
         * carry.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
