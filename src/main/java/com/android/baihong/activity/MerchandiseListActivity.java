package com.android.baihong.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.baihong.BaseActivity;
import com.android.baihong.Constant;
import com.android.baihong.R;
import com.android.baihong.common.MerchandiseAdapter;
import com.android.baihong.common.MerchdiseFilterWindow;
import com.android.baihong.data.Brand;
import com.android.baihong.data.GoodsSearchBean;
import com.android.baihong.data.Price;
import com.android.baihong.data.Prop;
import com.android.baihong.data.SearchBrandData;
import com.android.baihong.data.SearchData;
import com.android.baihong.data.SearchPriceData;
import com.android.baihong.http.entity.SearchEntity;
import com.android.baihong.http.manager.SearchManager;
import com.android.baihong.pullrefresh.PullToRefreshLayout;
import com.android.baihong.pullrefresh.PullableGridView;
import com.android.baihong.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Search result grid with sort buttons, a slide-in filter popup and pull-down refresh with pull-up
 * paging.
 */
public class MerchandiseListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, 
	View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
	SearchManager.SearchListener, MerchdiseFilterWindow.FilterWindowListener{
	private PullToRefreshLayout refreshLayout;
	private RadioGroup rbGroup;
	private PullableGridView gridMerchs;
	private EditText etSearch;
	private MerchandiseAdapter adapter;
	private SearchManager searchManager;
	/**
	 * Reset to false by onCheckedChanged. A RadioButton changes its checked state before its click
	 * listener runs, so the first tap on a newly selected sort sets ascending and later taps on
	 * the same button toggle it.
	 */
	private boolean changeSortOrder;
	private RadioButton rbPrice;
	private RadioButton rbEvaluation;
	private RadioButton rbSales;
	private RadioButton rbNew;
	private Drawable descend;
	private Drawable ascend;
	private Drawable normal;
	private boolean refresh;
	private SearchEntity entity = new SearchEntity();
	private MerchdiseFilterWindow filterWindow;
	private View grayBackground;
	/**
	 * Pages start at 1. Refresh and a new search reset it, and load more advances it.
	 */
	private int pageNo = 1;
	private String keyWord;
	private String catId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merch_list);
		
		initData();
		initView();
	}
	@Override
	protected void initData() {
		searchManager = SearchManager.newInstance();
		searchManager.setSearchListener(this);
		adapter = new MerchandiseAdapter(mContext, null);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			keyWord = bundle.getString("keyWord");
			catId = bundle.getString("cat");
		}
		entity.setKeyword(keyWord);
		entity.setCat(catId);
		entity.setPageNo(String.valueOf(pageNo));
		searchManager.submit(entity, mContext);
		
		// setCompoundDrawables uses the drawable's own bounds, so they are set here once. Without
		// them the sort arrows draw at zero size.
		ascend = getResources().getDrawable(R.drawable.btn_sort_a);
		ascend.setBounds(0, 0, ascend.getMinimumWidth(), ascend.getMinimumHeight());
		descend = getResources().getDrawable(R.drawable.btn_sort_d);
		descend.setBounds(0, 0, descend.getMinimumWidth(), descend.getMinimumHeight());
		normal = getResources().getDrawable(R.drawable.btn_sort_n);
		normal.setBounds(0, 0, normal.getMinimumWidth(), normal.getMinimumHeight());
	}

	@Override
	protected void initView() {
		rbGroup = (RadioGroup) findViewById(R.id.rb_group);
		rbGroup.setOnCheckedChangeListener(this);
		
		rbPrice = (RadioButton) findViewById(R.id.rb_price);
		rbEvaluation = (RadioButton) findViewById(R.id.rb_evaluation);
		rbSales = (RadioButton) findViewById(R.id.rb_sales);
		rbNew = (RadioButton) findViewById(R.id.rb_new);
		
		rbPrice.setOnClickListener(this);
		rbEvaluation.setOnClickListener(this);
		rbSales.setOnClickListener(this);
		rbNew.setOnClickListener(this);
		
		findViewById(R.id.rb_sales).setOnClickListener(this);
		findViewById(R.id.rb_evaluation).setOnClickListener(this);
		findViewById(R.id.rb_new).setOnClickListener(this);
		
		grayBackground = findViewById(R.id.gray_backgroud);
		
		gridMerchs = (PullableGridView) findViewById(R.id.grid_merchs);
		gridMerchs.setOnItemClickListener(this);
		gridMerchs.setAdapter(adapter);
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setText(keyWord);
		
		// 点击搜索框右侧图标时按输入的关键字重新搜索
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Index 2 is the right-hand drawable. A tap counts when x passes width minus right
				// padding minus icon width, e.g. 600-20-40 = 540.
				Drawable drawable = etSearch.getCompoundDrawables()[2];
				if (drawable == null)
					return false;
				if (event.getAction() != MotionEvent.ACTION_UP)
					return false;
				if (event.getX() > etSearch.getWidth() - etSearch.getPaddingRight() - drawable.getIntrinsicWidth()){
					entity.setKeyword(etSearch.getText().toString().trim());
					pageNo = 1;
					entity.setPageNo(String.valueOf(pageNo));
					// The category is cleared, so a typed keyword searches across all categories.
					entity.setCat("");
					reSearch();
				}
				// Returning false leaves normal EditText touch handling in place.
				return false;
			}
		});
		
		filterWindow = new MerchdiseFilterWindow(mContext);
		filterWindow.setFilterWindowListener(this);
		filterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				ObjectAnimator animator = ObjectAnimator.ofFloat(grayBackground, View.ALPHA, 1, 0);
				animator.setDuration(500);
				animator.start();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back :
			finish();
			break;
		case R.id.btn_filtrate :
			filterWindow.showAtLocation(rbGroup, Gravity.RIGHT, 0, 0);
			ObjectAnimator animator = ObjectAnimator.ofFloat(grayBackground, View.ALPHA, 0, 1);
			animator.setDuration(500);
			animator.start();
			break;
		case R.id.rb_sales :
