/*
 * Fetches a user's profile summary (name, face picture, favorites, points, advance) and passes it
 * to the listener as strings. submit sends the request without a Context. The JSON reply is
 * logged, its "result" picks the branch and its "rspMsg" is passed along with either outcome,
 * while network errors are forwarded to onError with their reason.
 */
package com.android.baihong.http.manager;

import android.util.Log;

import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.UserQueryEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQueryManager extends BaseNetManager {
    
    private UserQueryListener mListener;
    private static final String TAG = "UserQueryManager";
    
    public static UserQueryManager newInstance() {
        return new UserQueryManager();
    }
    
    public void submit(UserQueryEntity entity) {
        sendRequest(entity);
    }
    
    public void setUserQueryListener(UserQueryListener listener) {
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
            // Both keys must exist before the listener is even checked, and a missing one leads to
            // onError.
            String result = json.getString("result");
            String rspMsg = json.getString("rspMsg");
            if(mListener != null) {
                if(result.equals("1")) {
                    // On "1" all five fields are required and kept as strings, so numeric values
                    // such as points arrive unconverted. A single missing field skips onSuccess
                    // and sends onError. "0" gives onFailure, and other values send nothing.
                    String userName = json.getString("userName");
                    String facePic = json.getString("facePic");
                    String myFavorites = json.getString("myFavorites");
                    String myPoint = json.getString("myPoint");
                    String myAdvance = json.getString("myAdvance");
                    mListener.onSuccess(rspMsg, userName, facePic, myFavorites, myPoint, myAdvance);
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
    
    public interface UserQueryListener {
        public void onSuccess(String msg, String userName, String facePic, String myFavorites, String myPoint, String myAdvance);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
