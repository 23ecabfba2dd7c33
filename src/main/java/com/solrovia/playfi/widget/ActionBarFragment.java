package com.solrovia.playfi.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrovia.playfi.AppLogger;
import com.solrovia.pr5utility.R;

/**
 * This abstract Fragment class is a convenience class to provide common functionality to all Fragment classes.
 */
public abstract class ActionBarFragment extends Fragment {

    /**
     * log tag string.
     * this is instantiated by calling getLogTag().
     */
    protected final String logTag;

    /**
     * ContextThemeWrapper instance that is used in fragment view creation.
     */
    private Context themedContext;

    /**
     * Called from the base constructor before subclass fields are initialised. Implementations
     * must not rely on instance fields.
     */
    public ActionBarFragment() {
        logTag = getLogTag();
    }

    /**
     * Subclasses should override this method to return an appropriate log tag string to use while logging.
     * @return The log tag string to use with the logging utility.
     */
    protected abstract String getLogTag();

    /**
     * Subclasses should override this method to create the appropriate View object for the Fragment.
     *
     * @param themedContext An activity context that has been wrapped with an appropriate theme. This
     *                      context should be used to inflate the Fragment View.
     * @param container     If non-null, the parent view that the Fragment's UI should be attached to. The fragment
     *                      should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param bundle        If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return The actual View object to be displayed in this fragment.
     */
    protected abstract View createView(@NonNull Context themedContext, @Nullable ViewGroup container, @Nullable Bundle bundle);

    /**
     * Subclasses should override this method to return the theme resource ID.
     * @return The theme resource ID for the View created by createView.
     */
    @StyleRes
    protected abstract int getThemeResId();

    /**
     * Getter to access the {@link #themedContext} instance.
     * @return The ContextThemeWrapper instance.
     */
    protected final Context getThemedContext() {
        // Null until onCreateView runs, and replaced on each view creation.
        return themedContext;
    }

    /**
     * Subclasses should override this method to specify whether this Fragment is actively controlling the Activity's
     * ActionBar. The default implementation returns false by default.
     * @return True if this Fragment configures the ActionBar, false otherwise.
     */
    protected boolean showsActionBar() {
        return false;
    }

    /**
     * Subclasses should override this method to indicate the action bar's title. If no action bar title is
     * desired, simply return null which is the default implementation behavior.
     *
     * @return A CharSequence instance indicating the action bar's title.
     */
    protected CharSequence getActionBarTitle() {
        return null;
    }

    /**
     * Subclasses should override this method to indicate the action bar's icon. If no action bar icon is desired,
     * simply return a transparent ColorDrawable., e.g.
     * <code>new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));</code>
     *
     * @return A Drawable instance indicating the action bar's icon.
     */
    protected Drawable getActionBarIcon() {
        // Valid only after onCreateView, because it needs the themed context.
        return new ColorDrawable(ContextCompat.getColor(getThemedContext(), android.R.color.transparent));
    }

    /**
     * Subclasses can override this method to indicate their custom Home As Up Indicator. If no indicator is provided,
     * the default behavior is to adopt the themed context's Home As Up Indicator.
     * @return A Drawable instance indicating the Home As Up Indicator.
     */
    protected Drawable getHomeAsUpIndicator() {
        // Reads the attribute from the fragment's theme, not the activity's, and may yield null if
        // the theme lacks it. The drawable must be read before the array is recycled.
        final int[] ATTRS = new int[]{R.attr.homeAsUpIndicator};

        final TypedArray typedArray = getThemedContext().obtainStyledAttributes(ATTRS);
        final Drawable result = typedArray.getDrawable(0);
        typedArray.recycle();
        return result;
    }

    /**
     * Subclasses can override this method to specify whether the Enable Home as Up option should be ON or OFF.
     * The default behavior is to return true.
     *
     * @return True if Enable Home as Up is desired, False otherwise.
     */
    protected boolean isHomeAsUpEnabled() {
        return true;
    }

    /**
     * Subclasses can override this method to specify whether the Show Home option should be ON or OFF.
     * The default behavior is to return false.
     *
     * @return True if Show Home is desired, False otherwise.
     */
    protected boolean isShowHomeEnabled() {
        return false;
    }

    /**
     * Final so the themed context is always set before createView runs. Subclasses customise
     * through createView and the hooks.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        AppLogger.debug(logTag, "onCreateView [" + this + "]");

        // Convenience variable to access the SupportActionBar class. Retrieved from the Activity itself.
        final ActionBar actionBar;

        // Wrap the inflater's context with the theme specified by the getThemeResId method.
        themedContext = new ContextThemeWrapper(inflater.getContext(), getThemeResId());
        // Null if detached. The instanceof check then skips action bar setup.
        final FragmentActivity activity = getActivity();

        // Fragments that return false leave the action bar exactly as a previous fragment
        // configured it.
        if (activity instanceof AppCompatActivity && showsActionBar()) {
            // If the Fragment's Activity happens to have an associated ActionBar, then we want to configure that based on the
            // Fragment's showsActionBar method.
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();

            assert(actionBar != null);
            actionBar.setTitle(getActionBarTitle());

            // Read once so the enabled flag and the indicator stay consistent.
            boolean isHomeAsUpEnabled = isHomeAsUpEnabled();
            actionBar.setDisplayHomeAsUpEnabled(isHomeAsUpEnabled);
            actionBar.setDisplayShowHomeEnabled(isShowHomeEnabled());

            // getHomeAsUpIndicator is consulted only when up navigation is enabled.
            if (isHomeAsUpEnabled) {
                actionBar.setHomeAsUpIndicator(getHomeAsUpIndicator());
            }

            // The icon is applied whether or not Show Home is enabled.
            actionBar.setIcon(getActionBarIcon());
        }


        // Finally call createView so that the subclass can properly return a View instance.
        return createView(themedContext , container, bundle);
    }
}
