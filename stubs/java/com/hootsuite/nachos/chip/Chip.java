/*
 * Stand-in for nachos (com.hootsuite.nachos.chip.Chip, library not served): one chip of a
 * NachoTextView. The project only reads getText().
 */
package com.hootsuite.nachos.chip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * A span drawn as a rounded grey chip in place of the text it covers.
 */
public class Chip extends ReplacementSpan {

    /**
     * In the library Chip is an interface that ChipSpan implements; here it is the span itself,
     * with no getData.
     */
    private final CharSequence mText;
    private final float mPadding;
    private final float mMargin;
    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mWidth;

    public Chip(Context context, CharSequence text) {
        mText = text;
        float density = context.getResources().getDisplayMetrics().density;
        mPadding = 8 * density;
        mMargin = 2 * density;
        mBackgroundPaint.setColor(0xFFE0E0E0);
    }

    public CharSequence getText() {
        return mText;
    }

    /**
     * The width taken on the line, margins included (known once the chip was measured).
     */
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        mWidth = (int) Math.ceil(paint.measureText(mText, 0, mText.length()) + 2 * (mPadding + mMargin));
        return mWidth;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        mBounds.set(x + mMargin, top + mMargin, x + mWidth - mMargin, bottom - mMargin);
        float radius = mBounds.height() / 2;
        canvas.drawRoundRect(mBounds, radius, radius, mBackgroundPaint);
        canvas.drawText(mText, 0, mText.length(), x + mMargin + mPadding, y, paint);
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
