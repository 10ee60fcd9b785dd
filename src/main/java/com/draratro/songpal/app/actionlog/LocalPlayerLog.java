/*
 * Sends local-player action logs through LoggerWrapper: each log method builds a SongPal action,
 * stamps it with an event id, pairs it with a SongPalServiceInfo and hands both to
 * LoggerWrapper.logAction. Most of those service infos also carry the current player output. A
 * single lazily created instance holds the current Const.Output and the mapped AlPlayerOutput.
 * initOutputs sets both values, while onOutputChanged and a Bluetooth broadcast receiver refresh
 * them. The receiver is registered in the constructor and unregistered in finalize. Screen-entry
 * and screen-exit logging must run on the main thread and keep LoggerWrapper's current-screen
 * state in step.
 */
package com.draratro.songpal.app.actionlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.format.action.SongPalClickAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDisplayAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDisplayedDialogAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalNumberOfFilesAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayerStatusActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayerStatusChangingAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayerStatusObtainedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayerStatusReceivedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlaylistOperationAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlaylistPropertyAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSelectAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSoundSettingActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalSoundSettingChangingAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSoundSettingObtainedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalSoundSettingReceivedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalTrackChangedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUseAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalViewScreenAction;
import com.draratro.songpal.app.actionlog.format.content.SongPalMusicMetaContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.util.Utils;
import com.draratro.songpal.app.controller.devicesetting.MobileDeviceTreeItem;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerOutput;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerState;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlayerType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistOperation;
import com.draratro.songpal.app.j2objc.actionlog.param.AlPlaylistType;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.localplayer.playbackservice.Const;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

/**
 * Local Playerからのログ送信機能。<br>
 * Local Playerからログを送信する場合は、直接本クラスにはアクセスせず、{@link LocalPlayerLogHelper}を通すこと。
 */
public final class LocalPlayerLog {
    private static final String TAG = "LocalPlayerLog";
    /**
     * Last Const.Output handed in by initOutputs or onOutputChanged; it is null until one of them
     * runs, and the receiver rereads it on each Bluetooth connection change.
     */
    private Const.Output output;
    /**
     * Its wire value goes into most service infos below; it starts as UNKNOWN, so logs sent before
     * initOutputs, or before the output check answers, carry that value.
     */
    private AlPlayerOutput playerOutput = AlPlayerOutput.UNKNOWN;

    /**
     * Built together with the instance so that the constructor registers, and finalize
     * unregisters, the same receiver object.
     */
    private final BTBroadcastReceiver receiver = new BTBroadcastReceiver();

    /**
     * Invoked by LocalPlayerLogHelper.initOutput right after initOutputs has stored both outputs.
     */
    public interface InitListener {
        void onInitialized();
    }

    private LocalPlayerLog() {
        // Listens for A2DP connection-state broadcasts on every API level, and also for LE Audio
        // ones on Android 12 (API 31, S) and later, on the context from SongPal.getContext().
        IntentFilter filter = new IntentFilter("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            filter.addAction("android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED");
        }
        SongPal.getContext().registerReceiver(receiver, filter);
    }

    /**
     * Created lazily by whichever of getInstance or initOutputs runs first; neither method
     * synchronizes.
     */
    private static LocalPlayerLog sInstance;

    private void setOutputs(@NonNull Const.Output output, @NonNull AlPlayerOutput playerOutput) {
        this.output = output;
        this.playerOutput = playerOutput;
    }

    /**
     * Static accessor the inner receiver uses to read the stored output of a given instance.
     */
    static Const.Output getOutput(LocalPlayerLog log) {
        return log.output;
    }

    static LocalPlayerLog getInstance() {
        if (sInstance == null) {
            sInstance = new LocalPlayerLog();
        }
        return sInstance;
    }

    /**
     * Unlike onOutputChanged, this takes an already-mapped AlPlayerOutput and sets both fields at
     * once, creating the instance first if needed.
     */
    static void initOutputs(@NonNull Const.Output output, @NonNull AlPlayerOutput playerOutput) {
        if (sInstance == null) {
            sInstance = new LocalPlayerLog();
        }
        sInstance.setOutputs(output, playerOutput);
    }

    /**
     * Callback target for AlUtils.checkPlayerOutput; it leaves the stored Const.Output untouched.
     */
    private void setPlayerOutput(@NonNull AlPlayerOutput output) {
        this.playerOutput = output;
    }

