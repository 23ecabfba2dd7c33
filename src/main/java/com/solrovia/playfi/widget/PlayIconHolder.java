package com.solrovia.playfi.widget;
public class PlayIconHolder {
}
