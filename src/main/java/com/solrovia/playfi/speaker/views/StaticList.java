package com.solrovia.playfi.speaker.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.solrovia.pr5utility.R;

/**
 * Ordinarily, ListView instances are used to display lists of items such as folders, files and search results. This
 * class, on the other hand, displays a static list where the items are known beforehand and can be accessed via list
 * position index. Use StaticList instances if you only have a few items to display, all known in advance, and retaining
 * the list positional accessibility is important.
 */

public class StaticList extends LinearLayoutCompat {

	private final Context context;
	private ListAdapter adapter;
	private boolean selectorEnabled;
	private int selectorResourceId;	
	private AdapterView.OnItemClickListener onItemClickListener;

	/**
	 * A content change reuses the existing child views. Invalidation drops them all until the next
	 * change or a new adapter.
	 */
	private final DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			updateViews();
		}

		@Override
		public void onInvalidated() {
			removeAllViews();
		}

	};

	public StaticList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		loadSelectorStyle();
	}

	public StaticList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		loadSelectorStyle();
	}

	/**
	 * Reads the listSelector drawable from the style that the theme's listview_style attribute
	 * points to. The value is 0 when the style sets none.
	 */
	private void loadSelectorStyle() {
		final TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.listview_style, typedValue, true);
		final int[] listAttrs = new int[] {
			android.R.attr.listSelector
		};

		final TypedArray listTypedArray = context.obtainStyledAttributes(typedValue.resourceId, listAttrs);
		selectorResourceId = listTypedArray.getResourceId(0, 0);
		listTypedArray.recycle();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * The old adapter is unregistered first so its later changes no longer rebuild this list. A
	 * null adapter leaves the list empty.
	 */
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		populateViews();
	}
	
	/**
	 * Takes effect only for item views built after this call. Turning it off does not clear
	 * backgrounds already set.
	 */
	public void setListSelector(boolean enabled) {
        selectorEnabled = enabled;
    }

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Remove all views and repopulate with sequentially numbered views according to the adapter count.
	 */
	protected void populateViews() {
		removeAllViews();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				addView(getItemView(i, null, this), i);
			}
		}
	}

	/**
	 * Refresh/reuse all list item view references and add/remove extra items according to the new adapter count.
	 */
	protected void updateViews() {
		// Example: with 3 children and a count of 5, children 0–2 are rebound and items 3 and 4
		// are appended. With 5 children and a count of 2, children 0 and 1 are rebound and 3 views
		// are removed from index 2.
		if (adapter != null) {
			final int childCount = getChildCount();
			final int count = adapter.getCount();
			final int minCount = Math.min(childCount, count);

			for (int i = 0; i < minCount; i++) {
				// The returned view is dropped, so the adapter must update convertView in place
				// for the change to show.
				getItemView(i, getChildAt(i), this);
			}

			if (childCount < count) {
				for (int i = childCount; i < count; i++) {
					addView(getItemView(i, null, this), i);
				}
			} else if (childCount > count) {
				removeViews(count, childCount - count);
			}
		}
	}

	/**
	 * Retrieve the view associated with the list at given position using the underlying adapter.
	 * 
	 * @return the associated view
	 */
	protected View getItemView(final int position, View convertView, ViewGroup parent) {
		final View view = adapter.getView(position, convertView, parent);
		view.setClickable(true);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// The AdapterView argument is always null, so listeners must not rely on it.
					onItemClickListener.onItemClick(null, view, position, adapter.getItemId(position));
				}
			}
		});
		if (selectorEnabled) {
			view.setBackgroundResource(selectorResourceId);
		}
		return view;
	}
}
