/*
 * Asks the server to send an SMS verification code and reports the outcome with fixed messages.
 * submit sends the request without a Context. A "result" of "1" gives onSuccess with a "code sent"
 * message, and "0" gives onFailure with a "sending failed" message.
 */
package com.android.baihong.http.manager;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.SmsValidcodeEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsValidcodeManager extends BaseNetManager {
    
    private SmsValidcodeListener mListener;
    private static final String TAG = "SmsValidcodeManager";
    
    public static SmsValidcodeManager newInstance() {
        return new SmsValidcodeManager();
    }
    
    public void submit(SmsValidcodeEntity entity) {
        sendRequest(entity);
    }
    
    public void setSmsValidcodeListener(SmsValidcodeListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onConnectionRecieveData(JSONObject json, String url) {
        super.onConnectionRecieveData(json, url);
        handleJson(json);
    }
    
    @Override
    public void onConnectionError(int errorCode, String reason, String url) {
        super.onConnectionError(errorCode, reason, url);
        if(mListener != null) {
            // The network reason is replaced by the same fixed "sending error" text used for parse
            // errors, so the listener cannot tell the two cases apart.
            mListener.onError("短信验证码发送出错");
        }
    }
    
    private void handleJson(JSONObject json) {
        try {
            // Any other "result" value triggers no callback, and a missing key goes to onError
            // below.
            String result = json.getString("result");
            if(mListener != null) {
                if(result.equals("1")) {
                    mListener.onSuccess("短信验证码发送成功");
                } else if(result.equals("0")) {
                    mListener.onFailure("短信验证码发送失败");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onError("短信验证码发送出错");
            }
        }
    }
    
    public interface SmsValidcodeListener {
        public void onSuccess(String msg);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
