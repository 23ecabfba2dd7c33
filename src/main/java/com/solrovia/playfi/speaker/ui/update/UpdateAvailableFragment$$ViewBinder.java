/*
 * Binds the three views that the update-available fragment reads, taking each by ID from the
 * inflated layout and casting it to the field's widget type. It returns an unbinder that later
 * nulls those same fields, and that unbinder's unbind may run only once, since a second call
 * throws.
 */
package com.solrovia.playfi.speaker.ui.update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.solrovia.pr5utility.R;

public class UpdateAvailableFragment$$ViewBinder<T extends com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    FragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws an exception naming the field if the ID is absent from the layout,
    // so a layout missing any of these views breaks bind instead of leaving a null field.
    view = (View) finder.findRequiredView(source, R.id.image, "field 'mDownloadIconView'");
    target.mDownloadIconView = (ImageView) finder.castView(view, R.id.image, "field 'mDownloadIconView'");
    view = (View) finder.findRequiredView(source, R.id.text1, "field 'mDescriptionView'");
    target.mDescriptionView = (TextView) finder.castView(view, R.id.text1, "field 'mDescriptionView'");
    view = (View) finder.findRequiredView(source, R.id.button1, "field 'mUpdateButton'");
    target.mUpdateButton = (Button) finder.castView(view, R.id.button1, "field 'mUpdateButton'");
    return unbinder;
  }

  protected FragmentUnbinder<T> createUnbinder(T target) {
    return new FragmentUnbinder<>(target);
  }

  protected static class FragmentUnbinder<T extends com.solrovia.playfi.speaker.ui.update.UpdateAvailableFragment> implements Unbinder {
    private T target;

    protected FragmentUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }

    protected void unbindFields(T target) {
      target.mDownloadIconView = null;
      target.mDescriptionView = null;
      target.mUpdateButton = null;
    }
  }
}
