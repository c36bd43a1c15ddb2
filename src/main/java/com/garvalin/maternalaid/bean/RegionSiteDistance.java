package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RegionSite with an integer distance that orders sites nearest first when sorted. distance is
 * appended to the parcel after all RegionSite fields.
 */
public class RegionSiteDistance extends RegionSite implements Parcelable, Comparable<RegionSiteDistance> {
	public int distance;	// 相距距离，自定义

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(distance);
	}

	public RegionSiteDistance(Parcel in) {
		super(in);
		distance = in.readInt();
	}

	public static final Parcelable.Creator<RegionSiteDistance> CREATOR = new Parcelable.Creator<RegionSiteDistance>() {

		@Override
		public RegionSiteDistance[] newArray(int size) {
			return new RegionSiteDistance[size];
		}

		@Override
		public RegionSiteDistance createFromParcel(Parcel source) {
			return new RegionSiteDistance(source);
		}
	};

	public RegionSiteDistance() {
		super();
	}

	/**
	 * Compares with explicit branches rather than subtraction, so extreme distances cannot
	 * overflow the result; equal distances return 0.
	 */
	@Override
	public int compareTo(RegionSiteDistance another) {
		if (distance > another.distance) {
			return 1;
		} else if (distance < another.distance) {
			return -1;
		} else {
			return 0;
		}
	}
}