//			销量
			handleSwitch(changeSortOrder, R.id.rb_sales, v);
			changeSortOrder = true;
			break;
		case R.id.rb_evaluation :
//			评价
			handleSwitch(changeSortOrder, R.id.rb_evaluation, v);
			changeSortOrder = true;
			break;
		case R.id.rb_price :
			handleSwitch(changeSortOrder, R.id.rb_price, v);
			changeSortOrder = true;
			break;
		case R.id.rb_new :
//			新品
			handleSwitch(changeSortOrder, R.id.rb_new, v);
			changeSortOrder = true;
			break;
		}
	}
	/**
	 * Tag "0" means ascending and "1" descending. When change is true the view's tag must already
	 * be a String, or equals throws.
	 */
	private void handleSwitch(boolean change, int id, View v) {
		String tag = (String) v.getTag();
		String sort = "";
		if (change) {
			tag = tag.equals("0") ? "1":"0";
			v.setTag(tag);
			if (tag.equals("0")) {
				((RadioButton)v).setCompoundDrawables(null, null, ascend, null);
			}else {
				((RadioButton)v).setCompoundDrawables(null, null, descend, null);
			}
		}else {
			tag = "0";
			v.setTag(tag);
			((RadioButton)v).setCompoundDrawables(null, null, ascend, null);
		}
		// Sort codes as ascending/descending: sales 7/6, evaluation 5/4, price 3/2, new 9/8.
		switch (v.getId()) {
		case R.id.rb_sales :
			sort = tag.equals("0") ? "7" : "6";
			break;
		case R.id.rb_evaluation :
			sort = tag.equals("0") ? "5" : "4";
			break;
		case R.id.rb_price :
			sort = tag.equals("0") ? "3" : "2";
			break;
		case R.id.rb_new :
			sort = tag.equals("0") ? "9" : "8";
			break;
		}
		Log.d("MerchandiseListActivity", "sort:" + sort);
		entity.setSort(sort);
		reSearch();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		changeSortOrder = false;
		rbPrice.setCompoundDrawables(null, null, normal, null);
		rbEvaluation.setCompoundDrawables(null, null, normal, null);
		rbSales.setCompoundDrawables(null, null, normal, null);
		rbNew.setCompoundDrawables(null, null, normal, null);
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		refresh = true;
		if(entity != null) {
			pageNo = 1;
			entity.setPageNo(String.valueOf(pageNo));
			searchManager.submit(entity);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		refresh = false;
		// Pre-increment requests the page after the one last loaded.
		entity.setPageNo(String.valueOf(++pageNo));
		searchManager.submit(entity);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GoodsSearchBean data = (GoodsSearchBean) view.getTag();
		Intent intent = new Intent(mContext, WapActivity.class);
		Bundle bundle = new Bundle();
		// e.g. goods id 123 gives ".../goods-123.html", passed inside a nested "bundle" extra.
		String url = "http://www.mall.example/m/goods-" + data.getGoods_id() + ".html";
		bundle.putString("url", url);
		intent.putExtra("bundle", bundle);
		startActivity(intent);
	}
	@Override
	public void onSuccess(List<GoodsSearchBean> goods, List<Prop> props, 
			List<Brand> brands, List<Price> prices, int totalCount) {
		refreshLayout.refreshFinish(0);
		// A refresh replaces the list and load more appends. Pull-up stays off once the adapter
		// holds totalCount items.
		if(refresh){
			adapter.setDatas(goods);
		}else{
			adapter.addDatas(goods);
		}
		if(adapter.getCount() >= totalCount) {
			gridMerchs.setCanPullUp(false);
		} else {
			gridMerchs.setCanPullUp(true);
		}
		
		// Filter data is rebuilt on every response. Props are added one by one, and brands and
		// prices are each wrapped in a single entry, only when non-empty.
		List<SearchData> datas = new ArrayList<SearchData>();
		if (props != null && props.size() > 0)
			datas.addAll(props);
		if (brands != null && brands.size() > 0) {
			SearchBrandData data = new SearchBrandData();
			data.setBrands(brands);
			datas.add(data);
		}
		if (prices != null && prices.size() > 0) {
			SearchPriceData data = new SearchPriceData();
			data.setPrices(prices);
			datas.add(data);
		}
		filterWindow.setDatas(datas);
	}


	@Override
	public void onFailure(String msg) {
		if (!refresh) {
			pageNo--; // the failed page is asked for again on the next pull-up
		}
		refreshLayout.refreshFinish(1);
		ToastUtil.showToast(mContext, msg);
	}


	@Override
	public void onError(String msg) {
		if (!refresh) {
			pageNo--;
		}
		refreshLayout.refreshFinish(1);
		ToastUtil.showToast(mContext, msg);
	}
	
	private void reSearch() {
		pageNo = 1;
		refresh = true;
		entity.setPageNo(String.valueOf(pageNo));
		searchManager.submit(entity, mContext);
	}
	@Override
	public void onDoneClicked(String brand, String price, String prop) {
		entity.setBrand(brand);
		entity.setPrice(price);
		entity.setProp(prop);
		reSearch();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the shared static filter selection so the next list starts without it.
		Constant.selectedProp = null;
		super.onDestroy();
	}
}
