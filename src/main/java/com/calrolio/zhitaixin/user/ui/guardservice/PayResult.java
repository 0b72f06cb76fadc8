package com.calrolio.zhitaixin.user.ui.guardservice;

import java.util.Map;

/**
 * The result of an Alipay payV2 call: its map read into the three values the pay screens check
 * ("9000" in resultStatus means paid; memo is the text shown otherwise).
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
