/*
 * Data record for one nurse listing, with public fields that the adapters read directly. It writes
 * its fields to a Parcel and reads them back in one fixed order.
 */
package com.garvalin.maternalaid.nursesrv.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 护工
 */
public class Nurse implements Parcelable {
    public int uid;
    public String u_name;//姓名
    public int u_wage;//收费
    public String portrait;
    public String u_nationplace;   //籍贯
    public String u_zodiac;         //属相
    /**
     * The adapters clamp this to 1..6 before showing it.
     */
    public int u_serviesclass;          //评价星级
    public int age;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in Nurse(Parcel); any change must be made in
        // both.
        dest.writeInt(this.uid);
        dest.writeString(this.u_name);
        dest.writeInt(this.u_wage);
        dest.writeString(this.portrait);
        dest.writeString(this.u_nationplace);
        dest.writeString(this.u_zodiac);
        dest.writeInt(this.u_serviesclass);
        dest.writeInt(this.age);
    }

    public Nurse() {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; NurseDetail calls this before
     * reading its own fields.
     */
    protected Nurse(Parcel in) {
        this.uid = in.readInt();
        this.u_name = in.readString();
        this.u_wage = in.readInt();
        this.portrait = in.readString();
        this.u_nationplace = in.readString();
        this.u_zodiac = in.readString();
        this.u_serviesclass = in.readInt();
        this.age = in.readInt();
    }
}
