/*
 * Stand-in for the FancyCoverFlow library (at.technikum.mti.fancycoverflow): a Gallery whose
 * items shrink and fade the further they are from the centre. The app only calls the Gallery
 * members setSpacing, setAdapter and setOnItemSelectedListener.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

    /** Scale of an item one item-width away from the centre (the centre item is 1). */
    private static final float UNSELECTED_SCALE = 0.75f;
    private static final float UNSELECTED_ALPHA = 0.6f;

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int centre = getWidth() / 2;
        int childCentre = child.getLeft() + child.getWidth() / 2;
        int childWidth = Math.max(1, child.getWidth());
        float offset = Math.min(1f, Math.abs(childCentre - centre) / (float) childWidth);

        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        float scale = 1f - (1f - UNSELECTED_SCALE) * offset;
        Matrix m = t.getMatrix();
        m.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        t.setAlpha(1f - (1f - UNSELECTED_ALPHA) * offset);
        return true;
    }

    /** Draws the items from the outside in, so the centre item overlaps its neighbours. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selected = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selected < 0 || selected >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return selected;
        }
        return i >= selected ? i + 1 : i;
    }
}
