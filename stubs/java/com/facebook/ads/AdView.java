/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner: loadAd shows a grey bar of the size's height with the word "Ad" and reports it loaded.
 */
public class AdView extends RelativeLayout implements Ad {

    private final AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        removeAllViews();
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.GRAY);
        int height = (int) (mAdSize.heightDp * getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        // Reported before loadAd returns, while the real SDK reports it asynchronously once the
        // network load ends.
        if (mAdListener != null) {
            mAdListener.onAdLoaded(this);
        }
    }

    @Override
    public void destroy() {
        mAdListener = null;
        removeAllViews();
    }
}
