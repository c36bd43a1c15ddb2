/*
 * Extends Nurse with the full profile fields, and can be passed through a Parcel. writeToParcel
 * first writes the Nurse fields through super, then this class's fields in a fixed order. The
 * private Parcel constructor reads them back in that same order, calling Nurse(Parcel) first.
 * CREATOR is the only public way to rebuild an instance from a Parcel, and it also makes typed
 * arrays.
 */
package com.garvalin.maternalaid.nursesrv.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NurseDetail extends Nurse implements Parcelable {
    /**
     * Stored as a plain int; nothing in this class gives its values a meaning.
     */
    public int u_sex;
    public String u_birthday;         //出生日期
    public String u_preaddr;    //现居住地址
    public String u_addr;       //身份证地址
    public String u_nation;         //民族
    public String u_mobile;
    public String u_tel;
    public String u_education;      //学历
    public String u_graudate; //毕业学校及毕业年份
    public String u_worktime; //工作年限
    public String u_skill;
    public String content;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent fields go first because the constructor reads them first through super(in);
        // if the two sequences differ in any way, every later field is read out of place.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.u_sex);
        dest.writeString(this.u_birthday);
        dest.writeString(this.u_preaddr);
        dest.writeString(this.u_addr);
        dest.writeString(this.u_nation);
        dest.writeString(this.u_mobile);
        dest.writeString(this.u_tel);
        dest.writeString(this.u_education);
        dest.writeString(this.u_graudate);
        dest.writeString(this.u_worktime);
        dest.writeString(this.u_skill);
        dest.writeString(this.content);
    }

    public NurseDetail() {
    }

    /**
     * Private, so it is reached only through CREATOR; the order of its reads matches writeToParcel
     * line for line.
     */
    private NurseDetail(Parcel in) {
        super(in);
        this.u_sex = in.readInt();
        this.u_birthday = in.readString();
        this.u_preaddr = in.readString();
        this.u_addr = in.readString();
        this.u_nation = in.readString();
        this.u_mobile = in.readString();
        this.u_tel = in.readString();
        this.u_education = in.readString();
        this.u_graudate = in.readString();
        this.u_worktime = in.readString();
        this.u_skill = in.readString();
        this.content = in.readString();
    }

    /**
     * Android's Parcel API looks up this static field by name to rebuild a NurseDetail.
     */
    public static final Parcelable.Creator<NurseDetail> CREATOR = new Parcelable.Creator<NurseDetail>() {
        @Override
        public NurseDetail createFromParcel(Parcel source) {
            return new NurseDetail(source);
        }

        @Override
        public NurseDetail[] newArray(int size) {
            // Returns an array of nulls with the requested length.
            return new NurseDetail[size];
        }
    };
}
