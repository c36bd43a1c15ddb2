/*
 * Holds one service category of a merchant as an id and a name. It can travel between components
 * as a Parcelable, through writeToParcel and CREATOR, or as a Serializable.
 */
package com.garvalin.maternalaid.postpartumserve.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 商家的服务分类
 */
public class MerchantCategory implements Parcelable, Serializable {
    private static final long serialVersionUID = 1L;

    private String cate_id; // 分类id
    private String cate_name; // 分类名称

    public String getCate_id() {
        return cate_id;
    }

    public String getCate_name() {
        return cate_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cate_id);
        dest.writeString(this.cate_name);
    }

    public MerchantCategory() {
    }

    /**
     * Fields are read in the same order writeToParcel writes them, id first and then name. Adding
     * a field means changing both places in that same order.
     */
    MerchantCategory(Parcel in) {
        this.cate_id = in.readString();
        this.cate_name = in.readString();
    }

    public static final Parcelable.Creator<MerchantCategory> CREATOR = new Parcelable.Creator<MerchantCategory>() {
        public MerchantCategory createFromParcel(Parcel source) {
            return new MerchantCategory(source);
        }

        public MerchantCategory[] newArray(int size) {
            return new MerchantCategory[size];
        }
    };
}
