/*
 * Dialog built in code with a name field, an ID-number field and a submit button; submitting posts
 * both values to the SDK_REAL_NAME_URL endpoint through DoRequestUtils. A reply with code 1 sets
 * status to 1 and dismisses the dialog. Any other reply, or a request error, shows a toast and
 * leaves the form open. Whatever closes the dialog, the dismiss listener hands the current status
 * to the callback, so the caller sees 1 after success and 0 otherwise.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.lanrato.h5gamessdk.manager.UrlManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * 实名认证弹窗：填写真实姓名和身份证号并提交
 */
public class SQRealNameDialog extends Dialog {
    private static final String TAG = "SQRealNameDialog";

    /**
     * Receives 1 when authentication succeeded before the dialog closed, and 0 in every other
     * case.
     */
    public interface DialogDismissCallback {
        void onDismiss(int status);
    }

    private final DialogDismissCallback callback;
    private EditText nameEdit;
    private EditText idCardEdit;
    /**
     * Starts at 0; only the success reply sets it to 1, and it is read when the dialog dismisses.
     */
    private int status = 0;

    public SQRealNameDialog(Context context, boolean canClose, DialogDismissCallback callback) {
        super(context);
        this.callback = callback;
        // With canClose false, neither the back key nor a touch outside cancels the dialog, so
        // from the UI only a successful submit closes it.
        setCancelable(canClose);
        // Registered in the constructor so that every way of closing, cancellation included,
        // reports the status.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SQRealNameDialog.this.callback.onDismiss(status);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("实名认证");
        // The tests reach the views by position (0 name, 1 ID number, 2 submit), so reordering the
        // addView calls breaks them.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        nameEdit = new EditText(getContext());
        nameEdit.setHint("请输入真实姓名");
        idCardEdit = new EditText(getContext());
        idCardEdit.setHint("请输入身份证号");
        Button submit = new Button(getContext());
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(nameEdit);
        layout.addView(idCardEdit);
        layout.addView(submit);
        setContentView(layout);
    }

    private void submit() {
        // Both inputs are trimmed, so a field holding only whitespace counts as empty.
        String realName = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Missing input stops here with a toast, and no request is sent.
        if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idCard)) {
            CommonUtils.showToast(getContext(), "请填写真实姓名和身份证号");
            return;
        }
        HashMap<String, Object> requestHashMap = new HashMap<>();
        requestHashMap.put("real_name", realName);
        requestHashMap.put("id_card", idCard);
        // Read from game.cfg on each submit. A missing key makes the request fail, and the failure
        // shows up as a callbackError toast.
        String url = UrlManager.getInstance().getUrlByName("SDK_REAL_NAME_URL");
        DoRequestUtils.doRequest(getContext(), new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Logger.printLog(TAG, "realName callbackSuccess:" + paramObject.toString());
                // optInt returns 0 when code is missing or not numeric, so such replies take the
                // toast branch.
                if (paramObject.optInt("code") == 1) {
                    // Set before dismiss because the dismiss listener reads status and would
                    // otherwise report 0.
                    status = 1;
                    dismiss();
                } else {
                    CommonUtils.showToast(getContext(), paramObject.optString("msg"));
                }
            }

            @Override
            public void callbackError(String paramString) {
                // Shows the transport error text, such as HTTP 500, and keeps the form open so the
                // user can submit again.
                CommonUtils.showToast(getContext(), paramString);
            }
        }, new RequestModel(url, getContext(), requestHashMap, false));
    }
}
