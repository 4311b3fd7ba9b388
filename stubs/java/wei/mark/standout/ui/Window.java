/*
 * Stand-in for the StandOut floating-window library (wei.mark.standout.ui.Window, from a modified
 * fork that was never published): the view a StandOutWindow puts on the screen for one window id.
 */
package wei.mark.standout.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

/**
 * A window: an optional title bar (FLAG_DECORATION_SYSTEM: app icon with the drop-down menu, app
 * name to drag by, hide and close buttons, resize corner), the body the service fills in
 * createAndAttachView, and the transparency controller (minus and plus).
 */
public class Window extends FrameLayout {

    private final StandOutWindow mService;
    private final int mId;
    private final FrameLayout mBody;
    private final LinearLayout mController;
    private View mResizeCorner;

    public Window(StandOutWindow service, int id) {
        super(service);
        mService = service;
        mId = id;
        final int flags = service.getFlags(id);
        final float dp = getResources().getDisplayMetrics().density;

        LinearLayout column = new LinearLayout(service);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        if ((flags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
            LinearLayout titleBar = new LinearLayout(service);
            titleBar.setGravity(Gravity.CENTER_VERTICAL);
            titleBar.setBackgroundColor(0xE0202020);
            ImageView icon = new ImageView(service);
            icon.setImageResource(service.getAppIcon());
            icon.setOnClickListener(this::showDropDown);
            titleBar.addView(icon, new LinearLayout.LayoutParams((int) (24 * dp), (int) (24 * dp)));
            TextView title = label(service.getAppName(), null);
            titleBar.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if ((flags & StandOutFlags.FLAG_WINDOW_HIDE_ENABLE) != 0) {
                titleBar.addView(label("_", v -> mService.hide(mId)));
            }
            titleBar.addView(label("\u00D7", v -> mService.close(mId)));
            titleBar.setOnTouchListener(mDragListener);
            column.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        mBody = new FrameLayout(service);
        if ((flags & StandOutFlags.FLAG_BODY_MOVE_ENABLE) != 0) {
            mBody.setOnTouchListener(mDragListener);
        }
        column.addView(mBody, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        mController = new LinearLayout(service);
        mController.setGravity(Gravity.CENTER);
        mController.setBackgroundColor(0xE0202020);
        mController.addView(label("\u2212", v -> mService.decreaseTransparencyLevel()));
        mController.addView(label("+", v -> mService.increaseTransparencyLevel()));
        mController.setVisibility((flags & StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE) != 0
                && service.getTransparencyControllerVisibility() ? VISIBLE : GONE);
        column.addView(mController, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if ((flags & StandOutFlags.FLAG_DECORATION_SYSTEM) != 0) {
            mResizeCorner = new View(service);
            mResizeCorner.setBackgroundColor(0x80FFFFFF);
            mResizeCorner.setOnTouchListener(mDragListener);
            addView(mResizeCorner, new LayoutParams((int) (16 * dp), (int) (16 * dp), Gravity.BOTTOM | Gravity.RIGHT));
        }
    }

    /**
     * The frame the service builds its content into.
     */
    public FrameLayout getBody() {
        return mBody;
    }

    /**
     * Shows or hides the transparency controller (the touch notification's action).
     */
    public void toggleController() {
        if ((mService.getFlags(mId) & StandOutFlags.FLAG_WINDOW_TOUCH_CONTROLLER_ENABLE) != 0) {
            mController.setVisibility(mController.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    /**
     * The window takes key focus (for text fields) when touched and gives it back on a touch
     * outside it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        StandOutLayoutParams params = (StandOutLayoutParams) getLayoutParams();
        boolean outside = event.getActionMasked() == MotionEvent.ACTION_OUTSIDE;
        boolean focusable = (params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0;
        if ((outside && focusable) || (event.getActionMasked() == MotionEvent.ACTION_DOWN && !focusable)) {
            params.flags ^= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            mService.updateViewLayout(mId, params);
        }
        return outside || super.dispatchTouchEvent(event);
    }

    private TextView label(String text, OnClickListener listener) {
        TextView label = new TextView(getContext());
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        label.setTextColor(Color.WHITE);
        label.setText(text);
        if (listener != null) {
            label.setOnClickListener(listener);
        }
        return label;
    }

    private void showDropDown(View anchor) {
        final List<StandOutWindow.DropDownListItem> items = mService.getDropDownItems(mId);
        if (items == null || items.isEmpty()) {
            return;
        }
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        for (int i = 0; i < items.size(); i++) {
            menu.getMenu().add(0, i, i, items.get(i).description);
        }
        menu.setOnMenuItemClickListener(item -> {
            items.get(item.getItemId()).action.run();
            return true;
        });
        menu.show();
    }

    /**
     * Dragging the title bar or body moves the window, dragging the corner resizes it.
     */
    private final OnTouchListener mDragListener = new OnTouchListener() {
        private float lastX;
        private float lastY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastX = event.getRawX();
                lastY = event.getRawY();
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                int dx = (int) (event.getRawX() - lastX);
                int dy = (int) (event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                StandOutLayoutParams params = (StandOutLayoutParams) getLayoutParams();
                if (view == mResizeCorner) {
                    params.width = (params.width < 0 ? getWidth() : params.width) + dx;
                    params.height = (params.height < 0 ? getHeight() : params.height) + dy;
                    mService.updateViewLayout(mId, params);
                    mService.onResize(mId, Window.this, view, event);
                } else {
                    params.x += dx;
                    params.y += dy;
                    mService.updateViewLayout(mId, params);
                    mService.onMove(mId, Window.this, view, event);
                }
            }
            return true;
        }
    };
}
