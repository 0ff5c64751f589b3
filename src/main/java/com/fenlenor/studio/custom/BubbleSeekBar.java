/*
 * Draws and drives a horizontal slider over a float range. Its settings live in a
 * BubbleConfigBuilder created with defaults in the constructor. Callers change them through
 * getConfigBuilder and apply(), which comes back to applyConfig to store the builder, clamp the
 * start value and redraw. Touches map an x position to a value, optionally snapped to the nearest
 * section, and report it to the listener; onDraw maps values back to x using the same track ends.
 */
package com.fenlenor.studio.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.math.BigDecimal;

/**
 * A seek bar over a float range, configured through BubbleConfigBuilder: track, progress, thumb,
 * and the section marks and texts that the builder asks for.
 */
public class BubbleSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BubbleConfigBuilder config;
    /**
     * Set by applyConfig after clamping and by touches. It is the value onDraw places the thumb at
     * and getProgressFloat returns.
     */
    private float progress;
    private OnProgressChangedListener listener;

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bar, float progress);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        config = new BubbleConfigBuilder(this);
        config.setMinValue(0).setMaxValue(100).setTrackSize(2).setThumbRadius(8).setSectionCount(10)
                .setSectionTextSize(12).setTrackColor(0xFFB0BEC5).setProgressColor(0xFF1E3A5F)
                .setThumbColor(0xFFF2A93B).setSectionTextColor(0xFF212121).setTouchToSeek(true);
    }

    /**
     * The bar's settings; apply() hands them back to this bar.
     */
    public BubbleConfigBuilder getConfigBuilder() {
        return config;
    }

    void applyConfig(BubbleConfigBuilder builder) {
        config = builder;
        // Clamped against the new builder's range, which is why config is replaced on the line
        // before.
        progress = clamp(builder.progressValue);
        invalidate();
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    private float clamp(float value) {
        return Math.max(config.minValue, Math.min(config.maxValue, value));
    }

    private float left() {
        // The track ends sit two thumb radii (at least 2 px) inside the padding, so the thumb
        // circle is not cut off at either end.
        return getPaddingLeft() + Math.max(config.thumbRadius, 1) * 2;
    }

    private float right() {
        return getWidth() - getPaddingRight() - Math.max(config.thumbRadius, 1) * 2;
    }

    /**
     * Linear map from value to x. Example: range 0.5..2.0 and a track from 20 to 320 put 1.25 at
     * 20 + 0.75 / 1.5 × 300 = 170.
     */
    private float xOf(float value) {
        return left() + (value - config.minValue) / (config.maxValue - config.minValue) * (right() - left());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A view narrower than the two margins has no track, so returning false lets the touch
        // pass on.
        if (!config.touchToSeek || right() <= left()) return false;
        // This is the inverse of xOf, then clamped, so a touch left of the track gives minValue
        // and one right of it gives maxValue.
        float value = clamp(config.minValue + (event.getX() - left()) / (right() - left()) * (config.maxValue - config.minValue));
        if (config.autoAdjustSectionMark && config.sectionCount > 0) {
            float step = (config.maxValue - config.minValue) / config.sectionCount;
            // Snaps to the nearest section. With SpeedFragment's 0.5..2.0 in 6 sections the step
            // is 0.25: a touch at 1.37 gives round(3.48) = 3, so the value becomes 0.5 + 0.75 =
            // 1.25.
            value = config.minValue + Math.round((value - config.minValue) / step) * step;
        }
        // Keeps a scrolling parent from taking over the gesture while the drag continues.
        getParent().requestDisallowInterceptTouchEvent(true);
        progress = value;
        invalidate();
        // Runs for every touch event this view handles, including each move and the release, not
        // only the final value.
        if (listener != null) listener.onProgressChanged(this, progress);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits one third of the way down the view, leaving room below for the section
        // texts.
        float y = getHeight() / 3f;
        paint.setStrokeWidth(Math.max(config.trackSize, 1));
        paint.setColor(config.trackColor);
        canvas.drawLine(left(), y, right(), y, paint);
        paint.setColor(config.progressColor);
        canvas.drawLine(left(), y, xOf(progress), y, paint);
        if (config.sectionCount > 0 && (config.showSectionMark || config.showSectionText)) {
            paint.setTextSize(Math.max(config.sectionTextSize, 1));
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i <= config.sectionCount; i++) {
                float value = config.minValue + i * (config.maxValue - config.minValue) / config.sectionCount;
                float x = xOf(value);
                // Marks at or before the thumb take the progress color.
                paint.setColor(value <= progress ? config.progressColor : config.trackColor);
                if (config.showSectionMark) canvas.drawCircle(x, y, Math.max(config.sectionSize, 3), paint);
                if (config.showSectionText) {
                    paint.setColor(config.sectionTextColor);
                    // The float's decimal text loses its trailing zeros: 1.0 prints "1" and 1.25
                    // stays "1.25". toPlainString keeps 10 as "10" rather than "1E+1". The text
                    // sits one thumb diameter plus one text size below the track.
                    canvas.drawText(new BigDecimal(Float.toString(value)).stripTrailingZeros().toPlainString(), x, y + config.thumbRadius * 2 + config.sectionTextSize, paint);
                }
            }
        }
        // The thumb is drawn last, so it covers the track and the marks under it.
        paint.setColor(config.thumbColor);
        canvas.drawCircle(xOf(progress), y, Math.max(config.thumbRadius, 1), paint);
    }
}
