package com.solrovia.playfi.widget;
public abstract class BaseFragment extends android.support.v4.app.Fragment {
}
