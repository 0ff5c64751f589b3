/*
 * Draws a trim bar with a handle at each end of a selected span and turns drags into start and end
 * times. setVideoPath reads the length through FormatChecker.readDuration, and touches are ignored
 * until that length is above zero. Positions are kept as fractions and turned into milliseconds
 * only when reported. The listener hears every down and move event.
 */
package com.fenlenor.studio.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenlenor.studio.util.FormatChecker;

/**
 * A bar over the whole video with two handles that the user drags; the handles are fractions
 * (0..1) of the video length in milliseconds, read from the file.
 */
public class VideoTimelineView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Each handle sits outside its end of the span, so the usable width is the view width less two
     * handles.
     */
    private final float handleWidth;
    private float leftProgress = 0f;
    private float rightProgress = 1f;
    private long videoLength = 0;
    private boolean draggingLeft;
    private OnProgressChangeListener listener;

    public interface OnProgressChangeListener {
        /**
         * isStart tells which handle moved; both positions are in milliseconds.
         */
        void onProgressChanged(boolean isStart, long startMillis, long endMillis);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp converted to pixels.
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        barPaint.setColor(0xFF546E7A);
        rangePaint.setColor(0xFF90CAF9);
        handlePaint.setColor(0xFFF2A93B);
    }

    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        videoLength = 0;
        invalidate();
    }

    public void setVideoPath(String path) {
        videoLength = FormatChecker.readDuration(path);
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float usable = getWidth() - 2 * handleWidth;
        if (usable <= 0 || videoLength <= 0) return false;
        // Maps the touch to a fraction of the space between the handle gutters, clamped to 0..1.
        // With width 1000 and handleWidth 24, x = 500 gives (500 - 24) / 952 = 0.5.
        float progress = Math.max(0f, Math.min(1f, (event.getX() - handleWidth) / usable));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle is taken, and a tie goes to the left one. Asking the parent
                // not to intercept keeps a scrolling container from taking over the drag.
                draggingLeft = Math.abs(progress - leftProgress) <= Math.abs(progress - rightProgress);
                getParent().requestDisallowInterceptTouchEvent(true);
                // Falls through so a tap moves the nearer handle at once.
            case MotionEvent.ACTION_MOVE:
                if (draggingLeft) {
                    // Each handle is clamped at the other, so left never passes right, and the
                    // span can shrink to zero.
                    leftProgress = Math.min(progress, rightProgress);
                } else {
                    rightProgress = Math.max(progress, leftProgress);
                }
                invalidate();
                if (listener != null) {
                    // With videoLength 10000 and fractions 0.2 and 0.6, the listener gets 2000 and
                    // 6000.
                    listener.onProgressChanged(draggingLeft, Math.round(leftProgress * videoLength),
                            Math.round(rightProgress * videoLength));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float usable = getWidth() - 2 * handleWidth;
        float left = handleWidth + leftProgress * usable;
        float right = handleWidth + rightProgress * usable;
        canvas.drawRect(handleWidth, 0, getWidth() - handleWidth, getHeight(), barPaint);
        canvas.drawRect(left, 0, right, getHeight(), rangePaint);
        canvas.drawRect(left - handleWidth, 0, left, getHeight(), handlePaint);
        canvas.drawRect(right, 0, right + handleWidth, getHeight(), handlePaint);
    }
}
