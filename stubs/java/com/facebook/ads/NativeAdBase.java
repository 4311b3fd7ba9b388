/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

/**
 * A native ad's texts.
 */
public abstract class NativeAdBase {

    public enum MediaCacheFlag {
        ALL
    }

    private final String mBodyText;

    NativeAdBase(String bodyText) {
        mBodyText = bodyText;
    }

    /**
     * These texts are fixed here, while the SDK returns the loaded ad's.
     */
    public String getAdvertiserName() {
        return "Sponsored";
    }

    public String getAdBodyText() {
        return mBodyText;
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public boolean hasCallToAction() {
        return true;
    }

    /** registerViewForInteraction tracks no views, so there is nothing to release. */
    public void unregisterView() {
    }
}
