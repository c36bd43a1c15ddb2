/*
 * Builds each row of a paged list of health records, reusing recycled row views through a
 * ViewHolder stored in the view's tag. Each row gets the record's date and content, a notice icon
 * only for records flagged as notices, and two line images that are set by whether the row is
 * first, last or in between.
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
public class AllRecordsAdapter extends AbstractListPagingAdapter<HealthFileRecord>{

	public AllRecordsAdapter(List<HealthFileRecord> healthFileRecordList,
			Context context) {
		super(healthFileRecordList, context);
	}

	@SuppressLint("InflateParams")
	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		// Inflating the layout and looking up its views happens only for a fresh row. A recycled
		// convertView already carries its holder in the tag, which is read back below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_allrecords, null);
			ViewHolder holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvdate_allrecords);
			holder.ivTopLine = (ImageView) convertView.findViewById(R.id.ivtopline_allrecords);
			holder.ivBottomLine = (ImageView) convertView.findViewById(R.id.ivbottomline_allrecords);
			holder.ivNotice = (ImageView) convertView.findViewById(R.id.ivnoticeflag_allrecords);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvnoticecontent_allrecords);
			
			convertView.setTag(holder);
		}
		
		ViewHolder holder = (ViewHolder) convertView.getTag();
		HealthFileRecord record = getItem(position);
		// Position 0 hides the top line and the last position hides the bottom line. A one-item
		// list takes the first branch, so its bottom line stays visible.
		if(position==0){
        	holder.ivTopLine.setVisibility(View.INVISIBLE);
        	holder.ivBottomLine.setVisibility(View.VISIBLE);
        }else if(position == getCount()-1){
        	holder.ivTopLine.setVisibility(View.VISIBLE);
        	holder.ivBottomLine.setVisibility(View.INVISIBLE);
        }else{
        	holder.ivTopLine.setVisibility(View.VISIBLE);
        	holder.ivBottomLine.setVisibility(View.VISIBLE);
        }
		
		holder.tvDate.setText(Integer.toString(record.date));
		// Both branches set the text, so a reused row never keeps the previous record's content.
		if (TextUtils.isEmpty(record.content)) {
			holder.tvContent.setText("");
		} else {
			holder.tvContent.setText(record.content);
		}
		if (record.is_notice == 1) {
			holder.ivNotice.setVisibility(View.VISIBLE);
		} else {
			holder.ivNotice.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class ViewHolder{
		TextView tvDate;
		ImageView ivTopLine;
		ImageView ivBottomLine;
		ImageView ivNotice;
		TextView tvContent;
	}
}
