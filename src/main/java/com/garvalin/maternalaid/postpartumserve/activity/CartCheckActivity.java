/*
 * Runs a checkout screen. On start it shows the stored delivery address and requests two things
 * from the server: the store's cart and the order form options (shipments, delivery slots,
 * payments). The cart reply renders one row per item, sums price times quantity into goodsTotal,
 * and adds the shipping fee when that total is under the limit. The form reply preselects the
 * first shipment, derives a cutoff time from the last delivery slot and builds the three pick-list
 * dialogs. The nested listeners write the user's choices into shared fields that validateSubmit
 * and submitOrder read, and each of the three requests is skipped while its listener reports one
 * loading.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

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
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.ShippingLimitFee;
import com.garvalin.maternalaid.mall.adapter.PayMentAdapter;
import com.garvalin.maternalaid.mall.adapter.ShipTimeFilterAdapter;
import com.garvalin.maternalaid.mall.adapter.ShipmentAdapter;
import com.garvalin.maternalaid.postpartumserve.bean.CartGoods;
import com.garvalin.maternalaid.postpartumserve.bean.CreateOrderResult;
import com.garvalin.maternalaid.postpartumserve.bean.FormData;
import com.garvalin.maternalaid.postpartumserve.bean.Payment;
import com.garvalin.maternalaid.postpartumserve.bean.Shipment;
import com.garvalin.maternalaid.postpartumserve.order.OrderApi;
import com.garvalin.maternalaid.postpartumserve.order.OrderCartCache;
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
import java.util.Date;
import java.util.List;

/**
 * Each listener below is a static nested class that holds this activity and calls back into its
 * package-visible fields and methods.
 */
@SuppressLint("HandlerLeak")
public class CartCheckActivity extends BaseToolbarRoboActivity {

	/**
	 * Read from the launching Intent's "maincateid" extra and only passed on to the order success
	 * screen.
	 */
	private String mainCateId;

	/**
	 * Only sent with the cart request; the order request uses getUserId_2() instead.
	 */
	private String userId;
	/**
	 * Keys the cart request, the form request, every goods entry of the order and the cache
	 * clearing after a successful order.
	 */
	private String storeId;
	/**
	 * One DataResponse per request; each also acts as its request's in-flight flag through
	 * isLoading and setIsLoading.
	 */
	private DataResponse cartService;
	private DataResponse formDataService;
	private DataResponse orderService;

	/**
	 * Taken from the application's current user on create, on resume and after the address editor
	 * returns; null leaves the address rows blank.
	 */
	private DeliveryInfo deliveryInfo;
	private LinearLayout deliveryAddressLayout;
	private TextView receiverText;
	private TextView contactPhoneText;
	private TextView addressText;

	private Shipment selectedShipment;
	private RelativeLayout shipWayLayout;
	TextView shipWayText;
	String shippingName;
	/**
	 * "1" makes validateSubmit require a delivery slot; set from the first shipment on load and
	 * from every later pick.
	 */
	String needDeliveryTime;
	/**
	 * Stays null until the form data reply brings shipments, so validateSubmit refuses to submit
	 * before then.
	 */
	String shippingId;
	/**
	 * shipWayDialog stays null until a shipment list arrives, so ShipWayClickListener checks for
	 * null; the other two dialogs exist from preInit and only get their content later.
	 */
	AlertDialog shipWayDialog;
	AlertDialog deliveryTimeDialog;
	ShipTimeFilterAdapter deliveryTimeAdapter;

	RelativeLayout shipTimeLayout;
	/**
	 * The bracketed day word appended after the shown slot; deliveryTimeValue holds the slot
	 * string sent with the order and is null before any choice.
	 */
	String deliveryDayLabel;
	String deliveryTimeValue;
	private RelativeLayout deliveryTimeLayout;
	TextView deliveryTimeText;

	AlertDialog paymentDialog;
	private RelativeLayout payWayLayout;
	TextView payWayText;
	/**
	 * Sent with the order and to the success screen; starts as "1" and is replaced by the
	 * payment_id of the tapped payment row.
	 */
	String paymentId = "1";

	EditText noteEdit;
	TextView amountText;

	private LinearLayout goodsListLayout;

	LinearLayout summaryLayout;

	private Button submitButton;
	AlertDialog submitConfirmDialog;
	LinearLayout shipFeeLayout;
	TextView shipFeeText;

