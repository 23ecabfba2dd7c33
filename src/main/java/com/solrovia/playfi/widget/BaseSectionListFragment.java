package com.solrovia.playfi.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solrovia.pr5utility.R;

/**
 * Base fragment for displaying lists of items.
 */
public abstract class BaseSectionListFragment extends BaseSectionFragment {
  
  /**
   * Set on the first loadItems and cleared in onDestroyView. The click listener only acts while it
   * is non-null.
   */
  private ListAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.generic_loading_list;
  }

  /**
   * @return The {@link ListAdapter} bound to the list, or null if none is bound.
   */
  protected ListAdapter getAdapter() {
    return adapter;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (adapter != null) {
      // Reset runs before release here, which is the reverse of BaseListFragment.
      onAdapterReset(adapter);
      onAdapterReleased(adapter);
      adapter = null;
    }
  }

  @Override
  protected final void onPauseAdapter() {
      // The adapter is reset before the superclass pause handling runs. It is not released, so it
      // can be reused after the pause.
      if (adapter != null) {
        onAdapterReset(adapter);
      }
    super.onPauseAdapter();
  }

  protected void onAdapterReset(ListAdapter adapter) {

  }

  protected void onAdapterReleased(ListAdapter adapter) {

  }

  /**
   * Converts the clicked list position into an adapter position and forwards the click to
   * {@link #onItemClicked(AdapterView, View, int, int, long)}.
   *
   * @param parent The {@link AdapterView} clicked.
   * @param view The {@link View} inside the AdapterView that was clicked (this will be a view
   *             provided by the adapter).
   * @param position The position of the view in the list.
   * @param id The row id of the item that was clicked.
   */
  protected final void handleItemClick(AdapterView<?> parent,
                                       View view,
                                       int position,
                                       long id) {
    ListView listView = getListView();

    // Return value of -1 means we're inside a header/footer insertion block (if any)
    int headerCount = listView.getHeaderViewsCount();
    int footerCount = listView.getFooterViewsCount();
    int totalCount = listView.getCount();
    // Example: with 1 header, 1 footer and 8 rows, positions 1 to 6 map to 0 to 5. Positions 0 and
    // 7 give -1.
    int realPosition = position >= headerCount && position < totalCount - footerCount
            ? position - headerCount
            : -1;

    // The forwarded position does not count the header rows
    position -= headerCount;

    // Example: with 1 header, a click at 3 forwards position 2 and realPosition 2.
    onItemClicked(parent, view, position, realPosition, id);
  }

  @Override
  protected final void loadItems(ListView listView,
                                 Object payload,
                                 boolean showToast) {
    if (adapter == null) {
      adapter = createAdapter(getHostContext(), payload);
      listView.setAdapter(adapter);
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent,
                                View view,
                                int position,
                                long id) {
          // Ignore clicks once the adapter has been released
          if (adapter != null) {
            handleItemClick(parent, view, position, id);
          }
        }
      });
    } else {
      TaskType taskType = getTaskType();
      if (taskType == TaskType.TASK_TYPE_RELOAD) {
        // On a reload this class calls onAdapterReleased, not onAdapterReset, before the new items
        // are bound.
        onAdapterReleased(adapter);
      }

      bindAdapter((BaseAdapter) adapter, payload);

      ((BaseAdapter)adapter).notifyDataSetChanged();

      // Shows the toast only for non-reload loads that ask for it. A negative message id means no
      // toast.
      if (showToast && taskType != TaskType.TASK_TYPE_RELOAD) {
        int resId = getSuccessMessageResId();
        if (resId >= 0) {
          Toast.makeText(getHostContext(), resId, Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  /**
   * Creates the adapter for the list.
   *
   * @param context The {@link Context} reference for various operations.
   *
   * @return The {@link BaseAdapter} for displaying list items.
   */
  protected abstract BaseAdapter createAdapter(Context context, Object payload);

  /**
   * Responds to click events on the list.
   *
   * @param parent The {@link AdapterView} clicked.
   * @param view The {@link View} inside the AdapterView that was clicked (this will be a view
   *             provided by the adapter).
   * @param position The list position less the header rows.
   * @param realPosition The position in the adapter, or -1 for headers and footers.
   * @param id The row id of the item that was clicked.
   */
  protected abstract void onItemClicked(AdapterView<?> parent,
                                        View view,
                                        int position,
                                        int realPosition,
                                        long id);

  /**
   * If the associated list already has a bound {@link ListAdapter} attached, it wont be
   * re-initialized. This method allows subclasses the ability to make more comprehensive
   * modifications to the backing data source, as well as {@link ListAdapter} itself.
   *
   * @param adapter The generic adapter to modify.
   */
  protected abstract void bindAdapter(BaseAdapter adapter, Object payload);
}
