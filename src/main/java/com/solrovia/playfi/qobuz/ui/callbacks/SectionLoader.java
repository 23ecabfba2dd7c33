package com.solrovia.playfi.qobuz.ui.callbacks;

import com.solrovia.playfi.sdk.qobuz.MultiSectionDataSet;
import com.solrovia.playfi.sdk.qobuz.QobuzException;
import com.solrovia.playfi.sdk.qobuz.QobuzManager;

/**
 * Loads a {@link MultiSectionDataSet} through a {@link QobuzManager}.
 */
public interface SectionLoader {
    /**
     * Load a section of items.
     *
     * @param qobuzManager   the {@link QobuzManager} to use for calls to the Qobuz API.
     * @param itemsPerPage   the number of items per page.
     * @param numberOfPages  the number of pages to load.
     * @param directoryPager an extra {@link Object} passed to the loader.
     * @return the loaded {@link MultiSectionDataSet}.
     * @throws QobuzException When loading the data failed.
     */
    MultiSectionDataSet loadSection(QobuzManager qobuzManager, int itemsPerPage, int numberOfPages, Object directoryPager) throws QobuzException;
}
