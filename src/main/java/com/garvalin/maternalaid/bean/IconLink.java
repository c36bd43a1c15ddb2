package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 带图片的链接(广告、横幅)
 */
public class IconLink extends BaseLink implements Parcelable {
	/**
	 * 图片地址
	 */
	public String image;

	public IconLink() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(image);
	}

	protected IconLink(Parcel in) {
		super(in);
		image = in.readString();
	}

	public static final Parcelable.Creator<IconLink> CREATOR = new Parcelable.Creator<IconLink>() {
		public IconLink createFromParcel(Parcel source) {
			return new IconLink(source);
		}

		public IconLink[] newArray(int size) {
			return new IconLink[size];
		}
	};
}
