/*
 * Base activity that ties each subclass's visible lifetime to a bound LayoutService. onStart
 * starts and binds the service. The connection callback stores the service and its app status,
 * registers the subclass for each LayoutService callback interface it implements, then calls
 * onBackendConnected; onStop removes those listeners and unbinds. layoutService is null until the
 * first connection, so the like, dislike, favourite and terminate methods rely on
 * onBackendConnected having run. The class also gates user actions on a signed-in account, and it
 * compares the installed version code with remote config values to show a forced or a reminder
 * update dialog, using a launch counter and a timestamp kept in preferences.
 */
package io.desarrollar.basebuilder.ui.activity;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.model.AppStatus;
import io.desarrollar.basebuilder.model.Layout;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.service.LayoutService;
import io.desarrollar.basebuilder.util.DialogUtils;
import io.desarrollar.basebuilder.util.LogUtils;

/**
 * <class Name="BindServiceActivity">
 *
 * <descr>
 * subclasses of this abstract class bind with LayoutService and make it connected
 * with this activity so to listen various event occurred in backend of app like
 * returning of layout list received for clash of clans, dark etc
 * deleting of layout from database
 * etc
 * </descr>
 *
 * </class>
 *
 */
public abstract class BindServiceActivity extends BaseActivity {

    private static final String TAG = BindServiceActivity.class.getSimpleName();
    private static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * True only between onServiceConnected and onStop or a service disconnect; onStart uses it to
     * choose between binding again and reusing the live connection.
     */
    public boolean layoutServiceBound = false;
    // Set from bindService until onStop unbinds, so a bind that has not connected yet is released too.
    private boolean layoutServiceBindRequested = false;
    /**
     * Null until the first connection, and afterwards it keeps the last service object even after
     * unbind, so layoutServiceBound, not a null check, tells whether it is connected.
     */
    public LayoutService layoutService;
    /**
     * Guards against registering twice, since both the connection callback and onStart can
     * register the listeners.
     */
    protected boolean registeredListeners = false;

    public AppBarLayout appBarLayout;

    // pro-dialogs
    public MaterialDialog proDialogLoading;
    public MaterialDialog proDialogRefreshing;
    public MaterialDialog proDialogDeleting;
    private MaterialDialog forceUpgradeDialog;

    /**
     * The same connection object is passed to every bindService and unbindService call, which
     * unbindService needs to match the earlier bind.
     */
    protected ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the returned binder is this service's LayoutServiceBinder, which
            // holds for a local binder of LayoutService.
            LayoutService.LayoutServiceBinder binder = (LayoutService.LayoutServiceBinder) service;
            layoutService = binder.getService();
            appStatus = layoutService.getAppStatus();
            layoutServiceBound = true;

