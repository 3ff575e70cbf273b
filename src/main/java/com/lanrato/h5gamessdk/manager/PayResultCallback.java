/*
 * Handles the server's reply to a payment-result query for one game order, finding the entry by
 * game order id in PayManager's pending list through its package accessors. Code 1 fires the
 * success callback, reports the purchase with the stored money and removes the entry. Code 0
 * counts another pending reply: it stamps the time and notifies failure at count 1, and drops the
 * entry once the count reaches PayManager's limit. Any other code, or a transport error, reports
 * failure and removes the entry.
 */
package com.lanrato.h5gamessdk.manager;

import android.os.Bundle;

import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

/**
 * 支付结果查询请求的回调
 */
class PayResultCallback implements DataCallback<JSONObject> {

    final Object owner;
    final String finalOrderId;
    final String money;

    PayResultCallback(Object owner, String finalOrderId, String money) {
        this.owner = owner;
        this.finalOrderId = finalOrderId;
        this.money = money;
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        Logger.printLog("PayManager", " getPayResult type: " + ",callbackSuccess:" + result.toString());
        String msg = result.optString("msg");
        // The search is by game order id, so the finalOrderId given at construction must be the
        // game's order_no.
        int delIndex = 0;
        for (int i = 0; i<PayManager.getListPayInfo().size();i++) {
            if (PayManager.getListPayInfo().get(i).getCpOrderId().equals(finalOrderId)) {
                delIndex = i;
                break;
            }
        }

        if (PayManager.getListPayInfo().size() != 0) {
            if (1 == result.optInt("code")) {
                CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

                // 数据上报
                GDTReportManager.getInstance().reportGDTPayNumData();

                GDTReportManager.getInstance().reportGDTPayData(money);

                ThirdDataReportManager.getInstance(null).reportPurchase(money);
                PayManager.getListPayInfo().get(delIndex).setIsSuccess(true);
                PayManager.getListPayInfo().remove(delIndex);

            } else if (result.optInt("code") == 0) {
                // Follows the same pending rule as PayManager.callbackPayResult. Count 1 stamps
                // the time and notifies failure once, and a count at or above getMaxRequestCount,
                // which is 6, removes the entry.
                int currentRequestCount = PayManager.getListPayInfo().get(delIndex).getRequestCount();
                if (currentRequestCount == 1) {
                    PayManager.getListPayInfo().get(delIndex).setRequestTime((int) (System.currentTimeMillis() / 1000));

                    CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                }
                PayManager.getListPayInfo().get(delIndex).setRequestConunt(currentRequestCount + 1);
                PayManager.getListPayInfo().get(delIndex).setIsSuccess(false);

                if (currentRequestCount >= PayManager.getMaxRequestCount()) {
                    PayManager.getListPayInfo().remove(delIndex);
                }
            } else {
                CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                PayManager.getListPayInfo().get(delIndex).setIsSuccess(true);
                PayManager.getListPayInfo().remove(delIndex);
            }
        }
    }

    @Override
    public void callbackError(String error) {
        Logger.printErrorLog("PayManager", " getPayResult type: " + ",callbackError: " + error);
        // Removes only the first entry with this game order id before reporting the error.
        for (int i = 0; i<PayManager.getListPayInfo().size();i++) {
            if (PayManager.getListPayInfo().get(i).getCpOrderId().equals(finalOrderId)) {
                PayManager.getListPayInfo().get(i).setIsSuccess(true);
                PayManager.getListPayInfo().remove(i);
                break;
            }
        }

        CallbackManager.getInstance().getCallback(5).onFailure(-10006, error);
    }
}
