/*
 * Runs a goods search and delivers the hits, the filter options (properties, brands, prices) and
 * the total hit count in one onSuccess call. Either submit overload sends the request. The
 * JSONObject reply is logged and parsed section by section, and network errors go to onError.
 */
package com.android.baihong.http.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.baihong.data.Brand;
import com.android.baihong.data.GoodsSearchBean;
import com.android.baihong.data.Price;
import com.android.baihong.data.Prop;
import com.android.baihong.http.BaseNetManager;
import com.android.baihong.http.entity.SearchEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchManager extends BaseNetManager {
    
    private SearchListener mListener;
    private static final String TAG = "SearchManager";
    
    public static SearchManager newInstance() {
        return new SearchManager();
    }
    
    public void submit(SearchEntity entity, Context context) {
        sendRequest(entity, context, null, null);
    }
    
    public void submit(SearchEntity entity) {
        sendRequest(entity);
    }
    
    public void setSearchListener(SearchListener listener) {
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
     * Each section is parsed in its own try block, so a bad or missing section leaves only its own
     * value at its default: null for lists and 0 for totalCount. The other sections still parse.
     * When a listener is set it always receives onSuccess, so callers must expect nulls.
     */
    private void handleJson(JSONObject json) {
        List<GoodsSearchBean> goods = null;
        List<Prop> props = null;
        List<Brand> brands = null;
        List<Price> prices = null;
        int totalCount = 0;
        
        JSONObject selectorMap = null;
        if(mListener != null) {
            try {
                // "goodslistJson" holds a nested JSON document that is re-parsed from its text. A
                // JSON null gives "null" here, and the goods stay null. For
                // {"result":[...],"totalCount":42} the list is parsed and totalCount becomes 42.
                if(!json.get("goodslistJson").toString().equals("null")) {
                    JSONObject goodslist = new JSONObject(json.get("goodslistJson").toString());
                    goods = JSON.parseArray(goodslist.get("result").toString(), GoodsSearchBean.class);
                    // If the list parsed but "totalCount" is missing, the goods keep their value
                    // while totalCount stays 0.
                    totalCount = goodslist.getInt("totalCount");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // A missing or unparsable "selectorMapJson" leaves selectorMap null, which skips
                // all three filter lists below.
                selectorMap = new JSONObject(json.get("selectorMapJson").toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            
            if(selectorMap != null) {
                try {
                    props = JSON.parseArray(selectorMap.get("prop").toString(), Prop.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    brands = JSON.parseArray(selectorMap.get("brand").toString(), Brand.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                try {
                    prices = JSON.parseArray(selectorMap.get("price").toString(), Price.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mListener.onSuccess(goods, props, brands, prices, totalCount);
        }
    }
    
    public interface SearchListener {
        public void onSuccess(List<GoodsSearchBean> goods, List<Prop> props, List<Brand> brands, List<Price> prices, int totalCount);
        public void onFailure(String msg);
        public void onError(String msg);
    }
}
