package com.dallavan.core;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the native ads that have been loaded. Ads are loaded by the Google Mobile Ads SDK, which
 * here is a stand-in that loads none, so the list stays empty until ads are added to it.
 */
public class AdManager {
    /**
     * A single list shared by the whole process; tests clear it after each run so ads don't carry
     * into the next.
     */
    private static final AdManager instance = new AdManager();
    private final List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy, so callers add to and clear it directly.
     */
    public List<UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }
}
