/*
 * Order model that can be passed between Android components as a Parcelable. writeToParcel writes
 * the scalar fields and then the goods list in a fixed order. The private Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so a new field must be added at the
 * same place in both. The int constants are code values for order status and payment status.
 */
package com.garvalin.maternalaid.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NewOrder implements Parcelable {
    public static final int OS_UNCONFIRMED = 0;  //状态：未确认
    public static final int OS_CONFIRMED = 1;  //状态：已确认
    public static final int OS_CANCELED = 2;  //状态：已取消
    public static final int OS_INVALID = 3;  //状态：无效
    public static final int OS_RETURNED = 4;  //状态：退货
    public static final int OS_SPLITED = 5;  //状态：已分单
    public static final int OS_SPLITING_PART = 6;  //状态：部分分单
    public static final int OS_WAITING = 7; // 等待
    public static final int OS_COMPLETE = 8; // 已完成

    // 支付状态
    public static final int PS_UNPAYED = 0; //支付状态：未付款
    public static final int PS_PAYING = 1; //支付状态：付款中
    public static final int PS_PAYED = 2; //支付状态：已付款

    /**
     * 确认不支付状态：
     */
    public static final int PS_CONFIRMUNPAYED = 3;

    public String order_id;

    public String order_big_sn;

    public long add_time;

    public float order_amount;

    public int payment_id;

    public int order_status;

    public int pay_status;

    public float shipping_fee;

    // 多个商品
    public List<OrderGoods> goods_list;

    public NewOrder() {

    }

    /**
     * Reads must match writeToParcel exactly: string, string, long, float, three ints, float, then
     * the typed list. A mismatch shifts every later value.
     */
    private NewOrder(Parcel source) {
        order_id = source.readString();
        order_big_sn = source.readString();
        add_time = source.readLong();
        order_amount = source.readFloat();
        payment_id = source.readInt();
        order_status = source.readInt();
        pay_status = source.readInt();
        shipping_fee = source.readFloat();
        // Rebuilds the list with OrderGoods.CREATOR to pair with writeTypedList, so OrderGoods
        // must itself implement Parcelable.
        goods_list = source.createTypedArrayList(OrderGoods.CREATOR);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(order_big_sn);
        dest.writeLong(add_time);
        dest.writeFloat(order_amount);
        dest.writeInt(payment_id);
        dest.writeInt(order_status);
        dest.writeInt(pay_status);
        dest.writeFloat(shipping_fee);
        dest.writeTypedList(goods_list);
    }

    /**
     * Android's Parcel machinery looks up this static CREATOR field to rebuild single NewOrder
     * instances and arrays of them.
     */
    public static final Creator<NewOrder> CREATOR = new Creator<NewOrder>() {
        @Override
        public NewOrder createFromParcel(Parcel source) {
            return new NewOrder(source);
        }

        @Override
        public NewOrder[] newArray(int size) {
            return new NewOrder[size];
        }
    };
}
