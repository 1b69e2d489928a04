/*
 * Submits a login and turns the JSON reply into success, failure or error callbacks. login sends
 * the request with a Context and a "logging in" progress text. The reply's "result" decides the
 * branch, and "rspMsg" supplies the message passed to the listener.
 */
package com.android.baihong.http.manager;

import android.content.Context;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.LoginEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager extends BaseNetManager {
    
    private LoginListener mListener;
    private static final String TAG = "LoginManager";
    
    public static LoginManager newInstance() {
        return new LoginManager();
    }
    
    public void login(LoginEntity entity, Context context) {
        sendRequest(entity, context, "登录中...", null);
    }
    
    public void setLoginListener(LoginListener listener) {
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
            mListener.onError(reason);
        }
    }
    
    private void handleJson(JSONObject json) {
        try {
            // Both keys are read before the listener check, so a reply missing either one goes
            // straight to onError.
            String result = json.getString("result");
            String rspMsg = json.getString("rspMsg");
            if(mListener != null) {
                // Here "1" means success, unlike the phone check, where "1" means the number is
                // taken. "0" is a failure, and any other value triggers no callback.
                if(result.equals("1")) {
                    // All three fields are required on success; if any is missing, JSONException
                    // skips onSuccess and onError is sent instead.
                    String memberId = json.getString("memberId");
                    String merchantId = json.getString("merchantId");
                    String cookie = json.getString("cookie");
                    mListener.onSuccess(rspMsg, memberId, merchantId, cookie);
                } else if(result.equals("0")) {
                    mListener.onFailure(rspMsg);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onError("获取数据出错");
            }
        }
    }
    
    public interface LoginListener {
        public void onSuccess(String msg, String memberId, String merchantId, String cookie);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
