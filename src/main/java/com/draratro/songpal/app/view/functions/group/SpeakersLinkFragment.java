/*
 * Lists the speaker-link options one device supports and sends each tap on to a follow-up screen;
 * the device is identified by a UUID in the fragment arguments. The list is built only after a
 * SongPalServicesConnectionEvent supplies the FoundationService. Building runs updateGroupList,
 * then setupGroupList, buildGroupItems and getSupportedGroupTypes, which read the device's UPnP
 * multichannel capabilities and GroupableDevicesHelper checks. Taps return from GroupTypeAdapter
 * to the fragment, which switches on SpeakerLinkGroupType and replaces container R.id.Q2 with the
 * next fragment, adding it to the back stack. Bluetooth options may first pass a location
 * permission check whose follow-up is deferred through pendingAction to onResume, and wireless
 * multichannel options first pass a confirmation dialog held in the dialog field.
 */
package com.draratro.songpal.app.view.functions.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.TextViewUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.alexa.AlexaMRMCreateGroupFragment;
import com.draratro.songpal.app.view.functions.alexa.AlexaMRMCreateGroupSetupCompletedFragment;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.app.view.functions.group.btbcgoup.BtBcDetectionFragment;
import com.draratro.songpal.app.view.functions.group.btmcgroup.BtMcDetectionFragment;
import com.draratro.songpal.app.view.functions.group.partyconnectgroup.PartyConnectDetectionFragment;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.databinding.LinkSpeakersFragmentBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.ConnectionType;
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Speaker link list screen
 */
public class SpeakersLinkFragment extends Fragment {
    /**
     * Log tag for SpLog output from the fragment and from the static adapter classes nested in it.
     */
    private static final String TAG = SpeakersLinkFragment.class.getSimpleName();

    /**
     * Rows currently shown, header rows and option rows mixed in display order. setupGroupList
     * replaces the list, and its click listener reads it to turn an adapter position back into a
     * type.
     */
    private List<ItemGroupType> groupItems;
    /**
     * Confirmation dialog currently built by showGroupConfirmDialog, or null. Its dismiss listener
     * sets it back to null, so the Concierge link inside it only dismisses a dialog that still
     * exists.
     */
    private AlertDialog dialog = null;
    /**
     * Set only by onSongPalServicesBound and null until then. updateGroupList and the Concierge
     * launchers check it; the tap handlers and row builders use it without a check, since rows
     * only exist once it is set.
     */
    private FoundationService foundationService;
    /**
     * View binding for the screen layout; non-null only between onCreateView and onDestroyView.
     */
    private LinkSpeakersFragmentBinding binding;

    /**
     * A step deferred from a permission result. It runs at most once, on the next onResume call, and is
     * then cleared.
     */
    @Nullable
    private Runnable pendingAction;

    /**
     * Inflates the layout, sets the activity title and wires the Concierge link. The list is not
     * filled here; it waits for the services event handled in onSongPalServicesBound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // binding is cleared again in onDestroyView; code that runs later checks it for null.
        binding = LinkSpeakersFragmentBinding.inflateAttached(inflater, container ,false);
        View root = binding.getRoot();

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Y0);

        // Must follow the inflate, because setupConciergeLink reads binding.titleText.
        setupConciergeLink();

        return root;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated. An update already posted to the UI thread
        // by onSongPalServicesBound can still run after this, and the null check on binding in
        // setupGroupList catches it.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Runs any step stored by onRequestPermissionsResult or prepareLocationPermissionDialog.
        // That way fragment transactions and dialogs start once the fragment is resumed, not
        // inside the permission callback.
        super.onResume();
        // Clearing after the run keeps a deferred step from repeating on a later onResume call.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here on, a SongPalServicesConnectionEvent reaches onSongPalServicesBound. The view
        // already exists at this point, so a list build can find binding set.
        BusProvider.getBus().register(this);
    }

    /**
     * Maps the two request codes sent by checkLocationPermission back to the boolean flag: code 1
     * stands for true and code 0 for false. Empty arrays end the method without scheduling
     * anything.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(TAG, "Permission request cancelled");
            return;
        }

        switch (requestCode) {
            case 1: {
                // Only the first result is inspected, even if the LOCATION group holds several
                // permissions. The next step is stored rather than run here; it runs on the next
                // onResume call.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            showBtMcDetection(true);
                        }
                    };
                } else {
                    // prepareLocationPermissionDialog decides which explanation to schedule for
                    // the next onResume.
                    prepareLocationPermissionDialog();
                }
                return;
            }

            // Same as the case above, but for the flag value false.
            case 0: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            showBtMcDetection(false);
                        }
                    };
                } else {
                    prepareLocationPermissionDialog();
                }
                return;
            }
            // Request codes other than 0 and 1 are ignored.
            default:
                break;
        }
    }

    /**
     * Goes straight to the Bluetooth detection screen when the LOCATION group is already granted.
     * For NOT_GRANTED and RATIONALE_REQUIRED it asks the system and leaves the next step to
     * onRequestPermissionsResult. Any other status reaches the empty default and does nothing.
     */
    private void checkLocationPermission(final boolean myRecord) {
        PermGroup permGroup = PermGroup.LOCATION;
        switch(PermissionUtil.checkPermissionWithRationale(getActivity(), permGroup)) {
            case GRANTED:
                showBtMcDetection(myRecord);
                break;

            case NOT_GRANTED:
            case RATIONALE_REQUIRED: {
                // The request code carries the flag back to onRequestPermissionsResult
                int requestCode = myRecord ? 1 : 0;
                // Requests every permission of the LOCATION group in one call. The result handler
                // then looks only at the first entry.
                requestPermissions(permGroup.getPermissions(), requestCode);
                break;
            }
            default:
        }
    }

