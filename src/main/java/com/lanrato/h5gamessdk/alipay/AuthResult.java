/*
 * Pulls resultStatus and the result_code value out of an Alipay auth result map.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.Map;

/**
 * 支付宝授权结果；result 形如 success="true"&result_code="200"&...
 */
public class AuthResult {

    private String resultStatus;
    private String resultCode;

    /**
     * @param removeBrackets 是否去掉值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        // Without a result entry, resultCode stays null while resultStatus is still read.
        if (result == null) {
            return;
        }
        // If several result_code pairs appear, the last one wins. For example,
        // success="true"&result_code="200" gives "200" with its quotes.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // The length check stops a lone quote, which both starts and ends with a quote,
                // from being cut.
                if (removeBrackets && resultCode.length() >= 2
                        && resultCode.startsWith("\"") && resultCode.endsWith("\"")) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
