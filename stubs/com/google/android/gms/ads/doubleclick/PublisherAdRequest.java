/*
 * Stand-in for the pre-v20 Google Ad Manager PublisherAdRequest (not served by any registry): an
 * empty builder. Ads are not rebuilt.
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {
    private PublisherAdRequest() {}

    /**
     * This builder has none of the SDK builder's options.
     */
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
