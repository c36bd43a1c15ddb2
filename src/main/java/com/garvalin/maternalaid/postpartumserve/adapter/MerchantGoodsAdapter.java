/*
 * Binds paged Product rows for one merchant category on top of BaseListAdapter, reusing
 * GoodsListAdapter's row layout and ViewHolder. Its pause and resume forward to the shared
 * ImageLoader.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.BaseListAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.Product;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 商家某分类下的商品列表(分页)
 */
public class MerchantGoodsAdapter extends BaseListAdapter<Product> {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.goods);

    public MerchantGoodsAdapter(ArrayList<Product> goodsList, Context context) {
        super(goodsList, context);
    }

    @Override
    public void resume() {
        // ImageLoader.getInstance returns one process-wide loader, so this affects every list that
        // uses it.
        imageLoader.resume();
    }

    @Override
    public void pause() {
        imageLoader.pause();
    }

    @Override
    public View newView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // inflater is inherited from BaseListAdapter.
            convertView = GoodsListAdapter.ViewHolder.newRow(inflater);
        }
        GoodsListAdapter.ViewHolder holder = (GoodsListAdapter.ViewHolder) convertView.getTag();
        Product goods = getItem(position);
        if (TextUtils.isEmpty(goods.default_image)) {
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.mipmap.goods);
        } else {
            imageLoader.displayImage(goods.default_image, holder.image, options);
        }
        holder.name.setText(goods.goods_name == null ? "" : goods.goods_name);
        // Here the price is a string, shown without a currency sign; null shows as empty.
        holder.price.setText(goods.price == null ? "" : goods.price);
        holder.marketPrice.setText("\uffe5" + goods.market_price);
        // 副标题显示规格
        holder.summary.setText(goods.good_guig == null ? "" : goods.good_guig);
        return convertView;
    }
}
