/*
 * A StandOut floating overlay window that shows one image in a zoomable PhotoView under a
 * SearchView. The background colour and image alpha follow a transparency level from 0 to 10 that
 * is kept in preferences. onCreate loads the level, and createAndAttachView inflates the layout
 * and loads the image with Picasso or a placeholder. onReceiveData lets other components swap the
 * image or set a new level, and the increase and decrease callbacks step the level and store it.
 * The window size always comes from the shared opened-state params. onClose stops the service, and
 * onDestroy clears the static RUNNING flag and releases the view references.
 */
package io.desarrollar.basebuilder.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import com.squareup.picasso.Picasso;

import io.desarrollar.basebuilder.R;
import io.desarrollar.basebuilder.persistance.PreferenceBackend;
import io.desarrollar.basebuilder.util.DisplayUtils;
import io.desarrollar.basebuilder.util.LogUtils;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public class FloatingWindowService extends StandOutWindow {

	private static final String TAG = FloatingWindowService.class.getSimpleName();

	// whether the floating window service is running
	public static boolean RUNNING = false;

	private static final String APP_NAME = "Base Builder";
	private static final int APP_ICON = R.mipmap.ic_launcher;

	private static final int CLOSED = 0;
	private static final int OPENED = 1;

	// icons to display on notifications
	private static final int NOTIFICATION_TOUCH_ICON = R.drawable.ic_fw_touch_controller;
	private static final int NOTIFICATION_WINDOW_ICON = R.drawable.icon_action_floating_window;

	// window dimentions in normal state
	private static final int CLOSED_WIDTH = 128;
	private static final int CLOSED_HEIGHT = 128;

	// window dimentions in opened state
	private static final int OPENED_WIDTH = 200;
	private static final int OPENED_HEIGHT = 200;

	// static objects will be reused after window destroyed
	private static StandOutLayoutParams closedParams;
	/**
	 * These are built with the id of the first caller. Later calls return the same object whatever
	 * id is passed.
	 */
	private static StandOutLayoutParams openedParams;

	private RelativeLayout relativeLayout;

	private PhotoView imageView;

	private PhotoViewAttacher mAttacher;


	/**
	 * Kept between 0 and 10 by the increase and decrease callbacks; it starts from the stored
	 * preference, default 3.
	 */
	private int transparencyLevel;

	private Uri mWindowImgUri;

	/**
	 * Releases the PhotoViewAttacher and drops references to the views and image Uri; called from
	 * onDestroy.
	 */
	private void cleanup() {
		if (mAttacher != null) {
			mAttacher.cleanup();
			mAttacher = null;
		}

		imageView = null;
		relativeLayout = null;

		mWindowImgUri = null;
	}

	/**
	 * Min and max are both set to the closed size on every call, which fixes the window at that
	 * size.
	 */
	private StandOutLayoutParams getClosedParams(int id) {
		if (closedParams == null) {
			closedParams = new StandOutLayoutParams(id,
					DisplayUtils.dip2px(this, CLOSED_WIDTH),
					DisplayUtils.dip2px(this, CLOSED_HEIGHT));
		}
		closedParams.minWidth = DisplayUtils.dip2px(this, CLOSED_WIDTH);
		closedParams.minHeight = DisplayUtils.dip2px(this, CLOSED_HEIGHT);
		closedParams.maxWidth = DisplayUtils.dip2px(this, CLOSED_WIDTH);
		closedParams.maxHeight = DisplayUtils.dip2px(this, CLOSED_HEIGHT);

		return closedParams;
	}

	/**
	 * Only the minimum sizes are set, and only when the object is first built. The maximum is left
	 * to the library default, so the user can enlarge the window beyond 200dp but not shrink it
	 * below.
	 */
	private StandOutLayoutParams getOpenedParams(int id) {
		if (openedParams == null) {
			openedParams = new StandOutLayoutParams(id,
					DisplayUtils.dip2px(this, OPENED_WIDTH),
					DisplayUtils.dip2px(this, OPENED_HEIGHT));
			openedParams.minWidth = DisplayUtils.dip2px(this, OPENED_WIDTH);
			openedParams.minHeight = DisplayUtils.dip2px(this, OPENED_HEIGHT);
		}

		return openedParams;
	}

	private void setClosedState(int id) {
		transition(id, CLOSED);
	}

	private void setOpenedState(int id) {
		transition(id, OPENED);
	}

	/**
	 * Each level step moves the background to the next trns_level colour and lowers image alpha by
	 * 0.1. For example, level 3 uses trns_level_3 with alpha 1.0 - 0.3 = 0.7. Values outside 0 to
	 * 10 match no case and leave the views unchanged. Both views must be non-null.
	 */
	private void setTransparencyLevel() {
		switch (transparencyLevel) {
			case 0:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_0));
				imageView.setAlpha(1.0f);
				break;
			case 1:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_1));
				imageView.setAlpha(0.9f);
				break;
			case 2:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_2));
				imageView.setAlpha(0.8f);
				break;
			case 3:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_3));
				imageView.setAlpha(0.7f);
				break;
			case 4:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_4));
				imageView.setAlpha(0.6f);
				break;
			case 5:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_5));
				imageView.setAlpha(0.5f);
				break;
			case 6:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_6));
				imageView.setAlpha(0.4f);
				break;
			case 7:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_7));
				imageView.setAlpha(0.3f);
				break;
			case 8:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_8));
				imageView.setAlpha(0.2f);
				break;
			case 9:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_9));
				imageView.setAlpha(0.1f);
				break;
			case 10:
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.trns_level_10));
				imageView.setAlpha(0.0f);
				break;
		}
	}

	/**
	 * Reapplies the params from getParams(id) to the window through updateViewLayout.
	 */
	private void transition(int id, int state) {
		getWindow(id);

		StandOutLayoutParams params = getParams(id);

		updateViewLayout(id, params);
	}

	/**
	 * Copies the current window's x and y into each non-null params object passed in, so switching
	 * to those params keeps the window where it is.
	 */
	private void synchronizePositions(int id, StandOutLayoutParams...paramsArray) {
		StandOutLayoutParams myParams = getParams(id);

		for (int i = 0; i < paramsArray.length; i++) {
			if (paramsArray[i] != null) {
				paramsArray[i].x = myParams.x;
				paramsArray[i].y = myParams.y;
			}
		}
	}


	/********************************************************************************
	 ********************************************************************************
	 **********************LIFE CYCLE CALLBACK METHODS START*************************
	 ********************************************************************************
	 ********************************************************************************

	 * (non-Javadoc)
	 * @see android.content.Context#attachBaseContext(android.content.Context)
	 */
	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context routes layout inflation in this service through ViewPump's
		// interceptors.
		super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#onCreate()
	 */
	@Override
	public void onCreate() {
		Log.i(TAG, "Created");
		super.onCreate();
		RUNNING = true;
		// Loaded before any window is created, so createAndAttachView applies the stored level.
		transparencyLevel = PreferenceBackend.getIntValueOf(this, "transparency_level", 3);
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#onDestroy()
	 */
	@Override
	public void onDestroy() {
		Log.i(TAG, "Destroyed");
		super.onDestroy();
		RUNNING = false;
		// Runs after super.onDestroy, so the library finishes tearing down windows before the
		// views are released.
		cleanup();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#createAndAttachView(int,
	 * android.widget.FrameLayout, android.net.Uri)
	 */
	@Override
	public void createAndAttachView(int id, FrameLayout frame, Uri windowImgUri) {
		Log.d(TAG, "createAndAttachView");

		// Kept so the hidden notification can reopen the window with the same image.
		mWindowImgUri = windowImgUri;
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.layout_floating_window, frame, true);

		if (view != null) {
			// Assign widgets
			final SearchView searchView = (SearchView) view.findViewById(R.id.search);
			searchView.setSubmitButtonEnabled(false);
			searchView.setIconified(false);
			searchView.clearFocus();

			relativeLayout = (RelativeLayout) view.findViewById(R.id.window_layout);

			imageView = (PhotoView) view.findViewById(R.id.iv_fw_photo);

			// If either view is missing from the layout, neither transparency nor the image is
			// applied.
			if (relativeLayout != null && imageView != null) {
				setTransparencyLevel();

				if (windowImgUri == null) {
					imageView.setImageResource(R.drawable.placeholder);
				} else {
					// Picasso loads asynchronously. centerInside keeps the aspect ratio within the
					// DisplayUtils bounds, onlyScaleDown leaves smaller images at their own size,
					// and RGB_565 uses two bytes per pixel with no alpha channel.
					Picasso.get()
							.load(windowImgUri)
							.resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
							.centerInside()
							.priority(Picasso.Priority.HIGH)
							.onlyScaleDown()
							.onlyScaleDown()
							.config(Bitmap.Config.RGB_565)
							.into(imageView);


					// The attacher is only created for a Uri image; with the placeholder,
					// mAttacher stays null.
					mAttacher = new PhotoViewAttacher(imageView);
				}
			}
		}
		LogUtils.LOGE(TAG, "CONSTANT URL : "+windowImgUri);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getAppName()
	 */
	@Override
	public String getAppName() {
		return APP_NAME;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getAppIcon()
	 */
	@Override
	public int getAppIcon() {
		return APP_ICON;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getTouchNotificationTitle(int)
	 */
	@Override
	public String getTouchNotificationTitle(int id) {
		return getResources().getString(R.string.cbd_notification_title_text_touch_controller);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getTouchNotificationMessage(int)
	 */
	@Override
	public String getTouchNotificationMessage(int id) {
		return getResources().getString(R.string.cbd_notification_sub_text_touch_controller);
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#getTouchIcon()
	 */
	@Override
	public int getTouchIcon() {
		return NOTIFICATION_TOUCH_ICON;
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#getParams(int,
	 * wei.mark.standout.ui.Window)
	 */
	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		// Both overloads return the opened params, so every window uses the 200dp minimum size.
		return getParams(id);
	}

	public StandOutLayoutParams getParams(int id) {
			return getOpenedParams(id);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getHiddenNotificationTitle(int)
	 */
	@Override
	public String getHiddenNotificationTitle(int id) {
		return getResources().getString(R.string.cbd_notification_title_text_hidden);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getHiddenNotificationMessage(int)
	 */
	@Override
	public String getHiddenNotificationMessage(int id) {
		return getResources().getString(R.string.cbd_notification_sub_text_hidden);
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#getHiddenIcon()
	 */
	@Override
	public int getHiddenIcon() {
		return NOTIFICATION_WINDOW_ICON;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getPersistentNotificationTitle(int)
	 */
	@Override
	public String getPersistentNotificationTitle(int id) {
		return getResources().getString(R.string.cbd_notification_title_text_main);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getPersistentNotificationMessage(int)
	 */
	@Override
	public String getPersistentNotificationMessage(int id) {
		return getResources().getString(R.string.cbd_notification_sub_text_main);
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		// Tapping the persistent notification closes window id.
		return StandOutWindow.getCloseIntent(this, FloatingWindowService.class, id);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getHiddenNotificationIntent(int)
	 */
	@Override
	public Intent getHiddenNotificationIntent(int id) {
		// The hidden notification reshows the window with the last image Uri, or null if none was
		// set.
		return StandOutWindow.getShowIntent(this, getClass(), id, mWindowImgUri);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getTouchNotificationIntent(int)
	 */
	@Override
	public Intent getTouchNotificationIntent(int id) {
		return StandOutWindow.getTouchIntent(this, getClass(), id);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#getFlags(int)
	 */
	@Override
	public int getFlags(int id) {
		// These flags are added to the library's defaults, giving system decoration, dragging by
		// the body, edge limits, hiding and the touch controller.
		return super.getFlags(id)
				| StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
				| StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * wei.mark.standout.StandOutWindow#onClose(int,
	 * wei.mark.standout.ui.Window)
	 */
	@Override
	public boolean onClose(int id, Window window) {
		// Returning false lets StandOut go on closing the window; the service is stopped along
		// with it.
		RUNNING = false;
		Log.d(TAG, "window closing");
		if (window != null)
			Log.e(TAG, "window not null");

		stopSelf();
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see wei.mark.standout.StandOutWindow#onReceiveData(int, int,
	 * android.os.Bundle, java.lang.Class, int)
	 */
	@Override
	public void onReceiveData(int id, int requestCode, Bundle data,
	                          Class<? extends StandOutWindow> fromCls, int fromId) {

		Log.d(TAG, "onReceiveData");



		// With is_uri_updated true, image_uri is read as a string. Otherwise transparency_level is
		// read with getInt, which gives 0 when the key is absent. For example, a bundle holding
		// neither key resets the level to 0, the most opaque setting.
		if (data != null) {

			final boolean isUriUpdated = data.getBoolean("is_uri_updated");
			LogUtils.LOGE(TAG, "DATA isUriUpdated: "+isUriUpdated);
			if (isUriUpdated) {
				final String uriString = data.getString("image_uri");
				Uri uri = null;
				if (uriString != null) {
					uri = Uri.parse(uriString);
					LogUtils.LOGE(TAG, "CONSTANT URL : "+uri);
				}
				// Kept for the hidden notification, which reopens the window with this image.
				mWindowImgUri = uri;
				if (imageView != null) {
					if (uri == null) {
						imageView.setImageResource(R.drawable.placeholder);
					} else {
						Picasso.get()
								.load(uri)
								.resize(DisplayUtils.IMAGE_WIDTH, DisplayUtils.IMAGE_HEIGHT)
								.centerInside()
								.priority(Picasso.Priority.HIGH)
								.onlyScaleDown()
								.into(imageView);
						// Only runs when an attacher exists, which is when the window was opened
						// with an image Uri.
						if (mAttacher != null)
							mAttacher.update();
					}
				}
			} else {
				// Unlike the increase and decrease callbacks, this value is not stored, so the
				// next onCreate reloads the saved level.
				transparencyLevel = data.getInt("transparency_level");
				if (relativeLayout != null && imageView != null) {
					setTransparencyLevel();
				}
			}
		}
	}

	@Override
	public void increaseTransparencyLevel() {
		// The level is capped at 10 and stored after each step. setTransparencyLevel runs without
		// a null check, so the views must already exist.
		if (transparencyLevel < 10) {
			transparencyLevel++;
			PreferenceBackend.storeIntValueTo(this, "transparency_level", transparencyLevel);
			setTransparencyLevel();
		}
	}

	@Override
	public void decreaseTransparencyLevel() {
		// The level has a floor of 0 and, like the increase case, is stored and applied right
		// away.
		if (transparencyLevel > 0) {
			transparencyLevel--;
			PreferenceBackend.storeIntValueTo(this, "transparency_level", transparencyLevel);
			setTransparencyLevel();
		}
	}

	@Override
	public boolean getTransparencyControllerVisibility() {
		// The controller is shown unless the show_controller preference has been set to false.
		return PreferenceBackend.getBooleanValueOf(this, "show_controller", true);
	}

	@Override
	public List<DropDownListItem> getDropDownItems(int id) {
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		items.add(new DropDownListItem(
				0,
				"About",
				new Runnable() {
					@Override
					public void run() {
					}
				}
		));
		items.add(new DropDownListItem(
				0,
				"Reset",
				new Runnable() {
					@Override
					public void run() {

					}
				}
		));
		return items;
	}

	/**
	 * After the library handles a resize, and likewise a move, the inherited SELECTED_ACTION field
	 * is set to "RESTORE".
	 */
	@Override
	public void onResize(int id, Window window, View view, MotionEvent event) {
		super.onResize(id, window, view, event);
		SELECTED_ACTION = "RESTORE";
	}

	@Override
	public void onMove(int id, Window window, View view, MotionEvent event) {
		super.onMove(id, window, view, event);

		SELECTED_ACTION = "RESTORE";
	}
}
