/*
 * Shows the account page, switching between a logged-out view and a logged-in view according to a
 * login flag read from PreferenceHelper. While logged in, each refresh sends a UserQueryEntity for
 * the stored member_id. The UserQueryListener callbacks below then fill in the favourite, point
 * and balance counts and load the portrait. All menu rows and buttons share one onClick, which
 * builds a page URL under SERVER_URL and opens it in WapActivity, or sends a logged-out user to
 * LoginActivity. initData must run before refresh, because it creates helper and userManager.
 */
package com.android.baihong.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.baihong.BaseFragment;
import com.android.baihong.Constant;
import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.activity.LoginActivity;
import com.android.baihong.activity.MainActivity;
import com.android.baihong.activity.SettingsActivity;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.common.PreferenceHelper;
import com.android.baihong.http.entity.BaiHongBaseEntity;
import com.android.baihong.http.entity.UserQueryEntity;
import com.android.baihong.http.manager.UserQueryManager;
import com.android.baihong.http.manager.UserQueryManager.UserQueryListener;
import com.android.baihong.util.ToastUtil;
import com.android.baihong.view.CircleImageView;
import com.android.baihong.view.ClickableLayout;
import com.elrazo.app.cache.BitmapInfo;

public class MineFragment extends BaseFragment implements OnClickListener ,UserQueryListener {
	private CircleImageView circleImageView;
	private ClickableLayout layoutOrders;
	private ClickableLayout layoutSettings;
	private ClickableLayout layoutHelp;
	private ClickableLayout layoutDeliveryAddr;
	private ClickableLayout layoutSellerCenter;
	private Button btnBHMoney;
	private Button btnTopUp;
	private Button btnAccSafety;
	private Button btnAccInfo;

	private View picLayout;  //未登录时显示
	private View infoLayout; //登录后显示
	private TextView tvCollectionTitle; //收藏
	private TextView tvScoreTitle; //积分
	private TextView tvAmountTitle; //余额
	private TextView tvUserName; //用户名
	private TextView tvCollection; //收藏总数
	private TextView tvScore; //积分总数
	private TextView tvAmount; //余额总数
	
	private UserQueryManager userManager;
	
