/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A banner: loadAd shows a grey bar of the size's height with the word "Ad" and reports it
 * loaded (and its impression) on the main thread.
 */
public class AdView extends RelativeLayout implements Ad {

    private final AdSize mAdSize;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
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
        banner.setOnClickListener(v -> {
            if (mAdListener != null) {
                mAdListener.onAdClicked(this);
            }
        });
        int height = (int) (mAdSize.heightDp * getResources().getDisplayMetrics().density);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        mHandler.post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdLoaded(this);
                mAdListener.onLoggingImpression(this);
            }
        });
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        removeAllViews();
    }
}
