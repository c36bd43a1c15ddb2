package com.garvalin.maternalaid.nursesrv.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.BaseCreatOrderCfmActivity;
import com.garvalin.maternalaid.bean.ReserveResult;
import com.garvalin.maternalaid.psninfo.PayConfirmActivity;
import com.garvalin.maternalaid.psninfo.ServiceAfterSaleActivity;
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
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writereserveinfo);
        String title = getResources().getString(R.string.createorder_title);
        setToolbarTitle(title);
    }

    @Override
    protected boolean skipsLoginCheck() {
        return false;
    }

    @Override
    protected void initData() {
		super.initData();
        serviceTypeId = "mm";
        
    	Intent intent = getIntent();
    	if (intent != null) {
    		specId = intent.getStringExtra("specId");
    	}

		nameEmptyTip = "";
        phoneEmptyTip = "请输入手机号码";
        addressEmptyTip = "请输入详细地址";
        arriveTimeEmptyTip = "请选择上门时间";
    }

    @Override
    protected void initViews(String savedInstanceState) {
        super.initViews(savedInstanceState);
        arriveTimeText = (TextView) findViewById(R.id.tv_arrivetime_createorder);
        contactsInput = (EditText) findViewById(R.id.et_contacts_createorder);
        contactPhoneInput = (EditText) findViewById(R.id.et_contactphone_createorder);
        contactAddressInput = (EditText) findViewById(R.id.et_contactaddress_createorder);
        orderRemarkInput = (EditText) findViewById(R.id.et_orderremark_createorder);

        TextView tips[] = new TextView[]{
        		(TextView) findViewById(R.id.tv_tiparrivetime_createorder),
                (TextView) findViewById(R.id.tv_tipnamae_createorder),
                (TextView) findViewById(R.id.tv_tipphone_createorder),
                (TextView) findViewById(R.id.tv_tipaddress_createorder),
        };

        int color = getResources().getColor(R.color.toolbar_color);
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
        for (int i = 0; i < keys.length; i++) {
			ForegroundColorSpan span = new ForegroundColorSpan(color);
        	int start = rd.indexOf(keys[i]);
        	if (start != -1) {
        		string.setSpan(span, start, start + keys[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        }
        reserveDescText.setText(string);

        if (shouldLoadDefaults()) {
			loadDefaults();
		}
    }
    
    @Override
    protected void setListeners() {
    	super.setListeners();
        arriveTimeText.setOnClickListener(new ArriveTimeClickListener(this));
        protocolText.setOnClickListener(new ProtocolClickListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        signButton.setOnClickListener(new SignClickListener(this));
    }
    
    @Override
    protected void handleReserveResult(ReserveResult reserveResult) {
        super.handleReserveResult(reserveResult);
        if (reserveResult != null) {
        	if (reserveResult.code == 200) {
	    		if (payMode == 2 && !TextUtils.isEmpty(reserveResult.order_sn) && reserveResult.order_amount > 0) {
	    			openPayConfirm(reserveResult.order_sn, reserveResult.order_amount);
	    		}
	    		onOrderCreated();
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
    
    final void openServiceAfterSale() {
    	Intent intent = new Intent(this, ServiceAfterSaleActivity.class);
    	intent.putExtra("title", "");
    	intent.putExtra("url", "http://203.0.113.10/portal.example/index.php?app=article&act=get_mmarticle");
    	startActivity(intent);
    }
    
}