    /**
     * Shared tail for the three player-state methods: it sets the event id from eventName, then
     * sends the action with the current player output and the shared fixed service event id.
     */
    private void logPlayerStatus(@NonNull SongPalPlayerStatusActionBase action,
                                 @NonNull AlEventName eventName) {
        action.setEventId(eventName.getWireValue());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("99999"), null);
    }

    /**
     * Shared tail for sound-setting logs: it copies the event id plus the category, item and value
     * names onto the action, then sends it with the current player output.
     */
    private void logSoundSetting(@NonNull SongPalSoundSettingActionBase soundSettingAction,
                                 @NonNull AlEventName eventName, @NonNull String categoryName,
                                 @NonNull String itemName, @NonNull String valueName) {
        soundSettingAction
                .setEventId(eventName.getWireValue())
                .setCategory(categoryName)
                .setItem(itemName)
                .setValue(valueName);
        LoggerWrapper.logAction(soundSettingAction, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("99999"), null);
    }

    /**
     * num must be non-negative per ArgsCheck; a count of zero is still logged.
     */
    void logNumberOfTracks(int num) {
        ArgsCheck.checkNonNegative(num);
        SongPalNumberOfFilesAction action = new SongPalNumberOfFilesAction();
        action.setNum(num)
                .setEventId(AlEventName.NUMBER_OF_TRACKS_PLAYER.getWireValue());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("99999"), null);
    }

    /**
     * The target is identified by the UI part's tracking name, and the service info uses a
     * click-specific event id instead of the shared one.
     */
    void logClick(@NonNull AlUiPart target, @NonNull AlEventName eventName) {
        SongPalClickAction action = new SongPalClickAction();
        action.setEventId(eventName.getWireValue())
                .setTargetId(target.getTrackingName());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("11005"), null);
    }

    /**
     * The new output is stored at once, but playerOutput changes only when checkPlayerOutput calls
     * setPlayerOutput with the mapped value; any log sent before that still carries the previous
     * player output.
     */
    void onOutputChanged(@NonNull final Const.Output localPlayerOutput) {
        this.output = localPlayerOutput;
        AlUtils.checkPlayerOutput(
                localPlayerOutput,
                this::setPlayerOutput
        );
    }

    /**
     * Main thread only. The previous screen and its duration are read before LoggerWrapper is
     * updated, so the logged previous viewing time is the value held before this screen is
     * recorded.
     */
    void logEnteredScreen(@NonNull LoggableScreen loggableScreen) {
        // 他のスレッドから来たらエラーとみなす。
        if (Looper.myLooper() != Looper.getMainLooper()) throw new WorkerThreadOperationForbiddenException();

        ArgsCheck.notNull(loggableScreen);
        SpLog.info(TAG, "enteredScreen(" + loggableScreen.getScreen() + " : " + loggableScreen + ")");
        long nowTimeStamp = System.currentTimeMillis();
        long lastTimeStamp = LoggerWrapper.getScreenDuration();

        AlScreen newScreen = loggableScreen.getScreen();
        AlScreen oldScreen = LoggerWrapper.getCurrentScreen();

        // Returning on flicker also skips updateScreenIds and setCurrentScreen, so the old screen
        // and its timestamp stay current.
        if (LoggerWrapper.isFlicker(newScreen, oldScreen, lastTimeStamp) ) {
            // Flicker と判定された場合はログを取らない
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }
        // Screen ids are updated from the old/new pair before the new screen and this call's
        // timestamp become current.
        LoggerWrapper.updateScreenIds(newScreen, oldScreen);

        LoggerWrapper.setCurrentScreen(newScreen, nowTimeStamp);

        //表示画面
        SongPalViewScreenAction action = new SongPalViewScreenAction();
        action
                .setEventId(AlEventName.DISPLAYED_SCREEN_PLAYER.getWireValue())
                .setPreviousViewingTime(lastTimeStamp);

        LoggerWrapper.logAction(action,
                (new SongPalServiceInfo())
                        .setPlayerOutput(playerOutput.getWireValue())
                        .setEventId("11003")
                , null);
    }

    /**
     * Sends the same displayed-screen event as logEnteredScreen, using the stored duration, but
     * with no thread check, no flicker test and no change to the current screen.
     */
    void logDisplayedPlayerScreen() {
        long lastTimeStamp = LoggerWrapper.getScreenDuration();

        //表示画面
        SongPalViewScreenAction action = new SongPalViewScreenAction();
        action
                .setEventId(AlEventName.DISPLAYED_SCREEN_PLAYER.getWireValue())
                .setPreviousViewingTime(lastTimeStamp);

        LoggerWrapper.logAction(action,
                (new SongPalServiceInfo())
                        .setPlayerOutput(playerOutput.getWireValue())
                        .setEventId("11003")
                , null);
    }

    /**
     * Main-thread only, like logEnteredScreen; this method builds no action itself and leaves
     * recording the exit to LoggerWrapper.screenExited.
     */
    void logLeftScreen(@NonNull LoggableScreen loggableScreen) {
        // 他のスレッドから来たらエラーとみなす。
        if (Looper.myLooper() != Looper.getMainLooper()) throw new WorkerThreadOperationForbiddenException();

        ArgsCheck.notNull(loggableScreen);
        SpLog.info(TAG, "leftFromScreen(" + loggableScreen.getScreen() + " : " + loggableScreen + ")");
        LoggerWrapper.screenExited(loggableScreen);
    }

    /**
     * Unregisters the receiver registered in the constructor when this instance is finalized.
     */
    @Override
    protected void finalize() throws Throwable {
        SongPal.getContext().unregisterReceiver(receiver);
        super.finalize();
    }

    /**
     * The dialog is identified by its label, and no player output is attached to this service
     * info.
     */
    void logDisplayedDialog(@NonNull AlDisplayedDialogTarget type) {
        LoggerWrapper.logAction(new SongPalDisplayedDialogAction()
                .setTargetId(type.getLabel())
                .setEventId(AlEventName.DISPLAYED_DIALOG.getWireValue())
                , (new SongPalServiceInfo()).setEventId("99999"), null);
    }

    /**
     * Reuses the number-of-files action from logNumberOfTracks, but with the playlists event id
     * and without player output.
     */
    void logNumberOfPlaylists(int num) {
        ArgsCheck.checkNonNegative(num);
        SongPalNumberOfFilesAction action = new SongPalNumberOfFilesAction();
        action.setNum(num)
                .setEventId(AlEventName.NUMBER_OF_PLAYLISTS.getWireValue());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setEventId("99999"), null);
    }

    // Change request from Localplayer to playerDevice
    void logPlayerStateChanging(@NonNull AlEventName eventName, @NonNull AlPlayerState.Changing state) {
        SongPalPlayerStatusChangingAction action = new SongPalPlayerStatusChangingAction();
        action.setRequest(state.getLabel());
        logPlayerStatus(action, eventName);
    }

    // Did responce or get from playerDevice
    void logPlayerStateObtained(@NonNull AlEventName eventName, @NonNull AlPlayerState.Receive state) {
        // Obtained and Received both send the state label through logPlayerStatus; only the action
        // class differs between them.
        SongPalPlayerStatusObtainedAction action = new SongPalPlayerStatusObtainedAction();
        action.setState(state.getLabel());
        logPlayerStatus(action, eventName);
    }

    /**
     * プレイヤーの状態を受けて、logを送る。
     *
     * @param eventName イベント名。
     * @param state     プレイヤーの状態。
     */
    void logPlayerStateReceived(@NonNull AlEventName eventName, @NonNull AlPlayerState.Receive state) {
        SongPalPlayerStatusReceivedAction action = new SongPalPlayerStatusReceivedAction();
        action.setState(state.getLabel());
        logPlayerStatus(action, eventName);
    }

    /**
     * An item whose sourceId fails SafeArgsCheck is only debug-logged and dropped. Otherwise the
     * metadata from Utils.createPlayItemMetaInfo goes into a one-entry Contents list, the only
     * non-null contents argument passed in this class.
     */
    void logPlayingMusicMeta(@NonNull PlayItemInfo item) {
        if (!SafeArgsCheck.isValid(item.sourceId)) {
            SpLog.debug(TAG, "playingMusicMeta : mMediaId = " + item.sourceId);
            return;
        }

        SongPalDisplayAction action = new SongPalDisplayAction();
        action.setEventId(AlEventName.PLAYING_MUSIC_META_PLAYER.getWireValue());
        SongPalMusicMetaContentInfo contentInfo = Utils.createPlayItemMetaInfo(item);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("12000"), contents);
    }

    /**
     * num, id, created and updated must be non-negative, while numDiff is not checked and may be
     * negative. The name argument is ignored and "-" is sent instead, and the event id comes from
     * the operation and playlist type together.
     */
    void logPlaylistOperation(@NonNull AlPlaylistOperation operation, int num, long id, long created, long updated, @NonNull String name, int numDiff, @NonNull AlPlayerType type, @NonNull AlPlaylistType playlistType) {
        ArgsCheck.checkNonNegative(num);
        ArgsCheck.checkNonNegative(id);
        ArgsCheck.checkNonNegative(created);
        ArgsCheck.checkNonNegative(updated);

        SongPalPlaylistOperationAction action = new SongPalPlaylistOperationAction();
        action.setOperation(operation.getWireValue())
                .setNum(num)
                .setId(id)
                .setCreated(created)
                .setUpdated(updated)
                // プレイリスト名そのものは送らない
                .setName("-")
                .setNumDiff(numDiff)
                .setType(type.getWireValue());
        AlEventName eventName = AlUtils.toPlaylistEventName(operation, playlistType);
        action.setEventId(eventName.getWireValue());

        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setEventId("99999"), null);
    }

    /**
     * Same checks as logPlaylistOperation. If toPropertyEventName returns null for the playlist
     * type, the action is still sent, just without an event id.
     */
    void logPlaylistProperty(int num, long id, long created, long updated, @NonNull String name, @NonNull AlPlayerType type, AlPlaylistType playlistType) {
        ArgsCheck.checkNonNegative(num);
        ArgsCheck.checkNonNegative(id);
        ArgsCheck.checkNonNegative(created);
        ArgsCheck.checkNonNegative(updated);

        SongPalPlaylistPropertyAction action = new SongPalPlaylistPropertyAction();
        action.setNum(num)
                .setId(id)
                .setCreated(created)
                .setUpdated(updated)
                // プレイリスト名そのものは送らない
                .setName("-")
                .setType(type.getWireValue());
        AlEventName eventName = AlUtils.toPropertyEventName(playlistType);
        if (eventName != null) {
            action.setEventId(eventName.getWireValue());
        }

        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setEventId("99999"), null);
    }

    /**
     * The panel type is mapped through AlUtils.toDashboardPanel, and that label becomes the target
     * id.
     */
    void logDashboardPanelSelected(@NonNull DashboardPanel panel) {
        ArgsCheck.notNull(panel);
        SongPalUseAction action = new SongPalUseAction();
        action.setEventId(AlEventName.SELECTED_DASHBOARD_PANEL_PLAYER.getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("20013"), null);
    }

    /**
     * AlPlayerSetting derives the category, item and value names from the tree item; unlike the
     * Obtained and Received item variants, no null check is made here.
     */
    void logSoundSettingChanging(@NonNull MobileDeviceTreeItem item) {
        AlPlayerSetting setting = new AlPlayerSetting(item);
        logSoundSetting(
                new SongPalSoundSettingChangingAction(),
                AlEventName.SOUND_SETTING_CHANGING_PLAYER,
                setting.getCategoryName(),
                setting.getItemName(),
                setting.getValueName()
        );
    }

    /**
     * Resolves the names through AlPlayerSetting and reuses the string overload below; the
     * Received pair follows the same pattern.
     */
    void logSoundSettingObtainedItem(@NonNull MobileDeviceTreeItem item) {
        ArgsCheck.notNull(item);
        AlPlayerSetting setting = new AlPlayerSetting(item);
        logSoundSettingObtained(
                setting.getCategoryName(),
                setting.getItemName(),
                setting.getValueName()
        );
    }

    void logSoundSettingObtained(@NonNull String categoryName, @NonNull String itemName, @NonNull String valueName) {
        logSoundSetting(
                new SongPalSoundSettingObtainedAction(),
                AlEventName.SOUND_SETTING_OBTAINED_PLAYER,
                categoryName,
                itemName,
                valueName
        );
    }

    void logSoundSettingReceivedItem(@NonNull MobileDeviceTreeItem item) {
        ArgsCheck.notNull(item);
        AlPlayerSetting setting = new AlPlayerSetting(item);
        logSoundSettingReceived(
                setting.getCategoryName(),
                setting.getItemName(),
                setting.getValueName()
        );
    }

    void logSoundSettingReceived(@NonNull String categoryName, @NonNull String itemName, @NonNull String valueName) {
        logSoundSetting(
                new SongPalSoundSettingReceivedAction(),
                AlEventName.SOUND_SETTING_RECEIVED_PLAYER,
                categoryName,
                itemName,
                valueName
        );
    }

    /**
     * Sent with the player output and its own service event id.
     */
    void logSelectedThisMobile() {
        SongPalSelectAction action = new SongPalSelectAction();
        action.setEventId(AlEventName.SELECTED_THIS_MOBILE.getWireValue());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("20010"), null);
    }

    void logTrackChanged() {
        SongPalTrackChangedAction action = new SongPalTrackChangedAction();
        action.setEventId(AlEventName.TRACK_CHANGED_PLAYER.getWireValue());
        LoggerWrapper.logAction(action, (new SongPalServiceInfo()).setPlayerOutput(playerOutput.getWireValue()).setEventId("99999"), null);
    }

    /**
     * Both registered actions lead to the same step: onOutputChanged runs with the output already
     * stored, so the Const.Output stays the same and only playerOutput is recomputed through
     * AlUtils.checkPlayerOutput.
     */
    private class BTBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED".equals(action) ||
                    "android.bluetooth.action.LE_AUDIO_CONNECTION_STATE_CHANGED".equals(action)) {
                onOutputChanged(getOutput(LocalPlayerLog.this));
            }
        }
    }
}
