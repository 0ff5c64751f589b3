/*
 * Holds the selection as two fractions of the range and turns them back into the range's number
 * type when read. setRangeValues must come first, because normalize, valueOf and the touch
 * handling all read the range ends. A touch moves the nearer thumb, and the listener hears only
 * when the finger lifts, with values rebuilt by valueOf.
 */
package com.fenlenor.studio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two thumbs over a number range, dragged by touch; the selected values keep the type of the
 * range (Integer, Long or Double).
 */
public class RangeSeekBar<T extends Number> extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private T absoluteMin;
    private T absoluteMax;
    /**
     * Fractions 0..1 of the range, kept so that selectedMin never exceeds selectedMax.
     */
    private double selectedMin = 0;
    private double selectedMax = 1;
    private boolean draggingMin;
    private OnRangeSeekBarChangeListener<T> listener;

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T minValue, T maxValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
        linePaint.setColor(0xFFB0BEC5);
        rangePaint.setColor(0xFF1E3A5F);
        thumbPaint.setColor(0xFFF2A93B);
    }

    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        // A new range always resets the selection to its full width.
        selectedMin = 0;
        selectedMax = 1;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // The value is clamped into the range and then held at or below the max thumb.
        selectedMin = Math.min(normalize(value), selectedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(normalize(value), selectedMin);
        invalidate();
    }

    public T getSelectedMinValue() {
        return valueOf(selectedMin);
    }

    public T getSelectedMaxValue() {
        return valueOf(selectedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double span() {
        return absoluteMax.doubleValue() - absoluteMin.doubleValue();
    }

    private double normalize(T value) {
        // A range of zero width maps every value to 0 instead of dividing by zero. With a range of
        // 10..30, the value 15 gives 0.25.
        return span() == 0 ? 0 : Math.max(0, Math.min(1, (value.doubleValue() - absoluteMin.doubleValue()) / span()));
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        double value = absoluteMin.doubleValue() + normalized * span();
        // The number type follows absoluteMin, so an Integer range 0..20 at fraction 0.33 gives
        // 6.6, rounded to 7. Any type other than Integer or Long comes back as a Double.
        if (absoluteMin instanceof Integer) return (T) Integer.valueOf((int) Math.round(value));
        if (absoluteMin instanceof Long) return (T) Long.valueOf(Math.round(value));
        return (T) Double.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float usable = getWidth() - 2 * thumbRadius;
        // Nothing happens before setRangeValues, or while the view has no width beyond the two
        // thumbs.
        if (absoluteMin == null || usable <= 0) return false;
        double position = Math.max(0, Math.min(1, (event.getX() - thumbRadius) / usable));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A tie goes to the min thumb; the parent is told not to intercept, so the drag
                // stays here.
                draggingMin = Math.abs(position - selectedMin) <= Math.abs(position - selectedMax);
                getParent().requestDisallowInterceptTouchEvent(true);
                // Falls through so a tap moves the nearer thumb at once.
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(position, selectedMax);
                } else {
                    selectedMax = Math.max(position, selectedMin);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Move events only redraw, so the listener hears once per gesture, on release.
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float usable = getWidth() - 2 * thumbRadius;
        float y = getHeight() / 2f;
        // Thumb centres sit thumbRadius in from each edge so that the circles fit inside the view.
        float min = thumbRadius + (float) selectedMin * usable;
        float max = thumbRadius + (float) selectedMax * usable;
        canvas.drawRect(thumbRadius, y - 2, getWidth() - thumbRadius, y + 2, linePaint);
        canvas.drawRect(min, y - 3, max, y + 3, rangePaint);
        canvas.drawCircle(min, y, thumbRadius, thumbPaint);
        canvas.drawCircle(max, y, thumbRadius, thumbPaint);
    }
}
