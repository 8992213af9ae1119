package com.siemens.components.ui.containers;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.ArrayList;

/**
 * A horizontal row of adapter items that loops: after the last item comes the first again. It is
 * dragged sideways with the finger; a tap on an item selects it (the item view gets the selected
 * state) and reports it to the OnItemClickListener.
 */
public class EndlessLoopAdapterContainer extends AdapterView<Adapter> {

	private Adapter mAdapter;
	private int mSelectedPosition = INVALID_POSITION;
	/** Item at the left edge; any int, taken modulo the item count. */
	private int mFirstPosition;
	/** Pixels the first item is pushed out past the left edge. */
	private int mOffset;
	private float mLastX;
	private boolean mDragging;
	private final int mTouchSlop;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change only relays out; mFirstPosition is kept and wraps modulo the new
			// count.
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public EndlessLoopAdapterContainer(Context context) {
		this(context, null);
	}

	public EndlessLoopAdapterContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EndlessLoopAdapterContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Views from the old adapter are dropped so they are never handed to the new adapter as
		// convertViews.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			if (positionOf(i) == mSelectedPosition) {
				return getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(positionOf(i) == position);
		}
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	/**
	 * Shows the item at position at the left edge.
	 */
	public void scrollToPosition(int position) {
		// Any int is accepted; positionOf wraps it into the item range.
		mFirstPosition = position;
		mOffset = 0;
		requestLayout();
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	private int positionOf(int childIndex) {
		int count = count();
		// The long sum avoids int overflow, and the second modulo maps negatives into [0, count),
		// e.g. mFirstPosition -1 with 5 items gives 4.
		return count == 0 ? INVALID_POSITION : (int) ((((long) mFirstPosition + childIndex) % count + count) % count);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = 0;
		// With a non-exact height, the height comes from measuring the first item alone.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && count() > 0) {
			View item = mAdapter.getView(positionOf(0), null, this);
			item.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			height = item.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Lays the items out from mFirstPosition until the row is full, reusing the old item views.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		ArrayList<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		// The old views are handed back to getView as convertViews in their old order; any left
		// over are dropped.
		removeAllViewsInLayout();
		if (count() == 0) {
			return;
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft() - mOffset;
		// Items are added until the right edge is reached, so the last one may stick out. With one
		// item the same position repeats in several views.
		for (int i = 0; x < getWidth() - getPaddingRight(); i++) {
			final int position = positionOf(i);
			View child = mAdapter.getView(position, old.isEmpty() ? null : old.remove(0), this);
			LayoutParams lp = child.getLayoutParams();
			addViewInLayout(child, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			// A width of at least 1 keeps the loop from running forever on items that measure 0
			// wide.
			int width = Math.max(1, child.getMeasuredWidth());
			child.layout(x, getPaddingTop(), x + width, getPaddingTop() + height);
			child.setSelected(position == mSelectedPosition);
			// A new listener each pass captures the position this view shows now.
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			x += width;
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// dx is positive when the finger moves left.
			scrollRow((int) (mLastX - ev.getX()));
			mLastX = ev.getX();
		}
		return true;
	}

	/**
	 * Moves the row by dx pixels (positive: to the left), stepping mFirstPosition over the items
	 * that leave or enter at the left edge.
	 */
	private void scrollRow(int dx) {
		if (getChildCount() == 0) {
			return;
		}
		mOffset += dx;
		// Every step uses the first child's width, so exact only when items are equally wide.
		int itemWidth = Math.max(1, getChildAt(0).getWidth());
		// These loops keep mOffset within [0, itemWidth).
		while (mOffset >= itemWidth) {
			mOffset -= itemWidth;
			mFirstPosition++;
		}
		while (mOffset < 0) {
			mOffset += itemWidth;
			mFirstPosition--;
		}
		requestLayout();
	}
}
