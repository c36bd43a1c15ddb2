/*
 * Uses the same recycling pattern as the all-records list but with a smaller row. Each record
 * shows only its content text and, when is_notice equals 1, a notice icon; no date or line images
 * are bound.
 */
package com.garvalin.maternalaid.healthprofile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;

import java.util.List;

@SuppressLint("ViewHolder")
public class DayRecordAdapter extends AbstractListPagingAdapter<HealthFileRecord>{
	public DayRecordAdapter(List<HealthFileRecord> healthFileRecordList,
			Context context) {
		super(healthFileRecordList, context);
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated once and its two views are cached in a holder tag; recycled rows
		// skip this and reuse the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_dayrecord, null);
			ViewHolder holder = new ViewHolder();
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvnoticecontent_dayrecord);
			holder.ivNotice = (ImageView) convertView.findViewById(R.id.ivnoticeflag_dayrecord);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		HealthFileRecord record = getItem(position);
		if (TextUtils.isEmpty(record.content)) {
			holder.tvContent.setText("");
		} else {
			holder.tvContent.setText(record.content);
		}
		// Any is_notice value other than 1 hides the icon with GONE, so it takes no layout space.
		if (record.is_notice == 1) {
			holder.ivNotice.setVisibility(View.VISIBLE);
		} else {
			holder.ivNotice.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView tvContent;
		ImageView ivNotice;
	}
}
