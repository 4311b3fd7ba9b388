/*
 * Stand-in for MaterialIntroView (co.mobiwise.materialintro.view.MaterialIntroView, library not
 * served). Only the Builder members the project's activities and TownHallFragment call.
 */
package co.mobiwise.materialintro.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;

/**
 * A dimmed overlay on the activity's decor view with a clear circle over the target and the info
 * text next to it. Each usage id is shown once (remembered in SharedPreferences); a tap anywhere
 * dismisses it and tells the listener.
 */
public class MaterialIntroView extends FrameLayout {

    private static final String PREFS_NAME = "material_intro_preferences";
    private static final long FADE_MILLIS = 300;

    private final Activity mActivity;
    private final TextView mInfoView;
    private final Paint mDimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final int[] mLocation = new int[2];

    private View mTarget;
    private String mUsageId;
    private MaterialIntroListener mListener;
    private int mDelayMillis;
    private boolean mFadeAnimation;
    private boolean mPerformClick;
    private boolean mDotAnimation;

    private MaterialIntroView(Activity activity) {
        super(activity);
        mActivity = activity;
        float density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        mDimPaint.setColor(0xB0000000);
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mDotPaint.setColor(Color.WHITE);

        mInfoView = new TextView(activity);
        int padding = (int) (16 * density);
        mInfoView.setPadding(padding, padding, padding, padding);
        mInfoView.setBackgroundColor(Color.WHITE);
        mInfoView.setTextColor(Color.DKGRAY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        params.leftMargin = padding;
        params.rightMargin = padding;
        addView(mInfoView, params);

        setOnClickListener(v -> dismiss());
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The circle over the target (centre and radius, focus CENTER / MINIMUM), in this view's
     * coordinates; null when the target is not on screen.
     */
    private float[] getFocusCircle() {
        if (mTarget == null || !mTarget.isShown() || mTarget.getWidth() == 0) {
            return null;
        }
        mTarget.getLocationInWindow(mLocation);
        float x = mLocation[0];
        float y = mLocation[1];
        getLocationInWindow(mLocation);
        float cx = x - mLocation[0] + mTarget.getWidth() / 2f;
        float cy = y - mLocation[1] + mTarget.getHeight() / 2f;
        float radius = Math.min(mTarget.getWidth(), mTarget.getHeight()) / 2f
                + 8 * getResources().getDisplayMetrics().density;
        return new float[]{cx, cy, radius};
    }

    /**
     * The info text goes below the circle when the target is in the upper half, else above it.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        float[] circle = getFocusCircle();
        if (circle == null) {
            mInfoView.setY((getHeight() - mInfoView.getHeight()) / 2f);
        } else if (circle[1] < getHeight() / 2f) {
            mInfoView.setY(circle[1] + circle[2] + circle[2] / 2);
        } else {
            mInfoView.setY(circle[1] - circle[2] - circle[2] / 2 - mInfoView.getHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mPath.reset();
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        float[] circle = getFocusCircle();
        if (circle != null) {
            mPath.addCircle(circle[0], circle[1], circle[2], Path.Direction.CW);
        }
        canvas.drawPath(mPath, mDimPaint);
        if (circle != null && mDotAnimation) {
            // a dot pulsing at the target's centre, one beat per second
            float beat = (SystemClock.uptimeMillis() % 1000) / 1000f;
            mDotPaint.setAlpha((int) (255 * (1 - beat)));
            canvas.drawCircle(circle[0], circle[1], circle[2] / 4 * (1 + beat), mDotPaint);
            postInvalidateOnAnimation();
        }
    }

    private void attach(ViewGroup decorView) {
        if (mActivity.isFinishing()) {
            return;
        }
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mFadeAnimation) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(FADE_MILLIS);
        }
    }

    /**
     * Removes the overlay, remembers the usage id as shown and reports the tap.
     */
    private void dismiss() {
        setOnClickListener(null);
        getPreferences(getContext()).edit().putBoolean(mUsageId, true).apply();
        if (mFadeAnimation) {
            animate().alpha(0f).setDuration(FADE_MILLIS).withEndAction(this::removeFromParent);
        } else {
            removeFromParent();
        }
        if (mPerformClick && mTarget != null) {
            mTarget.performClick();
        }
        if (mListener != null) {
            mListener.onUserClicked(mUsageId);
        }
    }

    private void removeFromParent() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public static class Builder {

        private final MaterialIntroView materialIntroView;
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
            materialIntroView = new MaterialIntroView(activity);
        }

        /** The highlight is always a circle centred on the target; the gravity and focus type change nothing. */
        public Builder setFocusGravity(FocusGravity focusGravity) {
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            materialIntroView.mDelayMillis = delayMillis;
            return this;
        }

        public Builder enableFadeAnimation(boolean isFadeAnimationEnabled) {
            materialIntroView.mFadeAnimation = isFadeAnimationEnabled;
            return this;
        }

        public Builder enableDotAnimation(boolean isDotAnimationEnabled) {
            materialIntroView.mDotAnimation = isDotAnimationEnabled;
            return this;
        }

        // whether dismissing the intro also clicks the target
        public Builder performClick(boolean isPerformClick) {
            materialIntroView.mPerformClick = isPerformClick;
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            materialIntroView.mInfoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View view) {
            materialIntroView.mTarget = view;
            return this;
        }

        public Builder setUsageId(String materialIntroViewId) {
            materialIntroView.mUsageId = materialIntroViewId;
            return this;
        }

        public Builder setListener(MaterialIntroListener materialIntroListener) {
            materialIntroView.mListener = materialIntroListener;
            return this;
        }

        /**
         * Adds the overlay to the activity after the delay, unless this usage id was shown before.
         */
        public MaterialIntroView show() {
            if (!getPreferences(activity).getBoolean(materialIntroView.mUsageId, false)) {
                final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.postDelayed(() -> materialIntroView.attach(decorView), materialIntroView.mDelayMillis);
            }
            return materialIntroView;
        }
    }
}
