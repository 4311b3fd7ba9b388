/*
 * Stand-in for the Audience Network SDK (an ad service that cannot run here): plain placeholder ads.
 */
package com.facebook.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A full-screen ad: loadAd reports it loaded; show() opens a plain grey full-screen dialog with the
 * word "Ad", closed by a tap or back, and reports it displayed and dismissed. An ad shows once.
 */
public class InterstitialAd implements Ad {

    private final Context mContext;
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
        mLoaded = true;
        if (mAdListener != null) {
            mAdListener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    public boolean show() {
        if (!mLoaded) {
            return false;
        }
        mLoaded = false;
        // Unlike the SDK, which opens its own activity, this shows a dialog, so mContext must be
        // an activity.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog = dialog;
        TextView label = new TextView(mContext);
        label.setText("Ad");
        label.setTextColor(Color.WHITE);
        label.setTextSize(32);
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.DKGRAY);
        label.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(label);
        dialog.setOnDismissListener(d -> {
            if (mAdListener != null) {
                mAdListener.onInterstitialDismissed(this);
            }
        });
        dialog.show();
        if (mAdListener != null) {
            mAdListener.onInterstitialDisplayed(this);
        }
        return true;
    }

    @Override
    public void destroy() {
        mAdListener = null;
        mLoaded = false;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
