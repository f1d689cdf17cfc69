/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves and which is not rebuilt:
 * a native ad holding the assets FileListAdapter reads.
 */
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd extends NativeAd {
    private final String headline;
    private final String callToAction;
    private final Image icon;
    private final String advertiser;
    private final Double starRating;

    /**
     * Public only in this stub; the SDK creates ads itself.
     */
    public UnifiedNativeAd(String headline, String callToAction, Image icon, String advertiser, Double starRating) {
        this.headline = headline;
        this.callToAction = callToAction;
        this.icon = icon;
        this.advertiser = advertiser;
        this.starRating = starRating;
    }

    /** The headline. */
    public String getHeadline() {
        return headline;
    }

    /** The icon, or null. */
    public Image getIcon() {
        return icon;
    }

    /** The call to action. */
    public String getCallToAction() {
        return callToAction;
    }

    /** The advertiser, or null. */
    public String getAdvertiser() {
        return advertiser;
    }

    /** The star rating, or null. */
    public Double getStarRating() {
        return starRating;
    }
}
