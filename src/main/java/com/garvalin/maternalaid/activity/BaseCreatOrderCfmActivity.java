/*
 * Lets a logged-in user book the service on the current page and add it to favourites, through a
 * confirmation dialog and a date-time picker dialog. preInit loads the user, the toast texts and
 * two response handlers, then builds both dialogs. showCreateOrderDlg pre-fills the contact fields
 * from the user's saved delivery info. The OK button validates the four required fields and calls
 * createOrder, which sends the reservation through DataService. The reply goes to
 * onFinishCreateOrder and then handleReserveResult. specId and orderType are sent as they stand
 * and are never assigned here.
 */
package com.garvalin.maternalaid.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.bean.CodeContent;
import com.garvalin.maternalaid.bean.DeliveryInfo;
import com.garvalin.maternalaid.bean.ReserveResult;
import com.garvalin.maternalaid.bean.User;
import com.garvalin.maternalaid.nursesrv.service.DataService;
import com.garvalin.maternalaid.service.DataResponse;
import com.garvalin.maternalaid.util.DateUtil;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.T;
import com.garvalin.maternalaid.widget.time.DateTimeWheel;
import com.garvalin.maternalaid.widget.time.JudgeDate;
import com.garvalin.maternalaid.widget.time.ScreenInfo;
import com.garvalin.maternalaid.net.JsonParse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class BaseCreatOrderCfmActivity extends BaseToolbarRoboActivity {
    private Dialog orderCreateConfirmDlg;
    private Dialog timePickerDlg;
    private View timepickerview;
    private DateTimeWheel dateTimeWheel;
    protected EditText etContacts;
    protected EditText etContactPhone;
    protected EditText etContactAddress;
    protected EditText etOrderRemark;
    protected TextView tvArriveTime;

    protected String specId;

    /**
     * smft is built from this value when the object is constructed. A later reassignment reaches
     * JudgeDate and the timestamp conversion in createOrder, but not smft's parsing and
     * formatting.
     */
    protected String dateTimeFormat = "yyyy-MM-dd HH:mm";
    private SimpleDateFormat smft = new SimpleDateFormat(dateTimeFormat);

    /**
     * Read once in preInit, so a login that happens later is not seen by createOrder or
     * assembleDeliveryInfo.
     */
    private User userInfo;
    private DataResponse reservateResponse;
    /** 收藏(详情页右上角按钮)的应答 */
    protected DataResponse favoriteResponse;
    /**
     * These four toast texts stay null if getResources() returned null in preInit; the two order
     * texts below fall back to "".
     */
    protected String toastContacts;
    protected String toastPhone;
    protected String toastAddress;
    protected String toastArriveTime;
    private int paddingGap;

    private String toastOrderSuccess = "";
    private String toastOrderFail = "";

    protected String orderType;

    @Override
    protected void preInit() {
        super.preInit();

        userInfo = AIDApplication.getInstance().getUser_2();

        Resources res = getResources();
        if(res != null) {
            toastOrderSuccess = res.getString(R.string.orderservice_success);
            toastOrderFail = res.getString(R.string.orderservice_fail);
            toastContacts = res.getString(R.string.enter_contacts);
            toastPhone = res.getString(R.string.enter_contactphone);
            toastAddress = res.getString(R.string.enter_contactaddress);
            toastArriveTime = res.getString(R.string.enter_arrivetime);
        }

        favoriteResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // The parsed result may be null; onFinishAddFavorite treats null as a failure.
                onFinishAddFavorite(JsonParse.parseCodeContent(response));
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                T.showShort(BaseCreatOrderCfmActivity.this, "收藏失败");
            }
        };

        reservateResponse = new DataResponse() {
            @Override
            public void onResponse(String response) {
                super.onResponse(response);
                // Both stay null when the reply is empty or Gson throws. onFinishCreateOrder then
                // shows the failure toast, and handleReserveResult receives null.
                CodeContent codeEntity = null;
                ReserveResult reserveResult = null;
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    try {
                        // The same JSON is read twice: once for the status code and message, and
                        // once for the order number and amount fields.
                        codeEntity = gson.fromJson(response, CodeContent.class);
                        reserveResult = gson.fromJson(response, ReserveResult.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The toast is shown before subclasses see the order number.
                onFinishCreateOrder(codeEntity);
                handleReserveResult(reserveResult);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // No toast on a network error; only the base DataResponse handling runs.
                super.onErrorResponse(error);

            }
        };

        // Both dialogs and the protected EditText fields exist only after this call.
        // showCreateOrderDlg and checkConfirmDlg rely on preInit having run.
        createOrderConfirmDlg();
    }

    private void createOrderConfirmDlg() {
        // A 20dp side inset converted to pixels. With the transparent background and MATCH_PARENT
        // width below, this leaves a visible margin on each side.
        paddingGap = DensityUtil.dip2px(this, 20);

        orderCreateConfirmDlg = new Dialog(this);
        orderCreateConfirmDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        orderCreateConfirmDlg.setContentView(R.layout.dialog_creatorder_confirm);
        Window dialogWindow = orderCreateConfirmDlg.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.getDecorView().setPadding(paddingGap, 0, paddingGap, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // Looked up on the dialog, not the activity, because these views live in the dialog's
        // layout; subclasses reach them through the protected fields.
        etContacts = (EditText) orderCreateConfirmDlg.findViewById(R.id.et_contacts_createorder);
        etContactPhone = (EditText) orderCreateConfirmDlg.findViewById(R.id.et_contactphone_createorder);
        etContactAddress = (EditText) orderCreateConfirmDlg.findViewById(R.id.et_contactaddress_createorder);
        tvArriveTime = (TextView) orderCreateConfirmDlg.findViewById(R.id.tv_arrivetime_createorder);

        etOrderRemark = (EditText) orderCreateConfirmDlg.findViewById(R.id.et_orderremark_createorder);

        Button btnOk = (Button) orderCreateConfirmDlg.findViewById(R.id.btn_ok_createorder);
        ImageView ivClose = (ImageView) orderCreateConfirmDlg.findViewById(R.id.btn_close_createorder);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes and the request is sent only when validation passes; otherwise
                // it stays open with the toast for the first missing field.
                if(checkConfirmDlg()) {
                    orderCreateConfirmDlg.dismiss();
                    createOrder();
                }
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderCreateConfirmDlg.dismiss();
            }
        });

        // Built here so the arrive-time field can open the picker straight away.
        createTimePickerDlg();

        tvArriveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePickerDlg();
            }
        });
    }

    /**
     * Hides the keyboard first, then checks contacts, phone, address and arrive time in that
     * order, showing only the first missing one. Whitespace-only text counts as empty; for
     * example, contacts "  " shows toastContacts and returns false. The remark is optional.
     */
    protected boolean checkConfirmDlg() {
        clearEditTextFocus();

        boolean isOk = false;
        if(etContacts.getText().toString() == null || "".equals(etContacts.getText().toString().trim())) {
            T.showShort(this, toastContacts);
        } else if(etContactPhone.getText().toString() == null || "".equals(etContactPhone.getText().toString().trim())) {
            T.showShort(this, toastPhone);
        } else if(etContactAddress.getText().toString() == null || "".equals(etContactAddress.getText().toString().trim())) {
            T.showShort(this, toastAddress);
        } else if(tvArriveTime.getText().toString() == null || "".equals(tvArriveTime.getText().toString().trim())) {
            T.showShort(this, toastArriveTime);
        } else {
            isOk = true;
        }

        return isOk;
    }

    protected void showCreateOrderDlg() {
        // hasLogin already shows the log-in toast, so this just returns.
        if(!hasLogin()) {
            return;
        }

        if(orderCreateConfirmDlg != null) {
            // Runs on every show, so any saved delivery value that is present overwrites whatever
            // the user typed last time.
            assembleDeliveryInfo();
            orderCreateConfirmDlg.show();
        }
    }

    /**
     * Consignee and phone are set only when non-null. The address joins country, province, city,
     * district and address in that order with no separators, skipping nulls. For example, province
     * "A", city "B" and address "C" give "ABC"; all null gives an empty field.
     */
    protected void assembleDeliveryInfo() {
        if(userInfo != null) {
            DeliveryInfo info = userInfo.delivery_info;
            if(info != null) {
                if(etContacts != null && info.consignee != null) {
                    etContacts.setText(info.consignee);
                }
                if(etContactPhone != null && info.mobile != null) {
                    etContactPhone.setText(info.mobile);
                }
                if(etContactAddress != null) {
                    StringBuilder sb = new StringBuilder();
                    if(info.country != null) {
                        sb.append(info.country);
                    }
                    if(info.province != null) {
                        sb.append(info.province);
                    }
                    if(info.city != null) {
                        sb.append(info.city);
                    }
                    if(info.district != null) {
                        sb.append(info.district);
                    }
                    if(info.address != null) {
                        sb.append(info.address);
                    }
                    if(sb.toString() != null) {
                        etContactAddress.setText(sb.toString());
                    }
                }
            }
        }
    }

    // 在弹出date time picker之前
    private String onPreShowTimePickerDlg() {
        // Empty text makes showTimePickerDlg fall back to the current time.
        String showTime = "";
        if(tvArriveTime.getText() != null) {
            showTime = tvArriveTime.getText().toString();
        }

        return showTime;
    }

    protected void createOrder() {
        //生成订单
        String remark = null;
        // A blank or whitespace-only remark is sent as null rather than as an empty string.
        if(etOrderRemark.getText() != null) {
            remark = etOrderRemark.getText().toString();
        }
        if(TextUtils.isEmpty(remark) || TextUtils.isEmpty(remark.trim())) {
            remark = null;
        }

        // The arrive-time text is converted with dateTimeFormat, and userInfo.user_name is read
        // directly, so userInfo must be non-null here.
        DataService.createReserveOrder(DateUtil.getPHPCurrTimestamp(tvArriveTime.getText().toString(), dateTimeFormat),
                userInfo.user_name, etContacts.getText().toString(), etContactPhone.getText().toString(),
                etContactAddress.getText().toString(), specId, remark, orderType, volley, reservateResponse);
    }

    /**
     * 确认时选择的时间必须在当前时间之后
     */
    private void createTimePickerDlg() {
        // Inflated without a parent because it becomes the dialog's content view.
        timepickerview = LayoutInflater.from(this).inflate(R.layout.dialog_datetimepicker, null);

        Resources res = getResources();
        if(res != null) {
            timepickerview.setBackgroundColor(res.getColor(R.color.white));
        }

        ScreenInfo screenInfo = new ScreenInfo(this);
        dateTimeWheel = new DateTimeWheel(timepickerview);
        dateTimeWheel.setYearCanCircle(false);
        dateTimeWheel.screenheight = screenInfo.getHeight();
        timePickerDlg = new Dialog(this, R.style.Theme_AppCompat_Dialog_Alert);
        timePickerDlg.setContentView(timepickerview);
        // Outside touches don't close it; only Cancel, or OK with a valid time, dismisses it.
        timePickerDlg.setCanceledOnTouchOutside(false);

        // Shadows the field with the same 20dp value.
        int paddingGap = DensityUtil.dip2px(this, 20);
        Window dialogWindow = timePickerDlg.getWindow();
        dialogWindow.getDecorView().setPadding(paddingGap, 0, paddingGap, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width =  ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        Button btnCancel = (Button) timepickerview.findViewById(R.id.btn_cancel);
        Button btnOk = (Button) timepickerview.findViewById(R.id.btn_ok);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDlg.dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String wheelTime = dateTimeWheel.getTime();
                try {
                    // The wheel text is parsed with smft and reformatted, so the field always
                    // shows the dateTimeFormat pattern. A ParseException is only logged, and the
                    // dialog stays open.
                    Date selectDate = new Date(smft.parse(wheelTime).getTime());
                    Date curDate = new Date();
                    // Strictly later than now is required; a time equal to now is rejected with
                    // the toast.
                    if(selectDate.after(curDate)) {
                        String showTime = smft.format(selectDate);
                        onDateTimeCheck(showTime);
                        timePickerDlg.dismiss();
                    } else {
                        T.showShort(BaseCreatOrderCfmActivity.this, "选择的时间要在当前时间之后");
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void showTimePickerDlg() {
        // Guards against use before preInit built the picker.
        if(dateTimeWheel == null) {
            createTimePickerDlg();
        }

        String time = onPreShowTimePickerDlg();
        // Falls back to now when the field is empty or not in dateTimeFormat.
        if (!JudgeDate.isDate(time, dateTimeFormat)) {
            time = smft.format(new Date());
        }

        GregorianCalendar calendar = new GregorianCalendar();
        try {
            // GregorianCalendar() starts at the current time, so a parse failure leaves the wheel
            // at now.
            calendar.setTime(smft.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based and is passed to the wheel as is.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        // The wheel spans only the starting year and the next. For example, a field showing a time
        // in year Y gives a range of Y to Y+1.
        dateTimeWheel.setSTART_YEAR(year);
        dateTimeWheel.setEND_YEAR(year + 1);
        dateTimeWheel.initDateTimePicker(year, month, day, hour, min);

        timePickerDlg.show();
    }

    /**
     * Called only after the picked time has passed the after-now check; subclasses may override it
     * to react to the choice.
     */
    protected void onDateTimeCheck(String dateTime) {
        if(tvArriveTime != null) {
            tvArriveTime.setText(dateTime);
        }
    }

    protected void onFinishCreateOrder(CodeContent result) {
        // A null result means an empty reply or a failed parse.
        if(result == null) {
            T.showShort(this, toastOrderFail);
            return;
        }

        // Only code 200 counts as success. In either case a server message takes precedence over
        // the local text.
        if(result.code == 200) {
            if(result.msg != null) {
                T.showShort(this, result.msg);
            } else {
                T.showShort(this, toastOrderSuccess);
            }
        } else {
            if(result.msg != null) {
                T.showShort(this, result.msg);

            } else {
                T.showShort(this, toastOrderFail);
            }
        }
    }

    /**
     * 预约单的单号和金额(order_sn, order_amount), 在onFinishCreateOrder之后
     */
    protected void handleReserveResult(ReserveResult reserveResult) {
    }

    /**
     * Clears focus and hides the soft keyboard for each field that exists. The flags value 0
     * requests no special hide behaviour.
     */
    private void clearEditTextFocus() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm != null) {
            if(etContacts != null) {
                etContacts.clearFocus();
                imm.hideSoftInputFromWindow(etContacts.getWindowToken(), 0);
            }

            if(etContactPhone != null) {
                etContactPhone.clearFocus();
                imm.hideSoftInputFromWindow(etContactPhone.getWindowToken(), 0);
            }

            if(etContactAddress != null) {
                etContactAddress.clearFocus();
                imm.hideSoftInputFromWindow(etContactAddress.getWindowToken(), 0);
            }

            if(etOrderRemark != null) {
                etOrderRemark.clearFocus();
                imm.hideSoftInputFromWindow(etOrderRemark.getWindowToken(), 0);
            }
        }
    }

    @Override
    protected void onClickBtnRight1() {
        // 收藏
        if (hasLogin() && !favoriteResponse.isLoading()) {
            favoriteResponse.setIsLoading(true);
            addFavorite();
        }
    }

    /**
     * 发出本页服务的收藏请求，回复交给 favoriteResponse
     */
    protected void addFavorite() {
    }

    /**
     * Success swaps the button icon to the collected image. Otherwise msg wins over message, which
     * wins over the fixed text. For example, code 500 with msg null and message "x" shows "x".
     */
    private void onFinishAddFavorite(CodeContent result) {
        if (result != null && result.code == 200) {
            T.showShort(this, "收藏成功");
            btnTopRgh1.setBackgroundDrawable(getResources().getDrawable(R.mipmap.has_collected));
        } else if (result != null && result.msg != null) {
            T.showShort(this, result.msg);
        } else if (result != null && result.message != null) {
            T.showShort(this, result.message);
        } else {
            T.showShort(this, "收藏失败");
        }
    }
}
