/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout.StandOutWindow, a modified
 * fork that was never published). Only what the project's FloatingWindowService and its callers
 * (OwnLayoutActivity, LayoutDetailsActivity, SettingsActivity) use.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

/**
 * A Service that shows its windows over other apps through the WindowManager. Windows are opened
 * with {@link #show(Context, Class, int, Uri)}, receive data sent with
 * {@link #sendData(Context, Class, int, int, Bundle, Class, int)} and close through
 * {@link #getCloseIntent(Context, Class, int)}; the service runs in the foreground while a window
 * exists and stops itself when the last one is closed.
 */
public abstract class StandOutWindow extends Service {

    private static final String TAG = "StandOutWindow";

    public static final int DEFAULT_ID = 0;

    private static final String ACTION_SHOW = "wei.mark.standout.SHOW";
    private static final String ACTION_CLOSE = "wei.mark.standout.CLOSE";
    private static final String ACTION_TOUCH = "wei.mark.standout.TOUCH";
    private static final String ACTION_SEND_DATA = "wei.mark.standout.SEND_DATA";

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_URI = "uri";
    private static final String EXTRA_REQUEST_CODE = "requestCode";
    private static final String EXTRA_DATA = "wei.mark.standout.data";
    private static final String EXTRA_FROM_CLS = "fromCls";
    private static final String EXTRA_FROM_ID = "fromId";

    private static final String CHANNEL_ID = "standout_windows";

    // the last window action taken ("SHOW", "HIDE", "CLOSE"); subclasses may set their own
    protected String SELECTED_ACTION = "";

    // every open window by id, and the ids of those hidden to a notification
    private final SparseArray<Window> windows = new SparseArray<>();
    private final Set<Integer> hiddenIds = new HashSet<>();

    private WindowManager mWindowManager;
    private NotificationManager mNotificationManager;
    private boolean isForeground;

    /**
     * Window layout params with size limits; the window type is an overlay over other apps.
     */
    public static class StandOutLayoutParams extends WindowManager.LayoutParams {
        public int minWidth = 0;
        public int minHeight = 0;
        public int maxWidth = Integer.MAX_VALUE;
        public int maxHeight = Integer.MAX_VALUE;

        /**
         * Windows start at the top left, each further id 40px lower and to the right.
         */
        public StandOutLayoutParams(int id, int w, int h) {
            super(w, h,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            gravity = Gravity.TOP | Gravity.LEFT;
            x = 40 * (id % 10);
            y = 40 * (id % 10);
        }
    }

    /**
     * One entry of the drop-down menu opened from the window's title bar icon.
     */
    public static class DropDownListItem {
        public final int icon;
        public final String description;
        public final Runnable action;

        public DropDownListItem(int icon, String description, Runnable action) {
            this.icon = icon;
            this.description = description;
            this.action = action;
        }
    }

    public static void show(Context context, Class<? extends StandOutWindow> cls, int id, Uri uri) {
        context.startService(getShowIntent(context, cls, id, uri));
    }

    /**
     * Delivers data to the window id of a running service, see onReceiveData.
     */
    public static void sendData(Context context, Class<? extends StandOutWindow> toCls, int toId,
                                int requestCode, Bundle data, Class<? extends StandOutWindow> fromCls,
                                int fromId) {
        Intent intent = new Intent(context, toCls).setAction(ACTION_SEND_DATA)
                .putExtra(EXTRA_ID, toId)
                .putExtra(EXTRA_REQUEST_CODE, requestCode)
                .putExtra(EXTRA_DATA, data)
                .putExtra(EXTRA_FROM_CLS, fromCls)
                .putExtra(EXTRA_FROM_ID, fromId);
        context.startService(intent);
    }

    public static Intent getShowIntent(Context context, Class<? extends StandOutWindow> cls, int id, Uri uri) {
        return new Intent(context, cls).setAction(ACTION_SHOW).putExtra(EXTRA_ID, id).putExtra(EXTRA_URI, uri);
    }

