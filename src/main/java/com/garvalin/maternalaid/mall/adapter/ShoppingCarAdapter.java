/*
 * Feeds a list view of cart lines from a list of CartGoods and keeps each row's quantity buttons,
 * prices and line total in step with the item's count. Row clicks do not change data themselves:
 * decrease, increase and delete are passed to the CartUpdateDelegate, and delete goes through a
 * confirmation dialog first. onFinishUpdateCart and onFinishDeleteCart apply a finished change to
 * the item, to CartMemCache under maincateid, and to the screen. An update redraws only the
 * affected visible row through the AbsListView given by setAbsListView. A delete refreshes the
 * whole list.
 */
package com.garvalin.maternalaid.mall.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.CartUpdateDelegate;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.RecyclingImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCarAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied. Removals and clears here shrink the list the caller passed
     * in, and changes the caller makes show up here.
     */
    private List<CartGoods> cartGoodsList;

    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private Context context;

    private CartUpdateDelegate cartUpdateDelegate;

    private String maincateid;
    /**
     * Formats line totals with exactly two decimals, e.g. 37.5 becomes "37.50".
     */
    private DecimalFormat df = new DecimalFormat("0.00");

    /**
     * One dialog is built in the constructor and reused for every delete. currDeletePostion
     * carries the row index from the delete click to the dialog's confirm button.
     */
    private AlertDialog dlgRemove;
    private int currDeletePostion;

    /**
     * Null until setAbsListView is called. Without it, onFinishUpdateCart still changes the data
     * and cache but redraws no row.
     */
    private AbsListView absListView;

    public ShoppingCarAdapter(String maincateid, List<CartGoods> currentProductList,
            Context context) {
        this.maincateid = maincateid;
        // A null list becomes an empty one so getCount and getItem work without null checks.
        if (currentProductList == null) {
            this.cartGoodsList = new ArrayList<CartGoods>(1);
        } else {
            this.cartGoodsList = currentProductList;
        }

        this.imageLoader = ImageLoader.getInstance();
        this.context = context;

        options = InitImageviewConfig.getImageOptions();

        // The message set here is replaced with the product name on each delete click. Confirm
        // forwards the stored position only when a delegate is set.
        dlgRemove = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("你确定要删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cartUpdateDelegate != null) {
                            cartUpdateDelegate.cartDelete(currDeletePostion);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dlgRemove.dismiss();
                    }
                }).create();
    }

    public void setCartUpdateDelegate(CartUpdateDelegate cartUpdateDelegate) {
        this.cartUpdateDelegate = cartUpdateDelegate;
    }

    /** 保存下来方便更新单个Item */
    public void setAbsListView(AbsListView absListView) {
        this.absListView = absListView;
    }

    /**
     * type == 0 dec ; type == 1 inc
     */
    public void onFinishUpdateCart(int type, int position) {
        // Out-of-range positions return before touching the item, the cache or any view.
        if (position < 0 || position >= getCount()) {
            return;
        }

        CartGoods temp = getItem(position);

        // Type 0 lowers the count and the cached number by one, and type 1 raises both. Any other
        // type changes nothing but still notifies the cache. No bounds are checked here; the click
        // handlers call the delegate only when count is above 1, or below goods_number.
        if (type == 0) {
            temp.count--;
            CartMemCache.getInstace().descCartNumsByOne(maincateid, temp.goods_id);
        } else if (type == 1) {
            temp.count++;
            CartMemCache.getInstace().incCartNumsByOne(maincateid, temp.goods_id);
        }

        // 通知购物车数据改变
        CartMemCache.getInstace().notifyCartDataChange(context);

        // 不刷新列表。更新单个Item
        if (absListView != null) {
            // Only rows between the first and last visible positions have child views. Other rows
            // pick up the new count when getView binds them on scroll.
            int firstVisiablePos = absListView.getFirstVisiblePosition();
            int lastVisiablePos = absListView.getLastVisiblePosition();

            if (position >= firstVisiablePos && position <= lastVisiablePos) {
                // Multiplies the int count by the float price before formatting, e.g. count 3 ×
                // 12.5 = 37.5 gives "37.50".
                String sum = df.format(temp.count * temp.shop_price);

                // Child indexes start at the first visible row, e.g. first visible 4 and position
                // 6 gives getChildAt(2).
                View view = absListView.getChildAt(position - firstVisiablePos);

                TextView tv_goods_mount = (TextView) view
                        .findViewById(R.id.etgoodsmount_cartlst_item);
                ImageView btndesc_mount = (ImageView) view
                        .findViewById(R.id.btndesc_mount_cartlst_item);
                ImageView btnincrease_mount = (ImageView) view
                        .findViewById(R.id.btnincrease_mount_cartlst_item);
                TextView tv_goods_money = (TextView) view
                        .findViewById(R.id.tv_goods_money_cartlst_item);

                // Uses the same button rule as getView. With goods_number 5: count 1 greys minus,
                // count 3 enables both buttons, and count 5 greys plus.
                if (temp.count <= 1) {
                    btndesc_mount.setImageResource(R.mipmap.minus_gray);
                    btndesc_mount.setClickable(false);
                    btnincrease_mount.setImageResource(R.mipmap.plus);
                    btnincrease_mount.setClickable(true);
                } else {
                    btndesc_mount.setClickable(true);
                    btndesc_mount.setImageResource(R.mipmap.minus);

                    if (temp.count < temp.goods_number) {
                        btnincrease_mount.setImageResource(R.mipmap.plus);
                        btnincrease_mount.setClickable(true);
                    } else {
                        btnincrease_mount.setImageResource(R.mipmap.plus_gray);
                        btnincrease_mount.setClickable(false);
                    }
                }

                tv_goods_money.setText(sum);
                tv_goods_mount.setText(Integer.toString(temp.count));
            }
        }
    }

    public List<CartGoods> getCartGoodsList() {
        return cartGoodsList;
    }

    /**
     * Empties the shared list in place and redraws. CartMemCache is not touched here.
     */
    public void cleanCartGoods() {
        if (cartGoodsList != null) {
            cartGoodsList.clear();

            notifyDataSetChanged();
        }
    }

    /**
     * Position must be valid, because there is no range check. The goods_id is read for the cache
     * before the item is removed; after the removal the same index would point at the next item.
     */
    public void onFinishDeleteCart(int position) {
        // 从缓存中将该商品删除。

        CartMemCache.getInstace().removeProduct(maincateid, getItem(position).goods_id);

        CartMemCache.getInstace().notifyCartDataChange(context);

        // 从列表中删除
        cartGoodsList.remove(position);

        // A full refresh is needed because every later row shifts up one index and its button tags
        // must be rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cartGoodsList.size();
    }

    @Override
    public CartGoods getItem(int position) {
        return cartGoodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when earlier rows are deleted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        // View lookups run once per inflated row and are kept in a ViewHolder tag. Recycled rows
        // reuse that holder.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.listitem_cart, null);

            ViewHolder holder = new ViewHolder();

            holder.goods_img = (RecyclingImageView) convertView
                    .findViewById(R.id.ivgoodspic_cartlstview_item);

            holder.goods_name = (TextView) convertView.findViewById(R.id.tv_goodsname_cartlst_item);

            holder.price = (TextView) convertView.findViewById(R.id.tv_realprice_cartlst_item);

    		holder.standardname = (TextView) convertView.findViewById(R.id.standardname);
    		holder.brandname = (TextView) convertView.findViewById(R.id.brandname);

            holder.market_pice = (TextView) convertView
                    .findViewById(R.id.tv_marketprice_cartlst_item);
            // The strike-through flag is set once at inflation and stays on the paint when the row
            // is recycled.
            holder.market_pice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.goods_number = (TextView) convertView
                    .findViewById(R.id.etgoodsmount_cartlst_item);
            holder.des_num = (ImageView) convertView.findViewById(R.id.btndesc_mount_cartlst_item);
            holder.add_num = (ImageView) convertView
                    .findViewById(R.id.btnincrease_mount_cartlst_item);

            holder.delete = (ImageView) convertView.findViewById(R.id.ivdelete_cart_lstview_item);

            holder.totleprice = (TextView) convertView
                    .findViewById(R.id.tv_goods_money_cartlst_item);

            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Each button carries the index of the row it is currently bound to. The listeners read it
        // at click time.
        holder.des_num.setTag(Integer.valueOf(position));
        holder.add_num.setTag(Integer.valueOf(position));
        holder.delete.setTag(Integer.valueOf(position));

        CartGoods temp = getItem(position);
        // With no image URL, any pending load into this recycled view is cancelled so an older
        // image cannot land later, and the placeholder is shown.
        if (TextUtils.isEmpty(temp.goods_img)) {
            imageLoader.cancelDisplayTask(holder.goods_img);
            holder.goods_img.setImageResource(R.mipmap.goods);
        } else
            imageLoader.displayImage(temp.goods_img, holder.goods_img, options);

        // Empty text still calls setText("") so a recycled row does not keep the previous item's
        // name; the same applies to spec and brand.
        if (TextUtils.isEmpty(temp.goods_name))
            holder.goods_name.setText("");
        else
            holder.goods_name.setText(temp.goods_name);

        if (TextUtils.isEmpty(temp.good_guig))
        	holder.standardname.setText("");
        else
        	holder.standardname.setText(temp.good_guig);

        if (TextUtils.isEmpty(temp.brand_name))
        	holder.brandname.setText("");
        else
        	holder.brandname.setText(temp.brand_name);

        // Minus is active only above 1. Plus is active at count 1, or above 1 while count is below
        // goods_number.
        if (temp.count > 1) {
            holder.des_num.setImageResource(R.mipmap.minus);
            holder.des_num.setClickable(true);

            if (temp.count < temp.goods_number) {
                holder.add_num.setImageResource(R.mipmap.plus);
                holder.add_num.setClickable(true);
            } else {
                holder.add_num.setImageResource(R.mipmap.plus_gray);
                holder.add_num.setClickable(false);
            }
        } else {
            holder.des_num.setImageResource(R.mipmap.minus_gray);
            holder.des_num.setClickable(false);
            holder.add_num.setImageResource(R.mipmap.plus);
            holder.add_num.setClickable(true);
        }

        // Asks the delegate for type 0 with the target count, e.g. count 4 sends 3. Nothing
        // happens at count 1.
        holder.des_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                if (getItem(position).count > 1) {
                    if (cartUpdateDelegate != null) {
                        int number = getItem(position).count - 1;
                        cartUpdateDelegate.cartUpdate(0, position, number);
                    }
                }
            }
        });

        // Asks for type 1 with count + 1 only while below goods_number. At the limit it shows a
        // stock message instead.
        holder.add_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                if (getItem(position).count < getItem(position).goods_number) {
                    if (cartUpdateDelegate != null) {
                        int number = getItem(position).count + 1;
                        cartUpdateDelegate.cartUpdate(1, position, number);
                    }
                } else {
                    T.showShort(context, "已达到库存数量");
                }
            }
        });

        // Needs a delegate. It records the position, puts the product name in the shared dialog's
        // message and shows the dialog.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                if (null != cartUpdateDelegate) {
                    CartGoods currentProduct = getItem(position);

                    currDeletePostion = position;

                    String msg = "你确定要删除[" + currentProduct.goods_name
                            + "]吗?";

                    dlgRemove.setMessage(msg);
                    dlgRemove.show();
                }
            }
        });

        // Unit prices print the raw float after the currency sign, e.g. "￥12.5", unlike the
        // two-decimal line total.
        holder.price.setText("￥" + temp.shop_price);
        holder.market_pice.setText("￥" + temp.market_price);
        holder.goods_number.setText(Integer.toString(temp.count));
        holder.totleprice.setText(df.format(temp.count * temp.shop_price));

        return convertView;
    }

    /**
     * Holds the view references for one row, stored as the row view's tag.
     */
    class ViewHolder {
        RecyclingImageView goods_img;
        TextView goods_name;

        TextView standardname;
        TextView brandname;

        TextView market_pice;
        TextView price;

        TextView goods_number;

        ImageView des_num;
        ImageView add_num;

        ImageView delete;

        TextView totleprice;
    }
}
