/*
 * Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar, library not served).
 * Only what SettingsActivity uses. The range comes from android:max.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its value, passed through the numeric transformer, above the thumb.
 */
public class DiscreteSeekBar extends AppCompatSeekBar {

    /**
     * Turns the progress into the number shown.
     */
    public abstract static class NumericTransformer {
        public abstract int transform(int value);
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private NumericTransformer mNumericTransformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mValuePaint.setTextSize(12 * density);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setColor(0xFF757575);
        // room for the value above the track
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (16 * density), getPaddingRight(), getPaddingBottom());
    }

    public void setNumericTransformer(NumericTransformer transformer) {
        mNumericTransformer = transformer;
        invalidate();
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int value = mNumericTransformer == null ? getProgress() : mNumericTransformer.transform(getProgress());
        float x = getThumb() == null ? getPaddingLeft() : getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
        // The value is drawn as plain text above the thumb at all times, where the library shows
        // it in a bubble that appears while the thumb is being dragged.
        canvas.drawText(String.valueOf(value), x, getPaddingTop() - mValuePaint.descent(), mValuePaint);
    }
}
