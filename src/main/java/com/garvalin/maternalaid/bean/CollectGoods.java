package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable record of one collected goods item with every field, prices included, kept as a
 * string, so values pass through unparsed.
 */
public class CollectGoods implements Parcelable {
	public String goods_id;
	public String brand_name;
	public String goods_name;
    public String goods_price;
    public String market_price;
    public String default_image;
    public String store_id;
    public String maincateid;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(goods_id);
        dest.writeString(brand_name);
        dest.writeString(goods_name);
        dest.writeString(goods_price);
        dest.writeString(market_price);
        dest.writeString(default_image);
        dest.writeString(store_id);
        dest.writeString(maincateid);
	}

	/**
	 * Platform hook that rebuilds instances through the private Parcel constructor.
	 */
	public static final Parcelable.Creator<CollectGoods> CREATOR = new Parcelable.Creator<CollectGoods>() {
		public CollectGoods createFromParcel(Parcel source) {
			return new CollectGoods(source);
		}

		public CollectGoods[] newArray(int size) {
			return new CollectGoods[size];
		}
	};

	public CollectGoods() {
		
	}
	/**
	 * Reads the eight strings in the same order writeToParcel writes them; a new field must be
	 * appended at the same position in both places.
	 */
	private CollectGoods(Parcel in) {
        goods_id = in.readString();
        brand_name = in.readString();
        goods_name = in.readString();
        goods_price = in.readString();
        market_price = in.readString();
        default_image = in.readString();
        store_id = in.readString();
        maincateid = in.readString();
	}
}
