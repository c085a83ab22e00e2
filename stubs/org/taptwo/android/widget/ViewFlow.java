/*
 * Stand-in for the ViewFlow library's ViewFlow: shows the adapter's view of the selected position
 * full size, keeping one view per position, and gets the shown one again when the adapter reports
 * a change. No swipe paging: touches reach the page itself.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ViewFlow extends FrameLayout {

	private Adapter adapter;
	private int position;
	private final SparseArray<View> pages = new SparseArray<View>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(position);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(Adapter adapter, int position) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		pages.clear();
		removeAllViews();
		setSelection(position);
	}

	public void setSelection(int position) {
		this.position = position;
		View page = adapter.getView(position, pages.get(position), this);
		pages.put(position, page);
		if (getChildCount() == 0 || getChildAt(0) != page) {
			removeAllViews();
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public int getSelectedItemPosition() {
		return position;
	}
}
