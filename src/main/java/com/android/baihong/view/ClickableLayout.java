/*
 * Builds a clickable row view in its constructor alone, from a layout and two XML string
 * attributes.
 */
package com.android.baihong.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.baihong.R;

/**
 * 可点击的一行：主标题、副标题和右侧箭头，两段文字取自primary_text和secondary_text属性
 */
public class ClickableLayout extends RelativeLayout {

	public ClickableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// attachToRoot true puts the row's views directly under this RelativeLayout, so the
		// findViewById calls below find them.
		LayoutInflater.from(context).inflate(R.layout.layout_item_clickable, this, true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableLayout);
		((TextView) findViewById(R.id.tv_primary_title)).setText(a.getString(R.styleable.ClickableLayout_primary_text));
		((TextView) findViewById(R.id.tv_secondary_title)).setText(a.getString(R.styleable.ClickableLayout_secondary_text));
		// An unset attribute gives null, which TextView shows as empty text; recycling must come
		// after both getString calls.
		a.recycle();
	}
}
