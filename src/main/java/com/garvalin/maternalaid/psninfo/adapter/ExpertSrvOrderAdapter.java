/*
 * Binds expert service orders to list rows on top of ServiceOrderAdapter. A row and its holder are
 * built only when the list offers no recycled view. Every call then rebinds the base-class fields
 * through initCommonFields and fills the job and category texts from the order at that position.
 */
package com.garvalin.maternalaid.psninfo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.ServiceOrderAdapter;
import com.garvalin.maternalaid.bean.ExpertServiceOrder;

import java.util.List;

public class ExpertSrvOrderAdapter extends ServiceOrderAdapter<ExpertServiceOrder> {

	public ExpertSrvOrderAdapter(List<ExpertServiceOrder> expertServiceOrders, Context ctx) {
		super(expertServiceOrders, ctx);
	}

	@Override
    public View newView(int position, View convertView, ViewGroup parent) {
	    if (convertView == null) {
	    	convertView = inflater.inflate(R.layout.listitem_exportsrvorder, null);
	    	ViewHolder vh = new ViewHolder();
	    	// The base class fills its shared holder fields first, then the two subclass views are
	    	// looked up. The holder is stored as the tag so recycled rows skip these lookups.
	    	createCommonFields(vh, convertView);
	    	vh.tvCateName = (TextView) convertView.findViewById(R.id.tvcatename_postnatalsrvorder);
	    	vh.tvJob = (TextView) convertView.findViewById(R.id.tv_jobs_exportsrvorder);
	    	
	    	convertView.setTag(vh);
	    }
	    
	    ViewHolder vh = (ViewHolder) convertView.getTag();
	    ExpertServiceOrder sor = getItem(position);
	    
	    initCommonFields(vh, sor);
	    
	    // Both branches set the text, so a recycled row never keeps the previous order's job. The
	    // category below works the same way.
	    if (TextUtils.isEmpty(sor.job)) {
	    	vh.tvJob.setText("");
	    } else {
	    	vh.tvJob.setText(sor.job);
	    }
	    
	    if (TextUtils.isEmpty(sor.cate_name)) {
	    	vh.tvCateName.setText("");
	    } else {
	    	vh.tvCateName.setText(sor.cate_name);
	    }
	    
	    return convertView;
    }
	
	class ViewHolder extends ServiceOrderAdapter.ViewHolder {
		private TextView tvCateName;
		private TextView tvJob;
	}

}
