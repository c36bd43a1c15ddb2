/*
 * Lists the root product categories and marks one as checked by switching row backgrounds between
 * two drawables. currCheckPosition is the shared state: newView paints each row from it, and
 * setCurrCheckPosition repaints the old and new rows in place through the bound AbsListView
 * without rebinding the list. setAbsListView must be called for this in-place repaint to work;
 * without it, only the index is recorded. resetData returns the selection to the first row.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.mall.bean.ProductCategory;

import java.util.List;

public class RootCategoryAdapter extends AbstractListPagingAdapter<ProductCategory> {

    private Drawable rootCateCheck;
    private Drawable rootCateUnCheck;
    private int currCheckPosition;

    private boolean canEdit;

    private AbsListView mAbsListView;

    public RootCategoryAdapter(List<ProductCategory> categoryList, Context context) {
        super(categoryList, context);
        final Resources res = context.getResources();
        rootCateCheck = res.getDrawable(R.drawable.rootcate_check);
        rootCateUnCheck = res.getDrawable(R.drawable.rootcate_uncheck);
    }

    @Override
    public void resetData() {
        // super.resetData runs first, and then the selection returns to position 0.
        super.resetData();
        currCheckPosition = 0;
    }

    public int getCurrCheckPosition() {
        return currCheckPosition;
    }

    public void setCurrCheckPosition(int position) {
        // Negative positions, positions past the end and the position already checked are ignored.
        if (position < 0 || position >= getCount() || currCheckPosition == position) {
            return;
        }
        // With no list view bound, only the index changes; each row picks up the new state the
        // next time newView binds it.
        if (mAbsListView == null) {
            currCheckPosition = position;
            return;
        }

        final int firstVisiablePos = mAbsListView.getFirstVisiblePosition();
        final int lastVisiablePos = mAbsListView.getLastVisiblePosition();

        // A target outside the visible rows is ignored, and currCheckPosition keeps its old value.
        if (position < firstVisiablePos || position > lastVisiablePos) {
            return;
        }

        View convertView;
        // getChildAt takes an index among the visible children, so adapter positions are offset by
        // the first visible position. For example, with first visible 5, old 7 and new 10, child 2
        // is unchecked and child 5 is checked. If the old row is visible but its child is missing,
        // the method returns before changing anything.
        if (currCheckPosition >= firstVisiablePos && currCheckPosition <= lastVisiablePos) {
            convertView = mAbsListView.getChildAt(currCheckPosition - firstVisiablePos);
            if (convertView == null) {
                return;
            }
            convertView.setBackgroundDrawable(rootCateUnCheck);
        }
        currCheckPosition = position;
        convertView = mAbsListView.getChildAt(currCheckPosition - firstVisiablePos);
        if (convertView != null) {
            convertView.setBackgroundDrawable(rootCateCheck);
        }
    }

    public void setAbsListView(AbsListView absListView) {
        // Only the first list view passed in is kept; later calls are ignored.
        if (mAbsListView == null) {
            mAbsListView = absListView;
        }
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_rootcategory, null);
            holder = new ViewHolder();
            holder.tvCateName = (TextView) convertView.findViewById(R.id.tvcatename_rycgrootcategory_lisitem);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProductCategory mallShop = getItem(position);

        // The background is set on every bind, so a recycled row drops the highlight of the row it
        // showed before.
        if (currCheckPosition == position) {
            convertView.setBackgroundDrawable(rootCateCheck);
        } else {
            convertView.setBackgroundDrawable(rootCateUnCheck);
        }

        // A null or empty category name shows as empty text.
        if (TextUtils.isEmpty(mallShop.cat_name)) {
            holder.tvCateName.setText("");
        } else {
            holder.tvCateName.setText(mallShop.cat_name);
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tvCateName;
    }

}
