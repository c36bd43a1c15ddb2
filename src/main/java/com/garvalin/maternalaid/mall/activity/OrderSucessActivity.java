/*
 * Confirms a placed order by showing the order number and amount passed in, with two buttons whose
 * labels and actions depend on paymentId. When paymentId is "3", toOder starts OnlinePayment for
 * the order and toHome opens the order list; otherwise toOder opens the order list and toHome
 * calls switchTabSpec(0) and closes this page. preInit reads the extras that setupView displays
 * and the listeners use. gotoMyOrders starts MyOrdersActivity and then closes this page.
 */
package com.garvalin.maternalaid.mall.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.net.OnlinePayment;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.pay.Result;
import com.garvalin.maternalaid.psninfo.MyOrdersActivity;
import com.garvalin.maternalaid.util.T;
import com.umeng.analytics.MobclickAgent;

public class OrderSucessActivity extends BaseToolbarRoboActivity {
	private TextView orderNum, momey;
	private Button toHome, toOder;
	private String ordernumer;
	private String orderMomey, paymentId;
	private OnlinePayment onlinePay;
	private ProgressDialog orderHandleProgressDlg;
	private String maincateid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_succeedorder);
		setupViewAddListener("订单成功");
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent page timing starts here and ends in onPause, so the two calls must stay
		// paired.
		MobclickAgent.onPageStart("Rycg-OrderSucess"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Rycg-OrderSucess");
	}

	@Override
	protected void preInit() {
		super.preInit();
		Intent intent = getIntent();
		if (intent != null) {
			ordernumer = intent.getStringExtra("odernum");
			orderMomey = intent.getStringExtra("momey");
			paymentId = intent.getStringExtra("paymentId");
			maincateid=intent.getStringExtra("maincateid");
		}
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		toHome = (Button) findViewById(R.id.toHome);
		toOder = (Button) findViewById(R.id.toOder);
		orderHandleProgressDlg = new ProgressDialog(this);
		orderHandleProgressDlg.setMessage("订单处理中...");
		orderNum = (TextView) findViewById(R.id.ordernum);
		orderNum.setText(ordernumer);
		momey = (TextView) findViewById(R.id.momey);
		// The amount is shown exactly as received, e.g. "25.50" becomes "￥25.50".
		momey.setText("￥" + orderMomey);
		
		// Only paymentId "3" swaps the roles: toOder becomes the pay button and toHome opens the
		// orders.
		if("3".equals(paymentId)){
			toOder.setText("在线支付");
			toHome.setText("查看订单");
		}else{
			toOder.setText("查看订单");
			toHome.setText("继续购物");
		}
	}

	@Override
	protected void addListener() {
		super.addListener();
		toHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("3".equals(paymentId)){
					gotoMyOrders();
				}else{
					// Tab index 0 is home in MallTabActivity's numbering; this page closes right
					// after the request.
					switchTabSpec(0);
					popupCurrActivity();
				}

			}
		});

		toOder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickToOrder();
			}
		});
	}
	private void onClickToOrder(){
		if("3".equals(paymentId)){
			// The amount string is parsed to a double, e.g. "25.50" becomes 25.5, and the outcome
			// comes back through payCallBack.
			onlinePay = new OnlinePayment(this, SignHttpURLHelper.RYCG_PAY_CALLBACK, ordernumer, Double.parseDouble(orderMomey), payCallBack);
			onlinePay.execute();
		}else{
			gotoMyOrders();
		}
	}
	OnlinePayment.AliPaymentCallBack payCallBack = new OnlinePayment.AliPaymentCallBack() {

		@Override
		public void onPreparePay() {

		}

		@Override
		public void onPayCancel(Result result) {
			dismissOnLoading();
			// The memo from Result, when present, is appended to the failure toast.
			if (result != null && result.memo != null) {
				T.showShort(OrderSucessActivity.this, "付款失败:" + result.memo);
			} else {
				T.showShort(OrderSucessActivity.this, "付款失败");
			}
		}

		@Override
		public void onFinishPay(Result result) {
			T.showShort(OrderSucessActivity.this, "支付成功");
			// A successful payment leads to the same order list as the path without payment.
			gotoMyOrders();
		}

		@Override
		public void onFinishLogin(Result result) {

		}
	};
	private void gotoMyOrders(){
		Intent intent=new Intent(this,MyOrdersActivity.class);
		intent.putExtra("maincateid", maincateid);
		startActivity(intent);
		// Closing this page after starting the order list keeps back navigation from returning to
		// the confirmation.
		popupCurrActivity();
	}

}
