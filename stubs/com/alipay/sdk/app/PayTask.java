// Billing stand-in for the Alipay SDK's PayTask, which is not served: no payment service exists
// here, so every payment answers unpaid (6001) unless a test's own call sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result status of the next payment. */
    public static void setNextResultStatusForTest(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.d("PayTask", "order: " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", nextResultStatus == null ? "6001" : nextResultStatus);
        result.put("result", "");
        result.put("memo", nextResultStatus == null ? "no payment service" : "");
        nextResultStatus = null;
        return result;
    }
}
