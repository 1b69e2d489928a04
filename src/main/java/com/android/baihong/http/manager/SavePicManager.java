/*
 * Sends a picture-save request built from a SavePicEntity, without a Context. The reply is logged
 * and its "result" key is read; a missing key throws JSONException, which is only printed. Network
 * errors go to the base class alone and do not reach the listener.
 */
package com.android.baihong.http.manager;

import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.SavePicEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SavePicManager extends BaseNetManager {
    
    private SavePicListener mListener;
    private static final String TAG = "SavePicManager";
    
    public static SavePicManager newInstance() {
        return new SavePicManager();
    }
    
    public void submit(SavePicEntity entity) {
        sendRequest(entity);
    }
    
    public void setSavePicListener(SavePicListener listener) {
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
                
                } else if(result.equals("0")) {
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Callback type held in mListener; its single method takes an int result.
     */
    public interface SavePicListener {
        public void onSuccess(int result);
    }
}