    /**
     * Otto subscriber for the services connection event. It stores the FoundationService, then
     * rebuilds the list inside runOnUiThread, because RecyclerView and adapter changes belong on
     * the UI thread.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        foundationService = event.getFoundationService();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateGroupList();
            }
        });
    }

    /**
     * One list row: an option type, whether it can be tapped, and whether it is a section header.
     * For header rows the type only selects the header's icon and title in bindHeaderViewHolder;
     * it is never dispatched as a tap.
     */
    private class ItemGroupType {
        private SpeakerLinkGroupType type;
        private boolean enabled;
        private boolean header = false;

        /**
         * The two-argument form builds a normal option row, with header left false.
         */
        public ItemGroupType(SpeakerLinkGroupType type, boolean enabled) {
            this.type = type;
            this.enabled = enabled;
        }

        public ItemGroupType(SpeakerLinkGroupType type, boolean enabled, boolean header) {
            this.type = type;
            this.enabled = enabled;
            this.header = header;
        }

        public SpeakerLinkGroupType getType() {
            return type;
        }

        public boolean isEnabled() {
            return enabled;
        }

    }

    /**
     * Turns the supported types into rows in order. If MULTI_ROOM, MULTI_CHANNEL_STEREO or
     * MULTI_CHANNEL_SURROUND is present, one header row typed MULTI_ROOM goes first, and each
     * supported type then adds its rows. Example: for [MULTI_ROOM, MULTI_CHANNEL_STEREO,
     * SPEAKER_ADD] the result is header(MULTI_ROOM), MULTI_ROOM, MULTI_CHANNEL_STEREO,
     * header(SPEAKER_ADD), SPEAKER_ADD, five items. An empty input gives an empty list.
     */
    private List<ItemGroupType> buildGroupItems(DeviceModel deviceModel) {

        List<ItemGroupType> items = new ArrayList<>();
        ArrayList<SpeakerLinkGroupType> deviceSupportedSpeakerLinkTypeList = getSupportedGroupTypes(deviceModel);

        // A single header covers all three UPnP-based types, however many of them are present.
        if ( (deviceSupportedSpeakerLinkTypeList.contains(SpeakerLinkGroupType.MULTI_ROOM)) ||
                (deviceSupportedSpeakerLinkTypeList.contains(SpeakerLinkGroupType.MULTI_CHANNEL_STEREO)) ||
                (deviceSupportedSpeakerLinkTypeList.contains(SpeakerLinkGroupType.MULTI_CHANNEL_SURROUND) ) ) {
            items.add(new ItemGroupType(SpeakerLinkGroupType.MULTI_ROOM, true, true));
        }

        for (SpeakerLinkGroupType type : deviceSupportedSpeakerLinkTypeList) {
            switch (type) {
                case MULTI_ROOM:
                    items.add(createMultiRoomItem());
                    break;
                case MULTI_CHANNEL_STEREO:
                    items.add(createMultiChannelStereoItem());
                    break;
                case MULTI_CHANNEL_SURROUND:
                    items.add(createMultiChannelSurroundItem());
                    break;
                // SPEAKER_ADD and STEREO_PAIR each get their own header row directly before their
                // option row.
                case SPEAKER_ADD:
                    items.add(new ItemGroupType(SpeakerLinkGroupType.SPEAKER_ADD, true, true));
                    items.add(createSpeakerAddItem());
                    break;
                case STEREO_PAIR:
                    items.add(new ItemGroupType(SpeakerLinkGroupType.STEREO_PAIR, true, true));
                    items.add(createStereoPairItem());
                    break;
                // The two party types get no header of their own and are enabled without any
                // partner check.
                case PARTY_CHAIN:
                    items.add(new ItemGroupType(SpeakerLinkGroupType.PARTY_CHAIN, true));
                    break;
                case PARTY_CONNECT:
                    items.add(new ItemGroupType(SpeakerLinkGroupType.PARTY_CONNECT, true));
                    break;
                default:
                    SpLog.debug(TAG, "Wrong group type");
                    break;
            }
        }

        return items;
    }

