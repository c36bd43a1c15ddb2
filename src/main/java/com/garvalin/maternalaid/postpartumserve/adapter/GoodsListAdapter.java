/*
 * Binds the service product rows of the postnatal service home list from a given ServiceProduct
 * list. Rows come from ViewHolder.newRow, which MerchantGoodsAdapter also uses. Each bind resets
 * every field, so recycled rows never keep an earlier item's data.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.postpartumserve.bean.ServiceProduct;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 产后服务首页的服务商品列表
 */
public class GoodsListAdapter extends BaseAdapter {
    /**
     * Held as given and read by position; this adapter never changes it.
     */
    private List<ServiceProduct> goodsList;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions(R.mipmap.goods);

    public GoodsListAdapter(List<ServiceProduct> goodsList, Context context) {
        this.goodsList = goodsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public ServiceProduct getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row carries its ViewHolder in its tag, which the next line reads back.
            convertView = ViewHolder.newRow(inflater);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        ServiceProduct goods = getItem(position);
        // 复用的行每次都重新设置, 没有图片时显示默认图
        if (TextUtils.isEmpty(goods.image)) {
            // Cancelling any pending load on a recycled row stops an older image from arriving
            // after the default is set.
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.mipmap.goods);
        } else {
            imageLoader.displayImage(goods.image, holder.image, options);
        }
        holder.name.setText(goods.goods_name == null ? "" : goods.goods_name);
        // The price is a float shown through Float.toString, so 99.0 shows as "99.0". Only the
        // market price gets the yen sign.
        holder.price.setText(Float.toString(goods.price));
        holder.marketPrice.setText("\uffe5" + Float.toString(goods.market_price));
        holder.summary.setText(goods.summary == null ? "" : goods.summary);
        return convertView;
    }

    /**
     * listitem_serviceproduct 一行的视图, 产后服务的两个商品列表共用
     */
    static class ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView marketPrice;
        TextView summary;

        /**
         * 新建一行, 其 tag 为该行的 ViewHolder
         */
        static View newRow(LayoutInflater inflater) {
            // With a null parent, the layout root's layout_ attributes are not applied at
            // inflation.
            View row = inflater.inflate(R.layout.listitem_serviceproduct, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.ivicon_listitem_srvproduct);
            holder.name = (TextView) row.findViewById(R.id.tvgoodsname_listitem_srvproduct);
            holder.price = (TextView) row.findViewById(R.id.tvrealprice_listitem_srvproduct);
            holder.marketPrice = (TextView) row.findViewById(R.id.tvmktprice_listitem_srvproduct);
            // Strike-through is set once per new row and stays on when the row is reused.
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.summary = (TextView) row.findViewById(R.id.tvsummary_listitem_srvproduct);
            // Both adapters rely on this tag to recover the holder from a reused row.
            row.setTag(holder);
            return row;
        }
    }
}
