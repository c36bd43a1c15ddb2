/*
 * Holds one health-file record as public fields and passes it between Android components as a
 * Parcelable. The record is written field by field and read back through a private constructor in
 * the same order.
 */
package com.garvalin.maternalaid.healthprofile.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HealthFileRecord implements Parcelable{
	public int _id;
	public int id;
	public int user_id;
	public String content;
	public int date;
	public String create_datetime;
	public int type;
	public int is_notice;
	public String notice_time;
	
	public static final Parcelable.Creator<HealthFileRecord> CREATOR = new Creator<HealthFileRecord>() {

		@Override
		public HealthFileRecord createFromParcel(Parcel source) {
			return new HealthFileRecord(source);
		}

		@Override
		public HealthFileRecord[] newArray(int size) {
			return new HealthFileRecord[size];
		}
	};
	/**
	 * Equality compares only id, user_id, date and type. It ignores _id, content, create_datetime,
	 * is_notice and notice_time, so two records that differ only in text are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass())
			return false;

		HealthFileRecord that = (HealthFileRecord) o;

		if (id != that.id)
			return false;
		if (user_id != that.user_id)
			return false;
		if (date != that.date)
			return false;
		if (type != that.type)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = id;
		result = 31 * result + user_id;
		result = 31 * result + date;
		result = 31 * result + type;

		return result;
	}


	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must stay identical to the reads in the Parcel constructor, because a Parcel
	 * is read back in sequence without field names.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(_id);
		dest.writeInt(id);
		dest.writeInt(user_id);
		dest.writeString(content);
		dest.writeInt(date);
		dest.writeString(create_datetime);
		dest.writeInt(type);
		dest.writeInt(is_notice);
		dest.writeString(notice_time);
	}
	
	public HealthFileRecord() {
	};
	private HealthFileRecord(Parcel in) {
		_id = in.readInt();
		id = in.readInt();
		user_id = in.readInt();
		content = in.readString();
		date = in.readInt();
		create_datetime = in.readString();
		type = in.readInt();
		is_notice = in.readInt();
		notice_time = in.readString();
	}
}
