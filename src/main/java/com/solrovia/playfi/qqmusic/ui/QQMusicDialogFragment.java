package com.solrovia.playfi.qqmusic.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * The QQ Music alert: its title, message and buttons come with the request ("alert_dialog_*" extras); the
 * positive button carries out its task for the song of the request.
 */
public class QQMusicDialogFragment extends DialogFragment {

    /** What the positive button does. */
    public enum DialogTask {
        /** Asks the user to sign in, then carries on with the song's favourite action. */
        SIGNIN,
        /** Takes the song out of the favourites. */
        REMOVE_FROM_FAVORITE
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("alert_dialog_title"))
                .setMessage(args.getString("alert_dialog_message"))
                .setPositiveButton(args.getString("alert_dialog_positive_button_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String trackId = args.getString("com.solrovia.playfi.qqmusic.extra.track_id");
                        String trackName = args.getString("com.solrovia.playfi.qqmusic.extra.track_name");
                        if (args.getSerializable("alert_dialog_taskenum") == DialogTask.SIGNIN) {
                            ((QQMusicActivity) getActivity()).showSignIn(args);
                        } else {
                            FavoritesController.getInstance().getHandler(getActivity()).removeFavorite(trackId, trackName);
                        }
                    }
                })
                .setNegativeButton(args.getString("alert_dialog_negative_button_text"), null)
                .create();
    }
}
