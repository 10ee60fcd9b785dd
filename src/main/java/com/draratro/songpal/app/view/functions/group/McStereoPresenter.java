/*
 * Drives the stereo pair creation wizard through a fixed order of steps. The steps are: choosing
 * this device's side, confirming it, picking a partner with the same pair id, picking which side
 * is master, naming the group, and showing progress while McGroupController creates the group. The
 * step field decides what onNext and navigateBack do and which showX callbacks act, so a step view
 * that calls in during the wrong step is ignored. Step views register themselves through their
 * showX calls, and the presenter then pushes data and button states into them and into the
 * McStereoView host. Results of group creation are posted to the main looper before they touch any
 * view.
 */
package com.draratro.songpal.app.view.functions.group;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.draratro.songpal.upnp.client.multichannel.GroupCapability;
import com.draratro.songpal.upnp.client.multichannel.MultiChannelCapability;
import com.draratro.songpal.upnp.client.multichannel.ReactionSound;
import com.draratro.songpal.util.SpLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

class McStereoPresenter {

    private static final String logTag = "McStereoPresenter";

    /**
     * Pair id read from this device's multichannel capability; only devices reporting the same
     * value are listed as partners, and when it is null no device is listed.
     */
    private final String pairId;

    /**
     * Read once in the constructor: selectionTitle and selectionSubtitle serve as the two button
     * labels on the side-selection step, and cancelLabel and nextLabel serve on the later steps.
     */
    private final String selectionTitle;
    private final String selectionSubtitle;
    private final String nextLabel;
    private final String cancelLabel;

    private final Device thisDevice;
    private final FoundationService foundationService;
    private final Foundation foundation;

    private final McGroupController groupController;
    private final Activity activity;

    /**
     * onNext moves forward one entry, except that MASTER_SELECTION first opens a confirm dialog;
     * navigateBack moves back one entry; a null step means not started or cancelled.
     */
    private enum Step { L_R_SELECTION, L_R_CONFIRMATION, PLAYER_SELECTION, MASTER_SELECTION, GROUP_NAME_INPUT, PROGRESS_DISPLAY }

    private McStereoView view;
    private Step step;

    /**
     * Side taken by this device; it stays NONE until setSpeakerPosition is called.
     */
    private SpeakerPosition speakerPosition = SpeakerPosition.NONE;
    /**
     * Side taken by the master speaker; while it is NONE, Next stays disabled on the master step.
     */
    private SpeakerPosition masterPosition = SpeakerPosition.NONE;

    private McStereoView.StepPlayerSelectionView playerSelectionView;
    private McStereoView.StepMasterSelectionView masterSelectionView;
    private McStereoView.StepGroupNameView groupNameView;

    private String groupName;

    private Device selectedDevice;

    private McStereoView.StepProgressView progressView;

    /**
     * Set true when createStereoGroup is called and set false once either result has been handled
     * on the main thread.
     */
    public boolean creatingGroup ;


    McStereoPresenter(@NonNull final Activity activity, @NonNull final FoundationService foundationService, @NonNull final McStereoView view, @NonNull final DeviceId deviceId) {
        this.activity = activity;
        this.foundationService = foundationService;
        foundation = foundationService.getFoundation();
        this.view = view;

        // If the registry no longer has the id, thisDevice is null; pairIdOf then returns null and
        // the constructor only logs an error.
        thisDevice = foundationService.getFoundation().getDeviceRegistry().getDevice(deviceId);
        pairId = pairIdOf(thisDevice);
        if (pairId == null) {
            SpLog.error(logTag, "Null pairId in McStereoPresenter");
        }
        groupController = new McGroupController(foundationService);

        selectionTitle = foundationService.getString(R.string.Lc);
        selectionSubtitle= foundationService.getString(R.string.Mc);
        nextLabel = foundationService.getString(R.string.N1);
        cancelLabel = foundationService.getString(R.string.y1);
    }

    /**
     * Returns null when the device or its UPnP side is missing.
     */
    private static String pairIdOf(final @Nullable Device device) {
        if (device != null && device.getUpnp() != null) {
            return device.getUpnp().getMultiChannelCapability().pairId;
        }
        return null;
    }

    private String getString(final int resId) {
        return foundationService.getString(resId);
    }

    private String getFormattedString(final int resId, final Object... format) {
        return foundationService.getString(resId, format);
    }

