/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad's texts; the views registered for it are released by unregisterView.
 */
public abstract class NativeAdBase {

    public enum MediaCacheFlag {
        ALL
    }

    private final String mBodyText;
    final List<View> mClickableViews = new ArrayList<>();
    final List<MediaView> mMediaViews = new ArrayList<>();

    NativeAdBase(String bodyText) {
        mBodyText = bodyText;
    }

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

    public void unregisterView() {
        for (View view : mClickableViews) {
            view.setOnClickListener(null);
        }
        for (MediaView mediaView : mMediaViews) {
            mediaView.showPlaceholder(false);
        }
        mClickableViews.clear();
        mMediaViews.clear();
    }
}
