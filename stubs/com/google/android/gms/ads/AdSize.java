// Stand-in for the ads SDK, which no registry serves: plain placeholders, no ad network.
package com.google.android.gms.ads;

/** A banner size. */
public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
