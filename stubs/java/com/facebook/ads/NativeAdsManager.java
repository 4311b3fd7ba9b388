/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the requested number of placeholder native ads and hands them out in turn.
 */
public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private final int mNumAdsRequested;
    private final List<NativeAd> mAds = new ArrayList<>();
    private Listener mListener;
    private int mNextIndex;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
        mNumAdsRequested = numAdsRequested;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void loadAds(NativeAdBase.MediaCacheFlag mediaCacheFlag) {
        mAds.clear();
        for (int i = 0; i < mNumAdsRequested; i++) {
            mAds.add(new NativeAd("Ad placeholder " + (i + 1)));
        }
        // Called before loadAds returns, while the real SDK calls it asynchronously after the
        // network load.
        if (mListener != null) {
            mListener.onAdsLoaded();
        }
    }

    /**
     * The next ad, cycling through those loaded; null before they are loaded.
     */
    public NativeAd nextNativeAd() {
        if (mAds.isEmpty()) {
            return null;
        }
        NativeAd ad = mAds.get(mNextIndex % mAds.size());
        mNextIndex++;
        return ad;
    }
}
