/*
 * Parcelable site record that extends IdName with address and region fields and a coordinate
 * string. sparseLongLat parses that string into longitude and latitude. The parceled form carries
 * the parsed doubles as well as the string.
 */
package com.garvalin.maternalaid.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 营业网点实体类
 * 
 */
public class RegionSite extends IdName implements Parcelable {
	public String coordinate;
	public String address;
	public String tel;
	public String city_name;
	public String district_name;
	public String city_id;
	public String district_id;
	public String province_name;
	
	public double longitude;
	public double latitude;
	
	/**
	 * Splits on a comma and expects longitude first, e.g. "113.32,23.12" gives longitude 113.32
	 * and latitude 23.12. Blank input or a part count other than two leaves the previous values.
	 * If the longitude parses but the latitude does not, the new longitude is kept alongside the
	 * old latitude.
	 */
	public void sparseLongLat() {
		if (coordinate != null && !"".equals(coordinate.trim())) {
			String[] longLats = coordinate.split(",");
			if (longLats != null && longLats.length == 2) {
				try {
					longitude = Double.parseDouble(longLats[0]);
					latitude = Double.parseDouble(longLats[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public RegionSite() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parent fields go first, then these eight strings and two doubles; the Parcel constructor
	 * must read them in the same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(coordinate);
		dest.writeString(address);
		dest.writeString(tel);
		dest.writeString(city_name);
		dest.writeString(district_name);
		dest.writeString(city_id);
		dest.writeString(district_id);
		dest.writeString(province_name);
		
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
	}

	public RegionSite(Parcel in) {
		super(in);
		coordinate = in.readString();
		address = in.readString();
		tel = in.readString();
		city_name = in.readString();
		district_name = in.readString();
		city_id = in.readString();
		district_id = in.readString();
		province_name = in.readString();
		
		longitude = in.readDouble();
		latitude = in.readDouble();
	}

	public static final Parcelable.Creator<RegionSite> CREATOR = new Parcelable.Creator<RegionSite>() {
		
		@Override
		public RegionSite[] newArray(int size) {
			return new RegionSite[size];
		}
		
		@Override
		public RegionSite createFromParcel(Parcel source) {
			return new RegionSite(source);
		}
	};
}
