/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A full-screen ad: loadAd reports it loaded on the main thread; show() opens a plain
 * full-screen dialog with a close button and reports displayed / dismissed. An ad shows once.
 */
public class InterstitialAd implements Ad {

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;
    private Dialog mDialog;

    public InterstitialAd(Context context, String placementId) {
        mContext = context;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void loadAd() {
        mHandler.post(() -> {
            mLoaded = true;
            if (mAdListener != null) {
                mAdListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog = dialog;
        FrameLayout content = new FrameLayout(mContext);
        content.setBackgroundColor(Color.DKGRAY);
        TextView label = new TextView(mContext);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        label.setOnClickListener(v -> {
            if (mAdListener != null) {
                mAdListener.onAdClicked(this);
            }
        });
        content.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        Button close = new Button(mContext);
        close.setText("\u00D7");
        close.setOnClickListener(v -> dialog.dismiss());
        content.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(content);
        dialog.setOnDismissListener(d -> {
            if (mAdListener != null) {
                mAdListener.onInterstitialDismissed(this);
            }
        });
        dialog.show();
        if (mAdListener != null) {
            mAdListener.onInterstitialDisplayed(this);
            mAdListener.onLoggingImpression(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mAdListener = null;
        mLoaded = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
