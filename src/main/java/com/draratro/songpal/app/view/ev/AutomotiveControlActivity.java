/*
 * Hosts the automotive dashboard for one target device. Screens are swapped inside R.id.container
 * in response to ScreenTransitionEvent posts on the Otto bus, and a mini player in a separate
 * container is shown or hidden depending on the top back stack entry. The services-bound event
 * supplies the FoundationService and playbackService, and from them the device model, the popup
 * message listener and the dashboard observer are wired up; onPause removes them again and clears
 * foundationService, so device work only happens between a bind event and the next pause. The name
 * of the top screen is also mapped to a LauncherStatusDetail, which is sent to the device as
 * paired deactivate and activate calls. Permission, location, CDM association and direct source
 * change flows are handled alongside.
 */
package com.draratro.songpal.app.view.ev;

import android.Manifest;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageController;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageControllerListener;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeItem;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.funcselection.DashboardController.LauncherStatusDetail;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanelLoader;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.debug.DebugFunctionUtil;
import com.draratro.songpal.app.debug.DebugMenuFragment;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.eventbus.event.ControlReadyEvent;
import com.draratro.songpal.app.eventbus.event.DashboardReadyEvent;
import com.draratro.songpal.app.eventbus.event.DeviceSettingReadyEvent;
import com.draratro.songpal.app.eventbus.event.LostControlEvent;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.ReceiveTandemLauncherOffEvent;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.VolumeControlReadyEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DashboardModel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.protocol.tandem.data.TdmDirectSourceChangeInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItemIdentifier;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.storage.CDMPreference;
import com.draratro.songpal.app.util.AccessibilityUtil;
import com.draratro.songpal.app.util.AdFunctionsUtil;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.util.OverflowMenuUtil;
import com.draratro.songpal.app.util.SnackBarUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OverflowMenuListPopupWindow;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.VoiceSearchOpenListener;
import com.draratro.songpal.app.view.appsettings.AboutFragment;
import com.draratro.songpal.app.view.appsettings.AddAppsFragment;
import com.draratro.songpal.app.view.appsettings.AppSettingsEntranceFragment;
import com.draratro.songpal.app.view.appsettings.BluetoothOutputSettingFragment;
import com.draratro.songpal.app.view.appsettings.DisconnectDeviceDialogFragment;
import com.draratro.songpal.app.view.appsettings.LdacQualitySettingFragment;
import com.draratro.songpal.app.view.appsettings.LicenseInformationFragment;
import com.draratro.songpal.app.view.appsettings.PowerOffConfirmationDialogFragment;
import com.draratro.songpal.app.view.appsettings.ZonePowerFragment;
import com.draratro.songpal.app.view.concierge.HelpFragment;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.ev.player.miniplayer.EvMiniPlayerFragment;
import com.draratro.songpal.app.view.functions.ControlProtocolUtil;
import com.draratro.songpal.app.view.functions.LPEventHandler;
import com.draratro.songpal.app.view.functions.ParcelableFunctionSource;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.app.view.functions.cd.CdBrowseFragment;
import com.draratro.songpal.app.view.functions.devicesetting.EQSettingFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsBrowseFragment;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.app.view.functions.devicesetting.fwupdate.FwUpdateConfirmationFragment;
import com.draratro.songpal.app.view.functions.devicesetting.networksetting.WlanSettingExplanationFragment;
import com.draratro.songpal.app.view.functions.devicesetting.soundfield.SoundFieldSelectFragment;
import com.draratro.songpal.app.view.functions.devicesetting.timezone.TimeZoneSettingFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToFavoriteFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPAddTrackToPlaylistFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPBaseBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPFavoriteEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPKeywordSearchFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlayQueueFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditData;
import com.draratro.songpal.app.view.functions.localplayer.LPPlaylistEditFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPSongInfoFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPTabBrowseFragment;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.player.fullplayer.FullPlayerFragment;
import com.draratro.songpal.app.view.functions.usb.UsbBrowseFragment;
import com.draratro.songpal.app.view.information.InformationListActivity;
import com.draratro.songpal.app.view.information.InformationToUsersController;
import com.draratro.songpal.app.view.information.InformationToUsersDialogFragment;
import com.draratro.songpal.app.view.information.LdacInformationDialogFragment;
import com.draratro.songpal.app.view.information.UnableToGetCallback;
import com.draratro.songpal.app.view.questionnaire.QuestionnaireRedisplayAnnounceDialog;
import com.draratro.songpal.app.view.speech.SpeechRecognitionActivity;
import com.draratro.songpal.app.view.speech.VoiceSearchResultFragment;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenDetailStatus;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.UUID;

/**
 * Activity of the Dashboard for AUTOMOTIVE platform.
 */
