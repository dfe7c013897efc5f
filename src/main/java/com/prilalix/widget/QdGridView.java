/*
 * GridView that measures its height AT_MOST a very large size, so it takes the full height of all
 * its rows instead of scrolling within a set height.
 */
package com.prilalix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class QdGridView extends GridView {
	public QdGridView(Context context) {
		super(context);
	}

	public QdGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QdGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 keeps the size within the 30 bits a MeasureSpec leaves beside its
		// two mode bits.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
