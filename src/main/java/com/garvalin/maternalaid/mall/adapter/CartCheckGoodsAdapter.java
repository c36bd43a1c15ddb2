/*
 * Binds shopping-cart goods into list rows that show each item's picture, name, unit price and
 * count. A null list is replaced with an empty one, so the count is 0 and no row is drawn. Rows
 * are reused through a ViewHolder kept in the view tag. Picture names without a scheme are
 * resolved against the host before they go to the image loader.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CartCheckGoodsAdapter extends BaseAdapter {
    /**
     * The shared ImageLoader singleton, used with the options built in the constructor.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    private Context context;
    private LayoutInflater inflater;
    private List<CartGoods> goodsLst;

    public CartCheckGoodsAdapter(List<CartGoods> goodsLst, Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setGoodsLst(goodsLst);
        options = InitImageviewConfig.getImageOptions();
    }

    /**
     * The caller's list is kept by reference, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private void setGoodsLst(List<CartGoods> goodsLst) {
        if (null == goodsLst) {
            this.goodsLst = new ArrayList<CartGoods>(1);
        } else {
            this.goodsLst = goodsLst;
        }
    }

    @Override
    public int getCount() {
        return this.goodsLst.size();
    }

    @Override
    public CartGoods getItem(int position) {
        return this.goodsLst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in its tag.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.listitem_cartcheck, null);
            final ViewHolder holder = new ViewHolder();
            holder.ivGoodsPic = (ImageView) convertView.findViewById(R.id.ivgoodspic_cartcheck_item);
            holder.tvGoodsName = (TextView) convertView.findViewById(R.id.tvgoodsname_cartcheck_item);
            holder.tvRealPrice = (TextView) convertView.findViewById(R.id.tvrealprice_cartcheck_item);
            holder.tvGoodsMount = (TextView) convertView.findViewById(R.id.tvgoods_mount_cartcheck_item);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final CartGoods goods = getItem(position);
        holder.tvGoodsName.setText(goods.goods_name);
        // Float.toString keeps a decimal point, so 12.5f shows "12.5" and 10f shows "10.0".
        holder.tvRealPrice.setText(Float.toString(goods.goods_price));
        holder.tvGoodsMount.setText(Integer.toString(goods.count));

        final String imgUrl;
        final String picName = goods.goods_img;
        // Any name without "http:" or "https:" gets RYCG_HOST prefixed. Names that contain either
        // are used unchanged. A null name stays null and falls back to the placeholder image.
        if (null != picName && picName.indexOf("http:") == -1 && picName.indexOf("https:") == -1) {
            imgUrl = SignHttpURLHelper.RYCG_HOST + picName;
        } else {
            imgUrl = picName;
        }
        // Cancelling stops a recycled row from later getting a picture still loading for its old
        // item.
        if (TextUtils.isEmpty(imgUrl)) {
            imageLoader.cancelDisplayTask(holder.ivGoodsPic);
            holder.ivGoodsPic.setImageResource(R.mipmap.goods);
        } else {
            // Trimmed so that stray whitespace around a stored name does not reach the loader.
            imageLoader.displayImage(imgUrl.trim(), holder.ivGoodsPic, options);
        }
        return convertView;
    }

    class ViewHolder {//数据的绑定
        ImageView ivGoodsPic;
        TextView tvGoodsName;
        TextView tvRealPrice;
        TextView tvGoodsMount;
    }
}
