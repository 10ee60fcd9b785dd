/*
 * Lets the user edit an existing multichannel group, either a stereo pair or a surround
 * double-rear setup, chosen by the device id stored in the fragment arguments. The fragment
 * registers on the event bus in onViewCreated and unregisters in onDestroyView. The services-bound
 * event supplies the foundation service, builds a McGroupController and looks up the live group,
 * which sets groupType. A two-row list maps row 0 to a swap-speakers dialog and row 1 to a
 * separate-group confirmation, and confirming either one calls the controller. A successful
 * separation finishes the activity, and the error dialog's button pops the activity's back stack.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.group.McAliveGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class McEditGroupFragment extends Fragment {

    private static final String TAG = McEditGroupFragment.class.getSimpleName();
    /**
     * Bundle key under which newInstance stores the device UUID and readDeviceId reads it back.
     */
    private static final String ARGUMENT_DEVICE_ID = "deviceId_uuid";

    @Nullable
    private FoundationService foundationService;
    /**
     * Set from the arguments on every onCreateView and used as the key for the group registry
     * lookup; null when the arguments are missing or hold no UUID.
     */
    private DeviceId deviceId;
    /**
     * Created on each services-bound event; separateGroup and swapSpeakers need that event to have
     * arrived before they run.
     */
    @Nullable
    private McGroupController groupController;
    /**
     * Stays NONE until the services-bound event finds a live group. With NONE, the activity title,
     * the type caption and the list rows are all left unset.
     */
    private GroupType groupType = GroupType.NONE;
    @Nullable
    private SettingsAdapter settingsAdapter;
    @Nullable
    private ImageView imageView;
    @Nullable
    private ListView listView;
    @Nullable
    private TextView textView;
    /**
     * The live group being edited. It is null when the registry has no group for deviceId, and
     * then showSwapSpeakersDialog and separateGroup return without acting.
     */
    @Nullable
    private McAliveGroup mcAliveGroup;
    /**
     * Built on the first request and reused for every later speakers dialog, including one
     * restored after recreation. Its negative button dismisses the dialog that was passed on that
     * first call.
     */
    @Nullable
    private GroupInfoSpeakersDialogFragment.ButtonClickListener speakersDialogListener;
    /**
     * Follows the same build-once pattern as the speakers listener: positive runs separateGroup,
     * and negative dismisses the dialog given on the first call.
     */
    @Nullable
    private InfoDialogFragment.ButtonClickListener infoDialogListener;
    @Nullable
    private PreferenceListFragmentBinding binding;

    /**
     * Only the UUID of the device id goes into the arguments, as a Serializable, so the system can
     * rebuild the fragment; readDeviceId wraps it again with DeviceId.of.
     */
    public static McEditGroupFragment newInstance(@NonNull DeviceId deviceId) {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_DEVICE_ID, deviceId.getUuid());
        McEditGroupFragment fragment = new McEditGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null instead of throwing when the arguments are absent or the stored value is not a
     * UUID.
     */
    private DeviceId readDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        Object uuid = args.getSerializable(ARGUMENT_DEVICE_ID);
        if (!(uuid instanceof UUID)) {
            return null;
        }
        return DeviceId.of((UUID) uuid);
    }

    private InfoDialogFragment.ButtonClickListener getInfoDialogListener(@NonNull InfoDialogFragment fragment) {
        if (infoDialogListener == null) {
            infoDialogListener = new InfoDialogFragment.ButtonClickListener() {
                @Override
                public void onNegativeClick() {
                    fragment.dismiss();
                }

                @Override
                public void onPositiveClick() {
                    separateGroup();
                }
            };
        }
        return infoDialogListener;
    }

    private GroupInfoSpeakersDialogFragment.ButtonClickListener getSpeakersDialogListener(final GroupInfoSpeakersDialogFragment fragment) {
        if (speakersDialogListener == null) {
            speakersDialogListener = new GroupInfoSpeakersDialogFragment.ButtonClickListener() {
                @Override
                public void onPositiveClick() {
                    swapSpeakers();
                }

                @Override
                public void onNegativeClick() {
                    fragment.dismiss();
                }
            };
        }
        return speakersDialogListener;
    }

    /**
     * The image is the same for every group type. The caption is set only for STEREO and
     * SURROUND_DOUBLE_REAR, so other types keep the layout's text.
     */
    private void updateTypeViews() {
        if (imageView != null) {
            imageView.setImageResource(R.drawable.D2);
        }
        if (textView != null) {
            switch (groupType) {
                case STEREO:
                    textView.setText(R.string.D2);
                    break;
                case SURROUND_DOUBLE_REAR:
                    textView.setText(R.string.E2);
                    break;
            }
        }
    }

    /**
     * Only the row position matters; it goes straight to onSpeakerActionSelected.
     */
    private void onItemClicked(AdapterView parent, View view, int position, long id) {
        onSpeakerActionSelected(position);
    }

    private void createSettingsAdapter() {
        final int swapTitleRes ;
        final int separateTitleRes ;

        // Row titles depend on the group type. Any other type returns before an adapter is built,
        // so settingsAdapter keeps its earlier value, which is null on first use.
        switch (groupType) {
            case STEREO:
                swapTitleRes = R.string.k1;
                separateTitleRes = R.string.h1;
                break;
            case SURROUND_DOUBLE_REAR:
                swapTitleRes = R.string.l1;
                separateTitleRes = R.string.i1;
                break;
            default:
                return;
        }

        // The row order must match onSpeakerActionSelected: index 0 is swap and index 1 is
        // separate, so reordering these adds changes what a tap does.
        List<SettingsItem> items = new ArrayList<>();
        items.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(swapTitleRes))
                .build());
        items.add(new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                .setTitlePresenter(new ResourcePresenter(separateTitleRes))
                .build());

        settingsAdapter = new SettingsAdapter(SongPal.getContext(), items);
    }

    /**
     * Rebuilds the rows from the current groupType on every call. On a first call with an
     * unsupported type, the list is given a null adapter and stays empty.
     */
    private void showSettings() {
        createSettingsAdapter();
        if (listView != null) {
            listView.setAdapter(settingsAdapter);
        }
    }

    /**
     * Positions other than 0 and 1 are ignored.
     */
    private void onSpeakerActionSelected(int position) {
        switch (position) {
            case 0:
                showSwapSpeakersDialog();
                break;

            case 1:
                showSeparateDialog();
                break;
        }
    }

    private void popBackStack() {
        // Pops every entry of the activity's back stack
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack(null, 1);
        }
    }

    /**
     * On success the whole activity is finished rather than popping the back stack. On error the
     * error dialog is shown, unless the fragment is not resumed.
     */
    private void separateGroup() {
        if (mcAliveGroup == null) {
            return;
        }

        groupController.disbandGroup(mcAliveGroup, new McGroupController.ResultCallback() {
            @Override
            public void onSuccess(@Nullable McGroup result) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(int error) {
                SpLog.warn(TAG, "Error when separating group");
                showErrorDialog();
            }
        });
    }

    private void showSwapSpeakersDialog() {
        if (mcAliveGroup == null) {
            return;
        }

        DeviceRegistry registry = foundationService.getFoundation().getDeviceRegistry();

        // A missing player info gives an empty name, which is passed along with the UUID to the
        // image lookup.
        String leftSpeakerName = mcAliveGroup.getPlayerInfo() != null ? mcAliveGroup.getPlayerInfo().modelName : "";
        String rightSpeakerName = mcAliveGroup.getMasterPlayerInfo() != null ? mcAliveGroup.getMasterPlayerInfo().modelName : "";

        int playerLeftImage = 0;
        int playerRightImage = 0;

        String title = null;
        String details = null;

        switch (groupType) {
            case STEREO:
                // For STEREO, the group's own device supplies one image and the other member is
                // looked up by UUID. A null getUuid puts the device image on the left, and a null
                // getMasterUuid puts it on the right. When both UUIDs are set, neither branch runs
                // and both images stay 0.
                SpeakerDevice speakerDevice = foundationService.getFoundation().getDeviceRegistry().getDevice(mcAliveGroup.getDeviceId());
               if (mcAliveGroup.getUuid() == null) {
                    playerLeftImage = DeviceInfoUtil.getDeviceImageResId(speakerDevice);
                    playerRightImage = DeviceInfoUtil.getDeviceImageResIdByUuid(registry, mcAliveGroup.getMasterUuid(), rightSpeakerName);
                } else if (mcAliveGroup.getMasterUuid() == null) {
                    playerLeftImage = DeviceInfoUtil.getDeviceImageResIdByUuid(registry, mcAliveGroup.getUuid(), leftSpeakerName);
                    playerRightImage = DeviceInfoUtil.getDeviceImageResId(speakerDevice);
                }

                title = getString(R.string.P9);
                details = getString(R.string.Q9);
                break;
            // Both images come from the registry by UUID: the left from getUuid and the right from
            // getMasterUuid. For any other type the title and details stay null and both images
            // stay 0.
            case SURROUND_DOUBLE_REAR:
                    playerLeftImage = DeviceInfoUtil.getDeviceImageResIdByUuid(registry, mcAliveGroup.getUuid(), leftSpeakerName);
                    playerRightImage = DeviceInfoUtil.getDeviceImageResIdByUuid(registry, mcAliveGroup.getMasterUuid(), rightSpeakerName);

                title = getString(R.string.Dh);
                details = getString(R.string.R9);
                break;
        }

        GroupInfoSpeakersDialogFragment fragmnent =
                new GroupInfoSpeakersDialogFragment.Builder()
                        .message1(title)
                        .message2(details)
                        .imageLeft(playerLeftImage)
                        .imageRight(playerRightImage)
                        .positive(getString(R.string.N1))
                        .negative(getString(R.string.z1))
                        .create();
        // The tag lets onCreateView find this dialog after recreation and reattach the listener.
        fragmnent.setListener(getSpeakersDialogListener(fragmnent));
        fragmnent.show(getChildFragmentManager(), "dialogSwapSpeakers");
    }

    /**
     * Asks the controller to set the stereo pair for the current group. Success pops the back
     * stack and failure shows the error dialog. It needs both groupController and mcAliveGroup
     * from the services-bound event.
     */
    private void swapSpeakers() {
        groupController.setStereoPair(mcAliveGroup, new McGroupController.ResultCallback() {
            @Override
            public void onSuccess(McGroup result) {
                popBackStack();
                DebugToast.logDebugMessage(foundationService, "Swap Speaker Success");
            }

            @Override
            public void onError(int error) {
                DebugToast.logDebugMessage(foundationService, "Swap Speaker Failed");
                SpLog.warn(TAG, "Error when separating group");
                showErrorDialog();
            }
        });
    }

    /**
     * Any type other than the two handled here returns without showing a dialog.
     */
    private void showSeparateDialog() {
        int message;

        switch (groupType) {
            case STEREO:
                message = R.string.x9;
                break;
            case SURROUND_DOUBLE_REAR:
                message = R.string.y9;
                break;
            default:
                return;
        }

        InfoDialogFragment dialog =
                new InfoDialogFragment.Builder()
                        .setMessage(getString(message))
                        .setPositiveText(getString(R.string.N1))
                        .setNegativeText(getString(R.string.z1))
                        .build();
        dialog.setButtonClickListener(getInfoDialogListener(dialog));
        // onCreateView matches this tag to rewire the listener when the dialog is restored.
        dialog.show(getChildFragmentManager(), "dialogSeparateAll");
    }

    /**
     * Showing a DialogFragment after state has been saved throws IllegalStateException, so the
     * error is dropped here rather than deferred. The dialog goes to the manager this fragment
     * belongs to, not the child manager, so onCreateView's restore check never looks for it. Its
     * button pops the back stack.
     */
    private void showErrorDialog() {
        if (!isResumed()) {
            return;
        }

        new ErrorDialogFragment.Builder()
                .setMessage(getString(R.string.P4))
                .setPositiveListener(new ErrorDialogFragment.ErrorDialogClickListener() {
                    @Override
                    public void onButtonClick(final DialogInterface dialog, final int which, final int buttonType) {
                        popBackStack();
                    }
                })
                .build()
                .show(getFragmentManager(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);
        RelativeLayout root = binding.getRoot();

        imageView = binding.imageView;
        listView = binding.listView;
        textView = binding.fontTextView;
        // Read on every view creation, so a recreated view gets the id again from the arguments.
        deviceId = readDeviceId();

        if (listView != null) {
            listView.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
        }

        // A dialog restored under one of these tags gets this instance's listener again. Finding
        // one returns early.
        if (savedInstanceState != null) {
            // The casts assume each tag only ever holds the dialog type that this fragment shows
            // under it.
            FragmentManager fragmentManager = getChildFragmentManager();
            InfoDialogFragment dialog = (InfoDialogFragment) fragmentManager.findFragmentByTag("dialogSeparateAll");
            if (dialog != null) {
                dialog.setButtonClickListener(getInfoDialogListener(dialog));
                return root;
            }

            GroupInfoSpeakersDialogFragment speakersDialog = (GroupInfoSpeakersDialogFragment) fragmentManager.findFragmentByTag("dialogSwapSpeakers");
            if (speakersDialog != null) {
                speakersDialog.setListener(getSpeakersDialogListener(speakersDialog));
                return root;
            }
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Paired with the register call in onViewCreated, so the fragment receives bus events only
        // while it has a view.
        BusProvider.getBus().unregister(this);

        if (groupController != null) {
            // Releases the controller's own bus registration as well; the next services-bound
            // event makes a new controller.
            groupController.unregisterBus();
        }
        // Clears the view references so the fragment holds nothing from the destroyed view
        // hierarchy.
        binding = null;
        imageView = null;
        listView = null;
        textView = null;

        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // Each event replaces both the service and the controller.
        foundationService = event.getFoundationService();
        groupController = new McGroupController(foundationService);

        // The cast assumes the registry returns a McAliveGroup for this id. When it returns null,
        // mcAliveGroup becomes null but groupType keeps its previous value.
        mcAliveGroup = (McAliveGroup) foundationService.getFoundation().getMcGroupRegistry().getGroup(deviceId);
        if (mcAliveGroup != null) {
            groupType = mcAliveGroup.getGroupType();
        }
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before groupType is read below; the title, type views and list all
        // use whatever value groupType has at this point.
        BusProvider.getBus().register(McEditGroupFragment.this);

        switch (groupType) {
            case STEREO:
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.D2);
                break;
            case SURROUND_DOUBLE_REAR:
                SongPalToolbar.setActivityTitleRes(getActivity(), R.string.E2);
                break;
        }

        updateTypeViews();
        showSettings();
    }
}
