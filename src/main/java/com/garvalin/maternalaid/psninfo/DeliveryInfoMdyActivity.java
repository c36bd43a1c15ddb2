/*
 * Adds or edits a receiver's delivery details. An optional DeliveryInfo parcel in the launching
 * Intent fills in the form and selects the modify title; without it, the screen uses the add
 * title. Submit hides the keyboard, checks the three text fields and copies them into fields. It
 * then sends them on a background AsyncTask. A result code of "503" updates the app-wide delivery
 * record and sets RESULT_OK; anything else shows a failure toast.
 */
package com.garvalin.maternalaid.psninfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.activity.AIDApplication;
import com.garvalin.maternalaid.activity.BaseToolbarRoboActivity;
import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.Result;
import com.garvalin.maternalaid.service.DataService;
import com.garvalin.maternalaid.util.T;

import roboguice.inject.InjectView;

/**
 * 收货人信息修改
 */
public class DeliveryInfoMdyActivity extends BaseToolbarRoboActivity {
    @InjectView(tag = "et_receiver_mdydeliveryinfo")
    private EditText etReceiver;
    @InjectView(tag = "et_contactphone_mdydeliveryinfo")
    private EditText etContactPhone;
    @InjectView(tag = "tv_area_mdydeliveryinfo")
    private TextView tvArea;
    @InjectView(tag = "et_address_mdydeliveryinfo")
    private EditText etAddress;
    @InjectView(tag = "btn_submit_mdydeliveryinfo")
    private Button btnSubmit;
    /**
     * Null means the screen is in add mode.
     */
    private DeliveryInfo deliveryInfo;
    /**
     * These three are written by checkCanSubmit and read by the task and by onFinishMdyReceiver.
     * They keep the values as submitted, even if the user edits the form while the task runs.
     */
    private String strConsignee;
    private String strContactPhone;
    private String strAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mdy_deliveryinfo);
        Intent data = getIntent();
        if (null != data) {
            deliveryInfo = (DeliveryInfo) data.getParcelableExtra("deliveryInfo");
        }
        // 如果为null就说明是添加
        String title;
        if (deliveryInfo == null) {
            title = getResources().getString(R.string.delivery_add);
        } else {
            title = getResources().getString(R.string.delivery_modify);
        }
        setupViewAddListener(title);
    }

    /**
     * Called before going back and before submitting, so the keyboard does not stay open over what
     * follows.
     */
    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etReceiver.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etContactPhone.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
    }

    @Override
    protected void setupView(String title) {
        super.setupView(title);
        // In add mode the fields keep their layout defaults. In edit mode an empty value is set to
        // "" explicitly.
        if (deliveryInfo != null) {
            if (TextUtils.isEmpty(deliveryInfo.consignee)) {
                etReceiver.setText("");
            } else {
                etReceiver.setText(deliveryInfo.consignee);
            }

            if (TextUtils.isEmpty(deliveryInfo.mobile)) {
                etContactPhone.setText("");
            } else {
                etContactPhone.setText(deliveryInfo.mobile);
            }

            // The area is display-only. checkCanSubmit never reads tvArea, so it is not part of
            // what is sent.
            if (TextUtils.isEmpty(deliveryInfo.district)) {
                tvArea.setText("");
            } else {
                tvArea.setText(deliveryInfo.district);
            }

            if (TextUtils.isEmpty(deliveryInfo.address)) {
                etAddress.setText("");
            } else {
                etAddress.setText(deliveryInfo.address);
            }
        }
    }

    @Override
    protected void onClickBtnBack() {
        hideSoftInput();
        super.onClickBtnBack();
    }

    private boolean checkCanSubmit() {
        strConsignee = etReceiver.getText().toString();
        strContactPhone = etContactPhone.getText().toString();
        strAddress = etAddress.getText().toString();
        // Whitespace-only input counts as empty, since "  " trims to "". The checks stop at the
        // first missing field, so only one toast shows. Accepted values are stored untrimmed.
        if (TextUtils.isEmpty(strConsignee) || TextUtils.isEmpty(strConsignee.trim())) {
            T.showShort(this, "请填写收货人");
            return false;
        } else if (TextUtils.isEmpty(strContactPhone) || TextUtils.isEmpty(strContactPhone.trim())) {
            T.showShort(this, "请填写联系电话");
            return false;
        } else if (TextUtils.isEmpty(strAddress) || TextUtils.isEmpty(strAddress.trim())) {
            T.showShort(this, "请填写收货地址");
            return false;
        } else {
            return true;
        }
    }

    private void execModifyReceiver() {
        UpdReceiverTask task = new UpdReceiverTask();
        // The order consignee, phone, address must match the indexes 0, 1 and 2 that
        // doInBackground reads.
        task.execute(strConsignee, strContactPhone, strAddress);
    }

    private void onFinishMdyReceiver(Result result) {
        if (result == null) {
            T.showShort(this, "修改收货信息失败");
        } else {
            // Only the code "503" counts as success. A null result and any other code both show
            // the failure toast. The screen stays open either way; setResult only fixes what the
            // caller receives when the activity finishes.
            if ("503".equals(result.getCode())) {
                T.showShort(this, "修改收货信息成功");
                // The cached record gets the exact strings that were submitted, with no trimming.
                AIDApplication.getInstance().setUserDelivery(strConsignee, strContactPhone, strAddress);
                setResult(RESULT_OK);
            } else {
                T.showShort(this, "修改收货信息失败");
            }
        }
    }

    @Override
    protected void addListener() {
        super.addListener();
        btnSubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideSoftInput();
                if (checkCanSubmit()) {
                    execModifyReceiver();
                }
            }
        });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground runs off it.
     * Because of this, the loading dialog and the toasts are handled only in the first two.
     */
    private class UpdReceiverTask extends AsyncTask<String, Void, Result> {
        @Override
        protected void onPreExecute() {
            showOnLoading();
        }

        @Override
        protected Result doInBackground(String... params) {
            // The second argument is passed as null, so the phone goes in third position and the
            // address in fourth.
            return DataService.modifyDeliveryInfo(params[0], null, params[1], params[2]);
        }

        @Override
        protected void onPostExecute(Result result) {
            dismissOnLoading();
            onFinishMdyReceiver(result);
        }
    }
}
