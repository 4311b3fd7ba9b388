/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that cannot run
 * here: ads load at once as plain placeholders. Only what BaseActivity, BindServiceActivity
 * and NativeAdsAdapter use.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The small "AdChoices" label shown with a native ad.
 */
public class AdOptionsView extends LinearLayout {

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout nativeAdLayout) {
        super(context);
        TextView label = new TextView(context);
        label.setText("AdChoices");
        label.setTextSize(10);
        label.setTextColor(Color.GRAY);
        addView(label);
    }
}
