package com.solrovia.playfi.widget;
public abstract class StateMachineFragment extends android.support.v4.app.Fragment {
}
