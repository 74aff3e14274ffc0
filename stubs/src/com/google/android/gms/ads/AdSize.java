// Stand-in for Google Mobile Ads, which no registry here serves: only the members this app calls.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no width or height, unlike the real SMART_BANNER.
     */
    public static final AdSize SMART_BANNER = new AdSize();
}
