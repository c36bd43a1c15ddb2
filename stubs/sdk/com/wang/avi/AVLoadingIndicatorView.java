// Stand-in for the AVLoadingIndicatorView library (com.wang.avi): a View that shows a simple
// spinning indicator while it is visible. The app only shows and hides it.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a white 270-degree arc, 30dp by default, that turns 12 degrees and redraws every 16 ms
 * while shown; unlike the library, it reads no indicator style or colour attributes from the
 * layout.
 */
public class AVLoadingIndicatorView extends View {

    private static final int DEFAULT_SIZE_DP = 30;
    private static final int DEGREES_PER_FRAME = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private int startAngle;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int d = Math.min(w, h);
        if (d <= 0) {
            return;
        }
        float stroke = Math.max(2f, d / 10f);
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (w - d) / 2f + stroke / 2;
        float top = getPaddingTop() + (h - d) / 2f + stroke / 2;
        arcRect.set(left, top, left + d - stroke, top + d - stroke);
        // 一段270度的圆弧，每帧转动一点
        canvas.drawArc(arcRect, startAngle, 270, false, paint);
        if (isShown()) {
            startAngle = (startAngle + DEGREES_PER_FRAME) % 360;
            postInvalidateDelayed(16);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            invalidate();
        }
    }
}
