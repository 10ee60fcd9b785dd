/*
 * Shows a full-screen view for a directly selected input source: a cover image, a title, an
 * overlay background and a child volume-control fragment. The screen fills in only once a
 * SongPalServicesConnectionEvent arrives on the bus. That event resolves the device model and the
 * player model (the current zone's device model for a zone device) and registers playerObserver,
 * after which model changes re-render through updateView on the UI thread.
 * ActiveFunctionSourceEvent swaps the shown source. On the first resume without saved state it
 * checks the external terminal status once, and back handling for an FM source hands off to the
 * info-server browser.
 */
package com.draratro.songpal.app.view.functions.player.fullplayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalTerminalsStatusCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;
import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.device.external.LastBtSelected;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseItem;
import com.draratro.songpal.app.view.functions.dlna.browser.BrowseStackManager;
import com.draratro.songpal.app.view.functions.dlna.browser.InfoServerBrowseFragment;
import com.draratro.songpal.app.view.functions.player.SourceScreenViewData;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.app.view.functions.player.dialog.MrHdmiNotconnectedDialog;
import com.draratro.songpal.app.view.functions.player.volume.VolumeControlFunctionFragment;
import com.draratro.songpal.databinding.PlayAudioinscreenLayoutBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.upnp.client.multichannel.GroupType;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.UUID;

/**
 * 直接入力対象のソースをView表示する。
 */
