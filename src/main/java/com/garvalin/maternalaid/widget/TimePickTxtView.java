/*
 * Text view that shows a committed HH:mm time and opens a two-wheel hour and minute dialog when
 * tapped. The dialog is built once during construction from attributes. Each time it opens, the
 * wheels are first moved to the committed time, so an earlier cancelled choice is not carried
 * over. OK commits the wheel values either at once or only when OnTimePickCheckListener returns
 * true, and then updates the text; setTime and resetCurrTime change the committed time directly.
 */
package com.garvalin.maternalaid.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garvalin.maternalaid.R;
import com.garvalin.maternalaid.util.DensityUtil;
import com.garvalin.maternalaid.util.ScreenUtils;
import com.garvalin.maternalaid.widget.time.NumericWheelAdapter;
import com.garvalin.maternalaid.widget.time.WheelView;

import java.util.Calendar;
import java.util.Date;

/**
 * Description:继承自TextView,通过输入HH:mm的时间,选择对应的时间
 */
public class TimePickTxtView extends TextView {
    private Dialog dlgTimeChoose;
    private WheelView wv_hours;
    private WheelView wv_mins;
    private String dlgTitle;
    private OnTimePickCheckListener onTimePickCheckListener;
    private String labelHour = "时";
    private String labelMinute = "分";
    public int screenheight;
    private boolean showLabel;// 是否显示时分label侧文字说明
    private boolean cyclicMinute, cyclicHour;
    /**
     * Committed time; wheel positions only become these values when OK accepts them.
     */
    private int currHour, currMinute;

    public TimePickTxtView(Context context) {
        super(context);
        init(context, null);
    }

