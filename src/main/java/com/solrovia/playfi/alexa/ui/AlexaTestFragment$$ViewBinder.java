/*
 * Binds AlexaTestFragment's text view, its three edit fields and its login button click from a
 * view tree, and undoes this on unbind. bind fills the fragment's package-visible fields by ID,
 * attaches a debouncing click listener that calls loginWithAmazon, and returns a ViewHolder that
 * remembers the button, so clearBindings can detach the listener later.
 */
package com.solrovia.playfi.alexa.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrovia.pr5utility.R;

public class AlexaTestFragment$$ViewBinder<T extends AlexaTestFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolder<T> viewHolder = createViewHolder(target);
    View view;
    // findRequiredView throws if the ID is absent; the string names the field in that error.
    view = (View) finder.findRequiredView(source, R.id.text1, "field 'mTextView'");
    target.mTextView = (TextView) finder.castView(view, R.id.text1, "field 'mTextView'");
    view = (View) finder.findRequiredView(source, R.id.edittext1, "field 'mEditText1'");
    target.mEditText1 = (EditText) finder.castView(view, R.id.edittext1, "field 'mEditText1'");
    view = (View) finder.findRequiredView(source, R.id.edittext2, "field 'mEditText2'");
    target.mEditText2 = (EditText) finder.castView(view, R.id.edittext2, "field 'mEditText2'");
    view = (View) finder.findRequiredView(source, R.id.edittext3, "field 'mEditText3'");
    target.mEditText3 = (EditText) finder.castView(view, R.id.edittext3, "field 'mEditText3'");
    view = (View) finder.findRequiredView(source, R.id.button1, "method 'loginWithAmazon'");
    viewHolder.loginButton = view;
    // The debouncing listener ignores clicks that follow too closely on one another, so a double
    // tap sends one login broadcast.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.loginWithAmazon();
      }
    });
    return viewHolder;
  }

  protected ViewHolder<T> createViewHolder(T target) {
    return new ViewHolder<T>(target);
  }

  protected static class ViewHolder<T extends AlexaTestFragment> implements Unbinder {
    private T fragment;

    View loginButton;

    protected ViewHolder(T fragment) {
      this.fragment = fragment;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the first one set fragment to null.
      if (fragment == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      clearBindings(fragment);
      fragment = null;
    }

    protected void clearBindings(T fragment) {
      fragment.mTextView = null;
      fragment.mEditText1 = null;
      fragment.mEditText2 = null;
      fragment.mEditText3 = null;

      // Detaching the listener drops the button's reference to the target fragment.
      loginButton.setOnClickListener(null);
    }
  }
}
