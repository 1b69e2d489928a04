/*
 * Category browsing screen. On create it submits a ClassifyEntity request, and on success it adds
 * one radio button per top-level category to rgPrimary and checks the first. Checking a button
 * gives the expandable list a fresh adapter over that category's children, with every group
 * expanded. Tapping a child, or the search box's right icon, opens MerchandiseListActivity with
 * either a category id or a keyword. A menu panel toggles and leads to MainActivity tabs chosen
 * through its static index.
 */
package com.android.baihong.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.baihong.BaseActivity;
import com.android.baihong.R;
import com.android.baihong.common.MerchandiseClassifyAdapter;
import com.android.baihong.data.ClassifyData;
import com.android.baihong.http.entity.ClassifyEntity;
import com.android.baihong.http.manager.ClassifyManager;
import com.android.baihong.util.ToastUtil;

import java.util.List;

public class ClassifyActivity extends BaseActivity implements ClassifyManager.ClassifyListener,CompoundButton.OnCheckedChangeListener,MerchandiseClassifyAdapter.ItemClickListener{
	
	private ClassifyManager classifyManager;
	private EditText etSearch;
	private RadioGroup rgPrimary;
	private List<ClassifyData> mDatas;
	private ExpandableListView listview;
	private View menuView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify);
    	initData();
    	initView();
	}
	
    @Override
    protected void initData() {
    	classifyManager = ClassifyManager.newInstance();
    	classifyManager.setClassifyListener(this);
    	classifyManager.submit(new ClassifyEntity(), mContext);
    }

	@Override
	protected void initView() {
		rgPrimary = (RadioGroup) findViewById(R.id.rg_primary);
		etSearch = (EditText) findViewById(R.id.et_search);
		// The listener returns false in every case, so the EditText still handles the touch for
		// focus and cursor placement.
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			    // Index 2 of getCompoundDrawables is the right-hand drawable; with none set,
			    // touches are ignored.
			    Drawable drawable = etSearch.getCompoundDrawables()[2];  
			    if (drawable == null)  
			        return false;  
			    if (event.getAction() != MotionEvent.ACTION_UP)  
			          return false;  
			    // Hit test for the icon: x must exceed the width minus the right padding minus the
			    // icon width. With width 600, padding 20 and icon 40, only touches with x above
			    // 540 count.
			    if (event.getX() > etSearch.getWidth() - etSearch.getPaddingRight() - drawable.getIntrinsicWidth())  
			    {
			    	Intent intent = new Intent(mContext,MerchandiseListActivity.class);
			    	Bundle bundle = new Bundle();
			    	bundle.putString("keyWord", etSearch.getText().toString().trim());
			    	// An empty cat means a keyword-only search; onItemClicked passes the opposite
			    	// pairing.
			    	bundle.putString("cat", "");
			    	intent.putExtras(bundle);
			    	// The box is cleared before launching, so returning here shows an empty search
			    	// field.
			    	etSearch.setText("");
			    	etSearch.clearFocus();
					startActivity(intent);
			    }
				return false;
			}
		});
		
		listview = (ExpandableListView) findViewById(R.id.listview);
		// The list itself draws no expand arrows and no dividers.
		listview.setGroupIndicator(null);
		listview.setDivider(null);
		menuView = findViewById(R.id.menu_window);
	}
	
	/**
	 * Handles button clicks by id. Tab buttons set MainActivity.index before starting it (0 home,
	 * 3 cart, 4 mine) and finish this screen; the classify button only hides the menu and stays
	 * here.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_menu://menu按钮
			toggleMenu();
			break;
		case R.id.btn_home:
			MainActivity.index = 0;
			startActivity(MainActivity.class);
			finish();
			break;
		case R.id.btn_classify:
			menuView.setVisibility(View.GONE);
			break;
		case R.id.btn_cart:
			MainActivity.index = 3;
			startActivity(MainActivity.class);
			finish();
			break;
		case R.id.btn_mine:
			MainActivity.index = 4;
			startActivity(MainActivity.class);
			finish();
			break;
		default:
			break;
		}
	}
	
	private void toggleMenu(){
		if(menuView.getVisibility() == View.VISIBLE){
			menuView.setVisibility(View.GONE);
		}else{
			menuView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each button is tagged with its list position so that onCheckedChanged can index mDatas. The
	 * listener is attached before setChecked, so checking button 0 fills the list at once. Buttons
	 * are appended to rgPrimary, not replaced.
	 */
	@Override
	public void onSuccess(List<ClassifyData> datas) {
		mDatas = datas;
		for(int i=0;i<datas.size();i++){
			ClassifyData data = datas.get(i);
			RadioButton rb = (RadioButton) View.inflate(mContext, R.layout.radio_button_classify, null);
			rb.setText(data.getName());
			rb.setOnCheckedChangeListener(this);
			rb.setTag(i);
			rgPrimary.addView(rb);
			if (i==0) {				
				rb.setChecked(true);
			}
		}
	}

	@Override
	public void onFailure(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	@Override
	public void onError(String msg) {
		ToastUtil.showToast(mContext, msg);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			// The tag set in onSuccess; for example, the third button has tag 2 and shows the
			// children of mDatas.get(2).
			int index = (Integer) buttonView.getTag();
			MerchandiseClassifyAdapter adapter =new MerchandiseClassifyAdapter(mContext, mDatas.get(index).getChildren());
			adapter.setItemClickListener(this);
			listview.setAdapter(adapter);
			// Each group is expanded by index with animation; a new adapter is set on every check,
			// so no expansion state carries over.
			for(int i=adapter.getGroupCount()-1;i>=0;i--){
				listview.expandGroup(i, true);
			}
			listview.scrollTo(0, 0);

		}
	}

	/**
	 * Opens the product list filtered by the tapped child's cat id, with an empty keyword.
	 */
	@Override
	public void onItemClicked(ClassifyData classifyData) {
	    Intent intent = new Intent(mContext,MerchandiseListActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("keyWord", "");
    	bundle.putString("cat", classifyData.getCat_id());
    	intent.putExtras(bundle);
		startActivity(intent);
	}
	

}
