/*
 * Keeps one device's controllers and content browsers, all built from the same DeviceModel. Only
 * the dashboard controller and panel loader are made up front; the rest are built lazily by their
 * getters and cached in fields until cleared. setServices and setFoundationService must run before
 * the first settings or volume getter for those values to be used. When the protocol set or
 * connection changes, refreshForProtocols or resetForConnection swaps delegates or drops cached
 * objects, so the next getter call rebuilds them against the new device state.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.alexa.AlexaControllerFactory;
import com.draratro.songpal.app.controller.browser.DlnaContentBrowser;
import com.draratro.songpal.app.controller.browser.TunerBrowser;
import com.draratro.songpal.app.controller.browser.TunerBrowserDelegateFactory;
import com.draratro.songpal.app.controller.browser.UsbCdBrowser;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageController;
import com.draratro.songpal.app.controller.devicesetting.IDevicesConnectionStateProvider;
import com.draratro.songpal.app.controller.devicesetting.SettingsBrowser;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.IDashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.VoiceContinuationController;
import com.draratro.songpal.app.controller.funcselection.ZoneDashboardPanelLoader;
import com.draratro.songpal.app.controller.fwupdate.FwUpdateController;
import com.draratro.songpal.app.controller.multipoint.MultiPointController;
import com.draratro.songpal.app.controller.player.DlnaPlayerController;
import com.draratro.songpal.app.controller.player.PlayerController;
import com.draratro.songpal.app.controller.player.PlayerFactory;
import com.draratro.songpal.app.controller.power.PowerSwitch;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionController;
import com.draratro.songpal.app.controller.volume.VolumeControllableFactory;
import com.draratro.songpal.app.controller.volume.VolumeController;
import com.draratro.songpal.app.controller.wakelock.WakeLockController;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.cds.CdsClient;
import com.draratro.songpal.util.ArgsCheck;

import java.util.Set;

public class Controllers {
    /**
     * Every controller and browser below is built from this model, so they all describe the same
     * device.
     */
    private DeviceModel deviceModel;

    private DashboardController dashboardController;
    /**
     * Replaceable through setPanelLoader; refreshForProtocols and resetForConnection keep it only
     * while it is a ZoneDashboardPanelLoader.
     */
    private IDashboardPanelLoader panelLoader;
    private FwUpdateController fwUpdateController;

    private UsbCdBrowser usbBrowser;
    private UsbCdBrowser cdBrowser;
    private TunerBrowser tunerBrowser;
    private PlayerController playerController;
    private DlnaPlayerController dlnaPlayerController;
    private VolumeController volumeController;
    private MultiPointController multiPointController;
    private SettingsBrowser settingsBrowser;
    private PowerSwitch powerSwitch;

    private AlexaController alexaController;
    private SpeechRecognitionController speechRecognitionController;
    private DevicePopupMessageController devicePopupMessageController;
    private VoiceContinuationController voiceContinuationController;
    private WakeLockController wakeLockController;
    private FoundationService foundationService;
    private IDevicesConnectionStateProvider connectionStateProvider;
    private PlaybackService playbackService;

    /**
     * Package-private, so only code in this package can create the holder. The dashboard
     * controller is registered as an observer so it hears model changes from the start.
     */
    Controllers(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;

        dashboardController = new DashboardController(deviceModel);
        panelLoader = new DashboardPanelLoader(deviceModel);

        deviceModel.addObserver(dashboardController);
    }

    /**
     * A ZoneDashboardPanelLoader set here survives protocol refreshes and reconnects; any other
     * loader is replaced by a fresh DashboardPanelLoader at those points.
     */
    public void setPanelLoader(IDashboardPanelLoader panelLoader) {
        this.panelLoader = panelLoader;
    }

    public void setFoundationService(FoundationService foundationService) {
        this.foundationService = foundationService;
    }

    /**
     * Stored for later use: getSettingsBrowser picks its constructor by playbackService, and
     * refreshForProtocols passes it to the volume delegate factory.
     */
    public void setServices(PlaybackService playbackService,
                            IDevicesConnectionStateProvider connectionStateProvider) {
        this.playbackService = playbackService;
        this.connectionStateProvider = connectionStateProvider;
    }

    /**
     * Always replaces the cached instance, while getFwUpdateController only builds one when the
     * field is null.
     */
    public void createFwUpdateController() {
        fwUpdateController = new FwUpdateController(deviceModel);
    }

    /**
     * This always replaces any cached settings browser with a new one of the kind
     * getSettingsBrowser chooses: the settings screen gives a mobile device its playback service
     * through setServices first. foundationService is read at call time, so setFoundationService
     * has to run first for it to be passed in.
     */
    public SettingsBrowser createSettingsBrowser() {
        settingsBrowser = null;
        return getSettingsBrowser();
    }

    /**
     * Always replaces the cached instance, unlike the lazy getter.
     */
    public void createVoiceContinuationController() {
        voiceContinuationController = new VoiceContinuationController(deviceModel);
    }

    /**
     * Each browser is closed before its field is cleared, so the next getter builds a fresh one.
     */
    public void closeBrowsers() {
        if (usbBrowser != null) {
            usbBrowser.close();
            usbBrowser = null;
        }
        if (cdBrowser != null) {
            cdBrowser.close();
            cdBrowser = null;
        }
        if (tunerBrowser != null) {
            tunerBrowser.close();
            tunerBrowser = null;
        }
    }

    /**
     * The fields are kept after dispose, so getPlayerController and getDlnaPlayerController hand
     * back these same instances until the fields are cleared.
     */
    public void stopPlayers() {
        if (playerController != null) {
            playerController.dispose();
        }

        if (dlnaPlayerController != null) {
            dlnaPlayerController.dispose();
        }
    }

    public AlexaController getAlexaController() {
        if (alexaController == null) {
            alexaController = AlexaControllerFactory.create(deviceModel);
        }

        return alexaController;
    }

    /**
     * The device, functions, version and player model are read once, at first creation; later
     * changes reach this browser only through recreateCdBrowser or a cleared field.
     */
    public UsbCdBrowser getCdBrowser() {
        if (cdBrowser == null) {
            cdBrowser = new UsbCdBrowser(deviceModel.getDevice(), deviceModel.getFunctions(), deviceModel.getDeviceVersion(), deviceModel.getPlayerModel(), Function.Type.CD);
        }

        return cdBrowser;
    }

    public DashboardController getDashboardController() {
        return dashboardController;
    }

    public IDashboardPanelLoader getPanelLoader() {
        return panelLoader;
    }

    /**
     * Returns null while nothing is cached and the device has no UPnP object; once built, the
     * instance stays cached whatever UPnP does later.
     */
    public DlnaPlayerController getDlnaPlayerController() {
        if (dlnaPlayerController == null
                && deviceModel.getDevice().getUpnp() != null) {
            dlnaPlayerController = new DlnaPlayerController(deviceModel);
        }
        return dlnaPlayerController;
    }

    /**
     * Returns null when the server has no CDS client; otherwise the browser is tied to the
     * server's UDN and model name.
     */
    public static DlnaContentBrowser createDlnaContentBrowser(Dms dms) {
        if (dms.getCdsClient() != null) {
            return DlnaContentBrowser.create(dms.getCdsClient(),
                    dms.getUdn(), dms.getModelName());
        }
        return null;
    }

    /**
     * Builds a root-level browser over a new CDS client from the provider; a null client goes to
     * ArgsCheck before createRoot is reached.
     */
    public static DlnaContentBrowser createContentBrowser(MobileContentsProvider provider) {
        CdsClient cds = provider.createCdsClient();
        ArgsCheck.notNull(cds);
        return DlnaContentBrowser.createRoot(cds);
    }

    public FwUpdateController getFwUpdateController() {
        if (fwUpdateController == null) {
            fwUpdateController = new FwUpdateController(deviceModel);
        }
        return fwUpdateController;
    }

    /**
     * Not cached: each call makes a new browser for the given panel, or returns null while UPnP
     * reports itself unavailable.
     */
    public DlnaContentBrowser getDlnaContentBrowser(DlnaDashboardPanel panel) {
        Upnp upnp = deviceModel.getDevice().getUpnp();
        if (upnp.isAvailable()) {
            return DlnaContentBrowser.createForPanel(upnp.getCdsClient(), panel);
        }

        return null;
    }

    public DevicePopupMessageController getDevicePopupMessageController() {
        if (devicePopupMessageController == null) {
            devicePopupMessageController = new DevicePopupMessageController(deviceModel);
        }
        return devicePopupMessageController;
    }

    /**
     * Built without the device model, so nothing in it depends on which device this holder serves.
     */
    public MultiPointController getMultiPointController() {
        if (multiPointController == null) {
            multiPointController = new MultiPointController();
        }
        return multiPointController;
    }

    /**
     * The factory's delegate is wrapped in a controller whose identity stays fixed;
     * refreshForProtocols swaps only the delegate.
     */
    public PlayerController getPlayerController() {
        if (playerController == null) {
            playerController = new PlayerController(PlayerFactory.create(deviceModel));
        }
        return playerController;
    }

    public PowerSwitch getPowerSwitch() {
        if (powerSwitch == null) {
            powerSwitch = new PowerSwitch(deviceModel);
        }
        return powerSwitch;
    }

    /**
     * Example: for a mobile device with no playback service set yet, the else branch runs and the
     * browser is built from the device model and whatever foundationService holds at that moment.
     */
    public SettingsBrowser getSettingsBrowser() {
        if (settingsBrowser == null) {
            if (deviceModel.isMobileDevice() && playbackService != null) {
                settingsBrowser = new SettingsBrowser(playbackService, connectionStateProvider);
            } else {
                settingsBrowser = new SettingsBrowser(deviceModel, foundationService);
            }
        }
        return settingsBrowser;
    }

    public SpeechRecognitionController getSpeechRecognitionController() {
        if (speechRecognitionController == null) {
            speechRecognitionController = new SpeechRecognitionController(deviceModel);
        }
        return speechRecognitionController;
    }

    /**
     * Made with no arguments; refreshForProtocols later gives it a delegate matching its current
     * type.
     */
    public TunerBrowser getTunerBrowser() {
        if (tunerBrowser == null) {
            tunerBrowser = new TunerBrowser();
        }
        return tunerBrowser;
    }

    public UsbCdBrowser getUsbBrowser() {
        if (usbBrowser == null) {
            usbBrowser = new UsbCdBrowser(deviceModel.getDevice(), deviceModel.getFunctions(), deviceModel.getDeviceVersion(), deviceModel.getPlayerModel(),
                    Function.Type.USB
                    );
        }
        return usbBrowser;
    }

    public VoiceContinuationController getVoiceContinuationController() {
        if (voiceContinuationController == null) {
            voiceContinuationController = new VoiceContinuationController(deviceModel);
        }
        return voiceContinuationController;
    }

    /**
     * The argument is used only on first creation; later calls return the cached controller and
     * ignore it, and refreshForProtocols uses the field set by setServices instead.
     */
    public VolumeController getVolumeController(PlaybackService playbackService) {
        if (volumeController == null) {
            volumeController = new VolumeController(deviceModel.getVolumeModel(playbackService), VolumeControllableFactory.create(deviceModel, playbackService));
        }
        return volumeController;
    }

    public WakeLockController getWakeLockController() {
        if (wakeLockController == null) {
            wakeLockController = new WakeLockController(deviceModel);
        }
        return wakeLockController;
    }

    /**
     * The old browser is closed before the field is overwritten, and a browser is made even when
     * none existed.
     */
    public UsbCdBrowser recreateCdBrowser() {
        if (cdBrowser != null) {
            cdBrowser.close();
        }

        cdBrowser = new UsbCdBrowser(deviceModel.getDevice(), deviceModel.getFunctions(), deviceModel.getDeviceVersion(), deviceModel.getPlayerModel(),
                Function.Type.CD);
        return cdBrowser;
    }

    public UsbCdBrowser recreateUsbBrowser() {
        if (usbBrowser != null) {
            usbBrowser.close();
        }

        usbBrowser = new UsbCdBrowser(deviceModel.getDevice(), deviceModel.getFunctions(), deviceModel.getDeviceVersion(), deviceModel.getPlayerModel(),
                Function.Type.USB
                );
        return usbBrowser;
    }

    /**
     * Player and volume controllers keep their identity and get new delegates, so callers holding
     * them stay valid. The tuner keeps its current type with a new delegate, while the CD, USB and
     * power objects are dropped for the getters to rebuild.
     */
    public void refreshForProtocols(Set<Protocol> protocols) {
        if (playerController != null) {
            playerController.setDelegate(PlayerFactory.create(deviceModel));
        }
        if (volumeController != null) {
            volumeController.setDelegate(VolumeControllableFactory.create(deviceModel, playbackService));
        }

        if (tunerBrowser != null) {
            TunerBrowser.Type type = tunerBrowser.getType();
            tunerBrowser.setBrowser(type, TunerBrowserDelegateFactory.createBrowser(deviceModel, type));
        }

        // Dropped without closing here; getCdBrowser builds a new one from the current functions.
        cdBrowser = null;

        // Example: a set holding TANDEM_IP keeps the cached settings browser; an empty set clears
        // it, so the next get builds one.
        if (!protocols.contains(Protocol.TANDEM_IP)) {
            settingsBrowser = null;
        }

        usbBrowser = null;

        powerSwitch = null;

        if (! (panelLoader instanceof ZoneDashboardPanelLoader)) {
            panelLoader = new DashboardPanelLoader(deviceModel);
        }
    }

    /**
     * Unlike refreshForProtocols, player and volume controllers are dropped, not given new
     * delegates, and the TANDEM_IP test reads the model's connected protocols instead of an
     * argument.
     */
    public void resetForConnection() {
        // Closes the USB, CD and tuner browsers before their references are released.
        closeBrowsers();
        tunerBrowser = null;
        volumeController = null;
        cdBrowser = null;
        playerController = null;

        if (!deviceModel.getConnectedProtocols().contains(Protocol.TANDEM_IP)) {
            settingsBrowser = null;
        }

        usbBrowser = null;

        powerSwitch = null;

        // Same rule as in refreshForProtocols: only a zone loader survives.
        if (! (panelLoader instanceof ZoneDashboardPanelLoader)) {
            panelLoader = new DashboardPanelLoader(deviceModel);
        }
    }
}
