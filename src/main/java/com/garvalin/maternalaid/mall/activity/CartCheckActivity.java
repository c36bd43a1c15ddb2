/*
 * Runs the checkout screen for one main category. onCreate starts three loads: the user's delivery
 * address, the cart goods, and the form data (shipment methods, delivery time segments, payments).
 * Each DataResponse callback parses JSON with Gson and passes the result, or null, to an onFinish*
 * method, which fills the views or builds a pick dialog. The picks are stored in shared fields
 * (sid, sname, needTime, deliveryTime, paymentId, totleprice1), which checkCanSubmitOrder checks
 * and craeteOrder sends. The callbacks are created in preInit, so they must exist before
 * loadCartList and getFormData run.
 */
package com.garvalin.maternalaid.mall.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.mall.adapter.CartCheckGoodsAdapter;
import com.garvalin.maternalaid.mall.adapter.PayMentAdapter;
import com.garvalin.maternalaid.mall.adapter.ShipTimeFilterAdapter;
import com.garvalin.maternalaid.mall.adapter.ShipmentAdapter;
import com.garvalin.maternalaid.mall.bean.CartGoods;
import com.garvalin.maternalaid.mall.bean.CreateOrderResult;
import com.garvalin.maternalaid.mall.bean.FormData;
import com.garvalin.maternalaid.mall.bean.Payment;
import com.garvalin.maternalaid.mall.bean.Shipment;
import com.garvalin.maternalaid.mall.service.CartMemCache;
import com.garvalin.maternalaid.mall.service.DataService;
import com.garvalin.maternalaid.psninfo.DeliveryInfoMdyActivity;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.InitImageviewConfig;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.KeyboardLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CartCheckActivity extends BaseToolbarRoboActivity {
	private CartCheckGoodsAdapter adapter;	//结算界面中商品列表适配器

	private RelativeLayout rlShipWay;	//选择配送方式
	private List<Shipment> listShipment; //配送方式
	private RelativeLayout rlDeliverytimeItem; //配送时间item
	private AlertDialog dlgShipTime, dlgShipways; //配送时间Dlg，配送方式Dlg
	private ShipTimeFilterAdapter shiptimeAdapter;	//配送时间筛选适配器
	private TextView tvTitleDlgShipTime;
	private AlertDialog alertDialogpay;// 支付对话框
	private ShippingLimitFee shippingLimitFee; // 免邮费限制类
	private LinearLayout shipfeelayout; //是否免邮布局
	private RelativeLayout rlDeliverytime, rlPayway;  //配送时间,支付方式布局
	private TextView tvShipfee;  //邮费
	/**
	 * End time of the last delivery segment, parsed in onFinishGetShiptimes. "09:00-12:00" then
	 * "18:00-21:00" gives lastHour 21 and lastMin 0. While lastHour is 0, the delivery-time row
	 * will not open its dialog.
	 */
	private int lastHour = 0;  		//配送时间段中最后一段的结束时间
	private int lastMin = 0;
	/**
	 * Copied from the form data before the time dialog is built. The value 1 labels the earliest
	 * day as today or tomorrow; any other value labels it tomorrow or the day after.
	 */
	private int is_fast;  			//判断配送时间是今天、明天还是后天
	/**
	 * Formats the current time, for example "14:35", as the filter constraint for time-limited
	 * segments.
	 */
	private SimpleDateFormat smft = new SimpleDateFormat("HH:mm");
	private KeyboardLayout rootCartcheckLayout;  //封装手机键盘显示与隐藏的监听
	private LinearLayout llSummary; 		//总额和确认结算按钮显示的线性布局
	private EditText etNote; 				//订单的备注信息
	private Button btnClearNote, btnSubmitOrder;  //清除备注，提交订单按钮
	private LinearLayout llDeliveryAddrItem, llGoodsList; //配送地址布局，商品信息布局
	private TextView tvConsignee, tvMobile, tvAddressinfo; //收货人姓名，电话，具体地址
	private TextView tvShipWay, tvDeliveryTime, tvPayWay; //配送方式，配送时间，支付方式
	private TextView tvGoodsAmount; 		//订单金额

	private AlertDialog submitDlg; 			//提交订单dlg
	/**
	 * Sent as the reach time in the form "yyyy-MM-dd HH:mm-HH:mm". It stays null until a slot is
	 * picked and becomes "" when onShipwayChange resets it.
	 */
	private String deliveryTime; //配送时间
	/**
	 * Day label shown after the chosen segment. reachDate maps it to a day offset of 0, 1 or 2.
	 */
	private String dateTime;  //配送时间是后天，明天或者当天的提示信息
	private DeliveryInfo deliveryInfo; 		//配送地址
	private DecimalFormat df = new DecimalFormat("0.00"); //金额格式

	private String sid; 					//配送方式id
	/**
	 * The value "" also shows the time row (see onFinishGetShipments), but only "1" makes a time
	 * required on submit.
	 */
	private String needTime; 				//配送方式是否需要配送时间，"1"为需要
	private String sname; 					//配送方式名称
	private String paymentId = "1"; 		//支付方式id，默认为"1"

	private String maincateid; 		//一级主类id
	private DataResponse getCartResponse; 	//获取购物车请求回调
	private DataResponse formDataResponse; 	//获取结算表单数据请求回调
	private DataResponse createOrderResponse;// 订单请求回调

	private List<CartGoods> productList; 	//结算时商品列表
	private Shipment shipment1; 			//配送方式

	private int whiteColor;
	/**
	 * Summed by addListView as count × shop_price, starting from 0.
	 */
	private double totalAmountWithoutShipFee;  //不含运费的商品总价
	/**
	 * The total shown to the user: the goods total, plus shipping_fee while the goods total is
	 * below shipping_limit_amount.
	 */
	private double totleprice1; //订单总价

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartcheck);
		// Views and listeners must be set up here before getDeliveryInfo, so that its view null
		// checks pass and the address is drawn.
		setupViewAddListener(getResources().getString(R.string.checkout));
		getDeliveryInfo();
		// 加载购物车中的商品
		loadCartList();
		//获取配送方式，支付方式，配送时间
		getFormData();
	}

	@Override public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Rycg-CartCheck"); //统计页面
		// Runs again on return from the address editor, so an address edited there shows up
		// without reloading the cart.
		getDeliveryInfo();//onResume时，更新用户修改配送地址后返回，更新配送地址
	}

	@Override public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Rycg-CartCheck"); //统计页面
	}

	@Override
	protected void preInit() {
		super.preInit();
		Intent data = getIntent();
		// maincateid stays null when no intent is present, and null is what every DataService call
		// then receives.
		if (data != null) {
			maincateid = data.getStringExtra("maincateid");
		}
		// May be null. Both fee calculations check for this and then skip the shipping fee.
		shippingLimitFee = AIDApplication.getInstance().getShippingLimitFee(); // 免邮费限制类
		// One builder makes two separate dialog objects. Their content is set later by
		// onFinishGetShiptimes and onFinishGetPayways.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		dlgShipTime = builder.create();// 配送时间对话框
		alertDialogpay = builder.create();// 支付对话框
		whiteColor = getResources().getColor(R.color.white);// 改变颜色的
		// An empty body or bad JSON leaves the list null. onFinishLoadCartList then stores null,
		// and submitting is refused as an empty order.
		getCartResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				List<CartGoods> cartGoodsLst = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						cartGoodsLst = gson.fromJson(response, new TypeToken<List<CartGoods>>() {}.getType());
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
				}
				onFinishLoadCartList(cartGoodsLst);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissOnLoading();
			}
		};
		// Catches any exception, not just syntax errors, so a bad body becomes a null FormData
		// that only dismisses the loading view.
		formDataResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				FormData formData = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						formData = gson.fromJson(response, FormData.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFinishGetFormData(formData);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				dismissOnLoading();
			}
		};
		// The loading view is dismissed through onDismissProgressDlg, not in onResponse, so it
		// also closes after a failed request.
		createOrderResponse = new DataResponse() {
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				CreateOrderResult result = null;
				if (!TextUtils.isEmpty(response)) {
					Gson gson = new Gson();
					try {
						result = gson.fromJson(response, CreateOrderResult.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFinishSubmitOrder(result);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				T.showShort(CartCheckActivity.this, "下单失败");
			}

			@Override public void onDismissProgressDlg() {
				dismissOnLoading();
			}
		};
	}

	@Override
	protected void setupView(String title) {
		super.setupView(title);
		rootCartcheckLayout = (KeyboardLayout) findViewById(R.id.cartchecklayout_cartcheck);
		llDeliveryAddrItem = (LinearLayout) findViewById(R.id.ll_deliveryaddritem_cartcheck);
		tvAddressinfo = (TextView) findViewById(R.id.tvaddress_cartcheck);
		tvConsignee = (TextView) findViewById(R.id.tvreceiver_cartcheck);// 收货人
		tvMobile = (TextView) findViewById(R.id.tvcontactpphone_cartcheck);// 手机电话号
		rlShipWay = (RelativeLayout) findViewById(R.id.rlshipway_cartcheck);// 配送方式
		tvShipWay = (TextView) findViewById(R.id.tvshipway_cartcheck);// 配送方式
		rlDeliverytimeItem = (RelativeLayout) findViewById(R.id.rlshiptimeitem_cartcheck); // 配送时间项
		rlDeliverytime = (RelativeLayout) findViewById(R.id.rldeliverytime_cartcheck);// 配送时间
		tvDeliveryTime = (TextView) findViewById(R.id.tvdeliverytime_cartcheck);// 配送时间
		rlPayway = (RelativeLayout) findViewById(R.id.rlpayway_cartcheck); // 支付方式
		tvPayWay = (TextView) findViewById(R.id.tvpayway_cartcheck);// 支付方式
		etNote = (EditText) findViewById(R.id.etnote_cartcheck);		//备注信息
		btnClearNote = (Button) findViewById(R.id.btn_clearnote_cartcheck);// 清除备注
		llSummary = (LinearLayout) findViewById(R.id.llsummary_cartcheck);
		llGoodsList = (LinearLayout) findViewById(R.id.llgoodslst_cartcheck);
		shipfeelayout = (LinearLayout) findViewById(R.id.shipfeelayout_cartcheck);
		tvShipfee = (TextView) findViewById(R.id.tvshipfee_cartcheck);// 配送费
		tvGoodsAmount = (TextView) findViewById(R.id.tvamount_cartcheck);// 订单总金额
		btnSubmitOrder = (Button) findViewById(R.id.btnsubmitorder_cartcheck);
		// The confirm dialog is built once. The note is read when "提交" is tapped, not when the
		// dialog opens. Because it cannot be cancelled, only its two buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("订单");
		builder.setMessage("是否提交订单？");
		builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				craeteOrder(etNote.getText().toString());
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		submitDlg = builder.create();

	}

	@Override
	protected void addListener() {
		super.addListener();
		// INVISIBLE keeps the summary bar's space while the keyboard is up. States other than -3
		// and -2 are ignored.
		rootCartcheckLayout.setOnkbdStateListener(new KeyboardLayout.onKybdsChangeListener() {

			@Override
			public void onKeyBoardStateChange(int state) {
				switch (state) {
				case -3: // 键盘显示
					llSummary.setVisibility(View.INVISIBLE);
					break;
				case -2: // 键盘隐藏
					llSummary.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
		// 跳转到修改地址页面
		llDeliveryAddrItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toAddressInfo(); // 点击之后就跳转到修改地址页面
			}
		});
		// 选择配送方式
		rlShipWay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { //选择配送方式
				// dlgShipways is null until shipments arrive, so taps before then do nothing.
				if (dlgShipways != null) {
					if (!dlgShipways.isShowing())
						dlgShipways.show();
				}
			}
		});
		// 清空备注信息
		btnClearNote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etNote.setText("");
			}
		});
		// 提交订单
		btnSubmitOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkCanSubmitOrder()) { //判断订单可以提交的条件
					submitDlg.show();
				}
			}
		});
		// 选择配送时间
		rlDeliverytime.setOnClickListener(new View.OnClickListener() { //显示配送时间
			@Override  public void onClick(View v) {
				// lastHour is above 0 only after onFinishGetShiptimes has parsed a segment. That
				// method also built the dialog and title, so they exist here. The filter reruns on
				// every open because the current time may have moved past a segment.
				if (lastHour > 0) {
					filterTimeSegments();
					if (!dlgShipTime.isShowing()) {
						dlgShipTime.show();
					}
				}
			}
		});
		// 选择支付方式
		rlPayway.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shown even before payments load, in which case the dialog has no list.
				alertDialogpay.show(); //显示支付界面
			}
		});
	}

	//判断订单是否满足提交购买的条件
	private boolean checkCanSubmitOrder() {
		// Checks run in a fixed order: address, goods, shipment id, delivery time (only when
		// needTime is "1"), then payment. The first failure shows a message and returns false.
		// Blank text made of spaces counts as empty.
		boolean canSubmit = false;
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		String address = tvAddressinfo.getText().toString();
		String payText = tvPayWay.getText().toString();
		if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
			return canSubmit;
		}
		if (productList == null || productList.size() == 0) {
			Toast.makeText(this, "不可提交空订单", Toast.LENGTH_SHORT).show();
			return canSubmit;
		}
		if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(sid.trim())) {
			Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			return canSubmit;
		}
		// A needTime of "" shows the time row but skips this check, so the order can be sent with
		// no slot chosen.
		if ("1".equals(needTime)) {
			String deliveryTimeText = tvDeliveryTime.getText().toString();
			if (TextUtils.isEmpty(deliveryTimeText) || TextUtils.isEmpty(deliveryTimeText.trim())) {
				T.showShort(this, "请先选择配送时间");
				rlDeliverytime.startAnimation(shake);
				return canSubmit;
			}
			if (TextUtils.isEmpty(payText) || TextUtils.isEmpty(payText.trim())) {
				rlPayway.startAnimation(shake);
				T.showShort(this, "请先选择支付方式");
				return canSubmit;
			}
		} else {
			if (TextUtils.isEmpty(payText) || TextUtils.isEmpty(payText.trim())) { // 支付方式为空的时候
				T.showShort(this, "请先选择支付方式");
				rlPayway.startAnimation(shake);
				return canSubmit;
			}
			// Puts the shipment name back on its label before submitting, when no time is needed.
			tvShipWay.setText(sname);
		}
		canSubmit = true;
		return canSubmit;
	}

	//根据商品列表生成提交订单所需格式的购物车字段，格式为 [{"goods_id":"12","goods_number":"2"}]
	private String createCart(List<CartGoods> goodsLst) {
		// Builds the JSON array of the goods with a count. Goods 12×2, 7×0 and 5×1 give
		// [{"goods_id":"12","goods_number":"2"},{"goods_id":"5","goods_number":"1"}]. An empty
		// list, or one where every count is 0, gives "[]". A null list would throw, so callers
		// must pass the checked productList.
		String temp = "";
		List<CartGoods> oriList = goodsLst;
		int size = oriList.size();
		int validSize = 0;  // 数量不为0的商品个数
		for (int i = 0; i < size; i++) {
			CartGoods product = oriList.get(i);
			if (product.count != 0) {
				temp = temp + "{\"goods_id\":\"" + product.goods_id + "\",\"goods_number\":\"" + product.count + "\"},";
				validSize++;
			}
		}
		// This removes the trailing ",". It is guarded so an empty string is never cut.
		if (validSize > 0) {
			temp = temp.substring(0, temp.length() - 1);
		}
		return "[" + temp + "]";
	}

	private void onFinishLoadCartList(List<CartGoods> cartList) {
		// Stored even when null or empty, which is what makes checkCanSubmitOrder refuse the
		// order.
		productList = cartList;
		if (productList != null && productList.size() > 0) {
			adapter = new CartCheckGoodsAdapter(productList, this);
			// 显示在界面上
			addListView(productList);
			// Read after addListView, which has just summed the goods. With no amount or no limit
			// info the method returns before tvGoodsAmount is set.
			totleprice1 = totalAmountWithoutShipFee;
			if (totalAmountWithoutShipFee <= 0 || shippingLimitFee == null) {
				/* 没有金额或没有免邮限制信息 */
				return;
			}
			/* 有商品 ，显示是否免运费 */
			if (totalAmountWithoutShipFee < shippingLimitFee.shipping_limit_amount) {
				// With a limit of 99 and a fee of 10, goods worth 80 show 90 and the fee row,
				// while goods worth 120 show 120 and no fee row.
				totleprice1 = totalAmountWithoutShipFee + shippingLimitFee.shipping_fee;  //总额要等于商品总额+运费
				shipfeelayout.setVisibility(View.VISIBLE);
				tvShipfee.setText("￥" + shippingLimitFee.shipping_fee);
			} else {
				totleprice1 = totalAmountWithoutShipFee;
			}
			tvGoodsAmount.setText("￥" + df.format(totleprice1));
		}
	}

	private void loadCartList() {
		// The flag is set before the request, so a second call while one is running is ignored.
		if (!getCartResponse.isLoading()) {
			showOnLoading();
			getCartResponse.setIsLoading(true);
			DataService.getCartList(maincateid, volley, getCartResponse);
		}
	}

	/**
	 * 从服务器获取订单的表单元素
	 */
	private void getFormData() {
		// Shows no loading view of its own. Its callbacks still dismiss the one from loadCartList.
		if (!formDataResponse.isLoading()) {
			formDataResponse.setIsLoading(true);
			DataService.getFormDate(maincateid, volley, formDataResponse);
		}
	}

	/**
	 * 根据返回的表单数据设定配送时间、配送方式和支付方式
	 */
	private void onFinishGetFormData(FormData formData) {
		// Null form data, or an empty shipment list, dismisses the loading view here. Otherwise
		// onFinishGetShipments dismisses it.
		if (formData == null) {
			dismissOnLoading();
			return;
		}
		// 配送方式
		if (formData.shipment != null && formData.shipment.size() > 0) {
			onFinishGetShipments(formData.shipment);
		} else {
			dismissOnLoading();
		}
		// 配送时间
		if (formData.reachtime != null && formData.reachtime.size() > 0) {
			//根据配送方式的不同,不同的时间限制
			is_fast = formData.is_fast;
			// is_fast is set just above because onFinishGetShiptimes reads it to choose the dialog
			// title and dateTime.
			onFinishGetShiptimes(formData.reachtime);
		}
		// 支付方式
		if (formData.payment != null && formData.payment.size() > 0) {
			onFinishGetPayways(formData.payment);
		}
	}

	/**
	 * 获取配置信息，地址
	 */
	private void getDeliveryInfo() {
		// 获取配送信息
		if (AIDApplication.getInstance().getUser_2() != null)
			deliveryInfo = AIDApplication.getInstance().getUser_2().delivery_info;
		// When there is no user, deliveryInfo keeps its earlier value and is drawn again.
		onFinishGetDeliveryInfo(); //显示配送地址
	}

	private void onFinishGetDeliveryInfo() {
		// The view checks cover calls made before setupView. An empty field leaves that view's
		// earlier text and visibility as they were.
		if (deliveryInfo != null && tvConsignee != null && tvMobile != null && tvAddressinfo != null) {
			String address = deliveryInfo.address;
			String consigneeText = deliveryInfo.consignee;
			String moblieText = deliveryInfo.mobile;
			if (consigneeText != null && !"".equals(consigneeText)) {
				tvConsignee.setVisibility(View.VISIBLE);
				tvConsignee.setText(consigneeText);
			}
			if (moblieText != null && !"".equals(moblieText)) {
				tvMobile.setVisibility(View.VISIBLE);
				tvMobile.setText(moblieText);
			}
			if (address != null && !"".equals(address)) {
				tvAddressinfo.setText(address);
			}
		}
	}

	/**
	 * 跳转到地址信息界面
	 */
	private void toAddressInfo() {
		Intent intent = new Intent(CartCheckActivity.this, DeliveryInfoMdyActivity.class);
		if (deliveryInfo != null)
			intent.putExtra("deliveryInfo", deliveryInfo);
		// Request code 3 is the one onActivityResult matches.
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return reloads the address. Cancelling leaves it as it was.
		if (resultCode == RESULT_OK && requestCode == 3) {
			getDeliveryInfo();
		}
	}

	/**
	 * 配送时间选择
	 */
	private void onFinishGetShiptimes(List<String> times) {
		if (times != null && times.size() > 0) {
			// 时间段格式如 18:00-21:00，取最后一段的结束时间
			int size = times.size();
			int i = size - 1;
			try {
				// "18:00-21:00" splits on "-" to "21:00", then on ":" to 21 and 0. A malformed
				// segment is caught, and lastHour keeps its earlier value (0 at first).
				String[] laststrtime = times.get(i).split("-")[1].split(":");
				lastHour = Integer.parseInt(laststrtime[0]);
				lastMin = Integer.parseInt(laststrtime[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_selectlist, null);
		ListView datalist = (ListView) view.findViewById(R.id.datalist);
		datalist.setBackgroundColor(whiteColor);
		tvTitleDlgShipTime = (TextView) view.findViewById(R.id.title);
		//获取今日还可配送的时间段
		Date currDate = new Date();
		int currhours = currDate.getHours();
		int currMinute = currDate.getMinutes();
		if (is_fast == 1) {//限时达
			// True once the time is at or past lastHour:lastMin. With a last end of 21:00, 21:00
			// is true and 20:59 is false.
			if ((currhours >= lastHour && (currhours != lastHour || currMinute >= lastMin))) {
				tvTitleDlgShipTime.setText("明天配送时间");
				dateTime = "(明天)";
			} else {
				tvTitleDlgShipTime.setText("今天配送时间");
				dateTime = "(今天)";
			}
		} else {//普通配送方式
			if ((currhours >= lastHour && (currhours != lastHour || currMinute >= lastMin))){
				tvTitleDlgShipTime.setText("后天配送时间");
				dateTime = "(后天)";
			}else {
				tvTitleDlgShipTime.setText("今天配送时间");
				dateTime = "(明天)";
			}
		}
		// The adapter gets every segment. Which ones are past is marked only when
		// filterTimeSegments runs its filter.
		shiptimeAdapter = new ShipTimeFilterAdapter(times, this);
		shiptimeAdapter.setAbsListView(datalist);
		datalist.setAdapter(shiptimeAdapter);
		dlgShipTime.setView(view, 0, 0, 0, 0);
		dlgShipTime.setCanceledOnTouchOutside(true);
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a past segment just closes the dialog and keeps the earlier pick.
				if (!shiptimeAdapter.getItem(position).expired) {
					shiptimeAdapter.setCheckPosition(position);
					String strtimes = shiptimeAdapter.getItem(position).strtimes;
					// reach_time is the day and the segment, for example "2016-06-02 18:00-21:00".
					deliveryTime = reachDate() + " " + strtimes;
					// The label shows the segment and the day, for example "18:00-21:00(明天)".
					tvDeliveryTime.setText(strtimes + dateTime);
				}
				dlgShipTime.dismiss();
			}
		});
	}

	/**
	 * 配送日期(yyyy-MM-dd)：dateTime 所示的今天、明天或后天
	 */
	private String reachDate() {
		Calendar calendar = Calendar.getInstance();
		// "(今天)" adds 0 days and "(明天)" adds 1. Any other value, null included, adds 2.
		calendar.add(Calendar.DAY_OF_MONTH, "(今天)".equals(dateTime) ? 0 : ("(明天)".equals(dateTime) ? 1 : 2));
		return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
	}

	/**
	 * 过滤配送时间
	 */
	private void filterTimeSegments() {
		//获取今日还可配送的时间段
		Date currDate = new Date();
		int currhours = currDate.getHours();
		int currMinute = currDate.getMinutes();

		if (is_fast == 1) {//限时达
			// Same cut-off test as in onFinishGetShiptimes, redone with the current time so a
			// long-open screen gets the right day.
			if ((currhours >= lastHour && (currhours != lastHour || currMinute >= lastMin))) {
				tvTitleDlgShipTime.setText("明天配送时间");
				dateTime = "(明天)";
			} else {
				tvTitleDlgShipTime.setText("今天配送时间");
				dateTime = "(今天)";
			}
		} else {//普通配送方式
			if ((currhours >= lastHour && (currhours != lastHour || currMinute >= lastMin))) {
				tvTitleDlgShipTime.setText("后天配送时间");
				dateTime = "(后天)";
			} else {//普通配送方式
				tvTitleDlgShipTime.setText("明天配送时间");
				dateTime = "(明天)";
			}
		}
		// The current time goes to the adapter's filter as "HH:mm", for example "14:35". Normal
		// delivery is never today, so none of its segments is past ("" clears every flag).
		String constraint = is_fast == 1 ? smft.format(currDate) : "";
		// The cast relies on the adapter's getFilter returning its own ShipTimesFilter.
		if (shiptimeAdapter != null) {
			((ShipTimeFilterAdapter.ShipTimesFilter) shiptimeAdapter.getFilter()).filter(constraint);
		}
	}

	/**
	 * 支付方式选择
	 */
	private void onFinishGetPayways(final List<Payment> payments) {

		// Names are added in the list's order, so a tapped position in the dialog is also the
		// index into payments.
		List<String> paynames = new ArrayList<String>();
		for (int i = 0; i < payments.size(); i++) {
			paynames.add(payments.get(i).name);
		}
		ListView listView = new ListView(this);
		listView.setBackgroundColor(whiteColor);
		listView.setAdapter(
				new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, paynames));
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_selectlist, null);
		ListView datalist = (ListView) view.findViewById(R.id.datalist);
		TextView title = (TextView) view.findViewById(R.id.title);
		datalist.setBackgroundColor(whiteColor);
		title.setText("支付方式");
		// The dialog lists the names through PayMentAdapter, which keeps the check mark on the
		// chosen row.
		final PayMentAdapter dataAdapter = new PayMentAdapter(paynames, this);
		dataAdapter.setAbsListView(datalist);
		datalist.setAdapter(dataAdapter);
		alertDialogpay.setView(view, 0, 0, 0, 0);
		alertDialogpay.setCanceledOnTouchOutside(true);
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dataAdapter.setCheckPosition(position);
				Payment payment = payments.get(position);
				tvPayWay.setText(payment.name);
				paymentId = payment.id;
				alertDialogpay.dismiss();
			}
		});
	}

	/**
	 * 配送方式
	 */
	private void onFinishGetShipments(final List<Shipment> shipments) {
		this.listShipment = shipments;
		// The first shipment is the default choice, so sid is set even if the user never opens the
		// dialog.
		shipment1 = shipments.get(0);
		rlShipWay.setVisibility(View.VISIBLE);
		tvShipWay.setText(shipment1.getName());
		needTime = shipment1.getNeed_delivery_time();
		sname = shipment1.getName();
		sid = shipment1.getId();
		// The time row follows the default shipment as it does a picked one.
		rlDeliverytimeItem.setVisibility("1".equals(needTime) || "".equals(needTime) ? View.VISIBLE : View.GONE);

		View view = LayoutInflater.from(this).inflate(R.layout.dialog_selectlist, null);
		ListView datalist = (ListView) view.findViewById(R.id.datalist);
		datalist.setBackgroundColor(whiteColor);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("配送方式");
		final ShipmentAdapter dataAdapter1 = new ShipmentAdapter(listShipment, this);

		dataAdapter1.setAbsListView(datalist);
		datalist.setAdapter(dataAdapter1);
		// A new dialog is made on each call and replaces any earlier one.
		dlgShipways = new AlertDialog.Builder(this).create();
		dlgShipways.setView(view, 0, 0, 0, 0);
		dlgShipways.setCanceledOnTouchOutside(true);
		datalist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				dataAdapter1.setCheckPosition(position);
				// listShipment is the same list the adapter shows, so positions match.
				Shipment shipment = listShipment.get(position);
				tvShipWay.setText(shipment.name);
				sid = shipment.getId();
				sname = shipment.getName();
				needTime = shipment.getNeed_delivery_time();
				// onShipwayChange sets the time row by name and clears the chosen slot. The
				// needTime check below then sets the row's final visibility.
				onShipwayChange(position);
				dlgShipways.dismiss();
				// With goods worth 80, a limit of 99 and a fee of 10, a method needing no time
				// shows 80 and hides the fee. A timed method shows 90 again.
				if (!("1".equals(shipment.getNeed_delivery_time()) || "".equals(shipment.getNeed_delivery_time()))) {
					rlDeliverytimeItem.setVisibility(View.GONE);
					if (totalAmountWithoutShipFee > 0) {
						totleprice1 = totalAmountWithoutShipFee;
					}
					shipfeelayout.setVisibility(View.GONE);
				} else {
					rlDeliverytimeItem.setVisibility(View.VISIBLE);
					if (shippingLimitFee != null && totalAmountWithoutShipFee > 0
							&& totalAmountWithoutShipFee < shippingLimitFee.shipping_limit_amount) {
						if (shippingLimitFee.shipping_fee > 0) {
							totleprice1 = totalAmountWithoutShipFee + shippingLimitFee.shipping_fee;
							shipfeelayout.setVisibility(View.VISIBLE);
							tvShipfee.setText("￥" + shippingLimitFee.shipping_fee);
						}
					}
				}
				tvGoodsAmount.setText("￥" + df.format(totleprice1));
			}
		});
		// The form-data load ends here when shipments exist.
		dismissOnLoading();
	}

	/**
	 * 配送方式改变
	 */
	private void onShipwayChange(int position) {

		// 配送方式为送货上门或为空时，不显示配送时间
		if (!"送货上门".equals(sname) && !"".equals(sname)) {
			// Any name other than "送货上门" or "" shows the row and clears the slot, even when the
			// same method is tapped again.
			rlDeliverytimeItem.setVisibility(View.VISIBLE);
			// deliveryTime and its label are reset whenever the time row is shown for another
			// method, so an earlier slot is neither sent nor taken as chosen.
			deliveryTime = "";
			tvDeliveryTime.setText("");
		} else {
			rlDeliverytimeItem.setVisibility(View.GONE);
		}
	}

	/**
	 * 通知购物车数据更新
	 */
	private void notifyCartDataChange() {
		// Sent with no extras. Receivers act on the action string alone.
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
		sendBroadcast(intent);
	}

	/**
	 * 通知清空购物车
	 */
	private void notifyCleanCarts() {
		Intent intent = new Intent("com.garvalin.maternalaid.intent.action.CLEAN_CARTS");
		sendBroadcast(intent);
	}

	/**
	 * 商品提交订单
	 */
	private void craeteOrder(String note) {
		// The flag blocks a second submit while one is running. productList is not null here,
		// because the confirm dialog opens only after checkCanSubmitOrder passes.
		if (!createOrderResponse.isLoading()) {
			createOrderResponse.setIsLoading(true);
			showOnLoading();
			// deliveryTime may still be null or "" when the method needs no time. Two arguments
			// are always passed as null.
			DataService.createOrder(maincateid, getUserId_2(), createCart(productList), deliveryTime, note, null,
					null, sid, sname, paymentId, volley, createOrderResponse);
		}
	}

	/**
	 * 处理提交订单的结果
	 */
	private void onFinishSubmitOrder(CreateOrderResult result) {
		// errno 0 clears this category's in-memory cart and opens the success screen. errno 1 with
		// failed goods clears the cart and lists them. Every other case shows "下单失败".
		if (result == null) {
			Toast.makeText(this, "下单失败", Toast.LENGTH_LONG).show();
		} else {
			if (result.errno == 0) { /* 下单成功 */
				CartMemCache.getInstace().clearMemCart(maincateid);
				notifyCartDataChange();//更新购物车
				toOrderSuccess(result); //跳转到显示订单成功的界面
			} else {
				if (result.errno == 1) { /* 下单失败，库存不足 */
					if (result.fail_goods != null && result.fail_goods.size() != 0) {
						//清空清单
						notifyCleanCarts();
						String goods_name = "";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("信息");
						int size = result.fail_goods.size();
						for (int i = 0; i < size; i++) {
							// Goods A and B give "A,B,", so the message reads "下单失败，A,B,库存不足".
							goods_name = goods_name + result.fail_goods.get(i).goods_name + ",";
						}
						builder.setMessage("下单失败，" + goods_name + "库存不足");
						builder.setPositiveButton("确定", null);
						builder.setCancelable(true);
						AlertDialog dialog = builder.create();
						dialog.show();
					} else {
						T.showShort(this, "下单失败");
					}
				} else {
					T.showShort(this, "下单失败");
				}
			}
		}
	}

	private void toOrderSuccess(CreateOrderResult result) {
		Intent intent = new Intent(this, OrderSucessActivity.class);
		// The extras are looked up by these exact keys, so their spelling must stay as it is.
		intent.putExtra("odernum", result.order_sn);
		intent.putExtra("momey", result.order_amount);
		intent.putExtra("paymentId", paymentId);
		intent.putExtra("maincateid", maincateid);
		startActivity(intent);
		// The cart-clean broadcast goes out after the success screen is started and before this
		// screen is popped.
		notifyCleanCarts();   //清空购物车数据
		popupCurrActivity();
	}

	/**
	 * 获取焦点时
	 */
	public void showSoftKeyboard(View view) {
		// The keyboard is requested only when the view actually takes focus.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Each item gets a row added to llGoodsList, and its amount is added to
	 * totalAmountWithoutShipFee. Neither the container nor the total is cleared here, so each call
	 * appends to both.
	 */
	private void addListView(List<CartGoods> productList) {
		LayoutInflater inflater = LayoutInflater.from(this);
		if (productList != null && productList.size() > 0) {
			for (CartGoods goods : productList) {
				View view = inflater.inflate(R.layout.listitem_cartcheck, null);
				ImageView ivGoodsPic = (ImageView) view.findViewById(R.id.ivgoodspic_cartcheck_item);
				TextView tvGoodsName = (TextView) view.findViewById(R.id.tvgoodsname_cartcheck_item);
				TextView tvRealPrice = (TextView) view.findViewById(R.id.tvrealprice_cartcheck_item);
				TextView tvGoodsMount = (TextView) view.findViewById(R.id.tvgoods_mount_cartcheck_item);

				// 显示图片的配置
				ImageLoader imageLoader = ImageLoader.getInstance();
				final DisplayImageOptions options = InitImageviewConfig.getImageOptions();

				tvGoodsName.setText(goods.goods_name);
				// Float.toString shows 19.9 as "19.9" and 20 as "20.0", not in the "0.00" money
				// format.
				tvRealPrice.setText(Float.toString(goods.shop_price));
				tvGoodsMount.setText(Integer.toString(goods.count));//数量

				// An empty image URL leaves the row's image as set in the layout.
				if (!TextUtils.isEmpty(goods.goods_img)) {
					imageLoader.displayImage(goods.goods_img, ivGoodsPic, options);
				}
				llGoodsList.addView(view);

				//累计商品总价
				totalAmountWithoutShipFee += goods.count * goods.shop_price;
			}
		}
	}
}
