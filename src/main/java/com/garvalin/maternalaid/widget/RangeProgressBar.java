/*
 * Two-thumb range slider over the integers minValue to minValue+maxRange, drawn as a track with
 * evenly spaced labelled ticks and a highlighted span between the thumbs. Values and thumb x
 * positions are kept in step by two mappings: placeThumbs turns values into x on every measure
 * pass and after setRangeValues, and updateBeginValue/updateEndValue turn x back into values after
 * drags. A touch picks a thumb through hitTestThumb, which records activeThumb; later moves shift
 * that thumb by the finger's delta, keep the thumbs at least two thumb widths apart and pass both
 * values to the listener. The listener is also called on every measure.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garvalin.maternalaid.R;

public class RangeProgressBar extends View {

    /**
     * Called with both current values after each applied drag step and on every onMeasure, but not
     * from setRangeValues.
     */
    public interface RangeChangeListener {
        void onRangeChanged(int begin, int end);
    }

    /**
     * Tells measureSize which fallback size to use when the spec is not EXACTLY.
     */
    private enum SpecType {
        WIDTH_SPEC,
        HEIGHT_SPEC
    }

    /**
     * Values held by activeThumb, set on each hit test.
     */
    private static final int NO_THUMB = -1;
    private static final int BEGIN_THUMB = 0;
    private static final int END_THUMB = 1;

    private Bitmap thumbBitmap;
    private float trackHeight;
    private float labelGap;
    private int trackColor;
    private int selectedColor;
    /**
     * Number of label intervals; segmentCount + 1 labels are drawn, and the interior boundaries
     * get tick marks.
     */
    private int segmentCount;
    /**
     * This is the width of the span, not its upper bound; the top value is minValue + maxRange.
     */
    private int maxRange;          // 最大范围
    private int minValue;          // 范围最小值
    private int beginValue;
    private int endValue;
    /**
     * The bitmap width plus 5 px, used for the hit area, the track inset and the minimum thumb
     * spacing.
     */
    private int thumbWidth;        // 图标的宽度
    private int thumbHeight;       // 图标的高度
    private float fontHeight;         // 文字的高度
    /**
     * The left edge of the thumb bitmap in view px; the thumb's center, where the selected span
     * starts, is half a thumbWidth to the right.
     */
    private float beginThumbX;        // 第一个游标的X坐标
    private float beginThumbY;     // 第一个游标的Y坐标
    private float endThumbX;          // 第二个游标的X坐标
    private float endThumbY;       // 第二个游标的Y坐标
    private int activeThumb = NO_THUMB;
    /**
     * The x of the previous touch event; each applied move adds the difference to the active
     * thumb.
     */
    private float lastTouchX;
    private float dragDelta;       // 手指拖拽时的变化量
    private String tag = RangeProgressBar.class.getSimpleName();
    /**
     * Width in px of the white tick marks drawn over the track.
     */
    private int tickWidthDefault = 8;   // 默认的刻度宽度
    private Paint paint;
    private Paint.FontMetrics fontMetrics;
    private RangeChangeListener rangeListener;


    public RangeProgressBar(Context context) {
        super(context);
        init(context, null);
    }

    public RangeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RangeProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Without attributes the defaults are hard-coded: label gap 8, and minValue left at 0. With
     * attributes the gap defaults to 28 and the colors to explicit ARGB values.
     */
    private void init(Context context, AttributeSet attrs) {
        BitmapDrawable thumbDrawable;
        // 字体的大小
        float fontSize = 22;
        paint = new Paint();
        if (attrs == null) {
            thumbDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.slider_range);
            trackHeight = 18;
            labelGap = 8;
            trackColor = getResources().getColor(android.R.color.darker_gray);
            selectedColor = getResources().getColor(android.R.color.holo_red_light);
            segmentCount = 5;
            maxRange = 1000;
        } else {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeProgressBar);
            thumbDrawable = (BitmapDrawable) typedArray.getDrawable(R.styleable.RangeProgressBar_rpb_thumb);
            if (thumbDrawable == null) {
                thumbDrawable = (BitmapDrawable) getResources().getDrawable(R.mipmap.slider_range);
            }
            trackHeight = typedArray.getDimension(R.styleable.RangeProgressBar_rpb_track_height, 18);
            labelGap = typedArray.getDimension(R.styleable.RangeProgressBar_rpb_label_gap, 28);
            fontSize = typedArray.getDimension(R.styleable.RangeProgressBar_rpb_label_size, 22);
            trackColor = typedArray.getColor(R.styleable.RangeProgressBar_rpb_track_color, 0xffd8d8d8);
            selectedColor = typedArray.getColor(R.styleable.RangeProgressBar_rpb_selected_color, 0xfff15c77);
            segmentCount = typedArray.getInteger(R.styleable.RangeProgressBar_rpb_segment_count, 5);
            minValue = typedArray.getInteger(R.styleable.RangeProgressBar_rpb_min_value, 0);
            maxRange = typedArray.getInteger(R.styleable.RangeProgressBar_rpb_range, 1000);
            typedArray.recycle();
        }
        paint.setColor(trackColor);
        paint.setTextSize(fontSize);
        fontMetrics = paint.getFontMetrics();
        // Full line height from the font metrics; measureSize uses it to leave room for the labels
        // below the track.
        fontHeight = fontMetrics.bottom - fontMetrics.top;
        if (thumbDrawable != null) {
            thumbBitmap = thumbDrawable.getBitmap();
            thumbWidth = thumbBitmap.getWidth() + 5;
            thumbHeight = thumbBitmap.getHeight() + 5;
        }
        beginThumbX = 0;
        // A thumb taller than the track sits at y 0, and drawRangeBar centers the track within it.
        // Otherwise the thumbs are centered on the track; e.g. track 18, thumb 13 gives y 2.5.
        if (thumbHeight > trackHeight) {
            beginThumbY = endThumbY = 0;
        } else {
            beginThumbY = endThumbY = (trackHeight - thumbHeight) / 2;
        }
        // The selection starts as the whole range.
        beginValue = minValue;
        endValue = minValue + maxRange;
    }

    public void setRangeChangeListener(RangeChangeListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    /**
     * Always returning true keeps the rest of the gesture coming to this view, even when a touch
     * misses both thumbs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // hitTestThumb also sets activeThumb. lastTouchX is recorded for every touch.
                hitTestThumb(event.getX(), event.getY());
                lastTouchX = event.getX();
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE: {
                // UP and MOVE are handled the same way. A drag applies only while the finger stays
                // over a thumb.
                if (hitTestThumb(event.getX(), event.getY())) {
                    dragDelta = event.getX() - lastTouchX;
                    lastTouchX = event.getX();
                    if (dragDelta == 0) {
                        break;
                    }
                    if (activeThumb == BEGIN_THUMB) {
                        // A begin move that would leave 0..width−3·thumbWidth is dropped, but
                        // lastTouchX has already advanced, so that distance is not applied later.
                        if (dragDelta + beginThumbX < 0 || dragDelta + beginThumbX > getMeasuredWidth() - thumbWidth * 3) {
                            break;
                        }
                        beginThumbX += dragDelta;
                        // The begin thumb is pushed back to keep two thumb widths of gap; e.g.
                        // thumbWidth 35, end at 500, begin at 440 moving +10 lands at 430 instead
                        // of 450.
                        if (endThumbX - beginThumbX < thumbWidth*2) {
                            beginThumbX = endThumbX-thumbWidth*2;
                        }
                        // The value is worked out after clamping, so it matches the drawn
                        // position.
                        updateBeginValue();
                        if (rangeListener != null) {
                            rangeListener.onRangeChanged(beginValue, endValue);
                        }
                        invalidate();
                    } else if (activeThumb == END_THUMB) {
                        // The end thumb is kept between 2·thumbWidth and width−thumbWidth, and is
                        // then pushed right if it comes closer than two thumb widths to the begin
                        // thumb.
                        if (dragDelta + endThumbX < thumbWidth * 2 || dragDelta + endThumbX > getMeasuredWidth() - thumbWidth) {
                            break;
                        }
                        endThumbX += dragDelta;
                        if (endThumbX - beginThumbX < thumbWidth*2) {
                            endThumbX = beginThumbX + thumbWidth * 2 ;
                        }
                        updateEndValue();
                        if (rangeListener != null) {
                            rangeListener.onRangeChanged(beginValue, endValue);
                        }
                        invalidate();
                    }
                } else {
                    // Tracking x while off a thumb stops the thumb from jumping by the off-thumb
                    // distance when the finger comes back onto it.
                    lastTouchX = event.getX();
                }
            }
            break;
        }
        return true;
    }

    /**
     * placeThumbs needs the measured width, so the thumbs are placed here, and any drag position
     * is replaced by the position of the current values.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = measureSize(SpecType.WIDTH_SPEC, widthMeasureSpec);
        int heightSize = measureSize(SpecType.HEIGHT_SPEC, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // Every measure pass places both thumbs from the current values and reports the range.
        placeThumbs();
        if (rangeListener != null) {
            rangeListener.onRangeChanged(beginValue, endValue);
        }
    }

    /**
     * EXACTLY uses the spec size. Otherwise the width is the screen width, and the height is what
     * the track plus labels need. For a thumb taller than the track that is half of thumb+track
     * plus gap and font, or just thumbHeight if the labels fit in the lower half of the thumb. For
     * example, thumb 60, track 18, gap 28 and font 30 gives 39+58 = 97. AT_MOST then caps the
     * result.
     */
    private int measureSize(SpecType type, int measureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            if (type == SpecType.WIDTH_SPEC) {
                result = getResources().getDisplayMetrics().widthPixels;
            } else if (type == SpecType.HEIGHT_SPEC) { // tickHeight不考虑
                if (thumbHeight > trackHeight) {
                    if (labelGap + fontHeight > ((thumbHeight - trackHeight) / 2)) {
                        result = (int) ((thumbHeight + trackHeight) / 2 + labelGap + fontHeight);
                    } else {
                        result = thumbHeight;
                    }
                } else {
                    result = (int) (trackHeight + labelGap + fontHeight);
                }
            }
            if (specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRangeBar(canvas);
    }

    /**
     * The cast applies to beginThumbX before the multiplication; e.g. x 515.4, maxRange 1000, maxW
     * 1030 gives 515000/1030 = 500, plus minValue.
     */
    private void updateBeginValue() {
        int maxW = getMeasuredWidth() - thumbWidth;
        beginValue = (int) beginThumbX * maxRange / maxW + minValue;
    }

    private void updateEndValue() {
        int maxW = getMeasuredWidth() - thumbWidth;
        endValue = (int) endThumbX * maxRange / maxW + minValue;
    }

    /**
     * Pairs outside the range, or with begin not below end, are ignored without notice; accepted
     * pairs move the thumbs but do not call the listener.
     */
    public void setRangeValues(int beginValue, int endValue) {
        if (beginValue >= endValue ||
                beginValue < minValue || beginValue > maxRange + minValue
                || endValue < minValue || endValue > maxRange + minValue) {
            return;
        }
        this.beginValue = beginValue;
        this.endValue = endValue;
        placeThumbs();
        invalidate();
    }

    /**
     * Puts both thumbs at the x of their values. Integer arithmetic: value 500, min 0, maxW 1030,
     * range 1000 gives x 515.
     */
    private void placeThumbs() {
        int maxW = getMeasuredWidth() - thumbWidth;
        beginThumbX = (beginValue - minValue) * maxW / maxRange;
        endThumbX = (endValue - minValue) * maxW / maxRange;
    }

    public int getBeginValue() {
        return beginValue;
    }

    public int getEndValue() {
        return endValue;
    }

    /**
     * 游标响应区域
     */
    private boolean hitTestThumb(float touchX, float touchY) {
        boolean result = true;
        if ((touchX >= beginThumbX
                && (touchX <= beginThumbX + thumbWidth)
                && (touchY >= beginThumbY)
                && (touchY <= beginThumbY + thumbHeight))) {
            activeThumb = BEGIN_THUMB; // 确定被拖游标为第一个
        } else if ((touchX >= endThumbX && (touchX <= endThumbX + thumbWidth)
                && (touchY >= endThumbY)
                && (touchY <= endThumbY + thumbHeight))) {
            activeThumb = END_THUMB;

        } else {
            activeThumb = NO_THUMB;
            result = false;
        }
        return result;
    }

    /**
     * Drawing order matters: track, then labels and ticks, then the selected span over them, then
     * the thumbs on top. The track is inset by half a thumb on each side so that thumb centers at
     * x 0 and maxW meet its ends.
     */
    private void drawRangeBar(Canvas canvas) {
        float trackY = 0;
        paint.setColor(trackColor);
        if (thumbHeight > trackHeight) {
            trackY = (thumbHeight - trackHeight) / 2;
        }
        canvas.drawRect(thumbWidth / 2, trackY, getMeasuredWidth() - thumbWidth / 2, trackY + trackHeight, paint);  // 绘制进度条
        float maxDrawWidth = getMeasuredWidth() - thumbWidth;    // 除去游标后刻度所占总长
        // Both the value step and the px step per segment come from dividing by segmentCount; e.g.
        // range 1000, 5 segments, min 0 gives labels 0, 200, … 1000.
        int value = maxRange / segmentCount;
        float width = maxDrawWidth / segmentCount;
        if (maxRange < 10000) {
            for (int i = 0; i < segmentCount + 1; i++) {
                // Each label is centered under its boundary, with its baseline one gap below the
                // track plus the font's top extent.
                canvas.drawText(Integer.toString(i * value + minValue), thumbWidth / 2 + i * width -
                                paint.measureText(Integer.toString(i * value + minValue)) / 2, trackY + trackHeight + labelGap + Math.abs(fontMetrics.top),
                        paint);
                // Only interior boundaries get a white tick; afterwards the paint goes back to the
                // track color for the next label.
                if (i > 0 && i < segmentCount) {
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(thumbWidth / 2 + i * width, trackY, thumbWidth / 2 + i * width
                            + tickWidthDefault, trackY + trackHeight, paint);
                    paint.setColor(trackColor);
                }
            }
        } else {//最大超过1万
            // From 10000 up, labels are shown in thousands with a "k" suffix, each term divided
            // separately; e.g. range 20000 over 4 segments steps 5: 0k, 5k, … 20k.
            int suffixvalue = value / 1000;
            for (int i = 0; i < segmentCount + 1; i++) {
                canvas.drawText(Integer.toString(i * suffixvalue + minValue / 1000) + "k", thumbWidth / 2 + i * width -
                                paint.measureText(Integer.toString(i * suffixvalue + minValue / 1000) + "k") / 2, trackY + trackHeight + labelGap + Math.abs(fontMetrics.top),
                        paint);
                if (i > 0 && i < segmentCount) {
                    paint.setColor(Color.WHITE);
                    canvas.drawRect(thumbWidth / 2 + i * width, trackY, thumbWidth / 2 + i * width
                            + tickWidthDefault, trackY + trackHeight, paint);
                    paint.setColor(trackColor);
                }
            }
        }
        // The span runs from the center of one thumb to the center of the other and covers any
        // ticks inside it.
        paint.setColor(selectedColor);
        canvas.drawRect(beginThumbX + thumbWidth / 2, trackY, endThumbX + thumbWidth / 2, trackY+trackHeight, paint);  // 填充进度条
        // Both thumbs are drawn last with the same bitmap, so they lie over the span.
        canvas.drawBitmap(thumbBitmap, beginThumbX, beginThumbY, paint);  // 游标
        canvas.drawBitmap(thumbBitmap, endThumbX, endThumbY, paint);  // 另一个游标
    }

}
