/*
 * Package-private Parcelable.Creator behind ServiceCourse.CREATOR: it rebuilds an instance through
 * the Parcel constructor, and newArray returns arrays whose slots are all null.
 */
package com.garvalin.maternalaid.nursesrv.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ServiceCourseCreator 
	implements Parcelable.Creator<ServiceCourse> {

	@Override
	public ServiceCourse createFromParcel(Parcel source) {
		return new ServiceCourse(source);
	}

	@Override
	public ServiceCourse[] newArray(int size) {
		return new ServiceCourse[size];
	}
}
