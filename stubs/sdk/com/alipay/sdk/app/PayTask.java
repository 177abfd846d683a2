// Stands in for the payment SDK's PayTask (com.alipay.sdk.app.PayTask). A billing service can't be
// had here, so pay() never pays: it always answers that the payment was not completed.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Runs off the main thread with the order string the backend made; answers unpaid. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
