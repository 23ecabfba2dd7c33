package com.solrovia.playfi.widget;
public abstract class BaseListDialogFragment extends android.support.v4.app.DialogFragment {
}
