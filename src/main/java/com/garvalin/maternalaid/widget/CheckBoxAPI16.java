/*
 * CheckBox whose left compound padding, on API 16 and lower, is increased by the intrinsic width
 * of its button drawable, which is read from CompoundButton's private mButtonDrawable field
 * through reflection. On newer versions the platform value is returned unchanged.
 */
package com.garvalin.maternalaid.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

import java.lang.reflect.Field;

public class CheckBoxAPI16 extends CheckBox {

    public CheckBoxAPI16(Context context) {
        this(context, null);
    }

    public CheckBoxAPI16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxAPI16(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getCompoundPaddingLeft() {
        int padding = super.getCompoundPaddingLeft();
        if (Build.VERSION.SDK_INT <= 16) {
            // Climbing two superclasses from the runtime class reaches CompoundButton for this
            // class; any reflection failure prints the stack trace and returns the unmodified
            // padding.
            Class cl = this.getClass();
            try {
                // android中CompoundButton类的mButtonDrawable字段
                Field f = cl.getSuperclass().getSuperclass()
                        .getDeclaredField("mButtonDrawable");
                f.setAccessible(true);
                Drawable buttonDrawable = (Drawable) f
                        .get(this);
                if (buttonDrawable != null) {
                    padding += buttonDrawable.getIntrinsicWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return padding;
    }
}
