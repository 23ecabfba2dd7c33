/*
 * Binds WifiFragment's error icon and text view to its fields, and makes button1 call viewWifi
 * through a debounced listener. bind returns a Bindings holding the button view. Its unbind clears
 * both fields and the listener and then drops the target, so calling unbind a second time throws
 * IllegalStateException.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrovia.pr5utility.R;

public class WifiFragment$$ViewBinder<T extends WifiFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    Bindings<T> bindings = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.icon_error, "field 'mErrorIcon'");
    target.mErrorIcon = finder.castView(view, R.id.icon_error, "field 'mErrorIcon'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextView1'");
    target.mTextView1 = finder.castView(view, R.id.text1, "field 'mTextView1'");
    // button1 is bound only as a click target, not as a field, so its view is saved in bindings
    // for unbindFields to reach.
    view = finder.findRequiredView(source, R.id.button1, "method 'viewWifi'");
    bindings.wifiButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.viewWifi();
      }
    });
    return bindings;
  }

  protected Bindings<T> createUnbinder(T target) {
    return new Bindings<T>(target);
  }

  protected static class Bindings<T extends WifiFragment> implements Unbinder {
    private T target;

    View wifiButton;

    protected Bindings(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // target doubles as the cleared flag, since it becomes null only after the first unbind.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }

    protected void unbindFields(T target) {
      target.mErrorIcon = null;
      target.mTextView1 = null;
      wifiButton.setOnClickListener(null);
    }
  }
}
