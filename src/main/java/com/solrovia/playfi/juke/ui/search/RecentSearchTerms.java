package com.solrovia.playfi.juke.ui.search;

import com.solrovia.playfi.sdk.juke.JukeSearchTerm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class represents a list of the recent search terms executed by the user, most recent first,
 * limited to a maximum number of entries.
 */
public class RecentSearchTerms implements Serializable {

    //List of recent search terms
    private ArrayList<JukeSearchTerm> terms = new ArrayList<JukeSearchTerm>();

    //Maximum number of entries permitted in the 'terms' data member
    private final int maxSize;

    /**
     * Constructor: initializes the maxSize data member.
     *
     * @param maxSize - An int defining how many recent search terms are kept at one time.
     */
    RecentSearchTerms(int maxSize) {
        // maxSize is not checked here. Each addTerm removes at most one entry.
        this.maxSize = maxSize;
    }

    /**
     * Getter function that returns the recent search terms in {@link ArrayList<JukeSearchTerm>} terms.
     * @return - A {@link ArrayList<JukeSearchTerm>} containing the recent search terms.
     */
    public ArrayList<JukeSearchTerm> getTerms() {
        // Returns the live list, so changes made by callers alter this object.
        return terms;
    }

    /**
     * Setter function that sets the recent search terms based on a passed in {@link ArrayList<JukeSearchTerm>} terms.
     * @param terms - A {@link ArrayList<JukeSearchTerm>} containing the recent search terms.
     */
    public void setTerms(ArrayList<JukeSearchTerm> terms) {
        // Stores the given list as is. It is not trimmed to maxSize until later addTerm calls each
        // remove one entry.
        this.terms = terms;
    }

    /**
     * Adds a search term as a new {@link JukeSearchTerm} item and insterts it into the {@link ArrayList<JukeSearchTerm>} terms
     * where order is based on what was added most recently. If there is overlap between the String searchTerm and the current
     * contents of the {@link ArrayList<JukeSearchTerm>} terms, then the existing entry is moved to the front of
     * the {@link ArrayList<JukeSearchTerm>} terms to ensure that the order will always start with the most recent.
     * @param searchTerm - A String represetning a search term performed by the user.
     */
    public void addTerm(String searchTerm) {
        JukeSearchTerm term = new JukeSearchTerm();
        term.setSearchTerm(searchTerm);

        // Search the list for an existing entry for the search term. If found, replace it in
        // the first position of the list. If not found, insert it as the first item in the list.
        JukeSearchTerm existingEntry = term;
        Iterator<JukeSearchTerm> iterator = terms.iterator();
        while (iterator.hasNext()) {
            JukeSearchTerm t = iterator.next();
            // Matching is an exact, case-sensitive String.equals. Every stored entry must have a
            // non-null search term.
            if (t.getSearchTerm().equals(searchTerm)) {
                existingEntry = t;
                break;
            }
        }
        // Removing and then inserting at index 0 moves a repeated term to the front instead of
        // storing a duplicate.
        terms.remove(existingEntry);
        terms.add(0, existingEntry);

        // Truncate the list if necessary
        if (terms.size() > maxSize) {
            terms.remove(terms.size() - 1);
        }
    }
}
