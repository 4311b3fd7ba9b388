package io.desarrollar.basebuilder.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import io.desarrollar.basebuilder.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <h1>
 * Native Ads Adapter
 * </h1>
 * <p>
 * A class that shows Facebook native ads inside a RecyclerView
 * </p>
 */
public abstract class NativeAdsAdapter extends RecyclerView.Adapter {
  private static final String TAG = NativeAdsAdapter.class.getSimpleName();

  private NativeAdsManager mAdsManager;

  public Context context;

  /**
   * Static, so the frequency passed to setupNativeAdsManager applies to every instance of every
   * subclass, not just this one.
   */
  public static int AD_FREQUENCY = 4;
  public static final int TYPE_FB_NATIVE_ADS = 100;

  public NativeAdsAdapter(Context context) {
    this.context = context;
  }

  /**
   * With AD_FREQUENCY 4, positions 4, 9 and 14 are ads: every fifth slot, since (4+1) % 5 == 0.
   */
  private boolean isAdPosition(int position) {
    return mAdsManager != null && (position + 1) % (AD_FREQUENCY + 1) == 0;
  }

  /**
   * Subtracts the ad slots at or before this position. With AD_FREQUENCY 4, position 7 has offset
   * 8/5 = 1, so it maps to content index 6.
   */
  protected int convertAdPosition2OrgPosition(int position) {
    int offset = mAdsManager == null ? 0 : (position + 1) / (AD_FREQUENCY + 1);
    return position - offset;
  }

  /**
   * The reverse of convertAdPosition2OrgPosition: content index 6 with AD_FREQUENCY 4 is at
   * position 6 + 6/4 = 7.
   */
  protected int convertOrgPosition2AdPosition(int index) {
    return mAdsManager == null ? index : index + index / AD_FREQUENCY;
  }

  /**
   * Example: 10 items with AD_FREQUENCY 4 gives 10 + 2 = 12 positions. An empty collection gives
   * 0, so no ad slot is shown. Ad slots only fall between full groups, so the list never ends on
   * an ad. Without an ads manager (native ads off) there are no ad slots: a hidden slot would
   * still take its height in the list.
   */
  public final int getItemCount(Collection collection) {
    int count = collection.size();
    count += mAdsManager == null ? 0 : count / AD_FREQUENCY;
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    // Content positions are mapped to their content index before reaching the base class, so
    // subclasses see indexes without ad gaps.
    return isAdPosition(position) ? TYPE_FB_NATIVE_ADS : super.getItemViewType(convertAdPosition2OrgPosition(position));
  }

