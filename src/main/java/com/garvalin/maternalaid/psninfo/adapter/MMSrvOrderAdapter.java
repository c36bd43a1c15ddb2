/*
 * Binds maternity service orders to list rows on top of ServiceOrderAdapter, adding a star rating
 * and a matching text. The descriptions are loaded once from the star_descs array in the
 * constructor. Rows and their holders are built only for non-recycled views, and each call rebinds
 * the base fields and then the rating.
 */
package com.garvalin.maternalaid.psninfo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.ServiceOrderAdapter;
import com.garvalin.maternalaid.bean.MMServiceOrder;

import java.util.List;

public class MMSrvOrderAdapter extends ServiceOrderAdapter<MMServiceOrder> {
	
	private String[] starDescArray;
	
	public MMSrvOrderAdapter(List<MMServiceOrder> mmSrvOrders, Context ctx) {
		super(mmSrvOrders, ctx);
		
		starDescArray = ctx.getResources().getStringArray(R.array.star_descs);
	}
	
	@Override
    public View newView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_mmsrvorder, null);
			ViewHolder vh = new ViewHolder();
			createCommonFields(vh, convertView);
			vh.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_mmsrvorder);
			vh.tvStarDesc = (TextView) convertView.findViewById(R.id.tvstardesc_mmsrvorder);
			convertView.setTag(vh);
		}
		
		ViewHolder vh = (ViewHolder) convertView.getTag();
		MMServiceOrder sor = getItem(position);
		
		initCommonFields(vh, sor);
		
		// Ratings are clamped to 1..6 before use, so star_descs needs at least six entries. Rating
		// 0 shows one star and starDescArray[0], rating 9 shows six and starDescArray[5], and
		// rating 4 shows four and starDescArray[3].
		if (sor.rating < 1) {
			vh.ratingBar.setRating(1);
			vh.tvStarDesc.setText(starDescArray[0]);
		} else if (sor.rating > 6) {
			vh.ratingBar.setRating(6);
			vh.tvStarDesc.setText(starDescArray[5]);
		} else {
			vh.ratingBar.setRating(sor.rating);
			vh.tvStarDesc.setText(starDescArray[sor.rating - 1]);
		}
		
	    return convertView;
    }

	class ViewHolder extends ServiceOrderAdapter.ViewHolder {
		private RatingBar ratingBar;
		private TextView tvStarDesc;
	}
}
