/*
 * Installs a SearchView as the custom view of the host's support action bar, styles it from theme
 * attributes, and relays what the user types to subclass hooks. The current query lives in
 * searchQuery, which is saved and restored with instance state and written back into the view when
 * the action bar is built. Text changes reach onQueryChanged only when the text differs from the
 * stored query. A submit trims and stores the query, runs onSuccess (child fragments, then
 * onQuerySubmitted) and then onSearchCompleted. The view is bound only when the host is an
 * AppCompatActivity, and the focus and query helpers need that binding.
 */
package com.solrovia.playfi.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.playfi.AppLogger;
import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.pr5utility.R;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

/**
 * A fragment that shows a search view in the action bar and forwards its queries.
 */
public abstract class BaseSearchFragment extends StateMachineFragment implements Pausable, ResultCallback {
  
  /**
   * Bound in onActivityCreated and left null when the host is not an AppCompatActivity;
   * clearSearchFocus, clearFocusDelayed and setSearchQuery dereference it without a check, while
   * onDetach checks for null.
   */
  private SearchView searchView;
  /**
   * The last query seen, used both to skip repeated change events and as the value persisted under
   * "SearchQuery".
   */
  private String searchQuery;
  
  @Override
  public final boolean isRunning() {
    // Final, so subclasses cannot report a stopped state.
    return true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AppLogger.debug(TAG, "onCreate this [" + this + "]");
    
    super.onCreate(savedInstanceState);
  
    if (savedInstanceState != null) {
      // Restored before the view exists; onActivityCreated later pushes it into the SearchView.
      searchQuery = savedInstanceState.getString("SearchQuery");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    AppLogger.debug(TAG, "onSaveInstanceState this [" + this + "]");
  
    super.onSaveInstanceState(outState);
  
    outState.putString("SearchQuery", searchQuery);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    FragmentActivity activity = getActivity();
    if (activity instanceof AppCompatActivity) {
      ActionBar support = ((AppCompatActivity) activity).getSupportActionBar();
      // The title is emptied so the custom search view fills the bar.
      support.setTitle("");
      support.setDisplayHomeAsUpEnabled(true);

      Drawable icon = getSearchIcon();
      if (icon != null) {
        support.setIcon(icon);
      }

      Drawable up = getHomeAsUpIcon();
      if (up != null) {
        support.setHomeAsUpIndicator(up);
      }

      support.setDisplayShowCustomEnabled(true);
      support.setCustomView(R.layout.songza_searchview_layout);

      // Bind the search view from the custom action bar layout
      searchView = (SearchView) support.getCustomView().findViewById(R.id.songza_search_query);
      // The view is expanded here, and setIconified(false) further down opens it regardless of the
      // iconified default set next.
      searchView.onActionViewExpanded();
      searchView.setIconifiedByDefault(true);
      
      int backgroundResId;
      View searchPlate = searchView.findViewById(R.id.search_plate);
      // resolveThemeResource returns -1 when the theme lacks the attribute, so each styling step
      // is skipped and the SearchView keeps its own look.
      if ((backgroundResId = resolveThemeResource(R.attr.search_text_background_image_style)) != -1) {
        searchPlate.setBackgroundResource(backgroundResId);
      }

      ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
      int closeResId;
      if ((closeResId = resolveThemeResource(R.attr.search_text_close_image_style)) != -1) {
        closeButton.setImageResource(closeResId);
      }
      
      AutoCompleteTextView searchText = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

      // These filters from the application singleton replace any filters already on the text
      // field.
      searchText.setFilters(ApplicationSingleton.getInstance().getPasswordFilters());

      // A threshold of 1 lets completion start after the first typed character.
      searchText.setThreshold(1);

      int textColorResId;
      if ((textColorResId = resolveThemeResource(R.attr.search_text_color)) != -1) {
        searchText.setTextColor(getResources().getColor(textColorResId));
      }

      int hintColorResId;
      if ((hintColorResId = resolveThemeResource(R.attr.search_hint_text_color)) != -1) {
        searchText.setHintTextColor(getResources().getColor(hintColorResId));
      }

      int hintIconResId;
      if ((hintIconResId = resolveThemeResource(R.attr.search_hint_icon_image_style)) != -1) {
        // When the theme supplies a hint icon it is drawn in front of the hint text; otherwise the
        // plain hint is used.
        searchView.setQueryHint(prependIcon(getSearchHint(), searchText, hintIconResId));
      } else {
        searchView.setQueryHint(getSearchHint());
      }

      if (StringUtils.isNotEmpty(searchQuery)) {
        // Passing false keeps the restored text from firing a submit, and since the text listener
        // is attached only below, it does not reach onQueryChanged either.
        searchView.setQuery(searchQuery, false);
      }
      
      searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
        @Override public boolean onQueryTextChange(String newText) {
          // Avoid duplicate calls
          if (!(searchQuery != null && newText.contentEquals(searchQuery))) {
            // Example: with "ab" stored, a change to "ab" is dropped while "abc" is stored and
            // forwarded; a null stored query lets any text through.
            searchQuery = newText;
            BaseSearchFragment.this.onQueryChanged(newText);
          }
          return true;
        }
        @Override public boolean onQueryTextSubmit(String query) {
          // The trimmed value is stored, so " rock " is saved and passed on as "rock".
          searchQuery = query.trim();
          BaseSearchFragment.this.onSuccess(searchQuery);
          BaseSearchFragment.this.onSearchCompleted();
          return true;
        }
      });
      
      searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
        @Override public void onFocusChange(View v, boolean hasFocus) {
          if (hasFocus) {
            // The soft keyboard is requested each time the search view gains focus.
            InputMethodManager manager = (InputMethodManager) getHostActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(v, 0);
          }
        }
      });

      // Opening and focusing last means the focus listener above is already in place to show the
      // keyboard.
      searchView.setIconified(false);
      searchView.requestFocus();
    }
  }

  private int resolveThemeResource(int resId) {
    // -1 signals an unresolved attribute to the callers.
    int resourceId = -1;
    TypedValue value = new TypedValue();
    boolean hasStyle = getActivity().getTheme().resolveAttribute(resId, value, true);
    if (hasStyle) {
      resourceId = value.resourceId;
    }
    return resourceId;
  }

  private CharSequence prependIcon(CharSequence hint, TextView textView, int resId) {
    Drawable icon = getResources().getDrawable(resId);
    // The icon is a square 1.25 times the text size, e.g. 16px text gives a 20px icon; the span
    // covers only index 1, leaving one space before the hint text.
    int size = (int)(textView.getTextSize() * 1.25);
    icon.setBounds(0, 0, size, size);

    // Pad the hint with spaces; the icon replaces the second one
    SpannableStringBuilder text = new SpannableStringBuilder("   ");
    text.append(hint);

    text.setSpan(new ImageSpan(icon), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return text;
  }
  
  @Override
  public final void onSuccess(String result) {
    // A null list skips the forwarding loop, but onQuerySubmitted still runs.
    List<Fragment> children = getChildFragments();

    // Forward the query to child fragments that support it
    if (children != null) {
      for (Fragment child : children) {
        // Each child implementing ErrorCallback receives the query through onFailure; other
        // children are passed over.
        if (child instanceof ErrorCallback) {
          ((ErrorCallback)child).onFailure(result);
        }
      }
    }

    onQuerySubmitted(result);
  }

  @Override public void onDetach() {
    AppLogger.debug(TAG, "onDetach this [" + BaseSearchFragment.this + "]");
    super.onDetach();
    
    // The check covers hosts where the search view was never bound.
    if (searchView != null) {
      searchView.clearFocus();
    }
  }

  protected final void clearSearchFocus() {
    searchView.clearFocus();
  }

  protected final void clearFocusDelayed() {
    // Clearing is scheduled only if the view is focused now, and runs 100 ms later on the same
    // view.
    if (searchView.hasFocus()) {
      searchView.postDelayed(new Runnable() {
        @Override public void run() {
          searchView.clearFocus();
        }
      }, 100);
    }
  }

  protected final void setSearchQuery(String query, boolean submit) {
    searchView.setQuery(query, submit);
  }

  /**
   * Same behaviour as setSearchQuery.
   */
  protected final void setQuery(String query, boolean submit) {
    setSearchQuery(query, submit);
  }

  /**
   * Returning null leaves the action bar icon unchanged; getHomeAsUpIcon works the same for the up
   * indicator.
   */
  protected Drawable getSearchIcon() { return null; }

  protected Drawable getHomeAsUpIcon() {
    return null;
  }

  protected String getSearchHint() {
    // Default hint, used as is or behind a theme-supplied icon.
    return getResources().getString(R.string.Search);
  }

  /**
   * Receives the trimmed query after child fragments have been given it.
   */
  protected abstract void onQuerySubmitted(String query);

  /**
   * Receives the raw text on every change that differs from the stored query.
   */
  protected abstract void onQueryChanged(String query);

  /**
   * Called after onSuccess on every submit.
   */
  protected abstract void onSearchCompleted();

}