public class AutomotiveControlActivity extends ScreenActivity implements KeyProvider,
        EvMiniPlayerFragment.VolumeControlDialogEventListener,
        VoiceSearchOpenListener,
        DevicePopupMessageControllerListener,
        DevicePopupFixedMessageDialogFragmentListener,
        PowerOffConfirmationDialogFragment.OnDialogAction,
        DisconnectDeviceDialogFragment.OnDialogAction,
        LdacInformationDialogFragment.OnLdacDialogActionListener,
        InformationToUsersDialogFragment.OnItuDialogActionListener,
        OverflowMenuUtil.OverflowMenuHandler,
        OkDialogFragment.Callback {
    private static final String TAG = "AutomotiveControlActivity";

    /**
     * Extra and argument key for the target device UUID. It is read from the launch intent,
     * written back when the intent is rebuilt after a direct source change, passed to speech
     * recognition and put into the full player arguments.
     */
    private static final String ARG_TARGET_DEVICE_UUID = "TARGET_DEVICE_UUID";
    /**
     * Bundle key for the playing function id as a string. It is read by the USB and CD browser
     * openers and written by onReceiveTandemLauncherOffEvent; switchToDashboardPanel writes the
     * same text as a literal, so the two agree only while this field keeps its initial value.
     */
    public static String playingFunctionIdKey = "playing_function_id";

    /**
     * Stays null when the launch intent carries no UUID extra; several openers and loggers check
     * for null before using it.
     */
    private DeviceId targetDeviceId;
    /**
     * Set by onSongPalServicesBound and set back to null at the end of onPause, so between a pause
     * and the next bind event every method that checks it returns early.
     */
    private FoundationService foundationService;
    /**
     * Cached device model taken from the first successful bind. Unlike foundationService it is not
     * cleared in onPause, and the popup and power callbacks dereference it without a null check.
     */
    private DeviceModel deviceModel;
    private DashboardBackStackChangeListener backStackChangeListener;
    private LPEventHandler lpEventHandler;

    private LPPlaylistEditData playlistEditData;
    /**
     * Back key consumers registered by fragments. Being a HashSet, the order in which
     * handleBackPress asks them is unspecified, and registering the same consumer twice keeps a
     * single entry.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();
    /**
     * True while the mini player's volume dialog is open. updateLauncherStatus then forces the
     * next detail to null, so the launcher status is deactivated for as long as the dialog shows;
     * the flag survives recreation through the saved state.
     */
    private boolean volumeControlShowing = false;
    /**
     * Makes sure the request-code-20 permission prompt is started at most once per activity
     * instance, including across recreation, from either onSongPalServicesBound or onConfirmed.
     */
    private boolean permissionRequested = false;

    private static final String ARG_KEY_SHOWING_VOLUME_CONTROL_DIALOG = "showing_volume_control_dialog";
    private static final String ARG_KEY_PERMISSION_REQUESTED_FLAG = "permission_requested_flag_key";
    private static final String ARG_KEY_MESSAGE_REPLY_SENT_FLAG = "message_reply_sent_flag_key";

    /**
     * Ensures that only one reply reaches the popup message controller: the first of onConfirmed
     * (accept), onDismissed (decline) or the decline in onPause sets it, and later paths skip
     * sending.
     */
    private boolean messageReplySent = false;

    /**
     * Keys are fragment class names plus the two pseudo keys "detail_sound" and "detail_setup"
     * used for settings subtrees. The map is set to null in onDestroy, which is why lookups check
     * it.
     */
    private HashMap<String, DashboardController.LauncherStatusDetail> launcherDetailMap;
    /**
     * Last detail sent as active. It is deactivated when the screen changes or on a non-rotation
     * pause, and it is saved as its screen detail code so that a rotation keeps it.
     */
    private DashboardController.LauncherStatusDetail currentLauncherDetail;
    private RemoteDeviceLog remoteDeviceLog;

    private static final String ARG_LAST_DETAIL_STATUS = "last_send_detail_key";

    /**
     * Voice search result transition recorded in onActivityResult. It is not posted there;
     * onSongPalServicesBound posts it later and clears this field.
     */
    private ScreenTransitionEvent pendingScreenTransition;
    /**
     * True only between onResume and onPause. Runnables posted from onSongPalServicesBound check
     * it and drop their work if the activity paused before they ran.
     */
    private boolean resumed = false;

    /**
     * Raised just before the whole back stack is popped for a full player or voice search screen,
     * and read and lowered by DashboardBackStackChangeListener.
     */
    private boolean backStackPopping = false;

    /**
     * Keeps a second location explanation dialog from being queued while one is pending;
     * onConfirmed clears it when the explanation is acknowledged.
     */
    private boolean locationExplanationShown = false;

    private SongPalToolbar toolbar;

    /**
     * Rebuilt on every onPrepareOptionsMenu call. The same list instance is handed to the overflow
     * popup and returned by getOverflowItems, so callers see later rebuilds.
     */
    private final List<MenuItem> overflowMenuItems = new ArrayList<>();

    private final UnableToGetCallback unableToGetCallback =
            message -> SpLog.debug(TAG, "onUnableToGet = " + message);

    /**
     * Acts only on the one-shot background-launch flag. When overlay drawing is not allowed, it
     * opens the system overlay permission screen for this package. The flag is then removed in
     * both cases, so later reads of this Intent object do not repeat the prompt.
     */
    private void handleLaunchedInBackground(Intent intent) {
        if (!intent.getBooleanExtra("com.draratro.songpal.internal.intent.extra.launched_dashboard_background", false)) {
            return;
        }

        if (!SongPal.canDrawOverlays()) {
            startActivity(new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
        }

        // Consume launch intent
        intent.removeExtra("com.draratro.songpal.internal.intent.extra.launched_dashboard_background");
    }

    /**
     * The caller's bundle must be non-null, because it is modified in place: the function source
     * is stored as a ParcelableFunctionSource, or as null, and the same bundle becomes the
     * browser's arguments. No tag is given to the replace, but the back stack entry is named after
     * the class, which is the name updateMiniPlayerVisibility and getCurrentScreenName compare
     * against.
     */
    private void openUsbBrowser(Bundle bundle, FunctionSource functionSource) {
        SpLog.debug(TAG, "openUsbBrowser()");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        bundle.putParcelable("function_source",
                functionSource == null ? null : new ParcelableFunctionSource(functionSource));

        // The browser receives the string stored under playingFunctionIdKey; when the caller left
        // it out, getString yields null.
        transaction.replace(
                R.id.container,
                UsbBrowseFragment.newInstance(targetDeviceId, bundle.getString(playingFunctionIdKey), bundle));
        transaction.addToBackStack(UsbBrowseFragment.class.getName());

        transaction.commit();
    }

    /**
     * Mirrors openUsbBrowser for the CD browser: the bundle is modified in place and must not be
     * null, and the entry name is the browser's class name so that the mini player stays visible
     * above it.
     */
    private void openCdBrowser(Bundle bundle, FunctionSource functionSource) {
        SpLog.debug(TAG, "openCdBrowser()");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        bundle.putParcelable("function_source",
                functionSource == null ? null : new ParcelableFunctionSource(functionSource));

        transaction.replace(
                R.id.container,
                CdBrowseFragment.newInstance(targetDeviceId, bundle.getString(playingFunctionIdKey), bundle));
        transaction.addToBackStack(CdBrowseFragment.class.getName());

        transaction.commit();
    }

    /**
     * With a SETTINGS_TYPE extra, a screen is chosen by display type and uses slide animations.
     * The back stack entry name starts as SettingsBrowseFragment's name and is overridden for each
     * specific screen, so that updateLauncherStatus can tell a settings tree from, for example,
     * the EQ screen. Without the extra, the shared settings tree is reset and the root browser
     * opens.
     */
    private void openSettings(Bundle bundle) {
        SpLog.debug(TAG, "openSettings()");

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        String backStackEntryName = SettingsBrowseFragment.class.getName();

        if (bundle.containsKey("SETTINGS_TYPE")) {
            TreeItem.DisplayType type = (TreeItem.DisplayType) bundle.getSerializable("SETTINGS_TYPE");
            transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
            switch (type) {
                case DIRECTORY:
                    transaction.replace(R.id.container, SettingsBrowseFragment.newInstance(targetDeviceId), SettingsBrowseFragment.class.getName());
                    break;
                case SOUND_FIELD_LIST:
                    transaction.replace(R.id.container, new SoundFieldSelectFragment(), SoundFieldSelectFragment.class.getName());
                    backStackEntryName = SoundFieldSelectFragment.class.getName();
                    break;
                case X_EQUALIZER_DIRECTORY:
                    transaction.replace(R.id.container, new EQSettingFragment(), EQSettingFragment.class.getName());
                    backStackEntryName = EQSettingFragment.class.getName();
                    break;
                case X_FW_UPDATE:
                    transaction.replace(R.id.container, FwUpdateConfirmationFragment.newInstance(targetDeviceId), FwUpdateConfirmationFragment.class.getName());
                    backStackEntryName = FwUpdateConfirmationFragment.class.getName();
                    break;
                case X_NETWORK_SETTING:
                    // On Android 12 and later the transaction built so far is abandoned: nothing
                    // is committed here, and requestLocationPermission decides whether the
                    // explanation screen or a permission dialog comes next.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The location permission is checked before the Wi-Fi setting explanation is shown
                        requestLocationPermission();
                        return;
                    } else {
                        transaction.replace(R.id.container, WlanSettingExplanationFragment.newInstance(targetDeviceId), WlanSettingExplanationFragment.class.getName());
                        backStackEntryName = WlanSettingExplanationFragment.class.getName();
                    }
                    break;
                case X_TIME_ZONE:
                    transaction.replace(R.id.container, new TimeZoneSettingFragment(), TimeZoneSettingFragment.class.getName());
                    backStackEntryName = TimeZoneSettingFragment.class.getName();
                    break;
                default:
                    break;
            }
        } else {
            // Resets the SettingsProvider singleton before the root browser opens.
            // updateLauncherStatus later reads the tree item from that singleton to choose between
            // the sound and setup launcher details.
            SettingsProvider.getInstance().clear();
            transaction.replace(R.id.container, SettingsBrowseFragment.newInstance(targetDeviceId), SettingsBrowseFragment.class.getName());
        }
        // For each branch that replaces a fragment, the entry name equals the tag given to the
        // replace, so a lookup by the top entry's name finds the fragment shown.
        transaction.addToBackStack(backStackEntryName);
        transaction.commit();
    }

    /**
     * These package-level static helpers take the activity explicitly and forward to its private
     * state. The listener, observer and runnables declared in this class use them instead of
     * touching the fields directly.
     */
    static boolean isBackStackPopping(AutomotiveControlActivity activity) {
        return activity.backStackPopping;
    }

    static void setBackStackPopping(AutomotiveControlActivity activity, boolean value) {
        activity.backStackPopping = value;
    }

    static boolean isResumed(AutomotiveControlActivity activity) {
        return activity.resumed;
    }

    static TdmDirectSourceChangeInfo getDirectSourceChangeInfo(AutomotiveControlActivity activity) {
        return activity.getPendingDirectSourceChange();
    }

    static void refreshDevicePopupMessage(AutomotiveControlActivity activity) {
        activity.updateDevicePopupMessage();
    }

    static void showDevicePopupMessageFromUi(AutomotiveControlActivity activity, String message) {
        activity.showDevicePopupMessage(message);
    }

    /**
     * Dismisses the device popup message dialog if one exists under the shared
     * "MessageDialogFragment" tag. Nothing happens when there is none or when another fragment
     * type holds that tag.
     */
    private void updateDevicePopupMessage() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("MessageDialogFragment");

        if (dialog instanceof DevicePopupMessageDialogFragment) {
            ((DevicePopupMessageDialogFragment) dialog).dismiss();
        }
    }

    /**
     * Looks up the same tag used by updateDevicePopupMessage, so a message arriving while a dialog
     * is open replaces that dialog's text instead of creating a second one.
     */
    private void showDevicePopupMessage(String message) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment dialog = fm.findFragmentByTag("MessageDialogFragment");

        if (dialog instanceof DevicePopupMessageDialogFragment) {
            // Prevent 2 dialogs from appearing at the same time.
            ((DevicePopupMessageDialogFragment) dialog).updateMessage(message);
        } else {
            DevicePopupMessageDialogFragment.newInstance(message)
                    .show(fm, "MessageDialogFragment");
        }
    }

    static void handleDirectSourceChange(AutomotiveControlActivity activity, TdmDirectSourceChangeInfo info) {
        activity.switchToDashboardPanel(info);
    }

    static void handleNavigationBack(AutomotiveControlActivity activity) {
        activity.handleBackPress();
    }

    static void updateNavigationState(AutomotiveControlActivity activity) {
        activity.updateMiniPlayerVisibility();
    }

    static void refreshLauncherStatus(AutomotiveControlActivity activity) {
        activity.updateLauncherStatus();
    }

    static void reloadInformationToUsers(AutomotiveControlActivity activity) {
        activity.loadInformationToUsers();
    }

    static void addMiniPlayerFragmentOnUi(AutomotiveControlActivity activity) {
        activity.addMiniPlayerFragment();
    }

    static FoundationService getFoundationService(AutomotiveControlActivity activity) {
        return activity.foundationService;
    }

    /**
     * Registered in onResume and removed in onPause and onDestroy, so responses only arrive while
     * the screen is in the foreground. Each response first refreshes the menu, because
     * onPrepareOptionsMenu picks the badged overflow icon from
     * InformationToUsersController.hasContents().
     */
    private final ItuRequestListener ituRequestListener = new ItuRequestListener() {
        @Override
        public void onResponse(boolean newArticleExists, boolean existUnreadArticle) {
            InformationToUsersController.getInstance().logSummaries();
            supportInvalidateOptionsMenu();

            if (newArticleExists) {
                SpLog.debug(TAG, "ItuRequestListener onRequestCompleted : hasNewInfo");
            }
            if (existUnreadArticle) {
                SpLog.debug(TAG, "ItuRequestListener onRequestCompleted : hasUnreadInfo");
                // The popup is shown only when the controller asks for one, the screen is resumed
                // and a FoundationService is bound, because the dialog's arguments are built from
                // that service.
                if (InformationToUsersController.getInstance().isPopUpInfoNeeded() &&
                        AutomotiveControlActivity.this.isScreenResumed() &&
                        getFoundationService(AutomotiveControlActivity.this) != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    String tag = InformationToUsersDialogFragment.TAG;
                    DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(tag);
                    // Any dialog already under the tag is dismissed first, so a repeated response
                    // ends up with a single information dialog.
                    if (dialogFragment != null) {
                        dialogFragment.dismiss();
                    }
                    InformationToUsersDialogFragment
                            .newInstance(AdFunctionsUtil.getCapabilityNames(getFoundationService(AutomotiveControlActivity.this)),
                                    AdFunctionsUtil.getDeviceCapabilityMap(getFoundationService(AutomotiveControlActivity.this)))
                            .show(getSupportFragmentManager(), tag);
                }
            }
        }

        @Override
        public void onRequestError(final AdRequestError reason) {
            SpLog.debug(TAG, "onLoadError() error = " + reason);
            if (playbackService != null) {
                showLdacInformation(AutomotiveControlActivity.this, playbackService);
            }
        }
    };

    @Subscribe
    public void onLostControlDevice(LostControlEvent event) {
        if (event.getDeviceId().equals(targetDeviceId)) {
            finishWithTransition();
        }
    }

    /**
     * Must run after toolbar is found in onCreate. The navigation icon logs its own UI part and
     * then takes the same path as the hardware back key, so key consumers get the first chance to
     * handle it.
     */
    private void setupToolbar() {
        toolbar.showNavigationIcon();
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_background));
        SongPalToolbar.setActivityTitleText(this, DeviceUtil.getModelName(deviceModel));

        toolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                LoggerWrapper.logBranchUiPartClicked(targetDeviceId, AlUiPart.ACTION_BAR_BACK);
                handleNavigationBack(AutomotiveControlActivity.this);
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * The tag check makes repeated calls harmless: onSongPalServicesBound and showMiniPlayer may
     * both call it. The mini player is never added to the back stack, so pops do not remove it and
     * it is not counted in getBackStackEntryCount.
     */
    private void addMiniPlayerFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.findFragmentByTag(EvMiniPlayerFragment.class.getName()) != null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        EvMiniPlayerFragment fragment = EvMiniPlayerFragment.newInstance(targetDeviceId);
        transaction.replace(R.id.mini_player_container, fragment, EvMiniPlayerFragment.class.getName());
        transaction.commit();
    }

    /**
     * The menu is invalidated first, so it is rebuilt even when the method returns early. With an
     * empty back stack the mini player is shown. Otherwise the top entry's name decides: it stays
     * visible over the USB and CD browsers, the local player tab browser, keyword search and any
     * other LPBaseBrowseFragment, and is hidden over everything else, including
     * LPPlayQueueFragment.
     */
    private void updateMiniPlayerVisibility() {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        Fragment miniPlayer = getSupportFragmentManager().findFragmentByTag(EvMiniPlayerFragment.class.getName());

        supportInvalidateOptionsMenu();

        if (count == 0) {
            if (miniPlayer != null) getSupportFragmentManager().beginTransaction().show(miniPlayer).commit();
        } else {
            FragmentManager manager = getSupportFragmentManager();
            String topFragName = manager.getBackStackEntryAt(count - 1).getName();
            Fragment topFrag = getSupportFragmentManager().findFragmentByTag(topFragName);

            // A null entry name cannot be compared, and without a mini player there is nothing to
            // toggle, so both cases leave the current visibility as it is.
            if (topFragName == null || miniPlayer == null)
                return;

            ((EvMiniPlayerFragment) miniPlayer).updateView();

            // Worked example: for a top entry named after LPPlayQueueFragment, the four "not
            // equal" tests are true and the play queue test is true, so the mini player is hidden
            // even if the queue fragment is an LPBaseBrowseFragment. For UsbBrowseFragment the
            // first test is false and it is shown.
            if (!topFragName.equals(UsbBrowseFragment.class.getName())
                    && !topFragName.equals(CdBrowseFragment.class.getName())
                    && !topFragName.equals(LPTabBrowseFragment.class.getName())
                    && !topFragName.equals(LPKeywordSearchFragment.class.getName())
                    && (topFragName.equals(LPPlayQueueFragment.class.getName())
                    || !(topFrag instanceof LPBaseBrowseFragment))
            ) {
                getSupportFragmentManager().beginTransaction().hide(miniPlayer).commit();
            } else {
                getSupportFragmentManager().beginTransaction().show(miniPlayer).commit();
            }
        }
    }

    /**
     * Maps each ScreenId to its opener. Every playback source id leads to the full player together
     * with the event's function source and bitmap. Any other ScreenId is ignored because the
     * switch has no default.
     */
    private void onScreenTransitionRequested(ScreenTransitionEvent event) {
        ScreenId dest = event.getScreenId();
        Bundle args = event.getBundle();
        SpLog.debug(TAG, "transit to " + dest);
        switch (dest) {
            case SETTINGS:
                openSettings(args);
                break;
            case USB:
            case CD:
            case DISC:
            case PLAYER:
            case AUDIO_IN:
            case USB_DAC:
            case AM:
            case FM:
            case TUNER:
            case DAB:
            case SXM:
            case BT_AUDIO:
            case USB_A_INPUT:
            case BT_PHONE:
            case TA:
            case ALARM:
            case TEL_INTERRUPT:
            case SOURCE_OFF:
                openFullPlayer(args, event.getFunctionSource(), event.getBitmap());
                break;
            case USB_BROWSER:
                openUsbBrowser(args, event.getFunctionSource());
                break;
            case CD_BROWSER:
                openCdBrowser(args, event.getFunctionSource());
                break;
            case VOICE_SEARCH_RESULT:
                openVoiceSearchResult(args);
                break;
            case LOCAL_PLAYER_BROWSER:
                openLocalPlayerBrowser(args);
                break;
        }
    }

    /**
     * Closes the options menu before opening the screen; the entry name is the class name, which
     * initLauncherDetailMap maps to MENU_SCREEN.
     */
    private void openAddApps() {
        closeOptionsMenu();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AddAppsFragment fragment = new AddAppsFragment();
        transaction.replace(R.id.container, fragment, AddAppsFragment.class.getName());
        transaction.addToBackStack(AddAppsFragment.class.getName());
        transaction.commit();
    }

    /**
     * The local deviceModel shadows the field. It stays null when the service is not bound, for
     * example after onPause and before the next bind event, and the settings fragment is then
     * created without a model.
     */
    private void openAppSettings() {
        closeOptionsMenu();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DeviceModel deviceModel = null;
        if (foundationService != null) {
            deviceModel = foundationService.getDeviceModel(targetDeviceId);
        }
        AppSettingsEntranceFragment fragment = AppSettingsEntranceFragment.newInstance(deviceModel);
        transaction.replace(R.id.container, fragment, AppSettingsEntranceFragment.class.getName());
        transaction.addToBackStack(AppSettingsEntranceFragment.class.getName());
        transaction.commit();
    }

    /**
     * App information opens as a separate activity rather than a fragment, so it does not affect
     * the back stack, the mini player or the launcher status of this screen.
     */
    private void openInformationList() {
        closeOptionsMenu();
        Intent intent = new Intent(this, InformationListActivity.class);
        intent.putExtra("EXTRA_IS_AUTOMOTIVE", true);
        startActivity(intent);
    }

    /**
     * Animation is first suppressed on any settings browser so that it does not play its exit
     * animation during a multi-step pop. popBackStack only queues the pop, so the count stays the
     * same during the loop and one pop is queued per entry; for example, 3 entries queue 3 pops.
     * executePendingTransactions then applies them at once, which leaves the function list,
     * committed without a back stack entry.
     */
    private void returnToDashboard() {
        FragmentManager manager = getSupportFragmentManager();

        List<Fragment> fragmentList = manager.getFragments();
        for(Fragment f: fragmentList){
            if (f instanceof SettingsBrowseFragment) {
                SettingsBrowseFragment fragment = (SettingsBrowseFragment) f;
                fragment.setAnimationSuppressed(true);
            }
        }

        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            manager.popBackStack();
        }
        manager.executePendingTransactions();
    }

    /**
     * Does nothing without a target device. The debug screen receives playbackService, which may
     * still be null if no bind event has arrived.
     */
    private void openDebugMenu() {
        closeOptionsMenu();

        if (targetDeviceId == null) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DebugMenuFragment fragment = DebugMenuFragment.newInstanceForDevice(targetDeviceId);
        fragment.setPlaybackService(playbackService);
        transaction.replace(R.id.container, fragment, DebugMenuFragment.class.getName());
        transaction.addToBackStack(DebugMenuFragment.class.getName());
        transaction.commit();
    }

    /**
     * True when the pending configuration change includes neither orientation nor UI mode. This is
     * also the case on a plain pause, where getChangingConfigurations reports no change. For a
     * rotation it is false, and onPause keeps the popup dialog.
     */
    private boolean isConfigurationChangeIgnored() {
        final int configChanges = getChangingConfigurations();
        return !hasFlag(configChanges, ActivityInfo.CONFIG_ORIENTATION) &&
                !hasFlag(configChanges, ActivityInfo.CONFIG_UI_MODE);
    }

    /**
     * True only if every bit of flag is set in value.
     */
    private static boolean hasFlag(int value, int flag) {
        return (value & flag) == flag;
    }

    /**
     * The whole back stack is popped inclusive of its first entry, so the full player always sits
     * directly above the function list. backStackPopping is raised so the back stack listener
     * skips its launcher refresh for that pop. Both the pop and this commit are queued, and the
     * pop was queued first, so it runs first.
     */
    private void openFullPlayer(Bundle args, FunctionSource functionSource, Bitmap thumbnail) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (manager.getBackStackEntryCount() > 0) {
            backStackPopping = true;
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // Null arguments are replaced with an empty bundle so the device UUID and the function
        // source can still be attached; a null function source is stored as null.
        if (args == null) {
            args = new Bundle();
        }
        if (targetDeviceId != null) {
            args.putSerializable(ARG_TARGET_DEVICE_UUID, targetDeviceId.getUuid());
        }
        args.putParcelable("function_source",
                functionSource == null ? null : new ParcelableFunctionSource(functionSource));
        transaction.replace(R.id.container, FullPlayerFragment.newInstance(args, thumbnail), FullPlayerFragment.class.getName());
        transaction.addToBackStack(FullPlayerFragment.class.getName());
        transaction.commit();
    }

    /**
     * Clears the back stack the same way openFullPlayer does, then shows the result for the
     * keyword from the bundle. The bundle must not be null; onActivityResult builds it with the
     * keyword.
     */
    private void openVoiceSearchResult(Bundle bundle) {
        SpLog.debug(TAG, "openVoiceSearchResult()");

        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0) {
            backStackPopping = true;
            manager.popBackStack(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        String fragTag = VoiceSearchResultFragment.class.getName();
        String keyword = bundle.getString("BUNDLE_KEY_VOICE_SEARCH_KEYWORD");
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, VoiceSearchResultFragment.newInstance(targetDeviceId, keyword), fragTag);
        transaction.addToBackStack(fragTag);
        transaction.commit();
    }

    /**
     * Matches the intent's byte source id against each Tandem panel's type code and the int number
     * against its function id; both extras default to 0 when absent. The first matching panel is
     * selected through the dashboard controller. Panels that are not Tandem panels are skipped,
     * and with no match nothing happens. It reads the deviceModel field, which
     * onSongPalServicesBound has set before calling it.
     */
    private void handleDirectSourceIntent() {
        final List<DashboardPanel> panelList = deviceModel.getDashboardModel().getPanels();
        final byte functionId = getIntent().getByteExtra("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_SOURCE_ID_KEY", (byte) 0);
        final int screenId = getIntent().getIntExtra("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_SOURCE_NUMBER_KEY", 0);

        for (DashboardPanel panel : panelList) {
            if (!(panel instanceof TdmDashboardPanel)) {
                continue;
            }

            TdmDashboardPanel tdmPanel = (TdmDashboardPanel) panel;
            TdmFunction tdmFunction = tdmPanel.getFunction();

            if (tdmFunction.getTypeCode() == functionId &&
                    tdmFunction.getFunctionId() == screenId) {
                deviceModel.getControllers().getDashboardController().selectPanel(panel);
                return;
            }
        }
    }

    /**
     * Opens the local player tab browser above the current screen. Unlike the full player, it
     * keeps the existing back stack.
     */
    public void openLocalPlayerBrowser(Bundle args) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LPTabBrowseFragment lpTabBrowseFragment = LPTabBrowseFragment.newInstance(targetDeviceId);
        transaction.replace(R.id.container, lpTabBrowseFragment, LPTabBrowseFragment.class.getName());
        transaction.addToBackStack(LPTabBrowseFragment.class.getName());
        transaction.commit();
    }

    /**
     * Until the device model is known the superclass decides; after that, the EULA and privacy
     * policy configuration is loaded only while the TANDEM_BT protocol is connected.
     */
    @Override
    protected boolean shouldLoadEulaPpConf() {
        if (deviceModel == null) {
            return super.shouldLoadEulaPpConf();
        }
        return deviceModel.isProtocolConnected(Protocol.TANDEM_BT);
    }

    /**
     * An uninitialized application makes the activity remove fragments that are not on the back
     * stack and finish before any layout is set. Otherwise the toolbar is set up and the launcher
     * map is filled before the back stack listener is registered, because that listener refreshes
     * the launcher status from the map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        final FragmentManager manager = getSupportFragmentManager();

        final SongPal application = (SongPal) getApplication();
        if (!application.isInitialized()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }

        setContentView(R.layout.activity_automotive_control);
        toolbar = findViewById(R.id.toolbar);

        Intent launchingIntent = getIntent();

        // The instanceof test covers both a missing extra and one of another type, leaving
        // targetDeviceId null instead of throwing.
        Object deviceIdArg = launchingIntent.getSerializableExtra(ARG_TARGET_DEVICE_UUID);
        if (deviceIdArg instanceof UUID) {
            targetDeviceId = DeviceId.of((UUID) deviceIdArg);
        }

        // On recreation the FragmentManager restores the function list itself. It is committed
        // without addToBackStack, so an empty back stack means the function list is the visible
        // screen.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = manager.beginTransaction();
            AutomotiveFunctionListFragment f = AutomotiveFunctionListFragment.newInstance(targetDeviceId);
            transaction.replace(R.id.container, f, AutomotiveFunctionListFragment.class.getName());
            transaction.commit();
        }

        setupToolbar();

        launcherDetailMap = new HashMap<>();
        initLauncherDetailMap();
        backStackChangeListener = new DashboardBackStackChangeListener();
        getSupportFragmentManager().addOnBackStackChangedListener(backStackChangeListener);

        // The handler is only created here; onResume registers it and onPause unregisters it.
        lpEventHandler = new LPEventHandler(this);

        handleLaunchedInBackground(launchingIntent);
    }

    /**
     * Undoes what onCreate registered and removes the information listener. launcherDetailMap is
     * set to null, so any later updateLauncherStatus lookups are skipped by their null checks.
     */
    @Override
    protected void onDestroy() {
        ((SongPal) getApplication()).onControlActivityDestroyed();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackChangeListener);
        InformationToUsersController.getInstance().removeRequestListener(ituRequestListener);
        backStackChangeListener = null;
        launcherDetailMap = null;
        super.onDestroy();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        foundationService = event.getFoundationService();

        if (foundationService == null) {
            return;
        }

        playbackService = event.getPlaybackService();

        // On a fresh creation the information request starts here, unless an information dialog
        // already exists under its tag; a recreated activity does not request it again.
        if (!isRecreated() && !isInformationDialogShowing()) {
            loadInformationToUsers();
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);

        if (deviceModel == null) {
            SpLog.error(TAG, "Target device is disconnected.");
            finishWithTransition();
            return;
        } else {
            this.deviceModel = deviceModel;
            Intent intent = getIntent();

            final boolean requested = intent.getBooleanExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", false);
            // The first bind requests the request-code-20 permissions only for a normal launch
            // with no device popup pending. When a popup is pending, onConfirmed makes the request
            // after the user accepts.
            if (!requested && !this.deviceModel.hasDevicePopupMessage() && !permissionRequested) {
                EvPermissionUtil.requestPermissions(this, 20);
                permissionRequested = true;
            }

            // create tracer
            if (remoteDeviceLog == null) {
                remoteDeviceLog = new RemoteDeviceLog(deviceModel.getDevice());
                // Tracking Ready event on features which are implemented.
                remoteDeviceLog.onFeatureSetupBegun();
                Protocol protocol = ControlProtocolUtil.getVolumeProtocol(deviceModel);
                if (protocol != null) {
                    remoteDeviceLog.onFeatureSetupFinished(AlFeature.VOLUME, AlProtocol.fromProtocol(protocol));
                }
                protocol = ControlProtocolUtil.getFunctionSourceProtocol(deviceModel);
                if (protocol != null && protocol != Protocol.UPNP) {
                    remoteDeviceLog.onFeatureSetupFinished(AlFeature.FUNC_SOURCES, AlProtocol.fromProtocol(protocol));
                }
                protocol = ControlProtocolUtil.getSettingsProtocol(deviceModel);
                if (protocol != null) {
                    remoteDeviceLog.onFeatureSetupFinished(AlFeature.SETTINGS, AlProtocol.fromProtocol(protocol));
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addMiniPlayerFragmentOnUi(AutomotiveControlActivity.this);
            }
        });

        // Paired with deleteObserver in onPause, so direct source changes on the dashboard are
        // only followed between this bind and the next pause.
        deviceModel.getDashboardModel().addObserver(dashboardObserver);

        deviceModel.getPlayerModel().getThumbnailInfo().update();

        DevicePopupMessageController devicePopupMsgController
                = deviceModel.getControllers().getDevicePopupMessageController();
        devicePopupMsgController.addListener(this);
        // A popup left pending is cleared before showing starts. If no popup is shown,
        // onPopupDismissed runs so that any stale popup dialog is refreshed.
        if (devicePopupMsgController.isPending()) {
            devicePopupMsgController.clearPopup();
        }
        if (!devicePopupMsgController.isShown()) {
            // Dismiss case for checking message display state.
            onPopupDismissed();
        }

        // A direct source change already stored on the dashboard model is consumed now, because
        // the observer registered above only reacts to later updates.
        onDirectSourceChangeRequest();

        // Process tasks after viewing UI.
        final String action = getIntent().getAction();
        // The branches for no action and for any other action behave the same: a voice search
        // result waiting from onActivityResult is posted on the bus; otherwise the launcher status
        // is refreshed. Both are posted to a Handler and dropped if the activity paused before
        // they run.
        if (action == null) {
            if (pendingScreenTransition != null) {
                final ScreenTransitionEvent e = pendingScreenTransition;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed(AutomotiveControlActivity.this)) {
                            return;
                        }
                        BusProvider.getBus().post(e);
                    }
                });
                pendingScreenTransition = null;
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed(AutomotiveControlActivity.this)) {
                            return;
                        }
                        refreshLauncherStatus(AutomotiveControlActivity.this);
                    }
                });
            }
        } else if (action.equals("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_REQUEST")) {
            // The panel is selected from the intent extras. The intent is then replaced with a
            // plain one carrying only the device UUID, so a later bind event does not apply the
            // same source change again.
            handleDirectSourceIntent();
            // Clear action for next launch.
            Intent intent = (new Intent(getApplicationContext(), AutomotiveControlActivity.class));
            if (targetDeviceId != null) {
                intent.putExtra(ARG_TARGET_DEVICE_UUID, targetDeviceId.getUuid());
            }
            setIntent(intent);
        } else {
            if (pendingScreenTransition != null) {
                final ScreenTransitionEvent e = pendingScreenTransition;
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed(AutomotiveControlActivity.this)) {
                            return;
                        }
                        BusProvider.getBus().post(e);
                    }
                });
                pendingScreenTransition = null;
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isResumed(AutomotiveControlActivity.this)) {
                            return;
                        }
                        refreshLauncherStatus(AutomotiveControlActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Screens that are missing from the map resolve to null in updateLauncherStatus, which leaves
     * no status active. For example, AboutFragment maps to MENU_SCREEN, while FullPlayerFragment
     * has no entry. The two literal keys are picked by setting assortment, not by screen name.
     */
    private void initLauncherDetailMap() {
        launcherDetailMap.put(AutomotiveFunctionListFragment.class.getName(), LauncherStatusDetail.TOP_SCREEN);
        launcherDetailMap.put(AboutFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);
        launcherDetailMap.put(HelpFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);
        launcherDetailMap.put(ZonePowerFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);

        launcherDetailMap.put(AppSettingsEntranceFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);
        launcherDetailMap.put(AddAppsFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);
        launcherDetailMap.put(LicenseInformationFragment.class.getName(), LauncherStatusDetail.MENU_SCREEN);

        launcherDetailMap.put(EQSettingFragment.class.getName(), LauncherStatusDetail.SOUND_SCREEN);
        launcherDetailMap.put("detail_sound", LauncherStatusDetail.SOUND_SCREEN);
        launcherDetailMap.put("detail_setup", LauncherStatusDetail.SETUP_SCREEN);
    }

    @Subscribe
    public void onNewProtocolReady(ProtocolReadyEvent event) {
        if (!event.getDeviceId().equals(targetDeviceId)) return;

        EulaPpConfLoader.shouldShowEula();
    }

    @Subscribe
    public void onVolumeControlReady(VolumeControlReadyEvent event) {
        logFeatureReady(AlFeature.VOLUME, event);
    }

    @Subscribe
    public void onDashboardReady(DashboardReadyEvent event) {
        if (event.getProtocol() != Protocol.UPNP) {
            logFeatureReady(AlFeature.FUNC_SOURCES, event);
        }
    }

    @Subscribe
    public void onDeviceSettingsReady(DeviceSettingReadyEvent event) {
        logFeatureReady(AlFeature.SETTINGS, event);
    }

    /**
     * Does nothing until a bind event has set deviceModel and created the log, or when the event
     * concerns another device.
     */
    private void logFeatureReady(AlFeature feature, ControlReadyEvent event) {
        if (deviceModel != null && event.getDeviceId().equals(deviceModel.getDevice().getId()) && remoteDeviceLog != null) {
            remoteDeviceLog.onFeatureSetupFinished(feature, AlProtocol.fromProtocol(event.getProtocol()));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoggerWrapper.setTargetDeviceId(targetDeviceId);
    }

    @Override
    protected void onStop() {
        SongPal currentApplication = SongPal.getInstance();
        currentApplication.onControlActivityStopped();
        LoggerWrapper.clearTargetDevice();
        super.onStop();
    }

    @Override
    protected void onResume() {
        resumed = true;

        BusProvider.getBus().register(this);
        super.onResume();

        if (lpEventHandler != null) {
            lpEventHandler.register();
        }

        InformationToUsersController.getInstance().setRequestListener(ituRequestListener);
        supportInvalidateOptionsMenu();

        if (Build.VERSION.SDK_INT >= 36) {
            if (getSupportFragmentManager().findFragmentByTag("cdm_association_exp_dialog") == null) {
                if (foundationService != null && foundationService.getDeviceModel(targetDeviceId) != null) {
                    if (playbackService != null && !playbackService.getBluetoothAddress().isEmpty()) {
                        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
                        if (deviceModel != null && !DeviceUtil.hasCdmAssociation(deviceModel.getDevice())) {
                            // The address is upper-cased here, and the same upper-cased form is
                            // passed to requestCdmAssociation and stored, so lookups and records
                            // use one spelling.
                            if (!CDMPreference.isAssociationShowed(playbackService.getBluetoothAddress().toUpperCase())) {
                                showCdmAssociationConfirm();
                            }
                        }
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (getSupportFragmentManager().findFragmentByTag("cdm_association_exp_dialog") == null) {
                if (foundationService != null && foundationService.getDeviceModel(targetDeviceId) != null) {
                    if (playbackService != null && !playbackService.getBluetoothAddress().isEmpty() && playbackService.isBluetoothConnected()) {
                        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
                        if (deviceModel != null && !DeviceUtil.hasCdmAssociation(deviceModel.getDevice())) {
                            if (!CDMPreference.isAssociationShowed(playbackService.getBluetoothAddress().toUpperCase())) {
                                showCdmAssociationConfirm();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Used to offer power-off in the overflow only when a model is cached and its device reports
     * at least one protocol.
     */
    private boolean isDeviceReachable() {
        return deviceModel != null && deviceModel.getDevice().hasProtocols();
    }

    @Override
    protected void onFragmentPopped() {
        super.onFragmentPopped();
        updateMiniPlayerVisibility();
    }

    @Override
    protected void onPause() {
        resumed = false;

        BusProvider.getBus().unregister(this);
        InformationToUsersController.getInstance().removeRequestListener(ituRequestListener);
        super.onPause();

        if (lpEventHandler != null) {
            lpEventHandler.unregister();
        }

        if (isConfigurationChangeIgnored()) {
            updateDevicePopupMessage();
        }

        if (foundationService == null) {
            return;
        }

        final DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);

        final int configChanges = getChangingConfigurations();
        // "finishing" is simply the opposite of a rotation: it is also true for a plain pause. The
        // fixed message dialog is then dismissed, and if no reply has been sent, a decline is sent
        // once.
        final boolean finishing = (configChanges & ActivityInfo.CONFIG_ORIENTATION) != ActivityInfo.CONFIG_ORIENTATION;

        if (finishing) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("FIXED_MESSAGE_DIALOG");
            if (f instanceof DevicePopupFixedMessageDialogFragment) {
                DevicePopupFixedMessageDialogFragment dialog = (DevicePopupFixedMessageDialogFragment) f;
                dialog.dismiss();
                if (!messageReplySent && deviceModel != null) {
                    deviceModel.getControllers().getDevicePopupMessageController().declineIfUnreplied();
                    messageReplySent = true;
                }
            }
        }

        // Undoes the observer and listener registrations made in onSongPalServicesBound; the next
        // bind event adds them again.
        if (deviceModel != null) {
            deviceModel.getDashboardModel().deleteObserver(dashboardObserver);
            deviceModel.getControllers().getDevicePopupMessageController().removeListener(this);
        }

        final boolean isScreenRotated = (configChanges & ActivityInfo.CONFIG_ORIENTATION) ==
                ActivityInfo.CONFIG_ORIENTATION;

        // The launcher status is not cleared when the screen is rotated.
        if (currentLauncherDetail != null && !isScreenRotated) {
            setLauncherStatus(currentLauncherDetail, false);
            currentLauncherDetail = null;
        }

        foundationService = null;
    }

    @Subscribe
    public void onReceiveTandemLauncherOffEvent(ReceiveTandemLauncherOffEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        final String dashboardScreenName = AutomotiveFunctionListFragment.class.getName();
        if (manager.findFragmentByTag(dashboardScreenName) == null) {
            return;
        }

        if (foundationService == null) {
            return;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (deviceModel == null) {
            return;
        }

        PlayerModel current = deviceModel.getPlayerModel();
        FunctionSource functionSource = current.getFunctionSource();
        if (functionSource.getType() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(playingFunctionIdKey, String.valueOf(current.getTandemPlayerModel().getFunctionId()));
            // The event is handled by this same activity through
            // onDashboardPanelTransitionRequest, since the activity is registered on the bus while
            // resumed.
            BusProvider.getBus().post(new ScreenTransitionEvent(functionSource, bundle));
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(ARG_KEY_SHOWING_VOLUME_CONTROL_DIALOG, volumeControlShowing);
        outState.putBoolean(ARG_KEY_PERMISSION_REQUESTED_FLAG, permissionRequested);
        outState.putBoolean(ARG_KEY_MESSAGE_REPLY_SENT_FLAG, messageReplySent);
        if (currentLauncherDetail != null) {
            outState.putInt(ARG_LAST_DETAIL_STATUS,
                    currentLauncherDetail.getScreenDetail().getCode());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        volumeControlShowing = savedInstanceState.getBoolean(ARG_KEY_SHOWING_VOLUME_CONTROL_DIALOG);
        permissionRequested = savedInstanceState.getBoolean(ARG_KEY_PERMISSION_REQUESTED_FLAG, false);
        messageReplySent = savedInstanceState.getBoolean(ARG_KEY_MESSAGE_REPLY_SENT_FLAG, false);

        int detailCode = savedInstanceState.getInt(ARG_LAST_DETAIL_STATUS, -1);
        if (detailCode == -1) {
            currentLauncherDetail = null;
        } else {
            currentLauncherDetail =
                    LauncherStatusDetail.fromScreenDetail(ScreenDetailStatus.fromCode((byte) detailCode));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFragmentShowing(VoiceSearchResultFragment.class.getName())) {
            return false;
        }

        if (hasSubScreenShowing()) {
            return true;
        }

        getMenuInflater().inflate(R.menu.automotive_control, menu);

        boolean isRootBrowserShowing = isFunctionListVisible();
        if (!isRootBrowserShowing) {
            getMenuInflater().inflate(R.menu.automotive_control_extra, menu);
        }

        return true;
    }

    /**
     * True when a debug screen is shown or any listed app-settings or local player editing screen
     * is visible. These screens supply their own toolbar content, so no dashboard menu is added
     * over them.
     */
    private boolean hasSubScreenShowing() {
        if (DebugFunctionUtil.isDebugFragmentShown(this)) {
            return true;
        }

        return isFragmentShowing(AppSettingsEntranceFragment.class.getName()) ||
                isFragmentShowing(BluetoothOutputSettingFragment.class.getName()) ||
                isFragmentShowing(LdacQualitySettingFragment.class.getName()) ||
                isFragmentShowing(AboutFragment.class.getName()) ||
                isFragmentShowing(AddAppsFragment.class.getName()) ||
                isFragmentShowing(HelpFragment.class.getName()) ||
                isFragmentShowing(LicenseInformationFragment.class.getName()) ||
                isFragmentShowing(LPPlaylistEditFragment.class.getName()) ||
                isFragmentShowing(LPFavoriteEditFragment.class.getName()) ||
                isFragmentShowing(LPAddTrackToPlaylistFragment.class.getName()) ||
                isFragmentShowing(LPAddTrackToFavoriteFragment.class.getName()) ||
                isFragmentShowing(LPKeywordSearchFragment.class.getName()) ||
                isFragmentShowing(LPPlayQueueFragment.class.getName()) ||
                isFragmentShowing(LPSongInfoFragment.class.getName());
    }

    /**
     * Lookup is by tag, so fragments added without a tag never match, and a fragment that is found
     * but hidden or detached counts as not showing.
     */
    private boolean isFragmentShowing(String fragmentName) {
        Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(fragmentName);
        return targetFragment != null && targetFragment.isVisible();
    }

    /**
     * False when no fragment has the function list tag; otherwise reflects whether it is currently
     * visible.
     */
    private boolean isFunctionListVisible() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String automotiveFunctionListFragmentName = AutomotiveFunctionListFragment.class.getName();
        if (fragmentManager.findFragmentByTag(automotiveFunctionListFragmentName) != null) {
            return fragmentManager.findFragmentByTag(automotiveFunctionListFragmentName).isVisible();
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        LoggerWrapper.logBranchUiPartClicked(targetDeviceId, AlUiPart.BACK_KEY);
        handleBackPress();
    }

    /**
     * The first key consumer that returns true ends the handling. Otherwise the back stack of
     * getFragmentManager() is popped when it has entries, and default back handling runs when it
     * is empty.
     */
    private void handleBackPress() {
        if (keyConsumers != null) {
            for (KeyConsumer consumer : keyConsumers) {
                if (consumer.consumeKey()) {
                    return;
                }
            }
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void removeKeyConsumer(KeyConsumer consumer) {
        keyConsumers.remove(consumer);
    }

    @Override
    public void addKeyConsumer(KeyConsumer consumer) {
        keyConsumers.add(consumer);
    }

    /**
     * Opening or closing the volume dialog flips the flag and recomputes the launcher status,
     * which is deactivated while the dialog is open and restored after it closes.
     */
    @Override
    public void onVolumeDialogShown() {
        volumeControlShowing = true;
        updateLauncherStatus();
    }

    @Override
    public void onVolumeDialogDismissed() {
        volumeControlShowing = false;
        updateLauncherStatus();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        overflowMenuItems.clear();

        MenuItem item;
        for (int i = 0; i < menu.size(); i++) {
            item = menu.getItem(i);
            final int groupId = item.getGroupId();
            if (groupId == R.id.group_overflow) {
                overflowMenuItems.add(item);
            } else if (groupId == R.id.group_device) {
                int itemId = item.getItemId();
                if (itemId == R.id.menu_voice_search) {
                    overflowMenuItems.add(item);
                } else if (itemId == R.id.menu_power_off) {
                    if (isDeviceReachable()) {
                        overflowMenuItems.add(item);
                    }
                } else if (itemId == R.id.menu_disconnect) {
                    overflowMenuItems.add(item);
                }
            } else if (groupId != R.id.group_action && item.getItemId() == R.id.menu_overflow) {
                final StringBuilder contentDescriptionBuilder = new StringBuilder(getString(R.string.more_options));
                if (InformationToUsersController.getInstance().hasContents()) {
                    final String notification = getString(R.string.new_notification);
                    final String badgePostfix = getString(R.string.badge_postfix);
                    contentDescriptionBuilder.append(notification).append(badgePostfix);
                    item.setIcon(R.drawable.ic_overflow_badge);
                } else {
                    item.setIcon(R.drawable.ic_overflow);
                }
                MenuItemCompat.setContentDescription(item, contentDescriptionBuilder.toString());
                if (AccessibilityUtil.isTalkBackEnabled(this)) {
                    item.setTitle("");
                } else {
                    item.setTitle(getString(R.string.more_options));
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();
        if (menuItemId == R.id.menu_overflow) {
            View anchor = findViewById(R.id.menu_overflow);
            if (anchor != null) {
                ((ListPopupWindow) OverflowMenuListPopupWindow.show(this, anchor, overflowMenuItems)).show();
            }
            return true;
        } else if (menuItemId == R.id.menu_disconnect) {
            showDisconnectDialog();
            return true;
        } else if (menuItemId == R.id.menu_power_off) {
            showPowerOffConfirmation();
            return true;
        } else if (menuItemId == R.id.menu_add_apps) {
            openAddApps();
            return true;
        } else if (menuItemId == R.id.menu_app_settings) {
            openAppSettings();
            return true;
        } else if (menuItemId == R.id.menu_information) {
            openInformationList();
            return true;
        } else if (menuItemId == R.id.menu_about) {
            openAbout();
            return true;
        } else if (menuItemId == R.id.menu_help) {
            openConciergeHelp();
            return true;
        } else if (menuItemId == android.R.id.home) {
            finish();
            return true;
        } else if (menuItemId == R.id.menu_voice_search) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.ACTION_BAR_VOICE_COMMAND);
            }
            onVoiceSearchOpen();
            return true;
        } else if (menuItemId == R.id.menu_dashboard) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.SHORTCUT_TO_DASHBOARD);
            }
            returnToDashboard();
            return true;
        } else if (menuItemId == R.id.menu_debug) {
            openDebugMenu();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Opens About above the current screen; its entry name maps to MENU_SCREEN in the launcher
     * map.
     */
    private void openAbout() {
        closeOptionsMenu();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AboutFragment fragment = new AboutFragment();
        transaction.replace(R.id.container, fragment, AboutFragment.class.getName());
        transaction.addToBackStack(AboutFragment.class.getName());
        transaction.commit();
    }

    /**
     * The help selection is logged before the service check, so it is recorded even when no help
     * is opened. The request context combines group status, Wi-Fi status from the device's active
     * connection and Bluetooth status from its Tandem connection; without a device both count as
     * not connected. Without a target device the task gets no request helper.
     */
    private void openConciergeHelp() {
        closeOptionsMenu();

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.OPTION_MENU_HELP);
        }

        final FoundationService foundationService = this.foundationService;
        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);

        Device device = deviceModel != null ? deviceModel.getDevice() : null;
        Set<String> availableApplications =
                ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());

        final ConciergeContextData contextData = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_HELP,
                ConciergeContextData.Screen.DASHBOARD,
                LoggerWrapper.getSessionId());

        contextData.setGroupStatus(ConciergeController.getDeviceGroupStatus(foundationService, targetDeviceId));

        if (device != null && device.hasActiveConnection()) {
            contextData.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.CONNECTED);
        } else {
            contextData.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.NOT_CONNECTED);
        }

        if (device != null && device.hasTandemConnection()) {
            contextData.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.CONNECTED);
        } else {
            contextData.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.NOT_CONNECTED);
        }

        ConciergeRequestHelper helper =
                targetDeviceId != null ? new ConciergeRequestHelper(foundationService, targetDeviceId, ConciergeRequestHelper.RequestType.HELP) : null;

        new LaunchConciergeTask(helper, availableApplications, contextData, this).start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_REQUEST")) {
            setIntent(intent);
        }
    }

    @Subscribe
    public void onDashboardPanelTransitionRequest(ScreenTransitionEvent event) {
        onScreenTransitionRequested(event);
    }

    /*
     * Loads the panel of the requested source and opens its screen.
     */
    private void switchToDashboardPanel(TdmDirectSourceChangeInfo info) {

        // Nothing can be looked up before the first bind event sets deviceModel.
        if (deviceModel == null) {
            return;
        }

        List<DashboardPanel> panels = deviceModel.getDashboardModel().getPanels();
        DashboardPanel panel = null;
        for (DashboardPanel dbPanel : panels) {

            // A panel matches when its source type equals the Tandem source id converted to a
            // source type and its index equals the source number; the first match wins.
            if (dbPanel.getFunctionSource() != null
                    && dbPanel.getFunctionSource().getType()
                    == TdmFunction.toSourceType(info.getSourceId())
                    && dbPanel.getFunctionSource().getIndex() == info.getSourceNumber()) {

                panel = dbPanel;
                break;
            }
        }

        if (panel == null) {
            // Source not listed on the dashboard.
            TdmFunction tdmFunction = new TdmFunction(info.getSourceId(), info.getSourceNumber());
            panel = new TdmDashboardPanel(tdmFunction, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        }
        // The panel, found or synthesized, is loaded on the device before the screen transition is
        // posted.
        DashboardPanelLoader loader = new DashboardPanelLoader(deviceModel);
        loader.changeTo(panel);

        Bundle bundle = new Bundle();
        // The source id is stored under the literal key that matches playingFunctionIdKey. No
        // transition is posted when the panel has no function source, so the screen then stays
        // where it is.
        bundle.putString("playing_function_id", Integer.toString(info.getSourceId()));
        if (panel.getFunctionSource() != null) {
            BusProvider.getBus().post(new ScreenTransitionEvent(panel.getFunctionSource(), bundle));
        }

    }

    /**
     * Public entry for fragments to ensure the mini player exists; repeated calls add nothing
     * because of the tag check.
     */
    public void showMiniPlayer() {
        addMiniPlayerFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // Result 1 must carry data, or an exception is thrown. Its keyword is not shown
                // here: it is held as a pending transition that onSongPalServicesBound posts
                // later.
                if (resultCode == 1) {
                    if (data == null) {
                        throw new IllegalArgumentException("Result data is null");
                    }

                    final String keyword = data.getStringExtra("VOICE_SEARCH_KEYWORD");
                    final Bundle args = new Bundle();
                    args.putString("BUNDLE_KEY_VOICE_SEARCH_KEYWORD", keyword);
                    pendingScreenTransition = new ScreenTransitionEvent(ScreenId.VOICE_SEARCH_RESULT, args);
                } else if (resultCode == 2) {
                    if (data != null) {
                        final String message = data.getStringExtra("VOICE_SEARCH_KEYWORD");
                        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                        if (message != null && contentView != null) {
                            SnackBarUtil.makeShortMultilineTextSnackBar(contentView, message).show();
                        }
                    }
                }
                break;
            case 105:
                // Only an accepted association makes playbackService update its Bluetooth
                // settings. Every result other than OK and CANCELED is logged under the first-user
                // label.
                if (resultCode == RESULT_OK) {
                    SpLog.debug(TAG, "request CDM select device: resultCode=RESULT_OK");
                    if (playbackService != null) {
                        playbackService.updateBluetoothSettings();
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    SpLog.debug(TAG, "request CDM select device: resultCode=RESULT_CANCELED");
                } else {
                    SpLog.debug(TAG, "request CDM select device: resultCode=RESULT_FIRST_USER");
                }

                break;
        }
    }

    @Override
    public void onVoiceSearchOpen() {
        if (!EvPermissionUtil.requestPermissions(this, 30)) {
            return;
        }

        Intent intent = new Intent(getApplicationContext(), SpeechRecognitionActivity.class);
        if (targetDeviceId != null) {
            intent.putExtra(ARG_TARGET_DEVICE_UUID, targetDeviceId.getUuid());
        }
        intent.setAction("com.draratro.songpal.action.ACTION_VOICE_SEARCH");
        startActivityForResult(intent, 0);
    }

    /**
     * Sends nothing while foundationService is null or the device model or dashboard controller is
     * missing. Callers still record the detail as sent.
     */
    private void setLauncherStatus(LauncherStatusDetail detail, boolean isActive) {
        if (foundationService == null) {
            return;
        }

        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (deviceModel != null) {
            DashboardController dashboardController = deviceModel.getControllers().getDashboardController();
            if (dashboardController != null) {
                dashboardController.sendLauncherStatus(detail, isActive);
            }
        }
    }

    /**
     * The top screen name selects the detail. For a settings tree, the current tree item's
     * assortment picks sound or setup, and other assortments leave it null. While the volume
     * dialog is open it is forced to null. Only a change is sent: the old detail is deactivated
     * before the new one is activated. For example, going from the function list to About sends
     * TOP_SCREEN inactive and then MENU_SCREEN active, while About to AddApps sends nothing,
     * because both map to the same MENU_SCREEN reference.
     */
    private void updateLauncherStatus() {
        String currentFuncListScreenName = getCurrentScreenName();
        if (currentFuncListScreenName == null) {
            return;
        }

        LauncherStatusDetail nextDetail = null;
        if (currentFuncListScreenName.equals(SettingsBrowseFragment.class.getName())) {
            // Assumes the shared tree item is a TandemTreeItem; with no tree item the settings
            // screen gets no detail.
            if (SettingsProvider.getInstance().getTreeItem() != null) {
                TdmSettingItemIdentifier identifier =
                        ((TandemTreeItem) SettingsProvider.getInstance().getTreeItem()).getSettingItem().getIdentifier();
                switch (identifier.getAssortment()) {
                    case ROOT_SOUND:
                    case SOUND_SOUND_FIELD:
                    case SOUND_SOUND_EQ:
                    case SOUND_SOUND_MODE:
                    case SOUND_WHOLE_SOUND_CONTROL:
                        if (launcherDetailMap != null) {
                            nextDetail = launcherDetailMap.get("detail_sound");
                        }
                        break;
                    case SYSTEM_ZONE_POWER:
                    case SYSTEM_SPEAKER_SETUP:
                    case SYSTEM_SYSTEM:
                    case SYSTEM_DISPLAY:
                    case SYSTEM_POWER_STATUS:
                    case SYSTEM_CLOCK_TIMER:
                    case SYSTEM_WHOLE_SYSTEM_SETUP:
                    case SYSTEM_LIGHTING:
                    case SYSTEM_HARDWARE_KEY_ASSIGNMENT:
                    case SYSTEM_SPEAKER_ACTION_CONTROL:
                        if (launcherDetailMap != null) {
                            nextDetail = launcherDetailMap.get("detail_setup");
                        }
                        break;
                }
            }
        } else {
            if (launcherDetailMap != null) {
                nextDetail = launcherDetailMap.get(currentFuncListScreenName);
            }
        }

        if (volumeControlShowing) {
            nextDetail = null;
        }

        if (currentLauncherDetail != nextDetail) {
            if (currentLauncherDetail != null) {
                setLauncherStatus(currentLauncherDetail, false);
            }

            if (nextDetail != null) {
                setLauncherStatus(nextDetail, true);
            }
            // The new detail is recorded even if setLauncherStatus could not send it because the
            // service was unbound.
            currentLauncherDetail = nextDetail;
        }
    }

    @Override
    public void onConfirmed() {
        // DevicePopupMessage
        if (!messageReplySent) {
            deviceModel.getControllers().getDevicePopupMessageController().sendAppMessageReply(true);
            messageReplySent = true;
        }

        // Request RECORD_AUDIO_PERMISSION
        if (getIntent().getBooleanExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", false)) {
            // Nothing is done
        } else {
            if (!deviceModel.hasDevicePopupMessage()) {
                return;
            }

            if (!permissionRequested) {
                EvPermissionUtil.requestPermissions(this, 20);
                permissionRequested = true;
            }
        }
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        switch (type) {
            case PERMISSION_DENIED:
                // do nothing
                break;
            case LOCATION_EXPLANATION:
                locationExplanationShown = false;
                ActivityCompat.requestPermissions(this, PermGroup.LOCATIONS.getPermissions(), 31);
                break;
            case LOCATION_PERMISSION_DENIED:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    runOnUiThread(() -> showPermissionDeniedDialog());
                }
                break;
            case CDM_ASSOCIATION_CONFIRMATION:
                if (playbackService != null && !playbackService.getBluetoothAddress().isEmpty()) {
                    String deviceAddress = playbackService.getBluetoothAddress().toUpperCase();
                    if (!CDMPreference.isAssociationShowed(deviceAddress)) {
                        requestCdmAssociation(deviceAddress);
                    }
                }
                break;
            default:
                break;
        }
        super.onConfirmed(type);
    }

    @Override
    public void onDismissed() {
        // DevicePopupMessage
        if (!messageReplySent) {
            deviceModel.getControllers().getDevicePopupMessageController().sendAppMessageReply(false);
            messageReplySent = true;
        }
    }

    @Override
    public void onStatusChanged(String status) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DevicePopupFixedMessageDialogFragment.newInstance(status)
                        .show(AutomotiveControlActivity.this.getSupportFragmentManager(), "FIXED_MESSAGE_DIALOG");
            }
        });
    }

    @Override
    public void onMessageShown(String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDevicePopupMessageFromUi(AutomotiveControlActivity.this, message);
            }
        });
    }

    @Override
    public void onPopupDismissed() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshDevicePopupMessage(AutomotiveControlActivity.this);
            }
        });
    }

    @Override
    public void onAlertShown(String message) {
        runOnUiThread(() -> showSnackBar(message));
    }

    @Override
    public void onPowerOffConfirmed() {
        deviceModel.getControllers().getPowerSwitch().setPower(false);
    }

    @Override
    public void onDisconnectConfirmed() {
        if (deviceModel != null && foundationService != null) {
            DeviceConnectionUtil.closeSession(deviceModel.getDevice(), foundationService);
        }
        finish();
    }

    /**
     * Holder for playlist editing data handed between local player fragments; the activity only
     * stores the reference.
     */
    public void setPlaylistEditData(LPPlaylistEditData data) {
        playlistEditData = data;
    }

    public LPPlaylistEditData getPlaylistEditData() {
        return playlistEditData;
    }

    @Override
    public void onQuestionnaireResult(boolean isAllow) {
        supportInvalidateOptionsMenu();
        if (isAllow) {
            QuestionnaireRedisplayAnnounceDialog.newInstance()
                    .show(getSupportFragmentManager(), QuestionnaireRedisplayAnnounceDialog.TAG);
        } else if (playbackService != null) {
            showLdacInformationIfNeeded(playbackService);
        }
    }

    /**
     * Shown only while LDAC is used on local output and the notice has not been acknowledged.
     * onLdacActionConfirmed stores the acknowledgement, which stops it from appearing again.
     */
    private void showLdacInformationIfNeeded(final PlaybackService service) {
        if (LPUtils.isLdacOnLocalOutput(service)
                && !AppSettingsPreference.isLdacInformationChecked()) {
            LdacInformationDialogFragment.newInstance().show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onLdacActionConfirmed() {
        AppSettingsPreference.setLdacInformationChecked();
    }

    @Override
    public void onItuDialogClosed() {
        supportInvalidateOptionsMenu();
        if (playbackService != null) {
            showLdacInformationIfNeeded(playbackService);
        }
    }

    private void showSnackBar(final String message) {
        // Alerts that arrive while the screen is not resumed are dropped rather than queued.
        if (isScreenResumed()) {
            final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (contentView != null) {
                SnackBarUtil.makeShortMultilineTextSnackBar(contentView, message).show();
            }
        }
    }

    private void showSnackBarResource(final int message) {
        final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        if (contentView != null) {
            SnackBarUtil.makeShortMultilineSnackBar(contentView, message).show();
        }
    }

    /**
     * Shows the location explanation or the Wi-Fi setting explanation depending on the location permission.
     */
    void requestLocationPermission() {
        // The guard is set when the explanation dialog is queued and cleared in onConfirmed, so
        // repeated network setting requests while it is pending do nothing.
        if (locationExplanationShown) {
            return;
        }

        // Only fine location opens the explanation screen directly. Each of the listed not-granted
        // and coarse-granted states shows the explanation dialog first, and any other state does
        // nothing.
        switch (PermissionUtil.checkLocationPermission(this)) {
            case FINE_GRANTED:
                runOnUiThread(() -> showWlanSettingExplanation());
                break;
            case NOT_GRANTED_1ST:
            case COURSE_GRANTED_1ST:
            case NOT_GRANTED:
            case COURSE_GRANTED:
                locationExplanationShown = true;
                runOnUiThread(() -> showLocationExplanationDialog());
                break;
            default:
                break;
        }
    }

    /**
     * Each of these dialogs cannot be cancelled, so the only way out is OK, which reaches
     * onConfirmed with the Type set here; that Type decides what happens next.
     */
    private void showLocationPermissionDeniedDialog() {
        new OkDialogFragment.Builder(R.string.location_permission_denied)
                .setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), null);
    }

    private void showPermissionDeniedDialog() {
        new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), null);
    }

    private void showLocationExplanationDialog() {
        new OkDialogFragment.Builder(R.string.location_explanation)
                .setType(OkDialogFragment.Type.LOCATION_EXPLANATION)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), null);
    }

    /**
     * Entry name and tag are the class name, so later lookups by the top entry's name find it.
     */
    private void showWlanSettingExplanation() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, WlanSettingExplanationFragment.newInstance(targetDeviceId), WlanSettingExplanationFragment.class.getName());
        transaction.addToBackStack(WlanSettingExplanationFragment.class.getName());
        transaction.commit();
    }

    /**
     * Checks result from Android permission request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if ((permissions.length == 0) || (grantResults.length == 0)) {
            // request cancelled.
            SpLog.debug(TAG, "Permission request cancelled");
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        switch (requestCode) {
            case 30:
            case 20:
                // For codes 20 and 30, a denial of RECORD_AUDIO or READ_CONTACTS shows the denied
                // message and stops, so voice search is not reopened. Other denied permissions are
                // ignored. For example, permissions [RECORD_AUDIO, READ_CONTACTS] with results
                // [granted, denied] stop at index 1.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        switch (permissions[i]) {
                            case Manifest.permission.RECORD_AUDIO:
                            case Manifest.permission.READ_CONTACTS:
                                final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
                                EvPermissionUtil.showPermissionDeniedMessage(contentView);
                                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                                return;
                        }
                    }
                }

                if (requestCode == 30) {
                    onVoiceSearchOpen();
                }
                break;
            case 31:
                // On Android 12 and later the current permission state is read instead of
                // grantResults. Fine location opens the explanation screen. Coarse-only shows the
                // location denial dialog the first time and the general denied dialog after that.
                // Anything else shows the general denied dialog. Earlier versions do nothing here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    int fineGranted = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                    int coarseGranted = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (fineGranted == PackageManager.PERMISSION_GRANTED) {
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:fine granted");
                        runOnUiThread(() -> showWlanSettingExplanationAgain());
                    } else if (coarseGranted == PackageManager.PERMISSION_GRANTED
                            && fineGranted == PackageManager.PERMISSION_DENIED) {
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:coarse granted");
                        if (!AppSettingsPreference.isLocationPermissionExplained()) {
                            // denied for the first time
                            showLocationPermissionDeniedOnUi();
                            AppSettingsPreference.setLocationPermissionExplained(true);
                        } else {
                            runOnUiThread(() -> showPermissionDeniedDialogFromRequest());
                        }
                    } else {
                        // request cancelled, or denied
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:denied");
                        runOnUiThread(() -> showPermissionDeniedDialogOnDenied());
                    }
                }
                break;
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Same transaction as showWlanSettingExplanation, used after location is granted through the
     * permission flow.
     */
    private void showWlanSettingExplanationAgain() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, WlanSettingExplanationFragment.newInstance(targetDeviceId), WlanSettingExplanationFragment.class.getName());
        transaction.addToBackStack(WlanSettingExplanationFragment.class.getName());
        transaction.commit();
    }

    private void finishWithTransition() {
        // The transition override comes after finish so that it applies to this activity's exit
        // animation.
        finish();
        overridePendingTransition(R.anim.close_enter, R.anim.pop_exit);
    }

    private void showLocationPermissionDeniedOnUi() {
        runOnUiThread(() -> showLocationPermissionDeniedDialog());
    }

    private void showPermissionDeniedDialogFromRequest() {
        new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), null);
    }

    private void showPermissionDeniedDialogOnDenied() {
        new OkDialogFragment.Builder(R.string.permission_denied)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), null);
    }

    private class DashboardBackStackChangeListener implements FragmentManager.OnBackStackChangedListener {
        /**
         * Runs after every back stack change. Information is reloaded when the controller's agreed
         * usage differs from the accepted privacy policy usage. Mini player and menu state are
         * then refreshed, followed by the launcher status, except for the single change marked by
         * backStackPopping.
         */
        @Override
        public void onBackStackChanged() {
            boolean usage = InformationToUsersController.getInstance().isPpUsageAgreed();

            if (usage != EulaPpInfo.getPpUsage().isUsageAccepted()) {
                reloadInformationToUsers(AutomotiveControlActivity.this);
            }

            updateNavigationState(AutomotiveControlActivity.this);

            // backStackPopping is raised just before the inclusive calls in openFullPlayer and
            // openVoiceSearchResult. This skips exactly one launcher refresh for that change, and
            // the flag is always lowered afterwards.
            if (!isBackStackPopping(AutomotiveControlActivity.this)) {
                refreshLauncherStatus(AutomotiveControlActivity.this);
            }
            setBackStackPopping(AutomotiveControlActivity.this, false);
        }
    }

    /**
     * Counts a dialog as showing as soon as it exists under the tag, whether visible or not.
     */
    private boolean isInformationDialogShowing() {
        FragmentManager fm = getSupportFragmentManager();
        String tag = InformationToUsersDialogFragment.TAG;
        Fragment dialogFragment = fm.findFragmentByTag(tag);

        return dialogFragment != null;
    }

    static void showLdacInformation(AutomotiveControlActivity activity, PlaybackService playbackService) {
        activity.showLdacInformationIfNeeded(playbackService);
    }

    /**
     * Needs a bound service, because both the capability names and the capability map passed to
     * the controller come from it.
     */
    private void loadInformationToUsers() {
        if (foundationService == null) {
            return;
        }
        List<String> ituUrls =
                AdFunctionsUtil.getCapabilityNames(foundationService);
        HashMap<String, String> ppUsages =
                AdFunctionsUtil.getDeviceCapabilityMap(foundationService);
        InformationToUsersController.getInstance()
                .requestDiscoveryInfo(this, ituUrls, ppUsages, unableToGetCallback);
    }

    private void onDirectSourceChangeRequest() {
        // The pending change is consumed once. With screens on the back stack, the matching panel
        // is loaded and its screen opened through a transition. On the bare function list, the
        // panel is loaded and only an active source event is posted.
        final TdmDirectSourceChangeInfo info = getPendingDirectSourceChange();
        if (info == null) {
            return;
        }
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            switchToDashboardPanel(info);
        } else {
            openDashboardPanelForSource(info);
        }
    }

    /**
     * Finds the panel as switchToDashboardPanel does, creating a Tandem panel when none matches.
     * The event carries the panel's source when it has one; otherwise it carries a TdmFunction
     * built from the request.
     */
    private void openDashboardPanelForSource(TdmDirectSourceChangeInfo info) {
        if (deviceModel == null) {
            return;
        }

        List<DashboardPanel> unorderedPanels = deviceModel.getDashboardModel().getPanels();

        DashboardPanel panel = null;

        for (DashboardPanel p : unorderedPanels) {
            FunctionSource functionSource = p.getFunctionSource();
            if (functionSource != null && functionSource.getType()
                    == TdmFunction.toSourceType(info.getSourceId())
                    && functionSource.getIndex() == info.getSourceNumber()) {
                panel = p;
                break;
            }
        }
        TdmFunction tdmFunction = new TdmFunction(info.getSourceId(), info.getSourceNumber());
        FunctionSource functionSource = tdmFunction;

        if (panel == null) {
            // Panel not found; create one for the requested source
            panel = new TdmDashboardPanel(tdmFunction, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        }

        DashboardPanelLoader loader = new DashboardPanelLoader(deviceModel);
        loader.changeTo(panel);

        if (panel.getFunctionSource() != null) {
            functionSource = panel.getFunctionSource();
        }

        ActiveFunctionSourceEvent e = new ActiveFunctionSourceEvent(functionSource, deviceModel.getDevice().getId(), null);
        BusProvider.getBus().post(e);
    }

    /**
     * Only updates that carry the DashboardModel react. The pending change is read and cleared, so
     * each request is handled once even if the model notifies again.
     */
    private final Observer dashboardObserver = new Observer() {
        @Override
        public void update(Observable o, Object value) {
            if (value instanceof DashboardModel) {
                TdmDirectSourceChangeInfo info = getDirectSourceChangeInfo(AutomotiveControlActivity.this);
                if (info != null) {
                    handleDirectSourceChange(AutomotiveControlActivity.this, info);
                }
            }
        }
    };

    /**
     * The tag matches the check in onResume, so no second confirmation is shown while one is
     * present; acknowledging it reaches onConfirmed with the CDM type.
     */
    private void showCdmAssociationDialog() {

        new OkDialogFragment.Builder(R.string.cdm_association_confirmation)
                .setType(OkDialogFragment.Type.CDM_ASSOCIATION_CONFIRMATION)
                .makeNotCancellable()
                .build().show(getSupportFragmentManager(), "cdm_association_exp_dialog");

    }

    /**
     * Untagged confirmation dialog; its confirmation reaches onPowerOffConfirmed.
     */
    private void showPowerOffConfirmation() {
        PowerOffConfirmationDialogFragment fragment = new PowerOffConfirmationDialogFragment();
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * Untagged confirmation dialog; its confirmation reaches onDisconnectConfirmed, which ends the
     * session and finishes.
     */
    private void showDisconnectDialog() {
        DisconnectDeviceDialogFragment fragment = new DisconnectDeviceDialogFragment();
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * An empty back stack means the function list. Otherwise the top entry's name is used, and a
     * nameless entry falls back to the class of the fragment in the container. For example, after
     * openAbout the name is AboutFragment's class name, which maps to MENU_SCREEN.
     */
    private String getCurrentScreenName() {
        FragmentManager manager = getSupportFragmentManager();

        String fragmentName;
        if (manager.getBackStackEntryCount() == 0) {
            fragmentName = AutomotiveFunctionListFragment.class.getName();
        } else {
            int topIndex = manager.getBackStackEntryCount() - 1;
            fragmentName = manager.getBackStackEntryAt(topIndex).getName();
        }

        if (fragmentName == null) {
            fragmentName = getSupportFragmentManager().findFragmentById(R.id.container).getClass().getName();
        }

        return fragmentName;
    }

    /**
     * Reads the change info and clears it on the dashboard model, so the observer and the bind
     * path never both act on one request. foundationService must be set, which holds between a
     * bind event and onPause, the only window in which callers run.
     */
    private TdmDirectSourceChangeInfo getPendingDirectSourceChange() {
        DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
        if (deviceModel == null) {
            return null;
        }
        DashboardModel dashboard = deviceModel.getDashboardModel();

        TdmDirectSourceChangeInfo changeInfo = dashboard.getDirectSourceChangeInfo();
        if (changeInfo == null) {
            return null;
        }

        dashboard.clearDirectSourceChangeInfo();

        return changeInfo;
    }

    @Override
    public List<MenuItem> getOverflowItems() {
        return overflowMenuItems;
    }

    private void requestCdmAssociation(String deviceAddress) {
        // Only Android 14 and later asks for an association; the filter is limited to the given
        // address and to a single device. A pending association starts the system chooser with
        // request code 105, handled in onActivityResult. A failure shows a snackbar when the
        // content view exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            CompanionDeviceManager companionDeviceManager = (CompanionDeviceManager) getSystemService(Context.COMPANION_DEVICE_SERVICE);
            if (companionDeviceManager == null) return;
            BluetoothDeviceFilter deviceFilter =
                    new BluetoothDeviceFilter.Builder()
                            .setAddress(deviceAddress)
                            .build();

            AssociationRequest associationRequest =
                    new AssociationRequest.Builder()
                            .addDeviceFilter(deviceFilter)
                            .setSingleDevice(true)
                            .build();

            try {

            companionDeviceManager
                    .associate(associationRequest , new CompanionDeviceManager.Callback() {
                        @Override
                        public void onAssociationPending(IntentSender chooserLauncher) {
                            SpLog.debug(TAG, "CDM onAssociationPending: IntentSender=" + chooserLauncher);
                            try {
                                startIntentSenderForResult(chooserLauncher, 105, null, 0, 0, 0);
                            } catch (IntentSender.SendIntentException e) {
                                SpLog.warn(TAG, "CDM associate: onAssociationPending SendIntentException");
                            }
                        }

                        @Override
                        public void onFailure(CharSequence error) {

                            SpLog.warn(TAG, "CDM associate: onFailure arg=" + error);
                            final View contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

                            final String message = getString(R.string.cdm_association_failed);

                            if (!(contentView == null || message == null)) {
                                runOnUiThread(() -> SnackBarUtil.makeShortMultilineTextSnackBar(contentView, message).show());
                            }
                        }
                    }, null);
            } catch (Exception e) {
                SpLog.debug(TAG, "request CDM association dialog: associate error");
                return;
            }

            // The address is recorded as soon as the request is made, before the user answers the
            // chooser, so the confirmation in onResume is not offered again for this address.
            CDMPreference.putAssociationShowed(deviceAddress);
        }
    }

    /**
     * Queues the confirmation dialog on the UI thread; the dialog's tag stops onResume from adding
     * another while it is shown.
     */
    private void showCdmAssociationConfirm() {
        SpLog.debug(TAG, "show CDM Association Confirm Dialog");
        runOnUiThread(() -> showCdmAssociationDialog());
    }

}