    public static Intent getCloseIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_CLOSE).putExtra(EXTRA_ID, id);
    }

    /**
     * The intent that shows or hides the window's transparency touch controller.
     */
    public static Intent getTouchIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
        return new Intent(context, cls).setAction(ACTION_TOUCH).putExtra(EXTRA_ID, id);
    }

    public abstract String getAppName();

    public abstract int getAppIcon();

    /**
     * Builds the window's content into frame; uri is the one given to show.
     */
    public abstract void createAndAttachView(int id, FrameLayout frame, Uri windowImgUri);

    public abstract StandOutLayoutParams getParams(int id, Window window);

    public abstract String getPersistentNotificationTitle(int id);

    public abstract String getPersistentNotificationMessage(int id);

    public abstract Intent getPersistentNotificationIntent(int id);

    public abstract String getHiddenNotificationTitle(int id);

    public abstract String getHiddenNotificationMessage(int id);

    public abstract int getHiddenIcon();

    public abstract Intent getHiddenNotificationIntent(int id);

    public abstract String getTouchNotificationTitle(int id);

    public abstract String getTouchNotificationMessage(int id);

    public abstract int getTouchIcon();

    public abstract Intent getTouchNotificationIntent(int id);

    /**
     * Called before the window closes; returning true keeps it open.
     */
    public abstract boolean onClose(int id, Window window);

    public abstract void onReceiveData(int id, int requestCode, Bundle data,
                                       Class<? extends StandOutWindow> fromCls, int fromId);

    // the touch controller's plus and minus buttons
    public abstract void increaseTransparencyLevel();

    public abstract void decreaseTransparencyLevel();

    public abstract boolean getTransparencyControllerVisibility();

    public abstract List<DropDownListItem> getDropDownItems(int id);

    /**
     * StandOutFlags of the window; none by default.
     */
    public int getFlags(int id) {
        return 0;
    }

    // called while the window is dragged or resized
    public void onMove(int id, Window window, View view, MotionEvent event) {
    }

    public void onResize(int id, Window window, View view, MotionEvent event) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getAction() == null) {
            return START_NOT_STICKY;
        }
        int id = intent.getIntExtra(EXTRA_ID, DEFAULT_ID);
        switch (intent.getAction()) {
            case ACTION_SHOW:
                show(id, intent.getParcelableExtra(EXTRA_URI));
                break;
            case ACTION_CLOSE:
                close(id);
                break;
            case ACTION_TOUCH:
                if (windows.get(id) != null) {
                    windows.get(id).toggleController();
                }
                break;
            case ACTION_SEND_DATA:
                @SuppressWarnings("unchecked")
                Class<? extends StandOutWindow> fromCls =
                        (Class<? extends StandOutWindow>) intent.getSerializableExtra(EXTRA_FROM_CLS);
                onReceiveData(id, intent.getIntExtra(EXTRA_REQUEST_CODE, 0), intent.getBundleExtra(EXTRA_DATA),
                        fromCls, intent.getIntExtra(EXTRA_FROM_ID, 0));
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < windows.size(); i++) {
            if (!hiddenIds.contains(windows.keyAt(i))) {
                mWindowManager.removeView(windows.valueAt(i));
            }
        }
        windows.clear();
        hiddenIds.clear();
        super.onDestroy();
    }

    public final Window getWindow(int id) {
        return windows.get(id);
    }

    /**
     * Creates the window (or puts a hidden one back) and adds it over other apps.
     */
    public final synchronized void show(int id, Uri uri) {
        Window window = windows.get(id);
        if (window == null) {
            window = new Window(this, id);
            createAndAttachView(id, window.getBody(), uri);
            StandOutLayoutParams params = getParams(id, window);
            limitSize(params);
            window.setLayoutParams(params);
            windows.put(id, window);
        } else if (hiddenIds.remove(id)) {
            mNotificationManager.cancel(getHiddenNotificationId(id));
        } else {
            return;
        }
        mWindowManager.addView(window, window.getLayoutParams());
        SELECTED_ACTION = "SHOW";

        if (!isForeground) {
            startForeground(getPersistentNotificationId(), buildNotification(getPersistentNotificationId(),
                    getAppIcon(), getPersistentNotificationTitle(id), getPersistentNotificationMessage(id),
                    getPersistentNotificationIntent(id)));
            isForeground = true;
        }
        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE) != 0) {
            mNotificationManager.notify(getTouchNotificationId(id), buildNotification(getTouchNotificationId(id),
                    getTouchIcon(), getTouchNotificationTitle(id), getTouchNotificationMessage(id),
                    getTouchNotificationIntent(id)));
        }
    }

    /**
     * Takes the window off the screen and posts a notification that shows it again.
     */
    public final synchronized void hide(int id) {
        Window window = windows.get(id);
        if (window == null || hiddenIds.contains(id)
                || (getFlags(id) & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) == 0) {
            return;
        }
        mWindowManager.removeView(window);
        hiddenIds.add(id);
        SELECTED_ACTION = "HIDE";
        mNotificationManager.notify(getHiddenNotificationId(id), buildNotification(getHiddenNotificationId(id),
                getHiddenIcon(), getHiddenNotificationTitle(id), getHiddenNotificationMessage(id),
                getHiddenNotificationIntent(id)));
    }

    /**
     * Removes the window unless onClose refuses; the service stops with its last window.
     */
    public final synchronized void close(int id) {
        Window window = windows.get(id);
        if (window == null || onClose(id, window)) {
            return;
        }
        if (!hiddenIds.remove(id)) {
            mWindowManager.removeView(window);
        }
        windows.remove(id);
        SELECTED_ACTION = "CLOSE";
        mNotificationManager.cancel(getHiddenNotificationId(id));
        mNotificationManager.cancel(getTouchNotificationId(id));
        if (windows.size() == 0) {
            Log.d(TAG, "last window closed, stopping " + getClass().getSimpleName());
            stopForeground(true);
            isForeground = false;
            stopSelf();
        }
    }

    /**
     * Applies new params to the window, kept within its min/max size and, with
     * FLAG_WINDOW_EDGE_LIMITS_ENABLE, inside the screen.
     */
    public void updateViewLayout(int id, StandOutLayoutParams params) {
        Window window = windows.get(id);
        if (window == null) {
            return;
        }
        limitSize(params);
        if ((getFlags(id) & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) != 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = params.width < 0 ? window.getWidth() : params.width;
            int height = params.height < 0 ? window.getHeight() : params.height;
            params.x = Math.max(0, Math.min(params.x, metrics.widthPixels - width));
            params.y = Math.max(0, Math.min(params.y, metrics.heightPixels - height));
        }
        window.setLayoutParams(params);
        if (!hiddenIds.contains(id)) {
            mWindowManager.updateViewLayout(window, params);
        }
    }

    private static void limitSize(StandOutLayoutParams params) {
        if (params.width >= 0) {
            params.width = Math.max(params.minWidth, Math.min(params.width, params.maxWidth));
        }
        if (params.height >= 0) {
            params.height = Math.max(params.minHeight, Math.min(params.height, params.maxHeight));
        }
    }

    private int getPersistentNotificationId() {
        return getClass().hashCode();
    }

    private int getHiddenNotificationId(int id) {
        return getClass().hashCode() + 1 + 2 * id;
    }

    private int getTouchNotificationId(int id) {
        return getClass().hashCode() + 2 + 2 * id;
    }

    private Notification buildNotification(int requestCode, int icon, String title, String message, Intent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setContentText(message).setAutoCancel(true);
        if (intent != null) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            builder.setContentIntent(PendingIntent.getService(this, requestCode, intent, flags));
        }
        return builder.build();
    }
}
