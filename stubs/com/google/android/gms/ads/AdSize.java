/*
 * Stand-in for the pre-v20 Google Mobile Ads AdSize (not served by any registry): the sizes the
 * SDK names, as tokens only (no ad is laid out). Ads are not rebuilt.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize LARGE_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    /**
     * These tokens carry no width or height, unlike the SDK's AdSize.
     */
    private AdSize() {}
}
