// Stand-in for the ads SDK, which no registry serves: plain placeholders, no ad network.
package com.google.android.gms.ads;

/** An ad request without targeting. */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