    /**
     * Runs when the selected partner is gone or has lost UPnP: if no stereo partner is left among
     * the registered devices, the whole flow is cancelled; otherwise the wizard steps back one
     * screen.
     */
    private void ensureGroupable () {
        if (!GroupableDevicesHelper.hasStereoPartner(thisDevice, new ArrayList<>(foundation.getDeviceRegistry().getAllDevices()))) {
            view.cancel();
        } else {
            navigateBack();
        }
    }


    public void setView(final McStereoView view) {
        this.view = view;
    }


    void setGroupName(@NonNull final String groupName) {
        // Next is enabled only for a non-empty name; onNext checks the byte-length limit later.
        view.showButtons(cancelLabel, true, nextLabel, (groupName.length() != 0));
        this.groupName = groupName;
    }


    void setSpeakerPosition (@NonNull final SpeakerPosition speakerPosition) {
        this.speakerPosition = speakerPosition;
        view.showButtons(cancelLabel, true, nextLabel, true);

        // reaction sound
        final ReactionSound reactionSound = this.speakerPosition == SpeakerPosition.LEFT? ReactionSound.LEFT : ReactionSound.RIGHT;
        // Any position other than LEFT plays the RIGHT sound, so the device audibly confirms the
        // side just picked.
        McGroupController.setReactionSound(thisDevice, reactionSound);
    }


    /**
     * The argument is the device chosen as master. If it is this device, the master shares this
     * device's side; otherwise the master takes the other side. Example: this device is LEFT and
     * the partner is chosen, so masterPosition becomes RIGHT. The group name is reset so that
     * showGroupName derives a new default from the new master.
     */
    void setMasterDevice(final Device thisDevice) {
        // Compared by reference, so only the same Device object as thisDevice counts as this
        // device.
        if (this.thisDevice == thisDevice) {
            masterPosition = speakerPosition;
        } else {
            masterPosition = this.speakerPosition == SpeakerPosition.LEFT ? SpeakerPosition.RIGHT : SpeakerPosition.LEFT;
        }
        this.groupName = null;
        view.showButtons(cancelLabel, true, nextLabel, true);
    }


    void clearSelectedDevice() {
        // Ignored outside the player step, so a late dialog button press does not change state
        // while another screen is showing.
        if (step == Step.PLAYER_SELECTION) {
            selectedDevice = null;
            view.showButtons(cancelLabel, true, nextLabel, false);
            buildPlayerList(playerSelectionView);
        }
    }


    public void dismiss() {
        view.finishActivity();
    }


    public Foundation getFoundation() {
        return foundation;
    }


    /**
     * Returns true in every case. Each step after L_R_SELECTION pops one screen and moves back one
     * step, L_R_SELECTION cancels the flow, and PROGRESS_DISPLAY falls to the default branch,
     * which leaves the step as it is.
     */
    boolean navigateBack() {
        switch (step) {
            case L_R_SELECTION:
                cancelFlow();
                return true;

            case L_R_CONFIRMATION:
                step = Step.L_R_SELECTION;
                view.popBackStack();
                return true;

            case PLAYER_SELECTION:
                step = Step.L_R_CONFIRMATION;
                view.popBackStack();
                return true;

            case MASTER_SELECTION:
                step = Step.PLAYER_SELECTION;
                view.popBackStack();
                return true;

            case GROUP_NAME_INPUT:
                step = Step.MASTER_SELECTION;
                view.popBackStack();
                return true;

            default:
                return true;
        }
    }


    void showGroupNameInput() {
        step = Step.GROUP_NAME_INPUT;
        view.showNameScreen();
    }


