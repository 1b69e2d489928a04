package com.android.baihong.http.manager;

import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.VersionEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager extends BaseNetManager {
    
    private VersionListener mListener;
    private static final String TAG = "VersionManager";
    
    public static VersionManager newInstance() {
        return new VersionManager();
    }
    
    public void submit(VersionEntity entity) {
        sendRequest(entity);
    }
    
    public void setVersionListener(VersionListener listener) {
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
                    int versionCode = Integer.parseInt(json.getString("versionCode"));
                    mListener.onSuccess(versionCode, json.getString("url"));
                } else if(result.equals("0")) {
                    
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public interface VersionListener {
        public void onSuccess(int versionCode, String url);
    }
}
