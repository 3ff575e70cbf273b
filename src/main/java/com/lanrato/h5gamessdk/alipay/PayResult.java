/*
 * Copies the three entries of an Alipay pay result map as they stand; a missing key leaves its
 * field null.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.Map;

/**
 * PayTask.payV2 返回结果：resultStatus、result、memo
 */
public class PayResult {

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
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

    @Override
    public String toString() {
        // Example output: resultStatus={9000};memo={};result={...}, with null printed for absent
        // entries.
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
