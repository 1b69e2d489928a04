/*
 * Asks the server whether a phone number is free for registration and turns its JSON reply into
 * one of three callbacks on a single listener. checkMobile sends the request through the base
 * class, which later calls onConnectionRecieveData or onConnectionError. The listener should be
 * set before the reply arrives, because every callback is skipped while it is null.
 */
package com.android.baihong.http.manager;

import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.CheckMobileEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileManager extends BaseNetManager {
    
    private CheckMobileListener mListener;
    private static final String TAG = "CheckMobileManager";
    
    public static CheckMobileManager newInstance() {
        return new CheckMobileManager();
    }
    
    public void checkMobile(CheckMobileEntity entity) {
        sendRequest(entity);
    }
    
    public void setCheckMobileListener(CheckMobileListener listener) {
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
    
    /**
     * Reads "result": "1" means the number is already taken and becomes onFailure with a message
     * asking for another number. "0" becomes onSuccess with an empty message, and any other value
     * sends nothing. A reply without a "result" key throws JSONException, which is reported as
     * onError.
     */
    private void handleJson(JSONObject json) {
        try {
            String result = json.getString("result");
            if(mListener != null) {
                if(result.equals("1")) {
                    mListener.onFailure("该手机号已经被注册，请使用其他手机号注册");
                } else if(result.equals("0")) {
                    mListener.onSuccess("");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(mListener != null) {
                mListener.onError("获取数据出错");
            }
        }
    }
    
    public interface CheckMobileListener {
        public void onSuccess(String msg);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
