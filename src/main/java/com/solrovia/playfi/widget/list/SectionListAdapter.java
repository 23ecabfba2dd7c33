package com.solrovia.playfi.widget.list;
public class SectionListAdapter extends GenericListAdapter {
}
