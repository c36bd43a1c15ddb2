package com.garvalin.maternalaid.postpartumserve.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.net.PaymentRequest;
import com.garvalin.maternalaid.net.PaymentType;
import com.garvalin.maternalaid.psninfo.MyOrdersActivity;
import com.umeng.analytics.MobclickAgent;

public class OrderSucessActivity extends BaseToolbarRoboActivity {
    String paymentId;
    private Button viewOrderButton;
    private Button homeButton;
    private TextView orderNumView;
    private TextView amountView;
    private String orderNum;
    private String amount;
    private PaymentRequest paymentRequest;
    private String mainCateId;
    PaymentRequest.PaymentCallback paymentCallback = new OrderPayListener(this);
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succeedorder2);
        initPage("订单成功");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visit is tracked as one page session.
        MobclickAgent.onPageStart("Mall-OrderSucess");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Mall-OrderSucess");
    }

    @Override
    protected void readExtras() {
        super.readExtras();

        final Intent intent = getIntent();
        if (intent != null) {
            // Extra keys must match the sender's spelling exactly, or the fields stay null.
            orderNum = intent.getStringExtra("odernum");
            amount = intent.getStringExtra("momey");
            paymentId = intent.getStringExtra("paymentId");
            mainCateId = intent.getStringExtra("maincateid");
        }
    }

    @Override
    protected void initViews(String currentPage) {
        super.initViews(currentPage);
        homeButton = (Button) findViewById(R.id.toHome);
        viewOrderButton = (Button) findViewById(R.id.toOder);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("订单处理中...");
        orderNumView = (TextView) findViewById(R.id.ordernum);
        orderNumView.setText(orderNum);
        amountView = (TextView) findViewById(R.id.momey);
        amountView.setText("￥" + amount);
        // The same button either starts online payment or opens the order list, depending on
        // paymentId.
        if ("-1".equals(paymentId)) {
            viewOrderButton.setText("在线支付");
        } else {
            viewOrderButton.setText("查看订单");
        }
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
        homeButton.setOnClickListener(new HomeClickListener(this));
        viewOrderButton.setOnClickListener(new OrderClickListener(this));
    }

    /**
     * "-1" marks online payment. The amount must parse as a double, or parseDouble throws before
     * any payment starts.
     */
    final void payOnline() {
        if ("-1".equals(paymentId)) {
            // 线上支付
            paymentRequest = new PaymentRequest(this,
                    PaymentType.ONLINE, orderNum, Double
                    .parseDouble(amount), paymentCallback);

            paymentRequest.pay();
        } else {
            // 线下支付
            openMyOrders();
        }
    }

    /**
     * The success page is closed after opening the orders list, so going back does not return
     * here.
     */
    final void openMyOrders() {
        Intent intent = new Intent(this, MyOrdersActivity.class);
        intent.putExtra("maincateid", mainCateId);
        intent.putExtra("title", "我的订单");
        startActivity(intent);
        closePage();
    }

}
