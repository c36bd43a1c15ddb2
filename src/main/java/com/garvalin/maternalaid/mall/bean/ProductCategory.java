/*
 * Holds one product category and its nested child categories, and writes the whole tree into an
 * Android Parcel so it can be passed between screens. writeToParcel and the Parcel constructor
 * must handle the four fields in the same order, and CREATOR is what Android calls to rebuild an
 * instance.
 */
package com.garvalin.maternalaid.mall.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品分类列表对象
 */
public class ProductCategory implements Parcelable {
    public String cat_id;
    public String cat_name;
    public String icon;
    public List<ProductCategory> children;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.cat_id);
        dest.writeString(this.cat_name);
        dest.writeString(this.icon);
        // writeList stores each child through writeValue, so every child Parcelable is written in
        // turn along with its own subtree.
        dest.writeList(this.children);
    }

    public ProductCategory() {
    }

    ProductCategory(Parcel in) {
        this.cat_id = in.readString();
        this.cat_name = in.readString();
        this.icon = in.readString();
        // Reading with this class's loader rebuilds each child through CREATOR, recursing down the
        // tree; a list written as null comes back as null.
        this.children = in.readArrayList(ProductCategory.class.getClassLoader());
    }

    public static final Parcelable.Creator<ProductCategory> CREATOR = new Parcelable.Creator<ProductCategory>() {
        public ProductCategory createFromParcel(Parcel source) {
            return new ProductCategory(source);
        }

        public ProductCategory[] newArray(int size) {
            return new ProductCategory[size];
        }
    };
}
