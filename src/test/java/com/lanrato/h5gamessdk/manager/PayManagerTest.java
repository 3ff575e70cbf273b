/*
 * Exercises PayManager's order and payment flow under Robolectric. The SDK posts to a
 * StandInServer that serves the URLs read from game.cfg and answers by fixed rules, such as age
 * limits tied to the token that passed the real-name check. Each SDK callback becomes a string in
 * results, so tests compare counts and text. Answers can arrive after a call returns, so tests
 * poll with waitFor, which also runs the main looper where callbacks, toasts and dialogs are
 * delivered. settle is for checking that nothing changed.
 */
package com.lanrato.h5gamessdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.R;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.callback.SDKCallback;
import com.lanrato.h5gamessdk.model.SQPayInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {

    /**
     * pay comes from getInstance and the pending list is reached through a static getter, so both
     * can carry state from one test to the next; that is why start and stop clear the list.
     */
    private final PayManager pay = PayManager.getInstance();
    /**
     * Filled only by the callback registered in start, in the order the SDK answers, as "onSuccess
     * <code>" or "onFailure <code> <msg>".
     */
    private final List<String> results = new ArrayList<>();
    private Activity activity;
    private StandInServer server;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built from the same game.cfg the SDK reads, so the URLs the SDK posts to are the ones
        // this server routes. It is stopped in stop so the next test can bind the port again.
        server = new StandInServer(SDKUtil.readPropertites(activity, "game.cfg"));
        SDKAppManager.getInstance().init(activity);
        CallbackManager.getInstance().setCallback(5, new SDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                results.add("onSuccess " + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                results.add("onFailure " + code + " " + msg);
            }
        });
        // PayTask's flag is static, so a test that set it to paid would otherwise make later
        // payments answer 9000.
        PayManager.getListPayInfo().clear();
        PayTask.setPaidForTest(false);
    }

    @After
    public void stop() {
        server.stop();
        PayManager.getListPayInfo().clear();
        pay.getPayResult(); // an empty list cancels the timer
    }

    /**
     * The JSON is Base64-encoded on one line (NO_WRAP) and then URL-encoded, so characters such as
     * '+', '/' and '=' survive as a query value.
     */
    static String payData(String sqOrderNo, String money) throws Exception {
        String json = new JSONObject().put("order_no", sqOrderNo).put("money", money).put("subject", "gems").toString();
        return URLEncoder.encode(Base64.encodeToString(json.getBytes(), Base64.NO_WRAP), "UTF-8");
    }

    private String cashierUrl(String sqOrderNo, String money, String token) throws Exception {
        // user_token is left out when token is null. The server keys real-name results by token,
        // so t1 and t2 act as two separate users.
        return "http://127.0.0.1:18765/cashier?payData=" + payData(sqOrderNo, money) + (token == null ? "" : "&user_token=" + token);
    }

    /**
     * Queues an order that pairs the game order number cpOrderNo with the cashier's sqOrderNo; the
     * money is always 6.00 and the token is always t1.
     */
    private void goPay(String cpOrderNo, String sqOrderNo) throws Exception {
        pay.setDistributePayData(new JSONObject().put("appid", "1001").put("uid", "u1").put("order_no", cpOrderNo)
                .put("money", "6.00").put("subject", "gems").toString());
        pay.goPay(cashierUrl(sqOrderNo, "6.00", "t1"));
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s in all), idling the main looper each round so
     * that answers posted there get delivered. The final assert checks once more, so a condition
     * met on the last round still passes.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("the SDK did not answer in 5 s", condition.getAsBoolean());
    }

    /** Waits out the requests in flight, so that none is missed. */
    private void settle() throws InterruptedException {
        // Used where a test expects no change. waitFor would pass at once on a condition that is
        // already true, so a fixed 300 ms pause lets late answers land before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String idNumber(int age) {
        // Builds the 18 characters the server checks: six digits, a yyyyMMdd birth date and four
        // more. The birth date is one day before the age-th birthday, so Period.between counts
        // exactly age years and the date is never after today. For example, age 12 makes the
        // server answer 10002.
        return "110101" + LocalDate.now().minusYears(age).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** Fills in and submits the real-name dialog that is showing. */
    private void submitRealName(int age) throws InterruptedException {
        // The dialog may appear only after a server answer, so the test waits for a showing dialog
        // instead of reading it at once.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sq_real_name_name)).setText("张三");
        ((EditText) dialog.findViewById(R.id.sq_real_name_id_number)).setText(idNumber(age));
        dialog.findViewById(R.id.sq_real_name_submit).performClick();
        // The dialog closing is taken as the sign that the real name was accepted; a refused
        // submit leaves it open.
        waitFor(() -> !dialog.isShowing());
    }

    private SQPayInfo pending() {
        return PayManager.getListPayInfo().get(0);
    }

    private HashMap<String, Object> resultRequest(String cpOrderNo) {
        HashMap<String, Object> request = new HashMap<>();
        request.put("order_no", cpOrderNo);
        request.put("money", "6.00");
        return request;
    }

    /**
     * Only the queued order and the started intent are checked: the cashier URL goes through
     * unchanged as the url extra, and the title is fixed.
     */
    @Test
    public void goPayQueuesTheOrderAndOpensTheCashier() throws Exception {
        goPay("CP1", "SQ1");

        assertEquals(1, PayManager.getListPayInfo().size());
        assertEquals("CP1", pending().getCpOrderId());
        assertEquals("SQ1", pending().getSqOrderId());
        assertEquals("6.00", pending().getMoney());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(cashierUrl("SQ1", "6.00", "t1"), intent.getStringExtra("url"));
        assertEquals("客户端储值", intent.getStringExtra("title"));
    }

    /**
     * The real-name step comes first because the server refuses orders for a token with no birth
     * date. The age of 30 stays clear of the under-18 limits.
     */
    @Test
    public void payWithSDKCreatesAndPaysTheAlipayOrder() throws Exception {
        goPay("CP1", "SQ1");
        AntiAddictionManager.getInstance().showRealNameAuthDialog(104, entryActionType -> { });
        submitRealName(30);

        // There is no money in payData here, so the test expects mMoney to come from the queued
        // SQ1 order, and that order to leave the list before any answer arrives.
        pay.payWithSDK(new JSONObject("{\"paymentType\":2,\"payData\":{\"order_no\":\"SQ1\"}}"));
        assertTrue(PayManager.getListPayInfo().isEmpty());
        assertEquals("6.00", PayManager.mMoney);
        waitFor(() -> results.size() == 1);
        // PayTask answers resultStatus 4000 while its flag is false, and the SDK is expected to
        // pass that status on as failure -10006 with error:4000 plus a toast.
        assertEquals("onFailure -10006 error:4000", results.get(0));
        assertEquals("订单支付失败，状态码：4000", ShadowToast.getTextOfLatestToast());

        PayTask.setPaidForTest(true);
        // The list is already empty, so mMoney takes the 1.00 from payData. With the flag set,
        // PayTask answers 9000, which is expected to come back as success 10000.
        pay.payWithSDK(new JSONObject("{\"paymentType\":2,\"payData\":{\"order_no\":\"SQ1\",\"money\":\"1.00\"}}"));
        assertEquals("1.00", PayManager.mMoney);
        waitFor(() -> results.size() == 2);
        assertEquals("onSuccess 10000", results.get(1));
    }

    /**
     * Steps run in order and share server state: the first step registers t1 as an adult, and the
     * second step reuses t1.
     */
    @Test
    public void createOrderRefusals() throws Exception {
        // -24: no real name yet; the submitted dialog creates the order again, which is then paid.
        pay.setPayUrl(cashierUrl("SQ1", "6.00", "t1"));
        pay.createOrder("alipay_app", "SQ1", "", "");
        submitRealName(30);
        waitFor(() -> results.size() == 1);
        assertEquals("onFailure -10006 error:4000", results.get(0));

        // Another code: the msg is toasted.
        pay.setPayUrl(cashierUrl("SQ2", "", "t1"));
        // Token t1 already passed as age 30, so the age checks pass and the empty money reaches
        // the server's field check, which answers -1.
        pay.createOrder("alipay_app", "SQ2", "", "");
        waitFor(() -> "订单号或金额为空".equals(ShadowToast.getTextOfLatestToast()));

        // 10001-10003: the tips dialog with the msg, and no callback.
        pay.setPayUrl(cashierUrl("SQ3", "6.00", "t2"));
        // Token t2 has no birth date yet, so -24 opens the dialog again. Age 12 falls between 8
        // and 16, so the server answers 10002.
        pay.createOrder("alipay_app", "SQ3", "", "");
        submitRealName(12);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("根据防沉迷规定，8至16周岁的用户单次充值不得超过50元",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The count staying at 1 after settle shows that the 10002 refusal produced no callback.
        settle();
        assertEquals(1, results.size());

        // A connection error.
        server.stop();
        // With the server stopped the request cannot connect; only the prefix is checked because
        // the server supplies no msg.
        pay.createOrder("alipay_app", "SQ3", "", "");
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("onFailure -10006 "));
    }

    @Test
    public void payResultPaidRemovesTheOrder() throws Exception {
        goPay("CP1", "SQ1");
        // The server looks up the order_no it is sent, and the game's order number is what gets
        // marked, so the SDK is expected to post CP1.
        server.markPaid("CP1");
        PayManager.mMoney = "1.00"; // an earlier Alipay order's amount
        // Clearing the log makes get(0) the report from this call. The test expects that report to
        // carry the queued order's 6.00, not the 1.00 left in mMoney.
        ShadowLog.clear();

        pay.getPayResult(payData("SQ1", "6.00"));
        waitFor(() -> results.size() == 1);
        assertEquals("onSuccess 10000", results.get(0));
        assertTrue(PayManager.getListPayInfo().isEmpty());
        assertEquals("reportPurchase money:6.00", ShadowLog.getLogsForTag("ThirdDataReportManager").get(0).msg);
    }

    @Test
    public void payResultUnpaidNotifiesOnceAndDropsTheOrderAtTheLimit() throws Exception {
        goPay("CP1", "SQ1");
        // Each call gets an unpaid answer. The request count is 1 after goPay and rises by one per
        // answer, so it reaches 6 after five answers.
        for (int answer = 1; answer <= 5; answer++) {
            final int count = answer + 1;
            pay.callbackPayResult(resultRequest("CP1"));
            waitFor(() -> pending().getRequestCount() == count);
        }
        assertTrue(pending().getRequestTime() > 0);
        // Five unpaid answers produce one failure callback, not five.
        assertEquals(List.of("onFailure -10006 订单未支付"), results);

        // The sixth unpaid answer removes the order without another callback.
        pay.callbackPayResult(resultRequest("CP1"));
        waitFor(() -> PayManager.getListPayInfo().isEmpty());
        assertEquals(1, results.size());
    }

    @Test
    public void payResultRefusalOrErrorReportsAndRemovesTheOrder() throws Exception {
        // A blank order number counts as missing on the server, which trims the value, so the
        // server answers -1. The order is then expected to be removed.
        goPay(" ", "SQ1");
        pay.callbackPayResult(resultRequest(" "));
        waitFor(() -> results.size() == 1);
        assertEquals("onFailure -10006 订单号为空", results.get(0));
        assertTrue(PayManager.getListPayInfo().isEmpty());

        goPay("CP2", "SQ2");
        // A connection failure is reported too and also removes the order, unlike an unpaid
        // answer, which keeps it.
        server.stop();
        pay.callbackPayResult(resultRequest("CP2"));
        waitFor(() -> results.size() == 2);
        assertTrue(results.get(1).startsWith("onFailure -10006 "));
        assertTrue(PayManager.getListPayInfo().isEmpty());
    }

    /**
     * Sets the queued order's count and last request time by hand, in seconds, to see when a
     * single poll sends a request.
     */
    @Test
    public void pollBacksOffMarksPastTheLimitAndStopsWhenEmpty() throws Exception {
        goPay("CP1", "SQ1");
        int now = (int) (System.currentTimeMillis() / 1000);
        // At count 2, a request sent 2 s ago is too recent, so nothing changes.
        pending().setRequestConunt(2);
        pending().setRequestTime(now - 2);
        pay.getPayResult();
        settle();
        assertEquals(2, pending().getRequestCount());

        // At 5 s ago the poll asks the server, which answers unpaid and raises the count to 3.
        pending().setRequestTime(now - 5);
        pay.getPayResult();
        waitFor(() -> pending().getRequestCount() == 3);

        // At count 7 the poll sends nothing, even with a request time of 0, and the order stays
        // queued.
        pending().setRequestConunt(7);
        pending().setRequestTime(0);
        pay.getPayResult();
        settle();
        assertEquals(7, pending().getRequestCount());
        assertEquals(1, PayManager.getListPayInfo().size());

        // timer is private, so reflection reads it to see whether polling is scheduled.
        java.lang.reflect.Field timer = PayManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        pay.getPayResult("");
        assertTrue(timer.get(pay) != null);
        PayManager.getListPayInfo().clear();
        // With the list now empty, the no-argument poll sets timer back to null.
        pay.getPayResult();
        assertNull(timer.get(pay));
    }

    /**
     * Relies on the SDKAppManager.init call in start, which the test expects to fill
     * UserInformation and to turn app pay on.
     */
    @Test
    public void initAndGoAppPay() throws Exception {
        assertEquals("com.lanrato.h5gamessdk", UserInformation.getInstance().getData_package_name());
        assertEquals("1001", UserInformation.getInstance().getData_c_game_id());
        assertTrue(pay.isSupportAppPay());

        ShadowLog.clear();
        pay.goAppPay(new JSONObject().put("app_id", "a1").put("original_id", "gh_1").put("prepay_id", "p1"));
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.equals("sendReq, req type = 19"))); // WXLaunchMiniProgram

        // Without prepay_id the SDK toasts a missing-parameter error instead of sending a request.
        pay.goAppPay(new JSONObject().put("app_id", "a1").put("original_id", "gh_1"));
        assertEquals("支付失败，缺少必要参数[-1]", ShadowToast.getTextOfLatestToast());

        pay.init(new ContextWrapper(null));
        assertFalse(pay.isSupportAppPay());
    }

    /**
     * A null context or an empty URL starts nothing. A title in the Bundle takes the place of the
     * title argument "t".
     */
    @Test
    public void startWebViewStartsOnlyWithAContextAndAUrl() {
        pay.startWebView(null, "http://127.0.0.1/", "t", null);
        pay.startWebView(activity, "", "t", null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Bundle data = new Bundle();
        data.putString("title", "活动");
        pay.startWebView(activity, "http://127.0.0.1/a", "t", data);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("活动", intent.getStringExtra("title"));
        assertEquals("http://127.0.0.1/a", intent.getStringExtra("url"));
    }
}
