package com.solrovia.playfi.widget.list;
public class SlidePagerAdapter {
}
