// Stand-in for the Crystal range seek bar library's widget, not served by any registry: a line
// with two thumbs over 0..100 (percent); the values are Floats, 0 and 100 at first.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float minValue = 0f;
    private float maxValue = 100f;
    /** 1 while the min thumb is dragged, 2 for the max thumb. */
    private int pressedThumb;
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * `attrs` is only passed on to View: no range, steps or colours are read from the layout,
     * unlike the library's widget, which takes them from its own XML attributes. Here the thumbs
     * always span 0..100.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
    }

    private float radius() {
        return getHeight() / 4f;
    }

    private float valueToX(float value) {
        float r = radius();
        return r + (getWidth() - 2 * r) * value / 100f;
    }

    private float xToValue(float x) {
        float r = radius();
        float width = getWidth() - 2 * r;
        if (width <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(100f, (x - r) * 100f / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float r = radius();
        float minX = valueToX(minValue);
        float maxX = valueToX(maxValue);
        paint.setStrokeWidth(r / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, paint);
        paint.setColor(Color.rgb(0x30, 0x80, 0xE0));
        canvas.drawLine(minX, cy, maxX, cy, paint);
        canvas.drawCircle(minX, cy, r, paint);
        canvas.drawCircle(maxX, cy, r, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - valueToX(minValue));
                float toMax = Math.abs(x - valueToX(maxValue));
                // With both thumbs at one spot, a touch to the left takes the min thumb.
                if (toMin < toMax || (toMin == toMax && x < valueToX(minValue))) {
                    pressedThumb = 1;
                } else {
                    pressedThumb = 2;
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float value = xToValue(x);
                if (pressedThumb == 1) {
                    minValue = Math.min(value, maxValue);
                } else if (pressedThumb == 2) {
                    maxValue = Math.max(value, minValue);
                }
                invalidate();
                if (changeListener != null) {
                    changeListener.valueChanged(minValue, maxValue);
                }
                return true;
            case MotionEvent.ACTION_UP:
                pressedThumb = 0;
                if (finalValueListener != null) {
                    finalValueListener.finalValue(minValue, maxValue);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
