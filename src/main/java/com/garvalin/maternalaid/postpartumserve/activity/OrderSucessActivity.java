/*
 * Confirms a placed order, showing its number and amount from the launch extras, and offers two
 * buttons. One returns to the first tab. The other either starts online payment or opens the order
 * list, depending on paymentId. Online payment runs through OnlinePayment, whose callbacks in
 * OrderPayListener drive a progress dialog and, on success, open the order list and close this
 * screen.
 */
package com.garvalin.maternalaid.postpartumserve.activity;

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
    String paymentId;
    private Button viewOrderButton;
    private Button homeButton;
    private TextView orderNumView;
    private TextView amountView;
    private String orderNum;
    private String amount;
    /**
     * Created only when a payment starts. execute begins the flow, and results come back through
     * paymentCallback.
     */
    private OnlinePayment paymentRequest;
    private String mainCateId;
    /**
     * Built at field initialization, holds this activity, and is passed to every OnlinePayment
     * created here.
     */
    OnlinePayment.AliPaymentCallBack paymentCallback = new OrderPayListener(this);
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succeedorder2);
        setupViewAddListener("订单成功");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Mall-OrderSucess");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Mall-OrderSucess");
    }

    @Override
    protected void preInit() {
        super.preInit();

        final Intent intent = getIntent();
        if (intent != null) {
            // Extras are read under these exact key names, and any missing one stays null.
            orderNum = intent.getStringExtra("odernum");
            amount = intent.getStringExtra("momey");
            paymentId = intent.getStringExtra("paymentId");
            mainCateId = intent.getStringExtra("maincateid");
        }
    }

    @Override
    protected void setupView(String currentPage) {
        super.setupView(currentPage);
        homeButton = (Button) findViewById(R.id.toHome);
        viewOrderButton = (Button) findViewById(R.id.toOder);
        // Created here for the payment callbacks, so a payment must not start before setupView has
        // run.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("订单处理中...");
        orderNumView = (TextView) findViewById(R.id.ordernum);
        orderNumView.setText(orderNum);
        amountView = (TextView) findViewById(R.id.momey);
        amountView.setText("￥" + amount);
        // The same button either starts online payment or opens the order list, depending on
        // paymentId ("7" is the form's online payment).
        homeButton.setText("继续购物");
        if ("7".equals(paymentId)) {
            viewOrderButton.setText("在线支付");
        } else {
            viewOrderButton.setText("查看订单");
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        homeButton.setOnClickListener(new HomeClickListener(this));
        viewOrderButton.setOnClickListener(new OrderClickListener(this));
    }

    /**
     * "7" marks online payment. The amount must parse as a double, or parseDouble throws before
     * any payment starts.
     */
    final void payOnline() {
        if ("7".equals(paymentId)) {
            // 线上支付
            paymentRequest = new OnlinePayment(this,
                    SignHttpURLHelper.RYCG_PAY_CALLBACK, orderNum, Double
                    .parseDouble(amount), paymentCallback);

            paymentRequest.execute();
        } else {
            // 线下支付
            openMyOrders();
        }
    }

    /**
     * Passes maincateid on to the order list, then closes this screen through popupCurrActivity.
     */
    final void openMyOrders() {
        Intent intent = new Intent(this, MyOrdersActivity.class);
        intent.putExtra("maincateid", mainCateId);
        intent.putExtra("title", "我的订单");
        startActivity(intent);
        popupCurrActivity();
    }

    /**
     * 在线支付的结果: 成功后打开我的订单
     */
    static class OrderPayListener implements OnlinePayment.AliPaymentCallBack {
        private OrderSucessActivity activity;

        OrderPayListener(OrderSucessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPreparePay() {
            activity.progressDialog.show();
        }

        @Override
        public void onPayCancel(Result result) {
            // Dismisses the dialog first, then shows the result's memo when there is one, or a
            // plain failure message otherwise.
            activity.progressDialog.dismiss();
            if (result != null && result.memo != null) {
                T.showShort(activity, "付款失败:" + result.memo);
            } else {
                T.showShort(activity, "付款失败");
            }
        }

        @Override
        public void onFinishPay(Result result) {
            activity.progressDialog.dismiss();
            T.showShort(activity, "支付成功");
            activity.openMyOrders();
        }

        /**
         * Login results are ignored on this screen.
         */
        @Override
        public void onFinishLogin(Result result) {
        }
    }

    /**
     * 继续购物: 回到首页tab并关闭本页
     */
    static class HomeClickListener implements View.OnClickListener {
        private OrderSucessActivity activity;

        HomeClickListener(OrderSucessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.switchTabSpec(0);
            activity.popupCurrActivity();
        }
    }

    static class OrderClickListener implements View.OnClickListener {
        private OrderSucessActivity activity;

        OrderClickListener(OrderSucessActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Which action runs depends on paymentId, matching the label setupView gave this
            // button.
            activity.payOnline();
        }
    }
}
