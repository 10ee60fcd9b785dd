/*
 * Lists debug actions and sub-screens and runs the one the user taps. buildMenu fills two lists in
 * the same order: display rows for SettingsAdapter and MenuItem actions. onMenuItemSelected maps a
 * tapped position back to its action. Some rows appear only when the arguments carry a target
 * device id, or only on API level 34 and above. Sub-screens replace the container R.id.Q2 and go
 * on the back stack tagged with their class name, which are the tags
 * DebugFunctionUtil.isDebugFragmentShown looks up.
 */
package com.draratro.songpal.app.debug;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.companion.AssociationInfo;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.CDMPreference;
import com.draratro.songpal.app.storage.UsbDacPreference;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.adapter.SettingsAdapter;
import com.draratro.songpal.app.view.adapter.SettingsItem;
import com.draratro.songpal.app.view.functions.ia.IASetupIntroSpAppFragment;
import com.draratro.songpal.databinding.DebugMenuFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class DebugMenuFragment extends Fragment {
    /**
     * With no arguments there is no target device, so the tandem capability and battery rows are
     * not listed.
     */
    public static DebugMenuFragment newInstance() {
        return new DebugMenuFragment();
    }

    /**
     * The device's UUID is stored as a Serializable. With a null device id the bundle is empty, so
     * the device-only rows are left out and their handlers return early.
     */
    public static DebugMenuFragment newInstanceForDevice(DeviceId deviceId) {
        Bundle data = new Bundle();
        if (deviceId != null) {
            data.putSerializable("key_target_device_id_uuid", deviceId.getUuid());
        }
        DebugMenuFragment fragment = new DebugMenuFragment();
        fragment.setArguments(data);
        return fragment;
    }

    private DebugMenuFragmentBinding binding;

    /**
     * Null until setPlaybackService is called; resetUsbDacSourceOutput checks it and reports
     * failure while it is unset.
     */
    private PlaybackService playbackService = null;

    /**
     * One constant per action; buildMenu sets the order of the rows on screen, not this
     * declaration.
     */
    private enum MenuItem {
        TOGGLE_ASSERT_MODE,
        SHOW_ASSERTION_LOG_FRAGMENT,
        SHOW_TANDEM_CAPABILITY_FRAGMENT,
        SHOW_TANDEM_COMMUNICATION_LOG_FRAGMENT,
        SHOW_TANDEM_BATTERY_INFO_FRAGMENT,
        SHOW_INTENT_ACTION_QUERIES_LOG_FRAGMENT,
        START_LAYOUT_CONFIRM_FRAGMENT,
        RESET_USB_DAC_SOURCE_OUTPUT,
        CHECK_NON_SDK,
        SHOW_CDM_ASSOCIATIONS,
        SHOW_CDM_ASSOCIATION_SHOWED_LIST,
        ALLOW_CDM_ASSOCIATION,
        RESET_CDM_ASSOCIATION,
    }

    /**
     * Holds the action for each adapter position. Entries are appended in the same order as the
     * rows in buildMenu, so position i in the list view indexes its action here.
     */
    private List<MenuItem> menuItems = new ArrayList<>();

    /**
     * The title is a fixed label, a space and a mode word. A stored ASSERT_MODE picks R.string.R2,
     * and NORMAL_MODE, through the default branch, picks R.string.T2.
     */
    private String buildAssertModeTitle() {
        String title = getString(R.string.S2) + " ";
        DebugAssert.AssertMode mode = DebugAssert.getAssertMode();
        switch (mode) {
            case ASSERT_MODE:
                title += getString(R.string.R2);
                break;
            default:
                title += getString(R.string.T2);
                break;
        }
        return title;
    }

    @Nullable
    private DeviceId getTargetDeviceId() {
        // Returns null when the fragment came from newInstance, which sets no arguments, or from
        // newInstanceForDevice with a null device. Callers treat null as having no device.
        if (getArguments() == null) {
            return null;
        }

        UUID uuid = (UUID) getArguments().getSerializable("key_target_device_id_uuid");
        if (uuid == null) {
            return null;
        }
        return DeviceId.of(uuid);
    }

    /**
     * Matches the adapter-view click signature; only the position is used.
     */
    private void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        onMenuItemSelected(position);
    }

    /**
     * The position comes straight from the list view, so it must index menuItems. Every constant
     * has its own case, each dispatching to one handler.
     */
    private void onMenuItemSelected(int position) {
        MenuItem item = menuItems.get(position);
        switch (item) {
            case TOGGLE_ASSERT_MODE:
                toggleAssertMode();
                break;
            case SHOW_ASSERTION_LOG_FRAGMENT:
                showAssertionLogFragment();
                break;
            case SHOW_TANDEM_CAPABILITY_FRAGMENT:
                showTandemCapability();
                break;
            case SHOW_TANDEM_COMMUNICATION_LOG_FRAGMENT:
                showTandemCommunicationLog();
                break;
            case SHOW_TANDEM_BATTERY_INFO_FRAGMENT:
                showTandemBatteryInfo();
                break;
            case SHOW_INTENT_ACTION_QUERIES_LOG_FRAGMENT:
                showIntentActionQueriesLog();
                break;
            case START_LAYOUT_CONFIRM_FRAGMENT:
                showLayoutConfirm();
                break;
            case RESET_USB_DAC_SOURCE_OUTPUT:
                resetUsbDacSourceOutput();
                break;
            case CHECK_NON_SDK:
                showNonSdkCheck();
                break;
            case SHOW_CDM_ASSOCIATIONS:
                showCdmAssociations();
                break;
            case SHOW_CDM_ASSOCIATION_SHOWED_LIST:
                showCdmAssociationShowedList();
                break;
            case ALLOW_CDM_ASSOCIATION:
                allowCdmAssociation();
                break;
            case RESET_CDM_ASSOCIATION:
                resetCdmAssociations();
        }
    }

    private void resetCdmAssociations() {
        // On API level 34 and above, every association this app holds is removed by id. The stored
        // shown-list is cleared on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompanionDeviceManager cdm = (CompanionDeviceManager) requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE);
            List<AssociationInfo> associationInfoList = cdm.getMyAssociations();
            for (AssociationInfo info : associationInfoList) {
                cdm.disassociate(info.getId());
            }
        }
        CDMPreference.clearShowedList();
    }

    private void resetUsbDacSourceOutput() {
        // The confirm-dialog flag is reset even without a service, so only the player-mode change
        // depends on playbackService.
        UsbDacPreference.setConfirmDialogDisplayed(false);
        if (playbackService != null) {
            playbackService.setUsbPlayerMode(Const.UsbPlayerMode.NONE);
            DebugToast.logDebugMessage(requireActivity(), "USB-DAC source output: reset success.");
        } else {
            DebugToast.logDebugMessage(requireActivity(), "USB-DAC source output: reset failed!!");
        }
    }

    private void showAssertionLogFragment() {
        // The custom animations are enter, exit, pop-enter and pop-exit. replace swaps this menu
        // out of R.id.Q2, and the back-stack entry named after the class lets Back return to the
        // menu.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        AssertionLogFragment fragment = AssertionLogFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, AssertionLogFragment.class.getName());
        transaction.addToBackStack(AssertionLogFragment.class.getName());
        transaction.commit();
    }

    private void showCdmAssociationShowedList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Rows are numbered from 1 in the set's iteration order; for example, two stored
            // entries give lines "1: ..." and "2: ..." under the header.
            Set<String> showedSet = CDMPreference.getShowedList();
            StringBuffer buf = new StringBuffer();
            buf.append("CDM association showed list\n\n");
            int index = 1;
            for (String deviceMacAddress : showedSet) {
                buf.append(index);
                buf.append(": ");
                buf.append(deviceMacAddress);
                buf.append("\n");
                index++;
            }
            DebugMenuFragment me = this;
            // runOnUiThread runs the lambda at once when already on the UI thread and posts it
            // otherwise; the dialog goes on the parent fragment manager.
            requireActivity().runOnUiThread(() -> me.showAssociationListDialog(buf));
        }
    }

    private void showAssociationListDialog(StringBuffer buf) {
        String printText = "Nothing!";
        if (buf.length() > 0) {
            printText = buf.toString();
        }
        // The dialog is shown with a null tag, so each tap adds a separate dialog instead of
        // replacing an earlier one.
        new OkDialogFragment.Builder(printText)
                .build()
                .show(getParentFragmentManager(), null);
    }

    private void showCdmAssociations() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompanionDeviceManager cdm = (CompanionDeviceManager) requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE);
            // getMyAssociations lists only this app's associations. Each row, numbered from 1,
            // shows the display name and then the MAC address in parentheses.
            List<AssociationInfo> associationInfoList = cdm.getMyAssociations();
            StringBuffer buf = new StringBuffer();
            buf.append("CDM associations\n\n");
            int index = 1;
            for (AssociationInfo info : associationInfoList) {
                buf.append(index);
                buf.append(": ");
                buf.append(info.getDisplayName());
                buf.append(" (");
                buf.append(info.getDeviceMacAddress().toString());
                buf.append(")\n");
                index++;
            }
            DebugMenuFragment me = this;
            requireActivity().runOnUiThread(() -> me.showAssociationsDialog(buf));
        }
    }

    private void showAssociationsDialog(StringBuffer buf) {
        String printText = "Nothing!";
        if (buf.length() > 0) {
            printText = buf.toString();
        }
        new OkDialogFragment.Builder(printText)
                .build()
                .show(getParentFragmentManager(), null);
    }

    private void showIntentActionQueriesLog() {
        // Needs no device id; it is tagged and pushed like the other sub-screens, so Back returns
        // to this menu.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        IntentActionQueriesLaunchFragment fragment = IntentActionQueriesLaunchFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, IntentActionQueriesLaunchFragment.class.getName());
        transaction.addToBackStack(IntentActionQueriesLaunchFragment.class.getName());
        transaction.commit();
    }

    private void showTandemBatteryInfo() {
        // Returns without navigating when no device id was passed, and buildMenu lists this row
        // only when one was.
        DeviceId targetDeviceId = getTargetDeviceId();
        if (targetDeviceId == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        TandemBatteryInfoFragment fragment = TandemBatteryInfoFragment.newInstance(targetDeviceId);
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, TandemBatteryInfoFragment.class.getName());
        transaction.addToBackStack(TandemBatteryInfoFragment.class.getName());
        transaction.commit();
    }

    private void showTandemCapability() {
        DeviceId targetDeviceId = getTargetDeviceId();
        if (targetDeviceId == null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        TandemCapabilityFragment fragment = TandemCapabilityFragment.newInstance(targetDeviceId);
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, TandemCapabilityFragment.class.getName());
        transaction.addToBackStack(TandemCapabilityFragment.class.getName());
        transaction.commit();
    }

    private void showTandemCommunicationLog() {
        // Needs no device id, so this row is listed whichever factory method built the fragment.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        TandemCommunicationLogListFragment fragment = TandemCommunicationLogListFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, TandemCommunicationLogListFragment.class.getName());
        transaction.addToBackStack(TandemCommunicationLogListFragment.class.getName());
        transaction.commit();
    }

    private void showLayoutConfirm() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        IASetupIntroSpAppFragment fragment = IASetupIntroSpAppFragment.newInstance(null);
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, IASetupIntroSpAppFragment.class.getName());
        transaction.addToBackStack(IASetupIntroSpAppFragment.class.getName());
        transaction.commit();
    }

    private void toggleAssertMode() {
        // Switches between the two modes, then rebuilds the menu so the first row's title shows
        // the mode just saved.
        DebugAssert.AssertMode currentAssertMode = DebugAssert.getAssertMode();
        if (DebugAssert.AssertMode.ASSERT_MODE == currentAssertMode) {
            DebugAssert.saveAssertMode(DebugAssert.AssertMode.NORMAL_MODE);
        } else {
            DebugAssert.saveAssertMode(DebugAssert.AssertMode.ASSERT_MODE);
        }
        buildMenu();
    }

    @SuppressLint("MissingPermission")
    private void allowCdmAssociation() {
        // Needs API level 34 and the Bluetooth connect permission, which guards the
        // getBondedDevices call; without either, the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            BluetoothManager btManager = (BluetoothManager) requireActivity().getSystemService(Context.BLUETOOTH_SERVICE);
            if (PermissionUtil.isBluetoothConnectGranted()) {
                // Sends one association request per bonded device. Each request is filtered to
                // that device's address and marked single-device, so it covers exactly one device.
                for(BluetoothDevice bluetoothDevice : btManager.getAdapter().getBondedDevices()) {
                    CompanionDeviceManager cdm = (CompanionDeviceManager) requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE);
                    BluetoothDeviceFilter oneDevice =
                            new BluetoothDeviceFilter.Builder()
                                    .setAddress(bluetoothDevice.getAddress())
                                    .build();
                    AssociationRequest pairingRequest = new AssociationRequest.Builder().addDeviceFilter(oneDevice).setSingleDevice(true).build();
                    // onFailure discards the error. When the system needs user approval it passes
                    // an IntentSender to onAssociationPending, which launches it from this
                    // fragment.
                    cdm.associate(pairingRequest, new CompanionDeviceManager.Callback() {
                        @Override
                        public void onFailure(@Nullable CharSequence error) {

                        }

                        @Override
                        public void onAssociationPending(IntentSender intent) {
                            try {
                                DebugMenuFragment.this.startIntentSenderForResult(intent, -1, null, 0, 0, 0, null);
                            } catch (IntentSender.SendIntentException ex) {
                                // A failed launch is only printed as a stack trace; no message
                                // reaches the user.
                                ex.printStackTrace();
                            }
                        }
                    }, null);
                }
            }
        }
    }

    private void showNonSdkCheck() {
        // Uses getParentFragmentManager where the other screens use getFragmentManager; both
        // return the manager this fragment is added to, so the transaction targets the same
        // container.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        CheckNonSdkFragment fragment = CheckNonSdkFragment.newInstance();
        transaction.setCustomAnimations(R.anim.y, R.anim.C, R.anim.A, R.anim.D);
        transaction.replace(R.id.Q2, fragment, CheckNonSdkFragment.class.getName());
        transaction.addToBackStack(CheckNonSdkFragment.class.getName());
        transaction.commit();
    }

    private void buildMenu() {
        // Each block adds a display row and its MenuItem together. Adding, removing or reordering
        // a block has to keep both lists in step, or taps run the wrong action.
        List<SettingsItem> menuItemList = new ArrayList<>();
        {
            // Assert mode
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new DirectPresenter(buildAssertModeTitle()))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.TOGGLE_ASSERT_MODE);
        }
        {
            // Assertion Log
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.zd))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_ASSERTION_LOG_FRAGMENT);
        }
        // Device-specific rows are added only when the arguments carry a device UUID.
        if (getTargetDeviceId() != null) {
            // Tandem Capability
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.Cd))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_TANDEM_CAPABILITY_FRAGMENT);
        }
        {
            // Tandem CommunicationLog
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.Ld))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_TANDEM_COMMUNICATION_LOG_FRAGMENT);
        }
        if (getTargetDeviceId() != null) {
            // Tandem BatteryInfo
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.Kd))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_TANDEM_BATTERY_INFO_FRAGMENT);
        }
        {
            // Intent Action Queries Log
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.Ed))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_INTENT_ACTION_QUERIES_LOG_FRAGMENT);
        }
        {
            // Layout Confirm
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.Ug))
                    .build();
            // The row type is passed to SettingsAdapter, while clicks on every type go through
            // onMenuItemSelected.
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.START_LAYOUT_CONFIRM_FRAGMENT);
        }
        {
            // Reset USB-DAC source output
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.Dc))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.RESET_USB_DAC_SOURCE_OUTPUT);
        }
        // Listed only on API level 34 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Check Non-SDK Api
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.NEXT_SCREEN)
                    .setTitlePresenter(new ResourcePresenter(R.string.u1))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.CHECK_NON_SDK);
        }
        {
            // CDM associations
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.Bd))
                    .build();
            // The four CDM rows are listed on every API level, but their handlers act only on
            // level 34 and above; the reset row is the exception, because it still clears the
            // stored shown-list.
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_CDM_ASSOCIATIONS);
        }
        {
            // CDM association showed list
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.Ad))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.SHOW_CDM_ASSOCIATION_SHOWED_LIST);
        }
        {
            // Allow CDM association
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.S))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.ALLOW_CDM_ASSOCIATION);
        }
        {
            // Reset CDM association
            SettingsItem settingsItem = new SettingsItem.Builder(SettingsItem.Type.INFO)
                    .setTitlePresenter(new ResourcePresenter(R.string.Cc))
                    .build();
            menuItemList.add(settingsItem);
            menuItems.add(MenuItem.RESET_CDM_ASSOCIATION);
        }
        // Without a view, both lists are still built but no adapter is set.
        if (binding != null) {
            binding.menuList.setAdapter(new SettingsAdapter(requireActivity(), menuItemList));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is created before buildMenu, so the first pass can attach the adapter.
        binding = DebugMenuFragmentBinding.inflate(inflater, container, false);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.U2);

        if (binding != null) {
            // The listener forwards the adapter position, which indexes menuItems.
            binding.menuList.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));
        }

        buildMenu();

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // Dropping the binding releases the view tree while the fragment itself can stay on the
        // back stack behind a sub-screen.
        binding = null;
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void setPlaybackService(@NonNull PlaybackService playbackService) {
        this.playbackService = playbackService;
    }
}
