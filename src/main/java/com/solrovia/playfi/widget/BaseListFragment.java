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
public abstract class BaseListFragment extends BaseFragment {
  
  /**
   * Set on the first loadItems and cleared in onDestroyView. While it is non-null, it is the
   * adapter bound to the list and the click listener stays active.
   */
  private ListAdapter adapter;

  @Override
  protected int getLayoutId() {
    return R.layout.generic_loading_list_dialog;
  }

  /**
   * @return The {@link ListAdapter} bound to the list, or null if none is bound.
   */
  protected ListAdapter currentAdapter() {
    return adapter;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    if (adapter != null) {
      // Release runs before reset here, which is the reverse of BaseSectionListFragment.
      onAdapterReleased(adapter);
      onAdapterReset(adapter);
      // Clearing the field makes the click listener ignore late clicks and makes the next
      // loadItems create a new adapter.
      adapter = null;
    }
  }

  protected void onAdapterReleased(ListAdapter adapter) {

  }

  protected void onAdapterReset(ListAdapter adapter) {
    resetAdapter(adapter);
  }

  protected void resetAdapter(ListAdapter adapter) {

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
    // Example: with 2 headers, 1 footer and 10 rows, positions 2 to 8 map to 0 to 6. Positions 0,
    // 1 and 9 give -1.
    int realPosition = position >= headerCount && position < totalCount - footerCount
            ? position - headerCount
            : -1;

    onItemClicked(parent, view, position, realPosition, id);
  }

  @Override
  protected final void loadItems(ListView listView, Object payload, boolean showToast) {
    // Only the first load creates and binds the adapter and its click listener. Later loads reuse
    // the same adapter.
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
      // On a reload, the adapter is reset before the new items are bound, so bindAdapter adds them
      // to the reset state.
      if (taskType == TaskType.TASK_TYPE_RELOAD) {
        onAdapterReset(adapter);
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
   * @param position The position of the view in the list.
   * @param realPosition The position in the adapter, or -1 for headers and footers.
   * @param id The row id of the item that was clicked.
   */
  protected void onItemClicked(AdapterView<?> parent, View view, int position, int realPosition, long id) {
    onItemClick(parent, view, position, realPosition, id);
  }

  protected void onItemClick(AdapterView<?> parent, View view, int position, int realPosition, long id) {
    onListItemClick(parent, view, position, realPosition, id);
  }

  protected void onListItemClick(AdapterView<?> parent, View view, int position, int realPosition, long id) {
  }

  /**
   * If the associated list already has a bound {@link ListAdapter} attached, it wont be
   * re-initialized. This method allows subclasses the ability to make more comprehensive
   * modifications to the backing data source, as well as {@link ListAdapter} itself.
   *
   * @param adapter The generic adapter to modify.
   */
  protected void bindAdapter(BaseAdapter adapter, Object payload) {
    updateAdapter(adapter, payload);
  }

  protected void updateAdapter(BaseAdapter adapter, Object payload) {
  }
}