    /**
     * Acts only on the name step; if the partner is gone or has no UPnP, it falls back through
     * ensureGroupable instead.
     */
    void showGroupName (final McStereoView.StepGroupNameView groupNameView) {
        if (step != Step.GROUP_NAME_INPUT) {
            return;
        }

        final Device selectedDevice = this.selectedDevice;
        if (selectedDevice == null || selectedDevice.getUpnp() == null) {
            ensureGroupable();
            return;
        }

        this.groupNameView = groupNameView;

        final Device leftDevice;
        final Device rightDevice;
        if (this.speakerPosition == SpeakerPosition.LEFT) {
            leftDevice = thisDevice;
            rightDevice = this.selectedDevice;
        } else {
            leftDevice = this.selectedDevice;
            rightDevice = thisDevice;
        }

        // The master is this device when its side equals masterPosition, otherwise the partner;
        // for example, this device LEFT with master RIGHT gives the partner.
        final Device masterDevice = this.speakerPosition == masterPosition ? thisDevice : this.selectedDevice;
        // A name set through setGroupName is kept; a null name, on the first visit or after
        // setMasterDevice, is derived from the master's model name.
        if (groupName == null) {
            groupName = DeviceUtil.formatNameForStatus(masterDevice.getCapability().getModelName(), DeviceUtil.DeviceGroupStatus.WIFI_STEREO);
        }

        groupNameView.showNameConfirmation(leftDevice, rightDevice, groupName);
    }


    void showProgress(final McStereoView.StepProgressView progressView) {
        if (step != Step.PROGRESS_DISPLAY) {
            return;
        }

        final Device selectedDevice = this.selectedDevice;
        if (selectedDevice == null || selectedDevice.getUpnp() == null) {
            ensureGroupable();
            return;
        }

        this.progressView = progressView;

        // The progress step shows no wizard buttons.
        view.hideButtons();

        progressView.showDeviceInfo(speakerPosition == masterPosition? thisDevice : this.selectedDevice, groupName);
    }


    /**
     * Records the time under the MCPerf tag, switches to the progress screen, then asks the
     * controller to create the group. Left and right are assigned by this device's side, and the
     * boolean argument is true when the master is the left speaker.
     */
    private void startGroupCreation() {
        SpLog.error("MCPerf", "Create01 " + System.currentTimeMillis());
        step = Step.PROGRESS_DISPLAY;
        view.showGroupProgress();

        final Device left;
        final Device right;
        if (speakerPosition == SpeakerPosition.LEFT) {
            left = thisDevice;
            right = selectedDevice;
        } else {
            left = selectedDevice;
            right = thisDevice;
        }
        // The master's id is captured now, so the success callback opens the dashboard of the
        // device that was master when creation started.
        final DeviceId capturedId = (masterPosition == speakerPosition)? thisDevice.getId() : selectedDevice.getId();

        this.creatingGroup = true;

        groupController.createStereoGroup(left, right, masterPosition == SpeakerPosition.LEFT, groupName, new McGroupController.ResultCallback() {
            @Override
            public void onSuccess(final McGroup group) {

                // Each result is posted to the main looper before it touches creatingGroup or any
                // view.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        creatingGroup = false;
                        view.transitToGroupDashboard(capturedId);
                    }
                });
            }