    public TimePickTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TimePickTxtView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // screenheight is filled from ScreenUtils.getScreenWidth and sizes the wheel text.
        screenheight = ScreenUtils.getScreenWidth(context);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TimePickTxtView);
        // Attribute 2 is the starting hour (default 10), 3 the minute (default 0) and 0 the dialog
        // title. They must be read before createTimeChooseDlg, which uses the title and the start
        // time.
        currHour = ta.getInt(2, 10);
        currMinute = ta.getInt(3, 0);
        dlgTitle = ta.getString(0);

        ta.recycle();

        createTimeChooseDlg();
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The wheels are reset to the committed time on each open; a tap while the dialog
                // is showing does nothing.
                if (null != dlgTimeChoose && !dlgTimeChoose.isShowing()) {
                    wv_hours.setCurrentItem(currHour);
                    wv_mins.setCurrentItem(currMinute);
                    dlgTimeChoose.show();
                }
            }
        });
    }

    public void resetCurrTime(){
        // Uses the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        currHour = calendar.get(Calendar.HOUR_OF_DAY);
        currMinute = calendar.get(Calendar.MINUTE);
        setText(getTime());
    }

    public void setTime(int hour, int minute){
        // Out-of-range values are clamped, not rejected. Example: setTime(25, -3) shows 23:00.
        if(hour < 0){
            currHour = 0;
        }else if(hour > 23){
            currHour = 23;
        }else {
            currHour = hour;
        }
        if(minute < 0){
            currMinute = 0;
        }else if(minute > 59){
            currMinute = 59;
        }else {
            currMinute = minute;
        }

        setText(getTime());
    }

    public void setOnTimePickCheckListener(OnTimePickCheckListener onTimePickCheckListener) {
        this.onTimePickCheckListener = onTimePickCheckListener;
    }

    public interface OnTimePickCheckListener {
        /**
         * 时间选择后
         * @param hour 小时
         * @param minute 分钟
         * @return 返回false 维持当前时间不进行TIme控件时间更新,返回true,时间更新
         */
        boolean onTimePickCheck(int hour, int minute);
    }

    /**
     * 创建时间选择器
     */
    public void createTimeChooseDlg() {
        // Calling this again builds a new dialog and new wheels and replaces the old references.
        if (null != getContext()) {
            dlgTimeChoose = new Dialog(getContext(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            View timepickerview = LayoutInflater.from(getContext()).inflate(R.layout.dlg_hourmin_picker, null);
            dlgTimeChoose.setContentView(timepickerview);
            dlgTimeChoose.setCanceledOnTouchOutside(false);
            TextView tvTitle = (TextView) timepickerview.findViewById(R.id.tvtitle_dlghourmin_picker);

            if (!TextUtils.isEmpty(dlgTitle))
                tvTitle.setText(dlgTitle);
            Button btnCancel = (Button) timepickerview.findViewById(R.id.btncancel_dlghourmin_picker);
            Button btnOk = (Button) timepickerview.findViewById(R.id.btnok_dlghourmin_picker);
            btnCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dlgTimeChoose.dismiss();
                }
            });

            btnOk.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a check listener, the wheel values are committed and the dialog
                    // closes.
                    if (null == onTimePickCheckListener){
                        currHour = wv_hours.getCurrentItem();
                        currMinute = wv_mins.getCurrentItem();
                        setText(getTime());
                        dlgTimeChoose.dismiss();
                        return;
                    }
                    // With a listener, a false result leaves the dialog open and the committed
                    // time unchanged, so the user can choose again or cancel.
                    boolean needsetText = onTimePickCheckListener.onTimePickCheck(wv_hours.getCurrentItem(),
                            wv_mins.getCurrentItem());
                    if (needsetText) {
                        currHour = wv_hours.getCurrentItem();
                        currMinute = wv_mins.getCurrentItem();
                        setText(getTime());
                        dlgTimeChoose.dismiss();
                    }

                }
            });

            wv_hours = (WheelView) timepickerview.findViewById(R.id.wvhour_dlghourmin_picker);
            wv_mins = (WheelView) timepickerview.findViewById(R.id.wvmin_dlghourmin_picker);
            wv_hours.setVisibleItems(5);
            wv_mins.setVisibleItems(5);

            // Both adapters start at 0, so a wheel's item index equals its value. That is why
            // getCurrentItem is stored directly as the hour or minute.
            wv_hours.setAdapter(new NumericWheelAdapter(0, 23));
            wv_hours.setCyclic(cyclicHour);
            if (showLabel)
                wv_hours.setLabel(labelHour);
            wv_hours.setCurrentItem(currHour);
            wv_mins.setAdapter(new NumericWheelAdapter(0, 59));
            wv_mins.setCyclic(cyclicMinute);
            if (showLabel)
                wv_mins.setLabel(labelMinute);
            wv_mins.setCurrentItem(currMinute);
            // Integer division runs first. Example: 1080 gives 10 × 5 = 50, and 1079 gives the
            // same 50.
            int textSize = (screenheight / 100) * 5;
            wv_hours.TEXT_SIZE = textSize;
            wv_mins.TEXT_SIZE = textSize;
            Window win = dlgTimeChoose.getWindow();
            win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            win.setBackgroundDrawableResource(android.R.color.transparent);
            int margin_20 = DensityUtil.dip2px(getContext(), 20);
            // 20 dp of side padding on the decor view, combined with a MATCH_PARENT width, makes
            // the dialog span the screen minus those margins.
            win.getDecorView().setPadding(margin_20, 0, margin_20, 0);

            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);

            // Shows the starting time, replacing any text set before.
            setText(getTime());
        }
    }


    /**
     * Returns the committed time (the one shown), not the wheel position.
     */
    public int getHour() {
        return currHour;
    }

    public int getMinute() {
        return currMinute;
    }

    /**
     * Pads each part to two digits. Example: 9 and 5 give "09:05".
     */
    public String getTime() {
        StringBuffer sb = new StringBuffer();
        if (currHour < 10)
            sb.append("0");
        sb.append(Integer.toString(currHour));
        sb.append(":");
        if (currMinute < 10)
            sb.append("0");
        sb.append(Integer.toString(currMinute));
        return sb.toString();
    }
}
