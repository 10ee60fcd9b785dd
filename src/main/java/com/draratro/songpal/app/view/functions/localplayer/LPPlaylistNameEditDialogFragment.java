/*
 * One text-entry dialog serves three flows, chosen by the integer type argument. Type 0 posts an
 * LPAddTrackToPlaylistEvent carrying the chosen name. Type 1 creates a playlist and adds the given
 * media item to it. Type 2 renames an existing playlist. onCreate unpacks the arguments from
 * newInstance. onCreateDialog builds the view and registers on the event bus, so that
 * onSongPalServicesBound can supply the PlaybackService used by flow 1; onDestroyView unregisters.
 * Before any flow runs, the trimmed name is made unique by appending a counter, and results are
 * reported through the host's snack bar.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.LPAddTrackToPlaylistEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.util.ShowSnackBarListener;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.databinding.BrowseEditPlaylistNameDialogBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.mediadb.medialib.PlaylistUtil;
import com.draratro.songpal.localplayer.mediadb.medialib.dbitemlist.PlaylistList;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.squareup.otto.Subscribe;

import java.util.UUID;

public class LPPlaylistNameEditDialogFragment extends DialogFragment {
    private long playlistId;
    private String playlistName;
    private DeviceId deviceId;
    /**
     * Only set when the host is a ScreenActivity; while it is null, every message from this dialog
     * is skipped.
     */
    private ShowSnackBarListener snackBarListener;
    /**
     * Holds the dialog's view from onCreateDialog until onDestroyView clears it.
     */
    private BrowseEditPlaylistNameDialogBinding binding;
    private LPUtils.ViewType viewType;
    /**
     * mediaId, itemId and subItemId are passed unchanged to LPUtils.addToPlaylist in flow 1 and
     * are used nowhere else.
     */
    private long mediaId;
    private long itemId;
    private long subItemId;
    /**
     * Null until a SongPalServicesConnectionEvent arrives; it is passed as-is to addToPlaylist.
     */
    private PlaybackService playbackService;
    /**
     * Bound to the looper of the thread that creates the fragment; it runs the delayed keyboard
     * request.
     */
    private Handler handler = new Handler();

    /**
     * The values 0, 1 and 2 select a flow; any other value still runs makeUniqueName and then does
     * nothing more.
     */
    private int type;

    /**
     * 既に存在するプレイリスト名と重複しないように、一意の名前に変更する
     * 名前が重複する場合は()に番号を加える
     * @param name ダイアログ上で入力された名前
     * @return 既存のプレイリスト名と重複していない名前
     */
    private String makeUniqueName(String name) {
        String modifiedName = name;
        int number = 1;
        // Each candidate costs one database query. For example, if "Rock" and "Rock(1)" exist, the
        // loop tries "Rock" and then "Rock(1)" and returns "Rock(2)". The suffix is always added
        // to the original name, so candidates never stack, as in "Rock(1)(2)".
        while (isNameTaken(modifiedName)) {
            modifiedName = name + "(" + number++ + ")";
        }
        return modifiedName;
    }

    /**
     * The keys are lowercase here, except KEY_TARGET_UUID, and must match the reads in onCreate. A null
     * deviceId writes no UUID, so deviceId stays null after onCreate.
     */
    public static LPPlaylistNameEditDialogFragment newInstance(DeviceId deviceId, final String oldPlaylistName,
                                                               final long playlistId,
                                                               final long mediaId, final long itemId, final long subItemId, LPUtils.ViewType viewType, int type) {
        Bundle args = new Bundle();
        args.putString("key_playlist_name", oldPlaylistName);
        args.putLong("key_playlist_id", playlistId);
        args.putLong("key_media_id", mediaId);
        args.putLong("key_item_id", itemId);
        args.putLong("key_sub_item_id", subItemId);
        args.putSerializable("key_item_type", viewType);
        args.putInt("key_type", type);
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }

        LPPlaylistNameEditDialogFragment lpPlaylistDeleteDialogFragment = new LPPlaylistNameEditDialogFragment();
        lpPlaylistDeleteDialogFragment.setArguments(args);
        return lpPlaylistDeleteDialogFragment;
    }

    private boolean isNameTaken(String name) {
        final String allTrack = getString(R.string.c5);
        // この固定の名前とも重複しないようにする
        if (allTrack.equals(name)) {
            return true;
        }
        // Queries for at most one _ID row whose playlist_name equals the name, passed as a bound
        // selection argument. Any row found means the name is taken.
        return new PlaylistList()
                .setProjection(new String[] { BaseColumns._ID })
                .setSelection("playlist_name = ?", new String[] { name })
                .setLimit(1)
                .query(getActivity())
                .getCount() != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments every field keeps its default (type 0, ids 0, names and viewType
        // null), but the display is still logged.
        if (args != null) {
            this.playlistName = args.getString("key_playlist_name");
            this.playlistId = args.getLong("key_playlist_id");
            this.mediaId = args.getLong("key_media_id");
            this.itemId = args.getLong("key_item_id");
            this.subItemId = args.getLong("key_sub_item_id");
            this.viewType = (LPUtils.ViewType) args.getSerializable("key_item_type");
            this.type = args.getInt("key_type");
            // Only a UUID value produces a deviceId. A missing value or one of another type leaves
            // it null, and flow 0 then posts a null deviceId.
            Object targetUuid = args.getSerializable("KEY_TARGET_UUID");
            if (targetUuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) targetUuid);
            }
        }
        LocalPlayerLogHelper.logDisplayedDialog(AlDisplayedDialogTarget.EDIT_PLAYLIST_NAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final LayoutInflater i = (LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.binding = BrowseEditPlaylistNameDialogBinding.inflate(i);
        final LinearLayout layout = binding.getRoot();
        // Registered here and unregistered in onDestroyView. The subscriber below supplies playbackService
        // for mode 1.
        BusProvider.getBus().register(this);
        // Prefills the current name and selects all of it, so typing replaces it.
        this.binding.nameInput.setText(playlistName);
        InputFilter[] filterArray = new InputFilter[1];
        // プレイリスト名：250文字まで
        filterArray[0] = new InputFilter.LengthFilter(250);
        // The 250-character cap also applies to pasted text; trimming at confirm time can only
        // shorten the result.
        this.binding.nameInput.setFilters(filterArray);
        this.binding.nameInput.selectAll();

        if (getActivity() instanceof ScreenActivity) {
            snackBarListener = ((ScreenActivity)getActivity()).getSnackBarListener();
        }

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.pc))
                .setView(layout)
                .setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        String newPlaylistName = binding.nameInput.getText().toString().trim();

                        // プレイリスト名の変更時に名前が変わっていなければ何もしない
                        if (type == 2 && playlistName.equals(newPlaylistName)) {
                            return;
                        }

                        // Every flow uses the adjusted name; typing an existing "Mix", for
                        // example, creates or renames to "Mix(1)".
                        newPlaylistName = makeUniqueName(newPlaylistName);

                        switch (type) {
                            case 0: {
                                // Flow 0 does no database work here; it only posts the new name
                                // with 0 and the PLAYLIST list type.
                                BusProvider.getBus().post(new LPAddTrackToPlaylistEvent(deviceId, newPlaylistName, 0, LPUtils.ListType.PLAYLIST));
                                break;
                            }
                            case 1: {
                                // A result of -1 means creation failed: the h9 message is shown
                                // and nothing is added.
                                final long newPlaylistId = PlaylistUtil.createPlaylist(getActivity(), newPlaylistName);
                                if (newPlaylistId == -1) {
                                    final String message = getActivity().getString(R.string.h9);
                                    if (snackBarListener != null && message != null) {
                                        snackBarListener.showMessage(message);
                                    }
                                    break;
                                }
                                // viewType is dereferenced here, so flow 1 needs the key_item_type
                                // argument. The success message and the CREATED log follow only a
                                // true result; on false this dialog shows nothing itself.
                                if (LPUtils.addToPlaylist(getActivity(), mediaId, itemId, subItemId, newPlaylistId, newPlaylistName, viewType.getListType(), false, playbackService, snackBarListener)) {
                                    final String message = getActivity().getString(R.string.g9, newPlaylistName);
                                    if (snackBarListener != null && message != null) {
                                        snackBarListener.showMessage(message);
                                    }
                                    LPUtils.logPlaylistOperationNoIndex(getActivity(), AlPlaylistOperation.CREATED, newPlaylistId);
                                }
                                break;
                            }
                            case 2: {
                                // renamePlaylist's boolean picks between the o9 success message,
                                // formatted with the new name and followed by the NAME_EDITED log,
                                // and the p9 failure message.
                                if (PlaylistUtil.renamePlaylist(getActivity(), playlistId, newPlaylistName)) {
                                    final String message = getActivity().getString(R.string.o9, newPlaylistName);
                                    if (snackBarListener != null && message != null) {
                                        snackBarListener.showMessage(message);
                                    }
                                    LPUtils.logPlaylistOperationNoIndex(getActivity(), AlPlaylistOperation.NAME_EDITED, playlistId);
                                } else {
                                    final String message = getActivity().getString(R.string.p9);
                                    if (snackBarListener != null && message != null) {
                                        snackBarListener.showMessage(message);
                                    }
                                }
                                break;
                            }
                        }
                    }
                })
                .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .create();

        // Attached after the prefill, so setting the initial text does not trigger it; only later
        // edits do.
        this.binding.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = binding.nameInput.getText().toString().trim();
                // Disables OK while the trimmed text is empty, so a whitespace-only entry cannot
                // be confirmed once the user has edited the text.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(newName.length() > 0);
            }
        });

        // The keyboard is requested only after the dialog is showing, so the input field is on
        // screen when showSoftInput runs.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Runs 10 ms after the dialog is shown. If getActivity() returns null by then, the keyboard
                // is not requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(binding.nameInput, 0);
                        }
                    }
                }, 10);
            }
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Undoes the bus registration made in onCreateDialog and clears the binding, so neither
        // outlives the dialog's view.
        BusProvider.getBus().unregister(this);
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_NOTHING is set on the activity's window, so the window neither resizes nor pans
        // when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // When isDetached() is true, the event is ignored and playbackService keeps its previous value.
        if (isDetached()) {
            return;
        }
        this.playbackService = event.getPlaybackService();
    }
}
