package com.solrovia.playfi.widget;

/**
 * The loading list fragment that BaseSectionListFragment builds on: the same as {@link BaseFragment}.
 */
public abstract class BaseSectionFragment extends BaseFragment {
}
