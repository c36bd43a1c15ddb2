/*
 * Binds postnatal service orders to list rows on top of ServiceOrderAdapter, adding only a
 * category name. The holder is built once per inflated row and kept as its tag. Each call rebinds
 * the base fields through initCommonFields and then the category.
 */
package com.garvalin.maternalaid.psninfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.ServiceOrderAdapter;
import com.garvalin.maternalaid.bean.PostnatalServiceOrder;

import java.util.List;

public class PostnatalSrvOrderAdapter extends ServiceOrderAdapter<PostnatalServiceOrder> {
	
	public PostnatalSrvOrderAdapter(List<PostnatalServiceOrder> postnatalSrvOrders, Context ctx) {
		super(postnatalSrvOrders, ctx);
	}
	
	@Override
    public View newView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.listitem_postnatalsrvorder, null);
	    	ViewHolder vh = new ViewHolder();
	    	createCommonFields(vh, convertView);
	    	vh.tvCateName = (TextView) convertView.findViewById(R.id.tvcatename_postnatalsrvorder);
	    	
	    	convertView.setTag(vh);
	    }
	    
	    ViewHolder vh = (ViewHolder) convertView.getTag();
	    PostnatalServiceOrder sor = getItem(position);
	    
	    initCommonFields(vh, sor);
	    
	    // Setting empty text when cate_name is null or empty clears whatever a recycled row showed
	    // for its earlier order.
	    if (TextUtils.isEmpty(sor.cate_name)) {
	    	vh.tvCateName.setText("");
	    } else {
	    	vh.tvCateName.setText(sor.cate_name);
	    }
	    
	    return convertView;
    }
	
	class ViewHolder extends ServiceOrderAdapter.ViewHolder {
		private TextView tvCateName;
	}
}
