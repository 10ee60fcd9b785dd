/*
 * Holds the state and step order of the surround-group wizard: the target device looked up from
 * the registry, the chosen left and right devices, the left device's pairId and the group name.
 * Steps run LEFT_SELECTION, RIGHT_SELECTION, GROUP_NAME, GROUP_PROGRESS. proceed, startGroupName
 * and handleBack move between them and ask the McSurroundView to swap screens. Each step screen
 * then calls its attach method, which checks the current step and fills that screen. Device lists
 * are rebuilt from the foundation registries on every selection change, and the right list enables
 * only devices whose pairId matches the left device's. createGroup hands the three devices and the
 * name to McGroupController.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.functions.functionlist.adapter.GroupableDevicesHelper;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.ConnectionType;
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.songpal.upnp.client.multichannel.MultiChannelCapability;
import com.draratro.songpal.upnp.client.multichannel.ReactionSound;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class McSurroundPresenter {
    private final Foundation foundation;
    private final FoundationService service;
    private final Activity activity;

    enum Step {
        LEFT_SELECTION,
        RIGHT_SELECTION,
        GROUP_NAME,
        GROUP_PROGRESS,
    }
    /**
     * The target device, resolved once from the registry in the constructor and excluded from both
     * selection lists.
     */
    private final Device device;
    private Device leftDevice;
    /**
     * Holds the left device's multichannel pairId rather than a display name; populateRightList
     * compares each candidate's pairId against it.
     */
    private String leftGroupName;
    private Device rightDevice;
    /**
     * Null until the name step is first attached, which fills in a default; later visits keep
     * whatever the user typed.
     */
    private String groupName;
    private McSurroundView view;
    /**
     * Null until startLeftSelection; every switch below assumes it has been set.
     */
    private Step step;
    /**
     * The step view fields are set by their attach methods and kept afterwards, so list rebuilds
     * go to the most recently attached screen.
     */
    private McSurroundView.StepLeftView leftView;
    private McSurroundView.StepRightView rightView;
    private McSurroundView.StepNameView nameView;
    private McSurroundView.StepProgressView progressView;
    private final McGroupController controller;

    McSurroundPresenter(final Activity activity, final FoundationService service,
            final McSurroundView view, final DeviceId deviceId) {
        this.activity = activity;
        this.service = service;
        this.foundation = service.getFoundation();
        this.view = view;
        this.device = service.getFoundation().getDeviceRegistry().getDevice(deviceId);
        this.controller = new McGroupController(this.service);
    }

    /**
     * Only the first call does anything, because step is never reset to null; OK starts disabled
     * unless a left device is already chosen.
     */
    public void startLeftSelection() {
        if (step == null) {
            step = Step.LEFT_SELECTION;
            view.showLeftSelection();
            if (leftDevice == null) {
                view.setButtonsEnabled(true, false);
            }
        }
    }

    public void onDeviceSelected(Device device) {
        switch (step) {
            case LEFT_SELECTION:
                // A new left choice clears the right, since the right list depends on its pairId.
                rightDevice = null;
                leftDevice = device;
                leftGroupName = groupNameOf(device);
                populateLeftList();
                break;
            case RIGHT_SELECTION:
                rightDevice = device;
                populateRightList();
                break;
            case GROUP_NAME:
            case GROUP_PROGRESS:
            default:
                throw new IllegalStateException("Unexpected step: " + step);
        }
        // Both accepted steps end with OK enabled; any other step has already thrown.
        view.setButtonsEnabled(true, true);
    }

    public void setView(McSurroundView view) {
        this.view = view;
    }

    public void setGroupName(final String input) {
        // An empty input disables OK, e.g. "" has length 0 so okEnabled is false; Back stays
        // enabled.
        view.setButtonsEnabled(true, input.length() != 0);
        groupName = input;
    }

    public void clearSelection() {
        switch (step) {
            case LEFT_SELECTION:
                leftDevice = null;
                leftGroupName = null;
                populateLeftList();
                break;
            case RIGHT_SELECTION:
                rightDevice = null;
                populateRightList();
                break;
            case GROUP_NAME:
            case GROUP_PROGRESS:
            default:
                throw new IllegalStateException("Unexpected step: " + step);
        }
        // After clearing, OK is disabled because nothing is selected in the current step.
        view.setButtonsEnabled(true, false);
    }

    public void finishActivity() {
        view.finishActivity();
    }

    public Foundation getFoundation() {
        return foundation;
    }

    private static String groupNameOf(Device leftDevice) {
        // Yields the device's multichannel pairId, or null for a null device or one without UPnP.
        return leftDevice != null && leftDevice.getUpnp() != null ?
                leftDevice.getUpnp().getMultiChannelCapability().pairId : null;
    }

    public boolean handleBack() {
        // From the left step back leaves the wizard; from the right and name steps it moves one
        // step back and pops the child screen; during progress back is swallowed; each of these
        // returns true.
        switch (step) {
            case LEFT_SELECTION:
                view.cancel();
                return true;
            case RIGHT_SELECTION:
                step = Step.LEFT_SELECTION;
                view.goBack();
                return true;
            case GROUP_NAME:
                step = Step.RIGHT_SELECTION;
                view.goBack();
                return true;
            case GROUP_PROGRESS:
                // do nothing
                return true;
            default:
                return false;
        }
    }

    public void startGroupName() {
        step = Step.GROUP_NAME;
        view.showNameStep();
    }

    public void attachNameView(final McSurroundView.StepNameView view) {
        // The name step must be current, which startGroupName sets before showing the screen.
        if (step != Step.GROUP_NAME) {
            throw new IllegalStateException("Unexpected step when group name loaded: " + step);
        }
        this.nameView = view;

        // first time: groupName is null
        if (groupName == null) {
            groupName = DeviceUtil.formatNameForStatus(
                    this.device.getCapability().getDisplayName(), DeviceUtil.DeviceGroupStatus.WIFI_SURROUND);
        }
        // If either selection is gone or has lost UPnP, the wizard either cancels or steps back
        // instead of showing stale group info.
        if (leftDevice == null || leftDevice.getUpnp() == null ||
        rightDevice == null || rightDevice.getUpnp() == null) {
            checkGroupableOrCancel();
            return;
        }
        view.showGroupInfo(this.device, leftDevice, rightDevice, groupName);
    }

    public void attachProgressView(final McSurroundView.StepProgressView view) {
        if (step != Step.GROUP_PROGRESS) {
            throw new IllegalStateException("Unexpected step when group progress loaded: " + step);
        }
        this.progressView = view;

        if (leftDevice == null || rightDevice == null) {
            throw new IllegalStateException("Left device or Right device is null when setting group name");
        }

        view.showDeviceInfo(this.device, groupName);
        // The progress step runs without Back/OK, so the bar is hidden here.
        this.view.hideButtons();
    }

    public void attachLeftView(final McSurroundView.StepLeftView view) {
        if (step != Step.LEFT_SELECTION) {
            throw new IllegalStateException("Unexpcedted step to load left selection: " + step);
        }
        this.leftView = view;
        // The list is built before OK is enabled, and OK reflects whether a left device survived
        // from an earlier visit.
        populateLeftList();
        this.view.setButtonsEnabled(true, leftDevice != null);
    }

    private void populateLeftList() {
        // Needs leftView, so this only works after attachLeftView has run.
        leftView.updateNonTargetHeader(device, leftDevice);

        McPlayerListAdapter listAdapter = new McPlayerListAdapter(activity, getStringRes(R.string.Ah), leftItemListener);

        List<McPlayerListAdapter.DeviceItem> players = new ArrayList<>();
        List<McPlayerListAdapter.DeviceItem> otherDevices = new ArrayList<>();

        // Filter the list
        for (Device item : foundation.getDeviceRegistry().getAllDevices()) {
            // The target and any device without UPnP are skipped; only devices that can take the
            // SURROUND_DOUBLE_REAR role are listed.
            if(item == device ||
                item.getUpnp() == null)
                continue;

            if (item.getUpnp().getMultiChannelCapability().groupCapabilities.contains(GroupCapability.SURROUND_DOUBLE_REAR)) {
                boolean selected = item == leftDevice ? true : false;
                String reasonMessage = item == leftDevice ? getStringRes(R.string.Gh) : null;
                // Devices already in an MR or MC group go in the other-devices section with
                // checkable set, and the listeners use that flag to show the in-another-group
                // dialog; free devices go in the players section.
                if (foundation.getMrGroupRegistry().findGroupByDeviceId(item.getId()) != null
                        || foundation.getMcGroupRegistry().getGroup(item.getId()) != null) {
                    otherDevices.add(new McPlayerListAdapter.DeviceItem(item, reasonMessage, true, true, selected));
                } else {
                    players.add(new McPlayerListAdapter.DeviceItem(item, reasonMessage, false, true, selected));
                }
            }
        }

        listAdapter.setPlayers(players);
        listAdapter.setOtherDevices(otherDevices);

        leftView.setListAdapter(listAdapter);
        if (leftDevice != null){
            int pos = listAdapter.getPositionOf(leftDevice.getId());
            // A negative position means the chosen device is not in the rebuilt list, so no row is
            // selected.
            if (pos >= 0) {
                leftView.setListSelection(pos);
            }
        }
    }

    private String getStringRes(int resId) {
        return this.service.getString(resId);
    }

    private String getStringRes(int resId, Object... formatArgs) {
        return this.service.getString(resId, formatArgs);
    }

    /**
     * Returns false when nothing advanced. In RIGHT_SELECTION the step is not changed here;
     * the right view shows the create-group dialog instead.
     */
    public boolean proceed() {
        switch (step) {
            case LEFT_SELECTION:
                if (leftDevice == null) {
                    return false;
                }
                step = Step.RIGHT_SELECTION;
                view.showRightSelection();
                break;
            case RIGHT_SELECTION:
                // button is disabled when right device is null
                if (leftDevice == null || rightDevice == null) {
                    return false;
                }
                rightView.showCreateGroupDialog();
                break;
            case GROUP_NAME:
                if (nameView == null) {
                    return false;
                }
                // The limit is on encoded bytes, not characters: 21 three-byte characters make 63
                // bytes and pass, 22 make 66 and show the error.
                if (groupName.getBytes(Charset.forName("UTF-8")).length > 63) {
                    nameView.showNameTooLongError();
                    return false;
                }
                createGroup();
                break;
            case GROUP_PROGRESS:
            default:
                return false;
        }
        return true;
    }

    public void attachRightView(final McSurroundView.StepRightView view) {
        // Besides the step check, a left device must be chosen because the right list is filtered
        // by its pairId.
        if (step != Step.RIGHT_SELECTION) {
            throw new IllegalStateException("Unexpected step to load right selection: " + step);
        }
        if (leftDevice == null) {
            throw new IllegalStateException("Left device is not selected yet");
        }
        this.rightView = view;
        populateRightList();
        this.view.setButtonsEnabled(true, rightDevice != null);
    }

    private final McPlayerListAdapter.ItemClickListener leftItemListener = new McPlayerListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(McPlayerListAdapter.DeviceItem deviceItem) {
            // Any new left click drops the right choice first, since the set of valid right
            // devices depends on the left one.
            rightDevice = null;

            Device device = foundation.getDeviceRegistry().getDevice(deviceItem.deviceId);
            // The device may have left the registry since the list was built; the list is just
            // rebuilt.
            if (device == null) {
                populateLeftList();
                return;
            }

            String otherReasonMessage = null;
            MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(device.getId());
            McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(device.getId());
            if (mrGroup != null) {
                otherReasonMessage = mrGroup.groupName;
            } else if (mcGroup != null){
                otherReasonMessage = mcGroup.getName();
            }

            // Only items from the other-devices section are checkable; for those the dialog is
            // shown and the previous left choice is kept.
            if (deviceItem.checkable && otherReasonMessage != null) {
                leftView.showUsedInOtherGroupDialog(device, otherReasonMessage);
                return;
            }

            // The reaction sound is sent to the device before it is recorded as the left choice.
            McGroupController.setReactionSound(device, ReactionSound.LEFT);
            leftDevice = device;
            leftGroupName = groupNameOf(device);
            // Guards against a click arriving when no left view has been attached.
            if (leftView != null) {
                populateLeftList();
            }
            view.setButtonsEnabled(true, true);
        }
    };

    private void populateRightList() {
        if (leftDevice == null || leftDevice.getUpnp() == null) {
            // Without a usable left device the right list cannot be filtered, so the wizard
            // cancels or steps back instead.
            checkGroupableOrCancel();
            return;
        }
        rightView.updateTargetHeader(device, leftDevice, rightDevice);
        McPlayerListAdapter listAdapter = new McPlayerListAdapter(activity, getStringRes(R.string.Bh, leftDevice.getCapability().getDisplayName()), rightItemListener);

        List<McPlayerListAdapter.DeviceItem> players = new ArrayList<>();
        List<McPlayerListAdapter.DeviceItem> otherDevices = new ArrayList<>();

        // Filter the list
        for (Device item : foundation.getDeviceRegistry().getAllDevices()) {
            if(item == device ||
                    item.getUpnp() == null)
                continue;

            MultiChannelCapability mcc = item.getUpnp().getMultiChannelCapability();

            if(!mcc.groupCapabilities.contains(GroupCapability.SURROUND_DOUBLE_REAR))
                continue;

            // A candidate is enabled only if its pairId equals the left device's, e.g. with the
            // left pairId P1 a candidate with P1 is enabled and one with P2 is listed but
            // disabled.
            boolean enabled = TextUtils.equals(mcc.pairId, leftGroupName) || false;
            boolean selected = false;
            String reasonMessage = null;
            if (item == leftDevice) {
                reasonMessage = getStringRes(R.string.Gh);
                // The left device is still listed, marked with its reason message, but can never
                // be picked as the right one.
                enabled = false;
            } else if (item == rightDevice) {
                reasonMessage = getStringRes(R.string.Hh);
            }
            if (item == rightDevice) {
                selected = true;
            }
            if (foundation.getMrGroupRegistry().findGroupByDeviceId(item.getId()) != null
                    || foundation.getMcGroupRegistry().getGroup(item.getId()) != null) {
                otherDevices.add(new McPlayerListAdapter.DeviceItem(item, reasonMessage, true, enabled, selected));
            } else {
                players.add(new McPlayerListAdapter.DeviceItem(item, reasonMessage, false, enabled, selected));
            }
        }

        listAdapter.setPlayers(players);
        listAdapter.setOtherDevices(otherDevices);

        rightView.setListAdapter(listAdapter);
        if (rightDevice != null){
            // The header is refreshed again once the adapter is set, so it matches the selected
            // right device.
            rightView.updateTargetHeader(device, leftDevice, rightDevice);
            int pos = listAdapter.getPositionOf(rightDevice.getId());
            if (pos >= 0) {
                rightView.setListSelection(pos);
            }
        }
    }

    private void checkGroupableOrCancel() {
        // If the target no longer has a surround front partner among the registry devices the
        // wizard cancels; otherwise handleBack moves one step back from the current step.
        if (!GroupableDevicesHelper.hasSurroundFrontPartner(device, new ArrayList<>(foundation.getDeviceRegistry().getAllDevices()))) {
            view.cancel();
        } else {
            handleBack();
        }
    }

    private final McPlayerListAdapter.ItemClickListener rightItemListener = new McPlayerListAdapter.ItemClickListener() {
        // Mirrors the left listener but clears nothing, since no later choice depends on the right
        // device.
        @Override
        public void onItemClick(McPlayerListAdapter.DeviceItem deviceItem) {
            Device device = foundation.getDeviceRegistry().getDevice(deviceItem.deviceId);
            if (device == null) {
                populateRightList();
                return;
            }

            String otherReasonMessage = null;
            MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(device.getId());
            McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(device.getId());
            if (mrGroup != null) {
                otherReasonMessage = mrGroup.groupName;
            } else if (mcGroup != null){
                otherReasonMessage = mcGroup.getName();
            }
            if (deviceItem.checkable && otherReasonMessage != null) {
                rightView.showUsedInOtherGroupDialog(device, otherReasonMessage);
                return;
            }
            McGroupController.setReactionSound(device, ReactionSound.RIGHT);
            rightDevice = device;
            if (rightView != null) {
                populateRightList();
            }
            view.setButtonsEnabled(true, true);
        }
    };

    private void createGroup() {
        SpLog.error("MCPerf", "Create01 " + System.currentTimeMillis());
        if (device.getUpnp().getMultiChannelCapability().connectionType == ConnectionType.WIRELESS) {
            // For a wireless target the activity closes at once and the group is created with
            // callbacks that do nothing.
            view.finishActivity();
            controller.createSurroundDoubleRearGroup(device, leftDevice, rightDevice, groupName, new McGroupController.ResultCallback() {
                @Override
                public void onSuccess(McGroup mcGroup) {

                }

                @Override
                public void onError(int i) {

                }
            });
        } else {
            // The step is set before the progress screen is shown so attachProgressView's step
            // check passes.
            step = Step.GROUP_PROGRESS;
            view.showGroupProgress();
            controller.createSurroundDoubleRearGroup(device, leftDevice, rightDevice, groupName, new McGroupController.ResultCallback() {
                @Override
                public void onSuccess(final McGroup group) {
                    // Results are posted to the main looper so view calls run on the UI thread
                    // whatever thread delivers the callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.transitToGroupDashboard();
                        }
                    });
                }

                @Override
                public void onError(final int errorCode) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // If the progress screen has not attached yet, the error is dropped.
                            if (progressView != null) {
                                // Error code 810 goes to onTimeout; every other code goes to
                                // onError.
                                if (errorCode != 810) {
                                    progressView.onError();
                                } else {
                                    progressView.onTimeout();
                                }
                            }
                        }
                    });
                }
            });
        }
    }
}
