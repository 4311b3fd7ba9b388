/*
 * Stand-in for android.support.library21.custom.SwipeRefreshLayoutBottom, a never-published
 * "swipe refresh from the bottom" layout. Only what TownHallFragment and BuilderHallFragment use.
 */
package android.support.library21.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one scrolling child (a RecyclerView). Pulling up while the child cannot scroll further
 * down, by more than 64dp, starts a refresh: onRefresh() is called and a spinning indicator is
 * drawn at the bottom until setRefreshing(false).
 */
public class SwipeRefreshLayoutBottom extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private boolean mBeingDragged;
    private float mInitialY;
    private float mPullDistance;

    private final int mTouchSlop;
    private final float mTriggerDistance;
    private final float mIndicatorRadius;
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();

    public SwipeRefreshLayoutBottom(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayoutBottom(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTriggerDistance = 64 * density;
        mIndicatorRadius = 16 * density;
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setShadowLayer(2 * density, 0, density, 0x40000000);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setColor(Color.DKGRAY);
        setWillNotDraw(false);
    }

    /**
     * The indicator uses the first given color.
     */
    public void setColorSchemeResources(int... colorResIds) {
        if (colorResIds.length > 0) {
            mArcPaint.setColor(getResources().getColor(colorResIds[0]));
        }
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * Shows or hides the indicator; does not call the listener.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshing = refreshing;
        invalidate();
    }

    private View getTarget() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canChildScrollDown() {
        View target = getTarget();
        return target != null && target.canScrollVertically(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View target = getTarget();
        if (target != null) {
            target.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View target = getTarget();
        if (target != null) {
            target.layout(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
        }
    }

    /**
     * The child's own scrolling must not keep us from seeing a pull up at its end.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        if (!disallow || canChildScrollDown()) {
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        trackPull(event);
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        return true;
    }

    private void trackPull(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mBeingDragged = false;
                mPullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                mPullDistance = mInitialY - event.getY();
                if (!mBeingDragged && !mRefreshing && mPullDistance > mTouchSlop && !canChildScrollDown()) {
                    mBeingDragged = true;
                }
                if (mBeingDragged) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                mPullDistance = mInitialY - event.getY();
                if (mBeingDragged && mPullDistance > mTriggerDistance) {
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    invalidate();
                }
                break;
        }
    }

    /**
     * Draws the indicator over the child at the bottom centre: growing with the pull while
     * dragging, spinning while refreshing.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!mRefreshing && !mBeingDragged) {
            return;
        }
        float progress = mRefreshing ? 1f : Math.min(1f, mPullDistance / mTriggerDistance);
        float cx = getWidth() / 2f;
        float cy = getHeight() - mIndicatorRadius * 2.5f;
        canvas.drawCircle(cx, cy, mIndicatorRadius, mCirclePaint);
        float r = mIndicatorRadius * 0.6f;
        mArcBounds.set(cx - r, cy - r, cx + r, cy + r);
        float start = mRefreshing ? (SystemClock.uptimeMillis() % 1000) * 0.36f : 0;
        canvas.drawArc(mArcBounds, start, 270 * progress, false, mArcPaint);
        if (mRefreshing) {
            postInvalidateOnAnimation();
        }
    }
}
