package com.garvalin.maternalaid.bean;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garvalin.maternalaid.mall.bean.ProductCategory;

import java.util.ArrayList;

/**
 * Extends SummaryIconLink with a background color string and a category list, both parceled after
 * the parent's fields. It also turns the color into a rounded background drawable with pressed and
 * normal states.
 */
public class ColorIconLink extends SummaryIconLink implements Parcelable {
	public String backgroundColor;
	public ArrayList<ProductCategory> cate;
	
	public ColorIconLink() {
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(backgroundColor);
		// writeList stores each element with its type, so readArrayList below needs the
		// ProductCategory class loader to rebuild them.
		dest.writeList(cate);
	}
	
	protected ColorIconLink(Parcel in) {
		super(in);
		backgroundColor = in.readString();
		cate = in.readArrayList(ProductCategory.class.getClassLoader());
	}

	public static final Parcelable.Creator<ColorIconLink> CREATOR = new Parcelable.Creator<ColorIconLink>() {
		public ColorIconLink createFromParcel(Parcel source) {
			return new ColorIconLink(source);
		}
		public ColorIconLink[] newArray(int size) {
			return new ColorIconLink[size];
		}
	};
	
	
	/**
	 * Returns null when backgroundColor is null or empty, so callers must keep their own
	 * background in that case; an unparsable color falls back to the fixed default below.
	 */
	public StateListDrawable getStateListDrawable() {
		StateListDrawable stateListDrawable = null;
		if (!TextUtils.isEmpty(backgroundColor)) {
			int normalColor;
			try {
				normalColor = Color.parseColor(backgroundColor);
			} catch (Exception e) {
				e.printStackTrace();
				normalColor = Color.parseColor("#FFF15C77");
			}
			// The pressed color lowers each channel by 20 when it exceeds 20 and leaves channels
			// of 20 or less as they are, e.g. (200, 15, 30) becomes (180, 15, 10); alpha is forced
			// to 255.
			int r = Color.red(normalColor);
			int g = Color.green(normalColor);
			int b = Color.blue(normalColor);
			if (r > 20) r -= 20;
			if (g > 20) g -= 20;
			if (b > 20) b -= 20;
			
			int checkColor = Color.argb(255, r, g, b);
			GradientDrawable pressDrawable = new GradientDrawable();
			pressDrawable.setColor(checkColor);  
			pressDrawable.setCornerRadius(5);
			GradientDrawable normalDrawable = new GradientDrawable();
			normalDrawable.setColor(normalColor);
			normalDrawable.setCornerRadius(5);

			// The two entries differ only on state_pressed, so exactly one of them matches any
			// state set.
			stateListDrawable = new StateListDrawable();
			stateListDrawable.addState(new int[] { android.R.attr.state_pressed}, pressDrawable);
			stateListDrawable.addState(new int[] {-android.R.attr.state_pressed}, normalDrawable);
		}
		return stateListDrawable;
	}
}
