package com.solrovia.playfi.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.pr5utility.R;

/**
 * Base fragment for providing a configurable options menu.
 *
 */
public abstract class BaseSectionOptionsFragment extends BaseSectionListFragment {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    // Calls setHasOptionsMenu after super, so onCreateOptionsMenu is called for this fragment.
    super.onActivityCreated(savedInstanceState);

    // Have the options menu resources appended
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Only non-negative ids are inflated. A negative id leaves this fragment without menu items.
    int menuId = getMenuResId();
    if (menuId >= 0) {
      inflater.inflate(menuId, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean implementedEvent = false;

    // Handle item selection
    switch (item.getItemId()) {
      // Handles the search item by broadcasting getSearchAction() through the application context
      // and consuming the event.
      case R.id.action_search:
        Intent intent = new Intent();
        intent.setAction(getSearchAction());
        getAppContext().sendBroadcast(intent);
        implementedEvent = true;
        break;
      default:
        // Any other item is left to the superclass.
        implementedEvent = super.onOptionsItemSelected(item);
        break;
    }

    return implementedEvent;
  }

  /**
   * Provides the action broadcast when the search menu item is selected.
   *
   * @return The action to be broadcasted.
   */
  protected abstract String getSearchAction();

  /**
   * Provides the menu resource ID to be inflated into the options menu.
   *
   * @return A menu resource ID. If less than 0, no options menu is inflated.
   */
  protected abstract int getMenuResId();
}