	private List<CartGoods> cartGoods;
	List<Shipment> shipments;
	ShippingLimitFee shippingLimitFee;
	private KeyboardLayout keyboardLayout;
	private TextView deliveryTimeTitle;
	private Button clearNoteButton;
	private int whiteColor;
	/**
	 * Copied from the form data's is_fast only when delivery slots are present; 1 labels the slots
	 * today or tomorrow, any other value tomorrow or the day after.
	 */
	private int isFast;
	/**
	 * Sum of price times quantity over the rendered cart rows; payTotal is goodsTotal plus any
	 * shipping fee and is the value the amount label shows.
	 */
	double goodsTotal;
	double payTotal;
	/**
	 * Hour and minute of the cutoff, parsed from the end of the last delivery slot; reachHour
	 * stays 0 until then, and 0 keeps the delivery time dialog from opening.
	 */
	int reachHour = 0;
	private int reachMinute = 0;
	/**
	 * Formats the current time as 24-hour "HH:mm" in the device's default time zone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	/**
	 * Two fixed decimals for the amount label, e.g. 90.0 becomes "90.00".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// refreshDeliveryInfo needs the address views found in setupView, or showDeliveryInfo
		// returns without effect. The cart and form requests are both started here, and their
		// replies can arrive in either order.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartcheck);
		setupViewAddListener(getResources().getString(R.string.checkout));
		refreshDeliveryInfo();
		loadCartGoods();
		loadFormData();
	}

	@Override
	public void onResume() {
		// Re-reads the address on every return to the screen, so changes made elsewhere show
		// without a reload; the page start is paired with the page end in onPause.
		super.onResume();
		MobclickAgent.onPageStart("Rycg-CartCheck");
		refreshDeliveryInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Rycg-CartCheck");
	}

	@Override
	protected void preInit() {
		// Creates the three request listeners that onCreate's loaders use, and the delivery-time
		// and payment dialogs, which PayWayClickListener and DeliveryTimeClickListener show
		// without a null check.
		super.preInit();

		Intent intent = getIntent();
		// Without an Intent, userId, storeId and mainCateId stay null.
		if (intent != null) {
			mainCateId = intent.getStringExtra("maincateid");
			userId = intent.getStringExtra("user_id");
			storeId = intent.getStringExtra("store_id");
		}
		// May be null, in which case applyCartGoods leaves the amount label unset and
		// ShipmentItemListener adds no fee.
		shippingLimitFee = AIDApplication.getInstance().getShippingLimitFee();
		// Both dialogs come from one builder with no title or buttons; their list views are
		// attached later by showDeliveryTimeDialog and showPaymentDialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		deliveryTimeDialog = builder.create();
		paymentDialog = builder.create();
		whiteColor = getResources().getColor(R.color.white);

		cartService = new CartLoadListener(this);
		formDataService = new FormDataListener(this);
		orderService = new OrderSubmitListener(this);
	}

	@Override
	protected void setupView(String titlename) {
		super.setupView(titlename);

		keyboardLayout = (KeyboardLayout) findViewById(R.id.cartchecklayout_cartcheck);

		deliveryAddressLayout = (LinearLayout) findViewById(R.id.ll_deliveryaddritem_cartcheck);
		addressText = (TextView) findViewById(R.id.tvaddress_cartcheck);
		receiverText = (TextView) findViewById(R.id.tvreceiver_cartcheck);
		contactPhoneText = (TextView) findViewById(R.id.tvcontactpphone_cartcheck);

		shipWayLayout = (RelativeLayout) findViewById(R.id.rlshipway_cartcheck);
		shipWayText = (TextView) findViewById(R.id.tvshipway_cartcheck);

		shipTimeLayout = (RelativeLayout) findViewById(R.id.rlshiptimeitem_cartcheck);
		deliveryTimeLayout = (RelativeLayout) findViewById(R.id.rldeliverytime_cartcheck);
		deliveryTimeText = (TextView) findViewById(R.id.tvdeliverytime_cartcheck);

		payWayLayout = (RelativeLayout) findViewById(R.id.rlpayway_cartcheck);
		payWayText = (TextView) findViewById(R.id.tvpayway_cartcheck);

		noteEdit = (EditText) findViewById(R.id.etnote_cartcheck);
		clearNoteButton = (Button) findViewById(R.id.btn_clearnote_cartcheck);

		summaryLayout = (LinearLayout) findViewById(R.id.llsummary_cartcheck);

		goodsListLayout = (LinearLayout) findViewById(R.id.llgoodslst_cartcheck);

		shipFeeLayout = (LinearLayout) findViewById(R.id.shipfeelayout_cartcheck);

		shipFeeText = (TextView) findViewById(R.id.tvshipfee_cartcheck);

		amountText = (TextView) findViewById(R.id.tvamount_cartcheck);

		submitButton = (Button) findViewById(R.id.btnsubmitorder_cartcheck);

		// Built once here. Its positive button sends the order through SubmitConfirmListener, and
		// setCancelable(false) keeps the back key from dismissing it, so only the buttons close
		// it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("订单");
		builder.setMessage("是否提交订单？");
		builder.setPositiveButton("提交", new SubmitConfirmListener(this));
		builder.setNegativeButton("取消", null);
		builder.setCancelable(false);
		submitConfirmDialog = builder.create();

	}

	@Override
	protected void addListener() {
		// Every listener is attached to a view found in setupView, so that must have run first.
		super.addListener();

		keyboardLayout.setOnkbdStateListener(new KeyboardStateListener(this));
		deliveryAddressLayout.setOnClickListener(new DeliveryAddressClickListener(this));
		shipWayLayout.setOnClickListener(new ShipWayClickListener(this));
		clearNoteButton.setOnClickListener(new ClearNoteClickListener(this));
		submitButton.setOnClickListener(new SubmitClickListener(this));
		deliveryTimeLayout.setOnClickListener(new DeliveryTimeClickListener(this));
		payWayLayout.setOnClickListener(new PayWayClickListener(this));
	}

	final boolean validateSubmit() {

		Animation anim = AnimationUtils.loadAnimation(this, R.anim.shake);
		// Reads the shown labels rather than fields; the address label is blank whenever
		// deliveryInfo lacks an address.
		String address = addressText.getText().toString();
		// The payment label is filled only by PaymentItemListener, so this check fails until a
		// payment row is tapped, even though paymentId has a default.
		String payWay = payWayText.getText().toString();
		if (TextUtils.isEmpty(address) || TextUtils.isEmpty(address.trim())) {
			Toast.makeText(this, "请填写收货地址", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (cartGoods == null || cartGoods.size() == 0) {
			Toast.makeText(this, "不可提交空订单", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (TextUtils.isEmpty(shippingId) || TextUtils.isEmpty(shippingId.trim())) {
			Toast.makeText(this, "请选择配送方式", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The slot is checked before payment, so when both are missing only the slot row shakes.
		if ("1".equals(needDeliveryTime)) {
			String deliveryTime = deliveryTimeText.getText().toString();
			if (TextUtils.isEmpty(deliveryTime) || TextUtils.isEmpty(deliveryTime.trim())) {
				T.showShort(this, "请先选择配送时间");
				deliveryTimeLayout.startAnimation(anim);
				return false;
			}

			if (TextUtils.isEmpty(payWay) || TextUtils.isEmpty(payWay.trim())) {
				payWayLayout.startAnimation(anim);
				T.showShort(this, "请先选择支付方式");
				return false;
			}
		} else {
			if (TextUtils.isEmpty(payWay) || TextUtils.isEmpty(payWay.trim())) {
				T.showShort(this, "请先选择支付方式");
				payWayLayout.startAnimation(anim);
				return false;
			}
			shipWayText.setText(shippingName);
		}

		return true;
	}

	// Entries of storeId:goodsId:quantity joined by '|', skipping zero quantities
	private String buildGoodsParam(List<CartGoods> goods) {
		String param = "";
		int length = goods.size();
		int i = 0;
		for (int c = 0; c < length; c++) {
			CartGoods item = goods.get(c);
			if (item.quantity != 0) {
				param += storeId + ":" + item.goods_id + ":" + item.quantity + "|";
				i++;
			}
		}
		// Drops the trailing '|' only when something was appended; e.g. storeId "5" with goods 12
		// ×2, 13 ×0 and 14 ×1 gives "5:12:2|5:14:1", and a cart of only zero quantities gives "".
		if (i > 0) {
			param = param.substring(0, param.length() - 1);
		}
		return param;
	}

	private void applyCartGoods(List<CartGoods> goods) {
		// Receives null when the cart reply was empty or failed to parse. Rendering fills
		// goodsTotal first, and the fee rule below then reads it.
		this.cartGoods = goods;
		if (cartGoods != null && cartGoods.size() > 0) {

			renderCartGoods(cartGoods);

			if (goodsTotal > 0 && shippingLimitFee != null) {
				// The fee applies while goodsTotal is strictly below the limit: with a limit of 99
				// and a fee of 10, goods worth 80 give payTotal 90 and "￥90.00", while goods worth
				// 99 give 99 and no fee row.
				if (goodsTotal < shippingLimitFee.shipping_limit_amount) {
					payTotal = goodsTotal + shippingLimitFee.shipping_fee;
					shipFeeLayout.setVisibility(View.VISIBLE);
					// The fee is concatenated as a plain double, e.g. 10.0 shows as "￥10.0",
					// without the two-decimal format used for the amount.
					shipFeeText.setText("￥" + shippingLimitFee.shipping_fee);
				} else {
					payTotal = goodsTotal;
				}
				amountText.setText("￥" + decimalFormat.format(payTotal));
			}
		}
	}

	private void loadCartGoods() {
		// The reply reaches applyCartGoods through CartLoadListener.
		if (!cartService.isLoading()) {
			// This loading dialog is dismissed when the form data's reply arrives.
			showOnLoading();
			cartService.setIsLoading(true);
			OrderApi.loadCart(userId, storeId, volley, cartService);
		}
	}

	private void loadFormData() {
		// The reply reaches applyFormData through FormDataListener.
		if (!formDataService.isLoading()) {
			formDataService.setIsLoading(true);
			OrderApi.getFormData(storeId, volley, formDataService);
		}
	}

	private void applyFormData(FormData formData) {

		// Each list is handled only when present and non-empty, so a missing section leaves its
		// dialog without content and its defaults in place.
		if (formData.shipment != null && formData.shipment.size() > 0) {
			showShipmentDialog(formData.shipment);
		}

		if (formData.reachtime != null && formData.reachtime.size() > 0) {
			// Copied only together with the slots, because only the slot code reads it.
			isFast = formData.is_fast;
			showDeliveryTimeDialog(formData.reachtime);
		}

		if (formData.payment != null && formData.payment.size() > 0) {
			showPaymentDialog(formData.payment);
		}
	}

	private void refreshDeliveryInfo() {
		// When the application has no user, the previous deliveryInfo is kept rather than cleared.
		if (AIDApplication.getInstance().getUser_2() != null) {
			deliveryInfo = AIDApplication.getInstance().getUser_2().delivery_info;
		}
		showDeliveryInfo();
	}

	private void showDeliveryInfo() {
		// The null view checks cover calls made before setupView has found the views; a null,
		// empty or whitespace-only value blanks its row.
		if (deliveryInfo == null) {
			if (receiverText == null || contactPhoneText == null || addressText == null) {
				return;
			}
			receiverText.setText("");
			contactPhoneText.setText("");
			addressText.setText("");
		} else {
			if (receiverText == null || contactPhoneText == null || addressText == null) {
				return;
			}
			if (!TextUtils.isEmpty(deliveryInfo.consignee) && !TextUtils.isEmpty(deliveryInfo.consignee.trim())) {
				receiverText.setText(deliveryInfo.consignee);
			} else {
				receiverText.setText("");
			}
			if (!TextUtils.isEmpty(deliveryInfo.mobile) && !TextUtils.isEmpty(deliveryInfo.mobile.trim())) {
				contactPhoneText.setText(deliveryInfo.mobile);
			} else {
				contactPhoneText.setText("");
			}
			if (!TextUtils.isEmpty(deliveryInfo.address) && !TextUtils.isEmpty(deliveryInfo.address.trim())) {
				addressText.setText(deliveryInfo.address);
			} else {
				addressText.setText("");
			}
		}
	}

	final void openDeliveryInfoEditor() {
		// Request code 3 ties the editor's result to the matching case in onActivityResult; the
		// current info is passed as "deliveryInfo" only when it exists.
		Intent intent = new Intent(this, DeliveryInfoMdyActivity.class);
		if (deliveryInfo != null) {
			intent.putExtra("deliveryInfo", deliveryInfo);
		}
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 is Activity.RESULT_OK. The refresh re-reads the user's delivery info from the
		// application rather than from the returned Intent.
		if (resultCode == -1) {
			switch (requestCode) {
			case 3:
				refreshDeliveryInfo();
				break;
			}
		}
	}

	private void showDeliveryTimeDialog(List<String> data) {
		if (data != null && data.size() > 0) {
			int length = data.size();
			// The cutoff is the end time of the last slot: "18:00-20:30" gives reachHour 20 and
			// reachMinute 30. A slot without "-" or ":" throws, the exception is only printed, and
			// the fields keep their previous values.
			try {
				String t1 = data.get(length - 1);
				t1 = t1.split("-")[1];
				String[] ts = t1.split(":");
				reachHour = Integer.parseInt(ts[0]);
				reachMinute = Integer.parseInt(ts[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_selectlist, null);
		ListView listview = (ListView) dialogView.findViewById(R.id.datalist);
		listview.setBackgroundColor(whiteColor);
		deliveryTimeTitle = (TextView) dialogView.findViewById(R.id.title);

		// The device's local time picks the day label. With fast delivery and a 20:30 cutoff,
		// 19:45 is before it (19 < 20) and labels the slots today, while 20:30 is not and labels
		// them tomorrow.
		Date datetime = new Date();
		int hours = datetime.getHours();
		int minutes = datetime.getMinutes();
		if (isFast == 1) {
			if (hours < reachHour || (hours == reachHour && minutes < reachMinute)) {
				deliveryTimeTitle.setText("今天配送时间");
				deliveryDayLabel = "(今天)";
			} else {
				deliveryTimeTitle.setText("明天配送时间");
				deliveryDayLabel = "(明天)";
			}
		} else {
			if (hours < reachHour || (hours == reachHour && minutes < reachMinute)) {
				deliveryTimeTitle.setText("明天配送时间");
				deliveryDayLabel = "(明天)";
			} else {
				deliveryTimeTitle.setText("后天配送时间");
				deliveryDayLabel = "(后天)";
			}
		}

		// Kept in a field because updateDeliveryTimeLabel filters it and DeliveryTimeItemListener
		// reads the tapped row from it.
		deliveryTimeAdapter = new ShipTimeFilterAdapter(data, this);
		deliveryTimeAdapter.setAbsListView(listview);
		listview.setAdapter(deliveryTimeAdapter);
		deliveryTimeDialog.setView(dialogView, 0, 0, 0, 0);
		deliveryTimeDialog.setCanceledOnTouchOutside(true);
		listview.setOnItemClickListener(new DeliveryTimeItemListener(this));
	}

	final void updateDeliveryTimeLabel() {
		// Repeats the label choice of showDeliveryTimeDialog with the time of the tap, since the
		// clock may have passed the cutoff after the form data arrived, and then refreshes which
		// slots count as expired.
		Date datetime = new Date();
		int hours = datetime.getHours();
		int minutes = datetime.getMinutes();
		if (isFast == 1) {
			if (hours < reachHour || (hours == reachHour && minutes < reachMinute)) {
				deliveryTimeTitle.setText("今天配送时间");
				deliveryDayLabel = "(今天)";
			} else {
				deliveryTimeTitle.setText("明天配送时间");
				deliveryDayLabel = "(明天)";
			}
		} else {
			if (hours < reachHour || (hours == reachHour && minutes < reachMinute)) {
				deliveryTimeTitle.setText("明天配送时间");
				deliveryDayLabel = "(明天)";
			} else {
				deliveryTimeTitle.setText("后天配送时间");
				deliveryDayLabel = "(后天)";
			}
		}
		// 24-hour current time, e.g. "09:05", passed to the slot filter for same-day delivery only:
		// other delivery is never today, so none of its slots is past ("" clears every flag).
		String filter = isFast == 1 ? timeFormat.format(datetime) : "";
		if (deliveryTimeAdapter != null) {
			Filter f = deliveryTimeAdapter.getFilter();
			// The cast assumes ShipTimeFilterAdapter returns its ShipTimesFilter.
			ShipTimeFilterAdapter.ShipTimesFilter filter0 = (ShipTimeFilterAdapter.ShipTimesFilter) f;
			filter0.filter(filter);
		}
	}

	private void showPaymentDialog(List<Payment> data) {

		// Names are collected in the same order as data, so a row position indexes both lists.
		List<String> items = new ArrayList<String>();
		for (int c = 0; c < data.size(); c++) {
			items.add(data.get(c).payment_name);
		}

		ListView listview = new ListView(this);
		listview.setBackgroundColor(whiteColor);
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, items));
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_selectlist, null);
		ListView listview1 = (ListView) dialogView.findViewById(R.id.datalist);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		listview1.setBackgroundColor(whiteColor);
		titleView.setText("支付方式");
		PayMentAdapter adapter = new PayMentAdapter(items, this);
		adapter.setAbsListView(listview1);
		listview1.setAdapter(adapter);
		paymentDialog.setView(dialogView, 0, 0, 0, 0);
		paymentDialog.setCanceledOnTouchOutside(true);
		listview1.setOnItemClickListener(new PaymentItemListener(this, adapter, data));
	}

	private void showShipmentDialog(List<Shipment> data) {

		// Preselects the first shipment and fills the same fields as ShipmentItemListener, so an
		// order can be submitted without opening this dialog. Unlike a tap, it leaves the time row
		// and the fee untouched.
		shipments = data;
		selectedShipment = data.get(0);
		shipWayLayout.setVisibility(View.VISIBLE);
		shipWayText.setText(selectedShipment.getName());
		needDeliveryTime = selectedShipment.getNeed_delivery_time();
		shippingName = selectedShipment.getName();
		shippingId = selectedShipment.getId();

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_selectlist, null);
		ListView listview = (ListView) dialogView.findViewById(R.id.datalist);
		listview.setBackgroundColor(whiteColor);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		titleView.setText("配送方式");
		ShipmentAdapter adapter = new ShipmentAdapter(shipments, this);
		adapter.setAbsListView(listview);
		listview.setAdapter(adapter);
		// A new dialog is created on each call and replaces any earlier one.
		shipWayDialog = new AlertDialog.Builder(this).create();
		shipWayDialog.setView(dialogView, 0, 0, 0, 0);
		shipWayDialog.setCanceledOnTouchOutside(true);
		listview.setOnItemClickListener(new ShipmentItemListener(this, adapter));
		// Runs even if the cart reply is still pending.
		dismissOnLoading();
	}

	private void updateShipTimeVisibility(int index) {
		// An empty name or "送货上门" hides the time row. Any other shipment shows it and clears
		// deliveryTimeValue and the shown slot, so an earlier slot is not submitted with it.
		if ("送货上门".equals(shippingName) || "".equals(shippingName)) {
			shipTimeLayout.setVisibility(View.GONE);
		} else {
			shipTimeLayout.setVisibility(View.VISIBLE);
			deliveryTimeValue = "";
			deliveryTimeText.setText("");
		}
	}

	private void sendUpdateCartBroadcast() {
		// Carries only the action and no extras.
		Intent broadcast = new Intent("com.garvalin.maternalaid.intent.action.UPDATE_CART_COUNTS");
		sendBroadcast(broadcast);
	}

	private void sendCleanCartBroadcast() {
		Intent broadcast = new Intent("com.garvalin.maternalaid.intent.action.CLEAN_CARTS");
		sendBroadcast(broadcast);
	}

	private void submitOrder(String note) {
		// Skips sending while orderService reports a request in flight. deliveryTimeValue may
		// still be null or empty when the shipment needs no slot.
		if (!orderService.isLoading()) {
			orderService.setIsLoading(true);
			showOnLoading();
			OrderApi.createOrder(getUserId_2(), buildGoodsParam(cartGoods),
					deliveryTimeValue, note, shippingId, shippingName, paymentId, volley,
					orderService);
		}

	}

	private void handleOrderResult(CreateOrderResult result) {

		if (result == null) {
			Toast.makeText(this, "下单失败", Toast.LENGTH_LONG).show();
		} else {
			if (result.errno == 0) {
				// Clears only the cached cart for this store before telling other screens to
				// refresh their counts.
				OrderCartCache.getInstance().clearCart(storeId);
				sendUpdateCartBroadcast();
				openOrderSuccess(result);
			} else if (result.errno == 1) {
				// Each name gets a trailing comma, e.g. goods "A" and "B" give "A,B," between the
				// fixed prefix and suffix of the message.
				if (result.fail_goods != null && result.fail_goods.size() != 0) {
					sendCleanCartBroadcast();
					AlertDialog.Builder bulider = new AlertDialog.Builder(this);
					bulider.setTitle("信息");
					String title = "";
					int length = result.fail_goods.size();
					for (int c = 0; c < length; c++) {
						title += result.fail_goods.get(c).goods_name + ",";
					}
					title = "下单失败，" + title + "库存不足";
					bulider.setMessage(title);
					bulider.setPositiveButton("确定", null);
					bulider.setCancelable(true);
					AlertDialog.Builder builder = bulider;
					builder.create().show();
				} else {
					T.showShort(this, "下单失败");
				}
			} else {
				T.showShort(this, "下单失败");
			}
		}
	}

	private void openOrderSuccess(CreateOrderResult result) {
		Intent intent = new Intent(this, OrderSucessActivity.class);
		// Only the first order number is passed, so success_order must be non-empty. The keys
		// "odernum" and "momey" must match what the receiving activity reads. The amount is the
		// server's, e.g. "90.00".
		intent.putExtra("odernum", result.success_order[0]);
		intent.putExtra("momey", result.order_amount);
		intent.putExtra("paymentId", paymentId);
		intent.putExtra("maincateid", mainCateId);
		startActivity(intent);
		sendCleanCartBroadcast();
		popupCurrActivity();
	}

	public void showSoftKeyboard(View view) {
		// Asks for the keyboard only when the view actually took focus; SHOW_IMPLICIT lets the
		// system decline.
		if (view.requestFocus()) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private void renderCartGoods(List<CartGoods> data) {
		LayoutInflater inflater = LayoutInflater.from(this);

		if (data != null && data.size() > 0) {
			for (CartGoods item : data) {
				View view = inflater.inflate(R.layout.listitem_cartcheck, null);
				ImageView picView = (ImageView) view.findViewById(R.id.ivgoodspic_cartcheck_item);
				TextView nameView = (TextView) view.findViewById(R.id.tvgoodsname_cartcheck_item);
				TextView realPriceView = (TextView) view.findViewById(R.id.tvrealprice_cartcheck_item);
				TextView numView = (TextView) view.findViewById(R.id.tvgoods_mount_cartcheck_item);
				ImageLoader imageLoader = ImageLoader.getInstance();
				DisplayImageOptions options = InitImageviewConfig.getImageOptions();

				nameView.setText(item.goods_name);
				realPriceView.setText(item.price + "");
				numView.setText(item.quantity + "");

				// A row without an image URL leaves its picture view untouched.
				if (!TextUtils.isEmpty(item.image)) {
					imageLoader.displayImage(item.image, picView, options);
				}

				goodsListLayout.addView(view);
				// Accumulates as a double, e.g. price 40 with quantity 2 adds 80.
				goodsTotal += item.price * item.quantity;
			}

		}

	}

	/**
	 * Parses the reply as a JSON array of CartGoods; an empty reply or a parse failure hands null
	 * to applyCartGoods, which then renders nothing.
	 */
	static class CartLoadListener extends DataResponse {
		private CartCheckActivity activity;

		CartLoadListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			List<CartGoods> goods = null;
			if (!TextUtils.isEmpty(response)) {
				try {
					goods = new Gson().fromJson(response, new TypeToken<List<CartGoods>>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.applyCartGoods(goods);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}
	}

	static class FormDataListener extends DataResponse {
		private CartCheckActivity activity;

		FormDataListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			FormData formData = null;
			if (!TextUtils.isEmpty(response)) {
				try {
					formData = new Gson().fromJson(response, FormData.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// applyFormData expects a non-null formData
			if (formData != null) {
				activity.applyFormData(formData);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
		}

		@Override
		public void onDismissProgressDlg() {
			activity.dismissOnLoading();
		}
	}

	/**
	 * Unlike the form listener, this passes a null result on, so that handleOrderResult reports
	 * the failure; a network error shows the same failure text directly.
	 */
	static class OrderSubmitListener extends DataResponse {
		private CartCheckActivity activity;

		OrderSubmitListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			CreateOrderResult result = null;
			if (!TextUtils.isEmpty(response)) {
				try {
					result = new Gson().fromJson(response, CreateOrderResult.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			activity.handleOrderResult(result);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			T.showShort(activity, "下单失败");
		}

		@Override
		public void onDismissProgressDlg() {
			activity.dismissOnLoading();
		}
	}

	static class SubmitConfirmListener implements DialogInterface.OnClickListener {
		private CartCheckActivity activity;

		SubmitConfirmListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The note is read when the user confirms.
			activity.submitOrder(activity.noteEdit.getText().toString());
		}
	}

	static class KeyboardStateListener implements KeyboardLayout.onKybdsChangeListener {
		private CartCheckActivity activity;

		KeyboardStateListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onKeyBoardStateChange(int state) {
			switch (state) {
			case KeyboardLayout.KEYBOARD_STATE_SHOW:
				// INVISIBLE rather than GONE keeps the summary's space while the keyboard is up.
				activity.summaryLayout.setVisibility(View.INVISIBLE);
				break;
			case KeyboardLayout.KEYBOARD_STATE_HIDE:
				activity.summaryLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	static class DeliveryAddressClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		DeliveryAddressClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openDeliveryInfoEditor();
		}
	}

	static class ShipWayClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		ShipWayClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Taps before any shipment list has arrived do nothing, because the dialog is still
			// null.
			if (activity.shipWayDialog != null && !activity.shipWayDialog.isShowing()) {
				activity.shipWayDialog.show();
			}
		}
	}

	static class ClearNoteClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		ClearNoteClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.noteEdit.setText("");
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		SubmitClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The confirm dialog opens only after validation passes; the order itself is sent from
			// that dialog's positive button.
			if (activity.validateSubmit()) {
				activity.submitConfirmDialog.show();
			}
		}
	}

	/**
	 * Opens only once a cutoff later than 0:xx was read from the delivery slots.
	 */
	static class DeliveryTimeClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		DeliveryTimeClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (activity.reachHour > 0) {
				// Refreshes the day label and the expired slots before every showing.
				activity.updateDeliveryTimeLabel();
				if (!activity.deliveryTimeDialog.isShowing()) {
					activity.deliveryTimeDialog.show();
				}
			}
		}
	}

