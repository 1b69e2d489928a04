/*
 * Loads the home screen data: site menu, banner modules, floor modules and a favorites flag.
 * Either submit overload sends the request, with or without a Context. Replies that arrive as a
 * JSONObject are parsed into three lists and one int for onSuccess, replies that arrive as plain
 * text are treated as failures, and network errors go to onError.
 */
package com.android.baihong.http.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.baihong.data.SiteMenuData;
import com.android.baihong.data.SiteThemeModuleData;
import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.HomeEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeManager extends BaseNetManager {
    
    private HomeListener mListener;
    private static final String TAG = "HomeManager";
    
    public static HomeManager newInstance() {
        return new HomeManager();
    }
    
    public void submit(HomeEntity entity, Context context) {
        sendRequest(entity, context, null, null);
    }
    
    public void submit(HomeEntity entity) {
        sendRequest(entity);
    }
    
    public void setHomeListener(HomeListener listener) {
        mListener = listener;
    }
    
    @Override
    public void onConnectionRecieveData(String result, String url) {
        Log.d(TAG, "json:" + result);
        if(mListener != null) {
            mListener.onFailure("获取数据出错");
        }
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
     * Each of the three list keys must be present, because json.get throws JSONException for a
     * missing key; that skips onSuccess and reports onFailure instead. The catch can only run
     * after the listener check has passed, so mListener is non-null there.
     */
    private void handleJson(JSONObject json) {
        try {
            if(mListener != null) {
                List<SiteMenuData> menuDatas = JSON.parseArray(json.get("mobileSiteMenu").toString(), SiteMenuData.class);
                List<SiteThemeModuleData> bannerDatas = JSON.parseArray(json.get("mobileBanner").toString(), SiteThemeModuleData.class);
                List<SiteThemeModuleData> floorDatas = JSON.parseArray(json.get("mobileFloor").toString(), SiteThemeModuleData.class);
                
                int isFavorites = 0;
                // getString yields the text "null" for a JSON null, so that case maps to 0. Any
                // other value is parsed, so "3" gives 3.
                String favorites = json.getString("mobileIndexCommon");
                if(favorites.equals("null")) {
                    isFavorites = 0;
                } else {
                    isFavorites = Integer.parseInt(favorites);
                }
                mListener.onSuccess(isFavorites, menuDatas, bannerDatas, floorDatas);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.onFailure("获取数据出错");
        }
    }
    
    public interface HomeListener {
        public void onSuccess(int isFavorite, List<SiteMenuData> menuDatas, List<SiteThemeModuleData> bannerDatas, List<SiteThemeModuleData> floorDatas);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
