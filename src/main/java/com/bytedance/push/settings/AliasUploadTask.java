/*
 * Uploads a push alias to the server on a background executor and reports result codes through an
 * optional callback. run hands the work to PushExecutors, and the worker calls uploadAlias while
 * holding the AliasUploadTask class lock, so uploads from every instance run one at a time and
 * each one sees the alias stored by the one before. uploadAlias skips the network when the alias
 * matches the stored one. Otherwise it posts the app id, device id and alias as JSON, and it
 * stores the alias only when the response status is 0.
 */
package com.bytedance.push.settings;

import android.text.TextUtils;

import com.bytedance.common.push.utility.NetworkClient;
import com.bytedance.common.push.utility.thread.PushExecutors;
import com.bytedance.push.ICallback;
import com.ss.android.message.util.UrlUtils;
import com.ss.android.pushmanager.IMessageContext;
import com.ss.android.pushmanager.PushApiUrls;
import com.ss.android.pushmanager.PushCommonConstants;
import com.ss.android.pushmanager.app.MessageContextHolder;
import com.ss.android.pushmanager.app.PushConfigManager;
import com.ss.android.pushmanager.setting.PushSetting;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliasUploadTask implements Runnable {

    private final String alias;
    private final ICallback callback;

    public AliasUploadTask(String alias, ICallback callback) {
        this.alias = alias;
        this.callback = callback;
    }

    private void uploadAlias() {
        String oriAlias = PushSetting.getInstance().getAlias();
        int code;
        String msg;
        // TextUtils.equals treats two nulls as equal, so a null alias with no stored alias reports
        // code 0 without any request.
        if (TextUtils.equals(alias, oriAlias)) {
            code = 0;
            msg = "";
        } else {
            PushConfigManager.Configuration pushConfigure = PushConfigManager.getConfiguration();
            IMessageContext messageContext = null;
            try {
                messageContext = MessageContextHolder.getInstance().getMessageContext();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both the configuration and the message context must be available; if either is null,
            // or getting the context threw, the flow falls through to code 10.
            if (pushConfigure != null && messageContext != null) {
                Map<String, String> sIDs = new HashMap<>();
                PushSetting.getInstance().getSSIDs(sIDs);
                // The device id comes from the SSID map that PushSetting fills, and it may be null
                // if that map lacks the key.
                String deviceId = sIDs.get(PushCommonConstants.KEY_DEVICE_ID);
                Map<String, String> commonParams = pushConfigure.getCommonParams();
                String url = UrlUtils.addParams(PushApiUrls.getUrl("/bytepush/set_alias"), commonParams);
                JSONObject json = new JSONObject();
                try {
                    json.put("appid", messageContext.getAid());
                    json.put("did", deviceId);
                    json.put("alias", alias);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    String result = NetworkClient.getDefault().post(url, json.toString().getBytes(Charset.forName("UTF-8")), false,
                            "application/json; charset=utf-8",
                            false);
                    // An empty or null response is reported as code 12; a non-JSON body makes the
                    // JSONObject constructor throw, which the catch below reports as code 11.
                    if (TextUtils.isEmpty(result)) {
                        notifyResult(12, "服务异常");
                        return;
                    }
                    JSONObject resultJson = new JSONObject(result);
                    int statusCode = resultJson.optInt("status_code");
                    // A nonzero server status is forwarded unchanged with the server's message, so
                    // a status of 3 becomes onMessage(3, message).
                    if (statusCode != 0) {
                        notifyResult(statusCode, resultJson.optString("message"));
                        return;
                    }
                    // A successful upload is stored but not reported through the callback
                    PushSetting.getInstance().setAlias(alias);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(11, "网络异常，请求失败");
                }
                // Returning here keeps the code 10 fallback below for the case where push is not
                // initialized.
                return;
            }
            code = 10;
            msg = "请先初始化BDPush";
        }
        notifyResult(code, msg);
    }

    /**
     * With a null callback, every result, including errors, is silently dropped.
     */
    private void notifyResult(int code, String result) {
        if (callback != null) {
            callback.onMessage(code, result);
        }
    }

    @Override
    public void run() {
        PushExecutors.submitRunnable(new Runnable() {
            @Override
            public void run() {
                // Locking on the class object rather than the instance serializes uploads across
                // all AliasUploadTask objects.
                synchronized (AliasUploadTask.class) {
                    uploadAlias();
                }
            }
        });
    }
}
