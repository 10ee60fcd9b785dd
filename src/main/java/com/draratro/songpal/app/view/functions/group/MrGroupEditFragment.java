/*
 * Screen for editing a device's group, listing two entries: change members and disband. Change
 * members replaces the activity's fragment_container with MrGroupSelectionFragment and adds it to
 * the back stack. Disband asks for confirmation, then calls MrGroupOrganizer.disbandGroup. The
 * organizer is built only when a SongPalServicesConnectionEvent arrives on the Otto bus. The
 * fragment registers on the bus in onViewCreated and unregisters in onDestroyView.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MrGroupEditFragment extends Fragment {
    private FoundationService foundationService;
    /**
     * Created only in onSongPalServicesBound; disbanding needs it set.
     */
    private MrGroupOrganizer organizer;
    private DeviceId deviceId;
    private SettingsAdapter adapter;
    private PreferenceListFragmentBinding binding;

    public static MrGroupEditFragment newInstance(DeviceId deviceId)
    {
        Bundle args = new Bundle();
        // deviceId is dereferenced here, so it must be non-null; its UUID goes into the arguments.
        args.putSerializable("deviceId_uuid", deviceId.getUuid());
        MrGroupEditFragment fragment = new MrGroupEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        // Null when there are no arguments or the stored value is not a UUID.
        deviceId = getDeviceIdArgument();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated so the bus stops delivering events to a
        // fragment without a view.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.group_edit_title);

        updateHeader();
        setupListView();

        // Registering lets the services connection event reach onSongPalServicesBound, which
        // supplies the organizer.
        BusProvider.getBus().register(this);
        if (binding != null && binding.listView != null) {
            AdapterView.OnItemClickListener listener = this::onSettingsItemClick;
            binding.listView.setOnItemClickListener(listener);
        }
    }

    private void onSettingsItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions follow the item order built in initAdapter: 0 changes members, 1 disbands; any
        // other position is ignored.
        switch (position) {
            case 0: {
                showGroupSelection();
                break;
            }
            case 1: {
                showLeaveGroupDialog();
                break;
            }
            default:
                break;
        }
    }
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Each delivered event replaces the service and builds a new organizer from it.
        foundationService = event.getFoundationService();
        organizer = new MrGroupOrganizer(foundationService);
    }

    private DeviceId getDeviceIdArgument() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }

        Object deviceIdObj = arguments.getSerializable("deviceId_uuid");
        if (!(deviceIdObj instanceof UUID)) {
            return null;
        }

        return DeviceId.of((UUID) deviceIdObj);
    }

    private void updateHeader() {
        if (binding != null) {
            binding.imageView.setImageResource(R.drawable.group_edit_header_image);
            binding.fontTextView.setText(R.string.group_edit_header_text);
        }
    }

    private void setupListView() {
        initAdapter();
        if (binding != null && binding.listView != null) {
            binding.listView.setAdapter(adapter);
        }
    }

    private void initAdapter() {
        // The order of additions fixes the click positions handled in onSettingsItemClick.
        List<SettingsItem> items = new ArrayList<>();

        items.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.group_edit_change_members))
                .build());

        items.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(R.string.group_edit_disband))
                .build());
        adapter = new SettingsAdapter(SongPal.getContext(), items);
    }

    private void showGroupSelection() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.fragment_enter, R.anim.fragment_exit, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit);
        final MrGroupSelectionFragment fragment = MrGroupSelectionFragment.newInstance(deviceId);
        // Tagged with the fragment's class name and added to the back stack, so Back returns to
        // this screen.
        transaction.replace(R.id.fragment_container, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showLeaveGroupDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The positive button starts the disband through the static helper; cancel only dismisses,
        // and setCancelable(true) also lets the user back out.
        final DialogInterface.OnClickListener leaveListner = (dialog, which) -> onLeaveConfirmed(MrGroupEditFragment.this);
        final DialogInterface.OnClickListener cancelListner = (dialog, which) -> dialog.dismiss();


        builder.setMessage(R.string.group_disband_confirm)
                .setCancelable(true)
                .setPositiveButton(R.string.dialog_positive_label, leaveListner)
                .setNegativeButton(R.string.dialog_negative_label, cancelListner);
        builder.show();
    }

    static void onLeaveConfirmed(final MrGroupEditFragment fragment) {
        fragment.loadGroup();
    }

    /**
     * Despite its name, this disbands the group for deviceId. The result is posted to the UI
     * thread and dropped if the fragment has no activity. A null group means success and finishes
     * the activity; a non-null group shows a failure dialog whose button does nothing extra.
     */
    private void loadGroup()
    {
        organizer.disbandGroup(deviceId, new MrGroupOrganizer.ResultCallback() {
            @Override
            public void onResult(final MrGroup group) {
                final Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (group == null) {
                                activity.finish();
                                return;
                            }

                            new ErrorDialogFragment.Builder()
                                    .setMessage(getString(R.string.group_disband_failed))
                                    .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                                        @Override
                                        public void onButtonClick(
                                                final DialogInterface dialog, final int which, final int requestId) {

                                        }
                                    })
                                    .build()
                                    .show(getFragmentManager(), null);
                        }
                    });
                }
            }
        });
    }
}
