/*
 * Connects SearchFragment's layout to its fields and click handlers, and undoes that on unbind.
 * bind looks up each required view by id in source and casts it into the matching target field. It
 * gives button1 and button2 debounced listeners that call troubleshoot and proceedToCloseApp, and
 * keeps those two views in a Bindings object, which it returns. Calling unbind on that object
 * nulls the fields and removes both listeners; a second call throws IllegalStateException.
 */
package com.solrovia.playfi.speaker.ui.startup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrovia.pr5utility.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    Bindings<T> bindings = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.rootLayout, "field 'mRootLayout'");
    target.mRootLayout = finder.castView(view, R.id.rootLayout, "field 'mRootLayout'");
    view = finder.findRequiredView(source, R.id.text1, "field 'mTextView1'");
    target.mTextView1 = finder.castView(view, R.id.text1, "field 'mTextView1'");
    // The same button1 view fills the mButton1 field and also takes the troubleshoot listener, so
    // it is cast into the field and kept in bindings so its listener can be cleared later.
    view = finder.findRequiredView(source, R.id.button1, "field 'mButton1' and method 'troubleshoot'");
    target.mButton1 = finder.castView(view, R.id.button1, "field 'mButton1'");
    bindings.troubleshootButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.troubleshoot();
      }
    });
    // button2 has no field, so keeping it in bindings is the only way unbindFields can reach it to
    // drop its listener.
    view = finder.findRequiredView(source, R.id.button2, "method 'proceedToCloseApp'");
    bindings.proceedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.proceedToCloseApp();
      }
    });
    return bindings;
  }

  protected Bindings<T> createUnbinder(T target) {
    return new Bindings<T>(target);
  }

  protected static class Bindings<T extends SearchFragment> implements Unbinder {
    private T target;

    View troubleshootButton;
    View proceedButton;

    protected Bindings(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }

    protected void unbindFields(T target) {
      target.mRootLayout = null;
      target.mTextView1 = null;
      troubleshootButton.setOnClickListener(null);
      target.mButton1 = null;
      proceedButton.setOnClickListener(null);
    }
  }
}
