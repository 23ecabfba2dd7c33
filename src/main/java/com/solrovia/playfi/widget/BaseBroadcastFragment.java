package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.solrovia.pr5utility.R;

/**
 * Base fragment for providing a configurable options menu whose search item sends a local
 * broadcast.
 *
 */
public abstract class BaseBroadcastFragment extends TabbedFragment {

  /**
   * Obtained in onAttach. The search item relies on it, and the options menu is only shown once
   * the fragment is attached.
   */
  private LocalBroadcastManager broadcastManager;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Have the options menu resources appended
    setHasOptionsMenu(true);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    broadcastManager = LocalBroadcastManager.getInstance(context);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    int menuId = getMenuResId();
    // Only non-negative ids are inflated. A negative id leaves this fragment without menu items.
    if (menuId >= 0) {
      inflater.inflate(menuId, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean implementedEvent = false;

    // Handle item selection
    switch (item.getItemId()) {
      case R.id.action_search:
        Intent intent = new Intent();
        intent.setAction(getSearchAction());
        // A local broadcast stays inside this app's process, unlike the application-context
        // broadcast the options fragments send.
        broadcastManager.sendBroadcast(intent);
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
