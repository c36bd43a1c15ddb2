package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries four payment-account strings between components as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same field order: partner_id, seller_id, pkcs8_private_key,
 * rsa_public_key.
 */
public class AlipayAccount implements Parcelable {
	public String partner_id;
	public String seller_id;
	public String pkcs8_private_key;
	public String rsa_public_key;// 支付宝公钥

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(partner_id);
		dest.writeString(seller_id);
		dest.writeString(pkcs8_private_key);
		dest.writeString(rsa_public_key);
	}

	/**
	 * Used by the platform to rebuild instances from a Parcel through the Parcel constructor.
	 */
	public static final Parcelable.Creator<AlipayAccount> CREATOR = new Parcelable.Creator<AlipayAccount>() {
		public AlipayAccount createFromParcel(Parcel source) {
			return new AlipayAccount(source);
		}

		public AlipayAccount[] newArray(int size) {
			return new AlipayAccount[size];
		}
	};

	public AlipayAccount() {

	}

	/**
	 * Reads in exactly the order writeToParcel writes; reordering either side shifts every field.
	 */
	public AlipayAccount(Parcel in) {
		partner_id = in.readString();
		seller_id = in.readString();
		pkcs8_private_key = in.readString();
		rsa_public_key = in.readString();
	}
}