	static class PayWayClickListener implements View.OnClickListener {
		private CartCheckActivity activity;

		PayWayClickListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Shown even before payment data arrives, when the dialog has no list attached yet.
			activity.paymentDialog.show();
		}
	}

	/**
	 * An expired slot cannot be chosen, but a tap on it still closes the dialog.
	 */
	static class DeliveryTimeItemListener implements AdapterView.OnItemClickListener {
		private CartCheckActivity activity;

		DeliveryTimeItemListener(CartCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ShipTimeFilterAdapter adapter = activity.deliveryTimeAdapter;
			if (!adapter.getItem(position).expired) {
				adapter.setCheckPosition(position);
				// strtimes is the slot text stored for the order; the day label is appended only
				// to the shown text.
				activity.deliveryTimeValue = adapter.getItem(position).strtimes;
				activity.deliveryTimeText.setText(activity.deliveryTimeValue + activity.deliveryDayLabel);
			}
			activity.deliveryTimeDialog.dismiss();
		}
	}

	static class PaymentItemListener implements AdapterView.OnItemClickListener {
		private CartCheckActivity activity;
		private PayMentAdapter adapter;
		private List<Payment> payments;

		PaymentItemListener(CartCheckActivity activity, PayMentAdapter adapter, List<Payment> payments) {
			this.activity = activity;
			this.adapter = adapter;
			this.payments = payments;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setCheckPosition(position);
			// The position indexes payments directly, the names were built from it in order.
			Payment payment = payments.get(position);
			activity.payWayText.setText(payment.payment_name);
			// Replaces the default "1" with the server's id for the tapped row.
			activity.paymentId = payment.payment_id;
			activity.paymentDialog.dismiss();
		}
	}

