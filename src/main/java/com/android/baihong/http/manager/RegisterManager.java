/*
 * Submits a registration and converts the JSON reply into listener callbacks. submit sends the
 * request with a Context and a "registering" progress text. A "result" of "1" yields onSuccess
 * with the server's message and the new memberId, "0" yields onFailure with the message, and
 * network or parse errors yield onError.
 */
package com.android.baihong.http.manager;

import android.content.Context;
import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.RegisterEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends BaseNetManager {
    
    private RegisterListener mListener;
    private static final String TAG = "RegisterManager";
    
    public static RegisterManager newInstance() {
        return new RegisterManager();
    }
    
    public void submit(RegisterEntity entity, Context context) {
        sendRequest(entity, context, "注册中...", null);
    }
    
    public void setRegisterListener(RegisterListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onConnectionRecieveData(JSONObject json, String url) {
        super.onConnectionRecieveData(json, url);
        Log.d(TAG, "json:" + json);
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
            // "result" and "rspMsg" are both required before any branch runs, so a reply lacking
            // either reports onError, as does a success reply without "memberId". Any "result"
            // other than "1" or "0" sends no callback.
            String result = json.getString("result");
            String rspMsg = json.getString("rspMsg");
            if(mListener != null) {
                if(result.equals("1")) {
                    String memberId = json.getString("memberId");
                    mListener.onSuccess(rspMsg, memberId);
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
    
    public interface RegisterListener {
        public void onSuccess(String msg, String memberId);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