            @Override
            public void onError(final int errorCode) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        creatingGroup = false;
                        // With no progress view registered, the error only clears creatingGroup;
                        // otherwise code 810 goes to onTimeout and every other code goes to
                        // onError.
                        if (progressView != null) {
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


    void showLrConfirmation(final McStereoView.StepLorRConfirmationView lorRConfirmationView) {
        // The view is filled only on the confirmation step, but the buttons are reset in every
        // case.
        if (step == Step.L_R_CONFIRMATION) {
            lorRConfirmationView.showSpeakerPosition(thisDevice, speakerPosition);
        }
        view.showButtons(cancelLabel, true, nextLabel, true);
    }


    void showLrSelection(final McStereoView.StepLorRSelectionView lorRSelectionView) {
        if (step == Step.L_R_SELECTION) {
            lorRSelectionView.showDevice(thisDevice);
        }
        view.showButtons(selectionTitle, true, selectionSubtitle, true);
    }


    void showMasterSelection(final McStereoView.StepMasterSelectionView masterSelectionView) {
        // The view is stored and the buttons refreshed before the step check, so a later onNext on
        // the master step can open the confirm dialog on this view.
        this.masterSelectionView = masterSelectionView;
        view.showButtons(cancelLabel, true, nextLabel, masterPosition != SpeakerPosition.NONE);

        if (step != Step.MASTER_SELECTION) {
            return;
        }

        final Device selectedDevice = this.selectedDevice;
        if (selectedDevice == null || selectedDevice.getUpnp() == null) {
            ensureGroupable();
            return;
        }

        // Arguments go left first: this device comes first when it is LEFT, and second otherwise.
        if (speakerPosition == SpeakerPosition.LEFT) {
            masterSelectionView.showSelection(thisDevice, this.selectedDevice, masterPosition);
        } else {
            masterSelectionView.showSelection(this.selectedDevice, thisDevice, masterPosition);
        }
    }


    /**
     * Each call advances by at most one step, and the method returns false on every path.
     * MASTER_SELECTION does not change the step here but asks the master view for a confirm
     * dialog. GROUP_NAME_INPUT validates the name before creation starts, and PROGRESS_DISPLAY
     * does nothing.
     */
    boolean onNext() {
        switch (step) {
            case L_R_SELECTION:
                step = Step.L_R_CONFIRMATION;
                view.showLrConfirmation();
                break;

            case L_R_CONFIRMATION:
                step = Step.PLAYER_SELECTION;
                view.showPlayerSelection();
                break;

            case PLAYER_SELECTION:
                step = Step.MASTER_SELECTION;
                view.showMasterSelection();
                break;

            case MASTER_SELECTION:
                masterSelectionView.showConfirmDialog();
                break;

            case GROUP_NAME_INPUT:
                if (groupNameView == null) {
                    return false;
                }

                // check group name length
                final byte[] bytes = groupName.getBytes(Charset.forName("UTF-8"));
                // The limit counts UTF-8 bytes, not characters: 63 ASCII letters pass, but 22
                // characters of three bytes each make 66 bytes and are rejected.
                if (bytes.length > 63) {
                    groupNameView.showNameTooLong();
                    return false;
                }

                startGroupCreation();
                break;
        }


        return false;
    }

    /**
     * The view is registered and the list built only on the player step; the fragment calls this
     * on every resume.
     */
    void showPlayerSelection(final McStereoView.StepPlayerSelectionView playerSelectionView) {
        if (step != Step.PLAYER_SELECTION) {
            return;
        }

        this.playerSelectionView = playerSelectionView;
        buildPlayerList(playerSelectionView);
    }


    /**
     * Runs only while no step is set, so a repeated call keeps the current step; after cancelFlow
     * has cleared the step, the wizard starts over.
     */
    void start() {
        if (step == null) {
            step = Step.L_R_SELECTION;
            view.showLrSelection();
            view.showButtons(selectionTitle, true, selectionSubtitle, true);
        }
    }


    /**
     * Called from the conflict dialog's positive button; the list is rebuilt with the
     * playerSelectionView stored by showPlayerSelection, so the new check state appears.
     */
    void onPlayerSelected(final Device selectedDevice) {
        if (step == Step.PLAYER_SELECTION) {
            this.selectedDevice = selectedDevice;
            view.showButtons(cancelLabel, true, nextLabel, true);
            buildPlayerList(playerSelectionView);
        }
    }


    public void cancelFlow() {
        // Clearing the step lets a later start begin the wizard anew.
        step = null;

        view.cancel();
    }


    // builds the list of devices that can be paired
    private void buildPlayerList(@NonNull final McStereoView.StepPlayerSelectionView playerSelectionView) {

        // Next stays disabled until a partner is selected.
        view.showButtons(cancelLabel, true, nextLabel, selectedDevice != null);

        // player group name
        final String playerGroupName;
        // The header text for this device differs by side; LEFT and NONE share the same string.
        if (speakerPosition == SpeakerPosition.RIGHT) {
            playerGroupName = getFormattedString(R.string.yh, thisDevice.getCapability().getModelName());
        } else {
            playerGroupName = getFormattedString(R.string.zh, thisDevice.getCapability().getModelName());
        }

        // speakerPosition is passed as the side argument that arranges the header.
        playerSelectionView.showSpeakerPositions(thisDevice, selectedDevice, speakerPosition);

        // player list create
        final McPlayerListAdapter adapter = new McPlayerListAdapter(activity, playerGroupName, new McPlayerListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final McPlayerListAdapter.DeviceItem item) {
                // The device is looked up again at click time because it may have left the
                // registry since the list was built; in that case the list is only rebuilt.
                final Device selectingDevice = foundationOf(McStereoPresenter.this).getDeviceRegistry().getDevice(item.deviceId);

                if (selectingDevice == null) {
                    rebuildPlayerList(McStereoPresenter.this, playerSelectionView);
                    return;
                }

                final MrGroup mrGroup = foundationOf(McStereoPresenter.this).getMrGroupRegistry().findGroupByDeviceId(selectingDevice.getId());

                final McGroup mcGroup = foundationOf(McStereoPresenter.this).getMcGroupRegistry().getGroup(selectingDevice.getId());

                // When a device is in both kinds of group, the MrGroup name is the one shown.
                String groupName = null;
                if (mrGroup != null) {
                    groupName = mrGroup.groupName;
                } else if (mcGroup != null) {
                    groupName = mcGroup.getName();
                }

                // A checkable device that already has a group name opens the conflict dialog
                // instead of being selected, and the dialog's positive button selects it later.
                // Otherwise the device is selected and plays the opposite side's sound: with this
                // device LEFT, the partner plays RIGHT.
                if (item.checkable && groupName != null) {
                    playerSelectionView.showUsedInOtherGroupDialog(selectingDevice, groupName);
                } else {
                    setSelectedDevice(McStereoPresenter.this, selectingDevice);
                    // reaction sound
                    final ReactionSound reactionSound;
                    if (speakerPositionOf(McStereoPresenter.this) == SpeakerPosition.LEFT) {
                        reactionSound = ReactionSound.RIGHT;
                    } else {
                        reactionSound = ReactionSound.LEFT;
                    }
                    McGroupController.setReactionSound(selectingDevice, reactionSound);
                }

                // Rebuilt in both branches so that check marks and position labels follow the new
                // selection.
                rebuildPlayerList(McStereoPresenter.this, playerSelectionView);
            }
        });

