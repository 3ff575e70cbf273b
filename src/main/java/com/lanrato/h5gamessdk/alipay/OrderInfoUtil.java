/*
 * Builds the Alipay parameter map from PayManager's app id and PID constants plus a target id.
 */
package com.lanrato.h5gamessdk.alipay;

import com.lanrato.h5gamessdk.manager.PayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝请求参数
 */
public class OrderInfoUtil {

    public static Map<String, String> buildOrderParamMap(String targetId, boolean rsa2) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", PayManager.alipay_APPID);
        params.put("pid", PayManager.alipay_PID);
        params.put("target_id", targetId);
        // rsa2 selects RSA2, otherwise RSA. Each call returns a fresh mutable HashMap.
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        return params;
    }
}
