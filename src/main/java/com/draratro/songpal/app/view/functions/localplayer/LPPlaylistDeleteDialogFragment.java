/*
 * Shows a confirmation for deleting one local playlist and logs that the dialog was displayed. On
 * confirmation it deletes the playlist through PlaylistUtil, reports the result through the host
 * screen's snack bar, and can also go back from the current screen. newInstance puts the id, name
 * and close flag into the fragment arguments, and onCreate reads them back. onAttach keeps the
 * host activity for the back navigation.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;

public class LPPlaylistDeleteDialogFragment extends DialogFragment {
    private long playlistId;
    private String playlistName;
    /**
     * Set in onAttach only when the attached context is an Activity; it is used solely for the
     * back navigation after a confirmed delete.
     */
    private Activity activity;
    /**
     * When true, a confirmed delete also calls onBackPressed on the host, after the dialog is
     * dismissed.
     */
    private boolean closeView;
    /**
     * Taken from ScreenActivity in onCreateDialog; under any other host it stays null and result
     * messages are skipped.
     */
    private ShowSnackBarListener snackBarListener;

    /**
     * The key strings written here must stay identical to the ones read back in onCreate, or the dialog
     * gets defaults instead of the caller's values.
     */
    public static LPPlaylistDeleteDialogFragment newInstance(long playlistId, String playlistName, boolean closeView) {
        Bundle args = new Bundle();
        args.putLong("KEY_PLAYLIST_ID", playlistId);
        args.putString("KEY_PLAYLIST_NAME", playlistName);
        args.putBoolean("KEY_CLOSE_VIEW", closeView);

        LPPlaylistDeleteDialogFragment lpPlaylistDeleteDialogFragment = new LPPlaylistDeleteDialogFragment();
        lpPlaylistDeleteDialogFragment.setArguments(args);
        return lpPlaylistDeleteDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        playlistId = args.getLong("KEY_PLAYLIST_ID");
        playlistName = args.getString("KEY_PLAYLIST_NAME");
        closeView = args.getBoolean("KEY_CLOSE_VIEW");
        // Runs on every onCreate, so a fragment that is re-created also logs the display again.
        LocalPlayerLogHelper.logDisplayedDialog(AlDisplayedDialogTarget.DELETE_PLAYLIST);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (getActivity() instanceof ScreenActivity) {
            snackBarListener = ((ScreenActivity) getActivity()).getSnackBarListener();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The n7 text is formatted with the playlist name as its argument.
        builder.setMessage(getActivity().getString(R.string.n7, playlistName))
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The DELETED operation is logged with index 0 before the delete is
                        // attempted, so it is logged whether or not deletePlaylist succeeds.
                        LPUtils.logPlaylistOperation(getActivity(), AlPlaylistOperation.DELETED, playlistId, 0);
                        // The boolean result picks the message: i9, formatted with the name, on
                        // success and j9 on failure.
                        if (PlaylistUtil.deletePlaylist(getActivity(), playlistId)) {
                            String message = getActivity().getString(R.string.i9, playlistName);
                            if (snackBarListener != null && message != null) {
                                snackBarListener.showMessage(message);
                            }
                        } else {
                            String message = getActivity().getString(R.string.j9);
                            if (snackBarListener != null && message != null) {
                                snackBarListener.showMessage(message);
                            }
                        }
                        // The dialog is dismissed before any back navigation, so it is closed
                        // before the host leaves the screen.
                        dismiss();
                        if (closeView) {
                            activity.onBackPressed();
                        }
                    }
                })
                .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        final Dialog dialog = builder.create();
        // Removes the title area, so the message alone carries the question.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }
}
