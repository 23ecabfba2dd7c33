/*
 * Lists the names of the media servers that DlnaManager knows, keeping the MediaServer objects in
 * a parallel list so a tapped position maps back to its server. The first fill asks the manager to
 * search, while the refresh broadcast only rereads the list. A tap selects the server and sends
 * CONTENT or NO_CONNECTION, which DlnaMainActivity turns into a screen change.
 */
package com.solrovia.playfi.dlna.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.solrovia.playfi.sdk.dlna.DlnaManager;
import com.solrovia.playfi.sdk.dlna.MediaServer;
import com.solrovia.pr5utility.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The media servers found on the Wi-Fi; a tap selects one and opens its root folder. The list is
 * searched again when the engine has refreshed the servers (Wi-Fi reconnect).
 */
public class MediaServerListFragment extends ListFragment {

    /**
     * Same order as the adapter rows; replaced whole on each showServers call.
     */
    private List<MediaServer> servers = new ArrayList<>();

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showServers(false);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText(getString(R.string.Dlna_No_Media_Servers));
        // true asks the manager to search; the empty text is set first so an empty result shows
        // the message.
        showServers(true);
        // Registered after the first fill and unregistered in onDestroyView, so refreshes arrive
        // only while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver,
                new IntentFilter("com.solrovia.playfi.dlna.media_servers_refreshed"));
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.Dlna);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private void showServers(boolean search) {
        // Replaced before the adapter is built, so positions in onListItemClick match the names
        // shown.
        servers = DlnaManager.getInstance().getMediaServers(search);
        List<String> names = new ArrayList<>();
        for (MediaServer server : servers) {
            names.add(server.getDeviceName());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id) {
        // The position indexes servers directly, which holds because the names were built from
        // servers in the same order.
        MediaServer server = servers.get(position);
        DlnaManager.getInstance().selectServer(server);
        // isServerConnected is read right after selectServer; connected opens content, otherwise
        // the no-connection screen.
        Intent intent = new Intent(DlnaManager.getInstance().isServerConnected()
                ? DlnaMainActivity.CONTENT : DlnaMainActivity.NO_CONNECTION);
        // For CONTENT these extras become the arguments of the ContentFragment that
        // DlnaMainActivity shows; the name is the tapped server's.
        intent.putExtra("content_id", "0");
        intent.putExtra("content_name", server.getDeviceName());
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