	private PreferenceHelper helper;
	/**
	 * Cached copy of the Constant.KEY_LOG_FLAG preference, set in initData and re-read in each
	 * refresh; the click handlers test this copy, so it is only as current as the last refresh.
	 */
	private boolean loginFlag;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = View.inflate(mContext, R.layout.fragment_mine, null);
		// initData comes first so that helper and userManager exist; initView then finds and binds
		// every view that refresh and the callbacks touch.
		initData();
		initView();
		return mView;
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so coming back from LoginActivity or SettingsActivity re-reads the
		// login state and, when logged in, sends a fresh user query.
		refresh();
		super.onResume();
	}
	
	public void refresh(){
		// helper stays null until onCreateView has run initData, so an early call to this public
		// method does nothing instead of touching views that are not bound yet.
		if(helper != null){
			loginFlag = helper.getBooleanValue(Constant.KEY_LOG_FLAG);
			if(loginFlag){
				// The counts and portrait are filled in later through onSuccess, while the name
				// label is set at once from the stored userName preference.
				userManager.submit(new UserQueryEntity(helper.getStringValue("member_id")));
				picLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				layoutDeliveryAddr.setVisibility(View.VISIBLE);
				layoutSellerCenter.setVisibility(View.VISIBLE);
				layoutSettings.setVisibility(View.VISIBLE);
				tvUserName.setText(helper.getStringValue("userName"));
			}else{
				infoLayout.setVisibility(View.GONE);
				picLayout.setVisibility(View.VISIBLE);
				layoutDeliveryAddr.setVisibility(View.GONE);
				layoutSellerCenter.setVisibility(View.GONE);
				layoutSettings.setVisibility(View.GONE);
				tvUserName.setText("登录/注册");
				// Resetting to the default drawable keeps the previous user's picture from staying
				// on screen after the login flag is cleared.
				circleImageView.setImageResource(R.drawable.pic_default_portrait);
			}
		}
	}

	@Override
	protected void initData() {
		helper = PreferenceHelper.getInstance(mContext);
		
		userManager = UserQueryManager.newInstance();
		userManager.setUserQueryListener(this);
		
		loginFlag = helper.getBooleanValue(Constant.KEY_LOG_FLAG);
	}

	@Override
	protected void initView() {
		circleImageView = (CircleImageView)mView.findViewById(R.id.head_portrait);
		// A logged-in tap calls uploadImage on the host activity, which this cast requires to be
		// MainActivity; a logged-out tap opens LoginActivity.
		circleImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(loginFlag){
					((MainActivity)getActivity()).uploadImage();
				}else{
					startActivity(new Intent(mContext, LoginActivity.class));
				}
			}
		});
		
		layoutOrders = (ClickableLayout)mView.findViewById(R.id.layout_orders);
		layoutSettings = (ClickableLayout)mView.findViewById(R.id.layout_settings);
		layoutHelp = (ClickableLayout)mView.findViewById(R.id.layout_help);
		layoutDeliveryAddr = (ClickableLayout)mView.findViewById(R.id.layout_delivery_addr);
		layoutSellerCenter = (ClickableLayout)mView.findViewById(R.id.layout_seller_center);
		btnBHMoney = (Button)mView.findViewById(R.id.btn_baihong_money);
		btnTopUp = (Button)mView.findViewById(R.id.btn_top_up);
		btnAccSafety = (Button)mView.findViewById(R.id.btn_account_safety);
		btnAccInfo = (Button)mView.findViewById(R.id.btn_account_info);
		
		layoutOrders.setOnClickListener(this);
		layoutSettings.setOnClickListener(this);
		layoutHelp.setOnClickListener(this);
		layoutDeliveryAddr.setOnClickListener(this);
		layoutSellerCenter.setOnClickListener(this);
		btnBHMoney.setOnClickListener(this);
		btnTopUp.setOnClickListener(this);
		btnAccSafety.setOnClickListener(this);
		btnAccInfo.setOnClickListener(this);
		
		picLayout = mView.findViewById(R.id.layout_pic);
		infoLayout = mView.findViewById(R.id.layout_info);
		tvCollectionTitle = (TextView)mView.findViewById(R.id.tv_collection_title);
		tvScoreTitle = (TextView)mView.findViewById(R.id.tv_score_title);
		tvAmountTitle = (TextView)mView.findViewById(R.id.tv_amount_title);
		tvCollectionTitle.setOnClickListener(this);
		tvScoreTitle.setOnClickListener(this);
		tvAmountTitle.setOnClickListener(this);
		
		tvUserName = (TextView)mView.findViewById(R.id.tv_user_name);
		// Only opens login while logged out; when logged in, a tap on the name does nothing.
		tvUserName.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!loginFlag){
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		tvCollection = (TextView)mView.findViewById(R.id.tv_collection);
		tvScore = (TextView)mView.findViewById(R.id.tv_score);
		tvAmount = (TextView)mView.findViewById(R.id.tv_amount);
	}
	
	/**
	 * Does nothing before initView has bound the portrait view.
	 */
	public void setPortrait(Bitmap bm){
		if(circleImageView != null){
			circleImageView.setImageBitmap(bm);
		}
	}

	@Override
	public void onClick(View view) {
		// Settings and help are open to everyone; every other id needs loginFlag, and without it
		// the else branch opens LoginActivity. An id with no case below keeps the bare SERVER_URL.
		if(loginFlag || view.getId() == R.id.layout_settings || view.getId() == R.id.layout_help){
			String url = BaiHongBaseEntity.SERVER_URL;
			switch (view.getId()) {
			case R.id.layout_orders: //我的订单
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_order.html";
				break;
			case R.id.btn_baihong_money: //账户余额
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_account.html";
				break;
			case R.id.btn_top_up: //充值
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_recharge.html";
				break;
			case R.id.btn_account_safety: //帐号安全
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_account_security.html";
				break;
			case R.id.btn_account_info: //帐号信息
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_info.html";
				break;
			case R.id.layout_help: //帮助中心
				url = BaiHongBaseEntity.SERVER_URL + "/m/help_index.html";
				break;
			case R.id.layout_delivery_addr: //收货地址管理
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_address.html";
				break;
			case R.id.layout_seller_center: //卖家中心
				String merchatId = helper.getStringValue("merchant_id");
				// An empty merchant_id, or the literal text "null", counts as no shop and leads to
				// the zhaoshang page; otherwise the id goes into the path, so id 42 gives
				// SERVER_URL + "/m/mt/42/admin.html".
				if(merchatId.equals("") || merchatId.equals("null")){
					url = BaiHongBaseEntity.SERVER_URL + "/m/zhaoshang.html";
				}else{
					url = BaiHongBaseEntity.SERVER_URL + "/m/mt/" + merchatId + "/admin.html";
				}
				
				break;
			case R.id.layout_settings: //系统设置
				startActivity(new Intent(mContext, SettingsActivity.class));
				// Returns early so that settings opens its own activity and no WapActivity is
				// started.
				return;
			case R.id.tv_collection_title: //收藏
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_favorite.html";
				break;
			case R.id.tv_score_title: //积分中心
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_point.html";
				break;
			case R.id.tv_amount_title: //账户余额
				url = BaiHongBaseEntity.SERVER_URL + "/m/member_account.html";
				break;
			default:
				break;
			}
			
			Intent intent = new Intent(mContext, WapActivity.class);
			Bundle bundle = new Bundle();
			// The URL travels in a nested Bundle: key "url" inside the intent extra "bundle".
			bundle.putString("url", url);
			Log.d("MineFragment", "url:" + url);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			
		}else{
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
	} 
	
	@Override
	public void onSuccess(String msg, String userName, String facePic,
			String myFavorites, String myPoint, String myAdvance) {
		// The three counts are shown exactly as the strings the query returned.
		tvCollection.setText(myFavorites);
		tvScore.setText(myPoint);
		tvAmount.setText(myAdvance);
		
		Log.d("devtag", "facePic:" + facePic);
		// An empty facePic, or the text "null", means there is no picture, and the current
		// portrait stays.
		if(!facePic.equals("") && !facePic.equals("null")){
			// Before layout getWidth and getHeight return 0, so the request falls back to at least
			// 150 px per side; a 200 px view asks for 200.
			int reqWidth = Math.max(circleImageView.getWidth(), 150);
			int reqHeight = Math.max(circleImageView.getHeight(), 150);
			BitmapInfo bmInfo = new BitmapInfo(reqWidth, reqHeight, mContext.getResources().getDisplayMetrics().densityDpi);
			ImageLoader.getInstance().loadImg(facePic, circleImageView, bmInfo);
		}
	}

	@Override
	public void onFailure(String msg) {
		// Failure and error only show the message; the counts keep whatever they last showed.
		ToastUtil.showToast(mContext, msg);
	}

	@Override
	public void onError(String msg) {
		ToastUtil.showToast(mContext, msg);
	}
	
}
