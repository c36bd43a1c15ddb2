/*
 * On API 16 and lower, this radio button widens its left compound padding by the width of its
 * button drawable, so the text is placed after the button icon on those versions.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RadioButton;

import java.lang.reflect.Field;

/**
 * Description:自定义RadioButton 在API不大于16时 修复图标和文字之间间隔过大问题
 */
public class RadioButtonAPI16 extends RadioButton {


    public RadioButtonAPI16(Context context) {
        this(context, null);
    }

    public RadioButtonAPI16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RadioButtonAPI16(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public int getCompoundPaddingLeft() {
        int left = super.getCompoundPaddingLeft();
        if (Build.VERSION.SDK_INT <= 16) {
            Class<? extends RadioButtonAPI16> aClass = this.getClass();
            Field field = null;
            try {
                // For an instance of exactly this class, two superclasses up is CompoundButton,
                // whose private mButtonDrawable is read by reflection. Any failure prints the
                // stack trace and leaves the padding from super unchanged, and a null drawable
                // adds nothing.
                field = aClass.getSuperclass().getSuperclass().getDeclaredField("mButtonDrawable");
                field.setAccessible(true);
                Drawable mButtonDrawable = (Drawable) field.get(this);
                if (mButtonDrawable != null)
                    left += mButtonDrawable.getIntrinsicWidth();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return left;
    }

}
