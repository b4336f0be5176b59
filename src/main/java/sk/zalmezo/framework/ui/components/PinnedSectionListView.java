/*
 * Puts its own scroll listener under ListView at construction and passes every scroll event on to
 * a listener set by the caller, so pinning keeps working whatever listener is installed. On each
 * scroll, updatePinnedView looks back from the first visible position for the nearest item whose
 * view type the adapter marks as pinned, then builds and lays out that row off-screen.
 * dispatchDraw paints it over the children at the top. An adapter that does not implement
 * PinnedSectionListAdapter gets a plain list.
 */
package sk.zalmezo.framework.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the section row (an item of a pinned view type) of the first visible item
 * drawn at its top while the list scrolls.
 */
public class PinnedSectionListView extends ListView
{
	public static interface PinnedSectionListAdapter extends ListAdapter
	{
		boolean isItemViewTypePinned(int viewType);
	}

	private OnScrollListener delegateOnScrollListener;
	private View pinnedView;
	private int pinnedPosition = -1;

	private final OnScrollListener onScrollListener = new OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			if (delegateOnScrollListener != null) delegateOnScrollListener.onScrollStateChanged(view, scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			if (delegateOnScrollListener != null) delegateOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			updatePinnedView(firstVisibleItem);
		}
	};

	public PinnedSectionListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Goes through super because the overridden setter below only stores the delegate.
		super.setOnScrollListener(onScrollListener);
	}

	public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		super.setOnScrollListener(onScrollListener);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener)
	{
		// Only stores the caller's listener; the internal one set in the constructors stays
		// installed.
		delegateOnScrollListener = listener;
	}

	private void updatePinnedView(int firstVisibleItem)
	{
		ListAdapter adapter = getAdapter();
		if (!(adapter instanceof PinnedSectionListAdapter) || adapter.getCount() == 0 || getChildCount() == 0)
		{
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		PinnedSectionListAdapter pinnedAdapter = (PinnedSectionListAdapter) adapter;
		int section = -1;
		// The start is clamped so a first visible position past the end, e.g. after the adapter
		// shrank, asks for no missing item; with sections at 0 and 5 and first visible 7, section
		// 5 is pinned.
		for (int position = Math.min(firstVisibleItem, adapter.getCount() - 1); position >= 0; position--)
		{
			if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(position)))
			{
				section = position;
				break;
			}
		}
		// The section row itself still shows in full: nothing needs to be pinned over it.
		if (section < 0 || (section == firstVisibleItem && getChildAt(0).getTop() >= 0))
		{
			pinnedView = null;
			pinnedPosition = -1;
			return;
		}
		if (section != pinnedPosition || pinnedView == null)
		{
			// Built without a convertView and measured at the list's inner width with free height,
			// only when the section changes, so scrolling within a section reuses the same row.
			pinnedView = adapter.getView(section, null, this);
			int width = getWidth() - getPaddingLeft() - getPaddingRight();
			pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
			pinnedPosition = section;
		}
		// Invalidating leads to dispatchDraw, which repaints the pinned row at the new scroll
		// position.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		// Drawn after the children so the pinned row covers the rows scrolling under it.
		super.dispatchDraw(canvas);
		if (pinnedView != null)
		{
			canvas.save();
			// Shifted by the padding to line up with the rows, since it was laid out at the
			// origin.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			pinnedView.draw(canvas);
			canvas.restore();
		}
	}
}
