/*
 * Collects a real name and an ID number, then posts them with the user token and entry type to
 * SDK_REAL_NAME_URL. It reports how the dialog closed through the constructor's dismiss listener,
 * which forwards entryActionType. That value stays 0 unless the server answers code 1, so closing
 * by back key or cancel reports 0. The answer comes through DoRequestUtils on the main thread,
 * where dismissing and toasting are allowed.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.R;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.UrlManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 实名认证弹窗：提交成功后以 entryActionType 1 关闭，直接关闭为 0
 */
public class SQRealNameDialog extends Dialog {

    private static final String TAG = "SQRealNameDialog";

    public interface DialogDismissCallback {
        void onDismiss(int entryActionType);
    }

    /**
     * Sent unchanged as entry_type with each submission.
     */
    private final int entryType;
    /**
     * Written only on the success path, before dismiss, so the listener reads 1 there.
     */
    private int entryActionType = 0;

    public SQRealNameDialog(Context context, int entryType, final DialogDismissCallback callback) {
        super(context);
        this.entryType = entryType;
        // The listener fires on every dismissal path, including cancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onDismiss(entryActionType);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("实名认证");
        // The layout must contain the three ids looked up here and in submit, or findViewById
        // returns null.
        setContentView(R.layout.sq_real_name_dialog);
        findViewById(R.id.sq_real_name_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Both inputs are trimmed, so whitespace-only text counts as empty and no request is sent.
        String name = ((EditText) findViewById(R.id.sq_real_name_name)).getText().toString().trim();
        String idNumber = ((EditText) findViewById(R.id.sq_real_name_id_number)).getText().toString().trim();
        if (name.isEmpty()) {
            CommonUtils.showToast(getContext(), "请输入真实姓名");
            return;
        }
        if (idNumber.isEmpty()) {
            CommonUtils.showToast(getContext(), "请输入身份证号");
            return;
        }
        HashMap<String, Object> requestHashMap = new HashMap<String, Object>();
        // The token is the user_token query parameter of PayManager's pay URL. If it is absent,
        // the map holds null, which the form body sends as the text null.
        requestHashMap.put("token", Uri.parse(PayManager.getInstance().getPayUrl()).getQueryParameter("user_token"));
        requestHashMap.put("real_name", name);
        requestHashMap.put("id_number", idNumber);
        // entryType is boxed here, and the form sends it through String.valueOf; for example, 2
        // becomes entry_type=2.
        requestHashMap.put("entry_type", entryType);

        DataCallback<JSONObject> callback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                Logger.printLog(TAG, " realName callbackSuccess:" + result.optInt("code"));
                // optInt gives 0 when code is absent or not a number, so such answers take the
                // toast path. optString gives an empty toast when msg is absent.
                if (1 == result.optInt("code")) {
                    entryActionType = 1;
                    dismiss();
                } else {
                    CommonUtils.showToast(getContext(), result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                // Network, HTTP and JSON errors show their message, and the dialog stays open for
                // another try.
                CommonUtils.showToast(getContext(), error);
            }
        };
        // An absent SDK_REAL_NAME_URL gives an empty URL. That fails inside DoRequestUtils.post
        // and comes back through callbackError.
        String url = UrlManager.getInstance().getUrlByName("SDK_REAL_NAME_URL");
        // submit returns as soon as the request thread starts; the answer arrives later on the
        // main thread.
        DoRequestUtils.doRequest(getContext(), callback, new RequestModel(url, getContext(), requestHashMap, false));
    }
}
