package com.solrovia.playfi.widget;
public abstract class BaseSectionFragment extends android.support.v4.app.Fragment {
}
