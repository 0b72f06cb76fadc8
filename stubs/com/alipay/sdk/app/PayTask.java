package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's PayTask (not served by the registry). Alipay is a billing service
 * and is not rebuilt: no Alipay app or server is reachable here, so payV2 always answers unpaid,
 * with the SDK's "user cancelled" status (resultStatus 6001), never the paid status 9000.
 */
public class PayTask {
    /** The status the SDK reports when the payment was not made. */
    private static final String STATUS_NOT_PAID = "6001";

    public PayTask(Activity activity) {
    }

    /** Answers the result map the app parses (resultStatus, result, memo): not paid. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", STATUS_NOT_PAID);
        result.put("result", "");
        result.put("memo", "Alipay is not available here: the order was not paid");
        return result;
    }
}
