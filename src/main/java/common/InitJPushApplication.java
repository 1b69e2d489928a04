/*
 * Application subclass that sets up the JPush push SDK when the app process starts and keeps three
 * strings in memory that the rest of the app reads and writes through getters and setters.
 */
package common;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class InitJPushApplication extends Application {
    private static final String TAG = "JPush";
    /**
     * These three fields are public and also have accessors, so other code can change them without
     * going through the setters.
     */
    public String flag;
    public String cookies;
    public String merchantId;
    
    public String getFlag() {
  	  return flag;
  	}
  	  
	public void setFlag(String flag) {
		this.flag = flag;
	}
	
	public String getCookies() {
	  return cookies;
	}  
	
	public void setCookies(String cookies) {
		this.cookies = cookies;
	}
	
	public String getMerchantId() {
	  return merchantId;
	}  
	
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

    @Override
    public void onCreate() {
        Log.d(TAG, "[InitJPushApplication] onCreate");
        super.onCreate();
        JPushInterface.setDebugMode(false); 		//设置开启日志,发布时请关闭日志
        // The SDK is set up after super.onCreate() and before the notification limit is applied.
        JPushInterface.init(this);            		// 初始化 JPush
        
        // 通知栏只保留最新的一条通知
		JPushInterface.setLatestNotificationNumber(getApplicationContext(),1);
        
    }
}
