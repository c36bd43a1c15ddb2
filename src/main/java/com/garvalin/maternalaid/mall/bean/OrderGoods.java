/*
 * Holds one ordered product line (ids, name, serial number, two prices, quantity and two image
 * paths) and carries it between Android Parcels. writeToParcel writes the fields in a fixed
 * sequence, and CREATOR rebuilds the object through the Parcel constructor, which reads them back
 * in that same sequence.
 */
package com.garvalin.maternalaid.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderGoods implements Parcelable {
    public String goods_id;
    public String goods_name;
    public String goods_sn;
    public float market_price;
    /**
     * The selling price, shown alongside market_price.
     */
    public float goods_price; // 即销售价
    public int goods_number;
    public String goods_thumb;
    public String goods_img;

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly.
        dest.writeString(this.goods_id);
        dest.writeString(this.goods_name);
        dest.writeString(this.goods_sn);
        dest.writeFloat(this.market_price);
        dest.writeFloat(this.goods_price);
        dest.writeInt(this.goods_number);
        dest.writeString(this.goods_thumb);
        dest.writeString(this.goods_img);
    }

    public OrderGoods() {
    }

    /**
     * Package-private; only CREATOR builds instances from a Parcel.
     */
    OrderGoods(Parcel in) {
        // A read out of step shifts every later value; for example, reading goods_price before
        // market_price swaps the two prices.
        this.goods_id = in.readString();
        this.goods_name = in.readString();
        this.goods_sn = in.readString();
        this.market_price = in.readFloat();
        this.goods_price = in.readFloat();
        this.goods_number = in.readInt();
        this.goods_thumb = in.readString();
        this.goods_img = in.readString();

    }

    public static final Parcelable.Creator<OrderGoods> CREATOR = new Parcelable.Creator<OrderGoods>() {
        public OrderGoods createFromParcel(Parcel source) {
            return new OrderGoods(source);
        }

        // The array's slots start as null and are filled later as the elements are read.
        public OrderGoods[] newArray(int size) {
            return new OrderGoods[size];
        }
    };
}
