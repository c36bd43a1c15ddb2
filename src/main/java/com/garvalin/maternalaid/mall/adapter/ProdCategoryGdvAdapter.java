/*
 * Binds a list of product categories into square grid cells, each showing the category name and
 * its icon. The constructor keeps the list, sizes every cell to a quarter of the screen width and
 * caches the item count once. getView inflates a cell or reuses one, using a ViewHolder stored in
 * the view's tag. It then fills the name and either starts the icon load or cancels it through the
 * shared image loader.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.mall.bean.ProductCategory;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProdCategoryGdvAdapter extends BaseAdapter {
    private List<ProductCategory> simpleDatas;
    private int count;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private int itemWidth;

    public ProdCategoryGdvAdapter(List<ProductCategory> list, Context context) {
        // A null list becomes an empty list with a count of 0. In that case the inflater, loader,
        // options and width stay unset, and getView has no cells to build.
        if (list == null) {
            simpleDatas = new ArrayList<ProductCategory>(1);
        } else {
            simpleDatas = list;
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance();
            options = InitImageviewConfig.getImageOptions();
            // Cells are square at a quarter of the screen width; for example, a screen 1080 px
            // wide gives cells of 270 by 270.
            itemWidth = ScreenUtils.getScreenWidth(context) / 4;
        }
        // The count is read only once, here, so later changes to the list are not reflected by
        // getCount.
        count = simpleDatas.size();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public ProductCategory getItem(int position) {
        return simpleDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_gdv_prodcategory, null);
            viewHolder = new ViewHolder();
            viewHolder.ivCateIcon = (ImageView) convertView.findViewById(R.id.ivicon_gdv_prodcategory);
            viewHolder.tvCateName = (TextView) convertView.findViewById(R.id.tvname_gdv_prodcategory);
            convertView.setTag(viewHolder);
            // Layout params are set only when a cell is inflated; recycled cells keep the square
            // size they were given when first created.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(itemWidth, itemWidth);
            convertView.setLayoutParams(params);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ProductCategory simpleData = getItem(position);
        // A null or empty category name shows the literal text NULL.
        if (TextUtils.isEmpty(simpleData.cat_name)) {
            viewHolder.tvCateName.setText("NULL");
        } else {
            viewHolder.tvCateName.setText(simpleData.cat_name);
        }
        // When there is no icon, any pending load on this recycled view is cancelled first, so it
        // cannot overwrite the local placeholder image that is set next.
        if (TextUtils.isEmpty(simpleData.icon)) {
            imageLoader.cancelDisplayTask(viewHolder.ivCateIcon);
            viewHolder.ivCateIcon.setImageResource(R.mipmap.goods);
        } else {
            imageLoader.displayImage(simpleData.icon, viewHolder.ivCateIcon, options);
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView ivCateIcon;
        TextView tvCateName;
    }

}
