package com.solrovia.playfi.widget;
public abstract class TabbedFragment extends android.support.v4.app.Fragment {
}
