package com.solrovia.playfi.widget;
public class TooltipHelper {
}
