/*
 * Shows a two-row settings list for a multi-room group: row 0 opens a group volume dialog and row
 * 1 opens a dialog to rename the group. The target device UUID and the current group name arrive
 * in the arguments, while the FoundationService and the Device looked up from it arrive later
 * through an Otto bus event, and only while the view exists. Renaming goes through a
 * MrGroupOrganizer stored in a helper fragment added to the activity's fragment manager, so a
 * recreated fragment can pick up the same organizer. A rename shows a non-cancelable progress
 * dialog, and the organizer's result callback then updates the group registry, dismisses that
 * dialog and leaves the screen. The dismissed flag is saved with the instance state, so a result
 * that arrives while the fragment is paused still leaves the screen on the next resume.
 */
package com.draratro.songpal.app.view.functions.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ShowGroupNameDialogEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.volume.MrGroupVolumeControlDialogFragment;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class MrGroupSettingsFragment extends Fragment implements KeyConsumer {

    /**
     * Tag under which the helper fragment holding the organizer is looked up and added. It is the
     * helper class's simple name, not this class's.
     */
    private static final String TAG = MrGroupOrganizerHelperFragment.class.getSimpleName();

    private static final String KEY_TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";
    private static final String KEY_GROUP_NAME = "GROUP_NAME";
    /**
     * Saved-state key for dialogDismissed.
     */
    private static final String KEY_IS_DIALOG_DISMISSED = "wasDialogDismissed";
    /**
     * Fragment-manager tags for the rename and progress dialogs, used by onCreateView to find them
     * again after recreation.
     */
    private static final String KEY_DIALOG_GROUP_NAME = "dialogGroupName";
    private static final String KEY_DIALOG_PROGRESS = "dialogProgress";

    /**
     * Fixed two-row adapter; its row order must match the positions handled in onSettingItemClick.
     */
    private static class GroupSettingsAdapter extends BaseAdapter {
        private final Context context;

        private GroupSettingsAdapter(final Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public String getItem(final int position) {
            // Position 0 is the volume row and 1 is the rename row; any other position yields
            // null.
            switch (position) {
                case 0:
                    return context.getString(R.string.Lj);
                case 1:
                    return context.getString(R.string.x7);
                default:
                    return null;
            }
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // Reuses convertView when one is given. No holder is kept, so both child views are
            // looked up on each call, and the summary is hidden so each row shows only its title.
            @SuppressLint("ViewHolder")
            final View view = (convertView == null) ?
                    LayoutInflater.from(context).inflate(R.layout.x4, parent, false) : convertView;
            final TextView textView = view.findViewById(android.R.id.title);
            textView.setText(getItem(position));
            final View summaryView = view.findViewById(android.R.id.summary);
            summaryView.setVisibility(View.GONE);
            return view;
        }
    }

    private String groupName;
    /**
     * Set when the progress dialog is dismissed after a result. onResume consumes it by leaving
     * the screen and clearing it.
     */
    private boolean dialogDismissed;
    private DeviceId deviceId;
    /**
     * Resolved from the device registry in onSongPalServicesBound and passed to the organizer on
     * rename; stays null if the service or deviceId was missing.
     */
    private Device device;
    /**
     * Progress dialog shown during a rename; fetched again by tag after recreation so
     * dismissProgressDialog can still close it.
     */
    private GroupInfoDialog progressDialog;

    private MrGroupOrganizer organizer;

    private FoundationService service;

    private PreferenceListFragmentBinding binding;

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // The UUID is stored as a Serializable. Anything else, or no entry at all, leaves
            // deviceId null, and the lookups that depend on it are then skipped.
            Serializable uuidObject = bundle.getSerializable(KEY_TARGET_DEVICE_UUID);
            if (uuidObject instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuidObject);
            }
            groupName = bundle.getString(KEY_GROUP_NAME);
        }

        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);
        final View rootView = binding.getRoot();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Ti);
        binding.fontTextView.setText(R.string.Ti);
        binding.listView.setAdapter(new GroupSettingsAdapter(getContext()));
        // Unregistered in onDestroyView, so both subscribers run only while this view exists. service stays
        // null until onSongPalServicesBound delivers it.
        BusProvider.getBus().register(this);
        if (getActivity() instanceof KeyProvider) {
            KeyProvider keyProvider = (KeyProvider) getActivity();
            keyProvider.addKeyConsumer(this);
        }
        // Runs on every onCreateView, so a recreated fragment reattaches its result callback to an
        // organizer that already exists.
        setUpOrganizer();

        binding.listView
                .setOnItemClickListener((parent, view, position, id) -> onSettingItemClick(parent, view, position, id));

        // After recreation the saved flag is restored, and dialogs that the fragment manager
        // brought back are rebound to this instance. The rename dialog gets a listener pointing
        // here and no longer opens the keyboard on focus.
        if (savedInstanceState != null) {
            dialogDismissed = savedInstanceState.getBoolean(KEY_IS_DIALOG_DISMISSED);
            final FragmentManager fm = getFragmentManager();
            GroupNameDialogFragment groupNameDialog = (GroupNameDialogFragment) fm.findFragmentByTag(KEY_DIALOG_GROUP_NAME);
            if (groupNameDialog != null) {
                groupNameDialog.setListener(createGroupNameListener());
                groupNameDialog.setShowKeyboardOnFocus(false);
            }
            progressDialog = (GroupInfoDialog) fm.findFragmentByTag(KEY_DIALOG_PROGRESS);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registrations in onCreateView, so the activity and the bus no longer reach
        // the fragment once it has no view.
        if (getActivity() instanceof KeyProvider) {
            KeyProvider keyProvider = (KeyProvider) getActivity();
            keyProvider.removeKeyConsumer(this);
        }
        BusProvider.getBus().unregister(this);
        // Drops the binding so the view hierarchy is not held past onDestroyView.
        binding = null;
        super.onDestroyView();
    }


    @Override
    public boolean consumeKey() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Leave the screen once the progress dialog has been dismissed
        if (dialogDismissed) {
            // For example, if a rename result arrives while another activity covers this one,
            // dialogDismissed is set; when this fragment resumes it presses back once and resets
            // the flag.
            getActivity().onBackPressed();
            dialogDismissed = false;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        outState.putBoolean(KEY_IS_DIALOG_DISMISSED, dialogDismissed);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    public void onShowGroupNameDialog(ShowGroupNameDialogEvent event) {
        showGroupNameDialog();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The service is stored even when it is null; the device is looked up only when both the
        // service and deviceId exist.
        service = event.getFoundationService();

        if (service != null && deviceId != null) {
            device = service.getFoundation().getDeviceRegistry().getDevice(deviceId);
        }
    }

    private void onSettingItemClick(@NonNull final AdapterView parent,
                                    @NonNull final View view,
                                    final int position,
                                    final long id) {
        // Positions follow GroupSettingsAdapter; any other position does nothing.
        switch (position) {
            case 0:
                showVolumeDialog();
                return;
            case 1:
                showGroupNameDialog();
        }
    }

    /**
     * deviceId must be non-null because its UUID is read here. The UUID and the name go into the
     * arguments that onCreateView reads.
     */
    public static MrGroupSettingsFragment newInstance(final DeviceId deviceId,
                                                      final String groupName) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_TARGET_DEVICE_UUID, deviceId.getUuid());
        bundle.putString(KEY_GROUP_NAME, groupName);

        final MrGroupSettingsFragment fragment = new MrGroupSettingsFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Finds the helper fragment by TAG and adds it with a commit when it is absent, then reuses
     * its organizer or creates one and stores it there. An existing organizer gets a fresh result
     * callback bound to this instance; a new one gets its callback only when a rename is
     * confirmed.
     */
    private void setUpOrganizer() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        MrGroupOrganizerHelperFragment fragment = (MrGroupOrganizerHelperFragment) fragmentManager
                .findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new MrGroupOrganizerHelperFragment();

            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(fragment, TAG).commit();
        }

        organizer = fragment.getOrganizer();
        if (organizer == null) {
            organizer = new MrGroupOrganizer(service);
            fragment.setOrganizer(organizer);
        } else {
            organizer.setCallback(createResultCallback());
        }
    }

    /**
     * The dialog is shown under KEY_DIALOG_GROUP_NAME so that onCreateView can rebind it after
     * recreation.
     */
    private void showGroupNameDialog() {
        final GroupNameDialogFragment fragment = GroupNameDialogFragment.newInstance(groupName);
        fragment.setListener(createGroupNameListener());
        fragment.show(getFragmentManager(), KEY_DIALOG_GROUP_NAME);
    }

    private void showVolumeDialog() {
        // The volume dialog opens only when the service returns a group model for deviceId;
        // otherwise the click has no effect.
        final MrGroupModel groupModel = service.getMrGroupModel(deviceId);
        if (groupModel != null) {
            MrGroupVolumeControlDialogFragment vFragment = new MrGroupVolumeControlDialogFragment();
            vFragment.setGroupModel(groupModel);
            vFragment.show(getFragmentManager(), "");
        }
    }

    /**
     * The dialog is not cancelable, so the screen stays blocked until the organizer's result
     * callback dismisses it.
     */
    private void showProgressDialog() {
        progressDialog = new GroupInfoDialog.Builder()
                .title(getString(R.string.A7))
                .withProgress()
                .create();
        progressDialog.setCancelable(false);
        progressDialog.show(getFragmentManager(), KEY_DIALOG_PROGRESS);
    }

    private void dismissProgressDialog() {
        // There is nothing to dismiss when no progress dialog was shown or restored, and
        // dialogDismissed then stays unchanged.
        if (progressDialog == null) {
            return;
        }
        // Set before dismissing so onResume leaves the screen if the result arrives while the fragment
        // is not resumed.
        dialogDismissed = true;
        // dismissAllowingStateLoss lets the dismissal go through even after the instance state has
        // been saved.
        progressDialog.dismissAllowingStateLoss();
    }

    private GroupNameDialogFragment.ActionListener createGroupNameListener() {
        return new GroupNameDialogFragment.ActionListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(final String groupName) {
                // The progress dialog is shown before the request starts. The result callback is
                // attached after setGroupName returns, and it is the only path that closes that
                // dialog.
                showProgressDialog();
                organizer.setGroupName(device, groupName, 5000);
                organizer.setCallback(createResultCallback());
            }
        };
    }

    private MrGroupOrganizer.ResultCallback createResultCallback() {
        return new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onResult(final MrGroup mrGroup) {
                // The registry refresh is skipped when deviceId is null; the dialog is dismissed
                // and the screen is left in either case.
                if (deviceId != null) {
                    service.getFoundation().getMrGroupRegistry().updateGroupForDevice(deviceId);
                }
                dismissProgressDialog();
                getActivity().onBackPressed();

            }
        };
    }
}