        // player list
        final List<McPlayerListAdapter.DeviceItem> players = new ArrayList<>();
        final List<McPlayerListAdapter.DeviceItem> otherDevices = new ArrayList<>();

        // Only devices with UPnP, stereo group capability and this device's pair id are listed;
        // this device itself passes the filter and is listed as not checkable.
        for (final Device device : foundation.getDeviceRegistry().getAllDevices()) {

            // upnp check
            if (device.getUpnp() == null) continue;

            // stereo capability and pair id check
            MultiChannelCapability capabilities = device.getUpnp().getMultiChannelCapability();

            if (!capabilities.groupCapabilities.contains(GroupCapability.STEREO) ||
                    pairId == null || !pairId.equals(capabilities.pairId)) continue;

            // item checkable
            final boolean checkable = device != thisDevice;

            // position label
            String information = null;
            // Each side has its own label: with this device LEFT, this device gets one label and
            // the selected partner the other, and the two swap for any other side; unselected
            // devices get no label.
            if (speakerPosition == SpeakerPosition.LEFT) {
                if (device == thisDevice) {
                    information = getString(R.string.sh);
                } else if (device == selectedDevice) {
                    information = getString(R.string.uh);
                }
            } else {
                if (device == thisDevice) {
                    information = getString(R.string.uh);
                } else if (device == selectedDevice) {
                    information = getString(R.string.sh);
                }
            }

            // selected
            final boolean check = device == selectedDevice;

            // groups the device already belongs to
            MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(device.getId());
            McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(device.getId());

            // item create
            if (mrGroup == null && mcGroup == null) {
                // Devices in no group go to the main list; grouped devices go to otherDevices with
                // the grouped flag set, and clicking a checkable one opens the conflict dialog.
                players.add(new McPlayerListAdapter.DeviceItem(device, information, false, checkable, check));
            } else {
                otherDevices.add(new McPlayerListAdapter.DeviceItem(device, information, true, checkable, check));
            }
        }

        adapter.setPlayers(players);
        adapter.setOtherDevices(otherDevices);

        playerSelectionView.showPlayerList(adapter);
    }

    /**
     * These static accessors give the anonymous adapter listener access to presenter state.
     */
    static Foundation foundationOf(McStereoPresenter presenter) {
        return presenter.foundation;
    }

    static SpeakerPosition speakerPositionOf(McStereoPresenter presenter) {
        return presenter.speakerPosition;
    }

    static McStereoView.StepProgressView progressViewOf(McStereoPresenter presenter) {
        return presenter.progressView;
    }

    static McStereoView viewOf(McStereoPresenter presenter) {
        return presenter.view;
    }

    static void setSelectedDevice(McStereoPresenter presenter, Device device) {
        presenter.selectedDevice = device;
    }

    static void rebuildPlayerList(McStereoPresenter presenter, McStereoView.StepPlayerSelectionView playerSelectionView) {
        presenter.buildPlayerList(playerSelectionView);
    }

}