	/**
	 * A shipment whose need_delivery_time is neither "1" nor "" hides the time row and drops the
	 * fee; otherwise the fee is added back under the same limit rule as in applyCartGoods.
	 */
	static class ShipmentItemListener implements AdapterView.OnItemClickListener {
		private CartCheckActivity activity;
		private ShipmentAdapter adapter;

		ShipmentItemListener(CartCheckActivity activity, ShipmentAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			adapter.setCheckPosition(position);
			Shipment shipment = activity.shipments.get(position);
			activity.selectedShipment = shipment;
			activity.shipWayText.setText(shipment.getName());
			activity.shippingId = shipment.getId();
			activity.shippingName = shipment.getName();
			activity.needDeliveryTime = shipment.getNeed_delivery_time();
			// updateShipTimeVisibility decides the time row by name, then the branch below decides
			// it again by needDeliveryTime, so the second setting is the one that stays.
			activity.updateShipTimeVisibility(position);
			activity.shipWayDialog.dismiss();
			ShippingLimitFee limit = activity.shippingLimitFee;
			if (!("1".equals(activity.needDeliveryTime) || "".equals(activity.needDeliveryTime))) {
				activity.shipTimeLayout.setVisibility(View.GONE);
				if (activity.goodsTotal > 0) {
					activity.payTotal = activity.goodsTotal;
				}
				activity.shipFeeLayout.setVisibility(View.GONE);
			} else {
				activity.shipTimeLayout.setVisibility(View.VISIBLE);
				// With a limit of 99 and a fee of 10, goods worth 80 give 90 here and 80 in the
				// other branch. When this test fails, payTotal keeps whatever value it already
				// had.
				if (limit != null && activity.goodsTotal > 0 && activity.goodsTotal < limit.shipping_limit_amount
						&& limit.shipping_fee > 0) {
					activity.payTotal = activity.goodsTotal + limit.shipping_fee;
					activity.shipFeeLayout.setVisibility(View.VISIBLE);
					activity.shipFeeText.setText("￥" + limit.shipping_fee);
				}
			}
			// Rewritten after every pick, even when goodsTotal is 0 and payTotal was never set,
			// which shows "￥0.00".
			activity.amountText.setText("￥" + activity.decimalFormat.format(activity.payTotal));
		}
	}
}
