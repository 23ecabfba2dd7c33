/*
 * Binds the update-complete fragment's icon, text and button from the inflated layout, and wires
 * the button to the fragment's launch method through a debouncing click listener. The returned
 * unbinder keeps the button so that unbinding can clear both the fields and that listener. It may
 * be unbound only once, since a second call throws.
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

public class UpdateCompleteFragment$$ViewBinder<T extends com.solrovia.playfi.speaker.ui.update.UpdateCompleteFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    CompleteFragmentUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'mDownloadIconView'");
    target.mDownloadIconView = (ImageView) finder.castView(view, R.id.image, "field 'mDownloadIconView'");
    view = (View) finder.findRequiredView(source, R.id.text1, "field 'mDescriptionView'");
    target.mDescriptionView = (TextView) finder.castView(view, R.id.text1, "field 'mDescriptionView'");
    // The description names both the field and the click method, so a missing button reports both
    // uses in the exception.
    view = (View) finder.findRequiredView(source, R.id.button1, "field 'mUpdateButton' and method 'launchSolroviaApp'");
    target.mUpdateButton = (Button) finder.castView(view, R.id.button1, "field 'mUpdateButton'");
    // The button is stored in the unbinder so that unbindFields can remove its listener later.
    unbinder.view = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.launchSolroviaApp();
      }
    });
    return unbinder;
  }

  protected CompleteFragmentUnbinder<T> createUnbinder(T target) {
    return new CompleteFragmentUnbinder<>(target);
  }

  protected static class CompleteFragmentUnbinder<T extends com.solrovia.playfi.speaker.ui.update.UpdateCompleteFragment> implements Unbinder {
    private T target;

    View view;

    protected CompleteFragmentUnbinder(T target) {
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
      // Removing the listener drops the anonymous class's reference to the fragment, so the button
      // can no longer call into a fragment whose views were released.
      view.setOnClickListener(null);
      target.mUpdateButton = null;
    }
  }
}
