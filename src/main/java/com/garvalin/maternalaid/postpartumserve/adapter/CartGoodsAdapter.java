/*
 * Binds the cart rows of one main category and keeps that list in step with OrderCartCache. Each
 * row button passes only its row position and the wanted change to the CartUpdateDelegate. The
 * caller then applies the confirmed change through setQuantity or remove. Each of these writes the
 * whole list back to the cache under mainCateId and saves it. Positions are stored in the button
 * tags at bind time and read back on click. The delete dialog is built once and reused.
 */
package com.garvalin.maternalaid.postpartumserve.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.mall.service.CartUpdateDelegate;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.order.OrderCartCache;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.T;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 购物车列表。加减数量和删除只交给listener去请求服务器, 服务器确认后再由setQuantity、remove改变列表,
 * 同时更新内存购物车。
 */
public class CartGoodsAdapter extends BaseAdapter {
    /**
     * Key under which this list is stored in OrderCartCache.
     */
    private String mainCateId;
    /**
     * The caller's list is held, not copied, and is changed in place, so anyone else holding it
     * sees the edits.
     */
    private List<CartGoods> goodsList;
    private Context context;
    /**
     * May be null. The buttons then do nothing, except the stock toast on increase.
     */
    private CartUpdateDelegate listener;
    /**
     * Optional. Without it, setQuantity always falls back to a full redraw.
     */
    private ListView listView;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options = InitImageviewConfig.getImageOptions();
    /**
     * Two-decimal format for row totals; for example, 8.0 becomes "8.00".
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Built once in the constructor; its message is replaced before each show.
     */
    private AlertDialog removeDialog;
    // 删除对话框确认的行
    private int removePosition;

    public CartGoodsAdapter(String mainCateId, List<CartGoods> goodsList, Context context) {
        this.mainCateId = mainCateId;
        this.goodsList = goodsList;
        this.context = context;
        // The positive button reads removePosition only when clicked, so the delete goes to the
        // row whose button last opened the dialog.
        removeDialog = new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("你确定要删除?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.cartDelete(removePosition);
                        }
                    }
                }).setNegativeButton("取消", null).create();
    }

    public void setListener(CartUpdateDelegate listener) {
        this.listener = listener;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public CartGoods getGoods(int position) {
        return goodsList.get(position);
    }

    public List<CartGoods> getGoodsList() {
        return goodsList;
    }

    /**
     * 服务器确认后改变数量, 只重画这一行
     */
    public void setQuantity(int position, int quantity) {
        goodsList.get(position).quantity = quantity;
        updateCache();
        if (listView != null) {
            // Only a visible row is refilled in place. With the first visible position 3 and
            // position 5, child 2 is passed to getView as the row view.
            int first = listView.getFirstVisiblePosition();
            if (position >= first && position <= listView.getLastVisiblePosition()) {
                getView(position, listView.getChildAt(position - first), listView);
                // Returning here skips notifyDataSetChanged, so the other rows are not rebound.
                return;
            }
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // Later rows shift down one index; the full redraw refreshes their position tags.
        goodsList.remove(position);
        updateCache();
        notifyDataSetChanged();
    }

    public void clear() {
        // Only the list and the view are cleared; the cart cache is left as it is.
        goodsList.clear();
        notifyDataSetChanged();
    }

    private void updateCache() {
        // The whole list is stored and saved on every change, not just the changed row.
        OrderCartCache.getInstance().put(mainCateId, goodsList);
        OrderCartCache.getInstance().saveCart(context);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public CartGoods getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change when rows are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.listitem_cart, null);
            ViewHolder holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.ivgoodspic_cartlstview_item);
            holder.name = (TextView) convertView.findViewById(R.id.tv_goodsname_cartlst_item);
            holder.spec = (TextView) convertView.findViewById(R.id.standardname);
            holder.brand = (TextView) convertView.findViewById(R.id.brandname);
            holder.price = (TextView) convertView.findViewById(R.id.tv_realprice_cartlst_item);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.tv_marketprice_cartlst_item);
            // Strike-through is set once, when the row is created, and stays on the reused view.
            holder.marketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.quantity = (TextView) convertView.findViewById(R.id.etgoodsmount_cartlst_item);
            holder.decrease = (ImageView) convertView.findViewById(R.id.btndesc_mount_cartlst_item);
            holder.increase = (ImageView) convertView.findViewById(R.id.btnincrease_mount_cartlst_item);
            holder.delete = (ImageView) convertView.findViewById(R.id.ivdelete_cart_lstview_item);
            holder.total = (TextView) convertView.findViewById(R.id.tv_goods_money_cartlst_item);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // 点击时从tag读取行号, 复用的行总是对应当前绑定的商品
        holder.decrease.setTag(Integer.valueOf(position));
        holder.increase.setTag(Integer.valueOf(position));
        holder.delete.setTag(Integer.valueOf(position));

        CartGoods goods = getItem(position);
        if (TextUtils.isEmpty(goods.image)) {
            holder.image.setImageResource(R.mipmap.goods);
        } else {
            imageLoader.displayImage(goods.image, holder.image, options);
        }
        holder.name.setText(goods.goods_name == null ? "" : goods.goods_name);
        holder.spec.setText(goods.good_guig == null ? "" : goods.good_guig);
        holder.brand.setText(goods.brand == null ? "" : goods.brand);
        holder.price.setText("￥" + goods.price);
        holder.marketPrice.setText("￥" + goods.market_price);
        holder.quantity.setText(Integer.toString(goods.quantity));
        // The total is quantity times unit price; 3 × 12.5 gives "37.50".
        holder.total.setText(df.format(goods.quantity * goods.price));
        // 数量为1时不能再减, 达到库存时不能再加
        holder.decrease.setImageResource(goods.quantity > 1 ? R.mipmap.minus : R.mipmap.minus_gray);
        holder.increase.setImageResource(goods.quantity < goods.stock ? R.mipmap.plus : R.mipmap.plus_gray);

        // Listeners are attached on every bind, and each reads the position from its tag at click
        // time.
        holder.decrease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                CartGoods goods = getItem(position);
                if (goods.quantity > 1 && listener != null) {
                    // The first argument is 0 here and 1 for an increase. The quantity is not
                    // changed until setQuantity is called.
                    listener.cartUpdate(0, position, goods.quantity - 1);
                }
            }
        });
        holder.increase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                CartGoods goods = getItem(position);
                // At stock the toast shows even without a listener; quantity 5 with stock 5 blocks
                // the increase.
                if (goods.quantity < goods.stock) {
                    if (listener != null) {
                        listener.cartUpdate(1, position, goods.quantity + 1);
                    }
                } else {
                    T.showShort(context, "已达到库存数量");
                }
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is saved for the dialog's positive button, and the message
                    // names the product.
                    removePosition = (Integer) v.getTag();
                    removeDialog.setMessage("你确定要删除[" + getItem(removePosition).goods_name + "]吗?");
                    removeDialog.show();
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView spec;
        TextView brand;
        TextView price;
        TextView marketPrice;
        TextView quantity;
        ImageView decrease;
        ImageView increase;
        ImageView delete;
        TextView total;
    }
}
