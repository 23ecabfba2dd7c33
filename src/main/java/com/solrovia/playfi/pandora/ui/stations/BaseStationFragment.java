package com.solrovia.playfi.pandora.ui.stations;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.playfi.ApplicationSingleton;
import com.solrovia.playfi.sdk.controller.ControllerEnums.ZoneType;
import com.solrovia.playfi.sdk.pandora.PandoraManager;
import com.solrovia.playfi.sdk.pandora.PandoraStation;
import com.solrovia.playfi.sdk.player.PlayerStateListener;
import com.solrovia.playfi.sdk.player.PlayerManager;
import com.solrovia.playfi.widget.ItemListFragment;
import com.solrovia.playfi.widget.ListItem;
import com.solrovia.pr5utility.R;

/**
 * A base class for station fragments in the Pandora application that holds the logic shared by those fragments.
 */
public abstract class BaseStationFragment extends ItemListFragment implements PlayerStateListener {

    // -----  Instance Fields  -----

    // Class references
    private PandoraManager core;
    private PlayerManager players;
    private ApplicationSingleton app;
    private ZoneType listenerZone;

    // ----- Configuring the fragment -----

    @Override
    protected int getItemLimit() {
        return 100;
    }

    // ----- Lifecycle of the fragment -----

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // References are taken in onAttach, so the resume and pause hooks below rely on the
        // fragment having been attached first.
        core = PandoraManager.getInstance();
        players = PlayerManager.getInstance();
        app = ApplicationSingleton.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registration here is paired with removal in onPause, so player events reach this
        // fragment only while it is resumed. The zone is read at each resume, and the listener is
        // removed from that zone even if the current zone has changed since.
        listenerZone = app.getCurrentZone();
        players.addListener(this, listenerZone);
    }

    @Override
    public void onPause() {
        super.onPause();

        players.removeListener(this, listenerZone);
    }

    /**
     * Method used to inflate the view to be used as the empty view.
     *
     * @param inflater The LayoutInflater used to inflate the view.
     * @return The view that is displayed when the adapter contains no data.
     */
    @Override
    protected View createEmptyView(LayoutInflater inflater) {

        //Setup the empty view
        View v = inflater.inflate(R.layout.generic_emptyview_text, null, false);
        // The cast requires the root of generic_emptyview_text to be a TextView; any other root
        // type throws ClassCastException.
        TextView t = (TextView) v;
        t.setText(R.string.Rhapsody_No_Stations_Found);

        return v;
    }

    @Override
    protected int getDefaultPosition() {
        return -1;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Pandora;
    }

    @Override
    protected void showLoadError(Intent intent) {
        // The intent is ignored here, so every load failure shows the same generic message;
        // StationsFragment overrides this to show the error code's text.
        Toast.makeText(getHostContext(), getString(R.string.Load_Failure), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    @Override
    protected Drawable getNavigationIcon() {
        return ContextCompat.getDrawable(getHostContext(), R.drawable.generic_noskin_ic_arrow_back);
    }

    @Override
    protected CharSequence getTitleText() {
        return getString(R.string.Pandora);
    }

    /**
     * Whether this page shows the user's saved stations. Subclasses override this to enable that mode.
     */
    protected boolean isSavedStationsMode(){
        return false;
    }


    // ------ Popup menu methods -----

    @Override
    protected void onPopupMenuShown(PopupMenu popup, ListItem item, int position) {

        //Get the reference to the Station
        if(item.getData() instanceof PandoraStation){
            // Items whose data is not a PandoraStation keep every menu option enabled.
            PandoraStation station = ((PandoraStation) item.getData());

            //Disable the add variety menu option if the station doesn't allow it
            if(!station.isAllowAddMusic()) {
                MenuItem mi = popup.getMenu().findItem(R.id.addVariety);
                // findItem returns null when the inflated menu has no item with this id, so menus
                // lacking it are left unchanged.
                if(mi != null) {
                    mi.setEnabled(false);
                }
            }

            //Disable the delete station menu option if the station doesn't allow it
            if(!station.isAllowDelete()) {
                MenuItem mi = popup.getMenu().findItem(R.id.delete);
                if(mi != null) {
                    mi.setEnabled(false);
                }
            }

            //Disable the rename station menu option if allow rename is false
            if(!station.isAllowRename()) {
                MenuItem mi = popup.getMenu().findItem(R.id.rename);
                if(mi != null) {
                    mi.setEnabled(false);
                }
            }
        }

    }

    @Override
    protected boolean onPopupItemSelected(PopupMenu popup, MenuItem item, ListItem listItem, int position) {
        boolean result = true;
        String stationName;
        Intent intent;

        switch(item.getItemId()) {

            case R.id.delete:

                //Get the reference to the Station
                PandoraStation station;
                if(listItem.getData() instanceof PandoraStation){
                    station = ((PandoraStation) listItem.getData());

                    //Get the name of the station to be deleted
                    stationName = station.getName();

                    //Send the name of the station being deleted
                    intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station_name", stationName);

                    //Pass the station object as well
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station", station);

                    //Check if the station being deleted is the current active one
                    if(core.getCurrentStation() != null && core.getCurrentStation().getId().equals(station.getId())) {
                        // Either this check or the one below sets the flag; when neither applies
                        // the extra is absent rather than false.
                        intent.putExtra("com.solrovia.playfi.pandora.pop_now_playing", true);
                    }

                    //Check if the last station is being deleted from the saved stations page
                    if(isSavedStationsMode() && getAdapterCount() == 2) {
                        intent.putExtra("com.solrovia.playfi.pandora.pop_now_playing", true);
                    }

                    intent.setAction("com.solrovia.playfi.pandora.delete_station_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                // Handled ids report true even when the item holds no station, so the click is
                // consumed without a broadcast.
                result = true;
                break;

            case R.id.addVariety:

                //Send an intent to launch the add variety screen
                if(listItem.getData() instanceof PandoraStation){
                    intent = new Intent("com.solrovia.playfi.pandora.create_station_fragment");
                    intent.putExtra("com.solrovia.playfi.pandora.extra.add_variety", true);
                    // The add variety screen is given only the station token, while the delete and
                    // rename dialogs get the whole station object.
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station_token",((PandoraStation) listItem.getData()).getToken() );
                    getBroadcastManager().sendBroadcast(intent);

                }
                result = true;
                break;

            case R.id.rename:

                if(listItem.getData() instanceof PandoraStation){
                    //Send an intent to open the rename station dialog fragment
                    station = ((PandoraStation) listItem.getData());

                    //Pass the station object
                    intent = new Intent();
                    intent.putExtra("com.solrovia.playfi.pandora.extra.station", station);

                    intent.setAction("com.solrovia.playfi.pandora.rename_station_dialog_fragment");
                    getBroadcastManager().sendBroadcast(intent);
                }
                result = true;
                break;
            default:
                // Unhandled ids return false so the click is left to other handlers.
                result = false;
        }

        return result;
    }

    @Override
    protected void onPopupMenuDismissed(PopupMenu popup, ListItem item, int position) {
    }
}
