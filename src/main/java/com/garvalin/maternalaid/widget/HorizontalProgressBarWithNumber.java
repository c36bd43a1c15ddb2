/*
 * Draws a horizontal progress bar as one line split around a "N%" label: the reached part to the
 * left of the label and the unreached part to its right. The constructor reads styled attributes
 * over the dp/sp defaults, then sets up one shared Paint. onMeasure takes the whole offered width,
 * works out the height from the thicker bar stroke and the text height, and stores contentWidth.
 * onDraw uses contentWidth to scale the progress. That same Paint draws the text and both lines,
 * and its color and stroke width are reset before each draw.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.garvalin.maternalaid.R;

public class HorizontalProgressBarWithNumber extends ProgressBar {

    /**
     * paint for the text & reachbar & unreachbar
     */
    protected Paint textPaint = new Paint();
    //value of the text visibility attribute that shows the text
    protected static final int PROGRESS_TEXT_VISIBLE = 0;
    //text default size, in sp
    private static final int DEFAULT_TEXT_SIZE = 10;
    private static final int DEFAULT_TEXT_COLOR = 0xFFFC00D1;
    private static final int DEFAULT_REACHED_COLOR = 0xFFFC00D1;
    private static final int DEFAULT_UNREACHED_COLOR = 0xFFD3D6DA;


    /**
     * These heights and the gap are in dp; the field initialisers turn them into px with dp2px,
     * which calls getResources() and so works only because fields initialise after the View super
     * constructor.
     */
    private static final int DEFAULT_REACHED_HEIGHT = 2;
    private static final int DEFAULT_UNREACHED_HEIGHT = 2;
    private static final int DEFAULT_TEXT_GAP = 10;

    /**
     * text color, size, offset
     */
    protected int textColor = DEFAULT_TEXT_COLOR, textSize = sp2px(DEFAULT_TEXT_SIZE), textOffset = dp2px(DEFAULT_TEXT_GAP);

    /**
     * reached bar height & color
     */
    protected int reachedBarHeight = dp2px(DEFAULT_REACHED_HEIGHT), reachedBarColor = DEFAULT_REACHED_COLOR;

    /**
     * unreached bar height & color
     */
    protected int unreachedBarHeight = dp2px(DEFAULT_UNREACHED_HEIGHT), unreachedBarColor = DEFAULT_UNREACHED_COLOR;

    /**
     * if the text is visible
     */
    protected boolean textVisible = true;

    /**
     * the width available for the bar, without padding
     */
    protected int contentWidth;


    /**
     * By now the field initialisers have set px defaults, and initAttributes uses them as
     * fallbacks; the paint gets its size and color only after the attributes are read.
     */
    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * measure width & height
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec size whatever the mode, so under wrap_content the bar fills all the
        // width it is offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        //get the height
        int height = measureHeight(heightMeasureSpec);
        //set the measured dimension
        setMeasuredDimension(width, height);
        //the width available for the bar
        contentWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    /**
     * EXACTLY returns the spec size; otherwise padding plus the larger of the two bar strokes and
     * the text height (descent minus a negative ascent), capped under AT_MOST; e.g. no padding,
     * bars 6px, ascent -28, descent 7 gives 35, and AT_MOST 30 gives 30.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specModel = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specModel == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            float textHeight = textPaint.descent() - textPaint.ascent();
            result =(int) (getPaddingTop() + getPaddingBottom() + Math.max(Math.max(reachedBarHeight, unreachedBarHeight), Math.abs(textHeight)));
            if (specModel == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
        //get text attrs
        textColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_text_color, DEFAULT_TEXT_COLOR);
        // getDimension returns px, so the fallback is the sp-converted field value and not the raw
        // DEFAULT_TEXT_SIZE.
        textSize = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_size, textSize);
        //get reached bar attrs
        reachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_reached_color, textColor);
        // The reached color just above falls back to the text color that was read, not to
        // DEFAULT_REACHED_COLOR.
        unreachedBarColor = ta.getColor(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_color, DEFAULT_UNREACHED_COLOR);
        reachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_reached_bar_height, reachedBarHeight);
        unreachedBarHeight = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_unreached_bar_height, unreachedBarHeight);
        //get text gap between text and unreachedbar
        textOffset = (int) ta.getDimension(R.styleable.HorizontalProgressBarWithNumber_progress_text_offset, textOffset);

        // A missing attribute reads as PROGRESS_TEXT_VISIBLE, so the text shows unless some other
        // value is set.
        int textVisible = ta.getInt(R.styleable.HorizontalProgressBarWithNumber_progress_text_visibility, PROGRESS_TEXT_VISIBLE);
        if (textVisible != PROGRESS_TEXT_VISIBLE) {
            this.textVisible = false;
        }

        //recycle the TypedArray in order to GC
        ta.recycle();
    }

    /**
     * The origin moves to the left padding and the vertical center, so lines drawn at y=0 sit in
     * the middle of the view.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(getPaddingLeft(), getHeight() / 2);

        //绘制进度文本及ReacedBar(已达到进度的)
        float progress = (int) (getProgress() * 1.0f / getMax() * contentWidth);
        // The label is the raw progress value with "%" added, so it reads as a percent only when
        // max is 100.
        String progressText = getProgress() + "%";
        float textWidth = textPaint.measureText(progressText);
        // This is half of (descent + ascent), a negative number; using its negation as the
        // baseline centers the text on y=0.
        float textHeight = (textPaint.descent() + textPaint.ascent()) / 2;

        // The progress x is truncated to int; e.g. progress 95 of 100 over contentWidth 400 gives
        // 380, and with a 40px label 380+40 > 400, so the label moves to 360 and the unreached bar
        // is skipped.
        boolean isCompleted;
        //keep the progress text inside the bar
        if (progress + textWidth > contentWidth) {
            progress = contentWidth - textWidth;
            isCompleted = true;
        } else {
            isCompleted = false;
        }
        // The reached line stops half a gap before the label; textOffset/2 is integer division.
        float reachedX = progress - (textOffset / 2);

        //draw reached bar
        if (reachedX > 0) {
            // The paint is shared, so the color and stroke must be set again before each line.
            textPaint.setColor(reachedBarColor);
            textPaint.setStrokeWidth(reachedBarHeight);
            canvas.drawLine(0, 0, reachedX, 0, textPaint);//绘制已达到进度
        }

        if (textVisible) {
            //绘制进度当前进度文本
            textPaint.setColor(textColor);
            canvas.drawText(progressText, progress, -textHeight, textPaint);
        }

        //draw unreached bar
        if (!isCompleted) {
            // The unreached line starts half a gap after the label's right edge and runs to
            // contentWidth.
            float unreachedBarStartX = progress + (textOffset / 2) + textWidth;
            textPaint.setColor(unreachedBarColor);
            textPaint.setStrokeWidth(unreachedBarHeight);
            //draw unreachedbar
            canvas.drawLine(unreachedBarStartX, 0, contentWidth, 0, textPaint);
        }

        // This undoes the translate so later drawing uses unshifted coordinates.
        canvas.restore();

    }

    /**
     * dp转px
     */
    protected int dp2px(int dpVal) {
        // The px result is truncated toward zero by the int cast.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal, getResources().getDisplayMetrics()));
    }

    protected int sp2px(int spVal) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spVal, getResources().getDisplayMetrics()));
    }
}
