/*
 * Shows mall orders as paged list rows, each with serial, status, total, creation time, a nested
 * list of goods rows, and pay and cancel buttons. Button clicks read the row position from the
 * button's tag and pass it to MallOrderDelegate. Cancel first goes through one shared confirmation
 * dialog that remembers its target in currCancelOrderIdx. onFinishPayMallOrder and
 * onFinishCancelMallOrder then update the order object and redraw the visible row in place, which
 * needs setAbsListView. Without setMallOrderDelegate, clicks do nothing.
 */
package com.garvalin.maternalaid.psninfo.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.adapter.AbstractListPagingAdapter;
import com.garvalin.maternalaid.mall.bean.NewOrder;
import com.garvalin.maternalaid.mall.bean.OrderGoods;
import com.garvalin.maternalaid.psninfo.delegate.MallOrderDelegate;
import com.garvalin.maternalaid.util.DateUtil;
import com.garvalin.maternalaid.util.JETLog;

import java.text.SimpleDateFormat;
import java.util.List;

public class GoodsOrderAdapter extends AbstractListPagingAdapter<NewOrder> {
	
	private MallOrderDelegate mallOrderDelegate;
	private String[] orderstatus;	
	private String[] paystatus;
	/**
	 * Built once in init and reused for every row. It does not know which order it confirms, so
	 * the cancel button writes currCancelOrderIdx just before showing it.
	 */
	private AlertDialog dlgCancelConfirm;
	private int currCancelOrderIdx;
	private SimpleDateFormat smft = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	/**
	 * Needed only for the in-place redraws in the onFinish methods. When it is null, those methods
	 * change only the order data, and the row shows the change at its next bind.
	 */
	private AbsListView absListView;
	
	public GoodsOrderAdapter(List<NewOrder> orderLst, Context ctx) {
		super(orderLst, ctx);
		init(ctx);
	}
	
