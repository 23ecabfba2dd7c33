package com.solrovia.playfi.widget;
public abstract class TooltipListener {
}
