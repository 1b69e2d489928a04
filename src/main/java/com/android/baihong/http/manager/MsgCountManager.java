/*
 * Requests a message count and hands it to the listener as an int. Only a "result" of "1" produces
 * a callback. A "0" reply, a parse error and a network error are printed or passed to the base
 * class without reaching the listener, because the listener interface has only onSuccess.
 */
package com.android.baihong.http.manager;

import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.MsgCountEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgCountManager extends BaseNetManager {
    
    private MsgCountListener mListener;
    private static final String TAG = "MsgCountManager";
    
    public static MsgCountManager newInstance() {
        return new MsgCountManager();
    }
    
    public void submit(MsgCountEntity entity) {
        sendRequest(entity);
    }
    
    public void setMsgCountListener(MsgCountListener listener) {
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
    }
    
    private void handleJson(JSONObject json) {
        try {
            String result = json.getString("result");
            if(mListener != null) {
                if(result.equals("1")) {
                    // The count arrives as a string, so "5" becomes 5. A missing "count" key
                    // throws JSONException, which is only printed.
                    int count = Integer.parseInt(json.getString("count"));
                    mListener.onSuccess(count);
                } else if(result.equals("0")) {
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public interface MsgCountListener {
        public void onSuccess(int count);
    }
}
