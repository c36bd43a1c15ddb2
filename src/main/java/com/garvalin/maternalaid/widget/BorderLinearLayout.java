/*
 * Draws a border on chosen sides of a LinearLayout. init reads a color, a stroke width and a side
 * bitmask from styled attributes, then sets padding equal to the stroke on each bordered side so
 * the children are laid out inside the border. dispatchDraw draws the children first and then
 * paints one line per bordered side on top of them, using the same bitmask tests as init.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.garvalin.maternalaid.R;

public class BorderLinearLayout extends LinearLayout {

    /**
     * Bit flags for the sides; BOTH is 1|2|4|8 = 15, so any set of sides fits in one int.
     */
    public enum BorderSide {
        LEFT(1),RIGHT(2),TOP(4),BOTTOM(8),BOTH(LEFT.mIntValue | RIGHT.mIntValue | TOP.mIntValue | BOTTOM.mIntValue);
        private int mIntValue;
        BorderSide(int side){
            mIntValue = side;
        }

        static BorderSide getDefault(){
            return BOTH;
        }

        public int getIntValue(){
            return mIntValue;
        }
    }

    private Paint paint = new Paint();

    private int borderColor;
    private int borderStroke;
    private int sideValue;


    public BorderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BorderLinearLayout);
        // Color, stroke width in pixels (default 1) and side mask come from attribute indexes 0, 1
        // and 2.
        borderColor = typedArray.getColor(0, 0xFFF5F5F5);
        paint.setColor(borderColor);


        borderStroke = typedArray.getDimensionPixelSize(1,1);
        paint.setStrokeWidth(borderStroke);



        // The mask defaults to 0, which matches no side, so no padding is changed and no line is
        // drawn.
        sideValue = typedArray.getInteger(2,0);
        // Any mask of 15 or more counts as all four sides and replaces the whole padding with the
        // stroke width.
        if(sideValue >= BorderSide.BOTH.getIntValue()){
            setPadding(borderStroke,borderStroke,borderStroke,borderStroke);
            Log.d("BorderLinearLayout","setPadding Both");
        } else {
            // Otherwise each set flag replaces just that side's padding with the stroke and keeps
            // the others; a mask of 5 (LEFT|TOP) pads and borders only the left and top.
            if((sideValue & BorderSide.LEFT.getIntValue()) == BorderSide.LEFT.getIntValue()){
                setPadding(borderStroke,getPaddingTop(),getPaddingRight(),getPaddingBottom());
                Log.d("BorderLinearLayout","setPaddingLeft");
            }
            if((sideValue & BorderSide.RIGHT.getIntValue()) == BorderSide.RIGHT.getIntValue()){
                setPadding(getPaddingLeft(),getPaddingTop(),borderStroke,getPaddingBottom());
                Log.d("BorderLinearLayout","setPaddingRight");
            }
            if((sideValue & BorderSide.TOP.getIntValue()) == BorderSide.TOP.getIntValue()){
                setPadding(getPaddingLeft(),borderStroke,getPaddingRight(),getPaddingBottom());
                Log.d("BorderLinearLayout","setPaddingTop");
            }
            if((sideValue & BorderSide.BOTTOM.getIntValue()) == BorderSide.BOTTOM.getIntValue()){
                setPadding(getPaddingLeft(),getPaddingTop(),getPaddingRight(),borderStroke);
                Log.d("BorderLinearLayout","setPaddingBottom");
            }
        }

        Log.d("BorderLinearLayout","borderColor=" + Integer.toHexString(borderColor) + ",borderStroke=" + borderStroke + ",sideValue = " + sideValue);

        typedArray.recycle();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the border lines end up on top of them.
        super.dispatchDraw(canvas);
        Log.d("BorderLinearLayout","getPaddingLeft()=" + getPaddingLeft()
                + ",getPaddingRight()=" + getPaddingRight() + ",getPaddingTop()=" + getPaddingTop() + ",getPaddingBottom()=" + getPaddingBottom());
        Log.d("BorderLinearLayout","getWidth()=" + getWidth() + ",getHeight()=" + getHeight());
        // Lines are inset by half the stroke so the whole stroke lies inside the view.
        float half = borderStroke / 2f;

        // Uses the same mask tests as init, so lines appear exactly on the sides that received
        // padding.
        if(sideValue >= BorderSide.BOTH.getIntValue()){
            canvas.drawLine(half, 0, half, getHeight(), paint);
            canvas.drawLine(getWidth() - half, 0, getWidth() - half, getHeight(), paint);
            canvas.drawLine(0, half, getWidth(), half, paint);
            canvas.drawLine(0, getHeight() - half, getWidth(), getHeight() - half, paint);
        }else {
            if((sideValue & BorderSide.LEFT.getIntValue()) == BorderSide.LEFT.getIntValue()){
                canvas.drawLine(half, 0, half, getHeight(), paint);
                Log.d("BorderLinearLayout","drawLine Left");
            }
            if((sideValue & BorderSide.RIGHT.getIntValue()) == BorderSide.RIGHT.getIntValue()){
                canvas.drawLine(getWidth() - half, 0, getWidth() - half, getHeight(), paint);
                Log.d("BorderLinearLayout","drawLine Right");
            }
            if((sideValue & BorderSide.TOP.getIntValue()) == BorderSide.TOP.getIntValue()){
                canvas.drawLine(0, half, getWidth(), half, paint);
                Log.d("BorderLinearLayout","drawLine Top");
            }
            if((sideValue & BorderSide.BOTTOM.getIntValue()) == BorderSide.BOTTOM.getIntValue()){
                canvas.drawLine(0, getHeight() - half, getWidth(), getHeight() - half, paint);
                Log.d("BorderLinearLayout","drawLine Bottom");
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures exactly as LinearLayout does; the border only adds padding.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
