/*
 * Fetches a category list and hands it to a listener as ClassifyData objects. submit sends the
 * request with a Context and no progress text. The reply arrives as raw text, is logged and is
 * parsed with fastjson, while network errors are forwarded to onError with their reason.
 */
package com.android.baihong.http.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.baihong.data.ClassifyData;
import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.ClassifyEntity;

import java.util.List;

public class ClassifyManager extends BaseNetManager {
    
    private ClassifyListener mListener;
    private static final String TAG = "ClassifyManager";
    
    public static ClassifyManager newInstance() {
        return new ClassifyManager();
    }
    
    public void submit(ClassifyEntity entity, Context context) {
        sendRequest(entity, context, null, null);
    }
    
    public void setClassifyListener(ClassifyListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onConnectionRecieveData(String result, String url) {
        Log.d(TAG, "json:" + result);
        handleJson(result);
    }
    
    @Override
    public void onConnectionError(int errorCode, String reason, String url) {
        super.onConnectionError(errorCode, reason, url);
        if(mListener != null) {
            mListener.onError(reason);
        }
    }
    
    /**
     * The body is expected to be a JSON array, and any exception while parsing, not only JSON
     * errors, turns into onFailure. With no listener set, the body is not parsed at all.
     */
    private void handleJson(String json) {
        if(mListener != null) {
            try {
                List<ClassifyData> list = JSON.parseArray(json, ClassifyData.class);
                mListener.onSuccess(list);
            } catch (Exception e) {
                e.printStackTrace();
                mListener.onFailure("获取数据出错");
            }
        }
    }
    
    public interface ClassifyListener {
        public void onSuccess(List<ClassifyData> datas);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