  @Override
  public abstract @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType);

  public RecyclerView.ViewHolder onCreateAdViewHolder(@NonNull ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    View view = inflater.inflate(R.layout.view_native_ad, parent, false);
    return new NativeAdViewHolder(view);
  }

  @Override
  public abstract void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position);

  /**
   * Ads are bound on attach rather than in onBindViewHolder, so a fresh ad is pulled every time an
   * ad slot scrolls back into view. The method is final so subclasses cannot skip this.
   */
  @Override
  public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    if(holder.getItemViewType() != TYPE_FB_NATIVE_ADS) {
      super.onViewAttachedToWindow(holder);
      return;
    }

    onBindAdViewHolder(holder, context);
  }

  public void onBindAdViewHolder(@NonNull RecyclerView.ViewHolder holder, Context context) {
    NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;

    // Remove and unregister the old ad from the view holder
    if (adViewHolder.ad != null) {
      adViewHolder.ad.unregisterView();
      adViewHolder.ad = null;
    }

    // Calls before setupNativeAdsManager, or before any ad is available, collapse the slot with
    // GONE. onAdsLoaded later rebinds it.
    if (mAdsManager == null) {
      Log.e(TAG, "adManager is null during onBind call, late initializing..");
      adViewHolder.nativeAdLayout.setVisibility(View.GONE);
      return;
    }

    NativeAd ad = mAdsManager.nextNativeAd();
    if (ad == null) {
      Log.e(TAG, "ad is null");
      adViewHolder.nativeAdLayout.setVisibility(View.GONE);
      return;
    }

    Log.e(TAG, "ad is available!!");
    adViewHolder.nativeAdLayout.setVisibility(View.VISIBLE);
    // Clears the options view left by the previous ad. Without this, each rebind adds another one.
    adViewHolder.adChoicesContainer.removeAllViews();

    // Set the native ad in the provided view holder
    adViewHolder.ad = ad;
    // setText shows a field the ad does not have (null) as empty text.
    adViewHolder.tvAdTitle.setText(ad.getAdvertiserName());
    adViewHolder.tvAdBody.setText(ad.getAdBodyText());
    adViewHolder.tvAdSocialContext.setText(ad.getAdSocialContext());
    adViewHolder.tvAdSponsoredLabel.setText(R.string.cbd_sponsored);
    adViewHolder.btnAdCallToAction.setText(ad.getAdCallToAction());
    adViewHolder.btnAdCallToAction.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
    AdOptionsView adOptionsView = new AdOptionsView(context, ad, adViewHolder.nativeAdLayout);
    adViewHolder.adChoicesContainer.addView(adOptionsView, 0);

    List<View> clickableViews = new ArrayList<>();
    clickableViews.add(adViewHolder.tvAdTitle);
    clickableViews.add(adViewHolder.btnAdCallToAction);
    // Register the title and the call-to-action button as the ad's clickable views
    ad.registerViewForInteraction(adViewHolder.nativeAdLayout, adViewHolder.mvAdMedia, adViewHolder.ivAdIcon,
        clickableViews);
  }

  /**
   * Must run before ads can show. It also overwrites the shared static AD_FREQUENCY, which changes
   * getItemCount and the ad positions, so the data set must be refreshed afterwards.
   */
  protected void setupNativeAdsManager(Context context, String key, int frequency, int numOfAds) {
    AD_FREQUENCY = frequency;

    NativeAdsManager manager = new NativeAdsManager(context, key, numOfAds);
    this.mAdsManager = manager;
    manager.setListener(new NativeAdsManager.Listener() {
      @Override
      public void onAdsLoaded() {
        // Refresh the list so the ad slots get bound
        NativeAdsAdapter.this.notifyDataSetChanged();
      }

      @Override
      public void onAdError(AdError adError) {}
    });

    // Initiate downloading the ads
    manager.loadAds(NativeAdBase.MediaCacheFlag.ALL);
  }

  class NativeAdViewHolder extends RecyclerView.ViewHolder {
    public NativeAdLayout nativeAdLayout;
    public MediaView mvAdMedia;
    public TextView tvAdTitle;
    public TextView tvAdBody;
    public TextView tvAdSocialContext;
    public TextView tvAdSponsoredLabel;
    public AppCompatButton btnAdCallToAction;
    public LinearLayout adChoicesContainer;

    public MediaView ivAdIcon;

    public NativeAd ad;


    NativeAdViewHolder(View itemView) {
      super(itemView);

      nativeAdLayout = itemView.findViewById(R.id.native_ad_container);
      mvAdMedia = itemView.findViewById(R.id.native_ad_media);
      tvAdTitle = itemView.findViewById(R.id.native_ad_title);
      tvAdBody = itemView.findViewById(R.id.native_ad_body);
      tvAdSocialContext = itemView.findViewById(R.id.native_ad_social_context);
      tvAdSponsoredLabel = itemView.findViewById(R.id.native_ad_sponsored_label);
      btnAdCallToAction = itemView.findViewById(R.id.native_ad_call_to_action);
      ivAdIcon = itemView.findViewById(R.id.native_ad_icon);
      adChoicesContainer = itemView.findViewById(R.id.ad_choices_container);
    }
  }
}
