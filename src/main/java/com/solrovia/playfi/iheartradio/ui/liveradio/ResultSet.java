/*
 * Serializable holder for the state and city lists, so it can travel as an intent extra and in a
 * saved-state bundle. Cities can be set, but no getter reads them back.
 */
package com.solrovia.playfi.iheartradio.ui.liveradio;

import com.solrovia.playfi.sdk.iheartradio.CitiesDataSet;
import com.solrovia.playfi.sdk.iheartradio.StateDataSet;

import java.io.Serializable;

public class ResultSet implements Serializable {

    private CitiesDataSet cities;
    private StateDataSet states;

    public void setCities(CitiesDataSet cities) {
        this.cities = cities;
    }

    public StateDataSet getStates() {
        return states;
    }

    public void setStates(StateDataSet states) {
        this.states = states;
    }
}
