/*
 * Adds a fast-scroll section index to GenericListAdapter. The rows and view types go to the
 * superclass, and each of the three SectionIndexer calls is passed on unchanged to the indexer
 * given at construction, so the caller must keep the indexer's sections in step with the item
 * list.
 */
package com.solrovia.playfi.widget.list;

import android.content.Context;
import android.widget.SectionIndexer;

import com.solrovia.playfi.widget.ListItem;

import java.util.List;

/**
 * A {@link GenericListAdapter} whose list has a section index (fast scroll), answered by the given indexer.
 */
public class SectionListAdapter extends GenericListAdapter implements SectionIndexer {

    /**
     * Each section call dereferences this without a check, so it must be non-null for the index
     * calls to work.
     */
    private final SectionIndexer indexer;

    public SectionListAdapter(Context context, List<ListItem> items, int defaultImageRes, ItemMenuListener menuListener,
                              NowPlayingChecker nowPlayingChecker, ItemActionListener itemActionListener,
                              SectionIndexer indexer, int viewTypeCount) {
        super(context, items, defaultImageRes, menuListener, nowPlayingChecker, itemActionListener, viewTypeCount);
        this.indexer = indexer;
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return indexer.getPositionForSection(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }
}
