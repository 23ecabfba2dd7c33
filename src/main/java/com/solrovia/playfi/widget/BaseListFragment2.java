package com.solrovia.playfi.widget;
public abstract class BaseListFragment2 extends android.support.v4.app.Fragment {
}
