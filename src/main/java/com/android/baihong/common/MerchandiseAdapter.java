/*
 * List adapter for goods search results. Each row shows shop name, goods name, price, a
 * struck-through market price, sales and review counts, and a 160x160 thumbnail. setDatas replaces
 * the list and addDatas appends to it, each followed by a refresh. Tapping a shop name opens that
 * merchant's page in WapActivity, using the merchant id stored on the tapped view.
 */
package com.android.baihong.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.baihong.ImageLoader;
import com.android.baihong.R;
import com.android.baihong.activity.WapActivity;
import com.android.baihong.data.GoodsSearchBean;
import com.elrazo.app.cache.BitmapInfo;

import java.util.ArrayList;
import java.util.List;

public class MerchandiseAdapter extends BaseAdapter implements View.OnClickListener {

	List<GoodsSearchBean> mDatas;
	private Context mContext;
	private ViewHolder holder;

	public MerchandiseAdapter(Context context, List<GoodsSearchBean> datas) {
		mContext = context;
		mDatas = datas;
	}

	/**
	 * Keeps the caller's list reference instead of copying it.
	 */
	public void setDatas(List<GoodsSearchBean> goods) {
		mDatas = goods;
		notifyDataSetChanged();
	}
	
	/**
	 * A null list is created with the size of the incoming batch. Otherwise the batch is appended
	 * into the list already held, which may be the caller's.
	 */
	public void addDatas(List<GoodsSearchBean> goods){
		if(mDatas == null){
			mDatas = new ArrayList<GoodsSearchBean>(goods.size());
		}
		mDatas.addAll(goods);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.item_merch_layout, null);
		// The holder field is replaced on every call and only groups the view lookups for the row
		// being built.
		holder = new ViewHolder();
		holder.ivPic = (ImageView) view.findViewById(R.id.iv_pic);
		holder.tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
		holder.tvMerchName = (TextView) view.findViewById(R.id.tv_merch_name);
		holder.tvPrice = (TextView) view.findViewById(R.id.tv_price);
		holder.tvPriceOld = (TextView) view.findViewById(R.id.tv_price_old);
		holder.tvSales = (TextView) view.findViewById(R.id.tv_sales);
		holder.tvEvaluation = (TextView) view.findViewById(R.id.tv_evaluation);

		holder.tvShopName.setText(mDatas.get(position).getSite_name());
		holder.tvMerchName.setText(mDatas.get(position).getName());
		holder.tvPrice.setText("¥" + mDatas.get(position).getPrice());
		holder.tvPriceOld.setText("¥" + mDatas.get(position).getMktprice());
		// ORing with the existing flags adds strike-through without clearing other paint flags.
		holder.tvPriceOld.getPaint().setFlags(holder.tvPriceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tvSales.setText("销量:" + mDatas.get(position).getBuy_count());
		holder.tvEvaluation.setText("评价:" + mDatas.get(position).getTotal_appraise_count());

		BitmapInfo bmInfo = new BitmapInfo(160, 160, mContext.getResources().getDisplayMetrics().densityDpi);
		ImageLoader.getInstance().loadImg(mDatas.get(position).getThumbnail(), holder.ivPic, bmInfo);

		view.setTag(mDatas.get(position));

		holder.tvShopName.setOnClickListener(this);
		// The merchant id is stored as an Integer tag; onClick unboxes it.
		holder.tvShopName.setTag(Integer.valueOf(mDatas.get(position).getMerchant_id()));
		return view;
	}
	
	public class ViewHolder{
		public ImageView ivPic;
		public TextView tvShopName;
		public TextView tvMerchName;
		public TextView tvPrice;
		public TextView tvPriceOld;
		public TextView tvSales;
		public TextView tvEvaluation;
	}

	// Opens the merchant's shop page
	@Override
	public void onClick(View v) {
		// Reads the Integer tag set in getView; this listener is attached only to shop-name views.
		int merId = (Integer) v.getTag();
		
		Intent intent = new Intent(mContext, WapActivity.class);
		Bundle bundle = new Bundle();
		// The shop page address is built from the merchant id and passed as "url" inside the
		// "bundle" extra.
		String url = "http://www.shop.example/m/mt/"+merId+"/index.html ";
		bundle.putString("url", url);
		intent.putExtra("bundle", bundle);
		mContext.startActivity(intent);
	}
}