public class DirectInputFullPlayer extends FullPlayerBaseFragment
        implements OutOfBackStack, LoggableScreen, KeyConsumer {
    /**
     * True only when the view was created without saved state; onResume runs the external terminal
     * check while it is set and then clears it, so a recreated fragment does not repeat the check.
     */
    private boolean initialVisit;

    /**
     * Notifications can arrive off the UI thread, so each one is posted to the UI thread, and the
     * isAdded check inside the Runnable drops updates that land after the fragment was detached.
     * The Observable is cast to PlayerModel, so this observer must only be added to PlayerModel
     * instances.
     */
    public final Observer playerObserver = new Observer() {
        @Override
        public void update(final Observable observable, Object o) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded())
                        return;
                    updateView((PlayerModel) observable);
                }
            });
        }
    };

    /**
     * Set in onCreateView and nulled in onDestroyView; methods that touch views return early while
     * it is null.
     */
    private PlayAudioinscreenLayoutBinding binding;
    ScreenLogHelper screenLogHelper;

    /**
     * Read from the arguments in onCreate and replaced by each matching ActiveFunctionSourceEvent;
     * its type decides visibility, title text and overlay background.
     */
    private FunctionSource functionSource;
    /**
     * Stays null until the services connection event arrives, and checkExternalTerminals does
     * nothing while it is null.
     */
    private FoundationService foundationService;

    /**
     * Runs only for an HDMI source on a grouped device: either an MrGroup is found for the device,
     * or its McGroup has type STEREO. It then asks the device for terminal statuses, passing 5000,
     * and shows a dialog for each terminal whose uri equals the source id and whose connection is
     * not "connected", compared case-insensitively.
     */
    private void checkExternalTerminals() {
        if (foundationService == null)
            return;
        MrGroup mrGroup =
                foundationService.getFoundation().getMrGroupRegistry().findGroupByDeviceId(deviceId);
        McGroup mcGroup = foundationService.getFoundation().getMcGroupRegistry().getGroup(deviceId);
        // Example: with no MrGroup and an McGroup of a non-STEREO type this returns; with no
        // MrGroup but a STEREO McGroup the check goes on.
        if ((mrGroup == null && !(mcGroup != null && mcGroup.getGroupType() == GroupType.STEREO))
                || functionSource == null || !isHdmi(functionSource.getType())) {
            return;
        }
        deviceModel.getDevice().getScalar().getAvContentClient()
                .getCurrentExternalTerminalsStatus(new GetCurrentExternalTerminalsStatusCallback() {
                    @Override
                    public void onExternalTerminalsStatus(ExternalTerminal[] externalTerminals) {
                        if (externalTerminals != null) {
                            for (ExternalTerminal terminal : externalTerminals) {
                                if (TextUtils
                                        .equals(
                                                functionSource.getId(),
                                                terminal.uri)
                                        && !"connected".equalsIgnoreCase(
                                                terminal.connection)) {
                                    // The message depends on whether an McGroup exists without a
                                    // UUID; this id is only used by the OK-dialog branches.
                                    int dialogMessageId = mcGroup != null && mcGroup.getUuid() == null
                                            ? R.string.q4
                                            : R.string.r4;
                                    DialogFragment dialog;
                                    // With an MrGroup, the dedicated dialog shows the device name
                                    // and image, and falls back to the OK dialog only when the
                                    // device model has no device.
                                    if (mrGroup != null) {
                                        Device device = deviceModel.getDevice();
                                        if (device != null) {
                                            dialog = MrHdmiNotconnectedDialog.newInstance(
                                                device.getName(),
                                                DeviceInfoUtil.getDeviceImageResId(device));
                                        } else {
                                            dialog = new OkDialogFragment.Builder(
                                                getString(
                                                    dialogMessageId,
                                                    functionSource.getTitle())
                                            ).build();
                                        }
                                    } else {
                                        dialog = new OkDialogFragment.Builder(
                                            getString(dialogMessageId,
                                                functionSource.getTitle())
                                        ).build();
                                    }
                                    // The callback can arrive after the fragment was detached, so
                                    // the dialog is shown only while it is still added; otherwise
                                    // it is dropped.
                                    if (isAdded()) {
                                        dialog.show(getChildFragmentManager(), null);
                                    }
                                }
                            }
                        }
                    }

            // An error response shows nothing and is not retried.
            @Override
            public void onError(int code, String message) {
                // Nothing to do here
            }
        }, 5000);
    }

    private boolean isSpotify() {
        return functionSource != null && functionSource.getType() == FunctionSource.Type.SPOTIFY;
    }

    /**
     * Only the HDMI type yields true; every other type returns false.
     */
    private static boolean isHdmi(FunctionSource.Type type) {
        switch (type) {
            case HDMI:
                return true;
            default: return false;
        }
    }

    /**
     * When this holds, updateView and the source-change handler leave the view as it is.
     */
    private boolean isBtLocalPlayer() {
        return (functionSource.getType() == FunctionSource.Type.BT_AUDIO
                && deviceModel.getLastBtSelected() == LastBtSelected.LOCAL_PLAYER);
    }

    private boolean isSourceOff() {
        return functionSource.getType() == FunctionSource.Type.SOURCE_OFF;
    }

    private boolean isAirPlay() {
        return functionSource.getType() == FunctionSource.Type.AIR_PLAY;
    }

    /**
     * The device UUID is stored only when deviceId is non-null; without it onSongPalServicesBound
     * finds no UUID and never resolves a device model. The source is wrapped as a Parcelable so it
     * can go in the Bundle, and onCreate reads it back under the same key.
     */
    public static DirectInputFullPlayer newInstance(
            DeviceId deviceId, FunctionSource functionSource) {
        DirectInputFullPlayer playerFragment = new DirectInputFullPlayer();

        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("KEY_TARGET_UUID", deviceId.getUuid());
        }
        args.putParcelable("ScreenID", new ParcelableFunctionSource(functionSource));
        playerFragment.setArguments(args);
        return playerFragment;
    }

    /**
     * Pops the entire back stack first. Then only an FM source goes on to open the info-server
     * browser, and any other type returns false, meaning the key was not consumed.
     */
    private boolean handleBack() {
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FunctionSource fs = playerModel.getDetectedFunctionSource();
        switch (fs.getType()) {
            case FM:
                return openInfoServerBrowser();
            default:
                return false;
        }
    }

    /**
     * Picks the first DlnaDashboardPanel whose source type equals the detected type. If the browse
     * stack already belongs to this device and panel, it reopens at the stack's top object.
     * Otherwise it clears the stack and starts at the panel root, passing the panel id as the
     * object id. Returns false only when no such panel exists.
     */
    private boolean openInfoServerBrowser() {
        List<DashboardPanel> panels = deviceModel.getFunctions().getDashboardPanels();

        DlnaDashboardPanel panel = null;
        for(DashboardPanel p: panels) {
            if (p instanceof DlnaDashboardPanel
                    && p.getFunctionSource() != null
                    && p.getFunctionSource().getType() == playerModel.getDetectedFunctionSource().getType()) {
                panel = (DlnaDashboardPanel)p;
                break;
            }
        }

        BrowseStackManager manager = BrowseStackManager.getInstance();
        if (panel == null) {
            return false;
        }
        else if (manager.isSameDeviceAndPanel(deviceId, panel)) {
            BrowseItem top = manager.peek();
            Bundle arguments = InfoServerBrowseFragment.createArguments(
                    deviceId, panel.getId(), top.objectId, true);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, arguments));
        }
        else {
            manager.clear();
            Bundle arguments = InfoServerBrowseFragment.createArguments(
                    deviceId, panel.getId(), panel.getId(), false);
            BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.INFO_SERVER_BROWSER, arguments));
        }
        return true;
    }

    /**
     * Title and image come from the matching dashboard panel when there is one, with the model's
     * thumbnail bitmap preferred over the static image. Without a panel they come from the static
     * view data for the current source. A SPOTIFY source always gets an empty title, though the
     * toolbar still shows the panel title.
     */
    private void updateView(PlayerModel model) {
        if (binding == null)
            return;

        DashboardPanel panel = Utils.findDashboardPanel(model.getDetectedFunctionSource(), deviceModel.getControllers().getDashboardController().getPanels());
        SourceScreenViewData viewData = Utils.getSourceViewData(functionSource, SourceScreenViewData.ImageSize.NORMAL);

        // For a BT_AUDIO source whose last selection is LOCAL_PLAYER, nothing is redrawn.
        if (isBtLocalPlayer()) {
            return;
        }

        if (panel != null) {
            if (isSpotify()) {
                binding.titleText.setText("");
            } else {
                binding.titleText.setText(panel.getTitle().getText());
            }
            // Update toolbar title also
            SongPalToolbar.setActivityTitleText(getActivity(), panel.getTitle().getText());
            // ThumbnailImageは存在する場合だけ処理。displayにデフォルトを設定する。
            Bitmap bitmap = model.getThumbnailInfo().getBitmap();
            if (bitmap != null) {
                binding.coverImage.setImageBitmap(bitmap);
            } else {
                binding.coverImage.setImageResource(viewData.imageRes);
            }
            binding.coverImage.setBackgroundResource(R.drawable.h0);
        } else {
            if (isSpotify()) {
                binding.titleText.setText("");
            } else {
                binding.titleText.setText(viewData.label);
            }
            binding.coverImage.setImageResource(viewData.imageRes);
            binding.coverImage.setBackgroundResource(R.drawable.h0);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Runs before any view exists. It reads the source from the arguments and commits the
        // volume-control fragment, which receives deviceId as it stands at this point.
        super.onCreate(savedInstanceState);
        functionSource =
                getArguments().getParcelable("ScreenID");
        showVolumeControl();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.PLAY;
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        binding = PlayAudioinscreenLayoutBinding.inflate(inflater, container, false);

        // Registering here and unregistering in onDestroyView means bus events are handled only
        // while a view exists.
        BusProvider.getBus().register(this);
        updateVisibility();

        // The helper created here is used by onStart and onStop.
        screenLogHelper = ScreenLogHelper.ofAuto(this, deviceId);
        initialVisit = savedInstanceState == null;
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        // The observer and the bus subscription are detached before the binding is dropped, so
        // late model updates stop reaching this fragment.
        if (playerModel != null) {
            playerModel.deleteObserver(playerObserver);
        }
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Only an FM source consumes the key, and the result of handleBack is returned. Any other
     * source, or a missing player model, returns false.
     */
    @Override
    public boolean consumeKey() {
        if (playerModel != null) {
            FunctionSource fs = playerModel.getDetectedFunctionSource();
            if (fs.getType() == FunctionSource.Type.FM) {
                return handleBack();
            }
        }
        return false;
    }

    protected void updateVisibility() {
        if(binding == null){
            return;
        }

        // SOURCE_OFF hides the cover, overlay and title but keeps their layout space. Other
        // sources show them again, reset the title from the static view data and set the overlay
        // background.
        if (isSourceOff()) {
            binding.coverImage.setVisibility(View.INVISIBLE);
            binding.overlayFrame.setVisibility(View.INVISIBLE);
            binding.titleText.setVisibility(View.INVISIBLE);
        } else {
            binding.coverImage.setVisibility(View.VISIBLE);
            binding.overlayFrame.setVisibility(View.VISIBLE);
            binding.titleText.setVisibility(View.VISIBLE);

            SourceScreenViewData viewData = Utils.getSourceViewData(functionSource, SourceScreenViewData.ImageSize.NORMAL);
            if (isSpotify()) {
                binding.titleText.setText("");
            } else {
                binding.titleText.setText(viewData.label);
            }
            updateBackground();
        }
    }

    protected void updateBackground() {
        if(binding == null){
            return;
        }

        // The AIR_PLAY type gets its own overlay drawable, and every other type shares one.
        if (isAirPlay()) {
            binding.overlayFrame.setBackgroundResource(R.drawable.U4);
        } else {
            binding.overlayFrame.setBackgroundResource(R.drawable.i0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The p5 item runs the same back handling as the key path, but the click is reported as
        // handled whatever handleBack returns.
        if (item.getItemId() == R.id.p5) {
            handleBack();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Key consumers are added in onResume and removed here, so keys reach this fragment only
        // while it is resumed.
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider)getActivity()).removeKeyConsumer(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(deviceModel != null) {
            updateView(deviceModel.getPlayerModel());
        }
        if (getActivity() instanceof KeyProvider) {
            ((KeyProvider)getActivity()).addKeyConsumer(this);
        }
        // This has to come after the services event has set foundationService; if the event has
        // not arrived yet, the check does nothing and the flag is still cleared.
        if (initialVisit) {
            checkExternalTerminals();
            initialVisit = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    /**
     * Resolves the models from the UUID stored in the arguments. It returns early when the
     * fragment is being removed, when the service or the arguments are missing, when no UUID is
     * stored or when no device model exists. For a zone device, deviceModel and playerModel both
     * switch to the current zone's device model, and with no current zone nothing is observed.
     */
    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        if (isRemoving()) {
            return;
        }

        foundationService = event.getFoundationService();
        if (foundationService == null || getArguments() == null) {
            return;
        }
        Serializable value = getArguments().getSerializable("KEY_TARGET_UUID");
        if (value instanceof UUID) {
            DeviceId id = DeviceId.of((UUID) value);
            deviceModel = foundationService.getDeviceModel(id);
        } else {
            return;
        }
        if (deviceModel == null) {
            return;
        }
        // スレーブ側ZoneDeviceのPlayerModelの参照を保持
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = foundationService.getZoneModel(deviceId);
            if (zoneModel == null || zoneModel.getCurrentZone() == null) {
                return;
            }
            zone = zoneModel.getCurrentZone();
            playerModel = zone.getZoneDeviceModel().getPlayerModel();
            deviceModel = zone.getZoneDeviceModel();
        } else {
            playerModel = deviceModel.getPlayerModel();
        }
        // Pairs with deleteObserver in onDestroyView.
        playerModel.addObserver(playerObserver);

        updateVisibility();
        if (isAdded()) {
            updateView(deviceModel.getPlayerModel());
        }
    }

    @Subscribe
    public void onSourceChange(ActiveFunctionSourceEvent event) {
        // Events for other devices are ignored, and so are events for other zones once a zone is
        // set. The source is stored at once, but the redraw runs on the UI thread and is skipped
        // while the view is gone or the source is a local BT player.
        if (!this.deviceId.equals(event.getDeviceId())) {
            return;
        }
        if (zone != null && !zone.equals(event.getZone())) {
            return;
        }
        this.functionSource = event.getFunctionSource();
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isBtLocalPlayer() || getView() == null) {
                        return;
                    } else {
                        updateVisibility();
                    }
                }
            });
        }
    }

    @Override
    protected void showVolumeControl() {
        // Uses replace, so a second call swaps the fragment in container j0 instead of adding
        // another one.
        VolumeControlFunctionFragment fragment = VolumeControlFunctionFragment.newInstance(deviceId);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.j0, fragment, null);
        ft.commit();
    }
}
