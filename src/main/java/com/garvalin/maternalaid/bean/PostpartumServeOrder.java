/*
 * Carries one service order across Android Parcels: its ids, time, amounts, status codes and
 * ordered goods. writeToParcel and the Parcel constructor must stay in step, because each one
 * handles the fields in exactly the order the other does. The OS_ and PS_ constants are only
 * declared here; nothing in the class checks status or pay_status against them.
 */
package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garvalin.maternalaid.mall.bean.OrderGoods;

import java.util.List;

public class PostpartumServeOrder implements Parcelable {
    public static final int OS_UNCONFIRMED = 0;
    public static final int OS_CONFIRMED = 1;
    public static final int OS_CANCELED = 2;
    public static final int OS_INVALID = 3;
    public static final int OS_RETURNED = 4;
    public static final int OS_SPLITED = 5;
    public static final int OS_SPLITING_PART = 6;
    public static final int OS_WAITING = 7;
    public static final int OS_COMPLETE = 8;

    public static final int PS_UNPAYED = 0;
    public static final int PS_PAYING = 1;
    public static final int PS_PAYED = 2;
    public static final int PS_CONFIRMUNPAYED = 3;

    public String order_id;
    public String order_sn;
    public long add_time;
    public float order_amount;
    public int payment_id;
    public int status;
    public int pay_status;
    public String status_text;
    public float shipping_fee;
    public List<OrderGoods> goods;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding or reordering a field needs the same change at the same position in the Parcel
     * constructor, or every later read gets the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(order_id);
        dest.writeString(order_sn);
        dest.writeLong(add_time);
        dest.writeFloat(order_amount);
        dest.writeInt(payment_id);
        dest.writeInt(status);
        dest.writeInt(pay_status);
        dest.writeString(status_text);
        dest.writeFloat(shipping_fee);
        // A null goods list is written as a marker that createTypedArrayList reads back as null,
        // so null survives the round trip.
        dest.writeTypedList(goods);
    }

    public PostpartumServeOrder() {
    }

    PostpartumServeOrder(Parcel in) {
        order_id = in.readString();
        order_sn = in.readString();
        add_time = in.readLong();
        order_amount = in.readFloat();
        payment_id = in.readInt();
        status = in.readInt();
        pay_status = in.readInt();
        status_text = in.readString();
        shipping_fee = in.readFloat();
        goods = in.createTypedArrayList(OrderGoods.CREATOR);
    }

    /**
     * The framework uses this to rebuild an order, or an array of orders, from a Parcel.
     */
    public final static Parcelable.Creator<PostpartumServeOrder> CREATOR = new Creator<PostpartumServeOrder>() {
        public PostpartumServeOrder createFromParcel(Parcel in) {
            return new PostpartumServeOrder(in);
        }

        public PostpartumServeOrder[] newArray(int size) {
            return new PostpartumServeOrder[size];
        }
    };
}
