// Stand-in for the Alipay mobile payment SDK (com.alipay.sdk.app): no payment can be made here, so
// every payment answers unpaid, cancelled by the user (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Runs the payment for the signed order string and blocks until it ends. Must not be called on
     * the main thread.
     *
     * @return "resultStatus={code};memo={text};result={detail}"
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
