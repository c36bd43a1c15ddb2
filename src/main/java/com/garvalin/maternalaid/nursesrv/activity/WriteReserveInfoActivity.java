/*
 * Gathers contact, phone, address, arrival time and remarks for a reservation, on top of
 * BaseCreatOrderCfmActivity, which holds those inputs. preInit sets the order type and reads the
 * spec id. setupView binds the inputs and highlights labels. A confirm click needs the agreement
 * box, a login and a passing form check before createOrder runs. handleReserveResult then opens
 * deposit payment when the result has an order number and a positive amount, and closes this
 * screen on success.
 */
package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseCreatOrderCfmActivity;
import com.garvalin.maternalaid.bean.ReserveResult;
import com.garvalin.maternalaid.psninfo.PayConfirmActivity;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.CheckBoxAPI16;

import roboguice.inject.InjectView;

/**
 * 填写预约信息
 */
public class WriteReserveInfoActivity extends BaseCreatOrderCfmActivity {

    @InjectView(tag = "tvreservedesc_writereserveinfo")
    private TextView reserveDescText;
    @InjectView(tag = "btn_ok_writereserveinfo")
    private Button confirmButton;
    @InjectView(tag = "btn_signagreen_writereserveinfo")
    private Button signButton;
    @InjectView(tag = "cbx_agreenprot_writeserveinfo")
	CheckBoxAPI16 agreeCheckBox;
    @InjectView(tag = "tv_protocol_writeserveinfo")
	private TextView protocolText;
	/**
	 * 支付方式: 2 在线支付(预约定金)
	 */
	private int payMode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writereserveinfo);
        String title = getResources().getString(R.string.createorder_title);
        setupViewAddListener(title);
    }

    /**
     * Returns false, so ConfirmClickListener depends on hasLogin to let the order through.
     */
    protected boolean skipsLoginCheck() {
        return false;
    }

    @Override
    protected void preInit() {
		super.preInit();
        // Sets base-class state: the order type and the spec id from the specId extra, which stays
        // unset when no intent is present.
        orderType = "mm";
        
    	Intent intent = getIntent();
    	if (intent != null) {
    		specId = intent.getStringExtra("specId");
    	}

		// Toast texts for missing fields, stored in base-class fields.
		toastContacts = "";
        toastPhone = "请输入手机号码";
        toastAddress = "请输入详细地址";
        toastArriveTime = "请选择上门时间";
    }

    @Override
    protected void setupView(String savedInstanceState) {
        super.setupView(savedInstanceState);
        // The base-class input fields are looked up by id here, after onCreate has set the layout.
        tvArriveTime = (TextView) findViewById(R.id.tv_arrivetime_createorder);
        etContacts = (EditText) findViewById(R.id.et_contacts_createorder);
        etContactPhone = (EditText) findViewById(R.id.et_contactphone_createorder);
        etContactAddress = (EditText) findViewById(R.id.et_contactaddress_createorder);
        etOrderRemark = (EditText) findViewById(R.id.et_orderremark_createorder);

        TextView tips[] = new TextView[]{
        		(TextView) findViewById(R.id.tv_tiparrivetime_createorder),
                (TextView) findViewById(R.id.tv_tipnamae_createorder),
                (TextView) findViewById(R.id.tv_tipphone_createorder),
                (TextView) findViewById(R.id.tv_tipaddress_createorder),
        };

        int color = getResources().getColor(R.color.toolbar_color);
        // Colours the first character of each tip; each tip needs at least one character.
        for (int i = 0; i < tips.length; i++) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
            SpannableString string = new SpannableString(tips[i].getText());
            string.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tips[i].setText(string);

        }

		String rd = reserveDescText.getText().toString();
        SpannableString string = new SpannableString(rd);
        String[] keys = new String[]{
        		"",
                "100",
                "",
                "",
        };
        // Only the first occurrence of each key found in the description is coloured, and keys
        // that are not found are skipped.
        for (int i = 0; i < keys.length; i++) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
        	int start = rd.indexOf(keys[i]);
        	if (start != -1) {
        		string.setSpan(span, start, start + keys[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }
        reserveDescText.setText(string);

        assembleDeliveryInfo();
    }
    
    @Override
    protected void addListener() {
    	super.addListener();
        tvArriveTime.setOnClickListener(new ArriveTimeClickListener(this));
        protocolText.setOnClickListener(new ProtocolClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        signButton.setOnClickListener(new SignClickListener(this));
    }
    
    @Override
    protected void handleReserveResult(ReserveResult reserveResult) {
        // The base handling runs first. On status 200, with online payment, an order number and a
        // positive amount, the payment screen opens with apiType 1. This screen closes on any 200
        // result, whether or not payment opened.
        super.handleReserveResult(reserveResult);
        if (reserveResult != null) {
        	if (reserveResult.code == 200) {
	    		if (payMode == 2 && !TextUtils.isEmpty(reserveResult.order_sn) && reserveResult.order_amount > 0) {
	    			openPayConfirm(reserveResult.order_sn, reserveResult.order_amount);
	    		}
	    		popupCurrActivity();
        	}
        }
    }
    
    private void openPayConfirm(String orderSN, float payAmount) {
    	Intent intent = new Intent(this, PayConfirmActivity.class);
    	intent.putExtra("orderSN", orderSN);
    	intent.putExtra("payAmount", payAmount);
    	intent.putExtra("apiType", 1);
    	startActivity(intent);
    }
    
    /**
     * Opens the service agreement page in ServiceAfterSaleActivity, passing title and url extras.
     */
    final void openServiceAfterSale() {
    	Intent intent = new Intent(this, ServiceAfterSaleActivity.class);
    	intent.putExtra("title", "");
    	intent.putExtra("url", "http://203.0.113.10/portal.example/index.php?app=article&act=get_mmarticle");
    	startActivity(intent);
    }

    private static class ArriveTimeClickListener implements View.OnClickListener {
        private WriteReserveInfoActivity thiz;

        ArriveTimeClickListener(WriteReserveInfoActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            thiz.showTimePickerDlg();
        }
    }

    private static class ProtocolClickListener implements View.OnClickListener {
        private WriteReserveInfoActivity thiz;

        ProtocolClickListener(WriteReserveInfoActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            thiz.openServiceAfterSale();
        }
    }

    /**
     * 同意服务协议并登录后, 表单填全才生成预约单
     */
    private static class ConfirmClickListener implements View.OnClickListener {
        private WriteReserveInfoActivity thiz;

        ConfirmClickListener(WriteReserveInfoActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            // The agreement box is checked first. After that, the login check and checkConfirmDlg
            // are evaluated left to right, so the form is checked only once the login passes.
            if (!thiz.agreeCheckBox.isChecked()) {
                T.showShort(thiz, "请先阅读并同意服务协议");
            } else if ((thiz.skipsLoginCheck() || thiz.hasLogin()) && thiz.checkConfirmDlg()) {
                thiz.createOrder();
            }
        }
    }

    /**
     * 签署协议: 勾选同意
     */
    private static class SignClickListener implements View.OnClickListener {
        private WriteReserveInfoActivity thiz;

        SignClickListener(WriteReserveInfoActivity thiz) {
            this.thiz = thiz;
        }

        @Override
        public void onClick(View v) {
            // Signing only ticks the box that ConfirmClickListener reads.
            thiz.agreeCheckBox.setChecked(true);
        }
    }
}
