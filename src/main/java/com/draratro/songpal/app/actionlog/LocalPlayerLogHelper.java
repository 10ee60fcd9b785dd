/*
 * Gives static entry points for local-player logging: most methods forward to the shared
 * LocalPlayerLog instance, and initOutput maps an output before storing it there. The remaining
 * methods derive sound-setting logs from PlaybackService state through LPUtils. Private
 * per-setting methods skip a setting whose mode is off and otherwise log a received value. Public
 * methods choose which settings apply from source direct, the preferred or current output and the
 * Android 10 flag. A settings-browser walk logs each leaf of two fixed subtrees as an obtained
 * setting, forcing OFF values for known items when either flag asks for it.
 */
package com.draratro.songpal.app.actionlog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.devicesetting.SettingsBrowser;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerOutput;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingCheckBoxTypeValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingEqValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingItem;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerSettingVptValue;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.localplayer.playbackservice.PlaybackService;
import com.draratro.songpal.util.TextUtils;

/**
 * Callers in other packages go through these static methods because LocalPlayerLog's logging
 * methods are package-private.
 */
public final class LocalPlayerLogHelper {

    /**
     * Logs only while source direct is ON; unlike the other setting methods here, callers pass
     * isInitialized straight in and it goes to toCheckBoxValue as given.
     */
    public static void logSourceDirectSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (!LPUtils.getSourceDirect(service).equals(Const.SourceDirect.ON)) return;

