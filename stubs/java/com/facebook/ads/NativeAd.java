/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.util.Log;
import android.view.View;

import java.util.List;

/**
 * One placeholder native ad handed out by NativeAdsManager.
 */
public class NativeAd extends NativeAdBase {

    private static final String TAG = "NativeAd";

    NativeAd(String bodyText) {
        super(bodyText);
    }

    /**
     * Shows placeholders in the media and icon views and makes the clickable views report clicks.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView,
                                           List<View> clickableViews) {
        unregisterView();
        for (MediaView media : new MediaView[]{mediaView, adIconView}) {
            if (media != null) {
                media.showPlaceholder(true);
                mMediaViews.add(media);
            }
        }
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(v -> Log.i(TAG, "ad clicked: " + getAdBodyText()));
            mClickableViews.add(clickable);
        }
    }
}
