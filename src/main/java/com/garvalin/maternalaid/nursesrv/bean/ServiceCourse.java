/*
 * Carries begin_date, end_date, serviesclass and server_total between Android components through a
 * Parcel. writeToParcel writes the four fields in a fixed order. The package-private Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.garvalin.maternalaid.nursesrv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceCourse implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(begin_date);
		dest.writeLong(end_date);
		dest.writeInt(serviesclass);
		dest.writeString(server_total);
	}
	
	public long begin_date;
	
	public long end_date;
	
	public int serviesclass;
	
	public String server_total;
	
	public static final Parcelable.Creator<ServiceCourse> CREATOR 
		= new ServiceCourseCreator();
	
	public ServiceCourse() {
		
	}
	
	/**
	 * Used only through ServiceCourseCreator. A field added to one side must be added at the same
	 * position on the other, or every later field is read wrongly.
	 */
	ServiceCourse(Parcel in) {
		begin_date = in.readLong();
		end_date = in.readLong();
		serviesclass = in.readInt();
		server_total = in.readString();
	}
}
