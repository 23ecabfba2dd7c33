package com.solrovia.playfi.pandora.ui;

import android.content.Intent;
import android.view.View;

import com.solrovia.playfi.pandora.ui.stations.PandoraThemedFragment;
import com.solrovia.pr5utility.R;

/**
 * Shown instead of the saved stations while the user has none: it leads to creating the first station.
 */
public class NoStationsFragment extends PandoraThemedFragment {

    @Override
    protected int getLayoutResId() {
        return R.layout.pandora_no_stations;
    }

    @Override
    protected void setupContent() {
        getView().findViewById(R.id.pandora_create_first_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                broadcastManager.sendBroadcast(new Intent("com.solrovia.playfi.pandora.create_station_fragment"));
            }
        });
    }
}
