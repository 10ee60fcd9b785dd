package com.draratro.songpal.app.view.functions.devicesetting;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LocalPlayerLogHelper;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.TargetLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.controller.devicesetting.IDevicesConnectionStateProvider;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.DeviceSettingReadyEvent;
import com.draratro.songpal.app.eventbus.event.EulaPpPpUsageDialogClickedEvent;
import com.draratro.songpal.app.eventbus.event.PpUsageItemSelectedEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.ShowEditNameDialogEvent;
import com.draratro.songpal.app.eventbus.event.ShowGroupNameDialogEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.missions.scalar.v2.RegisterEciaStatus;
import com.draratro.songpal.app.missions.tandem.initial.TdmSettingItemUtil;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.protocol.tandem.TandemSettingPresenter;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.TVSoundBoosterPreference;
import com.draratro.songpal.app.storage.UsbDacPreference;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.DirectExecutePresenter;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.EciaUtil;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.app.util.ResourcePresenter;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.util.TwoFacePresenter;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UsbDacChangeOutPutConfirmDialogFragment;
import com.draratro.songpal.app.view.UsbDacSourceOutputDialogFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.eulapp.EulaPpPpUsageDialogFragment;
import com.draratro.songpal.app.view.functions.AlexaAppLauncher;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.alexa.AlexaConfirmationDialogFragment;
import com.draratro.songpal.app.view.functions.alexa.AlexaInitialSetupActivity;
import com.draratro.songpal.app.view.functions.alexa.AlexaProgressDialog;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.BtConnectionQualityConfirmDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.DirectSelectCautionDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.EditNameDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.HorizontalSliderDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.NumberPickerDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.SingleSelectionDescriptionDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.SingleSelectionDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.dialogs.VerticalSliderDialogFragment;
import com.draratro.songpal.app.view.functions.devicesetting.info.SettingsResourceUtils;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.app.view.functions.group.GroupNameDialogFragment;
import com.draratro.songpal.app.view.functions.ia.IASetupActivity;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.SelectionListFragment;
import com.draratro.songpal.app.view.functions.player.volume.BtMcGroupVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.volume.McGroupVolumeControlDialogFragment;
import com.draratro.songpal.app.view.functions.player.volume.SingleVolumeControlDialogFragment;
import com.draratro.songpal.app.view.information.DeviceNameChangeNoticeDialogFragment;
import com.draratro.songpal.app.view.information.InfoDialogFragment;
import com.draratro.songpal.app.view.multipoint.MultipointActivity;
import com.draratro.songpal.databinding.PreferenceListFragmentBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.IPlaybackListener;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Implements KeyConsumer so back handling runs through consumeKey, LoggableScreen so getScreen
 * names the logged screen, the USB DAC output listener so onOutputSelected receives the chosen
 * output, and OkDialogFragment.Callback so onConfirmed receives OK presses from dialogs that
 * target this fragment.
 */
public class SettingsBrowseFragment extends Fragment implements KeyConsumer, LoggableScreen, UsbDacSourceOutputDialogFragment.UsbDacSourceOutputDialogFragmentListener, OkDialogFragment.Callback {

    private static final String TAG = "SettingsBrowseFragment";
    /**
     * Passed to UsbDacSourceOutputDialogFragment.createFragment as the identifier of the
     * requesting screen.
     */
    private static final String INSTANCE_TAG = "SettingsBrowseFragment";

    /**
     * Replaced by a new instance on every refresh with isRefreshed true and null until the first
     * one, so callers that run early check it before use.
     */
    private DeviceSettingsAdapter adapter;
    /**
     * Set in onCreateView and cleared in onDestroyView; view work is skipped whenever it is null,
     * which also covers async callbacks that arrive after the view is gone.
     */
    private PreferenceListFragmentBinding binding;
    private FoundationService foundationService;
    private TargetLog targetLog;
    /**
     * Built from the TARGET_DEVICE_UUID argument in onCreateView; it stays null when newInstance
     * was given no id.
     */
    private DeviceId deviceId;
    /**
     * Set in onSongPalServicesBound when the foundation has a multi-channel group for deviceId;
     * its presence selects the group browser in setup and in consumeKey.
     */
    private McGroupModel mcGroupModel;
    /**
     * Resolved in onSongPalServicesBound either directly by deviceId or through the zone model for
     * zone instances; many dialogs return early when it is null.
     */
    private DeviceModel deviceModel;
    /**
     * Looked up only when the device model is a Bluetooth group or group member, and used by
     * setupSoundSettings and the group volume dialog.
     */
    private BtMcGroupModel btMcGroupModel;
    /**
     * The device whose settings are shown, set by a setup method; refreshAdapterData reads its
     * Scalar to decide whether Alexa is supported.
     */
    private Device device;
    /**
     * Set in onAttach when the host activity implements KeyProvider; this fragment adds and
     * removes itself as a key consumer with it.
     */
    private KeyProvider keyProvider;

    // save user input, and restore when re-created
    private int itemPosition;
    /**
     * Name typed in the edit dialog, kept so the device-name notice listener can be rebuilt with
     * it after recreation.
     */
    private String deviceName;
    /**
     * Tree item current when the view was created; getScreen reads it to choose the logged screen,
     * and it is cleared when the provider is cleared.
     */
    private TreeItem currentItem;

    /**
     * Set when the resolved device model is the mobile device itself; device setup is then
     * deferred until a playback service is available.
     */
    private boolean isLocalPlayer;
    private PlaybackService playbackService = null;

    /**
     * Prevents the location explanation dialog from being queued twice; onConfirmed resets it when
     * the explanation is acknowledged.
     */
    private boolean locationRequested = false;

    /**
     * Set when an Alexa sign-out result arrives while the fragment is not added; onResume consumes
     * it and it survives recreation through the saved state.
     */
    private boolean needDismissProgress;
    /**
     * Same deferral as needDismissProgress for the error dialog after a failed sign-out.
     */
    private boolean needShowError;

    /**
     * Without a device id the TARGET_DEVICE_UUID key is left out, so onCreateView leaves deviceId
     * null.
     */
    public static SettingsBrowseFragment newInstance(@Nullable DeviceId deviceId) {
        final SettingsBrowseFragment fragment = new SettingsBrowseFragment();

        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The IS_ZONE_TARGET flag makes onSongPalServicesBound resolve the device model through the
     * zone model instead of directly.
     */
    public static SettingsBrowseFragment newZoneInstance(@NonNull DeviceId deviceId) {
        final SettingsBrowseFragment fragment = new SettingsBrowseFragment();

        final Bundle args = new Bundle();
        args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        args.putBoolean("IS_ZONE_TARGET", true);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * receive input from dialog
     */
    private InfoDialogFragment.ButtonClickListener buttonClickListener;

    /**
     * send result at device name change notice
     */
    private EditNameDialogFragment.OnEditNameChangeListener editNameListener;

    /**
     * The observer is removed first so changes to the item being left no longer refresh this list;
     * the new item travels to the next screen through the provider, while args carry only the
     * extras set in openSettingsItem.
     */
    private void openSettingsScreen(TreeItem treeItem, Bundle args) {
        SettingsProvider.getInstance().getTreeItem().deleteObserver(deviceNameObserver);
        SettingsProvider.getInstance().setTreeItem(treeItem);
        BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.SETTINGS, args));
    }

    /**
     * The titles handed to onSuccess are not used here; showLanguageSingleSelection reads the
     * candidates back from the controller with getLanguageData, so the fetch must succeed before
     * the dialog is built.
     */
    private void showLanguageSelection() {
        if (deviceModel == null) return;

        final AlexaController alexaController = deviceModel.getControllers().getAlexaController();
        // fetch the candidates first, then show them
        alexaController.getSupportedLanguages(new AlexaController.GetCandidatesByTargetCallback() {
            @Override
            public void onSuccess(List<String> titles) {
                // runOnUi posts to the main looper, so the dialog is created on the UI thread
                // whichever thread delivers the callback.
                runOnUi(() -> showLanguageSingleSelection());
            }

            @Override
            public void onFailure() {
                // Code 0 selects the general request-error message in showErrorDialog.
                runOnUi(() -> showErrorDialog(0));
            }
        });
    }

