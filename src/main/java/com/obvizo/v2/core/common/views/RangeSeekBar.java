/*
 * Draws a track with two thumbs and lets a drag move the nearer thumb, keeping both thumbs as
 * fractions from 0 to 1 of the absolute range. normalized and valueOf convert between a fraction
 * and T, and toScreen and toNormalized convert between a fraction and pixels, insetting the track
 * by one thumb radius at each end. The listener hears only when a drag ends, with the selected
 * values converted to the class of the absolute minimum. Changing the absolute range keeps the
 * fractions, so the selected values scale with it.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with two thumbs that select a range between an absolute minimum and maximum. Until
 * setRangeValues is called it spans 0 to 100 as Float.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; it is also the track's inset at each end and, divided by three, the stroke
     * width.
     */
    private final float mThumbRadius = 12 * getResources().getDisplayMetrics().density;
    private T mAbsoluteMinValue;
    private T mAbsoluteMaxValue;
    // The thumbs' positions, from 0 (the absolute minimum) to 1 (the absolute maximum).
    private double mNormalizedMinValue = 0d;
    private double mNormalizedMaxValue = 1d;
    // True while the min thumb is dragged, false for the max thumb, null when none is.
    private Boolean mDraggingMin;
    private OnRangeSeekBarChangeListener<T> mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Float defaults make valueOf return Float until setRangeValues gives values of another
        // Number type.
        setRangeValues((T) Float.valueOf(0f), (T) Float.valueOf(100f));
    }

    public void setRangeValues(T minValue, T maxValue) {
        mAbsoluteMinValue = minValue;
        mAbsoluteMaxValue = maxValue;
        // Only redraws; the fractions stay, so a min thumb at 0.25 reads 50 over 0 to 200 and 25
        // over 0 to 100.
        invalidate();
    }

    public T getAbsoluteMinValue() {
        return mAbsoluteMinValue;
    }

    public T getAbsoluteMaxValue() {
        return mAbsoluteMaxValue;
    }

    public T getSelectedMinValue() {
        return valueOf(mNormalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return valueOf(mNormalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped into the absolute range and then kept at or below the max thumb;
        // for example, over 0 to 200 with max at 0.5, setting 150 leaves min at 0.5.
        mNormalizedMinValue = Math.min(normalized(value), mNormalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        mNormalizedMaxValue = Math.max(normalized(value), mNormalizedMinValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        mListener = listener;
    }

    private double normalized(T value) {
        double min = mAbsoluteMinValue.doubleValue();
        double range = mAbsoluteMaxValue.doubleValue() - min;
        // A zero-width range maps every value to 0; otherwise the fraction is clamped to 0..1, so
        // 250 over 0 to 200 gives 1.
        return range == 0 ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - min) / range));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double min = mAbsoluteMinValue.doubleValue();
        // Linear back from the fraction; for example, 0.25 over 0 to 200 gives 50.
        double value = min + normalized * (mAbsoluteMaxValue.doubleValue() - min);
        // The class returned follows the absolute minimum: Float and Double keep the fraction,
        // Long rounds, and any other Number is rounded to Integer.
        if (mAbsoluteMinValue instanceof Float)
            return (T) Float.valueOf((float) value);
        if (mAbsoluteMinValue instanceof Double)
            return (T) Double.valueOf(value);
        if (mAbsoluteMinValue instanceof Long)
            return (T) Long.valueOf(Math.round(value));
        return (T) Integer.valueOf((int) Math.round(value));
    }

    private float toScreen(double normalized) {
        // Fraction 0 sits one radius from the left edge and 1 one radius from the right, so both
        // thumbs stay whole inside the view.
        return (float) (mThumbRadius + normalized * (getWidth() - 2 * mThumbRadius));
    }

    private double toNormalized(float x) {
        double width = getWidth() - 2 * mThumbRadius;
        // The inverse of toScreen, clamped to 0..1; a view narrower than two radii maps every x to
        // 0.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - mThumbRadius) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it neither drags nor keeps the gesture.
        if (!isEnabled())
            return false;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The touch takes the nearer thumb.
                mDraggingMin = Math.abs(event.getX() - toScreen(mNormalizedMinValue))
                        <= Math.abs(event.getX() - toScreen(mNormalizedMaxValue));
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Moves and ups that follow no down on this bar are refused.
                if (mDraggingMin == null)
                    return false;
                // A thumb never passes the other one.
                if (mDraggingMin)
                    mNormalizedMinValue = Math.min(toNormalized(event.getX()), mNormalizedMaxValue);
                else
                    mNormalizedMaxValue = Math.max(toNormalized(event.getX()), mNormalizedMinValue);
                invalidate();
                // The listener runs once per gesture, on the up, after the last position is
                // applied; moves only redraw.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mDraggingMin = null;
                    if (mListener != null)
                        mListener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture leaves the thumb where the last move put it and tells no
                // listener.
                mDraggingMin = null;
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float minX = toScreen(mNormalizedMinValue);
        float maxX = toScreen(mNormalizedMaxValue);
        mPaint.setStrokeWidth(mThumbRadius / 3);
        // Both colors are greyed while disabled; the selected span and both thumbs share the
        // second color.
        mPaint.setColor(isEnabled() ? Color.LTGRAY : Color.DKGRAY);
        canvas.drawLine(mThumbRadius, centerY, getWidth() - mThumbRadius, centerY, mPaint);
        mPaint.setColor(isEnabled() ? 0xFF1976D2 : Color.GRAY);
        canvas.drawLine(minX, centerY, maxX, centerY, mPaint);
        canvas.drawCircle(minX, centerY, mThumbRadius, mPaint);
        canvas.drawCircle(maxX, centerY, mThumbRadius, mPaint);
    }
}