    /**
     * The row is enabled when GroupableDevicesHelper finds another suitable UPnP device in the
     * registry, or when the device's Alexa controller reports MRM support. An Alexa-capable device
     * can therefore be tapped even with no partner present.
     */
    private ItemGroupType createMultiRoomItem() {
        DeviceModel destDevice = foundationService.getDeviceModel(getDeviceId());
        ArrayList<Device> allDevices = new ArrayList<>(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        boolean enabled = GroupableDevicesHelper.hasOtherUpnpDevice(destDevice.getDevice(), allDevices);
        return new ItemGroupType(SpeakerLinkGroupType.MULTI_ROOM, (enabled || isAlexaSupported(destDevice)));
    }

    /**
     * Enabled only when GroupableDevicesHelper finds a stereo partner among all devices in the
     * registry. Otherwise the row is shown but disabled.
     */
    private ItemGroupType createMultiChannelStereoItem() {
        DeviceModel destDevice = foundationService.getDeviceModel(getDeviceId());
        ArrayList<Device> allDevices = new ArrayList<>(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        boolean enabled = GroupableDevicesHelper.hasStereoPartner(destDevice.getDevice(), allDevices);
        return new ItemGroupType(SpeakerLinkGroupType.MULTI_CHANNEL_STEREO, enabled);
    }

    /**
     * Enabled only when GroupableDevicesHelper finds a surround front partner among all devices in
     * the registry.
     */
    private ItemGroupType createMultiChannelSurroundItem() {
        DeviceModel destDevice = foundationService.getDeviceModel(getDeviceId());
        ArrayList<Device> allDevices = new ArrayList<>(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        boolean enabled = GroupableDevicesHelper.hasSurroundFrontPartner(destDevice.getDevice(), allDevices);
        return new ItemGroupType(SpeakerLinkGroupType.MULTI_CHANNEL_SURROUND, enabled);
    }

    /**
     * No partner check is made for the Bluetooth rows. Bluetooth state is checked on tap instead,
     * in handleBluetoothLink.
     */
    private ItemGroupType createSpeakerAddItem() {
        return new ItemGroupType(SpeakerLinkGroupType.SPEAKER_ADD, true);
    }

    private ItemGroupType createStereoPairItem() {
        return new ItemGroupType(SpeakerLinkGroupType.STEREO_PAIR, true);
    }

    /**
     * Reads back the UUID that newInstance stored under "deviceId_uuid". Returns null when there
     * are no arguments or the stored value is not a UUID. Most callers pass the result straight on
     * without checking it.
     */
    @Nullable
    private DeviceId getDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }

        Object deviceIdObj = args.getSerializable("deviceId_uuid");
        if (!(deviceIdObj instanceof UUID)) {
            return null;
        }
        return DeviceId.of((UUID) deviceIdObj);
    }

    /**
     * The order of this list fixes the row order. UPnP data adds MULTI_ROOM,
     * MULTI_CHANNEL_SURROUND and MULTI_CHANNEL_STEREO, in that order. GroupableDevicesHelper
     * checks then add SPEAKER_ADD, STEREO_PAIR, PARTY_CHAIN and PARTY_CONNECT. Each type is added
     * at most once.
     */
    private ArrayList<SpeakerLinkGroupType> getSupportedGroupTypes(final DeviceModel deviceModel) {

        final ArrayList<SpeakerLinkGroupType> groupItemList = new ArrayList<>();

        // The UPnP checks are skipped when the device or its UPnP part is null. The helper checks
        // below still run and receive deviceModel.getDevice() as it is.
        if (hasGroupInfo(deviceModel)) {

            if (deviceModel.getDevice().getUpnp().hasGroup()) {
                groupItemList.add(SpeakerLinkGroupType.MULTI_ROOM);
            }
            // The SURROUND_DOUBLE_FRONT capability enables the surround option, and the STEREO
            // capability checked next enables the stereo option.
            if (deviceModel.getDevice().getUpnp().getMultiChannelCapability().groupCapabilities.contains(GroupCapability.SURROUND_DOUBLE_FRONT)) {
                groupItemList.add(SpeakerLinkGroupType.MULTI_CHANNEL_SURROUND);
            }
            if (deviceModel.getDevice().getUpnp().getMultiChannelCapability().groupCapabilities.contains(GroupCapability.STEREO)) {
                groupItemList.add(SpeakerLinkGroupType.MULTI_CHANNEL_STEREO);
            }
        }
        if (GroupableDevicesHelper.isDeviceUtilSupported(deviceModel.getDevice())) {
            groupItemList.add(SpeakerLinkGroupType.SPEAKER_ADD);
        }
        if (GroupableDevicesHelper.isDeviceUtilMatched(deviceModel.getDevice())) {
            groupItemList.add(SpeakerLinkGroupType.STEREO_PAIR);
        }
        if (GroupableDevicesHelper.hasDeviceFeature(deviceModel.getDevice())) {
            groupItemList.add(SpeakerLinkGroupType.PARTY_CHAIN);
        }
        if (GroupableDevicesHelper.hasGroupingFeature(deviceModel.getDevice())) {
            groupItemList.add(SpeakerLinkGroupType.PARTY_CONNECT);
        }
        return groupItemList;

    }

    /**
     * Alexa multi-room support as reported by the device's Alexa controller. handleMultiRoom uses
     * it to choose the screen, and createMultiRoomItem uses it to enable the row.
     */
    private boolean isAlexaSupported(final DeviceModel deviceModel) {
        return deviceModel.getControllers().getAlexaController().isAlexaMrmSupported();
    }

    /**
     * Guard for code that reads UPnP data: both the device and its UPnP part must be non-null.
     */
    private boolean hasGroupInfo(final DeviceModel deviceModel) {
        return deviceModel.getDevice() != null &&
                deviceModel.getDevice().getUpnp() != null;
    }

    /**
     * Dereferences the device, its UPnP part and the multichannel capability without checks, so
     * callers test hasGroupInfo first. A WIRELESS connection type routes multichannel taps to the
     * confirmation dialog.
     */
    private boolean isWirelessConnection(final DeviceModel deviceModel) {
        return (deviceModel.getDevice().getUpnp().getMultiChannelCapability().connectionType == ConnectionType.WIRELESS);
    }

    /**
     * Rebuilds the rows and installs a new adapter and layout manager on every call. It returns
     * without doing anything once the view has been destroyed.
     */
    private void setupGroupList(DeviceModel deviceModel) {
        if (binding == null) {
            return;
        }
        groupItems = buildGroupItems(deviceModel);
        // Tells RecyclerView that adapter content changes will not change its own size.
        binding.speakerList.setHasFixedSize(true);
        GroupTypeAdapter adapter = new GroupTypeAdapter(groupItems);
        adapter.setOnItemClickListener(new GroupTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v) {
                // NO_POSITION comes back for a view that is no longer bound to a position. The
                // size check rejects a position outside the current rows.
                int pos = binding.speakerList.getChildAdapterPosition(v);
                if (pos == RecyclerView.NO_POSITION || pos >= groupItems.size()) {
                    return;
                }
                // Only option rows have a click listener, because HeaderViewHolder sets none, so
                // header rows never reach this switch.
                switch (groupItems.get(pos).getType()) {
                    case MULTI_ROOM:
                        handleMultiRoom();
                        break;
                    case MULTI_CHANNEL_STEREO:
                        handleMultiChannelStereo();
                        break;
                    case MULTI_CHANNEL_SURROUND:
                        handleMultiChannelSurround();
                        break;
                    case SPEAKER_ADD:
                        // SPEAKER_ADD passes false and STEREO_PAIR passes true. The flag travels
                        // unchanged through permission handling to BtMcDetectionFragment.
                        handleBluetoothLink(false);
                        break;
                    case STEREO_PAIR:
                        handleBluetoothLink(true);
                        break;
                    case PARTY_CHAIN:
                        showBtBcDetection();
                        break;
                    case PARTY_CONNECT:
                        showPartyConnectDetection();
                        break;
                    default:
                        SpLog.debug(TAG, "Wrong group type");
                }

            }
        });
        binding.speakerList.setAdapter(adapter);
        // Tablets in portrait get a single column. Every other case gets a two-column grid in
        // which header rows, view type 0, span both columns and option rows take one column each.
        // Example: header, MULTI_ROOM, MULTI_CHANNEL_STEREO, header, SPEAKER_ADD lays out as a
        // full-width header, a row of two options, another full-width header, then one option.
        if (((SongPal)(SongPal.getContext())).isTablet() && Utils.isPortrait()) {
            binding.speakerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        else {
            GridLayoutManager glayoutManager = new GridLayoutManager(getActivity(), 2);
            glayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = adapter.getItemViewType(position);
                    return (type == 0) ? 2 : 1;
                }
            });
            binding.speakerList.setLayoutManager(glayoutManager);
        }
    }

    /**
     * Holds the views of one option row. The whole row is clickable and forwards the click to the
     * listener the adapter passes in.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private ImageView secondaryIcon;
        private TextView subtitle;
        private GroupTypeAdapter.OnItemClickListener listener;

        public GroupViewHolder(View view, GroupTypeAdapter.OnItemClickListener listener) {
            super(view);
            this.listener = listener;
            icon = view.findViewById(R.id.l6);
            title = view.findViewById(R.id.me);
            secondaryIcon = view.findViewById(R.id.a4);
            subtitle = view.findViewById(R.id.le);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v);
        }
    }

    /**
     * Holds the icon and title of a header row. No click listener is attached, so headers cannot
     * be tapped.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView title;

        public HeaderViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.l6);
            title = view.findViewById(R.id.me);
        }
    }

    /**
     * Adapter with two view types: 0 for header rows and 1 for option rows. It keeps a reference
     * to the list it is given, which is the same list the fragment's click listener reads.
     */
    static class GroupTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ItemGroupType> items;

        interface OnItemClickListener {
            void onItemClick(View view);
        }

        /**
         * Set by setupGroupList after construction. The listener built in onCreateViewHolder reads
         * this field at click time, so it must be set before any row is clicked.
         */
        private OnItemClickListener listener;

        public GroupTypeAdapter(List<ItemGroupType> items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The header flag alone decides the view type; the option type plays no part.
            if (items.get(position).header) {
                return 0;
            }
            else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The casts below rely on onCreateViewHolder, which creates a HeaderViewHolder only
            // for type 0 and a GroupViewHolder for any other type.
            int type = getItemViewType(position);
            switch(type) {
                case 0:
                    bindHeaderViewHolder((HeaderViewHolder)holder, position);
                    break;
                case 1:
                    bindGroupViewHolder((GroupViewHolder)holder, position);
                    break;
                default:
                    SpLog.debug(TAG, "Wrong view holder type");
            }

        }

        /**
         * SPEAKER_ADD and STEREO_PAIR headers share one icon and title. Any other type, which from
         * buildGroupItems can only be MULTI_ROOM, uses the other pair.
         */
        public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
            SpeakerLinkGroupType type = items.get(position).getType();
            switch (type) {
                case SPEAKER_ADD:
                case STEREO_PAIR:
                    holder.icon.setImageResource(R.drawable.G);
                    holder.title.setText(R.string.m2);
                    break;
                default:
                    holder.icon.setImageResource(R.drawable.H);
                    holder.title.setText(R.string.n2);
            }
        }

        public void bindGroupViewHolder(GroupViewHolder holder, int position) {
            // The row and each of its child views get the same enabled state, so every part shows
            // the same state.
            boolean enabled = items.get(position).isEnabled();
            holder.itemView.setEnabled(enabled);
            holder.icon.setEnabled(enabled);
            holder.title.setEnabled(enabled);
            holder.secondaryIcon.setEnabled(enabled);
            holder.subtitle.setEnabled(enabled);
            SpeakerLinkGroupType type = items.get(position).getType();

            // Some option types share icons: SPEAKER_ADD and STEREO_PAIR use i4, PARTY_CHAIN and
            // PARTY_CONNECT use h4. Titles and subtitles differ for every type.
            switch (type) {
                case MULTI_ROOM:
                    holder.icon.setImageResource(R.drawable.g4);
                    holder.title.setText(R.string.M2);
                    holder.subtitle.setText(R.string.Z2);
                    break;
                case MULTI_CHANNEL_STEREO:
                    holder.icon.setImageResource(R.drawable.j4);
                    holder.title.setText(R.string.d1);
                    holder.subtitle.setText(R.string.b3);
                    break;
                case MULTI_CHANNEL_SURROUND:
                    holder.icon.setImageResource(R.drawable.k4);
                    holder.title.setText(R.string.e1);
                    holder.subtitle.setText(R.string.c3);
                    break;
                case SPEAKER_ADD:
                    holder.icon.setImageResource(R.drawable.i4);
                    holder.title.setText(R.string.a1);
                    holder.subtitle.setText(R.string.X2);
                    break;
                case STEREO_PAIR:
                    holder.icon.setImageResource(R.drawable.i4);
                    holder.title.setText(R.string.b1);
                    holder.subtitle.setText(R.string.Y2);
                    break;
                case PARTY_CHAIN:
                    holder.icon.setImageResource(R.drawable.h4);
                    holder.title.setText(R.string.c1);
                    holder.subtitle.setText(R.string.a3);
                    break;
                case PARTY_CONNECT:
                    holder.icon.setImageResource(R.drawable.h4);
                    holder.title.setText(R.string.Z0);
                    holder.subtitle.setText(R.string.W2);
                    break;
                default:
                    SpLog.debug(TAG, "Wrong group type");
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            // Any type other than 0 inflates the option layout. The wrapping listener forwards
            // itemView, the row's root, so getChildAdapterPosition in the fragment receives a
            // direct child of the RecyclerView.
            if (type != 0) {
                final View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.Z2, parent, false);
                return new GroupViewHolder(itemView, new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                        listener.onItemClick(itemView);
                    }
                });
            }
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.Y2, parent, false);
            return new HeaderViewHolder(view);
        }
    }

    /**
     * Puts a link listener on the title text through TextViewUtil. A click starts Concierge with
     * direct type MULTI_SPEAKER_FEATURE_INTRO, but only when the services are bound, a device id
     * is present and the host is a ScreenActivity; otherwise it does nothing.
     */
    private void setupConciergeLink() {
        TextViewUtil.setUnderlinedLink(binding.titleText, R.string.g6, new TextViewUtil.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                DeviceId deviceId = getDeviceId();
                if (foundationService == null || foundationService.getFoundation() == null || deviceId == null) {
                    return;
                }
                if (getActivity() instanceof ScreenActivity) {
                    ScreenActivity activity = (ScreenActivity) getActivity();
                    // The device names come from the whole registry, not just the current device,
                    // and are passed to the launch task together with the request helper.
                    Set<String> deviceNames = ConciergeController.collectDeviceNames(
                            foundationService.getFoundation().getDeviceRegistry());
                    ConciergeContextData data = new ConciergeContextData(
                            ConciergeContextData.ContextType.TYPE_DIRECT, ConciergeContextData.Screen.NON_EXISTENCE,
                            LoggerWrapper.getSessionId());
                    data.setDirectType(ConciergeContextData.DirectType.MULTI_SPEAKER_FEATURE_INTRO);
                    ConciergeRequestHelper helper = new ConciergeRequestHelper(foundationService, deviceId,
                            ConciergeRequestHelper.RequestType.DIRECT_ID);
                    new LaunchConciergeTask(helper, deviceNames, data, activity).start();
                }
            }
        });
    }

    /**
     * Stores the UUID under the key that getDeviceId reads. deviceId must be non-null, because its
     * getUuid is called here.
     */
    public static SpeakersLinkFragment newInstance(final DeviceId deviceId) {
        final Bundle argument = new Bundle();
        argument.putSerializable("deviceId_uuid", deviceId.getUuid());
        final SpeakersLinkFragment fragment = new SpeakersLinkFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    private void handleBluetoothLink(boolean myRecord) {
        // When Bluetooth is off, the user gets the error dialog and no permission request is made.
        if (BtUtil.isBluetoothEnabled()) {
            // Location permission is only checked below Android 12
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                checkLocationPermission(myRecord);
            } else {
                showBtMcDetection(myRecord);
            }
        } else {
            showErrorDialog();
        }
    }

    /**
     * Devices with Alexa multi-room support go to the Alexa group creation flow; all others go to
     * multi-room group selection.
     */
    private void handleMultiRoom() {
        DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
        if (isAlexaSupported(deviceModel)) {
            showAlexaMrmCreateGroup();
        } else {
            showMrGroupSelection();
        }
    }

    /**
     * A wireless connection first shows the confirmation dialog for stereo. Otherwise, or when
     * UPnP data is missing, the stereo creation screen opens directly.
     */
    private void handleMultiChannelStereo() {
        final DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
        boolean hasWirelessConnection = hasGroupInfo(deviceModel)
                && isWirelessConnection(deviceModel);
        if (hasWirelessConnection) {
            showGroupConfirmDialog(true);
        } else {
            showMcStereoCreation();
        }
    }

    /**
     * Same routing as the stereo handler, with the dialog flag false so that confirming opens the
     * surround creation screen.
     */
    private void handleMultiChannelSurround() {
        final DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
        boolean hasWirelessConnection = hasGroupInfo(deviceModel)
                && isWirelessConnection(deviceModel);
        if (hasWirelessConnection) {
            showGroupConfirmDialog(false);
        } else {
            showMcSurroundCreation();
        }
    }

    /**
     * The Alexa registration status picks the next screen: REGISTERED opens the setup-completed
     * fragment and any other status opens group creation. Either one replaces R.id.Q2 and is added
     * to the back stack, so Back returns to this list.
     */
    private void showAlexaMrmCreateGroup() {
        final DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
        AlexaStatus.RegistrationStatus alexaRegistrationStatus = deviceModel.getAlexaRegistrationStatus();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The four resources are the enter, exit, pop-enter and pop-exit animations. Every
        // navigation method below uses the same set.
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        if (alexaRegistrationStatus == AlexaStatus.RegistrationStatus.REGISTERED) {
            AlexaMRMCreateGroupSetupCompletedFragment createGroupSetupCompletedFragment = AlexaMRMCreateGroupSetupCompletedFragment.newInstance(getDeviceId());
            transaction.replace(R.id.Q2, createGroupSetupCompletedFragment, AlexaMRMCreateGroupSetupCompletedFragment.class.getName());
            transaction.addToBackStack(AlexaMRMCreateGroupSetupCompletedFragment.class.getName());
        } else {
            AlexaMRMCreateGroupFragment createGroupFragment = AlexaMRMCreateGroupFragment.newInstance(getDeviceId());
            transaction.replace(R.id.Q2, createGroupFragment, AlexaMRMCreateGroupFragment.class.getName());
            transaction.addToBackStack(AlexaMRMCreateGroupFragment.class.getName());
        }
        transaction.commit();
    }

    /**
     * Opens Bluetooth detection with the flag chosen by the tapped row. It is reached directly or
     * through pendingAction after a permission grant.
     */
    private void showBtMcDetection(final boolean myRecord) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        BtMcDetectionFragment fragment = BtMcDetectionFragment.newInstance(getDeviceId(), myRecord);
        transaction.replace(R.id.Q2, fragment, BtMcDetectionFragment.class.getName());
        transaction.addToBackStack(BtMcDetectionFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens party-chain detection for this device, always passing true as the second argument.
     */
    private void showBtBcDetection() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        BtBcDetectionFragment fragment = BtBcDetectionFragment.newInstance(getDeviceId(), true);
        transaction.replace(R.id.Q2, fragment, BtBcDetectionFragment.class.getName());
        transaction.addToBackStack(BtBcDetectionFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens multi-room group selection for this device.
     */
    private void showMrGroupSelection() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        MrGroupSelectionFragment fragment = MrGroupSelectionFragment.newInstance(getDeviceId());
        transaction.replace(R.id.Q2, fragment, MrGroupSelectionFragment.class.getName());
        transaction.addToBackStack(MrGroupSelectionFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens party-connect detection for this device, always passing true as the second argument.
     */
    private void showPartyConnectDetection() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        PartyConnectDetectionFragment fragment = PartyConnectDetectionFragment.newInstance(getDeviceId(), true);
        transaction.replace(R.id.Q2, fragment, PartyConnectDetectionFragment.class.getName());
        transaction.addToBackStack(PartyConnectDetectionFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens stereo creation. It is reached directly for non-wireless devices or from the OK button
     * of the confirmation dialog.
     */
    private void showMcStereoCreation() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        McStereoCreationFragment fragment = McStereoCreationFragment.newInstance(getDeviceId());
        transaction.replace(R.id.Q2, fragment, McStereoCreationFragment.class.getName());
        transaction.addToBackStack(McStereoCreationFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens surround creation, reached in the same two ways as stereo creation.
     */
    private void showMcSurroundCreation() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.y,
                R.anim.C,
                R.anim.A,
                R.anim.D);
        McSurroundCreationFragment fragment = McSurroundCreationFragment.newInstance(getDeviceId());
        transaction.replace(R.id.Q2, fragment, McSurroundCreationFragment.class.getName());
        transaction.addToBackStack(McSurroundCreationFragment.class.getName());
        transaction.commit();
    }

    /**
     * Opens the system's app-details screen for this package, where the user can grant the
     * permission by hand.
     */
    private void invokeOpenAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package",
                getActivity().getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Single-button dialog shown when Bluetooth is off; it cannot be dismissed by cancelling.
     */
    private void showErrorDialog(){
        new OkDialogFragment.Builder(
                R.string.X9)
                .makeNotCancellable()
                .setOkResId(R.string.N1)
                .build()
                .show(getFragmentManager(), null);
    }

    /**
     * Does nothing until the service is bound or when no model comes back for the id. Otherwise it
     * builds the list for that device.
     */
    private void updateGroupList() {
        if (foundationService != null) {
            final DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
            if (deviceModel != null) {
                setupGroupList(deviceModel);
            }
        }
    }

    private void prepareLocationPermissionDialog() {
        // The rationale check uses only the first permission of the LOCATION group. Either branch
        // only stores a dialog, which onResume then shows.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), PermGroup.LOCATION.getPermissions()[0])) {
            // User precedently pressed "Deny"
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    new OkDialogFragment.Builder(
                            R.string.H9)
                            .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                            .build()
                            .show(getFragmentManager(), null);
                }
            };
        } else {
            // When no rationale is due after a denial, the system commonly stops showing the
            // prompt. This branch therefore offers to open the app settings screen instead.
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(
                            getContext())
                            .setMessage(R.string.I9)
                            .setPositiveButton(R.string.Pc, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    invokeOpenAppSettings();
                                }
                            })
                            .setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do Nothing
                                }
                            }).create().show();
                }
            };
        }
    }

    /**
     * Displays Concierge Limitation screen
     */
    private void launchConciergeLimitation() {
        // Same guards as the title link in setupConciergeLink, with the activity check first. The
        // request it starts differs only in its direct type, MULTI_CHANNEL_WIFI_GROUP_LIMITATION.
        if (!(getActivity() instanceof ScreenActivity)) {
            return;
        }
        DeviceId deviceId = getDeviceId();
        if (foundationService == null || foundationService.getFoundation() == null || deviceId == null) {
            return;
        }
        Set<String> deviceNames = ConciergeController.collectDeviceNames(
                foundationService.getFoundation().getDeviceRegistry());
        ConciergeContextData data = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT, ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());
        data.setDirectType(ConciergeContextData.DirectType.MULTI_CHANNEL_WIFI_GROUP_LIMITATION);
        ConciergeRequestHelper helper = new ConciergeRequestHelper(foundationService, deviceId,
                ConciergeRequestHelper.RequestType.DIRECT_ID);
        new LaunchConciergeTask(helper, deviceNames, data, (ScreenActivity) getActivity()).start();

    }

    /**
     * Warns before a wireless stereo or surround group is created. OK continues to the creation
     * screen chosen by isStereo, Cancel closes the dialog, and the embedded link opens the
     * Concierge limitation screen. A missing device model shows nothing.
     */
    public void showGroupConfirmDialog(boolean isStereo) {
        final DeviceModel deviceModel = foundationService.getDeviceModel(getDeviceId());
        if (deviceModel == null) {
            return;
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.v1, null);
        TextView txtWarning = view.findViewById(R.id.A4);
        TextView txtConcierge = view.findViewById(R.id.A7);
        // The device name is passed twice, filling two placeholders of the K8 format string.
        txtWarning.setText(getString(R.string.K8, DeviceUtil.getDeviceName(deviceModel.getDevice()), DeviceUtil.getDeviceName(deviceModel.getDevice())));

        TextViewUtil.setUnderlinedLink(txtConcierge, R.string.h6, new TextViewUtil.OnLinkClickListener() {
            @Override
            public void onClick(View v) {
                // To launch Concierge
                launchConciergeLimitation();
                // Launches Concierge first and then closes the dialog. The dismiss listener then
                // sets the field back to null.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);
        builder.setPositiveButton(R.string.N1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // isStereo is captured from the method argument. AlertDialog buttons dismiss the
                // dialog themselves after this handler runs.
                if (isStereo) {
                    showMcStereoCreation();
                } else {
                    showMcSurroundCreation();
                }
            }
        });
        builder.setNegativeButton(R.string.z1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        // Clears the field on any dismissal, whether by button, link or back press, so a stale
        // dialog is never dismissed again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dismissedDialog) {
                if (dialog != null) {
                    dialog = null;
                }
            }
        });
        dialog.show();
    }

}
