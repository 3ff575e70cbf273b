/*
 * Runs the client side of in-game payment. goPay records a pending order, built from the game's
 * order data and the URL's encoded payData, and opens the payment web page. payWithSDK then asks
 * the server for an order, and through orderPay and alipayV2 it launches the Alipay client, whose
 * result comes back through mHandler. Pending orders sit in the static listPayInfo, which a Timer
 * polls through getPayResult, sending at most one result query per tick, with backoff, until
 * callbackPayResult settles the order. Calls must follow the order setDistributePayData, goPay,
 * then payWithSDK or getPayResult(String), because each step reads what the previous one stored; a
 * separate path opens a WeChat mini program for payment once init has registered an app id.
 */
package com.lanrato.h5gamessdk.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.alipay.AuthResult;
import com.lanrato.h5gamessdk.alipay.OrderInfoUtil;
import com.lanrato.h5gamessdk.alipay.PayResult;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 支付管理类，采用单例模式提供唯一支付实现
 * 
 * @ClassName: PayManager
 */
public class PayManager {

    private static final String TAG = "PayManager";

    // 支付宝商户信息
    // 商户PID
    public static final String alipay_PID = "";
    // 商户收款账号
    public static final String alipay_TARGET_ID = "";
    // 商户私钥RSA
    public static final String RSA2_PRIVATE = "";
    // 支付宝账户登录授权业务:入参pid值
    public static final String alipay_APPID = "";

    /**
     * Picks between the H5 and the client result URL in callbackPayResult; it changes only through
     * setFromH5.
     */
    private boolean isFromH5 = false;   // 是否H5 跳转进来的支付

    /**
     * Payment page URL kept by goPay. createOrder parses its payData and user_token query
     * parameters again, so it must be set before payWithSDK runs.
     */
    private String mPayUrl = "";

    private static final int SDK_H5PAY_FLAG = 0;
    /**
     * Values of Message.what that mHandler switches on; alipayV2 always sends SDK_PAY_FLAG, and
     * SDK_AUTH_FLAG selects the branch that only logs authorisation.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * payWithSDK's paymentType values; they share their numbers with the message flags above.
     */
    private static final int SDK_ALIPAY_FLAG = 2;
    private static final int SDK_WXPAY_FLAG = 1;

    /**
     * Created by initTimer but scheduled only by startTimer. cancelTimer discards both objects,
     * because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * goPay resets this to false each time it opens the payment page.
     */
    public boolean isGoPay = false;

    private static final int ORDER_RESP_CODE_NO_BIND_NO_LOGIN = -25; // 未登录或者未绑定手机号
    private static final int ORDER_RESP_CODE_NO_BIND_LOGIN = -24; // 登录未绑定手机号
    private static final int ORDER_RESP_CODE_AGE_LESS_8 = 10001; // 小于8周岁
    private static final int ORDER_RESP_CODE_AGE_8_AND_16 = 10002; // 8～16周岁
    private static final int ORDER_RESP_CODE_AGE_16_AND_18 = 10003; // 16～18周岁

    /**
     * This is static and shared. payWithSDK overwrites it for each Alipay order, and the Alipay
     * result handler reads it for purchase reporting.
     */
    static String mMoney;
    private static PayManager instance;

    /**
     * Orders waiting for a server-side result check. goPay adds to it; payWithSDK and the result
     * callbacks remove from it. An empty list makes the next timer tick cancel the timer. The timer
     * thread and the callers' threads each hold the PayManager lock while they use it.
     */
    private static List<SQPayInfo> listPayInfo = new ArrayList<>();

    /**
     * Guards startTimer so the one TimerTask is scheduled only once, since Timer.schedule throws
     * IllegalStateException for a task already scheduled; cancelTimer clears it.
     */
    private static boolean timerRun = false;
    /**
     * Limit on result queries per order. callbackPayResult drops an order on a pending reply once
     * its count has reached this, and getPayResult marks orders above it as finished without
     * querying them.
     */
    private static int mRequestCount = 6;