	private void init(Context ctx) {
		Resources res = ctx.getResources();
		
		orderstatus = res.getStringArray(R.array.goodsorder_status);
		paystatus = res.getStringArray(R.array.pay_status);
		
		// The positive button forwards the remembered index to the delegate, and the negative one
		// only dismisses. setCancelable(false) stops the back key or an outside tap from closing
		// it without a choice.
		dlgCancelConfirm = new AlertDialog.Builder(ctx)
				.setTitle("取消订单")
				.setMessage("是否取消该订单？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
                    public void onClick(DialogInterface dialog, int which) {
						if (mallOrderDelegate != null) {
							mallOrderDelegate.cancelMallOrder(currCancelOrderIdx);
						}
	                }
				})
				.setNegativeButton("取消", null)
				.setCancelable(false)
				.create();
	}

	@Override
	public View newView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_myorders_mall, null);
			
			ViewHolder vh = new ViewHolder();
			
			vh.tvBigOrderSN = (TextView) convertView.findViewById(R.id.tv_bigordersn_ordersitem);
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tvstate_bigorder_ordersitem);
			vh.llGoodsList = (LinearLayout) convertView.findViewById(R.id.ll_goodslist_ordersitem);
			vh.tvCreateDate = (TextView) convertView.findViewById(R.id.tv_createdate_bigorder_ordersitem);
			vh.tvTotalAmount = (TextView) convertView.findViewById(R.id.tv_totalamount_bigorder_ordersitem);

			vh.btnPay = (Button) convertView.findViewById(R.id.btnpay_bigorder_ordersitem);
			vh.btnCacelOrder = (Button) convertView.findViewById(R.id.btncancel_bigorder_ordersitem);
			
			convertView.setTag(vh);
		} 
		
		ViewHolder vh = (ViewHolder) convertView.getTag();
		NewOrder order = getItem(position);
		
		// Positions are stored on the buttons at each bind because recycled rows move to new
		// positions. The click listeners read them back rather than capturing a stale value.
		vh.btnCacelOrder.setTag(position);
		vh.btnPay.setTag(position);
		// Goods rows are rebuilt on every bind. Without this clear, a recycled row would keep the
		// previous order's goods above the new ones.
		vh.llGoodsList.removeAllViews();
		
		if (TextUtils.isEmpty(order.order_big_sn)) {
			vh.tvBigOrderSN.setText("");
		} else {
			vh.tvBigOrderSN.setText(order.order_big_sn);
		}
		
		// 仅 payment_id 为 3 时显示支付按钮
		if (order.payment_id == 3) {
			// Trace with payment_id 3: order_status 2 hides the button whatever pay_status is.
			// Otherwise pay_status 2 shows it as a paid label, 0 shows it as a pay prompt, and any
			// other value hides it.
			if (order.order_status == 2) {
				//已取消
				vh.btnPay.setVisibility(View.GONE);
			} else if (order.pay_status == 2) {
				//已支付
				vh.btnPay.setVisibility(View.VISIBLE);
				vh.btnPay.setText("已付款");
			}  else if (order.pay_status == 0) {
				//未支付
				vh.btnPay.setVisibility(View.VISIBLE);
				vh.btnPay.setText("立即付款");
			} else {
				vh.btnPay.setVisibility(View.GONE);
			}
		} else {
			vh.btnPay.setVisibility(View.GONE);
		}
		
		// order_status is used directly as an index into goodsorder_status, so every status value
		// must have an entry there.
		vh.tvStatus.setText(orderstatus[order.order_status]);
		
		if (order.order_status == 0) {
			vh.btnCacelOrder.setVisibility(View.VISIBLE);
		} else {
			vh.btnCacelOrder.setVisibility(View.GONE);
		}
		
		String alert = "";
		// The fee note is added only for a positive shipping_fee. With zero, the text is just
		// order_amount as Float.toString prints it, for example 58.5.
		if (order.shipping_fee > 0) {
			alert = "(含运费:" + order.shipping_fee + "元)";
		}
		vh.tvTotalAmount.setText(Float.toString(order.order_amount) + alert);
		vh.tvCreateDate.setText(DateUtil.getDateTime(Long.toString(order.add_time), smft));
		
		if (order.goods_list != null && order.goods_list.size() > 0) {
			vh.llGoodsList.setVisibility(View.VISIBLE);
		} else {
			vh.llGoodsList.setVisibility(View.GONE);
		}
		
		addOrderGoods(vh.llGoodsList, order, position);
		
		// Listeners are replaced on each bind. A visible pay button does nothing for statuses 2
		// and 8 or for any pay_status other than 0, so tapping the paid label has no effect.
		vh.btnPay.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				int pos = (Integer) v.getTag();
				
				// 状态为 2（已取消）或 8 的订单不可以支付
				if (getItem(pos).order_status == 2 || getItem(pos).order_status == 8) {
					return;
				}
				
				// 未付款的订单才能调起支付窗口
				if (getItem(pos).pay_status == 0) {
					if (mallOrderDelegate != null) {
						mallOrderDelegate.payMallOrder(pos, getItem(pos));
						
					}
				}
            }
		});

		vh.btnCacelOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
            public void onClick(View v) {
				// Only one cancellation is pending at a time; a second tap before confirming
				// replaces the index.
				currCancelOrderIdx = (Integer) v.getTag();
				dlgCancelConfirm.show();
            }
		});
	    
	    return convertView;
	}

	public void setMallOrderDelegate(MallOrderDelegate mallOrderDelegate) {
    	this.mallOrderDelegate = mallOrderDelegate;
    }
	
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	/**
	 * Out-of-range positions are ignored. Setting status 1 and pay_status 2 keeps the next full
	 * bind in line with the patch below, and the visible row is updated directly without rebinding
	 * the list.
	 */
	public void  onFinishPayMallOrder(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		// 设置支付状态
		getItem(position).order_status = 1;
		getItem(position).pay_status = 2;
		
		if (absListView != null) {
			int firstVisiblePos = absListView.getFirstVisiblePosition();  
			int lastVisiblePos = absListView.getLastVisiblePosition();
			// Child indexes count from the first visible row, and the list's pull-to-refresh
			// header is row 0, so position 12 with first visible 10 is child 3.
			if (position + 1 >= firstVisiblePos && position + 1 <= lastVisiblePos) {
				View convertView = absListView.getChildAt(position - firstVisiblePos + 1);
				// getChildAt gives null when the computed index is outside the current children,
				// and the patch is then skipped.
				if (convertView != null) {
					TextView tvStatus = (TextView) convertView.findViewById(R.id.tvstate_bigorder_ordersitem);
					Button btnPay = (Button) convertView.findViewById(R.id.btnpay_bigorder_ordersitem);
					Button btnCacelOrder = (Button) convertView.findViewById(R.id.btncancel_bigorder_ordersitem);
					
					tvStatus.setText(orderstatus[1]);
					btnPay.setVisibility(View.VISIBLE);
					btnPay.setText("已支付");
					btnCacelOrder.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void testOnClickComment(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		
		if (absListView != null) {
			int firstVisiblePos = absListView.getFirstVisiblePosition();  
			int lastVisiblePos = absListView.getLastVisiblePosition();
			
			JETLog.d("GoodsOrderAdapter", 
					"position=" + position 
					+ ",firstVisiblePos=" + firstVisiblePos
					+ ",lastVisiblePos=" + lastVisiblePos
					+ ",absListView getChildCount=" + absListView.getChildCount());
			
			if (position + 1 >= firstVisiblePos && position + 1 <= lastVisiblePos) {
				View convertView = absListView.getChildAt(position - firstVisiblePos + 1);
				if (convertView != null) {
					TextView tvCreateDate = (TextView) convertView.findViewById(R.id.tv_createdate_bigorder_ordersitem);
					if (tvCreateDate != null) {
						JETLog.d("GoodsOrderAdapter", "add_time=" + tvCreateDate.getText());
					}
					
				}
			}
		}
	}
	
	/**
	 * Follows the same steps as onFinishPayMallOrder. It ignores out-of-range positions and marks
	 * the order with status 2, so a later bind hides both buttons. It then patches the row if it
	 * is on screen, using the same header offset of one.
	 */
	public void onFinishCancelMallOrder(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		getItem(position).order_status = 2;
		
		if (absListView != null) {
			int firstVisiblePos = absListView.getFirstVisiblePosition();  
			int lastVisiblePos = absListView.getLastVisiblePosition();
			
			if (position + 1 >= firstVisiblePos && position + 1 <= lastVisiblePos) {
				View convertView = absListView.getChildAt(position - firstVisiblePos + 1);
				if (convertView != null) {
					TextView tvStatus = (TextView) convertView.findViewById(R.id.tvstate_bigorder_ordersitem);
					Button btnPay = (Button) convertView.findViewById(R.id.btnpay_bigorder_ordersitem);
					Button btnCacelOrder = (Button) convertView.findViewById(R.id.btncancel_bigorder_ordersitem);
					
					// Each looked-up view is null-checked, so a child without these views is left
					// alone.
					if (tvStatus != null) {
						tvStatus.setText(orderstatus[2]);
					}
					
					if (btnPay != null) {
						btnPay.setVisibility(View.GONE);
					}
					
					if (btnCacelOrder != null) {
						btnCacelOrder.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
    /**
     * Adds one inflated row per OrderGoods to the container cleared in newView. It does nothing
     * for a null or empty goods list, which matches newView hiding the container in that case.
     */
    private void addOrderGoods(LinearLayout llGoodsList, NewOrder order, int position) {
    	if (order.goods_list == null || order.goods_list.size() == 0) {
    		return;
    	}
    	
    	List<OrderGoods> orderGoodsList = order.goods_list;
    	
		int size = orderGoodsList.size();
		for (int i=0; i<size; i++) {
			final OrderGoods orderGoods = orderGoodsList.get(i);
			LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_ordergoods_mall, null);
			
			TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_goodsname_ordergoods);
			TextView tvGoodsNum = (TextView) view.findViewById(R.id.tv_goodsnum_ordergoods);
			TextView tvGoodsPrice = (TextView) view.findViewById(R.id.tv_price_ordergoods);
			Button btnComment = (Button) view.findViewById(R.id.btncomment_ordergoods);
			
			if (TextUtils.isEmpty(orderGoods.goods_name)) {
				tvGoodsName.setText("");
			} else {
				tvGoodsName.setText(orderGoods.goods_name);
			}
			
			tvGoodsNum.setText(Integer.toString(orderGoods.goods_number));
			tvGoodsPrice.setText(Float.toString(orderGoods.goods_price));
			
			// The row and its comment button both carry the OrderGoods itself as their tag, so
			// clicks give the delegate the item directly rather than an index.
			view.setTag(orderGoods);
			btnComment.setTag(orderGoods);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
					OrderGoods tmpOrderGoods = (OrderGoods)v.getTag();
					if (mallOrderDelegate != null) {
						mallOrderDelegate.onClickMallOrderGoods(tmpOrderGoods);
					}
                }
			});
			
			
			btnComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
                public void onClick(View v) {
					OrderGoods tmpOrderGoods = (OrderGoods)v.getTag();
					if (mallOrderDelegate != null) {
						mallOrderDelegate.commentOrderGoods(tmpOrderGoods);
					}
                }
			});
			
			llGoodsList.addView(view); 
		}
    }
	
	/**
	 * Holds one row's views and is stored as the row's tag, so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView tvBigOrderSN;
		TextView tvStatus;
		TextView tvCreateDate;

		LinearLayout llGoodsList;
		TextView tvTotalAmount;
		Button btnPay;
		Button btnCacelOrder;
	}
}
