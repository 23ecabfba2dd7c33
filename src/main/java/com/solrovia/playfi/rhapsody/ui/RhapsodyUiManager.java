package com.solrovia.playfi.rhapsody.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.solrovia.playfi.sdk.rhapsody.RhapsodyException;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylist;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyPlaylistResultSet;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyService;
import com.solrovia.playfi.sdk.rhapsody.RhapsodyStatus;
import com.solrovia.playfi.widget.BackgroundTask;
import com.solrovia.pr5utility.R;

import java.util.HashSet;
import java.util.Set;

/**
 * What the Rhapsody screens share: the handlers of their menus and of playback, the lists that an
 * edit made stale, the screen the host shows, and the error dialog.
 * This is a singleton.
 */
public class RhapsodyUiManager {

    private static final RhapsodyUiManager instance = new RhapsodyUiManager();

    private final RefreshRegistry refreshRegistry = new RefreshRegistry();
    private final FragmentController fragmentController = new FragmentController();
    private final StationPlaybackHandler playbackHandler = new StationPlaybackHandler();

    public static RhapsodyUiManager getInstance() {
        return instance;
    }

    public AlbumActionHandler getAlbumActionHandler(Context context) {
        return new AlbumActionHandler(context);
    }

    public RhapsodyTrackActions getTrackActions(Context context) {
        return new RhapsodyTrackActions(context);
    }

    public LibraryActionController getLibraryActionController(Context context) {
        return new LibraryActionController(context);
    }

    public StationPlaybackHandler getPlaybackHandler() {
        return playbackHandler;
    }

    public StationPlaybackHandler getStationPlaybackHandler() {
        return playbackHandler;
    }

    public RefreshRegistry getRefreshRegistry() {
        return refreshRegistry;
    }

    public FragmentController getFragmentController() {
        return fragmentController;
    }

    /**
     * Tells the user what went wrong, in a dialog over the activity.
     */
    public static void showError(Activity activity, RhapsodyStatus status) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        String message;
        if (status == null) {
            message = activity.getString(R.string.Rhapsody_Error_General, "");
        } else {
            switch (status) {
                case PLAYFI_RHAPSODY_NOT_LOGGEDIN:
                case RHAPSODY_REQ_ERROR_UNAUTH:
                case PLAYFI_RHAPSODY_INVALID_CREDENTIAL:
                    message = activity.getString(R.string.Rhapsody_Error_Sign_In);
                    break;
                case RHAPSODY_REQ_ERROR_FAILED:
                    message = activity.getString(R.string.Rhapsody_Error_Subscription);
                    break;
                case RHAPSODY_FORBIDDEN:
                    message = activity.getString(R.string.Rhapsody_Error_Suspended);
                    break;
                case MULTI_LOGIN_ERROR:
                    message = activity.getString(R.string.Rhapsody_Error_Multi_Login);
                    break;
                case SKIP_LIMIT_REACHED:
                    message = activity.getString(R.string.Rhapsody_Error_Skip_Limit);
                    break;
                case PLAYFI_RHAPSODY_UNAVAILABLE_COUNTRY:
                    message = activity.getString(R.string.Rhapsody_Error_Country);
                    break;
                case NETWORK_TIMEOUT:
                case COULDNOT_RESOLVE_HOST:
                case NETWORK_ERROR:
                    message = activity.getString(R.string.Rhapsody_Error_Network);
                    break;
                default:
                    message = activity.getString(R.string.Rhapsody_Error_General, status.name());
                    break;
            }
        }
        new AlertDialog.Builder(activity).setTitle(R.string.Rhapsody).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showErrorDialog(Activity activity, RhapsodyStatus status) {
        showError(activity, status);
    }

    public static void handleError(Activity activity, RhapsodyStatus status) {
        showError(activity, status);
    }

    /**
     * Lets the user pick one of their playlists (in a dialog) for what is to be added.
     */
    static void choosePlaylist(final Context context, final PlaylistChoice choice) {
        new ServiceCall(context) {
            private RhapsodyPlaylist[] playlists;

            @Override
            boolean call() throws RhapsodyException {
                RhapsodyPlaylistResultSet resultSet = RhapsodyService.getInstance().getPlaylists(0, 100);
                playlists = resultSet != null && resultSet.getPlaylists() != null ? resultSet.getPlaylists() : new RhapsodyPlaylist[0];
                return true;
            }

            @Override
            void done(boolean answer) {
                String[] names = new String[playlists.length];
                for (int i = 0; i < names.length; i++) {
                    names[i] = playlists[i].getName();
                }
                new AlertDialog.Builder(context).setTitle(R.string.Rhapsody_Add_To_Playlist)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                choice.onChosen(playlists[which]);
                            }
                        }).setNegativeButton(android.R.string.cancel, null).show();
            }
        }.execute();
    }

    interface PlaylistChoice {
        void onChosen(RhapsodyPlaylist playlist);
    }

    /**
     * The lists that an edit made stale, by the tag of their screen; a screen reloads once when
     * it shows again.
     */
    public static class RefreshRegistry {

        private final Set<String> pending = new HashSet<>();

        public synchronized void requestRefresh(String key) {
            pending.add(key);
        }

        /**
         * Whether the list under the key is to reload, which it then no longer is. The requester
         * (null: any) is the screen that asks.
         */
        public synchronized boolean consumeRefresh(String key, Object requester) {
            return pending.remove(key);
        }
    }

    /**
     * Knows the screens that the host shows.
     */
    public static class FragmentController {

        private FragmentManager fragmentManager;

        /** The host's screens (null when it goes). */
        public void setFragmentManager(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        /**
         * Whether the screen with the tag is the one shown, in the given screens (null: the host's).
         */
        public boolean isFragmentVisible(String tag, FragmentManager manager) {
            FragmentManager screens = manager != null ? manager : fragmentManager;
            Fragment fragment = screens != null ? screens.findFragmentById(R.id.fragment_container) : null;
            return fragment != null && tag.equals(fragment.getTag()) && fragment.isVisible();
        }
    }

    /**
     * A call of the service off the main thread whose answer the screen then shows: done() with
     * the call's answer, or the error dialog.
     */
    abstract static class ServiceCall extends BackgroundTask<Void, Void, RhapsodyStatus> {

        private final Context context;
        private boolean answer;

        ServiceCall(Context context) {
            this.context = context;
        }

        abstract boolean call() throws RhapsodyException;

        abstract void done(boolean answer);

        @Override
        protected RhapsodyStatus doInBackground(Void... params) {
            try {
                answer = call();
                return RhapsodyStatus.SUCCESS;
            } catch (RhapsodyException e) {
                return e.getErrorEnum();
            }
        }

        @Override
        protected void onPostExecute(RhapsodyStatus status) {
            if (status == RhapsodyStatus.SUCCESS) {
                done(answer);
            } else if (context instanceof Activity) {
                showError((Activity) context, status);
            }
        }

        void toast(int resId, Object... args) {
            Toast.makeText(context, context.getString(resId, args), Toast.LENGTH_SHORT).show();
        }
    }
}
