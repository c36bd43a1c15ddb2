/*
 * Parcelable summary of one merchant for passing between screens: contact data, description, logo
 * and its category list. writeToParcel and the Parcel constructor must handle the fields in the
 * same order. The category list goes through Java serialization rather than the Parcelable path.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MerchantList implements Parcelable {
    public String store_id;
    public String store_name;
    public String contact;
    public String tel;
    public String address;
    public String short_desc;
    public String image_url;
    public ArrayList<MerchantCategory> catelist;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.store_id);
        dest.writeString(this.store_name);
        dest.writeString(this.contact);
        dest.writeString(this.tel);
        dest.writeString(this.address);
        dest.writeString(this.short_desc);
        dest.writeString(this.image_url);
        // Every MerchantCategory in the list must be Serializable for this call to succeed. A null
        // list is written and read back as null.
        dest.writeSerializable(this.catelist);
    }

    public MerchantList() {
    }

    MerchantList(Parcel in) {
        this.store_id = in.readString();
        this.store_name = in.readString();
        this.contact = in.readString();
        this.tel = in.readString();
        this.address = in.readString();
        this.short_desc = in.readString();
        this.image_url = in.readString();
        // The unchecked cast assumes the serialized object is the ArrayList written above.
        this.catelist = (ArrayList<MerchantCategory>) in.readSerializable();
    }

    public static final Parcelable.Creator<MerchantList> CREATOR = new Parcelable.Creator<MerchantList>() {
        public MerchantList createFromParcel(Parcel source) {
            return new MerchantList(source);
        }

        public MerchantList[] newArray(int size) {
            return new MerchantList[size];
        }
    };
}
