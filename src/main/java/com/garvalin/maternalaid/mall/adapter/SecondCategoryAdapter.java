/*
 * Renders second-level product categories, each as a clickable name with its third-level children
 * laid out three per row beneath it. Rows come from the paging base class through getItem, and
 * inflater is inherited from it as well. Clicks on either level go to an optional
 * SubCateClickDelegate, which always receives the second-level position plus the id and name of
 * the clicked category. With no delegate set, clicks do nothing. Positions are stored as view tags
 * so recycled views report the row they currently show.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.mall.service.SubCateClickDelegate;

import java.util.List;

public class SecondCategoryAdapter extends
        AbstractListPagingAdapter<ProductCategory> {
    /**
     * Optional and set after construction. It is read at click time, so a delegate set later still
     * applies to views that are already bound.
     */
    private SubCateClickDelegate cateClickDelegate;

    public SecondCategoryAdapter(List<ProductCategory> categoryList,
                                 Context context) {
        super(categoryList, context);
    }

    public void setCategoryClickDelegate(SubCateClickDelegate cateClickDelegate) {
        this.cateClickDelegate = cateClickDelegate;
    }

    @Override
    public View newView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_secondcategory,
                    null);
            ViewHolder holder = new ViewHolder();
            holder.tvCateName = (TextView) convertView
                    .findViewById(R.id.tvcatename_secondcates_lisitem);
            holder.llThirdCates = (LinearLayout) convertView
                    .findViewById(R.id.ll3thcates_secondcates_lisitem);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final ProductCategory secondCate = getItem(position);
        // The listener reads the position from this tag rather than from the captured parameter,
        // so a recycled view always reports the row it was last bound to.
        holder.tvCateName.setTag(position);
        // A missing second-level name shows as empty text, unlike third-level names.
        if (TextUtils.isEmpty(secondCate.cat_name)) {
            holder.tvCateName.setText("");
        } else {
            holder.tvCateName.setText(secondCate.cat_name);
        }
        holder.tvCateName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cateClickDelegate != null) {
                    int pos = (int) v.getTag();
                    cateClickDelegate.onClickCategory(pos,
                            getItem(pos).cat_id, getItem(pos).cat_name);
                }
            }
        });

        holder.llThirdCates.setTag(position);
        // A recycled row still holds the child rows of the category it showed before, so they are
        // cleared before rebuilding.
        holder.llThirdCates.removeAllViews();
        if (secondCate.children == null || secondCate.children.size() == 0) {
            holder.llThirdCates.setVisibility(View.GONE);
        } else {
            holder.llThirdCates.setVisibility(View.VISIBLE);
            addThirdCateContent(holder.llThirdCates, position,
                    secondCate.children);
        }
        return convertView;
    }

    /**
     * Adds one inflated three-cell row per three children to the container. Cell k of row i shows
     * child i*3+k, and unused cells in the last row are hidden.
     */
    private void addThirdCateContent(LinearLayout thirdContainer,
                                     final int secondPosition,
                                     final List<ProductCategory> children) {
        if (children == null || children.size() == 0) {
            return;
        }
        final int size = children.size();
        // Rows is the ceiling of size/3: 7 children give 7/3+1 = 3 rows, while 6 children give
        // exactly 2.
        int rows;
        if (size % 3 == 0) {
            rows = children.size() / 3;
        } else {
            rows = size / 3 + 1;
        }
        for (int i = 0; i < rows; i++) {
            LinearLayout thirdcateConvertView = (LinearLayout) inflater.inflate(
                    R.layout.listitem_thirdcategory, null);
            // Every row view is tagged with the parent's position, the same value the container
            // carries.
            thirdcateConvertView.setTag(secondPosition);
            TextView tvCate1 = (TextView) thirdcateConvertView
                    .findViewById(R.id.tv_cate1_thirdcategory_listitem);
            TextView tvCate2 = (TextView) thirdcateConvertView
                    .findViewById(R.id.tv_cate2_thirdcategory_listitem);
            TextView tvCate3 = (TextView) thirdcateConvertView
                    .findViewById(R.id.tv_cate3_thirdcategory_listitem);
            // Each cell's tag holds its child index so the click handler can look up the child.
            // The first cell always has a child, because row i exists only when i*3 < size.
            tvCate1.setTag(i * 3);
            // A missing third-level name displays the literal text "NULL".
            tvCate1.setText(children.get(i * 3).cat_name == null ? "NULL"
                    : children.get(i * 3).cat_name);
            tvCate1.setVisibility(View.VISIBLE);
            tvCate1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cateClickDelegate != null) {
                        int childPos = (int) v.getTag();
                        // Child clicks report the parent's position, not the child's index,
                        // together with the child's own id and name.
                        cateClickDelegate.onClickCategory(secondPosition,
                                children.get(childPos).cat_id,
                                children.get(childPos).cat_name);
                    }
                }
            });
            // With 7 children, the last row (i = 2) holds only index 6, so this test fails and the
            // second and third cells are hidden.
            if (i * 3 + 1 < size) {
                tvCate2.setTag(i * 3 + 1);
                tvCate2.setText(children.get(i * 3 + 1).cat_name == null ? "NULL"
                        : children.get(i * 3 + 1).cat_name);
                tvCate2.setVisibility(View.VISIBLE);
                tvCate2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (cateClickDelegate != null) {
                            int childPos = (int) v.getTag();
                            cateClickDelegate
                                    .onClickCategory(
                                            secondPosition,
                                            children.get(childPos).cat_id,
                                            children.get(childPos).cat_name);
                        }
                    }
                });
                // This check is nested inside the second-cell check because a third child can only
                // exist when a second one does.
                if (i * 3 + 2 < size) {
                    tvCate3.setTag(i * 3 + 2);
                    tvCate3.setText(children.get(i * 3 + 2).cat_name == null ? "NULL"
                            : children.get(i * 3 + 2).cat_name);
                    tvCate3.setVisibility(View.VISIBLE);
                    tvCate3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (cateClickDelegate != null) {
                                int childPos = (int) v.getTag();
                                cateClickDelegate.onClickCategory(
                                        secondPosition,
                                        children.get(childPos).cat_id,
                                        children.get(childPos).cat_name);
                            }
                        }
                    });
                } else {
                    tvCate3.setVisibility(View.GONE);
                }
            } else {
                tvCate2.setVisibility(View.GONE);
                tvCate3.setVisibility(View.GONE);
            }
            thirdContainer.addView(thirdcateConvertView);
        }
    }

    private class ViewHolder {
        TextView tvCateName;
        LinearLayout llThirdCates;
    }
}
