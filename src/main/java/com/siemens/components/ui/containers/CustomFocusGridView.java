/*
 * Grid that moves focus on D-pad keys itself instead of leaving it to GridView. Arrow keys map the
 * focused child's position to a target position, scroll to it and focus its child. The nested
 * adapter sets each item view's id to its position, which getChildViewWithId relies on to find the
 * child. It also refocuses the item at focusPosition when views are rebound. An optional expanded
 * mode measures the grid at the full height of all rows.
 */
package com.siemens.components.ui.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.siemens.components.tools.general.Logger;

public class CustomFocusGridView extends GridView
{

	private final String TAG = "CustomFocusGridView";

	public CustomFocusGridView(Context context)
	{
		super(context);
	}

	public CustomFocusGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomFocusGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	/**
	 * Target of the last vertical move or row wrap; -1 until one happens. The adapter refocuses
	 * the view bound at this position.
	 */
	protected int focusPosition = -1;
	/**
	 * Set by requestFocusDefault and cleared when focus leaves through the top row; when false,
	 * the adapter's focus listener sends focus back to the first child.
	 */
	protected boolean isAlreadyFocused = false;
	/**
	 * Pairs each key up with its down; an up with no down before it moves focus to the first
	 * visible child.
	 */
	protected boolean isAfterEventDown = false;

	public int getFocusPosition()
	{
		return focusPosition;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean super_dispatch = true;
		Logger.log(TAG, "dispatchKeyEvent action=" + event.getAction());
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			isAfterEventDown = true;
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (!isAfterEventDown)
			{
				requestFocusDefault();
			}
			isAfterEventDown = false;
		}
		// With no focused child the event only focuses the default child and is reported as
		// handled, without reaching GridView.
		if (getFocusedChild() == null)
		{
			Logger.log(TAG, "dispatchKeyEvent focused child is null");
			requestFocusDefault();
		}
		else
		{
			if (getCount() == 0)
				return false;

			int current_position = 0;
			try
			{
				// If the position lookup throws, the event is reported handled but nothing moves.
				current_position = this.getPositionForView(this.getFocusedChild());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return super_dispatch;
			}
			// since we cant introspect why the actual focus needs to be present, that the user can navigate through the grid, we
			// check by parent property "isAlreadyFocused"
			if (event.getAction() == (KeyEvent.ACTION_DOWN))
			{
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					int possible_position = current_position - 1;
					// This holds the target's column; 4 columns, moving left from 4 to 3 gives 3 %
					// 4 = 3, the last column, so a row wrap is recorded and scrolled to.
					int IS_NOT_IN_COLUMN = possible_position % this.getNumColumns();

					if (possible_position < this.getCount() && possible_position >= 0)
					{
						if (IS_NOT_IN_COLUMN == (this.getNumColumns() - 1))
						{
							focusPosition = possible_position;
							this.smoothScrollToPosition(focusPosition);
						}
						// Returns null when the target position has no laid-out child, and then
						// focus stays put.
						View newLeftFocus = getChildViewWithId(possible_position);
						if (newLeftFocus != null)
							newLeftFocus.requestFocus();
					}
				}
				else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)
				{
					int possible_position = current_position + 1;
					int IS_NOT_IN_COLUMN = possible_position % this.getNumColumns();

					if (possible_position < this.getCount() && possible_position >= 0)
					{
						// Wrap to the next row: with 4 columns, 3 to 4 gives 4 % 4 = 0.
						if (IS_NOT_IN_COLUMN == 0)
						{
							focusPosition = possible_position;
							this.smoothScrollToPosition(focusPosition);
						}
						View newRightFocus = getChildViewWithId(possible_position);
						if (newRightFocus != null)
							newRightFocus.requestFocus();
					}
				}
				else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
				{
					// Returning false here lets the key go to an enclosing handler.
					if (current_position < this.getNumColumns())
					{
						// top row: let the focus leave the grid
						isAlreadyFocused = false;
						return false;
					}
					else
					{
						int possible_position = current_position - this.getNumColumns();

						if (possible_position < this.getCount() && possible_position >= 0)
						{
							focusPosition = possible_position;
							this.smoothScrollToPosition(focusPosition);
							View newTopFocus = getChildViewWithId(possible_position);
							if (newTopFocus != null)
								newTopFocus.requestFocus();
						}
					}
				}
				else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					// With 10 items in 4 columns, num_rows is 2 and the check passes up to
					// position 8; from 7 the target 11 is clamped to 9, and from 9 nothing moves.
					int num_rows = getCount() / getNumColumns();
					if (current_position <= (this.getNumColumns() * num_rows))
					{
						int possible_position = current_position + this.getNumColumns();
						if (possible_position >= this.getCount())
							possible_position = getCount() - 1;

						if (possible_position >= 0)
						{

							focusPosition = possible_position;
							this.smoothScrollToPosition(focusPosition);
							View newBottomFocus = getChildViewWithId(possible_position);
							if (newBottomFocus != null)
								newBottomFocus.requestFocus();
						}
					}
				}
				else
				{
					// Keys other than the four arrows go to GridView; the handled arrow keys
					// return true even when no move happens.
					super_dispatch = super.dispatchKeyEvent(event);
				}
			}
			else
			{
				super_dispatch = super.dispatchKeyEvent(event);
			}
		}
		return super_dispatch;
	}

	public static abstract class CustomFocusGridViewAdapter extends BaseAdapter
	{
		@Override
		public View getView(int position, View convertView, final ViewGroup parent)
		{
			// Subclasses build the view and pass it in here; the id set below is the position that
			// getChildViewWithId uses to find the child.
			if (convertView != null && parent instanceof CustomFocusGridView)
			{
				final CustomFocusGridView grid = (CustomFocusGridView) parent;
				convertView.setId(position);
				convertView.setOnFocusChangeListener(new View.OnFocusChangeListener()
				{
					@Override
					public void onFocusChange(View v, boolean hasFocus)
					{
						Logger.log("CustomFocusGridViewAdapter", "onFocusChange");

						if (hasFocus && !grid.checkFocusValidity())
							grid.requestFocusDefault();
					}
				});

				// Rebinding after a smooth scroll would drop focus, so the view at the recorded
				// position takes it again.
				if (grid.getFocusPosition() == position)
					convertView.requestFocus();
			}
			return convertView;
		}
	}

	public boolean checkFocusValidity()
	{
		return isAlreadyFocused;
	}

	public void requestFocusDefault()
	{
		isAlreadyFocused = true;
		// The first visible child, not necessarily position 0.
		if (this.getChildCount() > 0)
			this.getChildAt(0).requestFocus(); // default position.
	}

	protected View getChildViewWithId(int position)
	{
		// Child index is position minus the first child's id; if the first visible id is 8,
		// position 11 is child 3.
		int lowerBounds = this.getChildAt(0).getId();
		return this.getChildAt(position - lowerBounds);
	}

	private boolean expanded = false;

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Writing the measured height into the layout params keeps later passes at the full height
		// of all rows.
		if (isExpanded())
		{
			// Calculate entire height by providing a very large height hint.
			// View.MEASURED_SIZE_MASK represents the largest height possible.
			int expandSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);

			ViewGroup.LayoutParams params = getLayoutParams();
			params.height = getMeasuredHeight();
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
	
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		
		// After each layout while enabled, the grid is measured again at its exact width with no
		// height limit.
		if (isEnabled()) {
			measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.UNSPECIFIED);
		}
	}

	public boolean isExpanded()
	{
		return expanded;
	}

	public void setExpanded(boolean expanded)
	{
		this.expanded = expanded;
	}
}