            // Listeners are not attached when the activity is already finishing or destroyed, but
            // onBackendConnected still runs.
            if (!registeredListeners && shouldRegisterListeners()) {
                registerListeners();
                registeredListeners = true;
            }
            onBackendConnected();
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared here; layoutService and registeredListeners keep their
            // values, so the next onStart binds again.
            layoutServiceBound = false;
        }
    };

    public abstract void onBackendConnected();

    /**
     * Starting the service before binding makes it a started service, so it keeps running after
     * onStop unbinds, until something stops it, such as terminateService.
     */
    public void connectToBackend() {
        Intent i = new Intent(this, LayoutService.class);
        i.setAction("ui");
        try {
            // startService can throw IllegalStateException when the app may not start a service,
            // for example from the background on newer Android; the failure is only logged and the
            // bind below is still tried.
            startService(i);
        } catch (IllegalStateException e) {
            Log.w(TAG, "unable to start service from "+getClass().getSimpleName());
        }
        // bindService returns false when the bind cannot be made; the stored result tells onStop
        // whether an unbind is owed.
        layoutServiceBindRequested = bindService(i, mConnection, Context.BIND_AUTO_CREATE);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean shouldRegisterListeners() {
        // isDestroyed exists only from API 17, so older devices check finishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !(isDestroyed() || isFinishing());
        } else {
            return !isFinishing();
        }
    }

    /**
     * Requires layoutService to be set; each callback interface the subclass implements is
     * registered once and the others are skipped, so a subclass opts in just by implementing an
     * interface.
     */
    protected void registerListeners() {
        if (this instanceof LayoutService.OnAccountUpdate)
            layoutService.setOnAccountListener((LayoutService.OnAccountUpdate) this);
        if (this instanceof LayoutService.OnUserUpdate)
            layoutService.setOnUserUpdateListener((LayoutService.OnUserUpdate) this);
        if (this instanceof LayoutService.OnLayoutRequestComplete)
            layoutService.setOnLayoutRequestCompleteListener((LayoutService.OnLayoutRequestComplete) this);
        if (this instanceof LayoutService.OnCommentRequestComplete)
            layoutService.setOnCommentRequestCompleteListener((LayoutService.OnCommentRequestComplete) this);
        if (this instanceof LayoutService.OnTownHallLayoutRequestComplete)
            layoutService.setOnTownHallLayoutRequestCompleteListener((LayoutService.OnTownHallLayoutRequestComplete) this);
        if (this instanceof LayoutService.OnBuilderHallLayoutRequestComplete)
            layoutService.setOnBuilderHallLayoutRequestCompleteListener((LayoutService.OnBuilderHallLayoutRequestComplete) this);
        if (this instanceof LayoutService.OnContentRequestComplete)
            layoutService.setOnContentRequestCompleteListener((LayoutService.OnContentRequestComplete) this);
        if (this instanceof LayoutService.OnTransactionListener)
            layoutService.setOnTransactionListener((LayoutService.OnTransactionListener) this);
        if (this instanceof LayoutService.OnConnectionChnage)
            layoutService.setOnConnectionChangeListener((LayoutService.OnConnectionChnage) this);
        if (this instanceof LayoutService.OnStorageUpdated)
            layoutService.setOnStorageUpdateListener((LayoutService.OnStorageUpdated) this);
        if (this instanceof LayoutService.OnVillageBaseRequestComplete)
            layoutService.setOnVillageBaseRequestCompleteListener((LayoutService.OnVillageBaseRequestComplete) this);
        if (this instanceof LayoutService.OnBuilderBaseRequestComplete)
            layoutService.setOnBuilderBaseRequestCompleteListener((LayoutService.OnBuilderBaseRequestComplete) this);
        if (this instanceof LayoutService.OnNotificationUpdate)
            layoutService.setOnNotificationUpdateListener((LayoutService.OnNotificationUpdate) this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudienceNetworkAds.initialize(this);
        // The three progress dialogs are built once per instance so later code can show and hide
        // the same objects; this class never shows them itself.
        proDialogLoading = DialogUtils.getProgressDialog(this, getString(R.string.cbd_pro_dialog_load_layout_title), getString(R.string.cbd_pro_dialog_load_layout_content));
        proDialogRefreshing = DialogUtils.getProgressDialog(this, getString(R.string.cbd_pro_dialog_refresh_layout_title), getString(R.string.cbd_pro_dialog_refresh_layout_content));
        proDialogDeleting = DialogUtils.getProgressDialog(this, getString(R.string.cbd_pro_dialog_delete_layout_title), getString(R.string.cbd_pro_dialog_delete_layout_content));
    }

    @Override
    public void onStart() {
        super.onStart();

        // On a first start the bind is asynchronous and onBackendConnected comes from the
        // connection callback; when still bound the callback will not fire again, so listeners are
        // registered and onBackendConnected is called directly.
        if (!layoutServiceBound) {
            connectToBackend();
        } else {
            if (!registeredListeners) {
                registerListeners();
                registeredListeners = true;
            }
            onBackendConnected();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Listeners are removed before unbinding so the service no longer calls back into an
        // activity that is not visible.
        if (layoutServiceBound) {
            if (registeredListeners) {
                unregisterListeners();
                registeredListeners = false;
            }
            unbindService(mConnection);
            layoutServiceBound = false;
        } else if (layoutServiceBindRequested) {
            // Not connected yet: unbinding keeps the late connect from reaching this stopped activity.
            unbindService(mConnection);
        }
        // Cleared in every case so a later onStop without a new bind does not unbind again, which
        // unbindService rejects with an exception.
        layoutServiceBindRequested = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy: called");
        // Drops the references to the two update dialogs, which were built with this activity as
        // their context.
        forceUpgradeDialog = null;
        appUpgradeDialog = null;
    }

    /**
     * Mirrors registerListeners interface for interface; a remove call is made only for interfaces
     * this activity implements, and layoutService must still be set.
     */
    protected void unregisterListeners() {
        if (this instanceof LayoutService.OnAccountUpdate)
            layoutService.removeOnAccountListener();
        if (this instanceof LayoutService.OnUserUpdate)
            layoutService.removeOnUserUpdateListener();
        if (this instanceof LayoutService.OnLayoutRequestComplete)
            layoutService.removeOnLayoutRequestCompleteListener();
        if (this instanceof LayoutService.OnCommentRequestComplete)
            layoutService.removeOnCommentRequestCompleteListener();
        if (this instanceof LayoutService.OnTownHallLayoutRequestComplete)
            layoutService.removeOnTownHallLayoutRequestCompleteListener();
        if (this instanceof LayoutService.OnBuilderHallLayoutRequestComplete)
            layoutService.removeOnBuilderHallLayoutRequestCompleteListener();
        if (this instanceof LayoutService.OnContentRequestComplete)
            layoutService.removeOnContentRequestCompleteListener();
        if (this instanceof LayoutService.OnTransactionListener)
            layoutService.removeOnTransactionListener();
        if (this instanceof LayoutService.OnConnectionChnage)
            layoutService.removeOnConnectionChangeListener();
        if (this instanceof LayoutService.OnStorageUpdated)
            layoutService.removeOnStorageUpdateListener();
        if (this instanceof LayoutService.OnVillageBaseRequestComplete)
            layoutService.removeOnVillageBaseRequestCompleteListener();
        if (this instanceof LayoutService.OnBuilderBaseRequestComplete)
            layoutService.removeOnBuilderBaseRequestCompleteListener();
        if (this instanceof LayoutService.OnNotificationUpdate)
            layoutService.removeOnNotificationUpdateListener();
    }

    /**
     * Replaced with the service's status on every connection.
     */
    public AppStatus appStatus;
    /**
     * Filled by checkAppStatus from the remote config key app_version_code and stays 0 until then.
     */
    public int minVersionCode;
    public boolean appForceUpgrade = false;

    /**
     * Needs a connected service, since layoutService is null before the first connection; the
     * service is stopped before the activity finishes.
     */
    public void terminateService() {
        layoutService.stopServiceNow();
        finish();
    }

    public void makeLikeRequest(Layout layout) {
        // A request is sent only with an account whose Facebook id is non-empty; otherwise the
        // user sees the sign-in toast and nothing is sent.
        if (mAccount == null || TextUtils.isEmpty(mAccount.getFbUID())) {
            Toast.makeText(this, getString(R.string.cbd_toast_signin_error_text), Toast.LENGTH_SHORT).show();
        } else {
            layoutService.performLikeTransaction(layout);
        }
    }

    private MaterialDialog appUpgradeDialog;

    /**
     * Reminder logic driven by two preferences: a counter raised on every call and the start time
     * of a 24-hour window. Count 1 shows the update dialog, counts 2 to 5 do nothing, and from 6
     * on a reminder dialog appears at most once per 24 hours.
     */
    public void checkAppUpdate() {
        try {
            // The counter is stored before any dialog work, so each call is counted even if
            // showing a dialog later fails.
            int currentCount = PreferenceBackend.getIntValueOf(this, "app_update_launch_count", 0);
            currentCount += 1;
            PreferenceBackend.storeIntValueTo(this, "app_update_launch_count", currentCount);

            long launchDate = PreferenceBackend.getLongValueOf(this, "app_update_first_launch_date", 0);
            // Zero means no date has been stored yet, so the first call records the current time
            // as the start of the window.
            if (launchDate == 0) {
                launchDate = System.currentTimeMillis();
                PreferenceBackend.storeLongValueTo(this, "app_update_first_launch_date", launchDate);
            }

            // Later writes 1 back into the counter, so the following calls count up again from 2.
            if (currentCount == 1) {
                if (appUpgradeDialog == null) {
                    appUpgradeDialog = new MaterialDialog.Builder(this)
                            .title(R.string.cbd_dialog_app_update_title)
                            .content(R.string.cbd_dialog_app_update_content)
                            .negativeText(R.string.cbd_btn_text_later)
                            .positiveText(R.string.cbd_btn_text_update)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // to open app page on market app and update app from there

                                    recordEvent("click_update", "app_update", "click_update");
                                    launchAppStore(BindServiceActivity.this);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    PreferenceBackend.storeIntValueTo(BindServiceActivity.this, "app_update_launch_count", 1);
                                    recordEvent("click_later", "app_update", "click_later");
                                    dialog.dismiss();
                                }
                            })
                            .cancelable(false)
                            .build();
                    // A newly built dialog is not yet showing, so this check matters when the
                    // dialog is reused; returning early also skips the event below, which is
                    // recorded only when the dialog is actually shown.
                    if (appUpgradeDialog.isShowing())
                        return;
                    appUpgradeDialog.show();
                } else {
                    if (appUpgradeDialog.isShowing())
                        return;
                    appUpgradeDialog.show();
                }
                recordEvent("show_update_dialog", "app_update", "show_update_dialog");
            } else if (currentCount > 5) {
                // Example: with the window starting at time T, a call at T plus 86,400,000 ms or
                // later shows the reminder and moves the window start to now, so a call one hour
                // after that shows nothing.
                if (System.currentTimeMillis() >= (launchDate + (24 * 60 * 60 * 1000))) { // for 24hrs
                    PreferenceBackend.storeLongValueTo(this, "app_update_first_launch_date", System.currentTimeMillis());
                    DialogUtils.showAppUpdateDialog(this);
                }
            }
        } catch (Exception e) {
            // Any exception is only printed, so a failed check never reaches the caller.
            e.printStackTrace();
        }
    }

    /**
     * Compares the installed version code with the remote minimum. Example: installed 12 and
     * minimum 15 with force upgrade on shows the blocking dialog; with it off, any blocking dialog
     * is dismissed and checkAppUpdate runs its reminder counter; installed 15 or higher only logs.
     */
    public void checkAppStatus() {
        try {
            // A value that is not a number makes parseInt throw NumberFormatException, which the
            // outer catch prints, and the rest of the check is skipped.
            minVersionCode = Integer.parseInt(FirebaseRemoteConfig.getInstance().getString("app_version_code"));
            appForceUpgrade = FirebaseRemoteConfig.getInstance().getBoolean("app_force_upgrade");
            // get package manager instance to check current app version
            int currentAppVersionCode = 0;
            try {
                PackageManager pm = getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
                currentAppVersionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            Log.e(TAG, "checkAppStatus : versionCode: "+minVersionCode+" upgrade : "+appForceUpgrade+" currentAppVersionCode : "+currentAppVersionCode);
            if (currentAppVersionCode < minVersionCode) {
                LogUtils.LOGE(TAG, "appVersion : LESS");
                if (appForceUpgrade) {
                    // if force upgrade set show force-upgrade dialog
                    if (forceUpgradeDialog == null) {
                        forceUpgradeDialog = new MaterialDialog.Builder(this)
                                .title(R.string.cbd_dialog_app_update_title)
                                .content(R.string.cbd_dialog_app_update_content)
                                .positiveText(R.string.cbd_btn_text_update)
                                .negativeText(R.string.cbd_btn_text_cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        recordEvent("click_update", "app_update", "click_update", "forced");
                                        launchAppStore(BindServiceActivity.this);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        recordEvent("click_update", "app_update", "click_cancel", "forced");
                                        dialog.dismiss();
                                        // Cancel dismisses the dialog and then finishes this
                                        // activity.
                                        finish();
                                    }
                                })
                                // "Update" leaves the dialog up, so coming back from the store
                                // without updating still blocks the app.
                                .autoDismiss(false)
                                .cancelable(false)
                                .build();
                        // As in checkAppUpdate, the early return also skips the forced event below
                        // when the dialog is already up.
                        if (forceUpgradeDialog.isShowing())
                            return;
                        forceUpgradeDialog.show();
                    } else {
                        if (forceUpgradeDialog.isShowing())
                            return;
                        forceUpgradeDialog.show();
                    }
                    recordEvent("show_update_dialog", "app_update", "show_update_dialog_forced");
                } else {
                    // else check if it is time to give reminder to user to update app
                    if (forceUpgradeDialog != null) {
                        // check if dialog is visible, remove it
                        if (forceUpgradeDialog.isShowing()) {
                            // A forced dialog left from an earlier check is taken down once remote
                            // config no longer forces the upgrade.
                            forceUpgradeDialog.dismiss();
                        }
                    }
                    checkAppUpdate();
                }
            } else {
                LogUtils.LOGE(TAG, "appVersion : GREATER");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same sign-in gate as makeLikeRequest, sending a dislike instead.
     */
    public void makeDislikeRequest(Layout layout) {
        if (mAccount == null || TextUtils.isEmpty(mAccount.getFbUID())) {
            Toast.makeText(this, getString(R.string.cbd_toast_signin_error_text), Toast.LENGTH_SHORT).show();
        } else {
            layoutService.performDislikeTransaction(layout);
        }
    }

    public void makeFavouriteRequest(Layout layout) {
        // The -1 is never shown: each path either sets a real string id or returns after sending
        // the request.
        int errorTextId = -1;
        if (mAccount == null || TextUtils.isEmpty(mAccount.getFbUID())) {
            errorTextId = R.string.cbd_toast_signin_error_text;
        } else {
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            // Read on every tap, so a newly fetched remote value applies at once; a non-numeric
            // value throws NumberFormatException here, and this method has no catch for it.
            int mMaximumAllowedFavorite = Integer.parseInt(mFirebaseRemoteConfig.getString("maximum_allowed_favorite"));
            // Only an exact match blocks the request, and only when the tap would add a favourite:
            // removing one the account already has is always sent. A count already above the
            // maximum passes and sends another favourite request.
            if (!mAccount.isFavourite(layout.getId()) && mAccount.getFavoriteCount() == mMaximumAllowedFavorite) {
                errorTextId = R.string.cbd_toast_max_allowed_favorite_text;
            } else {
                layoutService.performFavouriteTransaction(layout);
                return;
            }
        }
        // Reached only when a check failed, showing either the sign-in or the limit message.
        Toast.makeText(this, getString(errorTextId), Toast.LENGTH_SHORT).show();
    }
}