    private PayManager() {
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class. The thread that
     * first calls this also runs the constructor, so it is the thread whose looper mHandler is
     * bound to.
     */
    public static PayManager getInstance() {

        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    // 供同包的支付结果回调访问待查询订单列表
    static List<SQPayInfo> getListPayInfo() {
        return listPayInfo;
    }

    /**
     * Lets PayResultCallback read mRequestCount for its removal check.
     */
    static int getMaxRequestCount() {
        return mRequestCount;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    public void setFromH5(boolean fromH5) {
        isFromH5 = fromH5;
    }

    public String getPayUrl() {
        return mPayUrl;
    }

    public void setPayUrl(String mPayUrl) {
        this.mPayUrl = mPayUrl;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread running the
     * constructor, so that thread must have a looper. Alipay results posted from the pay thread
     * are handled there, not on the pay thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the map returned by PayTask.payV2; PayResult reads the status and
                    // the result text from it.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Logger.printLog(TAG, "支付成功 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);
                        // On success, callback slot 5 gets code 10000. Purchase reporting then
                        // uses the shared mMoney, which holds the money of the latest Alipay order
                        // set up by payWithSDK.
                        CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

                        // 数据上报
                        GDTReportManager.getInstance().reportGDTPayNumData();

                        GDTReportManager.getInstance().reportGDTPayData(mMoney);

                        ThirdDataReportManager.getInstance(null).reportPurchase(mMoney);

                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        Logger.printLog(TAG, "支付失败 resultStatus:" + resultStatus + " resultInfo:" + resultInfo);

                        // Each known status picks its own toast text and any other status gets the
                        // generic one. 6001 leaves the switch through break, so a cancel shows no
                        // toast and fires no failure callback.
                        String resultMsg = "";
                        if (resultStatus.equals("4000")) {
                            resultMsg = "订单支付失败";
                        } else if (resultStatus.equals("5000")) {
                            resultMsg = "订单重复请求";
                        } else if (resultStatus.equals("6001")) {
                            // 用户取消支付，不提示也不回调
                            break;
                        } else if (resultStatus.equals("6002")) {
                            resultMsg = "网络连接出错";
                        } else if (resultStatus.equals("6004")) {
                            resultMsg = "支付结果未知，请查看游戏到账情况";
                        } else if (resultStatus.equals("8000")) {
                            resultMsg = "正在处理中……";
                        } else {
                            resultMsg = "其它支付错误";
                        }

                        // The toast appends the raw status, and the failure callback gets -10006
                        // with "error:" plus the status, e.g. error:4000.
                        CommonUtils.showToast(SDKAppManager.getInstance().getContext(), resultMsg + "，状态码：" + resultStatus);
                        CallbackManager.getInstance().getCallback(5)
                            .onFailure(-10006, "error" + ":" + resultStatus);
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // The authorisation branch only logs its outcome; it fires no callback.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Logger.printLog(TAG, "授权成功");
                    } else {
                        // 其他状态值则为授权失败
                        Logger.printLog(TAG, "授权失败");

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付
     *
     * @Title: payV2
     */
    public void alipayV2(boolean rsa2, final String orderInfo) {
        String targetId = "";
        Map<String, String> params = OrderInfoUtil.buildOrderParamMap(targetId, rsa2);
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask is given the SDK context cast to Activity, so that context must be an
                // Activity. payV2 blocks until the Alipay flow ends, which is why it runs on its
                // own thread.
                final PayTask alipay = new PayTask((Activity) SDKAppManager.getInstance().getContext());// 调用支付接口
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.printLog(TAG, "msp" + result.toString());

                // The result map reaches mHandler as msg.obj, with what set to SDK_PAY_FLAG.
                final Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付接口，结果通过 mHandler 回到主线程
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // SDK内部支付接口
    public synchronized void payWithSDK(JSONObject paymentData) {

        // paymentType defaults to 0, which matches neither branch, so a missing type does nothing.
        // Type 1 only logs; only type 2 goes on to create an order.
        int paymentType = paymentData.optInt("paymentType", 0);
        JSONObject payData = paymentData.optJSONObject("payData");
        if (paymentType == SDK_WXPAY_FLAG) {
            Logger.printLog(TAG, "微信支付");
        } else  if (SDK_ALIPAY_FLAG == paymentType) {

            String paymentTypeStr = "alipay_app";

            // optString returns an empty string for missing keys, so the three ids passed to
            // createOrder are never null.
            String orderId = payData.optString("order_no");
            String envelopeId = payData.optString("envelope_id");
            String rebateId = payData.optString("rebate_id");

            mMoney = payData.optString("money");

            // Removes the first pending entry whose server order id equals orderId, so the timer
            // stops polling it. If the payload carried no money, the entry's money is copied into
            // mMoney first; e.g. money "" and an entry with money "6" leave mMoney as "6".
            for (int i = 0; i < listPayInfo.size(); i++) {
                if (listPayInfo.get(i).getSqOrderId().equals(orderId)) {
                    if (listPayInfo.size() != 0) {
                        if (mMoney.isEmpty()) {
                            mMoney = listPayInfo.get(i).getMoney();
                        }
                        listPayInfo.remove(i);
                    }
                    break;
                }
            }
            // createOrder builds most of its request from the payment URL stored by goPay; only
            // the terminal type and these three ids come from here.
            createOrder(paymentTypeStr, orderId, envelopeId, rebateId);
        }

    }

    // 跳转到h5 支付页面
    public synchronized void goPay(String url) {

        // payData is URL-decoded, Base64-decoded without line wrapping and parsed as JSON. Only
        // its order_no is used, as the server order id of the new entry.
        Uri payUri = Uri.parse(url);
        String str = payUri.getQueryParameter("payData");
        try {
            str = URLDecoder.decode(str, "UTF-8");

            byte[] decoded = Base64.decode(str.getBytes(), Base64.NO_WRAP);
            str = new String(decoded);

            JSONObject payData = new JSONObject(str);

            // Every other field of the entry comes from the game order JSON given earlier to
            // setDistributePayData, so that call must come before goPay.
            JSONObject cpOrderData = new JSONObject(distributePayData);

            SQPayInfo sqPayInfo = new SQPayInfo();
            sqPayInfo.setAppId(cpOrderData.optString("appid"));
            sqPayInfo.setUid(cpOrderData.optString("uid"));
            sqPayInfo.setGameId(cpOrderData.optString("gid"));
            sqPayInfo.setServerId(cpOrderData.optString("sid"));
            sqPayInfo.setServerName(cpOrderData.optString("sname"));
            sqPayInfo.setRoleId(cpOrderData.optString("actor_id"));
            sqPayInfo.setRoleName(cpOrderData.optString("actor_name"));
            sqPayInfo.setCpOrderId(cpOrderData.optString("order_no"));
            sqPayInfo.setMoney(cpOrderData.optString("money"));
            sqPayInfo.setSubject(cpOrderData.optString("subject"));
            sqPayInfo.setOrderTime(cpOrderData.optString("time"));
            sqPayInfo.setGameCoin(cpOrderData.optString("game_coin"));
            sqPayInfo.setProductId(cpOrderData.optString("product_id"));
            sqPayInfo.setReferer(cpOrderData.optString("referer"));
            sqPayInfo.setpData(cpOrderData.optString("pdata"));
            sqPayInfo.setExtData(cpOrderData.optString("ext"));
            sqPayInfo.setDeviceInfo(cpOrderData.optString("device_info"));
            sqPayInfo.setCpSign(cpOrderData.optString("sign"));

            sqPayInfo.setSqOrderId(payData.optString("order_no"));
            sqPayInfo.setIsSuccess(false);

            // The entry is added while goPay holds the instance lock, the same lock the timer's
            // getPayResult takes. If any parse step throws, nothing is added, but the timer is
            // still prepared and the page still opens.
            listPayInfo.add(sqPayInfo);

        } catch (Exception mException) {
            mException.printStackTrace();
        }

        // initTimer only creates the timer; polling starts later, when getPayResult(String) calls
        // startTimer.
        initTimer();
        setPayUrl(url);

        isGoPay = false;

        startWebView(SDKAppManager.getInstance().getContext(), url, "客户端储值", null);
    }

    private void initTimer() {
        // Creates a new pair only when both are null, so calls made while a timer exists reuse it.
        // Each tick runs getPayResult and logs any exception, because an uncaught one would end
        // the Timer thread.
        if (timer == null && timerTask == null) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        getPayResult();
                        Logger.printLog(TAG, " getPayResult type: " + ",timerTask :");
                    } catch (Exception mE) {
                        mE.printStackTrace();
                    }
                }
            };
        }
    }

    private void cancelTimer() {
        // Cancels the task and the timer and clears timerRun, so that a later initTimer and
        // startTimer can set up polling again.
        if (timer != null && timerTask != null) {
            timerTask.cancel();
            timerTask = null;

            timer.cancel();
            timer = null;
            timerRun = false;
        }
    }

    private void startTimer() {
        if (!timerRun && timer != null && timerTask != null) {
            timerRun = true;
            // The first tick comes after 2 seconds and the rest every 2 seconds, on the Timer's
            // own thread.
            timer.schedule(timerTask, 2000, 2000);
        }
    }

    /**
     * 启动一个内部webview
     *
     * @Title: startWebView
     */
    public void startWebView(Context activity, String url, String title, Bundle data) {

        // Starts nothing if there is no context or the URL is empty. Otherwise the url, the title
        // and any extras go to WebViewActivity.
        if (activity == null || StringVerifyUtil.isEmpty(url)) {
            return;
        }
        Logger.printLog(TAG, "pay startWebView url=" + url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (data != null) {
            intent.putExtras(data);
        }
        activity.startActivity(intent);
    }

    /**
     * Raw JSON of the game's order, read by goPay and kept until it is replaced.
     */
    private static String distributePayData = "";

    public void setDistributePayData(String data) {

        distributePayData = data;
    }

    /**
     * @Description: 请求sq服务器，获取订单号
     */
    public void createOrder(final String paymentTypeStr, final String orderId, final String envelopeId, final String rebateId) {
        // 请求sq服务器，获得订单号
        String url = UrlManager.getInstance().getUrlByName("SDK_CREATE_ORDER_URL");
        // If decoding the stored URL fails partway, the map stays partly filled and the request is
        // still sent with whatever was put in it.
        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();

        try {
            // Reads payData and user_token from the URL that goPay stored, decoding payData the
            // same way goPay does.
            Uri payUri = Uri.parse(getPayUrl());
            String str = payUri.getQueryParameter("payData");
            String mUserToken = payUri.getQueryParameter("user_token");
            str = URLDecoder.decode(str, "UTF-8");

            byte[] decoded = Base64.decode(str.getBytes(), Base64.NO_WRAP);
            str = new String(decoded);

            Logger.printLog(TAG, str);
            JSONObject payData = new JSONObject(str);

            requestHashMap.put("uid", payData.optString("uid"));
            requestHashMap.put("game_id", payData.optString("game_id"));
            requestHashMap.put("sid", payData.optString("sid"));
            requestHashMap.put("actor_id", payData.optString("actor_id"));

            requestHashMap.put("order_no", payData.optString("order_no"));
            requestHashMap.put("money", payData.optString("money"));
            requestHashMap.put("subject", payData.optString("subject"));
            requestHashMap.put("time", payData.optString("time"));
            requestHashMap.put("sign", payData.optString("sign"));
            requestHashMap.put("terminal", paymentTypeStr);
            requestHashMap.put("isclient", "1");
            requestHashMap.put("h5_tj_data", (new DeviceInfo()).getDeviceInfo());
            requestHashMap.put("token", mUserToken);
            requestHashMap.put("bid", UserInformation.getInstance().getData_package_name());
            requestHashMap.put("sdk_version", "3.12.1");
            requestHashMap.put("c_game_id", UserInformation.getInstance().getData_c_game_id());
            requestHashMap.put("product_id", payData.optString("product_id", ""));
            requestHashMap.put("rebate_id", rebateId);
            requestHashMap.put("envelope_id", envelopeId);
            requestHashMap.put("fx_c_game_id", UserInformation.getInstance().getData_fx_c_game_id());
            requestHashMap.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());

            // sqlg is sent as 1 or 0 according to AccountManager's isShowLogo.
            requestHashMap.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0);

            // 日志中不输出用户令牌
            HashMap<String, Object> logHashMap = new HashMap<String, Object>(requestHashMap);
            logHashMap.remove("token");
            Logger.printLog(TAG, logHashMap.toString());
        } catch (Exception mE) {
            mE.printStackTrace();
        }

        Context activity = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {

                Logger.printLog(TAG, " createOrder type: " + ",callbackSuccess:" + result.toString());
                int code = result.optInt("code");
                String msg = result.optString("msg", "");
                // Code 1 carries data.order_id, which goes straight to orderPay to fetch the
                // Alipay order string.
                if (1 == code) {
                    JSONObject data = result.optJSONObject("data");
                    final String order_id = data.optString("order_id");
                    Logger.printLog(TAG, " createOrder type: " + ",order_id:" + order_id);
                    //根据订单id去请求order_str
                    orderPay(order_id);
                } else{
                    switch(code){
                        case ORDER_RESP_CODE_NO_BIND_NO_LOGIN:// -25 未登录或没绑定手机号
                        case ORDER_RESP_CODE_NO_BIND_LOGIN:// -24 登录没绑定手机号
                            // Shows the real-name dialog with entry type 104. The same createOrder
                            // request is sent again only when the dialog is dismissed with
                            // entryActionType 1; any other dismissal drops the order.
                            AntiAddictionManager.getInstance()
                                    .showRealNameAuthDialog(104, new SQRealNameDialog.DialogDismissCallback() {
                                        @Override
                                        public void onDismiss(int entryActionType) {
                                            if (entryActionType == 1) {
                                                createOrder(paymentTypeStr, orderId, envelopeId, rebateId);
                                            }
                                        }
                                    });
                            break;
                        case ORDER_RESP_CODE_AGE_LESS_8:// 10001 小于8周岁
                        case ORDER_RESP_CODE_AGE_8_AND_16:// 10002 8-16岁未成年人玩家
                        case ORDER_RESP_CODE_AGE_16_AND_18:// 10003 16-18岁未成年人玩家
                            // The age bands show the server's msg in a tip dialog. Neither these
                            // cases nor the default toast fire a failure callback.
                            AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
                            break;
                        default:
                            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), msg);
                            break;

                    }

                }
            }

            @Override
            public void callbackError(String error) {
                // A transport error goes to callback slot 5 with -10006 and the error text.
                CallbackManager.getInstance().getCallback(5)
                    .onFailure(-10006, error);
            }
        };

        RequestModel model = new RequestModel(url, activity, requestHashMap, false);
        DoRequestUtils.doRequest(activity, callback, model);
    }

    /**
     * 订单支付
     *
     * @param order_id
     */
    public void orderPay(final String order_id) {
        // The request carries only the server order id. The reply's data string is handed
        // unchanged to alipayV2 as the order info, with rsa2 true.
        String url = UrlManager.getInstance().getUrlByName("SDK_PAY_APP_URL");
        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();

        try {
            requestHashMap.put("order_id", order_id);

        } catch (Exception mE) {
            mE.printStackTrace();
        }

        Context activity = SDKAppManager.getInstance().getContext();
        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {

                Logger.printLog(TAG, " orderPay type: " + ",callbackSuccess:" + result.toString());
                String data = result.optString("data");
                Logger.printLog(TAG, " orderPay type: " + ",data:" + data);

                // 拉起支付宝客户端支付
                alipayV2(true, data);
            }

            @Override
            public void callbackError(String error) {
                CallbackManager.getInstance().getCallback(5)
                        .onFailure(-10006, error);
            }
        };

        RequestModel model = new RequestModel(url, activity, requestHashMap, false);
        DoRequestUtils.doRequest(activity, callback, model);
    }

    /**
     * Sends one result query for the game order in requestHashMap and settles the matching
     * listPayInfo entry from the reply. A null map, or one without a non-empty order_no, sends
     * nothing, which is what happens when getPayResult(String) finds no matching entry. The map
     * must also hold money, since its toString is called.
     */
    public void callbackPayResult(HashMap<String, Object> requestHashMap) {

        final String finalOrderID;
        if (requestHashMap != null && !TextUtils.isEmpty((String) requestHashMap.get("order_no"))) {
            finalOrderID = requestHashMap.get("order_no").toString();

            // isFromH5 is read when the request is built, so it picks the H5 or the client result
            // endpoint for this query.
            String url = UrlManager.getInstance().getUrlByName(isFromH5 ? "SDK_PAY_H5_RESULT_URL" : "SDK_PAY_RESULT_URL");

            final String money = requestHashMap.get("money").toString();

            Context activity = SDKAppManager.getInstance().getContext();
            DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
                @Override
                public void callbackSuccess(JSONObject result) {
                    Logger.printLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackSuccess:" + result.toString());
                    String msg = result.optString("msg");
                    // Holding the instance lock keeps the timer's getPayResult from changing the
                    // list while this reply updates it. Entries are matched here by game order id,
                    // while goPay and payWithSDK use the server order id.
                    synchronized (PayManager.this) {
                        int delIndex = 0;
                        for (int i = 0; i < listPayInfo.size(); i++) {
                            if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                                delIndex = i;

                                break;
                            }
                        }

                        // Code 1 means paid: success callback, purchase reports with this order's
                        // money, then removal. Code 0 means still pending, and any other code is a
                        // final failure that also removes the entry.
                        if (listPayInfo.size() != 0) {
                            if (1 == result.optInt("code")) {
                                CallbackManager.getInstance().getCallback(5).onSuccess(10000, new Bundle());

                                // 数据上报
                                GDTReportManager.getInstance().reportGDTPayNumData();

                                GDTReportManager.getInstance().reportGDTPayData(money);

                                ThirdDataReportManager.getInstance(null).reportPurchase(money);

                                listPayInfo.get(delIndex).setIsSuccess(true);
                                listPayInfo.remove(delIndex);
                            } else if (result.optInt("code") == 0) {
                                // Each pending reply raises the count by one. At count 1 the time
                                // is stamped and the failure callback fires once; later pending
                                // replies stay silent. The entry is dropped when its count before
                                // this reply is at least mRequestCount, so the reply seen at count
                                // 6 removes it.
                                int currentRequestCount = listPayInfo.get(delIndex).getRequestCount();
                                if (currentRequestCount == 1) {
                                    listPayInfo.get(delIndex).setRequestTime((int) (System.currentTimeMillis() / 1000));

                                    CallbackManager.getInstance().getCallback(5)
                                            .onFailure(-10006, msg);
                                }
                                listPayInfo.get(delIndex).setRequestConunt(currentRequestCount + 1);
                                listPayInfo.get(delIndex).setIsSuccess(false);

                                if (currentRequestCount >= mRequestCount) {
                                    listPayInfo.remove(delIndex);
                                }
                            } else {
                                CallbackManager.getInstance().getCallback(5).onFailure(-10006, msg);
                                listPayInfo.get(delIndex).setIsSuccess(true);
                                listPayInfo.remove(delIndex);
                            }
                        }
                    }
                }

                @Override
                public void callbackError(String error) {
                    Logger.printErrorLog(TAG, " getPayResult isFromH5:" + isFromH5 + " ,callbackError: " + error);
                    // A transport error removes the first entry with this game order id, then
                    // reports the error to callback slot 5 with -10006.
                    synchronized (PayManager.this) {
                        for (int i = 0; i < listPayInfo.size(); i++) {
                            if (listPayInfo.get(i).getCpOrderId().equals(finalOrderID)) {
                                listPayInfo.get(i).setIsSuccess(true);
                                listPayInfo.remove(i);
                                break;
                            }
                        }
                    }
                    CallbackManager.getInstance().getCallback(5).onFailure(-10006, error);
                }
            };

            RequestModel model = new RequestModel(url, activity, requestHashMap, false);
            DoRequestUtils.doRequest(activity, callback, model);

        }
    }

    /**
     * Tick body of the timer. It cancels the timer once the list is empty; otherwise it sends the
     * result query for the first entry that is due. An entry whose count exceeds mRequestCount is
     * marked successful but left in the list, and an entry with count 0 is skipped.
     */
    public synchronized void getPayResult() {
        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();
        if (listPayInfo.size() == 0) {
            cancelTimer();
        } else {
            for (int numCount = 0; numCount < listPayInfo.size(); numCount++) {
                int currentRequestCount = listPayInfo.get(numCount).getRequestCount();
                if (currentRequestCount > mRequestCount) {
                    listPayInfo.get(numCount).setIsSuccess(true);

                } else if (currentRequestCount != 0) {

                    // Seconds since the epoch, truncated to int like the stamped request time it
                    // is compared with.
                    int currentTime = (int) (System.currentTimeMillis() / 1000);

                    // 按请求次数指数退避
                    int delayTime = (int) Math.pow(2, currentRequestCount);

                    // An entry is due when 2^count seconds have passed since the time stamped at
                    // count 1. For example, count 3 needs 8 seconds; since ticks come every 2
                    // seconds, the query goes out on the first tick at or after that.
                    int firstTime = (listPayInfo.get(numCount).getRequestTime());

                    if ((currentTime - firstTime) >= delayTime) {
                        try {
                            // The query map holds the stored game order fields, with the game
                            // order id sent as order_no.
                            requestHashMap.put("appid", listPayInfo.get(numCount).getAppId());
                            requestHashMap.put("uid", listPayInfo.get(numCount).getUid());
                            requestHashMap.put("game_id", listPayInfo.get(numCount).getGameId());
                            requestHashMap.put("sid", listPayInfo.get(numCount).getServerId());
                            requestHashMap.put("sname", listPayInfo.get(numCount).getServerName());
                            requestHashMap.put("actor_id", listPayInfo.get(numCount).getRoleId());
                            requestHashMap.put("actor_name", listPayInfo.get(numCount).getRoleName());
                            requestHashMap.put("game_coin", listPayInfo.get(numCount).getGameCoin());
                            requestHashMap.put("product_id", listPayInfo.get(numCount).getProductId());
                            requestHashMap.put("money", listPayInfo.get(numCount).getMoney());
                            requestHashMap.put("subject", listPayInfo.get(numCount).getSubject());
                            requestHashMap.put("order_no", listPayInfo.get(numCount).getCpOrderId());
                            requestHashMap.put("time", listPayInfo.get(numCount).getOrderTime());
                            requestHashMap.put("referer", listPayInfo.get(numCount).getReferer());
                            requestHashMap.put("pdata", listPayInfo.get(numCount).getpData());
                            requestHashMap.put("ext", listPayInfo.get(numCount).getExtData());
                            requestHashMap.put("sign", listPayInfo.get(numCount).getCpSign());
                            requestHashMap.put("device_info", listPayInfo.get(numCount).getDeviceInfo());
                        } catch (Exception mE) {
                            mE.printStackTrace();
                        }

                        callbackPayResult(requestHashMap);

                        // Only one query is sent per tick, so any other due entries wait for the
                        // following ticks.
                        break;
                    }
                }
            }

        }

    }

    /**
     * Sends an immediate result query for the order named by an encoded payData string, then
     * starts polling. The string is URL-decoded, Base64-decoded and parsed like goPay's payData,
     * and its order_no is matched against the server order ids.
     */
    public synchronized void getPayResult(String str) {

        String str1;

        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();

        try {
            str1 = URLDecoder.decode(str, "UTF-8");

            byte[] decoded = Base64.decode(str1.getBytes(), Base64.NO_WRAP);
            str1 = new String(decoded);

            Logger.printLog(TAG, " getPayResult2 type: " + ",payData:" + str1);

            JSONObject payData = new JSONObject(str1);

            String sqOrderID = payData.optString("order_no");

            for (int i = 0; i < listPayInfo.size(); i++) {

                if (sqOrderID.equals(listPayInfo.get(i).getSqOrderId())) {
                    requestHashMap.put("appid", listPayInfo.get(i).getAppId());
                    requestHashMap.put("uid", listPayInfo.get(i).getUid());
                    requestHashMap.put("game_id", listPayInfo.get(i).getGameId());
                    requestHashMap.put("sid", listPayInfo.get(i).getServerId());
                    requestHashMap.put("sname", listPayInfo.get(i).getServerName());
                    requestHashMap.put("actor_id", listPayInfo.get(i).getRoleId());
                    requestHashMap.put("actor_name", listPayInfo.get(i).getRoleName());
                    requestHashMap.put("game_coin", listPayInfo.get(i).getGameCoin());
                    requestHashMap.put("product_id", listPayInfo.get(i).getProductId());
                    requestHashMap.put("money", listPayInfo.get(i).getMoney());
                    requestHashMap.put("subject", listPayInfo.get(i).getSubject());
                    requestHashMap.put("order_no", listPayInfo.get(i).getCpOrderId());
                    requestHashMap.put("time", listPayInfo.get(i).getOrderTime());
                    requestHashMap.put("referer", listPayInfo.get(i).getReferer());
                    requestHashMap.put("pdata", listPayInfo.get(i).getpData());
                    requestHashMap.put("ext", listPayInfo.get(i).getExtData());
                    requestHashMap.put("sign", listPayInfo.get(i).getCpSign());
                    requestHashMap.put("device_info", listPayInfo.get(i).getDeviceInfo());

                    break;
                }
            }

        } catch (Exception mException) {
            mException.printStackTrace();
        }

        // With no match or a decode failure the map stays empty and callbackPayResult sends
        // nothing, but startTimer still runs.
        callbackPayResult(requestHashMap);
        startTimer();
    }


    /**
     * Created only when init finds a WeChat pay app id; goAppPay refuses to run while it is null.
     */
    private IWXAPI api;
    /**
     * Property key read from game.cfg; an empty value turns app payment off.
     */
    private static final String WX_PAY_APPID = "WX_PAY_APPID";
    public static String APP_ID = "";
    private boolean isSupportAppPay = false;	// 微信是否支持app内小程序支付

    /**
     * Must run before goAppPay. A missing or empty id leaves api and APP_ID as they were and sets
     * isSupportAppPay to false.
     */
    public void init(Context mainactivity) {
        Logger.printLog(TAG, "PayManager init");
        String appId = SDKUtil.readPropertites(mainactivity, "game.cfg").getProperty(WX_PAY_APPID, "");
        Logger.printDebugLog(TAG, "PayManager init,appid:" + appId);
        if (TextUtils.isEmpty(appId)) {
            isSupportAppPay = false;
            return;
        }
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(mainactivity, appId, false);
        // 将该app注册到微信
        api.registerApp(appId);
        isSupportAppPay = true;
        APP_ID = appId;
    }

    public boolean isSupportAppPay() {
        return isSupportAppPay;
    }

    public void goAppPay(final JSONObject order){
        Logger.printLog(TAG, "goAppPay()");
        if (!isSupportAppPay()) {
            Logger.printErrorLog(TAG, "AppPay not support! goAppPay fail!");
            return;
        }
        if (null == api) {
            Logger.printErrorLog(TAG, "wx api not init! goAppPay fail!");
            return;
        }

        if (null == order) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "App支付参数为空");
            return;
        }
        // The launch request is always sent on the main thread. From any other thread the work is
        // posted to a main-looper Handler and runs after this method returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler mainHanlder = new Handler(Looper.getMainLooper());
            mainHanlder.post(new Runnable() {
                @Override
                public void run() {
                    doAppRealPay(order);
                }
            });
        } else {
            doAppRealPay(order);
        }
    }

    private void doAppRealPay(final JSONObject order){
        Logger.printLog(TAG, "goAppPay() doAppRealPay:"+ (order == null?"":order.toString()));
        String appId = order.optString("app_id", "");
        String originalId = order.optString("original_id", "");
        String prePayId = order.optString("prepay_id", "");
        // app_id, original_id and prepay_id are all required; if any is missing a toast shows and
        // nothing is sent.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(prePayId)
                || TextUtils.isEmpty(originalId)) {
            CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "支付失败，缺少必要参数[-1]");
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // The mini program page receives the app id and the prepay id as query parameters, e.g.
        // pages/index/index?appId=A&prepayId=P.
        String path = "pages/index/index?appId=" + appId + "&prepayId=" + prePayId;
        req.userName = originalId; // 填小程序原始id
        req.path = path;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }




}