        AlPlayerSettingCheckBoxTypeValue sourceDirect = AlUtils.toCheckBoxValue(isInitialized);
        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.SOURCE_DIRECT.getWireValue(),
                sourceDirect.getWireValue()
        );
    }

    public static void logSelectedThisMobile() {
        LocalPlayerLog.getInstance().logSelectedThisMobile();
    }

    public static void logTrackChanged() {
        LocalPlayerLog.getInstance().logTrackChanged();
    }

    public static void logNumberOfFiles(int num) {
        LocalPlayerLog.getInstance().logNumberOfTracks(num);
    }

    public static void logClick(@NonNull AlUiPart target, @NonNull AlEventName eventName) {
        LocalPlayerLog.getInstance().logClick(target, eventName);
    }

    /**
     * Skipped when VPT is OFF. With isInitialized false the OFF wire value is sent even though the
     * mode is on; with true, the mode is mapped by toVptValue.
     */
    private static void logVptSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (LPUtils.getVptMode(service).equals(Const.VptMode.OFF)) return;

        AlPlayerSettingVptValue vpt = AlPlayerSettingVptValue.OFF;
        if (isInitialized) {
            vpt =  AlUtils.toVptValue(LPUtils.getVptMode(service));
        }
        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.VPT.getWireValue(),
                vpt.getWireValue()
        );
    }

    /**
     * Stores the output and remaps the player output via LocalPlayerLog.onOutputChanged.
     */
    public static void logOutputChanged(Const.Output output) {
        LocalPlayerLog.getInstance().onOutputChanged(output);
    }

    public static void logEnteredScreen(@NonNull LoggableScreen loggableScreen) {
        LocalPlayerLog.getInstance().logEnteredScreen(loggableScreen);
    }

    /**
     * Outputs are stored only once checkPlayerOutput calls back, and the optional listener runs
     * right after, so it sees both values set; the LocalPlayerLog instance may first be created
     * inside this callback.
     */
    public static void initOutput(@NonNull Const.Output output, @Nullable LocalPlayerLog.InitListener listener) {
        AlUtils.checkPlayerOutput(
                output,
                (AlPlayerOutput playerOutput) -> {
                    LocalPlayerLog.initOutputs(output, playerOutput);
                    if (listener != null) {
                        listener.onInitialized();
                    }
                }
        );
    }

    public static void logLeftScreen(@NonNull LoggableScreen loggableScreen) {
        LocalPlayerLog.getInstance().logLeftScreen(loggableScreen);
    }

    /**
     * Nothing is logged while crossfade is off. The value is built from isInitialized and the
     * crossfade time in seconds.
     */
    private static void logCrossfadeSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (!LPUtils.isCrossfadeOn(service)) return;
        AlPlayerSetting.CrossfadeValue crossfade =
                AlPlayerSetting.CrossfadeValue.fromEnabledAndValue(isInitialized, LPUtils.getCrossfadeTimeSeconds(service));

        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.CROSSFADE.getWireValue(),
                crossfade.getValue()
        );
    }

    /**
     * Returns true only when it has logged an obtained OFF value itself. Titles that parse to no
     * AlPlayerSettingItem return false, and so does any rejected value; logSettingTree then logs
     * the item from its own values.
     */
    private static boolean logDefaultSettingItem(@NonNull MobileDeviceTreeItem item, boolean log, boolean isInvalid) {
        @Nullable String titleId = item.getTitlePresenter().getText();
        @Nullable AlPlayerSettingItem settingItem = AlUtils.parsePlayerSettingItem(titleId);

        if (settingItem == null) {
            return false;
        }

        AlPlayerSetting setting = new AlPlayerSetting(item);
        // Stays the empty string for a handled item when neither flag is set; items outside the
        // five cases get null.
        String value = "";
        // Each case picks its OFF wire value only when log or isInvalid is true.
        switch (settingItem) {
            case VPT:
                if (log || isInvalid) {
                    value = AlPlayerSettingVptValue.OFF.getWireValue();
                }
                break;
            case DSEE_HX:
                if (log || isInvalid) {
                    value = AlPlayerSettingCheckBoxTypeValue.OFF.getWireValue();
                }
                break;
            case CROSSFADE:
                if (log || isInvalid) {
                    value = AlPlayerSetting.CrossfadeValue.off().getValue();
                }
                break;
            case EQUALIZER:
                if (log || isInvalid) {
                    value = AlPlayerSettingEqValue.OFF.getWireValue();
                }
                break;
            case DYNAMIC_NORMALIZER:
                if (log || isInvalid) {
                    value = AlPlayerSettingCheckBoxTypeValue.OFF.getWireValue();
                }
                break;
            default:
                value = null;
                break;
        }
        // A rejected value returns false without logging, so logSettingTree falls back to
        // logSoundSettingObtainedItem for this item.
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        LocalPlayerLog.getInstance().logSoundSettingObtained(
                setting.getCategoryName(),
                setting.getItemName(),
                value
        );
        return true;
    }

    public static void logDisplayedDialog(@NonNull AlDisplayedDialogTarget type) {
        LocalPlayerLog.getInstance().logDisplayedDialog(type);
    }

    /**
     * Logs only while DSEE HX is ON; the check-box value comes straight from isInitialized.
     */
    private static void logDseeHxSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (!LPUtils.getDseeHxMode(service).equals(Const.DseeHxMode.ON)) return;

        AlPlayerSettingCheckBoxTypeValue dseeHx = AlUtils.toCheckBoxValue(isInitialized);
        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.DSEE_HX.getWireValue(),
                dseeHx.getWireValue()
        );
    }

    /**
     * Skipped when the preset is OFF. Otherwise OFF is sent unless isInitialized is true, in which
     * case the preset is mapped by toEqValue.
     */
    private static void logEqualizerSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (LPUtils.getEqPreset(service).equals(Const.EqPreset.OFF)) return;

        AlPlayerSettingEqValue eq = AlPlayerSettingEqValue.OFF;
        if (isInitialized) {
            eq = AlUtils.toEqValue(LPUtils.getEqPreset(service));
        }
        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.EQUALIZER.getWireValue(),
                eq.getWireValue()
        );

    }

    /**
     * Logs only while the normalizer is ON, with a check-box value derived from isInitialized.
     */
    private static void logNormalizerSetting(@NonNull PlaybackService service, boolean isInitialized) {
        String categoryName = AlPlayerSettingCategory.SOUND.getWireValue();

        if (!LPUtils.getNormalizerMode(service).equals(Const.NormalizerMode.ON)) return;

        AlPlayerSettingCheckBoxTypeValue normalizer = AlUtils.toCheckBoxValue(isInitialized);
        LocalPlayerLog.getInstance().logSoundSettingReceived(
                categoryName,
                AlPlayerSettingItem.DYNAMIC_NORMALIZER.getWireValue(),
                normalizer.getWireValue()
        );
    }

    public static void logNumberOfPlaylists(int num) {
        LocalPlayerLog.getInstance().logNumberOfPlaylists(num);
    }

    // Change request from Localplayer to playerDevice
    public static void logPlayerStateChanging(@NonNull AlEventName eventName, @NonNull AlPlayerState.Changing state) {
        LocalPlayerLog.getInstance().logPlayerStateChanging(eventName, state);
    }

    // Did responce or get from playerDevice
    public static void logPlayerStateObtained(@NonNull AlEventName eventName, @NonNull AlPlayerState.Receive state) {
        LocalPlayerLog.getInstance().logPlayerStateObtained(eventName, state);
    }

    public static void logPlayerStateReceived(@NonNull AlEventName eventName, @NonNull AlPlayerState.Receive state) {
        LocalPlayerLog.getInstance().logPlayerStateReceived(eventName, state);
    }

    public static void logPlayingMusicMeta(@NonNull PlayItemInfo item) {
        LocalPlayerLog.getInstance().logPlayingMusicMeta(item);
    }

    public static void logPlaylistOperation(@NonNull AlPlaylistOperation operation, int num, long id, long created, long updated, @NonNull String name, int numDiff, @NonNull AlPlayerType type, @NonNull AlPlaylistType playlistType) {
        LocalPlayerLog.getInstance().logPlaylistOperation(operation, num, id, created, updated, name, numDiff, type, playlistType);
    }

    public static void logPlaylistProperty(int num, long id, long created, long updated, @NonNull String name, @NonNull AlPlayerType type, AlPlaylistType playlistType) {
        LocalPlayerLog.getInstance().logPlaylistProperty(num, id, created, updated, name, type, playlistType);
    }

    public static void logDashboardPanelSelected(@NonNull DashboardPanel panel) {
        LocalPlayerLog.getInstance().logDashboardPanelSelected(panel);
    }

    /**
     * Runs only with source direct off and LOCAL as the preferred output. The flag is inverted for
     * the per-setting methods, so isInitialized true makes VPT and the equalizer send OFF instead
     * of their mapped values.
     */
    public static void logLocalOutputSettings(@NonNull PlaybackService service, boolean isInitialized) {
        if (LPUtils.getSourceDirect(service) == Const.SourceDirect.ON) return;
        if (LPUtils.getPreferredOutput(service) != Const.Output.LOCAL) return;

        logNormalizerSetting(service, !isInitialized);
        logVptSetting(service, !isInitialized);
        logEqualizerSetting(service, !isInitialized);
    }

    /**
     * Source direct ON suppresses everything. Otherwise crossfade comes next, and the normalizer,
     * VPT and equalizer follow only when isAndroid10OrLater is false. No preferred-output check is
     * made here.
     */
    public static void logCrossfadeOutputSettings(@NonNull PlaybackService service, boolean isInitialized, boolean isAndroid10OrLater) {
        if (LPUtils.getSourceDirect(service) == Const.SourceDirect.ON) return;

        logCrossfadeSetting(service, !isInitialized);

        // Audio Settings
        if (isAndroid10OrLater) return;
        logNormalizerSetting(service, !isInitialized);
        logVptSetting(service, !isInitialized);
        logEqualizerSetting(service, !isInitialized);
    }

    /**
     * Skipped when source direct is ON or the preferred output is STANDARD. initialized is true
     * when the current output is USBDAC. Crossfade and the audio settings get its inverse but DSEE
     * HX gets it unchanged, so with USBDAC active DSEE HX is logged from true while VPT and the
     * equalizer fall back to OFF.
     */
    public static void logUsbDacSettings(@NonNull PlaybackService service, boolean isAndroid10OrLater) {
        if (LPUtils.getSourceDirect(service) == Const.SourceDirect.ON) return;
        if (LPUtils.getPreferredOutput(service) == Const.Output.STANDARD) return;

        boolean initialized = (LPUtils.getOutput(service) == Const.Output.USBDAC);
        logCrossfadeSetting(service, !initialized);

        // Audio Settings
        if (!isAndroid10OrLater) {
            logNormalizerSetting(service, !initialized);
            logVptSetting(service, !initialized);
            logEqualizerSetting(service, !initialized);
        }

        // DSEE HX
        logDseeHxSetting(service, initialized);
    }

    /**
     * Chooses settings by the current output, not the preferred one. LOCAL logs crossfade and,
     * when isAndroid10OrLater is false, the audio settings; USBDAC logs only DSEE HX; STANDARD and
     * any other value log nothing. Each call passes the inverse of isInitialized.
     */
    public static void logSettingsByOutput(@NonNull PlaybackService service, boolean isInitialized, boolean isAndroid10OrLater) {
        switch (LPUtils.getOutput(service)) {
            case LOCAL:
                logCrossfadeSetting(service, !isInitialized);

                if (isAndroid10OrLater) return;
                logNormalizerSetting(service, !isInitialized);
                logVptSetting(service, !isInitialized);
                logEqualizerSetting(service, !isInitialized);
                return;
            case USBDAC:
                // DSEE HX
                logDseeHxSetting(service, !isInitialized);
                return;
            case STANDARD:
            default:
                return;
        }
    }

    public static void logSoundSettingChanging(@NonNull MobileDeviceTreeItem item) {
        LocalPlayerLog.getInstance().logSoundSettingChanging(item);
    }

    /**
     * Depth-first walk in which only leaves are logged: each leaf goes through
     * logDefaultSettingItem, or through logSoundSettingObtainedItem when that returns false. log
     * and isInvalid pass down the tree unchanged.
     */
    private static void logSettingTree(@NonNull MobileDeviceTreeItem item, boolean log, boolean isInvalid) {
        if (item.hasChildren()) {
            for (MobileDeviceTreeItem child : item.getChildren()) {
                logSettingTree(child, log, isInvalid);
            }
        } else if (!logDefaultSettingItem(item, log, isInvalid)) {
            LocalPlayerLog.getInstance().logSoundSettingObtainedItem(item);
        }
    }

    /**
     * Does nothing unless the root is a MobileDeviceTreeItem. Only direct children whose setting
     * key matches one of two fixed keys are walked, with isAlreadySupported as log and
     * isAndroid10OrLater as isInvalid, so either flag forces OFF values for the known items.
     */
    public static void logSoundSettingsBrowser(@NonNull SettingsBrowser settingsBrowser, boolean isAlreadySupported, boolean isAndroid10OrLater) {
        if (!(settingsBrowser.getRootItem() instanceof MobileDeviceTreeItem)) {
            return;
        }
        MobileDeviceTreeItem root = (MobileDeviceTreeItem) settingsBrowser.getRootItem();
        for (MobileDeviceTreeItem item : root.getChildren()) {
            if (item.getSettingItem().getKey().equals("xxxx_sound_md_root_xxxx") || item.getSettingItem().getKey().equals("xxxx_direct_mode_md_xxxx")) {
                logSettingTree(
                        item,
                        isAlreadySupported,
                        isAndroid10OrLater
                );
            }
        }
    }

    /**
     * Item-based counterpart of logSoundSettingReceived; LocalPlayerLog checks the item for null
     * before resolving its names.
     */
    public static void logSoundSettingReceived(@NonNull MobileDeviceTreeItem item) {
        LocalPlayerLog.getInstance().logSoundSettingReceivedItem(item);
    }
}
