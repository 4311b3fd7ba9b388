/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

/**
 * One placeholder native ad handed out by NativeAdsManager.
 */
public class NativeAd extends NativeAdBase {

    NativeAd(String bodyText) {
        super(bodyText);
    }

    /** The placeholders track no views. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
    }
}
