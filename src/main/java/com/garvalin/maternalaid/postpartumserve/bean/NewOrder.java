/*
 * A placed order as the server returns it, with status codes, amounts and ordered goods, made
 * Parcelable so it can be passed between screens. order_status takes the OS_ constants and
 * pay_status takes the PS_ constants. The two sets share the values 0 to 3, so a number alone does
 * not show which meaning applies. writeToParcel and the Parcel constructor must keep the same
 * field order and types, or every later field is read from the wrong offset.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvalin.maternalaid.mall.bean.OrderGoods;

import java.util.List;

public class NewOrder implements Parcelable {
    public static final int OS_UNCONFIRMED = 0; // 未确认，默认
    public static final int OS_CONFIRMED = 1; // 已确认
    public static final int OS_CANCELED = 2; // 已取消
    public static final int OS_INVALID = 3; // 无效
    public static final int OS_RETURNED = 4; // 退货中

    public static final int OS_SPLITED = 5; // 已分单
    public static final int OS_SPLITING_PART = 6;// 部分分单

    public static final int OS_WAITING = 7; // 等待退款
    public static final int OS_COMPLETE = 8; // 已完成

    public static final int PS_UNPAYED = 0; // 未付款
    public static final int PS_PAYING = 1; // 付款中
    public static final int PS_PAYED = 2; // 已付款
    public static final int PS_CONFIRMUNPAYED = 3;// 待确认退款

    public String order_id; // 订单id
    public String order_big_sn; // 订单大号
    /**
     * Measured in seconds. Multiply by 1000 before using it with millisecond APIs: for example,
     * 1500000000 s becomes 1500000000000 ms.
     */
    public long add_time;// 订单生成时间。单位：s
    public float order_amount; // 订单总金额
    public int payment_id; // 支付方式id
    public int order_status; // 订单状态
    public int pay_status; // 支付状态
    public float shipping_fee;// 运费
    public List<OrderGoods> goods_list; // 订单中商品列表

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.order_id);
        dest.writeString(this.order_big_sn);
        dest.writeLong(this.add_time);
        dest.writeFloat(this.order_amount);
        dest.writeInt(this.payment_id);
        dest.writeInt(this.order_status);
        dest.writeInt(this.pay_status);
        dest.writeFloat(this.shipping_fee);
        // Each OrderGoods is written through its own writeToParcel, and the constructor reads them
        // back with OrderGoods.CREATOR, so the two calls must stay paired. A null list is written
        // as null and comes back as null.
        dest.writeTypedList(this.goods_list);
    }

    public NewOrder() {
    }

    NewOrder(Parcel in) {
        this.order_id = in.readString();
        this.order_big_sn = in.readString();
        this.add_time = in.readLong();
        this.order_amount = in.readFloat();
        this.payment_id = in.readInt();
        this.order_status = in.readInt();
        this.pay_status = in.readInt();
        this.shipping_fee = in.readFloat();
        this.goods_list = in.createTypedArrayList(OrderGoods.CREATOR);
    }

    public static final Parcelable.Creator<NewOrder> CREATOR = new Parcelable.Creator<NewOrder>() {
        public NewOrder createFromParcel(Parcel source) {
            return new NewOrder(source);
        }

        public NewOrder[] newArray(int size) {
            return new NewOrder[size];
        }
    };
}
