/*
 * Binds the fields shared by every service-order list row. When a subclass inflates a row, it
 * looks up the five TextViews into a ViewHolder with createCommonFields, then fills them from an
 * order with initCommonFields. Status labels come from a string array read once in the
 * constructor. Add times are formatted with one date pattern per adapter.
 */
package com.garvalin.maternalaid.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.ServiceOrder;
import com.garvalin.maternalaid.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public abstract class ServiceOrderAdapter<T extends ServiceOrder> extends
        AbstractListPagingAdapter<T> {
	public class ViewHolder {
		public TextView tvOrderSN;
		public TextView tvOrderStatus;
		public TextView tvName;
		public TextView tvAddTime;
		public TextView tvOrderAmount;

		protected ViewHolder() {
		}
	}

	/**
	 * Status labels indexed by finish_status; only indexes 0 and 1 are ever read.
	 */
	private String[] orderStatus;

	public ServiceOrderAdapter(List<T> dataLst, Context context) {
		super(dataLst, context);
		orderStatus = context.getResources().getStringArray(
				R.array.srvorder_status);
	}

	/**
	 * Does nothing when either argument is null, so the holder's views stay null in that case; the
	 * row layout must contain all five ids.
	 */
	protected void createCommonFields(ViewHolder viewHolder, View convertView) {
		if (viewHolder != null && convertView != null) {
			viewHolder.tvOrderSN = (TextView) convertView.findViewById(R.id.tv_ordersn_serviceorder);
			viewHolder.tvOrderStatus = (TextView) convertView.findViewById(R.id.tv_orderstatus_serviceorder);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name_serviceorder);
			viewHolder.tvAddTime = (TextView) convertView.findViewById(R.id.tv_addtime_serviceorder);
			viewHolder.tvOrderAmount = (TextView) convertView.findViewById(R.id.tv_amount_serviceorder);
		}
	}

	private SimpleDateFormat smftAddTime = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm");

	protected void initCommonFields(ViewHolder holder, ServiceOrder order) {
		if (TextUtils.isEmpty(order.reservation_sn)) {
			holder.tvOrderSN.setText("");
		} else {
			holder.tvOrderSN.setText(order.reservation_sn);
		}
		// Values outside 0..1 fall back to label 0, e.g. a finish_status of 7 shows the same text
		// as 0.
		if (order.finish_status >= 0 && order.finish_status <= 1) {
			holder.tvOrderStatus.setText(orderStatus[order.finish_status]);
		} else {
			holder.tvOrderStatus.setText(orderStatus[0]);
		}
		if (TextUtils.isEmpty(order.name)) {
			holder.tvName.setText("");
		} else {
			holder.tvName.setText(order.name);
		}
		// add_time is passed to DateUtil as its decimal string together with the yyyy/MM/dd HH:mm
		// pattern above.
		holder.tvAddTime.setText(DateUtil.getDateTime(
                Long.toString(order.add_time), smftAddTime));

		// Float.toString prints e.g. 120.0 for a whole amount, with no currency sign or fixed
		// number of decimals.
		holder.tvOrderAmount.setText(Float.toString(order.reservation_amount));
	}
}
