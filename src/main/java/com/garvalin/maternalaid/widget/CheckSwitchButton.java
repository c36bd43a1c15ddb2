package com.garvalin.maternalaid.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关样式的CheckBox: 点击切换选中状态, 滑块左右移动, 打开时轨道为粉色
 */
public class CheckSwitchButton extends CompoundButton {

    private static final int COLOR_ON = 0xFFF15C77;
    private static final int COLOR_OFF = 0xFFD8D8D8;
    private static final int COLOR_THUMB = 0xFFFFFFFF;
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF trackRect = new RectF();
    // 滑块位置: 0在左(关), 1在右(开)
    private float thumbPosition;
    private ValueAnimator animator;

    public CheckSwitchButton(Context context) {
        this(context, null);
    }

    public CheckSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setBackgroundDrawable(null);
        setClickable(true);
        thumbPosition = isChecked() ? 1 : 0;
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        // 父类构造时也会调用, 此时paint还未创建
        if (paint == null) {
            return;
        }
        if (changed && getWidth() > 0 && getWindowToken() != null) {
            animateThumb(checked ? 1 : 0);
        } else {
            if (animator != null) {
                animator.cancel();
            }
            thumbPosition = checked ? 1 : 0;
            invalidate();
        }
    }

    private void animateThumb(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(thumbPosition, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                thumbPosition = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right - left <= height || height <= 0) {
            return;
        }
        float radius = height / 2;

        // 轨道颜色在关和开之间过渡
        paint.setColor(blendColor(COLOR_OFF, COLOR_ON, thumbPosition));
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        trackRect.set(left, top, right, bottom);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        float gap = Math.max(2, height / 15);
        float thumbRadius = radius - gap;
        float cx = left + radius + (right - left - height) * thumbPosition;
        paint.setColor(COLOR_THUMB);
        canvas.drawCircle(cx, top + radius, thumbRadius, paint);
    }

    private static int blendColor(int from, int to, float ratio) {
        int a = (int) (((from >>> 24) & 0xFF) * (1 - ratio) + ((to >>> 24) & 0xFF) * ratio);
        int r = (int) (((from >> 16) & 0xFF) * (1 - ratio) + ((to >> 16) & 0xFF) * ratio);
        int g = (int) (((from >> 8) & 0xFF) * (1 - ratio) + ((to >> 8) & 0xFF) * ratio);
        int b = (int) ((from & 0xFF) * (1 - ratio) + (to & 0xFF) * ratio);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
