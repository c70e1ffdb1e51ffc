// Stand-in for the ads SDK, which no registry serves: plain placeholders, no ad network.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad: loadAd makes it loaded at once; show shows nothing. */
public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
    }
}