    /**
     * Dialogs recreated by the FragmentManager lose listeners that were given through setters, so
     * this looks them up by the tags used when they were shown and attaches fresh listeners;
     * keyboard auto-show is turned off for the restored dialogs.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            itemPosition = savedInstanceState.getInt("ITEM_POSITION");

            FragmentManager fm = getParentFragmentManager();
            EditNameDialogFragment editNameFragment = (EditNameDialogFragment) fm.findFragmentByTag("dialogDeviceName");
            if (editNameFragment != null) {
                editNameFragment.setListener(getEditNameListener());
                editNameFragment.setShowKeyboardOnFocus(false);
                // When the edit dialog is found, the method returns here, so the values read below
                // are taken only when that dialog is absent.
                return;
            }
            deviceName = savedInstanceState.getString("DEVICE_NAME");
            // The tag is the one onNameChanged uses when it shows the notice, so the cast matches
            // what was stored under it.
            InfoDialogFragment infoDialogFragment = (DeviceNameChangeNoticeDialogFragment) fm.findFragmentByTag("dialogDeviceNameWarning");
            if (infoDialogFragment != null) {
                infoDialogFragment.setButtonClickListener(getInfoButtonListener(infoDialogFragment, deviceName));
            }

            GroupNameDialogFragment groupNameDialogFragment = (GroupNameDialogFragment) fm.findFragmentByTag("dialogGroupName");
            if (groupNameDialogFragment != null) {
                groupNameDialogFragment.setListener(getGroupNameListener());
                groupNameDialogFragment.setShowKeyboardOnFocus(false);
            }

            needDismissProgress = savedInstanceState.getBoolean("isNeedDismissAlexaProgressDialog");
            needShowError = savedInstanceState.getBoolean("isNeedShowAlexaErrorDialog");
        }
    }

    /**
     * A new Handler is made per call; the runnable is always posted, even from the main thread, so
     * it runs after the current work instead of inline.
     */
    private void runOnUi(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Does nothing while targetLog is null, which is the case for the local player and before any
     * setup method has run.
     */
    private void logUiPart(@NonNull AlUiPart uiPart) {
        if (targetLog != null) {
            targetLog.onUiPartSelected(uiPart);
        }
    }

    /**
     * update toolbar title
     */
    private void updateToolbarTitle() {
        TreeItem item = SettingsProvider.getInstance().getTreeItem();
        if (item == null || item.getParent() == null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.settings_title);
        } else {
            SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());
        }
    }

    /**
     * Used for a Bluetooth group or group member: the device comes from the device model, but the
     * tree comes from the Bluetooth group browser, created and set as the current item only when
     * the provider has none yet, so a deeper screen keeps its position in the tree.
     */
    private void setupSoundSettings() {
        device = foundationService.getDeviceModel(deviceId).getDevice();
        if (SettingsProvider.getInstance().getBtMcGroupBrowser() == null) {
            SettingsProvider.getInstance().setBtMcGroupBrowser(btMcGroupModel.getSettingsBrowser());
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getBtMcGroupBrowser().getRootItem());
        }
        if (SettingsProvider.getInstance().getBtMcGroupBrowser() != null) {
            // refreshAdapter must run on the UI thread, and this method can be reached from the
            // services event.
            getActivity().runOnUiThread(() -> refreshAdapter(true));
        }
        RemoteDeviceLog.setSelectedDevice(device);
        targetLog = AlUtils.createTargetLog(foundationService, device.getId());
    }

    /**
     * Returns without effect until a device model exists; for the local player the playback
     * service and a connection provider are handed to the controllers before createSettingsBrowser
     * runs, so the browser is built with them in place.
     */
    private void setupDeviceSettings() {
        if (deviceModel == null) {
            return;
        }
        device = deviceModel.getDevice();
        if (SettingsProvider.getInstance().getSettingsBrowser() == null) {
            if (isLocalPlayer) {
                deviceModel.getControllers().setServices(playbackService, new DeviceConnectionStateProviderImpl(foundationService));
            }
            SettingsProvider.getInstance().setSettingsBrowser(deviceModel.getControllers().createSettingsBrowser());
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getSettingsBrowser().getRootItem());
        }
        // Unlike the group setups, this checks for an attached activity before posting the
        // refresh.
        if (getActivity() != null && SettingsProvider.getInstance().getSettingsBrowser() != null) {
            getActivity().runOnUiThread(() -> refreshAdapter(true));
        }

        RemoteDeviceLog.setSelectedDevice(deviceModel.getDevice());
        targetLog = AlUtils.createTargetLog(foundationService, device.getId());
    }

    /**
     * If the service is missing or has no model for deviceId, the Optional chain ends quietly and
     * nothing is registered; otherwise the result is reported to eciaCallback.
     */
    private void updateEciaAgreement(@NonNull String ppUrl, boolean isAccepted) {
        Optional.ofNullable(foundationService)
                .map(fs -> fs.getDeviceModel(deviceId))
                .ifPresent(deviceModel -> EciaUtil.registerEciaStatus(deviceModel, ppUrl, isAccepted, eciaCallback));
    }

    /**
     * Returns when no group was found; as with the other setups, the group browser and its root
     * item are installed only if the provider has no group browser yet.
     */
    private void setupMcGroupSettings() {
        if (mcGroupModel == null) {
            return;
        }

        device = foundationService.getDeviceModel(deviceId).getDevice();
        if (SettingsProvider.getInstance().getMcGroupBrowser() == null) {
            SettingsProvider.getInstance().setMcGroupBrowser(mcGroupModel.getSettingsBrowser());
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getMcGroupBrowser().getRootItem());
        }
        if (SettingsProvider.getInstance().getMcGroupBrowser() != null) {
            getActivity().runOnUiThread(() -> refreshAdapter(true));
        }
        RemoteDeviceLog.setSelectedDevice(device);
        targetLog = AlUtils.createTargetLog(foundationService, device.getId());
    }

    /**
     * The icon resource is looked up from the current item's title text, so items with the same
     * title share an icon.
     */
    private void updateHeaderIcon() {
        if (binding == null) {
            return;
        }
        String title = SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText();
        binding.imageView.setImageResource(SettingsResourceUtils.getIconResId(title));
    }

    /**
     * isStateSaved is checked because showing a dialog fragment after the state is saved makes the
     * fragment transaction fail.
     */
    private void showEciaCommunicationError() {
        if (isStateSaved()) {
            return;
        }

        OkDialogFragment okDialogFragment = new OkDialogFragment.Builder(R.string.ecia_communication_error)
                .setType(OkDialogFragment.Type.ECIA_COMMUNICATION_ERR)
                .setOkResId(R.string.ok)
                .build();
        okDialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Builds the dialog from the language data cached in the Alexa controller; with no data the
     * error dialog is shown instead, and a choice is sent to the controller as the chosen index.
     */
    private void showLanguageSingleSelection () {
        if (deviceModel == null) return;

        SingleSelectionDialogFragment selectionDialogFragment =
                new SingleSelectionDialogFragment();
        final AlexaController.CandidateData candidateData =
                deviceModel.getControllers().getAlexaController().getLanguageData();
        if (candidateData == null) {
            runOnUi(() -> showErrorDialog(0));
            return ;
        }

        selectionDialogFragment.setTitlePresenter(new ResourcePresenter(R.string.alexa_language_title));

        List<Presenter> presenterList = new ArrayList<>();
        for (String title : candidateData.getTitles()) {
            presenterList.add(new DirectPresenter(title));
        }

        // The preselected title is the one at the current value's index; for titles [A, B, C] and
        // index 1 the default is B, and index -1 gives an empty default so no row matches.
        int index = candidateData.indexOfCurrentValue();
        String defaultValue = index == -1 ? "" : candidateData.getTitles().get(index);
        selectionDialogFragment.setPresenters(presenterList, defaultValue);

        selectionDialogFragment.setSelectionListener(new SingleSelectionDialogFragment.SelectionListener() {
            @Override
            public void onSelected(int which) {
                deviceModel.getControllers().getAlexaController().setLanguage(
                        new AlexaController.SetSelectedLanguageCallback() {
                            @Override
                            public void onSuccess() {
                                // A successful change only redraws the existing adapter; the list
                                // is not rebuilt.
                                runOnUi(() -> adapter.notifyDataSetChanged());
                            }

                            @Override
                            public void onFailure() {
                                runOnUi(() -> showErrorDialog(0));
                            }
                        }, which);
            }
        });
        selectionDialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Any code other than 40205, including the 0 passed by callers in this class, shows the
     * general request-error message.
     */
    private void showErrorDialog (int errorCode) {
        // error code 40205 has its own message
        String message = errorCode == 40205 ?
                getString(R.string.alexa_token_error) : getString(R.string.alexa_request_error);

        ErrorDialogFragment errorDialog = new ErrorDialogFragment.Builder()
                .setMessage(message)
                .build();
        errorDialog.setCancelable(true);
        errorDialog.show(getParentFragmentManager(), null);
    }

    /**
     * With no playback service the dialog opens in NONE mode; it goes into the child manager under
     * its simple class name, the tag refreshUsbDacDialogs searches for.
     */
    private void showUsbDacOutputDialog() {
        Const.UsbPlayerMode mode =
                playbackService != null ? playbackService.getUsbPlayerMode() : Const.UsbPlayerMode.NONE;
        UsbDacSourceOutputDialogFragment.createFragment(mode, INSTANCE_TAG)
                .show(getChildFragmentManager(), UsbDacSourceOutputDialogFragment.class.getSimpleName());
    }

    /**
     * Prefills the dialog with the group's current name; the tag dialogGroupName is the one
     * restoreState looks up to reattach the listener.
     */
    private void showGroupNameDialog() {
        if (mcGroupModel == null) {
            return;
        }
        GroupNameDialogFragment groupNameDialogFragment =
                GroupNameDialogFragment.newInstance(mcGroupModel.getGroup().getName());
        groupNameDialogFragment.setListener(getGroupNameListener());
        groupNameDialogFragment.show(getParentFragmentManager(), "dialogGroupName");
    }

    /**
     * Passes the row's title and its current value text as dialog arguments; the tag
     * dialogDeviceName is the one restoreState looks up after recreation.
     */
    private void showEditNameDialog(TreeItem treeItem) {
        EditNameDialogFragment editNameDialogFragment = new EditNameDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("TITLE_KEY_NAME", treeItem.getTitlePresenter().getText());
        bundle.putString("MESSAGE", getString(R.string.edit_name_message));
        bundle.putString("DEVICE_KEY_NAME", treeItem.getValuePresenter().getText());
        editNameDialogFragment.setArguments(bundle);
        editNameDialogFragment.setListener(getEditNameListener());
        editNameDialogFragment.show(getParentFragmentManager(), "dialogDeviceName");
    }

    private void showHorizontalSlider(TreeItem treeItem) {
        HorizontalSliderDialogFragment horizontalSliderDialogFragment =
                new HorizontalSliderDialogFragment();
        horizontalSliderDialogFragment.setTreeItem(treeItem);
        horizontalSliderDialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Posted to the UI thread because it is reached from the permission result callback.
     */
    private void showLocationPermissionDialog() {
        runOnUi(this::showLocationPermissionDenied);
    }

    private void showEciaNetworkError() {
        if (isStateSaved()) {
            return;
        }
        OkDialogFragment okDialogFragment = new OkDialogFragment.Builder(R.string.ecia_network_error)
                .setType(OkDialogFragment.Type.ECIA_NW_ERR)
                .setOkResId(R.string.ok)
                .build();
        okDialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * The dialog receives the tree item and writes its chosen number back to it; the same dialog
     * serves integer and double pickers.
     */
    private void showNumberPicker(TreeItem treeItem, TreeItem.DisplayType selectedType) {
        NumberPickerDialogFragment numPickerDialogFragment = new NumberPickerDialogFragment();
        numPickerDialogFragment.setTreeItem(treeItem);
        numPickerDialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Returns when a dialog with the same tag is already shown, so repeated selection events do
     * not stack dialogs; onEulaPpPpUsageDialogClicked handles the events carrying the
     * PP_USAGE_ECIA_SETTING screen type used here.
     */
    private void showEciaPpUsageDialog(@NonNull String ppUrl) {
        final FragmentManager fragmentManager = getParentFragmentManager();

        if (fragmentManager.findFragmentByTag(EulaPpPpUsageDialogFragment.className) != null) return;

        final String selectedCountryCode = AppSettingsPreference.getSelectedCountryCode();
        EulaPpPpUsageDialogFragment.newInstance(
                    EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ECIA_SETTING,
                    EciaUtil.buildEciaUrl(ppUrl), selectedCountryCode)
                .show(fragmentManager, EulaPpPpUsageDialogFragment.className);
    }

    /**
     * show selection dialog
     *
     * @param treeItem TreeItem object
     */
    private void showSingleSelectionDialog(TreeItem treeItem) {
        // The description variant is chosen when at least one candidate is a
        // TandemSettingPresenter with non-empty text and description; otherwise the plain list is
        // shown.
        if (hasTandemPresenterValue(treeItem)) {
            SingleSelectionDescriptionDialogFragment singleSelectionDescriptionDialogFragment =
                    new SingleSelectionDescriptionDialogFragment();
            singleSelectionDescriptionDialogFragment.setHeaderPresenter(treeItem.getTitlePresenter());
            singleSelectionDescriptionDialogFragment.setItems(treeItem.getPresenters(), treeItem.getValuePresenter().getText());
            singleSelectionDescriptionDialogFragment.setSelectionListener(
                    (position, which) -> onPresenterSelected(treeItem, position, which));
            singleSelectionDescriptionDialogFragment.show(getChildFragmentManager(), null);
        } else {
            SingleSelectionDialogFragment singleSelectionDialogFragment =
                    new SingleSelectionDialogFragment();
            singleSelectionDialogFragment.setTitlePresenter(treeItem.getTitlePresenter());
            singleSelectionDialogFragment.setPresenters(treeItem.getPresenters(), treeItem.getValuePresenter().getText());
            singleSelectionDialogFragment.setSelectionListener(
                    which -> onPresenterSelectedSimple(treeItem, which));
            singleSelectionDialogFragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Tries, in order, a multi-channel group for deviceId, then a Bluetooth group or member, then
     * a single device; the local group model shadows the field, and the single-device dialog
     * appears only when audio volume info exists and supports some control type, so otherwise
     * nothing opens.
     */
    private void showVolumeDialog() {
        McGroupModel mcGroupModel = foundationService.getMcGroupModel(deviceId);
        if (mcGroupModel != null) {
            McGroupVolumeControlDialogFragment dialog = new McGroupVolumeControlDialogFragment();
            dialog.setGroupModel(mcGroupModel);
            dialog.show(getParentFragmentManager(), null);
        } else if (DeviceUtil.isBtMcGroup(this.deviceModel) || DeviceUtil.isBtMcGroupMember(this.deviceModel)) {
            BtMcGroupVolumeControlDialogFragment dialog = new BtMcGroupVolumeControlDialogFragment();
            dialog.setGroupModel(btMcGroupModel);
            dialog.show(getParentFragmentManager(), null);
        } else {
            if (deviceModel.getVolumeModel().getAudioVolume() != null &&
                (deviceModel.getVolumeModel().getAudioVolume().hasVolumeCtlTypes()
                        || deviceModel.getVolumeModel().getAudioVolume().supportsVolumeCtlType(com.draratro.songpal.app.model.volume.AudioVolume.VolumeCtlType.RELATIVE)
                        || deviceModel.getVolumeModel().getAudioVolume().supportsVolumeCtlType(com.draratro.songpal.app.model.volume.AudioVolume.VolumeCtlType.ABSOLUTE))) {
                SingleVolumeControlDialogFragment dialog =
                        SingleVolumeControlDialogFragment.newInstance(this, deviceModel, playbackService);
                dialog.show(getParentFragmentManager(), null);
            }
        }
    }

    /**
     * On confirmation a non-cancelable progress dialog is shown in the child manager under its
     * class name, which is the tag onResume uses to find it; the sign-out callbacks either dismiss
     * it at once or, when the fragment is detached, leave flags for onResume.
     */
    private void showAlexaSignOutConfirmation() {
        AlexaConfirmationDialogFragment dialogFragment = AlexaConfirmationDialogFragment.newInstance(R.string.alexa_sign_out_confirm, R.string.common_ok);
        dialogFragment.setListener(new AlexaConfirmationDialogFragment.OnClickListener() {
            @Override
            public void onConfirm() {
                if(deviceModel == null) return;

                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

                final AlexaProgressDialog progressDialog = new AlexaProgressDialog.Builder()
                        .setMessage(getResources().getString(R.string.alexa_sign_out_confirm))
                        .setTextAlignment(AlexaProgressDialog.Builder.TextAlignment.CENTER)
                        .disableCancel()
                        .build();
                progressDialog.show(fragmentTransaction, AlexaProgressDialog.class.getName());

                deviceModel.getControllers().getAlexaController().signOut(new AlexaController.SignOutCallback() {
                    @Override
                    public void onSuccess() {

                        // getView is checked inside the runnable because the view can be gone by
                        // the time it runs.
                        runOnUi(() -> {
                            if (getView() != null) {
                                SnackBarUtil.makeShortSnackBar(getView(), R.string.alexa_signed_out).show();
                            }
                        });
                        if (!isAdded()) {
                            // If not added, dismiss the progress dialog in onResume()
                            needDismissProgress = true;
                            return;
                        }
                        dismissAlexaProgress(progressDialog);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // On error both flags are set, so onResume dismisses the progress dialog
                        // and then shows the general error.
                        if (!isAdded()) {
                            // If not added, dismiss the progress dialog and show the error dialog in onResume()
                            needDismissProgress = true;
                            needShowError = true;
                            return;
                        }
                        dismissAlexaProgress(progressDialog);
                        showErrorDialog(errorCode);
                    }
                });
            }
        });
        dialogFragment.show(getParentFragmentManager(),null);
    }



    /**
     * Returns when there is no activity, the state is saved or an explanation is already pending;
     * fine location opens the item at itemPosition at once, the listed partial or missing states
     * show the explanation, and its OK leads to requestPermissions in onConfirmed.
     */
    private void requestLocationPermissionIfNeeded() {

        if (getActivity() == null) return;

        if (isStateSaved()) return;

        if (locationRequested) return;

        switch (PermissionUtil.checkLocationPermission(getActivity())) {
            case FINE_GRANTED:
                if (adapter != null) {
                    openSettingsScreen((TreeItem) adapter.getItem(itemPosition), getArguments());
                }
                return;

            case NOT_GRANTED:
            case COURSE_GRANTED:
            case COURSE_GRANTED_1ST:
            case NOT_GRANTED_1ST:
                locationRequested = true;
                runOnUi(this::showLocationExplanationDialog);
                break;

            default:
                break;
        }
    }

    /**
     * The caution dialog shows the item's title; confirming sends a DirectExecutePresenter to the
     * item, which applies it.
     */
    private void showDirectSelectCaution(TreeItem treeItem) {
        DirectSelectCautionDialogFragment dialogFragment = new DirectSelectCautionDialogFragment();
        dialogFragment.setPresenter(treeItem.getTitlePresenter());
        dialogFragment.setTitle(getString(R.string.direct_select_caution));
        dialogFragment.setConfirmText(getString(R.string.direct_select_confirm));
        dialogFragment.setClickedListener(() -> treeItem.updateWithPresenter(new DirectExecutePresenter()));
        dialogFragment.show(getParentFragmentManager(), null);
    }

    /**
     * Null or invisible dialogs are ignored, so it can be called with the result of a lookup that
     * found nothing.
     */
    private void dismissAlexaProgress(@Nullable AlexaProgressDialog progressDialog) {
        if(progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Registered in onSongPalServicesBound for the local player and removed in onDestroy; the
     * callbacks that matter only redraw the list, and the rest are empty.
     */
    private final IPlaybackListener playbackListener = new IPlaybackListener() {
        @Override
        public void onPrepared() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayStateChanged(Const.PlayState playState) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onStop() { }

        @Override
        public void onChannelMap(@NonNull int[] ch) { }

        @Override
        public void onPosition(int msec) { }

        @Override
        public void onDuration(int msec) { }

        @Override
        public void onEqPreset(@NonNull Const.EqPreset preset) { }

        @Override
        public void onError(@NonNull Const.Error err) { }

        @Override
        public void onOutputChanged(@NonNull Const.Output output) {
            // Leaving USB DAC output closes an open SelectionListFragment of selection type 0, the
            // type openSettingsItem assigns to the zone selection list, by pressing back in the
            // activity.
            if (output != Const.Output.USBDAC) {
                final Fragment dialog =
                        getParentFragmentManager().findFragmentByTag(SelectionListFragment.class.getName());
                if (dialog != null &&
                        ((SelectionListFragment)dialog).getSelectionType() == 0) {
                    getActivity().onBackPressed();
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        // This is the playback service's resume callback, not the fragment's lifecycle method; it
        // redraws the list and closes any open USB DAC dialogs.
        @Override
        public void onResume() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // The method reference points to the listener's own refreshUsbDacDialogs, run on the
            // UI thread because it touches the child fragment manager.
            requireActivity().runOnUiThread(this::refreshUsbDacDialogs);
        }

        /**
         * dismiss the USB DAC dialogs if they are shown
         */
        private void refreshUsbDacDialogs() {
            // Both dialogs are found by the simple class-name tags used when they were shown.
            UsbDacChangeOutPutConfirmDialogFragment changeConfirmDialog =
                    (UsbDacChangeOutPutConfirmDialogFragment)getChildFragmentManager()
                            .findFragmentByTag(UsbDacChangeOutPutConfirmDialogFragment.class.getSimpleName());
            if (changeConfirmDialog != null) {
                changeConfirmDialog.dismiss();
            }
            UsbDacSourceOutputDialogFragment outputDialog =
                    (UsbDacSourceOutputDialogFragment)getChildFragmentManager()
                            .findFragmentByTag(UsbDacSourceOutputDialogFragment.class.getSimpleName());
            if (outputDialog != null) {
                outputDialog.dismiss();
            }
        }

        @Override
        public void onPause() { }

        @Override
        public void onSeekComplete() { }

        @Override
        public void onRangeChanged(@NonNull Const.PlaybackRange range) { }

        @Override
        public void onModeChanged(@NonNull Const.RepeatMode repeat, @NonNull Const.ShuffleMode shuffle) { }
    };

    /**
     * Success needs no action; NETWORK_ERROR gets the network message, and every other reason gets
     * the communication message.
     */
    private final RegisterEciaStatus.Callback eciaCallback = new RegisterEciaStatus.Callback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(@NonNull RegisterEciaStatus.ErrorReason reason) {
            switch (reason) {
                case NETWORK_ERROR:
                    showEciaNetworkError();
                    break;
                default:
                    showEciaCommunicationError();
                    break;
            }
        }
    };

    /**
     * tree item observer
     * when observed its change, refresh the list
     */
    private final Observer deviceNameObserver = new Observer() {

        @Override
        public void update(Observable observable, Object o) {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    refreshAdapter(false);
                }
            });
        }
    };

    /**
     * Positive applies the new name to the row at itemPosition as a TwoFacePresenter with the same
     * text on both faces, asks the service to reload the device and then finishes the activity;
     * negative only closes the notice.
     */
    private InfoDialogFragment.ButtonClickListener getInfoButtonListener(InfoDialogFragment fragment, String deviceName) {
        // recreated each time so that it refers to the shown dialog and the latest name
        this.buttonClickListener = new InfoDialogFragment.ButtonClickListener() {

            @Override
            public void onPositiveClick() {
                // send result to update device name
                ((TreeItem) adapter.getItem(itemPosition)).updateWithPresenter(new TwoFacePresenter(deviceName, deviceName));
                if (foundationService != null) {
                    foundationService.reloadDevice(deviceId);
                }
                getActivity().finish();
            }

            @Override
            public void onNegativeClick() {
                fragment.dismiss();
            }
        };
        return buttonClickListener;
    }

    private EditNameDialogFragment.OnEditNameChangeListener getEditNameListener() {
        if (editNameListener == null) {
            this.editNameListener = new EditNameDialogFragment.OnEditNameChangeListener() {
                @Override
                public void onNameChanged(String name) {
                    // Stored before the notice is shown so onSaveInstanceState can keep it for
                    // restoreState.
                    deviceName = name;

                    final String content;
                    // The Alexa note is added only when the device has a Scalar that reports Alexa
                    // support; otherwise the note text is empty.
                    if (deviceModel != null &&
                            deviceModel.getDevice().getScalar() != null && deviceModel.getDevice().getScalar().isAlexaSupported()) {
                        content = getString(R.string.device_name_change_alexa_note);
                    } else {
                        content = "";
                    }
                    DeviceNameChangeNoticeDialogFragment fragment = new DeviceNameChangeNoticeDialogFragment.Builder()
                            .setTitle(getString(R.string.device_name_change_title))
                            .setMessage(getString(R.string.device_name_change_message))
                            .setNote(content)
                            .setPositiveText(getString(R.string.device_name_change_button))
                            .setNegativeText(getString(R.string.common_ok))
                            .build();
                    fragment.setButtonClickListener(getInfoButtonListener(fragment, name));
                    fragment.show(getParentFragmentManager(), "dialogDeviceNameWarning");
                }
            };
        }
        return editNameListener;
    }

    /**
     * A new listener is made per call; confirming updates the row and redraws the list before the
     * rename request completes, and both success and error call updateGroup, so the registry is
     * refreshed whatever the outcome.
     */
    private GroupNameDialogFragment.ActionListener getGroupNameListener() {
        return new GroupNameDialogFragment.ActionListener() {
            @Override
            public void onConfirm(String name) {
                // send result to update group name
                ((TreeItem) adapter.getItem(itemPosition)).updateWithPresenter(new TwoFacePresenter(name, name));
                adapter.notifyDataSetChanged();

                // set mc group name
                final Device device = foundationService.getFoundation()
                        .getDeviceRegistry()
                        .getDevice(mcGroupModel.getGroup().getDeviceId());
                McGroupController.renameGroup(device, name, new McGroupController.ResultCallback() {
                    @Override
                    public void onSuccess(McGroup mcGroup) {
                        if (foundationService != null) {
                            foundationService.getFoundation().getMcGroupRegistry().updateGroup(device.getId());
                        }
                    }

                    @Override
                    public void onError(int error) {
                        if (foundationService != null) {
                            foundationService.getFoundation().getMcGroupRegistry().updateGroup(device.getId());
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        };
    }

    /**
     * Like the horizontal slider, the dialog gets the tree item and applies values to it directly.
     */
    private void showVerticalSlider(TreeItem treeItem) {
        VerticalSliderDialogFragment verticalSliderDialogFragment =
                new VerticalSliderDialogFragment();
        verticalSliderDialogFragment.setTreeItem(treeItem);
        verticalSliderDialogFragment.show(getParentFragmentManager(), null);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // A zero-duration animation makes the transition instant while suppression is on;
        // otherwise the default animation is used.
        if (suppressAnimation) {
            Animation animation = new Animation() {};
            animation.setDuration(0);
            return animation;
        } else {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * The binding check comes after reading the item; only non-root items get the observer, the
     * title text and a header icon.
     */
    private void updateTitleView() {
        TreeItem item = SettingsProvider.getInstance().getTreeItem();

        if (binding == null) {
            return;
        }

        if (item == null || item.getParent() == null) {
            binding.fontTextView.setText(R.string.settings_title);
        } else {
            SettingsProvider.getInstance().getTreeItem().addObserver(deviceNameObserver);
            binding.fontTextView.setText(SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());
            updateHeaderIcon();
        }
    }

    /**
     * The device uuid extra is added only when deviceId is known.
     */
    private void launchMultipointActivity() {
        if (getActivity() == null) return;

        Intent intent = new Intent(getActivity().getApplicationContext(), MultipointActivity.class);
        if (deviceId != null) {
            intent.putExtra("target_device_id_uuid", deviceId.getUuid());
        }
        startActivity(intent);
    }

    private void showLocationExplanationDialog() {
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.location_explanation)
                .setType(OkDialogFragment.Type.LOCATION_EXPLANATION)
                .setOkResId(R.string.ok)
                .build();
        // Targeting this fragment lets OK presses reach onConfirmed, where the
        // LOCATION_EXPLANATION type starts the permission request.
        dialog.setTargetFragment(SettingsBrowseFragment.this, 0);
        dialog.show(getFragmentManager(), null);
    }

    private void launchAlexaSetupActivity (@NonNull AlexaInitialSetupActivity.TransitionType transitionType) {
        if (getActivity() == null) return;
        // Passes the device uuid when known and the transition type that tells the setup activity
        // which flow to start.
        final Intent intent = new Intent(getActivity().getApplicationContext(), AlexaInitialSetupActivity.class);
        if (deviceId != null) {
            intent.putExtra("target_device_id_uuid", deviceId.getUuid());
        }
        intent.putExtra("alexa_transition_type", transitionType);
        startActivity(intent);
    }

    private void launchIaSetupActivity() {
        if (getActivity() == null) return;

        final Intent intent = new Intent(getActivity().getApplicationContext(), IASetupActivity.class);
        if (deviceId != null) {
            intent.putExtra("target_device_id_uuid", deviceId.getUuid());
        }
        // Marks the launch as coming from settings.
        intent.putExtra("transition_from_setting", true);
        startActivity(intent);
    }

    /**
     * Request code passed with requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST_ID = 31;

    private void showPermissionDeniedDialog() {
        OkDialogFragment okDialogFragment = new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .setOkResId(R.string.ok)
                .build();
        okDialogFragment.setTargetFragment(SettingsBrowseFragment.this, 0);
        okDialogFragment.show(getFragmentManager(), null);
    }

    /**
     * This method must be called on UI thread.
     */
    private void refreshAdapter(boolean isRefreshed) {
        // Without a device model isNotBtAudio stays false; with one it is true unless the detected
        // function source is BT_AUDIO.
        boolean isNotBtAudio = false;
        if (deviceModel != null) {
            FunctionSource fs = deviceModel.getPlayerModel().getDetectedFunctionSource();
            isNotBtAudio = !(fs.getType() == FunctionSource.Type.BT_AUDIO);
            refreshAdapterData(isRefreshed, isNotBtAudio);
        } else {
            refreshAdapterData(isRefreshed, isNotBtAudio);
        }
    }

    /**
     * Writes SETTINGS_TYPE into this fragment's own arguments bundle, which is then forwarded, and
     * records itemPosition before dispatching on the display type so later callbacks find the same
     * row.
     */
    void openSettingsItem(int position) {
        TreeItem treeItem = (TreeItem) adapter.getItem(position);
        Bundle args = getArguments();

        args.putSerializable("SETTINGS_TYPE", treeItem.getDisplayType());

        itemPosition = position;
        switch (treeItem.getDisplayType()) {
            case DIRECTORY:
            case X_TIME_ZONE:
            case X_EQUALIZER_DIRECTORY:
            case X_CALIBRATION:
            case SOUND_FIELD_LIST:
            case X_FW_UPDATE:
                openSettingsScreen(treeItem, args);
                break;

            case X_NETWORK_SETTING:
            case X_NETWORK_SETTING_GHA:
            case X_NETWORK_SETTING_GHA_OSUSOWAKE:
            case X_CHROMECAST_BUILT_IN_SETTINGS:
                // From Android 12 (API S) network-related screens open only after the location
                // check in requestLocationPermissionIfNeeded, which uses the row at itemPosition;
                // on older versions they open directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestLocationPermissionIfNeeded();
                } else {
                    openSettingsScreen(treeItem, args);
                }
                break;

            case X_LIGHTING_CONTROL:
            case X_MOBILE_DEVICE_EQUALIZER:
            case X_VPT_MODE:
            case X_MOBILE_DEVICE_CROSSFADE:
            case X_SPEAKER_ACTION_CONTROL_SETTING:
            case X_ONE_TOUCH_PLAY:
                openSettingsScreen(treeItem, args);
                break;

            case X_SONY_360RA_SETTINGS:
                launchIaSetupActivity();
                return;

            case X_SELECTION_LIST:
                ArrayList<String> list = new ArrayList<>();
                // The candidate texts are handed to the next screen as a string list under
                // KEY_CANDIDATES_LIST.
                for (Presenter presenterItem : (List<Presenter>) treeItem.getPresenters()) {
                    list.add(presenterItem.getText());
                }

                // Selection type 0 marks the zone selection list, matched by its title text;
                // onOutputChanged looks for this type, and every other list gets type 1.
                if (treeItem.getTitlePresenter().getText().equals(getString(R.string.zone_selection_title))) {
                    args.putInt("selection_type", 0);
                } else {
                    args.putInt("selection_type", 1);
                }

                args.putStringArrayList("KEY_CANDIDATES_LIST", list);
                openSettingsScreen(treeItem, args);
                break;

            case X_MOBILE_DEVICE_SOUND_DIRECTORY:
                openSoundEffectSettings(treeItem, args);
                return;

            case EDIT_TEXT_DIALOG:
                showEditNameDialog(treeItem);
                break;

            case X_EDIT_MC_GROUP_NAME:
                showGroupNameDialog();
                break;

            case SELECTION_DIALOG:
                showSingleSelectionDialog(treeItem);
                break;

            case SELECTION_DIALOG_WITH_DIALOG:
                showSingleSelectionWithDialog(treeItem);
                break;

            case X_WEB_LINK:
                // The item's label is used as the URL and opened with a generic view intent.
                Uri uri = Uri.parse(treeItem.getLabel());
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;

            case X_ECIA_WEB_LINK: {
                final String url = treeItem.getLabel();
                // A null label skips the launch; otherwise EciaUtil builds the final URL from it.
                if (url != null) {
                    final String ppUrl = EciaUtil.buildEciaUrl(url);
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ppUrl)));
                }
            }
                break;

            case CHECK_BOX:
                // The TV sound booster caution is taken only when the row's checkbox reads
                // unchecked, so the tap turns it on, the caution was never marked shown, and the
                // dialog could be scheduled; the preference is set right away, so the caution
                // appears once and the value is applied from the dialog's OK.
                if (getResources().getString(R.string.tv_sound_booster_title).equals(treeItem.getTitlePresenter().getText()) &&
                        !isCheckBoxChecked() &&
                        !TVSoundBoosterPreference.Companion.isChecked() &&
                        showBtConnectionConfirm(treeItem)) {
                    TVSoundBoosterPreference.Companion.setChecked(true);
                    break;
                }
                // Every other checkbox, and the booster after its first caution, toggles directly.
                applyTreeItemValue(treeItem);
                break;

            case VOLUME_DIALOG:
                showVolumeDialog();
                break;

            case PICKER_INTEGER:
                showNumberPicker(treeItem, TreeItem.DisplayType.PICKER_INTEGER);
                break;

            case PICKER_DOUBLE:
                showNumberPicker(treeItem, TreeItem.DisplayType.PICKER_DOUBLE);
                break;

            case X_ALEXA_LAUNCH_ALEXA_APP:
                // Launched with the application context and the parent fragment manager, with no
                // extra launch option.
                final Context appContext = getActivity().getApplicationContext();
                AlexaAppLauncher.launch(AlexaAppLauncher.LAUNCH_OPTION.NONE, appContext, getParentFragmentManager());
                break;

            case X_ALEXA_SIGN_OUT:
                logUiPart(AlUiPart.ALEXA_SIGN_OUT);
                showAlexaSignOutConfirmation();
                break;

            case X_ALEXA_INITIAL_SETUP:
                startAlexaInitialSetup(AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP);
                break;
            case X_ALEXA_THINGS_TO_TRY:
                logUiPart(AlUiPart.ALEXA_THINGS_TO_TRY);
                startAlexaInitialSetup(AlexaInitialSetupActivity.TransitionType.SETTING_THINGS_TO_TRY);
                break;
            case X_ALEXA_MULTIROOM:
                logUiPart(AlUiPart.ALEXA_ABOUT_MRM);
                startAlexaInitialSetup(AlexaInitialSetupActivity.TransitionType.SETTING_MULTIROOM_SETUP);
                return;
            case X_ALEXA_PREFERRED_SPEAKER:
                logUiPart(AlUiPart.ALEXA_ABOUT_PREFERRED_SPEAKER);
                startAlexaInitialSetup(AlexaInitialSetupActivity.TransitionType.SETTING_PREFERRED_SPEAKER);
                return;

            case X_ALEXA_CHANGE_LANGUAGE:
                logUiPart(AlUiPart.ALEXA_LANGUAGE_CHANGE);
                showLanguageSelection();
                break;

            case X_VERTICAL_SLIDER:
                showVerticalSlider(treeItem);
                break;

            case X_HORIZONTAL_SLIDER:
                showHorizontalSlider(treeItem);
                break;

            case X_INTERNET_DIAGNOSTICS:
            case X_WIFI_STRENGTH_DIAGNOSTICS:
            case X_ALEXA_CHECKING_FRIENDLY_NAME:
                // All three concierge types share one launcher that maps the display type to a
                // request.
                launchConciergeHelp(treeItem);
                break;
            case DIRECT_EXECUTE:
                applyDirectExecute(treeItem);
                break;
            case X_DIRECT_SELECT_SOUND_CALIBRATION:
                showDirectSelectCaution(treeItem);
                break;
            case X_PAIRING_DEVICE_MANAGEMENT:
                logUiPart(AlUiPart.DEVICE_CONNECTION);
                launchMultipointActivity();
                break;
            case X_MOBILE_DEVICE_AUDIO_SOURCE_OUTPUT:
                showUsbDacOutputDialog();
                break;
            case X_MOBILE_DEVICE_USE_OS_SETTING:
                applyTreeItemValue(treeItem);
                break;
            default:
                // Display types not listed are only logged, so a new type has to be added here to
                // do anything.
                SpLog.warn(TAG, "Unknown type selected: " + treeItem.getDisplayType());
                break;
        }
    }

    /**
     * Sends the item's current value presenter back to it to trigger the action.
     */
    private void applyDirectExecute(TreeItem treeItem) {
        treeItem.updateWithPresenter(treeItem.getValuePresenter());
    }

    /**
     * When the initial setup is requested for a device already registered with Alexa, a
     * confirmation is shown first; other transition types, or an unregistered device, launch at
     * once.
     */
    private void startAlexaInitialSetup (@NonNull AlexaInitialSetupActivity.TransitionType transitionType) {
        if (AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP == transitionType &&
                deviceModel != null && deviceModel.getAlexaRegistrationStatus() == AlexaStatus.RegistrationStatus.REGISTERED) {
            final AlexaConfirmationDialogFragment confirmationDialog = AlexaConfirmationDialogFragment.newInstance(R.string.alexa_already_registered, R.string.alexa_setup_continue);
            confirmationDialog.setListener(new AlexaConfirmationDialogFragment.OnClickListener() {
                @Override
                public void onConfirm() {
                    launchAlexaSetupActivity(transitionType);
                }
            });
            confirmationDialog.show(getParentFragmentManager(), AlexaConfirmationDialogFragment.class.getName());
        } else {
            launchAlexaSetupActivity(transitionType);
        }
    }

    /**
     * Finds the sound effect item among this item's siblings by title; when its value is the OS
     * setting and output is not USB DAC, the system audio effect panel opens with this package and
     * the playback session id, else the normal sub-screen opens; with no such sibling nothing
     * happens.
     */
    private void openSoundEffectSettings(@NonNull TreeItem treeItem, Bundle args) {
        MobileDeviceTreeItem targetItem = null;
        for (TreeItem childItem : (List<TreeItem>) treeItem.getParent().getChildren()) {
            if (getResources().getString(R.string.sound_effect_title).equals(childItem.getTitlePresenter().getText())) {
                targetItem = (MobileDeviceTreeItem) childItem;
                break;
            }
        }
        if(targetItem != null) {
            String value = targetItem.getValuePresenter().getText();
            if (getResources().getString(R.string.sound_effect_os_setting).equals(value) &&
                    LPUtils.getOutput(playbackService) != Const.Output.USBDAC) {
                Intent effect = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);

                // If no app handles the effect panel intent, the system sound settings open
                // instead in a new task.
                if (getActivity().getPackageManager().resolveActivity(effect, 0 /*no flags*/) != null) {
                    effect.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, getActivity().getPackageName());
                    effect.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, playbackService.getAudioSessionId());
                    // Request code 1 is used for the effect panel.
                    startActivityForResult(effect, 1);
                } else {
                    Intent intent = new Intent(Settings.ACTION_SOUND_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                openSettingsScreen(treeItem, args);
            }
        }
    }

    /**
     * Returns true once the dialog has been scheduled, which is before it is on screen; the caller
     * relies on true to skip the direct toggle.
     */
    private boolean showBtConnectionConfirm(TreeItem treeItem) {
        if (getActivity() == null || treeItem == null) {
            return false;
        }
        runOnUi(() -> showConfirmDialog(treeItem));
        return true;
    }

    /**
     * The dialog cannot be canceled by back or by touching outside, and its only button applies
     * the item and closes it.
     */
    private void showConfirmDialog(TreeItem treeItem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog = builder.setMessage(R.string.tv_sound_booster_caution)
                .setPositiveButton(R.string.common_ok, (dialog1, which) -> confirmAndApplyItem(treeItem, dialog1, which))
                .create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void confirmAndApplyItem(TreeItem item, DialogInterface dialog, int which) {
        applyTreeItemValue(item);
        dialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Matches the registration condition in onSongPalServicesBound, so only a listener that
        // was added is removed.
        if (isLocalPlayer && playbackService != null) {
            LPUtils.removePlaybackListener(playbackService, playbackListener);
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the bus registration and key consumer added in onViewCreated.
        BusProvider.getBus().unregister(this);
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }

        binding = null;

        super.onDestroyView();
    }

    /**
     * The preference is marked as soon as the dialog is shown, not on confirmation, so the next
     * PURE_DIRECT choice in onOutputSelected applies directly.
     */
    private void showUsbDacChangeConfirm(Const.UsbPlayerMode mode) {
        UsbDacChangeOutPutConfirmDialogFragment dialog = new UsbDacChangeOutPutConfirmDialogFragment();
        dialog.setOnClickListener(() -> setUsbPlayerModeAndRefresh(mode));
        dialog.show(getChildFragmentManager(), UsbDacChangeOutPutConfirmDialogFragment.class.getSimpleName());
        UsbDacPreference.setConfirmDialogDisplayed(true);
    }

    /**
     * Applies the mode only when a playback service exists, then redraws rows that show the output
     * mode.
     */
    private void setUsbPlayerModeAndRefresh(Const.UsbPlayerMode mode) {
        if (playbackService != null) {
            playbackService.setUsbPlayerMode(mode);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean consumeKey() {
        // Moves the provider's current item up one level; when the parent is a root and a group is
        // being browsed, the group browser's root item is used; at a root the provider is cleared
        // entirely.
        TreeItem item = SettingsProvider.getInstance().getTreeItem();
        if (item != null) {
            TreeItem parent = item.getParent();
            if (parent != null) {
                SettingsProvider.getInstance().getTreeItem().deleteObserver(deviceNameObserver);
                if (mcGroupModel != null && parent.getParent() == null) {
                    SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getMcGroupBrowser().getRootItem());
                } else if ((DeviceUtil.isBtMcGroup(this.deviceModel) || DeviceUtil.isBtMcGroupMember(this.deviceModel)) && parent.getParent() == null) {
                    SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getBtMcGroupBrowser().getRootItem());
                } else {
                    SettingsProvider.getInstance().setTreeItem(parent);
                }
            } else {
                SettingsProvider.getInstance().clear();
                currentItem = null;
            }
        }
        // Always returns false, so the back callback forwards every press to the next handler
        // after the provider has been updated.
        return false;
    }

    /**
     * for screen animation
     */
    private boolean suppressAnimation = false;

    /**
     * Read by onCreateAnimation when the next transition animation is created.
     */
    public void setAnimationSuppressed(boolean suppress) {
        suppressAnimation = suppress;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted, and nothing is decided.
        if (grantResults.length == 0 || permissions.length == 0) {
            SpLog.debug(TAG, "Permission request cancelled");
        } else {
            switch (requestCode) {
                case LOCATION_PERMISSION_REQUEST_ID:
                    // Results are acted on only from Android 12 (API S), matching where
                    // openSettingsItem asks for the permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                        int fineAccessStatus = requireActivity().checkSelfPermission(
                                Manifest.permission.ACCESS_FINE_LOCATION);
                        int coarseAccessStatus = requireActivity().checkSelfPermission(
                                Manifest.permission.ACCESS_COARSE_LOCATION);
                        if (fineAccessStatus == PackageManager.PERMISSION_GRANTED) {
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:fine granted");
                            if (adapter != null) {
                                openSettingsScreen((TreeItem) adapter.getItem(itemPosition), getArguments());
                            }
                        } else if (fineAccessStatus == PackageManager.PERMISSION_DENIED && coarseAccessStatus == PackageManager.PERMISSION_GRANTED) {
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:coarse granted");
                            if (!AppSettingsPreference.isLocationPermissionExplained()) {
                                showLocationPermissionDialog();
                                AppSettingsPreference.setLocationPermissionExplained(true);
                            } else {
                                runOnUi(this::showPermissionDeniedAfterRequest);
                            }
                        } else {
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:denied");
                            runOnUi(this::showPermissionDeniedDialogForRetry);
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        // Confirming the location-denied dialog chains to the general denied dialog; confirming
        // the explanation makes the actual permission request; other types need no action.
        switch (type) {
            case LOCATION_PERMISSION_DENIED:
                runOnUi(this::showPermissionDeniedDialog);
                break;

            case LOCATION_EXPLANATION:
                // Reset before the request so a later tap can show the explanation again.
                locationRequested = false;
                requestPermissions(PermGroup.LOCATIONS.getPermissions(), LOCATION_PERMISSION_REQUEST_ID);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws without rebuilding the adapter, then handles any Alexa sign-out result that
        // arrived while the fragment was not added.
        refreshAdapter(false);

        if (needDismissProgress) {
            needDismissProgress = false;

            final AlexaProgressDialog dialog =
                    (AlexaProgressDialog)getChildFragmentManager().findFragmentByTag(AlexaProgressDialog.class.getName());
            dismissAlexaProgress(dialog);
        }
        if (needShowError) {
            needShowError = false;
            // The deferred error has no code, so the general message is shown.
            showErrorDialog(0);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys match those read in restoreState.
        outState.putInt("ITEM_POSITION", itemPosition);
        outState.putString("DEVICE_NAME", deviceName);
        outState.putBoolean("isNeedDismissAlexaProgressDialog", needDismissProgress);
        outState.putBoolean("isNeedShowAlexaErrorDialog", needShowError);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            // The argument is a UUID stored by the factory methods; without it deviceId stays
            // null.
            UUID uuid = (UUID) this.getArguments().getSerializable("TARGET_DEVICE_UUID");
            if (uuid != null) {
                deviceId = DeviceId.of(uuid);
            }
        }

        // Captured before anything else so getScreen reports the screen this view was created for.
        currentItem = SettingsProvider.getInstance().getTreeItem();

        binding = PreferenceListFragmentBinding.inflate(inflater, container, false);

        updateTitleView();
        // Run after inflation so restored dialogs and state attach to this view's instance.
        restoreState(savedInstanceState);

        if (binding != null) {
            binding.listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
        }
        return binding != null ? binding.getRoot() : null;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openSettingsItem(position);
    }

    @Override
    public void onStart() {
        // The device target log is used once a setup method created it; before that the generic
        // logger records the screen, and the local player uses its own helper.
        super.onStart();

        if (!isLocalPlayer) {
            if (targetLog != null) {
                targetLog.onEnteredScreen(this);
            } else {
                LoggerWrapper.logScreenEntered(this);
            }
        } else {
            LocalPlayerLogHelper.logEnteredScreen(this);
        }
    }

    @Override
    public void onStop() {
        if (!isLocalPlayer) {
            if (targetLog != null) {
                targetLog.onLeftScreen(this);
            } else {
                LoggerWrapper.logScreenLeft(this);
            }
        } else {
            LocalPlayerLogHelper.logLeftScreen(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Bus registration here means bus events, including the services event, reach this
        // fragment only once its view exists.
        super.onViewCreated(view, savedInstanceState);
        registerBackPressCallback();
        BusProvider.getBus().register(this);

        updateToolbarTitle();
    }

    private void registerBackPressCallback() {
        // The callback is tied to the view's lifecycle, so it is removed when the view is
        // destroyed; disabling it, dispatching again and re-enabling lets the next handler or the
        // activity's default back run without recursion.
        if(keyProvider != null) keyProvider.addKeyConsumer(this);

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!consumeKey()) {
                    setEnabled(false);
                    requireActivity().getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onOutputSelected(boolean isUsbDacMode, @NonNull Const.UsbPlayerMode mode) {
        // Ignored unless the choice is a USB DAC mode and a playback service exists; the first
        // PURE_DIRECT choice goes through the confirmation dialog.
        if (playbackService == null || !isUsbDacMode) {
            return;
        }

        if (!UsbDacPreference.isConfirmDialogDisplayed() && mode == Const.UsbPlayerMode.PURE_DIRECT) {
            showUsbDacModeChange(mode);
            return;
        }

        playbackService.setUsbPlayerMode(mode);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showUsbDacModeChange(@NonNull Const.UsbPlayerMode mode) {
        requireActivity().runOnUiThread(() -> showUsbDacChangeConfirm(mode));
    }

    @Override
    public AlScreen getScreen() {
        // For the local player the current item's setting key selects one of the player settings
        // screens, with PLAYER_SETTINGS for any other key or no item; the cast expects local
        // player items to be MobileDeviceTreeItem.
        if (isLocalPlayer) {
            if (currentItem != null) {
                switch (((MobileDeviceTreeItem)currentItem).getSettingItem().getKey()) {
                    case "xxxx_sound_md_root_xxxx" :
                        return AlScreen.PLAYER_SETTINGS_SOUND;

                    case "xxxx_output_setting_md_root_xxxx" :
                        return AlScreen.PLAYER_SETTINGS_OUTPUT;

                    case "xxxx_dsd_playback_md_root_xxxx" :
                        return AlScreen.PLAYER_SETTINGS_DSD_PLAYBACK;

                    default:
                        return AlScreen.PLAYER_SETTINGS;
                }
            }
            return AlScreen.PLAYER_SETTINGS;
        } else if (currentItem instanceof TandemTreeItem &&
                ((TandemTreeItem) currentItem).getSettingItem().getIdentifier().getAssortment()
                        == TdmSettingItemIdentifier.Assortment.SYSTEM_SPEAKER_ACTION_CONTROL) {
            return AlScreen.PARTY_BOOSTER_SETTINGS;
        }
        return AlScreen.SETTINGS;
    }

    @Subscribe
    public void onDeviceSettingReadyEvent(DeviceSettingReadyEvent event) {
        if (!isAdded()) return;

        // For this device the activity's whole back stack is popped and the provider is cleared,
        // so the next setup builds a fresh browser.
        if (event.getDeviceId().equals(deviceId)) {
            SpLog.warn(TAG, "clear: " + SettingsProvider.getInstance().getTreeItem());
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            SettingsProvider.getInstance().clear();
            currentItem = null;
        }
    }

    @Subscribe
    public void onEulaPpPpUsageDialogClicked(EulaPpPpUsageDialogClickedEvent event) {
        // Events from other screen types are ignored; decline and confirm register the agreement
        // as false and true.
        if (event.getScreenType() != EulaPpPpUsageDialogFragment.ScreenType.PP_USAGE_ECIA_SETTING) return;
        final String url = event.getLabel();
        switch (event.getButtonType()) {
            case DECLINE:
                updateEciaAgreement(url, false);
                break;
            case CONFIRM :
                updateEciaAgreement(url, true);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onPpUsageItemSelected(PpUsageItemSelectedEvent event) {
        showEciaPpUsageDialog(event.getItem());
    }

    @Subscribe
    public void onShowEditNameDialog(ShowEditNameDialogEvent event) {
        // Opens the edit dialog for the row at itemPosition.
        showEditNameDialog((TreeItem) adapter.getItem(itemPosition));
    }

    @Subscribe
    public void onShowGroupNameDialog(ShowGroupNameDialogEvent event) {
        showGroupNameDialog();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {

        // Skipped after the state is saved, since setup may show dialogs or change fragments.
        if (isStateSaved()) {
            return;
        }

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        this.foundationService = foundationService;

        // Resolution order is a multi-channel group for deviceId, then a zone model when
        // IS_ZONE_TARGET is set, then the device model directly.
        if (foundationService.getMcGroupModel(deviceId) != null) {
            mcGroupModel = foundationService.getMcGroupModel(deviceId);
        } else if (getArguments() != null && getArguments().getBoolean("IS_ZONE_TARGET", false)) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel != null && zoneModel.getDeviceModel() != null) {
                deviceModel = zoneModel.getDeviceModel();
            }
        } else {
            deviceModel = foundationService.getDeviceModel(deviceId);
        }

        // Bluetooth groups use the Bluetooth group browser; a mobile device only sets
        // isLocalPlayer here and waits for the playback service; other devices set up at once; a
        // multi-channel group without a device model uses the group browser.
        if (DeviceUtil.isBtMcGroup(deviceModel) || DeviceUtil.isBtMcGroupMember(deviceModel)) {
            btMcGroupModel = foundationService.getBtMcGroupModel(deviceId);
            setupSoundSettings();
        } else if (deviceModel != null) {
            if (deviceModel.isMobileDevice()) {
                isLocalPlayer = true;
            } else {
                setupDeviceSettings();
            }
        } else if (mcGroupModel != null) {
            setupMcGroupSettings();
        }

        // The playback service is stored in every case, but listener registration and the deferred
        // setup happen only for the local player.
        playbackService = event.getPlaybackService();
        if (playbackService != null && isLocalPlayer) {
            LPUtils.registerPlaybackListener(playbackService, playbackListener);
            setupDeviceSettings();
        }
    }

    @Subscribe
    public void onSourceChange(final ActiveFunctionSourceEvent event) {
        // With no deviceId no event is for this screen.
        if (deviceId != null && deviceId.equals(event.getDeviceId())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isNotBtAudio = event.getFunctionSource().getType() != FunctionSource.Type.BT_AUDIO;
                    // Rebuilds the adapter because rows depend on the source type.
                    refreshAdapterData(true, isNotBtAudio);
                }
            });
        }
    }

    private void refreshAdapterData(boolean isRefreshed, boolean isNotBtAudio) {
        int top = 0;
        boolean isAlexaEnable = false;
        AlexaStatus alexaStatus = null;
        boolean isSatellitableState = false;
        String primaryBatteryLevel = null;
        String primaryBatteryRemainingText = null;
        // Only a refresh with isRefreshed true builds a new adapter: it gathers Alexa support,
        // status, satellite state and battery texts from the device model and fills the adapter
        // with the current item's children; otherwise the existing adapter is kept.
        if (isRefreshed) {
            if (deviceModel != null) {
                // get alexa language list when updating data
                if (deviceModel.getAlexaStatus().getRegistrationStatus() == AlexaStatus.RegistrationStatus.REGISTERED) {
                    // The language results are discarded here; only a failure is logged.
                    deviceModel.getControllers().getAlexaController().getSupportedLanguages(new AlexaController.GetCandidatesByTargetCallback() {
                        @Override
                        public void onSuccess(List<String> titles) {
                        }

                        @Override
                        public void onFailure() {
                            SpLog.warn(TAG, "failed to get language settings for alexa.");
                        }
                    });
                }

                Scalar scalar = deviceModel.getDevice().getScalar();
                // With a Scalar its Alexa flag decides; without one either Alexa follower or
                // master model feature counts as enabled.
                if (scalar != null) {
                    isAlexaEnable = scalar.isAlexaSupported();
                } else {
                    // without Scalar, fall back to the model features
                    isAlexaEnable = deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER) ||
                            deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER);
                }
                alexaStatus = deviceModel.getAlexaStatus();
                isSatellitableState = deviceModel.isSatellitable();
                primaryBatteryLevel = TdmSettingItemUtil.getBatteryText(deviceModel, false);
                primaryBatteryRemainingText = TdmSettingItemUtil.getBatteryText(deviceModel, true);
            }

            boolean isAaEnable = false;
            // get alexa enable status when updating data
            if (device != null && device.getScalar() != null) {
                isAaEnable = device.getScalar().isAlexaSupported();
            }

            // Returns before creating an adapter when the view is gone, which also skips the
            // scroll restore below.
            if (getActivity() == null || binding == null) {
                return;
            }

            String modelName = deviceModel != null ? deviceModel.getDevice().getCapability().getModelName() : "";
            adapter = new DeviceSettingsAdapter(getActivity(), playbackService, new DeviceConnectionStateProviderImpl(foundationService),
                    isAlexaEnable, alexaStatus, isSatellitableState, primaryBatteryLevel,
                    primaryBatteryRemainingText, isNotBtAudio, isAaEnable, true, modelName);

            // A current item without children leaves the new adapter empty.
            if (SettingsProvider.getInstance().getTreeItem() != null &&
                    SettingsProvider.getInstance().getTreeItem().hasChildren()) {
                List<TreeItem<?, ? extends Presenter>> list =
                        (List<TreeItem<?, ? extends Presenter>>) SettingsProvider.getInstance().getTreeItem().getChildren();
                for (TreeItem<?, ? extends Presenter> item : list) {
                    adapter.addItem(item);
                }
            }
            binding.listView.setAdapter(adapter);
        }
        if (!isAdded() || binding == null) {
            return;
        }
        // The first visible position and its top offset are saved before redrawing and restored
        // after, so the list does not jump; for position 3 with its top at -20 the list returns to
        // row 3 shifted 20 pixels up.
        int index = binding.listView.getFirstVisiblePosition();
        if (binding.listView.getChildCount() > 0) {
            top = binding.listView.getChildAt(0).getTop();
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        binding.listView.setSelectionFromTop(index, top);
    }

    /**
     * Shown when neither fine nor coarse location was granted; its PERMISSION_DENIED type falls to
     * the default branch of onConfirmed.
     */
    private void showPermissionDeniedDialogForRetry() {
        OkDialogFragment okDialog = new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .setOkResId(R.string.ok)
                .build();
        okDialog.setTargetFragment(SettingsBrowseFragment.this, 0);
        okDialog.show(getFragmentManager(), null);
    }

    /**
     * Shown when coarse location was granted after the explanation had already been given; built
     * the same way as the retry dialog.
     */
    private void showPermissionDeniedAfterRequest() {
        OkDialogFragment okDialog = new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .setOkResId(R.string.ok)
                .build();
        okDialog.setTargetFragment(SettingsBrowseFragment.this, 0);
        okDialog.show(getFragmentManager(), null);
    }

    /**
     * Its LOCATION_PERMISSION_DENIED type makes onConfirmed show the general denied dialog next.
     */
    private void showLocationPermissionDenied() {
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.location_permission_denied)
                .setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED)
                .setOkResId(R.string.ok)
                .build();
        dialog.setTargetFragment(SettingsBrowseFragment.this, 0);
        dialog.show(getFragmentManager(), null);
    }

    /**
     * show selection dialog that asks for confirmation before applying a new value
     */
    private void showSingleSelectionWithDialog(TreeItem treeItem) {
        // Same choice of dialog variant as showSingleSelectionDialog, but every new choice goes
        // through the Bluetooth connection quality confirmation before it is applied.
        if (hasTandemPresenterValue(treeItem)) {
            SingleSelectionDescriptionDialogFragment singleSelectionDescriptionDialogFragment =
                    new SingleSelectionDescriptionDialogFragment();
            singleSelectionDescriptionDialogFragment.setHeaderPresenter(treeItem.getTitlePresenter());
            singleSelectionDescriptionDialogFragment.setItems(treeItem.getPresenters(), treeItem.getValuePresenter().getText());
            singleSelectionDescriptionDialogFragment.setSelectionListener(
                    (position, which) -> onPresenterSelectedWithQuality(treeItem, position, which));
            singleSelectionDescriptionDialogFragment.show(getChildFragmentManager(), null);
        } else {
            SingleSelectionDialogFragment singleSelectionDialogFragment =
                    new SingleSelectionDialogFragment();
            singleSelectionDialogFragment.setTitlePresenter(treeItem.getTitlePresenter());
            singleSelectionDialogFragment.setPresenters(treeItem.getPresenters(), treeItem.getValuePresenter().getText());
            // The current index is read once, after setPresenters, and captured in the listener so
            // a choice can be compared against it.
            int selectedIndex = singleSelectionDialogFragment.selectedIndex();
            singleSelectionDialogFragment.setSelectionListener(
                    which -> onPresenterSelectedWithQualityCheck(selectedIndex, treeItem, which));
            singleSelectionDialogFragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * Empty-text candidates are skipped; true comes at the first TandemSettingPresenter with a
     * non-empty description, so [plain A, tandem B with empty description] gives false.
     */
    private boolean hasTandemPresenterValue(@NonNull TreeItem treeItem) {
        for (Presenter presenter : (List<Presenter>) treeItem.getPresenters()) {
            if (TextUtils.isEmpty(presenter.getText())) {
                continue;
            }
            if (presenter instanceof TandemSettingPresenter) {
                if (TextUtils.isEmpty(((TandemSettingPresenter) presenter).getDescription())) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Both diagnostics types use the Wi-Fi connectivity request with different diagnosis types,
     * and the Alexa friendly name type uses a direct request; the task needs a ScreenActivity host
     * and gets no request helper when deviceId is null.
     */
    private void launchConciergeHelp(TreeItem treeItem) {
        if (foundationService == null || foundationService.getFoundation() == null) return;

        final Set<String> conciergeCandidates = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
        ConciergeContextData contextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
        ConciergeRequestHelper.RequestType requestType;
        if (treeItem.getDisplayType() == TreeItem.DisplayType.X_WIFI_STRENGTH_DIAGNOSTICS) {
            contextData.setDiagType(ConciergeContextData.DiagType.WIFI_SIGNAL_STRENGTH_DIAG);
            requestType = ConciergeRequestHelper.RequestType.WIFI_CONNECTIVITY;
        } else if (treeItem.getDisplayType() == TreeItem.DisplayType.X_INTERNET_DIAGNOSTICS) {
            contextData.setDiagType(ConciergeContextData.DiagType.INTERNET_CONNECTION_DIAG);
            requestType = ConciergeRequestHelper.RequestType.WIFI_CONNECTIVITY;
        } else if (treeItem.getDisplayType() == TreeItem.DisplayType.X_ALEXA_CHECKING_FRIENDLY_NAME) {
            logUiPart(AlUiPart.ALEXA_CHECKING_FRIENDLY_NAME);
            contextData.setDirectType(ConciergeContextData.DirectType.AA_HOW_TO_CHANGE_FNAME);
            requestType = ConciergeRequestHelper.RequestType.DIRECT_ID;
        } else {
            SpLog.warn(TAG, "unexpected type: " + treeItem.getDisplayType().name());
            return;
        }
        if (!(getActivity() instanceof ScreenActivity)) {
            SpLog.warn(TAG, "ScreenActivity is needed");
            return;
        }
        ConciergeRequestHelper requestHelper = (deviceId != null) ?
                new ConciergeRequestHelper(foundationService, deviceId, requestType) : null;
        new LaunchConciergeTask(requestHelper, conciergeCandidates, contextData, (ScreenActivity)getActivity()).start();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The key provider is taken only when the host implements KeyProvider.
        if(context instanceof KeyProvider) keyProvider = (KeyProvider) context;
    }

    private void onPresenterSelected(@NonNull TreeItem item, int value, int which) {
        // Applies the candidate at the chosen index, then redraws without rebuilding.
        item.updateWithPresenter((Presenter) item.getPresenters().get(which));
        refreshAdapter(false);
    }

    private void onPresenterSelectedSimple(@NonNull TreeItem item, int which) {
        item.updateWithPresenter((Presenter) item.getPresenters().get(which));
        refreshAdapter(false);
    }

    /**
     * confirm the BT connection quality before applying the selection.
     */
    private void onPresenterSelectedWithQualityCheck(int selectedIndex, @NonNull final TreeItem item,
                                                     int which) {
        // Choosing the already selected index does nothing; the confirmation dialog reads the
        // model name from deviceModel, so a device model is expected here.
        if (selectedIndex == which) {
            return;
        }
        BtConnectionQualityConfirmDialogFragment btConnectionQualityConfirmDialogFragment =
                new BtConnectionQualityConfirmDialogFragment(deviceModel.getDevice().getCapability().getModelName());
        btConnectionQualityConfirmDialogFragment.setClickListener(
                new BtConnectionQualityConfirmDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onPositiveClick() {
                        item.updateWithPresenter((Presenter) item.getPresenters().get(which));
                        refreshAdapter(false);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
        btConnectionQualityConfirmDialogFragment.show(getChildFragmentManager(), null);
    }

    private void onPresenterSelectedWithQuality(TreeItem item, int value, int which) {
        // Same rule as the other quality check, but a missing device model passes a null model
        // name to the dialog.
        if (value == which) {
            return;
        }
        BtConnectionQualityConfirmDialogFragment btConnectionQualityConfirmDialogFragment =
                new BtConnectionQualityConfirmDialogFragment(deviceModel == null ? null : deviceModel.getDevice().getCapability().getModelName());
        btConnectionQualityConfirmDialogFragment.setClickListener(new BtConnectionQualityConfirmDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveClick() {
                item.updateWithPresenter((Presenter) item.getPresenters().get(which));
                refreshAdapter(false);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        btConnectionQualityConfirmDialogFragment.show(getChildFragmentManager(), null);
    }

    /**
     * apply tree item value
     *
     * @param item target tree item
     */
    private void applyTreeItemValue(@NonNull TreeItem item) {
        String currentValue = item.getValuePresenter().getText();
        int next = 0;

        // next ends as the last index whose text differs from the current value: for [On, Off]
        // with On current it is 1, with Off current it is 0; for [A, B, C] with C current it is 1.
        for (int i = 0; i < item.getPresenters().size(); i++) {
            if (!((Presenter) item.getPresenters().get(i)).getText().equals(currentValue)) {
                next = i;
            }
        }

        // The loop does not run for an empty list, so this check still stops the update before
        // get(next) would fail.
        if (item.getPresenters().isEmpty()) {
            SpLog.warn(TAG, "Candidates is empty, skip to change");
            return;
        }

        item.updateWithPresenter((Presenter) item.getPresenters().get(next));

        // Redraws the existing adapter, which must already exist when a row is tapped.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the CheckBox in the widget frame of the visible row at itemPosition. If the row or the box is
     * missing it returns true, so the caution branch is skipped.
     */
    private boolean isCheckBoxChecked() {
        // getChildAt indexes visible rows only, so the row is itemPosition minus the first visible
        // position: item 7 with row 5 at the top is child 2.
        return Optional.ofNullable(binding)
                .filter(b -> b.listView.getChildAt(itemPosition - b.listView.getFirstVisiblePosition()) != null)
                .map(b -> (LinearLayout) b.listView.getChildAt(itemPosition - b.listView.getFirstVisiblePosition()).findViewById(android.R.id.widget_frame))
                .filter(layout -> layout.getChildAt(0) != null)
                .map(layout -> (CheckBox) layout.getChildAt(0))
                .map(CheckBox::isChecked)
                .orElse(true);
    }

    /**
     * Holds the service through a weak reference so the adapter and controllers given this
     * provider do not keep it alive; isConnected reports false once the service is gone or has no
     * connected device.
     */
    private static class DeviceConnectionStateProviderImpl implements IDevicesConnectionStateProvider {
        private final WeakReference<FoundationService> serviceRef;
        DeviceConnectionStateProviderImpl(@NonNull FoundationService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public boolean isConnected() {
            final FoundationService service = serviceRef.get();
            return service != null && service.hasConnectedDevice();
        }
    }
}
