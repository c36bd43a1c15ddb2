/*
 * Shows the order number and amount passed in the intent, and starts an online payment for them
 * when the submit button is tapped. When the payment finishes, it returns RESULT_OK carrying the
 * orderPosition it was given, which the caller uses to update that order. On cancel it shows a
 * toast and closes without setting a result.
 */
package com.garvalin.maternalaid.psninfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.net.OnlinePayment;
import com.garvalin.maternalaid.net.SignHttpURLHelper;
import com.garvalin.maternalaid.pay.Result;
import com.garvalin.maternalaid.util.JETLog;

import roboguice.inject.InjectView;

public class PayConfirmActivity extends BaseToolbarRoboActivity {
    @InjectView(tag = "tv_orderSN")
    TextView tvOrderSN;
    @InjectView(tag = "tv_amount")
    TextView tvAmount;
    @InjectView(tag = "btn_submit_pay")
    Button btnSubmit;

    private String orderSN;
    private float payAmount;
    private int orderPosition;

    private OnlinePayment onlinePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payconfirm);

        Intent args = getIntent();
        if(args != null) {
            orderSN = args.getStringExtra("orderSN");
            // Missing extras leave payAmount at 0 and orderPosition at -1. A -1 is sent back on
            // finish, and the caller ignores it.
            payAmount = args.getFloatExtra("payAmount", 0);
            orderPosition = args.getIntExtra("orderPosition", -1);
            tvOrderSN.setText(orderSN);
            tvAmount.setText(payAmount + "");
        }

        setupViewAddListener(getResources().getString(R.string.pay_confirm));
    }

    @Override
    protected void addListener() {
        super.addListener();
        OnlinePayment.AliPaymentCallBack payCallBack = new OnlinePayment.AliPaymentCallBack() {

            @Override
            public void onPreparePay() {
                showOnLoading();
            }

            @Override
            public void onPayCancel(Result result) {
                Toast.makeText(PayConfirmActivity.this, "取消支付", Toast.LENGTH_LONG).show();
                dismissOnLoading();
                JETLog.d("OnlinePayment", "onPayCancel");
                popupCurrActivity();
            }

            @Override
            public void onFinishPay(Result result) {
                Intent data = new Intent();
                data.putExtra("orderPosition", orderPosition);
                // The position is returned unchanged, so the caller can find the paid row without
                // matching by order number.
                setResult(Activity.RESULT_OK, data);
                JETLog.d("OnlinePayment", "onFinishPay");
                popupCurrActivity();
            }

            @Override
            public void onFinishLogin(Result result) {
            }

        };

        // The payment object captures orderSN and payAmount when it is built here, so both must be
        // read from the intent before addListener runs.
        onlinePay = new OnlinePayment(PayConfirmActivity.this, SignHttpURLHelper.RYCG_PAY_CALLBACK,
                orderSN, payAmount, payCallBack);
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onlinePay.execute();
            }
        });
    }
}
