/*
 * Sets a FirstBigGridViewAdapter on a grid and, in a task posted to the view's queue, works out
 * the column count and the horizontal gap between columns, then passes these with the item width
 * and height to the adapter through setSizes.
 */
package com.siemens.components.ui.containers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.siemens.components.tools.general.Logger;
import com.siemens.components.ui.containers.adapters.FirstBigGridViewAdapter;

public class FirstBigGridView extends GridView {

	int height = 0;
	
	public FirstBigGridView(Context context) {
		super(context);
	}
	
	public FirstBigGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FirstBigGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/* sizes are passed to the adapter only when the items fill more than one row */
	public void setAdapter(final FirstBigGridViewAdapter adapter, final int w, final int h, final int screen_w) {
		super.setAdapter(adapter);
		
		// Posted so that the column count and spacing are read on a later pass of the UI thread
		// rather than straight after setAdapter.
		post(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				int columns;
				int horizont;
				if (Build.VERSION.SDK_INT < 16) {
					if (Build.VERSION.SDK_INT < 11) {
						Logger.log("FirsBigGridView", "API < 11");
						columns = screen_w/w;
					} else {
						Logger.log("FirsBigGridView", "API < 16");
						columns = getNumColumns();
					}
					// Leftover width is shared among the columns: screen_w 1000 and w 300 give 3
					// columns, remainder 100, horizont 33. Both w and columns are divisors here
					// and must be nonzero.
					horizont = (screen_w%w) / columns;
				} else {
					Logger.log("FirsBigGridView", "API 16+");
					columns = getNumColumns();
					horizont = getHorizontalSpacing();
				}
				if (adapter.getCount() > columns) {
					Logger.log("FirsBigGridView", "columns: " + columns + " count: " + adapter.getCount());
					adapter.setSizes(columns, horizont, w, h);
					Logger.log(getClass().getName(), "horizontal spacing: "+ horizont);
				}
		    }
		});
	}
}
