/*
 * Drives one payment from the game's side under Robolectric and prints what the SDK shows along
 * the way. The test builds an Activity, starts the SDK with it, and registers a callback in slot 5
 * that counts every answer, success or failure, in results. It then calls PayManager in a fixed
 * order: distribute data, cashier URL, payWithSDK, and finally the result query. Each step that
 * answers asynchronously is followed by waitFor, which pumps the main looper until results reaches
 * the expected count.
 */
package com.lanrato.h5gamessdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.R;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.callback.SDKCallback;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/**
 * The game's side of a payment, run under Robolectric (mvn -Pexample test): start the SDK, pay an
 * order through Alipay after the real-name dialog, then ask for its result.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    /**
     * Counts callback answers of either kind. waitFor compares it with 1 and then 2, so the steps
     * must run in this order.
     */
    private int results = 0;
    /**
     * Last toast text printed. getTextOfLatestToast keeps returning the same toast, so this lets
     * waitFor print each new text once.
     */
    private String lastToast = null;

    @Test
    public void pay() throws Exception {
        // setup() takes the Activity through create, start and resume, so it is ready to serve as
        // the SDK's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Sends Android log output to stdout, so SDK log lines appear between the printed steps.
        ShadowLog.stream = System.out;
        // The server object is created before init and stopped in the finally block, so a
        // timed-out wait still stops it.
        StandInServer server = new StandInServer(SDKUtil.readPropertites(activity, "game.cfg"));
        try {
            // Must come before every PayManager call below. It stores the Activity that the
            // real-name dialog and toasts are shown on.
            SDKAppManager.getInstance().init(activity);
            // Both methods increment results, so the waits below count answers without regard to
            // whether they succeeded.
            CallbackManager.getInstance().setCallback(5, new SDKCallback() {
                @Override
                public void onSuccess(int code, Bundle data) {
                    System.out.println("onSuccess: " + code);
                    results++;
                }

                @Override
                public void onFailure(int code, String msg) {
                    System.out.println("onFailure: " + code + " " + msg);
                    results++;
                }
            });

            PayManager.getInstance().setDistributePayData(new JSONObject().put("appid", "1001").put("uid", "u1")
                    .put("gid", "1001").put("sid", "s1").put("actor_id", "r1").put("order_no", "CP1001")
                    .put("money", "6.00").put("subject", "60 gems").put("time", "1765500000").toString());
            // The cashier URL's payData names the SDK server's order, SQ1001, for the game's CP1001.
            String payData = URLEncoder.encode(Base64.encodeToString(new JSONObject().put("order_no", "SQ1001")
                    .put("money", "6.00").put("subject", "60 gems").toString().getBytes(), Base64.NO_WRAP), "UTF-8");
            // The payData value is Base64 without line breaks and is then URL-encoded. Base64 can
            // contain +, / and =, which would otherwise be altered in a query string.
            PayManager.getInstance().goPay("http://127.0.0.1:18765/cashier?payData=" + payData + "&user_token=t1");
            // Requires goPay to have started an Activity. Otherwise getNextStartedActivity returns
            // null and getExtras throws.
            System.out.println("started: " + shadowOf(activity).getNextStartedActivity().getExtras());

            // The real-name dialog appears asynchronously, so the dialog is only looked up after
            // waitFor sees it.
            PayManager.getInstance().payWithSDK(new JSONObject("{\"paymentType\":2,\"payData\":{\"order_no\":\"CP1001\"}}"));
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            System.out.println("dialog: " + ((TextView) dialog.findViewById(android.R.id.title)).getText());
            ((EditText) dialog.findViewById(R.id.sq_real_name_name)).setText("张三");
            ((EditText) dialog.findViewById(R.id.sq_real_name_id_number)).setText("110101199001011234");
            // performClick runs the dialog's submit, which posts the form on a worker thread. The
            // answer arrives through the looper that waitFor pumps.
            dialog.findViewById(R.id.sq_real_name_submit).performClick();
            waitFor(() -> results == 1);

            // Passes the same URL-encoded payData value that went into the cashier URL.
            PayManager.getInstance().getPayResult(payData);
            waitFor(() -> results == 2);
        } finally {
            server.stop();
        }
    }

    /** Runs the main looper, printing each new toast, until the condition holds. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s named in the error, plus the time spent
        // idling.
        for (int i = 0; i < 500; i++) {
            // Runs all work posted to the main thread, including DoRequestUtils callbacks and
            // dialog shows.
            shadowOf(Looper.getMainLooper()).idle();
            String toast = ShadowToast.getTextOfLatestToast();
            // Only a change of text is printed. Two toasts in a row with identical text print
            // once.
            if (toast != null && !toast.equals(lastToast)) {
                System.out.println("toast: " + toast);
                lastToast = toast;
            }
            // The condition is checked after idling, so work posted since the previous round is
            // counted.
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the SDK did not answer in 10 s");
    }
}
