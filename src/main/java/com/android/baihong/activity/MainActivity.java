package com.android.baihong.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.baihong.BaiHongCacheManager;
import com.android.baihong.BaseFragment;
import com.android.baihong.BaseFragmentActivity;
import com.android.baihong.Constant;
import com.android.baihong.R;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.fragment.BaiHongFragment;
import com.android.baihong.fragment.MineFragment;
import com.android.baihong.fragment.WapFragment;
import com.android.baihong.http.entity.MsgCountEntity;
import com.android.baihong.http.entity.SavePicEntity;
import com.android.baihong.http.manager.MsgCountManager;
import com.android.baihong.http.manager.SavePicManager;
import com.android.baihong.receive.GetBroadcast;
import com.android.baihong.update.UpdateManager;
import com.android.baihong.util.BitmapUtils;
import com.android.baihong.util.DoubleClickExitUtil;
import com.android.baihong.util.EncryptionUtil;
import com.android.baihong.util.UploadUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hosts five tabs driven by the RadioGroup, polls the unread message count in the background, and
 * picks, shrinks and uploads a portrait image for the Mine tab.
 */
public class MainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
		MsgCountManager.MsgCountListener, View.OnClickListener {
	private RadioGroup rgTabs;
	private RadioButton rbCart;

	private BaiHongFragment fragmentBH;
	private WapFragment fragmentDis;
	private WapFragment fragmentModel;
	private WapFragment fragmentCart;
	private MineFragment fragmentMine;

	private MsgCountManager msgCountManager;
	private volatile boolean getMsgFlag;

	/**
	 * Updated only after a tab is actually shown, so a refused cart tab can fall back to the last
	 * tab that was shown.
	 */
	private int lastCheckedId = R.id.rb_baihong; // 前一个选中的RadioButton Id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initData();
		initView();		
		getMsgFlag = true;
		startGetMsg(); // 开始轮询消息数
		GetBroadcast.registerReceiver(getApplicationContext()); // 注册广播接收者

//		自动更新
		SharedPreferences settings = getSharedPreferences("BaihongbuyerInfo", 0);
		SharedPreferences.Editor editor ;

		settings.getBoolean("downLoad", false);
		boolean DOWNLOAD_FALG = true; // 控制是否检查更新
		if (DOWNLOAD_FALG) {
			UpdateManager manager = new UpdateManager(this);
			manager.checkUpdate();
			editor = settings.edit();
			editor.putBoolean("downLoad", false);
			editor.commit();
		}
	}

	@Override
	protected void initData() {
		msgCountManager = MsgCountManager.newInstance();
		msgCountManager.setMsgCountListener(this);
		fragmentBH = new BaiHongFragment();
		fragmentDis = new WapFragment();
		setFragmentArg(fragmentDis, "http://www.mall.example/m/site_find.html");
		fragmentModel = new WapFragment();
		setFragmentArg(fragmentModel, "http://www.mall.example/m/site_style.html");
		fragmentCart = new WapFragment();
		setFragmentArg(fragmentCart, "http://www.mall.example/m/cart.html");
		fragmentMine = new MineFragment();
	}

	@Override
	protected void initView() {
		rgTabs = (RadioGroup) findViewById(R.id.rg_tabs);
		rgTabs.setOnCheckedChangeListener(this);
		rbCart = (RadioButton) findViewById(R.id.rb_cart);
		rbCart.setOnClickListener(this);

		((RadioButton) rgTabs.getChildAt(0)).setChecked(true); // 默认选中第一个标签
	}

	/**
	 * Tab position 0 to 4, matching the child order of rgTabs; onNewIntent re-checks the child at
	 * this index and onResume refreshes Mine when it is 4.
	 */
	static public int index = 0;


	@Override
	protected void onNewIntent(Intent intent) {
		getMsgFlag = true;
		super.onNewIntent(intent);
		((RadioButton) (rgTabs.getChildAt(index))).setChecked(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag lets the polling loop end after its current sleep, so it can outlive
		// the activity by up to 3 seconds.
		getMsgFlag = false;
	}

	/**
	 * 对Fragment设置参数值
	 * 
	 * @param fragment 要设置参数的fragment
	 * @param url 所要设置的url
	 */
	private void setFragmentArg(BaseFragment fragment, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		fragment.setArguments(bundle);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_baihong:
			switchFragment(fragmentBH, R.id.ll_content);
			lastCheckedId = checkedId;
			index = 0;
			break;
		case R.id.rb_discovery:
			switchFragment(fragmentDis, R.id.ll_content);
			fragmentDis.reload();
			lastCheckedId = checkedId;
			index=1;
			break;
		case R.id.rb_model:
			switchFragment(fragmentModel, R.id.ll_content);
			fragmentModel.reload();
			lastCheckedId = checkedId;
			index=2;
			break;
		// Without "log_flag" the login page opens and the previous tab is re-checked. That check
		// fires this listener again, which switches back to that tab and reloads it.
		case R.id.rb_cart:
			if (PreferenceHelper.getInstance(mContext).getBooleanValue(Constant.KEY_LOG_FLAG)) {
				switchFragment(fragmentCart, R.id.ll_content);
				fragmentCart.reload();
				lastCheckedId = checkedId;
				index=3;
			} else {
				startActivity(new Intent(mContext, LoginActivity.class)); // 打开登录页面
				rgTabs.check(lastCheckedId); // 选中未登录前的RadioButton
			}
			break;
		case R.id.rb_mime:
			switchFragment(fragmentMine, R.id.ll_content);
			fragmentMine.refresh();
			lastCheckedId = checkedId;
			index=4;
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		DoubleClickExitUtil.doubleClickExit(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(index==4){
			fragmentMine.refresh();
		}
		JPushInterface.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(mContext);
	}

	/**
	 * 开始获取消息
	 */
	private void startGetMsg() {
		// 在后台线程中每3秒轮询一次消息数
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The flag is checked once per 3 second cycle. While logged out the loop only
				// sleeps, and an interrupt is logged and the loop keeps going.
				while (getMsgFlag) {
					try {
						Log.d("tracer", "getMsgCount...");
						if (PreferenceHelper.getInstance(mContext).getBooleanValue(Constant.KEY_LOG_FLAG)) {
							msgCountManager.submit(new MsgCountEntity(
									PreferenceHelper.getInstance(mContext).getStringValue("member_id")));
						}
						Thread.sleep(3 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			}
		}).start();

	}

	@Override
	public void onSuccess(final int count) {
		Log.d("tracer", "msg count:" + count);
		
		// The fragment's views must be touched on the UI thread, so the refresh is posted there.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				fragmentBH.refreshMsgCount(count);
			}
		});

	}

	/**
	 * Clicking the cart tab when it is already checked does not fire onCheckedChanged, so this
	 * reload covers that case. On a first click both paths reload.
	 */
	@Override
	public void onClick(View v) {
		fragmentCart.reload();
	}
	
	/**
	 * Shared between the picker result, the thumbnail thread and the upload thread.
	 */
	String path = null;
	String pathName = null;
	String fileName = null;
	String imageUri = null;
	String imagePath = null;
	String subFolder = null;
	int maxWidth;
	int maxHeight;
	/**
	 * Request code 1 must match the case handled in onActivityResult. The 400x400 limit and "face"
	 * folder are read later by the thumbnail and upload steps.
	 */
	public void uploadImage(){
		 maxWidth = 400;
		 maxHeight = 400;
		 subFolder = "face";
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, 1);  
		
	}
	private void doUpload(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new FileInputStream(pathName);
					Map<String, String> data = new HashMap<String, String>();
					data.put("subFolder", subFolder);
					String result = UploadUtil.UploadImage(in, data,fileName);
					// A null or empty response is treated as a failed upload.
					if(result!=null&&!"".equals(result)){
						JSONObject json = new JSONObject(EncryptionUtil.decode(result));
						String resultMsg = json.getString("result");
						if(("1".equals(resultMsg))){
							imageUri = json.getString("imageUri");
							imagePath = json.getString("imagePath");
							new BaiHongCacheManager();
							// The bitmap is decoded before the local file is deleted below, so the
							// portrait can still be shown afterwards.
							final Bitmap bitmap = BitmapFactory.decodeFile(pathName);
							Log.d("tracer", "imageUri:"+imageUri);
							SavePicManager saveManager = SavePicManager.newInstance();
							saveManager.submit(new SavePicEntity(PreferenceHelper.getInstance(mContext).getStringValue("member_id"), imagePath));
							runOnUiThread(new Runnable() {
								@Override
								public void run(){
									fragmentMine.setPortrait(bitmap);
									Log.i("PATH", imageUri);
									Toast.makeText(MainActivity.this.mContext, "上传成功", Toast.LENGTH_SHORT).show();
								}
							});
							String allowType="gif,jpg,bmp,png";
							if(!pathName.trim().equals("")&&pathName.length()>0){
								// Takes the text after the last dot, e.g. "/x/a.png" gives "png".
								// With no dot, lastIndexOf is -1 and the whole path is used.
								String ex=pathName.substring(pathName.lastIndexOf(".")+1,pathName.length());
								// This is a substring test, so any piece of the list such as "pn"
								// also matches.
								if(allowType.indexOf(ex)>=0){
									File file=new File(pathName);
									if(file.exists()){
										file.delete();
									}
								}
							}
						}else{
							Log.e("pic", resultMsg);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(MainActivity.this.mContext, "上传失败", Toast.LENGTH_SHORT).show();
								}
							});
						}
					}else{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MainActivity.this.mContext, "上传失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(MainActivity.this.mContext, "上传失败", Toast.LENGTH_SHORT).show();
						}
					});
					e.printStackTrace();
					System.out.print(e);
				} 
}}).start();
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 3:
			
			break;
		// Resolves the picked content Uri to a file path through the MediaStore DATA column. If
		// the cursor is null, path keeps its earlier value.
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				if (uri != null) {
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(uri,
							projection, null, null, null);
					if (cursor != null) {
						try {
							int columnIndex = cursor.getColumnIndexOrThrow(projection[0]);
							cursor.moveToFirst();
							path = cursor.getString(columnIndex);
						} finally {
							cursor.close();
						}
					}
					if (path != null) {
						// e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg".
						fileName =  path.substring(path.lastIndexOf("/")+1,path.length());
						String allowType="gif,jpg,bmp,png,jpeg";
						if(!path.trim().equals("")&&path.length()>0){
							String ex=path.substring(path.lastIndexOf(".")+1,path.length()).toLowerCase();
							if(allowType.indexOf(ex)>=0){
							}else{
								Toast.makeText(MainActivity.this, "只能上传gif,jpg,bmp,png格式的图片", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						try {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// pathName is written before doUpload starts its thread,
										// so that thread sees the thumbnail path.
										pathName = BitmapUtils.getThumbUploadPath(path, maxWidth, maxHeight);
										doUpload();
									} catch (Exception e) {
										e.printStackTrace();
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(MainActivity.this.mContext, "上传失败", Toast.LENGTH_SHORT).show();
											}
										});
									} 
								}}).start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}
	
}
