/*
 * Runs local music playback as an Android service. It owns the current IMediaPlayer, the play item
 * list, audio focus, a wake lock, media buttons, the notification, and Bluetooth and USB output
 * handling, and it fans events out to IPlaybackListener objects. Public controls mostly wrap their
 * work in request objects added to mRequestQueue, while the package-private execute* methods carry
 * out the steps those requests run. Two main-looper handlers hold deferred work: handler delivers
 * listener notifications, delayed timers and the idle-stop check, and ffRewHandler drives repeated
 * fast-forward and rewind steps. Broadcast receivers, audio focus changes, media buttons and the
 * izmAudioClient feed events in, and they share mPlayState, mPlayItemList and mMediaPlayer as
 * common state. Settings are loaded from ResumeInfo when the service is created and written back
 * to it as they change.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.draratro.songpal.localplayer.BuildConfig;
import com.draratro.songpal.localplayer.mediadb.medialib.TrackUtil;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.localplayer.util.NativeUtil;
import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The service is started through command intents from onStartCommand and bound through
 * LocalBinder. It stops itself once the idle-stop check finds no bound client, no playback and no
 * pending focus resume.
 */
public class PlaybackService extends Service {
    private static final String TAG = "PlaybackService";

    // messages of the FF/REW handler
    private static final int MSG_FF_BEGIN = 1;
    /**
     * These codes go to ffRewHandler only. MSG_FF_BEGIN and MSG_REW_BEGIN re-post themselves every
     * getFfRewInterval() ms while a scan runs. The *_PENDING codes fire once after the
     * media-button hold delay. The *_STEP codes do a single skip without re-posting.
     */
    private static final int MSG_REW_BEGIN = 2;
    private static final int MSG_FF_PENDING = 3;
    private static final int MSG_REW_PENDING = 4;
    private static final int MSG_FF_STEP = 5;
    private static final int MSG_REW_STEP = 6;

    // messages of the main handler
    private static final int MSG_STATE_CHANGED = 2;
    /**
     * These codes go to the main handler. Code 1 is the idle-stop check, which serviceIdle and
     * executeCommand send as a literal. Values 2 to 6 also appear among the FF/REW codes, which
     * causes no clash because each set is delivered to its own Handler.
     */
    private static final int MSG_PLAY_MODE_CHANGED = 3;
    private static final int MSG_INDEX_CHANGED = 4;
    private static final int MSG_ERROR = 5;
    private static final int MSG_SEND_LAST_PLAYED_DATE = 6;
    private static final int MSG_DUCKING_IN = 7;
    private static final int MSG_DUCKING_OUT = 8;
    private static final int MSG_CONTENT_UPDATE = 9;
    private static final int MSG_FORCE_UPDATE_LAST_PLAYED_DATE = 10;
    private static final int MSG_HEADSET_HOOK = 11;
    private static final int MSG_OUTPUT_CHANGED = 12;
    private static final int MSG_ERROR_SKIP_STOP = 13;
    private static final int MSG_COMMAND_PENDING = 14;
    private static final int MSG_SEEK_TO = 15;
    private static final int MSG_PLAYBACK_RANGE = 16;
    private static final int MSG_ITEMS_UPDATED = 17;
    private static final int MSG_ITEMS_CHANGED = 18;

    /**
     * Step period in ms of the ducking fades. At 0.05 per step, the fade-out from 0.95 reaches the
     * 0.2 floor after about 15 steps, roughly 150 ms.
     */
    private static final long DUCKING_INTERVAL = 10L;
    /**
     * After a track has played this many ms, MSG_ERROR_SKIP_STOP clears mErrorItemInfo, so one
     * second of successful play ends an error-skip run.
     */
    private static final long TIME_DELAY_PLAY = 1000L;
    /**
     * Debounce for MSG_COMMAND_PENDING. Repeated requestPlayAfterCommand calls within 200 ms
     * collapse into a single playAfterNextPrevious run carrying the last command.
     */
    private static final long COMMAND_EXECUTION_DELAY = 200L;
    /**
     * Debounce for seekTo. Only the last position requested within 50 ms reaches a SeekToRequest.
     */
    private static final long SEEK_TO_DELAY = 50L;
    /**
     * Length of the window opened by ignoreCodecChange, during which onBluetoothCodecConfigChanged
     * returns early.
     */
    private static final long CODEC_IGNORE_TIME = 1000L;
    /**
     * The last-played date is written this long after playback starts. The written date is moved
     * back by the same 10 s, so it marks the moment playback began.
     */
    private static final long BEGIN_LAST_PLAYED_DATE_DELAY = 10000L;

    /**
     * Headset codes reported through izmAudioClient that onCurrentHeadsetChanged reacts to. Other
     * codes only update mCurrentHeadset.
     */
    private static final int MY_DEVICE_BT = 2;
    private static final int MY_DEVICE_USB = 3;

    /**
     * These sentinels lie below the -1 used for "no item". The first
     * sendPlayItemListIndexChangedMessage after a reset therefore differs from the cached values
     * and is sent, even when it carries index -1 and track -1.
     */
    private static final int INDEX_INITIAL_VALUE = -2;
    private static final long TRACK_ID_INITIAL_VALUE = -2L;

    /**
     * mCurrentHeadset holds this value until the izmAudioClient reports a headset. While it stays
     * here and the headset wait is enabled, executeCommand defers intents. A failed bind replaces
     * it with -1 so deferral stops.
     */
    private static int headsetUnknown = -1000;

    private final IBinder binder = new LocalBinder();
    /**
     * Set by onBind and onRebind and cleared by onUnbind. While it is true, canStopService refuses
     * the idle stop.
     */
    private boolean bound = false;
    /**
     * Created lazily in acquireWakeLock. It is set back to null after releaseWakeLock has dropped
     * every hold.
     */
    private PowerManager.WakeLock mWakeLock;
    private PlayItemList mPlayItemList;
    private MediaButtonControl mMediaButtonControl;
    private NotificationControl mNotificationControl;
    private AudioManager mAudioManager;
    private AudioAttributes mAudioAttributes = null;
    private AudioFocusRequest mAudioFocusRequest = null;
    /**
     * Latest id passed to onStartCommand. Under the platform's stopSelf(int) rules, the service
     * keeps running if a newer start arrived after this id.
     */
    private int startId = -1;
    /**
     * Fallback output exposed through getFallbackOutput and setFallbackOutput. setSoundEffectMode
     * swaps it between STANDARD and LOCAL while the USBDAC player is active.
     */
    private Const.Output mOutput = Const.Output.fromValue(1);
    /**
     * The current output engine; its class decides what getCurrentOutput reports. It is replaced
     * in setOutput and updateParameterWithResumeInfo, and releasePlayer swaps in a NullPlayer
     * before releasing the old one.
     */
    private IMediaPlayer mMediaPlayer;
    /**
     * PAUSED is the one state that isPlaying treats as stopped. FF and REW, with their PAUSED_
     * variants, mark a scan in progress.
     */
    private Const.PlayState mPlayState = Const.PlayState.PAUSED;
    /**
     * Last state actually sent to listeners. Under the CHANGE policy, sendPlayStateChangedMessage
     * compares against it to drop repeats.
     */
    private Const.PlayState mLastPlayState = Const.PlayState.PAUSED;
    /**
     * Holds the time of a USB detach that happened while playing, or -1 otherwise.
     * resumeOnUsbReattached restarts playback only when the device returns within 1000 ms of this
     * time.
     */
    private long mUsbDetachTime = -1L;
    private BluetoothControl mBluetoothControl;
    /**
     * Last codec seen. onBluetoothCodecConfigChanged compares it with the current codec to detect
     * a switch into or out of LDAC.
     */
    private Const.BluetoothCodec mBluetoothCodec = Const.BluetoothCodec.UNKNOWN;
    /**
     * Serializes playback work: public controls add requests here instead of touching the player
     * directly. onCreate creates and starts it, and shutdown stops it before anything else is
     * released.
     */
    private RequestQueue mRequestQueue;
    private CrossfadeControl mCrossfadeControl;
    /**
     * Guarded by its own monitor. Notification loops iterate the copy returned by getListeners, so
     * a callback may add or remove listeners without disturbing the loop.
     */
    private final HashSet<IPlaybackListener> listeners = new HashSet<>();
    /**
     * Created by createFfRewHandler in onCreate. cancelFfRewMessage, sendFfRewMessage and the
     * pending-timer methods depend on it existing.
     */
    private Handler ffRewHandler = null;
    /**
     * Each audio setting starts at its ResumeInfo default and is overwritten with the stored value
     * by updateParameterWithResumeInfo during onCreate.
     */
    private Const.DsdMode mDsdMode = ResumeInfo.defaultDsdMode;
    private Const.DsdPause mDsdPause = ResumeInfo.defaultDsdPause;
    private Const.DsdFilter mDsdFilter = ResumeInfo.defaultDsdFilter;
    private Const.DsdGain mDsdGain = ResumeInfo.defaultDsdGain;
    private Const.DseeHxMode mDseeHxMode = ResumeInfo.defaultDseeHxMode;
    private Const.NormalizerMode mNormalizerMode = ResumeInfo.defaultNormalizerMode;
    private Const.EqPreset mEqPreset = ResumeInfo.defaultEqPreset;
    /**
     * One row of 6 band gains per preset, indexed by Const.EqPreset.getValue().
     */
    private int[][] mEqBands = {{0, 0, 0, 0, 0, 0}, {3, 0, -3, 3, 3, 0}, {0, 3, 3, 0, 0, -3}, {3, 0, 0, -3, 0, 3},
            {6, 0, 3, 0, -3, 6}, {3, 0, 0, 6, 0, 0}, {3, -3, 0, 3, 0, 6}, {6, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 3, 10},
            {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0}};

    private Const.VptMode mVptMode = ResumeInfo.defaultVptMode;
    private Const.ClearPhaseMode mClearPhaseMode = ResumeInfo.defaultClearPhaseMode;
    private Const.SourceDirect mSourceDirect = ResumeInfo.defaultSourceDirect;
    private Const.SoundEffectMode mSoundEffectMode = ResumeInfo.defaultSoundEffectMode;
    /**
     * True while the STANDARD output is selected together with the DEVICE sound effect mode. In
     * that case the LOCAL player is used, crossfade is forced OFF, and getDisplayOutput still
     * reports STANDARD.
     */
    private boolean mStandardWithDevice = false;
    /**
     * Set when a transient focus loss paused playback. A later AUDIOFOCUS_GAIN resumes only while
     * it is still set, and while it is set the idle stop is blocked.
     */
    private boolean focusPaused = false;
    private Const.LdacPreferred mLdacPreferred = ResumeInfo.defaultLdacPreferred;
    private Const.LdacQuality mLdacQuality = ResumeInfo.defaultLdacQuality;
    /**
     * Raised by ignoreCodecChange for CODEC_IGNORE_TIME ms, so codec changes caused by the
     * service's own Bluetooth actions do not reopen the track.
     */
    private boolean codecIgnoring = false;
    private Const.HeadsetHookMode mHeadsetHookMode = ResumeInfo.defaultHeadsetHookMode;
    /**
     * Window in ms for counting headset-hook presses. It is 400 until
     * updateParameterWithResumeInfo loads the stored value.
     */
    private int mHeadsetHookTimeout = 400;
    private Const.PlaybackRange mPlaybackRange = ResumeInfo.defaultPlaybackRange;
    /**
     * Index and track id last sent through MSG_INDEX_CHANGED. isSameLatestItem compares against
     * them to suppress duplicate sends.
     */
    private int latestIndex = INDEX_INITIAL_VALUE;
    private long latestTrackId = TRACK_ID_INITIAL_VALUE;
    /**
     * Cached position in ms from the start of the current item. getCurrentPosition returns it when
     * it does not read the player.
     */
    private int playPosition = 0;
    private long mLastPlayedDate = -1L;
    private boolean pendingReset = false;
    /**
     * Volume factor used for ducking. A value of 1.0 means no ducking, and isDucking is true for
     * any value below 1. The fades move it between 0.2 and 1.
     */
    private float mDuckingVolume = 1.0F;
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            SpLog.error(TAG, "onAudioFocusChange: " + focusChange);
            // On regaining focus, playback resumes only if a transient loss had paused it, and a
            // ducked volume fades back up.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (focusPaused) {
                    setFocusPaused(false);
                    // This PlayRequest runs outside mRequestQueue. It passes mPlayState so that
                    // the state held before the loss is restored.
                    new PlayRequest(PlaybackService.this, null, mPlayState, false).executeInBackground();
                }
                if (isDucking()) {
                    scheduleDuckingFadeIn(handler);
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // A permanent loss cancels any pending resume. If a transient pause was waiting,
                // the idle-stop countdown starts; focusPaused is then cleared before pausing.
                if (focusPaused) {
                    serviceIdle();
                }
                setFocusPaused(false);
                pause(null);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                // A transient loss pauses only while audio is being output. It marks focusPaused
                // so a later AUDIOFOCUS_GAIN can resume.
                if (isOutputting()) {
                    setFocusPaused(true);
                    new PauseRequest(PlaybackService.this, null).executeInBackground();
                }
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
                    && getCurrentOutput() != Const.Output.USBDAC && isOutputting()) {
                // Ducking starts just below full volume, and the scheduled fade-out steps it down
                // to 0.2. The condition above excludes USBDAC output from ducking.
                mDuckingVolume = 0.95F;
                scheduleDuckingFadeOut(handler);
            }
        }
    };
    /**
     * State of the multi-press headset-hook decoder, advanced by headsetHook and settled by
     * onHeadsetHookTimeout.
     */
    private HeadsetHookState headsetHookState = HeadsetHookState.NORMAL;
    /**
     * Press-and-hold state for the next and previous buttons. nextDown, nextUp, previousDown,
     * previousUp and the *_PENDING messages read and change it.
     */
    private FfRewEmulationState ffRewEmulationState = FfRewEmulationState.NORMAL;
    /**
     * Collects the items that failed during an error-skip run, and is null when no run is active.
     * MSG_ERROR_SKIP_STOP clears it once a track has played for TIME_DELAY_PLAY ms, and
     * commonProcessingOnPauseStatus clears it too.
     */
    private ErrorItemInfo mErrorItemInfo = null;
    private IzmAudioClient izmAudioClient = null;
    private int mCurrentHeadset = headsetUnknown;
    /**
     * Rendezvous for the audio-track drop callbacks. The callback thread blocks in take() until
     * another thread hands an object through this queue.
     */
    final SynchronousQueue<Object> dropSyncQueue = new SynchronousQueue<>();
    /**
     * A single command intent held back while the headset is unknown. A newer intent replaces it,
     * and executePendingIntent runs it later.
     */
    private Intent pendingIntent = null;
    /**
     * Set for 500 ms by executeStopFfRew after a player-native rewind ends. The player listener
     * reads it through getFfRewSuspended.
     */
    private AtomicBoolean ffRewSuspended = new AtomicBoolean(false);

    /**
     * Changed through updateDacMode. While it is ON, notification and media-button updates are
     * skipped, and executeCommand drops every command except OPEN.
     */
    private Const.DacMode dacMode = Const.DacMode.OFF;

    static {
        // Loads the native library once, when the class is initialized, so it is in place before
        // any player is created.
        NativeUtil.loadLibrary();
    }

    private final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            switch (action) {

                // onVolumeChanged ignores changes to streams other than music.
                case "android.media.VOLUME_CHANGED_ACTION":
                    SpLog.debug(TAG, "ACTION_VOLUME_CHANGED");
                    onVolumeChanged(intent);
                    return;
                case "android.media.AUDIO_BECOMING_NOISY":
                    SpLog.error(TAG, "AudioManager.ACTION_AUDIO_BECOMING_NOISY");
                    // Becoming noisy pauses playback, except on USBDAC output, which keeps
                    // playing.
                    if (getCurrentOutput() != Const.Output.USBDAC && isPlaying()) {
                        pause(null);
                    }
                    break;
                case "android.bluetooth.adapter.action.STATE_CHANGED":
                    SpLog.debug(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED");
                    onBluetoothStateChanged(intent);
                    return;
                case "android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED":
                    SpLog.debug(TAG, "ACTION_CODEC_CONFIG_CHANGED");
                    onBluetoothCodecChanged();
                    return;
                case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                    SpLog.debug(TAG, "BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED");
                    onA2dpConnectionStateChanged(intent);
                    return;
                case "android.hardware.usb.action.USB_DEVICE_ATTACHED":
                    // Only devices that UsbControl classifies as audio devices go through attach
                    // handling.
                    UsbDevice usbDeviceAdded = DeprecatedApiSupportUtil.getParcelableExtra(intent, UsbManager.EXTRA_DEVICE, UsbDevice.class);
                    if (usbDeviceAdded != null) {
                        SpLog.debug(TAG, "ACTION_USB_DEVICE_ATTACHED " + usbDeviceAdded.getDeviceName());
                        if (UsbControl.isUsbAudioDevice(usbDeviceAdded)) {
                            onUsbDeviceAttached(usbDeviceAdded);
                        }
                    }
                    break;
                case "android.hardware.usb.action.USB_DEVICE_DETACHED":
                    UsbDevice usbDeviceRemoved = DeprecatedApiSupportUtil.getParcelableExtra(intent, UsbManager.EXTRA_DEVICE, UsbDevice.class);
                    if (usbDeviceRemoved != null) {
                        SpLog.debug(TAG, "ACTION_USB_DEVICE_DETACHED " + usbDeviceRemoved.getDeviceName());
                        if (UsbControl.isUsbAudioDevice(usbDeviceRemoved)) {
                            onUsbDeviceDetached();
                        }
                    }
                    return;
                case "com.draratro.songpal.localplayer.playbackservice.usbplayer.USB_PERMISSION":
                    // Result of a USB permission prompt. The UsbPlayer records whether the prompt
                    // came from initialization or from play, and the result is applied to that
                    // step. Results that arrive when the output is no longer USBDAC are ignored.
                    if (getCurrentOutput() == Const.Output.USBDAC) {
                        UsbControl.UsbPermissionAction usbPermissionAction = ((UsbPlayer) mMediaPlayer).getPermissionAction();
                        boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                        if (usbPermissionAction == UsbControl.UsbPermissionAction.INIT) {
                            if (granted) {
                                // Permission granted during initialization: finish initializing
                                // and tell listeners the output changed.
                                mMediaPlayer.initialize();
                                sendOutputChangedMessage();
                            }
                        } else if (usbPermissionAction == UsbControl.UsbPermissionAction.PLAY) {
                            if (granted) {
                                // Permission granted for play: start output and announce PLAYING
                                // with the ALWAYS policy, so the announcement goes out even if
                                // PLAYING was the last state sent. A denied play request pauses
                                // instead.
                                mMediaPlayer.play();
                                setTransientLoss(false);
                                sendPlayStateChangedMessage(Const.PlayState.PLAYING, PlayStateSendPolicy.ALWAYS);
                            } else {
                                pause(null);
                            }
                        }
                    }
                    break;
                case "com.draratro.songpal.localplayer.playbackservice.dacmodeintent.testdriver":
                    onDacModeIntent(intent);
                    return;
                case "com.draratro.songpal.localplayer.mediadb.provider.ACTION_START_FOREGROUND_SCAN":
                    SpLog.error(TAG, "MediaScannerService.ACTION_START_FOREGROUND_SCAN");
                    // A foreground media scan adds a DB_SCAN output blocker on DACMODE output,
                    // which ACTION_SCAN_FINISHED removes. Other outputs pause when the player's
                    // isMuted() is true and hide the notification.
                    if (getCurrentOutput() == Const.Output.DACMODE) {
                        ((DacModePlayer) mMediaPlayer).addOutputBlocker(DacModePlayer.OutputBlocker.DB_SCAN);
                    } else {
                        if (mMediaPlayer.isMuted()) {
                            pause(null);
                        }
                        hideNotification();
                    }
                    break;
                case "com.draratro.songpal.localplayer.mediadb.provider.ACTION_SCAN_FINISHED":
                    SpLog.error(TAG, "MediaScannerService.ACTION_SCAN_FINISHED");
                    if (getCurrentOutput() == Const.Output.DACMODE) {
                        ((DacModePlayer) mMediaPlayer).removeOutputBlocker(DacModePlayer.OutputBlocker.DB_SCAN);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The current item's title value is checked as a file path here. An empty title means
            // there is nothing to check, so both actions are ignored.
            final String title = getCurrentPlayItemInfo().title;
            if (TextUtils.isEmpty(title)) {
                return;
            }
            if (action.equals("android.intent.action.MEDIA_UNMOUNTED")) {
                SpLog.error(TAG, "receive ACTION_MEDIA_UNMOUNTED");
                // Unmount handling is posted to the main looper. It resets the player only if that
                // file no longer exists, and it cancels FF/REW scans first so they stop driving
                // the reset player.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean exist = new File(title).exists();
                        if (exist) {
                            return;
                        }
                        SpLog.debug(TAG, "Receiver reset");
                        if (mMediaPlayer.isMuted()) {
                            mMediaPlayer.pause();
                        }
                        cancelFfRewMessage(MSG_FF_BEGIN);
                        cancelFfRewMessage(MSG_REW_BEGIN);
                        mMediaPlayer.reset();
                    }
                });
                return;
            }
            if (action.equals("android.intent.action.MEDIA_EJECT")) {
                SpLog.error(TAG, "receive ACTION_MEDIA_EJECT");
                Uri uri = intent.getData();
                if (uri != null) {
                    String path = uri.getPath();
                    // Eject resets the player at once when the file lies under the ejected path.
                    // The appended slash keeps a path such as /a from matching a file under /ab.
                    if (!TextUtils.isEmpty(path) && title.startsWith(path + "/")) {
                        SpLog.debug(TAG, "Force reset player.");
                        cancelFfRewMessage(MSG_FF_BEGIN);
                        cancelFfRewMessage(MSG_REW_BEGIN);
                        mMediaPlayer.reset();
                    }
                }
            }
        }
    };
    private final PlayItemList.IListener playItemListListener = new PlayItemList.IListener() {

        @Override
        public void onListSwitched() {
            sendContentChangedMessage();
        }

        @Override
        public void onEdited() {
            sendItemsChangedMessage();
        }

        @Override
        public void onNextListFirstInfoChanged() {
            UpdateRequest request = new UpdateRequest(PlaybackService.this);
            mRequestQueue.add(request);
        }

        @Override
        public void onListChanged(boolean isUpdate) {
            SpLog.debug(TAG, "onPlayItemListChanged isUpdate:" + isUpdate);
            // Only updates of the current list matter; other list changes are ignored.
            if (!isUpdate) {
                return;
            }
            // The list became empty. After pausing, the player is reset, index -1 is announced,
            // and a resume point of -1 at position 0 is stored.
            if (getPlayItemCount() <= 0) {
                SpLog.debug(TAG, "no data");
                pause(new PauseListener() {
                    @Override
                    public void onPauseResponse(PauseResponse pauseResponse) {
                        mMediaPlayer.reset();
                        sendPlayItemListIndexChangedMessage(-1, -1L);
                        storeResumePosition(-1, -1L, 0);
                        updateMediaButtonState();
                        hideNotification();
                    }
                });
                return;
            }

            // The playing track is still the current item. If its index did not change, only a
            // content refresh is sent; if the index shifted, the new index is announced without
            // reopening.
            if (latestTrackId == mPlayItemList.getCurrentInfo().sourceId) {
                SpLog.debug(TAG, "onPlayItemListChanged in case that not delete playing track");
                if (isSameLatestItem(mPlayItemList.getIndex(), mPlayItemList.getCurrentInfo().sourceId)) {
                    sendContentChangedMessage();
                    return;
                }
                sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), mPlayItemList.getCurrentInfo().sourceId);
                return;
            }

            // The current item matches the stored resume media id, so only the index is announced
            // and nothing is reopened.
            long mediaId = ResumeInfo.getIdInPlayItemQuery(getApplicationContext());
            if (mPlayItemList.getCurrentInfo().mediaId == mediaId) {
                sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), mPlayItemList.getCurrentInfo().sourceId);
                return;
            }

            Const.Error result = Const.Error.SUCCESS;
            // The playing item was removed. The new current item is reopened and output restarts
            // if it was outputting; otherwise the player is only reset. Either way the position
            // restarts at 0.
            if (isOutputting()) {
                if (mMediaPlayer.isMuted()) {
                    mMediaPlayer.pause();
                }
                mMediaPlayer.reset();
                result = openPlayItem();
                if (result == Const.Error.SUCCESS) {
                    mMediaPlayer.play();
                    startPlayingTimers();
                }
            } else {
                mMediaPlayer.reset();
            }
            setPlayPosition(0);
            if (result != Const.Error.SUCCESS) {
                runToError(result, false);
                return;
            }

            // An active scan, paused or not, continues on the new item.
            if (mPlayState == Const.PlayState.FF || mPlayState == Const.PlayState.PAUSED_FF) {
                sendFfRewMessage(MSG_FF_BEGIN);
            } else if (mPlayState == Const.PlayState.REW || mPlayState == Const.PlayState.PAUSED_REW) {
                sendFfRewMessage(MSG_REW_BEGIN);
            }
            sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), mPlayItemList.getCurrentInfo().sourceId);
            updateMediaButtonState();
        }

        @Override
        public void onPlaybackRangeChanged(Const.PlaybackRange playbackRange) {
            PlaybackService.this.sendPlaybackRangeChangedMessage(playbackRange);

        }

        @Override
        public void onModeChanged(Const.RepeatMode repeat, Const.ShuffleMode shuffle) {
            sendPlayModeChangedMessage(repeat, shuffle);
            updateMediaButtonState();
        }

        @Override
        public void onListOpened() {
            sendItemsUpdatedMessage();
        }
    };

    private final IMediaPlayer.OnChangeListener playerListener = new PlaybackListener(this);
    private PlayItemSequence playItemSequence = new PlayItemSequence();

    private final MediaButtonControl.IListener mediaButtonListener = new MediaButtonControl.IListener() {
        @Override
        public void skipToNext() {
            next(null);
        }

        @Override
        public void seekTo(long position) {
            PlaybackService.this.seekTo((int) position);
        }

        @Override
        public void pause() {
            PlaybackService.this.pause(null);
        }

        @Override
        public void rewind() {
            // Session-level rewind and fast-forward each perform one FF/REW step instead of a
            // continuous scan.
            sendFfRewMessage(MSG_REW_STEP);
        }

        @Override
        public void play() {
            PlaybackService.this.play(null);
        }

        @Override
        public void toggleShuffle() {
            PlaybackService.this.toggleShuffle();
        }

        @Override
        public void skipToPrevious() {
            previous(null);
        }

        @Override
        public void toggleRepeat() {
            PlaybackService.this.toggleRepeat();
        }

        @Override
        public void fastForward() {
            sendFfRewMessage(MSG_FF_STEP);
        }
    };

    public static Intent createCommandIntent(Context context, Const.Command command) {
        // Builds an explicit intent whose action embeds the command name and which also carries
        // the command as an extra. executeCommand checks only the action prefix and reads the
        // command from the extra.
        final Intent intent = new Intent("com.draratro.songpal.app.action.COMMAND." + command);
        intent.setClass(context, PlaybackService.class);
        intent.putExtra("command", command);
        return intent;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Runs on the main looper. USER_DELETE is always handed to SendCommandJobService; other
     * commands first try a foreground service start and fall back to the job when that start
     * reports failure.
     */
    public static void sendCommand(Context context, Const.Command command) {
        mainHandler.post(() -> {
            if (command == Const.Command.USER_DELETE) {
                SendCommandJobService.schedule(context, command);
                return;
            }
            final Intent intent = PlaybackService.createCommandIntent(context, command);
            final boolean started = ServiceUtil.startForegroundServiceSafely(context, intent);
            if (started) {
                return;
            }
            SendCommandJobService.schedule(context, command);
        });
    }

    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SpLog.debug(TAG, "handleMessage what:" + msg.what);
            int what = msg.what;
            // Code 1 is the idle-stop check armed by serviceIdle. It stops the service only if
            // canStopService still holds at the moment it fires.
            if (what == 1) {
                if (canStopService()) {
                    stopPlaybackService();
                }
            } else if (what == MSG_STATE_CHANGED) {
                SpLog.debug(TAG, "handleMessage arg1:" + Const.PlayState.fromValue(msg.arg1).name());
                Const.PlayState playState = Const.PlayState.fromValue(msg.arg1);
                updatePlayState(playState);
                for (IPlaybackListener listener : getListeners()) {
                    listener.onPlayStateChanged(playState);
                }
            } else if (what == MSG_PLAY_MODE_CHANGED) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onModeChanged(
                            Const.RepeatMode.fromValue(msg.arg1),
                            Const.ShuffleMode.fromValue(msg.arg2));
                }
            } else if (what == MSG_INDEX_CHANGED) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onDuration(msg.arg1);
                }
            } else if (what == MSG_CONTENT_UPDATE) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onPause();
                }
            } else if (what == MSG_ERROR) {
                SpLog.debug(TAG, "handleMessage arg1:" + Const.Error.fromValue(msg.arg1).name());
                for (IPlaybackListener listener : getListeners()) {
                    listener.onError(Const.Error.fromValue(msg.arg1));
                }
            } else if ((msg.what == MSG_SEND_LAST_PLAYED_DATE) || (msg.what == MSG_FORCE_UPDATE_LAST_PLAYED_DATE)) {
                // obj carries the source id captured when the message was queued. The write runs
                // on a short-lived background thread and is dated BEGIN_LAST_PLAYED_DATE_DELAY ms
                // back, which is when playback began.
                final long mediaId = (long) msg.obj;
                SpLog.debug(TAG, "LastPlayed mediaId:" + mediaId);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        long lastPlayedDate = System.currentTimeMillis() - BEGIN_LAST_PLAYED_DATE_DELAY;
                        TrackUtil.setLastPlayed(getApplicationContext(), mediaId, lastPlayedDate);
                    }
                }).start();

            } else if (what == MSG_DUCKING_OUT) {
                duckingFadeOut(handler);
            } else if (what == MSG_DUCKING_IN) {
                duckingFadeIn(handler);
            } else if (what == MSG_HEADSET_HOOK) {
                onHeadsetHookTimeout();
            } else if (what == MSG_OUTPUT_CHANGED) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onOutputChanged(getCurrentOutput());
                }
            } else if (what == MSG_ERROR_SKIP_STOP) {
                // The track played long enough, so the error-skip run ends and the next failure
                // starts a new ErrorItemInfo.
                mErrorItemInfo = null;
            } else if (what == MSG_COMMAND_PENDING) {
                playAfterNextPrevious(Const.Command.fromValue(msg.arg1));
            } else if (what == MSG_SEEK_TO) {
                // A debounced seek from seekTo, now queued to run in order with other requests.
                SeekToRequest request = new SeekToRequest(PlaybackService.this, msg.arg1);
                mRequestQueue.add(request);
            } else if (what == MSG_PLAYBACK_RANGE) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onRangeChanged(Const.PlaybackRange.fromValue(msg.arg1));
                }
            } else if (what == MSG_ITEMS_UPDATED) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onComplete();
                }
            } else if (what == MSG_ITEMS_CHANGED) {
                for (IPlaybackListener listener : getListeners()) {
                    listener.onSeekComplete();
                }
            }
            return true;
        }
    });

    private boolean canStopService() {
        // A stop is allowed only with no bound client, state PAUSED, a player that does not report
        // isInUse, and no pending focus resume. A null player also blocks the stop.
        return !bound
                && !isPlaying()
                && mMediaPlayer != null
                && !mMediaPlayer.isInUse()
                && !focusPaused;
    }

    private void sendRequestCdmAssociationIntent() {
        // Sends one broadcast per class in BuildConfig.RECEIVER_CLASSES, each aimed explicitly at
        // this package. Each carries the active device address, and receivers must hold the
        // REQUEST_CDM_ASSOCIATION permission.
        SpLog.error(TAG, "sendRequestCdmAssociationIntent");
        for (String clz : BuildConfig.RECEIVER_CLASSES) {
            final Intent intent = new Intent("com.draratro.songpal.localplayer.playbackservice.requestcdmassociation");
            intent.putExtra("bdaddress", getBluetoothAddress());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), clz));
            sendBroadcast(intent, "com.draratro.songpal.localplayer.permission.REQUEST_CDM_ASSOCIATION");
        }
    }

    private void playAfterNextPrevious(Const.Command command) {
        // Fired by MSG_COMMAND_PENDING once the command debounce has passed. The request then runs
        // in queue order.
        PlayAfterNextPreviousRequest request = new PlayAfterNextPreviousRequest(PlaybackService.this, command);
        mRequestQueue.add(request);
    }

    private void serviceBusy() {
        // Cancels the pending idle-stop check while a client is bound.
        SpLog.debug(TAG, "serviceBusy");
        cancelMessage(1);
    }

    private void cancelFfRewPending() {
        SpLog.debug(TAG, "cancelFfRewPending");
        ffRewHandler.removeMessages(MSG_FF_PENDING);
        ffRewHandler.removeMessages(MSG_REW_PENDING);
    }

    private void playFf() {
        SpLog.debug(TAG, "PlayFf");
        // Starts the player's own fast-forward from its current position, only when native FF/REW
        // is available and the state is FF. The end time bounds a cue-sheet item and is 0 outside
        // cue sheets.
        if (isFfRewByPlayer() && mPlayState == Const.PlayState.FF) {
            mMediaPlayer.setEndTime(getCueSheetEndPosition(0));
            mMediaPlayer.fastForward(getPlayerPosition());
        }
    }

    private void serviceIdle() {
        SpLog.debug(TAG, "serviceIdle");
        // Arms the idle-stop check 60 s ahead. sendDelayedMessage drops the earlier message first,
        // so each call restarts the countdown.
        sendDelayedMessage(1, 60000);
    }

    private void playNextContentForAll(boolean rewind, Const.Error result) {
        // Error-skip path: it marks the failing item, resets the player, reports the error, waits,
        // then moves one item in the scan direction and tries it. The run ends paused when repeat
        // is ONE, when ErrorItemInfo reports that every item in view failed, or when moveToNext
        // returns false.
        SpLog.debug(TAG, "playNextContentForAll");
        cancelMessage(MSG_ERROR_SKIP_STOP);
        Const.PlayState state = mPlayState;
        // The state is snapshot first; a PAUSED state means no skip is wanted.
        if (state == Const.PlayState.PAUSED) {
            return;
        }
        // Stops any scan. The state captured above goes into ErrorItemInfo, so the scan direction
        // and the paused-scan choice survive this change.
        executeStopFfRew();
        // The first failure of a run creates the tracker from the list and state at that moment;
        // later failures add to the same tracker.
        if (mErrorItemInfo == null) {
            mErrorItemInfo = new ErrorItemInfo(mPlayItemList, state);
            SpLog.debug(TAG, "ErrorItemInfo created");
        }
        mErrorItemInfo.addItem(getCurrentPlayItemInfo().sourceId);
        // Later steps use this local reference. mErrorItemInfo itself can be cleared on other
        // paths, such as MSG_ERROR_SKIP_STOP or commonProcessingOnPauseStatus.
        ErrorItemInfo errorItemInfo = mErrorItemInfo;
        mMediaPlayer.reset();
        sendErrorMessage(result);
        // Blocks the calling thread for Custom.ErrorSkip.delay ms between skips.
        sleepForErrorSkip();
        PlayItemQuery before = mPlayItemList.getQuery();
        boolean next = false;
        // Rewind scans step back and everything else steps forward. A false return from moveToNext
        // sets the flag that ends the run below.
        if (errorItemInfo.getPlayState() == Const.PlayState.REW || errorItemInfo.getPlayState() == Const.PlayState.PAUSED_REW) {
            mPlayItemList.moveToPrevious(PlayItemList.UserAction.NONE);
        } else {
            boolean cueSheet = !mPlayItemList.moveToNext(PlayItemList.UserAction.NONE);
            if (cueSheet) {
                next = true;
            }
        }
        // If the move replaced the list query, the new list's items are added to the count of items
        // that may fail.
        if (!mPlayItemList.getQuery().isSameQuery(before)) {
            errorItemInfo.addListSize(mPlayItemList);
        }
        mMediaPlayer.reset();
        // Skipping continues unless repeat ONE would retry the same item, every item has failed,
        // or the forward move was refused.
        if (!(getRepeatMode() == Const.RepeatMode.ONE || errorItemInfo.isAllItemsSkipped() || next)) {
            result = openPlayItem();
            // A failure on the new item queues another RunToErrorRequest, which brings the run
            // back here with the following item.
            if (result != Const.Error.SUCCESS) {
                SpLog.debug(TAG, "playNextContentForAll error:" + result);
                runToError(result, rewind);
            } else {
                sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
                setPlayPosition(0);
                // A paused scan lands paused on the new item. Otherwise playback resumes, which
                // also starts the timer that ends the run after a second of play.
                if (errorItemInfo.getPlayState() == Const.PlayState.PAUSED_FF || errorItemInfo.getPlayState() == Const.PlayState.PAUSED_REW) {
                    sendPlayStateChangedMessage(Const.PlayState.PAUSED);
                    mMediaPlayer.reset();
                } else {
                    sendPlayStateChangedMessage(Const.PlayState.PLAYING);
                    mMediaPlayer.play();
                    startPlayingTimers();
                    updatePlayState(mPlayState);
                }
                // Without native FF/REW, listeners must be told that the position jumped.
                if (!Custom.FfRewMode.isNative()) {
                    notifyPositionChanged();
                }
                updateMediaButtonState();
                SpLog.debug(TAG, "playNextContentForAll end");
            }
        } else {
            // The run ended: announce where the list stopped, pause with the ALWAYS policy, and
            // report MEDIA_ERROR_ALL_SKIP.
            sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
            commonProcessingOnPauseStatus(PlayStateSendPolicy.ALWAYS);
            updateMediaButtonState();
            SpLog.debug(TAG, "playNextContentForAll isSameErrorItemInfo");
            sendErrorMessage(Const.Error.MEDIA_ERROR_ALL_SKIP);
        }
    }

    private void registerAudioTrackCallback() {
        // Both callbacks act only for WALKMAN and DACMODE output. They queue a request and then
        // block the calling thread until an object arrives through dropSyncQueue. An interrupt
        // ends the wait early without error.
        izmAudioClient.setAudioTrackCallback(new IzmAudioClient.AudioTrackCallback() {

            @Override
            public void onDropRequired() {
                SpLog.error(TAG, "notifyDropRequired begin");
                Const.Output output = getCurrentOutput();
                if (output == Const.Output.WALKMAN || output == Const.Output.DACMODE) {
                    NotifyDropRequiredRequest request = new NotifyDropRequiredRequest(PlaybackService.this);
                    mRequestQueue.add(request);
                    try {
                        dropSyncQueue.take();
                    } catch (InterruptedException ignored) {
                    }
                }
                SpLog.error(TAG, "notifyDropRequired end");
            }

            @Override
            public void onDropComplete() {
                SpLog.error(TAG, "notifyDropComplete begin");
                Const.Output output = getCurrentOutput();
                if (output == Const.Output.WALKMAN || output == Const.Output.DACMODE) {
                    NotifyDropCompleteRequest request = new NotifyDropCompleteRequest(PlaybackService.this);
                    mRequestQueue.add(request);
                    try {
                        dropSyncQueue.take();
                    } catch (InterruptedException ignored) {
                    }
                }
                SpLog.error(TAG, "notifyDropComplete end");
            }

        });
    }

    private void changeSetting(ChangeSettingListener listener, IMediaPlayerSetting setting) {
        // Queues a ChangeSettingRequest carrying the listener and the setting. Callers pass a null
        // setting when no stored value changes, as on Bluetooth headset changes.
        ChangeSettingRequest request = new ChangeSettingRequest(PlaybackService.this, listener, setting);
        mRequestQueue.add(request);
    }

    private void playNextContent(boolean rewind, Const.Error result) {
        // Path used when error-skip is disabled: it moves one item in the scan or rewind direction
        // and opens it. It stops and pauses with MEDIA_ERROR_ALL_SKIP when the forward move wraps
        // to index 0 or stays put, when the backward move starts at index 0, or when repeat is
        // ONE.
        SpLog.debug(TAG, "playNextContent mPlayerStatus:" + mPlayState);
        if (mPlayState == Const.PlayState.PAUSED) {
            return;
        }
        boolean content;
        if (mPlayState != Const.PlayState.REW
                && mPlayState != Const.PlayState.PAUSED_REW
                && !rewind) {
            int index = mPlayItemList.getIndex();
            mPlayItemList.moveToNext(PlayItemList.UserAction.NONE);
            int nextIndex = mPlayItemList.getIndex();
            // For example, moving from index 4 of 5 to index 0 means the list wrapped, and staying
            // at index 3 means no move happened; both count as the end.
            content = nextIndex == 0 || nextIndex == index;
        } else {
            if (mPlayItemList.getIndex() != 0) {
                mPlayItemList.moveToPrevious(PlayItemList.UserAction.NONE);
                content = false;
            } else {
                content = true;
            }
        }
        mMediaPlayer.reset();
        if (!content && !(getRepeatMode() == Const.RepeatMode.ONE)) {
            sendErrorMessage(result);
            result = openPlayItem();
            if (result != Const.Error.SUCCESS) {
                SpLog.debug(TAG, "playNextContent error:" + result);
                runToError(result, rewind);
                return;
            }
            // The state is re-sent with the CHANGE policy, so an unchanged state is not repeated.
            sendPlayStateChangedMessage(mPlayState);
            sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
            setPlayPosition(0);
            // A scan continues on the new item. FF starts at the track offset; REW starts 5 s
            // before the end. The player is started only for the active states, and a paused scan
            // keeps it reset.
            if (isFfRew()) {
                if (mPlayState == Const.PlayState.FF || mPlayState == Const.PlayState.PAUSED_FF) {
                    // Ff
                    if (mPlayState == Const.PlayState.FF) {
                        mMediaPlayer.seekTo(getTrackOffset());
                        mMediaPlayer.play();
                        playFf();
                    } else {
                        mMediaPlayer.reset();
                    }
                    sendFfRewMessage(MSG_FF_BEGIN);
                } else {
                    // Rew
                    int position = getDuration() - getFfRewSkipTime();
                    // The start point is clamped so short items begin at 0; for example, a 3000 ms
                    // item gives -2000, which becomes 0.
                    if (position < 0) {
                        position = 0;
                    }
                    setPlayPosition(position);
                    if (mPlayState == Const.PlayState.REW) {
                        mMediaPlayer.seekTo(position);
                        mMediaPlayer.play();
                        playRew();
                    } else {
                        mMediaPlayer.reset();
                    }
                    sendFfRewMessage(MSG_REW_BEGIN);
                }
            } else {
                mMediaPlayer.play();
                scheduleLastPlayedDate();
            }
            if (!Custom.FfRewMode.isNative()) {
                notifyPositionChanged();
            }
            updateMediaButtonState();
            SpLog.debug(TAG, "playNextContent end");
        } else {
            sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
            commonProcessingOnPauseStatus(PlayStateSendPolicy.ALWAYS);
            updateMediaButtonState();
            SpLog.debug(TAG, "playNextContent TopOfList");
            sendErrorMessage(Const.Error.MEDIA_ERROR_ALL_SKIP);
        }
    }

    private void playRew() {
        // Mirror of playFf. The start time stops a native rewind at the track offset of a
        // cue-sheet item.
        SpLog.debug(TAG, "playRew");
        if (isFfRewByPlayer() && mPlayState == Const.PlayState.REW) {
            mMediaPlayer.setStartTime(getTrackOffset());
            mMediaPlayer.rewind(getPlayerPosition());
        }
    }

    private void queueBluetoothParametersUpdate() {
        // Defers applyBluetoothParameters to the request queue. On devices without Bluetooth
        // support it does nothing.
        if (!BluetoothControl.isBluetoothSupported()) {
            return;
        }
        mRequestQueue.add(new GenericRequest(this, null, () -> applyBluetoothParameters()));
    }

    private void stopPlaybackService() {
        SpLog.debug(TAG, "stopService");
        stopSelf(startId);
    }

    private void createFfRewHandler() {
        ffRewHandler = new FfRewHandler(this);
    }

    private void onPausedForUsbAttach(PauseResponse response) {
        // With no USB player mode selected, an attach is only announced by broadcast, after
        // playback has paused.
        sendFirstUsbDeviceAttachedIntent("com.draratro.songpal.localplayer.playbackservice.firstusbdeviceattached");
    }

    private void clearFfRewHandler() {
        ffRewHandler.removeCallbacksAndMessages(null);
    }

    private void connectUsbDacAfterPause(UsbDevice usbDeviceAdded, long time, PauseResponse response) {
        // The pause response is not used. The attach time captured before pausing is passed on to
        // the connect request.
        connectUsbDac(usbDeviceAdded, time, null);
    }

    private void previousDown() {
        // A press of previous arms the hold timer only from NORMAL, so another press while a timer
        // is pending is ignored.
        SpLog.debug(TAG, "previousDown");
        if (ffRewEmulationState == FfRewEmulationState.NORMAL) {
            ffRewEmulationState = FfRewEmulationState.REW_PENDING;
            startFfRewPending(MSG_REW_PENDING);
        }
    }

    private void toggleRepeat() {
        // Cycles NONE to ALL to ONE and back to NONE.
        switch (getRepeatMode()) {
            case NONE:
                setRepeatMode(Const.RepeatMode.ALL);
                break;
            case ALL:
                setRepeatMode(Const.RepeatMode.ONE);
                break;
            case ONE:
                setRepeatMode(Const.RepeatMode.NONE);
                break;
        }
    }

    private void disconnectUsbDacAfterPause(PauseResponse response) {
        disconnectUsbDac(null);
    }

    private void toggleShuffle() {
        switch (getShuffleMode()) {
            case OFF:
                setShuffleMode(Const.ShuffleMode.ON);
                break;
            case ON:
                setShuffleMode(Const.ShuffleMode.OFF);
                break;
        }
    }

    private void duckingFadeIn(Handler h) {
        // Raises the duck factor by 0.01 per DUCKING_INTERVAL until it reaches 1, where it is
        // clamped and the fade ends. From 0.2 that takes about 80 steps, roughly 0.8 s. The player
        // volume is set on every step, the final one included.
        mDuckingVolume += 0.01f;
        if (mDuckingVolume < 1) {
            scheduleDuckingFadeIn(h);
        } else {
            mDuckingVolume = 1;
        }
        mMediaPlayer.setAudioTrackVolume(mDuckingVolume);
        SpLog.debug(TAG, "duckingFadeIn mDuckingVolume:" + mDuckingVolume);
    }

    private void onCurrentHeadsetChanged(int headset) {
        onCurrentHeadsetChanged(headset, null);
    }

    private void previousUp() {
        // A release before the hold timer fires counts as a short press and becomes PREVIOUS. A
        // release after the rewind started ends it.
        SpLog.debug(TAG, "previousUp");
        if (ffRewEmulationState == FfRewEmulationState.REW_PENDING) {
            ffRewEmulationState = FfRewEmulationState.NORMAL;
            cancelFfRewPending();
            dispatchCommand(Const.Command.PREVIOUS);
        } else if (ffRewEmulationState == FfRewEmulationState.REW) {
            ffRewEmulationState = FfRewEmulationState.NORMAL;
            dispatchCommand(Const.Command.STOP_FFREW);
        }
    }

    private void duckingFadeOut(Handler h) {
        // Lowers the duck factor by 0.05 per step until it is at or below 0.2, where it is clamped
        // to 0.2 and no further step is scheduled.
        mDuckingVolume -= 0.05f;
        if (mDuckingVolume > 0.2f) {
            scheduleDuckingFadeOut(h);
        } else {
            mDuckingVolume = 0.2f;
        }
        mMediaPlayer.setAudioTrackVolume(mDuckingVolume);
        SpLog.debug(TAG, "duckingFadeOut mDuckingVolume:" + mDuckingVolume);
    }

    private void onIzmAudioClientReady() {
        // Once the client is bound, the service listens for headset changes, reads the current
        // headset (which may switch output to USBDAC), and registers the drop callbacks. The held
        // command runs last so that it sees the known headset.
        izmAudioClient.setEventListener(headset -> onCurrentHeadsetChanged(headset));
        initCurrentHeadset();
        registerAudioTrackCallback();
        executePendingIntent();
    }

    private void executeCommand(final Intent intent) {
        // When the headset wait is enabled, commands are held until the headset is known, and only
        // the latest one is kept.
        if (Custom.IzmAudioManager.isHeadsetWaitEnabled()
                && mCurrentHeadset == headsetUnknown) {
            pendingIntent = intent;
            return;
        }

        // Cancels the idle-stop check while the command runs. It is re-armed on every way out of
        // the method.
        cancelMessage(1);
        String action = intent.getAction();

        // Only actions built by createCommandIntent are handled; other intents just re-arm the
        // idle timer below.
        if (action != null && action.startsWith("com.draratro.songpal.app.action.COMMAND")) {
            final Const.Command command = DeprecatedApiSupportUtil.getSerializableExtra(intent, "command", Const.Command.class);

            final boolean isRequestMediaSession = intent.getBooleanExtra("requestmediasession", false);
            if (isRequestMediaSession) {
                MediaButtonControl.noOp(getCurrentHeadset());
            }

            SpLog.debug(TAG, "executeCommand " + command);

            // The notification is refreshed before the command runs. On DACMODE output the
            // DacModePlayer shows its own notification.
            if (getCurrentOutput() == Const.Output.DACMODE) {
                ((DacModePlayer) getMediaPlayer()).showNotification(this);
            } else {
                updateNotification();
            }

            // A metadata broadcast is answered in any DAC mode.
            if (command == Const.Command.BROADCAST_METADATA) {
                broadcastMetadata();
                sendDelayedMessage(1, 60000);
                return;
            }

            // While DAC mode is ON, only OPEN gets past this point.
            if (getDacMode() == Const.DacMode.ON && command != Const.Command.OPEN) {
                sendDelayedMessage(1, 60000);
                return;
            }

            // Hook and button press/release commands go through their state machines; the rest are
            // dispatched directly.
            switch (command) {
                case HEADSETHOOK:
                    headsetHook();
                    break;
                case NEXT_DOWN:
                    nextDown();
                    break;
                case NEXT_UP:
                    nextUp();
                    break;
                case PREVIOUS_DOWN:
                    previousDown();
                    break;
                case PREVIOUS_UP:
                    previousUp();
                    break;
                default:
                    dispatchCommand(command);
                    break;
            }
        }
        sendDelayedMessage(1, 60000);
    }

    void notifyDacModeChanged() {
        for (IPlaybackListener listener : getListeners()) {
            listener.onDacMode(dacMode);
        }
    }

    private void releaseBluetoothControl() {
        SpLog.debug(TAG, "releaseBluetoothControl");
        if (mBluetoothControl != null) {
            mBluetoothControl.release();
            mBluetoothControl = null;
        }
    }

    private void updateBluetoothParameters() {
        // Reloads the LDAC preferences from ResumeInfo, pushes them to the A2DP link, and caches
        // the codec that results. Nothing happens when no A2DP device is connected.
        if (mBluetoothControl == null || !mBluetoothControl.isA2dpConnected()) {
            return;
        }

        SpLog.debug(TAG, "updateBluetoothParameters");
        mLdacPreferred = ResumeInfo.getLdacPreferred(getApplicationContext());
        mLdacQuality = ResumeInfo.getLdacQuality(getApplicationContext());
        mBluetoothControl.setLdacPreferred(mLdacPreferred, mLdacQuality);
        mBluetoothCodec = mBluetoothControl.getCodec();
    }

    private void dispatchCommand(Const.Command command) {
        onCommandReceived(command);
        switch (command) {
            case NEXT:
                next();
                break;
            case PREVIOUS:
                previous();
                break;
            case PLAY:
                play(null);
                break;
            case PAUSE:
                pause(null);
                break;
            case TOGGLE_PAUSE:
                togglePause(null);
                break;
            case STOP:
                stop();
                break;
            case FF:
                ff();
                break;
            case REW:
                rew();
                break;
            case STOP_FFREW:
                stopFfRew();
                break;
            case USER_DELETE:
                onNotificationDeleted();
                break;
            case OPEN:
                openCommand();
                break;
            case TOGGLE_SHUFFLE:
                toggleShuffle();
                break;
            case TOGGLE_REPEAT:
                toggleRepeat();
                break;
        }
    }

    private void notifyDacStateChanged(Const.DacState dacState) {
        for (IPlaybackListener listener : getListeners()) {
            listener.onDacState(dacState);
        }
    }

    void updatePlaybackInfo() {
    }

    private void executePendingIntent() {
        // The field is cleared before executing, so executeCommand can store a new pending intent
        // if it defers again.
        if (pendingIntent != null) {
            Intent savedIntent = pendingIntent;
            pendingIntent = null;
            executeCommand(savedIntent);
        }
    }

    private void processBluetoothStateChanged(Intent intent) {
        // A missing extra counts as STATE_OFF. On OFF, when the player's isMuted() is false, the
        // current item is reopened with codec-change handling suppressed for a second, so the
        // route change does not trigger a second reopen. The Bluetooth control is then released.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        switch (state) {
            case BluetoothAdapter.STATE_ON:
                initBluetoothControl();
                break;
            case BluetoothAdapter.STATE_OFF:
                if (!mMediaPlayer.isMuted()) {
                    ignoreCodecChange();
                    mMediaPlayer.reset();
                    openPlayItem();
                }
                releaseBluetoothControl();
                break;
        }
    }

    private void releasePlayer() {
        // mMediaPlayer points at a NullPlayer before the old player is released, so other code
        // never reaches the player being released through this field.
        IMediaPlayer oldPlayer = mMediaPlayer;
        mMediaPlayer = new NullPlayer();
        oldPlayer.release();
    }

    private void notifyBluetoothCodecChanged(Response response) {
        for (IPlaybackListener listener : getListeners()) {
            listener.onStart();
        }
    }

    private void cancelSendLastPlayedDate() {
        cancelLastPlayedDateMessage(MSG_SEND_LAST_PLAYED_DATE);
    }

    private void updateParameterWithResumeInfo() {
        // Rebuilds the player for the stored output and reloads the stored settings. Any old
        // player is reset and released first. The CUSTOM, USER1 and USER2 EQ rows are replaced by
        // stored gains, which Arrays.copyOf truncates or zero-pads to 6 values.
        // applyPlayerSettings runs after the fields are loaded, and the stored queue is reopened
        // last.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.prepareNext();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        Const.Output output = ResumeInfo.getOutput(getApplicationContext());
        SpLog.debug(TAG, "updateParameterWithResumeInfo output:" + output);
        mMediaPlayer = Factory.createPlayer(getApplicationContext(), output);
        mMediaPlayer.initialize();
        mMediaPlayer.setOnChangeListener(playerListener);
        mDsdMode = ResumeInfo.getDsdPlayMode(getApplicationContext());
        mDsdPause = ResumeInfo.getDsdPause(getApplicationContext());
        mDseeHxMode = ResumeInfo.getDseeHxMode(getApplicationContext());
        mNormalizerMode = ResumeInfo.getNormalizerMode(getApplicationContext());
        mDsdFilter = ResumeInfo.getDsdFilter(getApplicationContext());
        mDsdGain = ResumeInfo.getDsdGain(getApplicationContext());
        mEqPreset = ResumeInfo.getEqPreset(getApplicationContext());

        Const.EqPreset presetCustom = Const.EqPreset.CUSTOM;
        int[] bands = ResumeInfo.getEqBandGains(getApplicationContext(), presetCustom);
        if (bands != null) {
            mEqBands[presetCustom.getValue()] = Arrays.copyOf(bands, 6);
        }

        Const.EqPreset presetUser1 = Const.EqPreset.USER1;
        bands = ResumeInfo.getEqBandGains(getApplicationContext(), presetUser1);
        if (bands != null) {
            mEqBands[presetUser1.getValue()] = Arrays.copyOf(bands, 6);
        }


        Const.EqPreset presetUser2 = Const.EqPreset.USER2;
        bands = ResumeInfo.getEqBandGains(getApplicationContext(), presetUser2);
        if (bands != null) {
            mEqBands[presetUser2.getValue()] = Arrays.copyOf(bands, 6);
        }

        mVptMode = ResumeInfo.getVptMode(getApplicationContext());
        mClearPhaseMode = ResumeInfo.getClearPhaseMode(getApplicationContext());
        mSourceDirect = ResumeInfo.getSourceDirect(getApplicationContext());
        mSoundEffectMode = ResumeInfo.getSoundEffectMode(getApplicationContext());
        // mCrossfadeControl must already exist; onCreate creates it before calling this method.
        mCrossfadeControl.setCrossfadeMode(ResumeInfo.getCrossfadeMode(getApplicationContext()), mStandardWithDevice);
        mCrossfadeControl.setCrossfadeDuration(ResumeInfo.getCrossfadeTime(getApplicationContext()));
        mCrossfadeControl.setSkipSilenceMode(ResumeInfo.getCrossfadeSkipSilence(getApplicationContext()));
        mCrossfadeControl.setTempoDifferenceLimit(ResumeInfo.getCrossfadeTempoMatchThreshold(getApplicationContext()));
        mCrossfadeControl.setDefaultBpm(ResumeInfo.getCrossfadeFixedBpm(getApplicationContext()));
        mCrossfadeControl.setTempoFadeInTime(ResumeInfo.getCrossfadeSpeedChangeTime(getApplicationContext()));
        mCrossfadeControl.setTempoFadeOutTime(ResumeInfo.getCrossfadeFixedStartOffset(getApplicationContext()));
        mCrossfadeControl.setVfFadeDuration(ResumeInfo.getCrossfadePrepareTime(getApplicationContext()));
        mHeadsetHookMode = ResumeInfo.getHeadsetHookMode(getApplicationContext());
        mHeadsetHookTimeout = ResumeInfo.getHeadsetHookTimeout(getApplicationContext());
        mPlaybackRange = ResumeInfo.getPlaybackRange(getApplicationContext());
        SpLog.debug(TAG, "updateParameterWithResumeInfo mDsdMode:" + mDsdMode + " mDseeHxMode:" + mDseeHxMode);
        SpLog.debug(TAG, "updateParameterWithResumeInfo mDsdFilter:" + mDsdFilter + " mDsdGain:" + mDsdGain);
        SpLog.debug(TAG, "updateParameterWithResumeInfo mEqPreset:" + mEqPreset + " mClearPhaseMode:" + mClearPhaseMode + " mSourceDirect:" + mSourceDirect);
        applyPlayerSettings();
        mPlayItemList.updateRepeatMode(ResumeInfo.getRepeatMode(getApplicationContext()));
        mPlayItemList.updateShuffleMode(ResumeInfo.getShuffleMode(getApplicationContext()));
        mPlayItemList.setPlaybackRange(ResumeInfo.getPlaybackRange(getApplicationContext()));
        getPlayItemQueueFromResumeInfo();
        mLdacPreferred = ResumeInfo.getLdacPreferred(getApplicationContext());
        mLdacQuality = ResumeInfo.getLdacQuality(getApplicationContext());
    }

    private void onBluetoothCodecConfigChanged() {
        // Runs from the request queue. A switch into or out of LDAC reopens the current item, or
        // queues a no-op settings change when the player's isMuted() is true. A switch between two
        // non-LDAC codecs only records the new codec.
        if (codecIgnoring) {
            SpLog.debug(TAG, "onBluetoothCodecConfigChanged: ignore");
            return;
        }
        if (mBluetoothControl == null) {
            SpLog.debug(TAG, "onBluetoothCodecConfigChanged: mBluetoothControl == null");
            return;
        }
        if (mBluetoothControl != null && !mBluetoothControl.isA2dpConnected()) {
            SpLog.debug(TAG, "onBluetoothCodecConfigChanged: !isA2dpConnected");
            return;
        }

        Const.BluetoothCodec before = mBluetoothCodec;
        Const.BluetoothCodec after = mBluetoothControl.getCodec();
        SpLog.debug(TAG, "onBluetoothCodecConfigChanged: " + mBluetoothCodec + " -> " + after);
        if (before == after) {
            return;
        }

        mBluetoothCodec = after;

        if (before == Const.BluetoothCodec.LDAC || after == Const.BluetoothCodec.LDAC) {
            if (mMediaPlayer.isMuted()) {
                ChangeSettingRequest request = new ChangeSettingRequest(PlaybackService.this, null, null);
                request.executeInBackground();
            } else {
                mMediaPlayer.reset();
                openPlayItem();
            }
        }
    }

    private void cancelLastPlayedDateMessage(int msg) {
        cancelMessage(msg);
    }

    private void getPlayItemQueueFromResumeInfo() {
        // Reopens the stored query at the stored index and id. The stored position is kept only if
        // the reopened current item's mediaId still equals the stored id; otherwise it falls back
        // to 0, so a different track does not start midway.
        SpLog.debug(TAG, "getPlayItemQueueFromResumeInfo");

        PlayItemQuery before = ResumeInfo.getPlayItemQuery(getApplicationContext());
        if (before == null) {
            SpLog.debug(TAG, "getPlayItemQueueFromResumeInfo fail");
            return;
        }

        int index = ResumeInfo.getIndexInPlayItemQuery(getApplicationContext());
        long trackId = ResumeInfo.getIdInPlayItemQuery(getApplicationContext());
        boolean result = mPlayItemList.openForResume(before, index, trackId);
        if (!result) {
            SpLog.debug(TAG, "getPlayItemQueueFromResumeInfo fail");
            return;
        }
        if (getPlayItemCount() <= 0) {
            SpLog.error(TAG, "getPlayItemQueueFromResumeInfo count is zero");
            return;
        }

        int position = ResumeInfo.getPositionInPlayItemQuery(getApplicationContext());
        setPlayPosition(position);
        PlayItemInfo item = mPlayItemList.getCurrentInfo();
        if (item.mediaId != trackId) {
            setPlayPosition(0);
        }

    }

    private void processA2dpConnectionStateChanged(Intent intent) {
        // Connecting queues a parameter update. Disconnecting queues one only when the player's
        // isMuted() is false. Other states are ignored.
        int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
        switch (state) {
            case BluetoothProfile.STATE_CONNECTING:
                break;
            case BluetoothProfile.STATE_CONNECTED:
                queueBluetoothParametersUpdate();
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                if (!mMediaPlayer.isMuted()) {
                    queueBluetoothParametersUpdate();
                }
                break;
        }
    }

    private void cancelFfRewMessage(int msg) {
        ffRewHandler.removeMessages(msg);
    }

    private void onPausedForUsbHeadsetAttach(PauseResponse response) {
        // Saves the player position before the switch so the new output resumes there, then queues
        // the USB DAC connection with no device and the current time.
        setTransientLoss(false);
        setPlayPosition(getPlayerPosition());
        connectUsbDac(null, System.currentTimeMillis(), null);
    }

    private void cancelMessage(int msg) {
        handler.removeMessages(msg);
    }

    private HashSet<IPlaybackListener> getListeners() {
        // Copies the set under its lock, so callers iterate a snapshot while listeners are added
        // or removed.
        synchronized (listeners) {
            return new HashSet<>(listeners);
        }
    }

    private void onPausedForUsbHeadsetDetach(PauseResponse response) {
        // Mirror of the attach case: keeps the position, then queues the USB DAC disconnection.
        setTransientLoss(false);
        setPlayPosition(getPlayerPosition());
        disconnectUsbDac(null);
    }

    private void applyPlayerSettings() {
        // Pushes the cached settings to the current player. It is called after a player is created
        // in setOutput and updateParameterWithResumeInfo. Crossfade is forced OFF while
        // mStandardWithDevice is set.
        mMediaPlayer.setDsdMode(mDsdMode);
        mMediaPlayer.setDsdFilter(mDsdFilter);
        mMediaPlayer.setDsdGain(mDsdGain);
        mMediaPlayer.setDsdPause(mDsdPause);
        mMediaPlayer.setDseeHxMode(mDseeHxMode);
        mMediaPlayer.setNormalizerMode(mNormalizerMode);
        mMediaPlayer.setEqParam(mEqBands[mEqPreset.getValue()]);
        mMediaPlayer.setVptMode(mVptMode);
        mMediaPlayer.setClearPhaseMode(mClearPhaseMode);
        mMediaPlayer.setClearPhaseCoefPath(ResumeInfo.getClearPhaseDirectory(PlaybackService.this));
        mMediaPlayer.setSourceDirect(mSourceDirect);
        mMediaPlayer.setSoundEffectMode(mSoundEffectMode);
        mMediaPlayer.setCrossfadeMode(mStandardWithDevice ? Const.CrossfadeMode.OFF : mCrossfadeControl.getCrossfadeMode());
        mMediaPlayer.setCrossfadeTime(mCrossfadeControl.getCrossfadeDuration());
        mMediaPlayer.setCrossfadePrepareTime(mCrossfadeControl.getVfFadeDuration());
    }

    private void setCurrentHeadset(int headset) {
        // The field changes first, and then the player is told about the new headset.
        mCurrentHeadset = headset;
        mMediaPlayer.onCurrentHeadsetChanged(mCurrentHeadset);
    }

    private void applyBluetoothParameters() {
        // When the player's isMuted() is true, the update runs inside a queued settings change.
        // Otherwise the parameters are applied and the current item is reopened at once.
        if (mMediaPlayer.isMuted()) {
            ChangeSettingRequest request = new ChangeSettingRequest(PlaybackService.this, null, new IMediaPlayerSetting() {
                @Override
                public void apply() {
                    updateBluetoothParameters();
                }
            });
            request.executeInBackground();
        } else {
            updateBluetoothParameters();
            mMediaPlayer.reset();
            openPlayItem();
        }
    }

    private void endIgnoreCodecChange() {
        codecIgnoring = false;
    }

    private void ignoreCodecChange() {
        // Each call posts its own clear without removing earlier ones, so overlapping calls end
        // the window 1 s after the first call rather than the last.
        codecIgnoring = true;
        handler.postDelayed(() -> PlaybackService.this.endIgnoreCodecChange(), CODEC_IGNORE_TIME);
    }

    private void forceUpdateLastPlayedDate() {
        forceUpdateLastPlayedDate(MSG_SEND_LAST_PLAYED_DATE);
    }

    private void forceUpdateLastPlayedDate(int force) {
        // Writes the last-played date now, but only if the delayed write is still pending, and
        // cancels that write. The date is moved back by the item's duration; for example,
        // finishing a 200000 ms item at time T records T - 200000.
        SpLog.debug(TAG, "forceUpdateLastPlayedDate");
        if (hasPendingMessage(force)) {
            SpLog.debug(TAG, "forceUpdateLastPlayedDate update.");
            long lastPlayedDate = System.currentTimeMillis() - getCurrentPlayItemInfo().duration;
            cancelLastPlayedDateMessage(force);
            TrackUtil.setLastPlayed(getApplicationContext(), getCurrentPlayItemInfo().sourceId, lastPlayedDate);
        }
    }

    /**
     * Press-and-hold emulation. Down arms a timer of Custom.MediaButtonFfRew.holdDelay. Up
     * before the timer fires sends NEXT. Up after it fires ends the FF that the timer started.
     */
    private void nextDown() {
        SpLog.debug(TAG, "nextDown");
        if (ffRewEmulationState == FfRewEmulationState.NORMAL) {
            ffRewEmulationState = FfRewEmulationState.FF_PENDING;
            startFfRewPending(MSG_FF_PENDING);
        }
    }

    private void storeResumePosition(int listIndex, long sourceId, int position, boolean writeStorage) {
        // Caches the position and saves the index, id and position to ResumeInfo.
        playPosition = position;
        ResumeInfo.savePlayItemQueryIndexAndId(getApplicationContext(), listIndex, sourceId);
        ResumeInfo.setPositionInPlayItemQuery(getApplicationContext(), position);
    }

    private void nextUp() {
        // A release before the hold timer fires becomes NEXT. A release after FF started ends the
        // scan.
        SpLog.debug(TAG, "nextUp");
        if (ffRewEmulationState == FfRewEmulationState.FF_PENDING) {
            ffRewEmulationState = FfRewEmulationState.NORMAL;
            cancelFfRewPending();
            dispatchCommand(Const.Command.NEXT);
        } else if (ffRewEmulationState == FfRewEmulationState.FF) {
            ffRewEmulationState = FfRewEmulationState.NORMAL;
            dispatchCommand(Const.Command.STOP_FFREW);
        }
    }

    /**
     * Holds the service through a weak reference, so queued scan messages do not keep it alive.
     * Messages that arrive after it has been collected are dropped.
     */
    private static class FfRewHandler extends Handler {

        private final WeakReference<PlaybackService> refTx;

        private FfRewHandler(PlaybackService service) {
            super(Looper.getMainLooper());
            refTx = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            PlaybackService service = refTx.get();
            if (service != null) {
                service.handleFfRewMessage(this, msg);
            }

            super.handleMessage(msg);
        }
    }

    private void postChangeSettingResponse(ChangeSettingListener listener) {
        // Answers the listener on the main looper even when nothing changed, so callers get a
        // callback either way. A null listener is skipped.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    ChangeSettingResponse response = new ChangeSettingResponse();
                    listener.onChangeSettingResponse(response);
                }
            }
        });
    }

    private void postNextResponse(NextListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void onCommandReceived(Const.Command command) {
    }

    private void scheduleDuckingFadeIn(Handler h) {
        // Cancels both fade directions so that only one fade runs at a time.
        h.removeMessages(MSG_DUCKING_IN);
        h.removeMessages(MSG_DUCKING_OUT);
        h.sendEmptyMessageDelayed(MSG_DUCKING_IN, DUCKING_INTERVAL);

    }

    private void onUsbDeviceAttached(UsbDevice usbDeviceAdded) {
        // In NONE mode, playback pauses and the first attach is announced. In PURE_DIRECT mode,
        // playback pauses and the USB DAC is connected with the attach time. Other modes only
        // notify listeners.
        for (IPlaybackListener listener : getListeners()) {
            listener.onPrepared();
        }
        switch (getUsbPlayerMode()) {
            case NONE:
                pause(new PauseListener() {
                    @Override
                    public void onPauseResponse(PauseResponse response) {
                        onPausedForUsbAttach(response);
                    }
                });
                break;
            case PURE_DIRECT:
                long time = System.currentTimeMillis();
                pause(new PauseListener() {
                    @Override
                    public void onPauseResponse(PauseResponse response) {
                        connectUsbDacAfterPause(usbDeviceAdded, time, response);
                    }
                });
                break;
        }
    }

    private void postPlayResponse(PlayListener listener) {
        // Answers the listener on the main looper without playing; play uses this when
        // Custom.Exclusive is enabled.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    PlayResponse response = new PlayResponse();
                    listener.onPlayResponse(response);
                }
            }
        });

    }

    private void scheduleDuckingFadeOut(Handler h) {
        // Same cancellation as the fade-in, so the two fades never overlap.
        h.removeMessages(MSG_DUCKING_IN);
        h.removeMessages(MSG_DUCKING_OUT);
        h.sendEmptyMessageDelayed(MSG_DUCKING_OUT, DUCKING_INTERVAL);
    }

    private void onUsbDeviceDetached() {
        // The detach time is recorded only while playing, so a quick reattach can resume playback.
        // Playback then pauses and the USB DAC is disconnected.
        for (IPlaybackListener listener : getListeners()) {
            listener.onResume();
        }
        if (getUsbPlayerMode() == Const.UsbPlayerMode.NONE) {
            sendFirstUsbDeviceAttachedIntent("com.draratro.songpal.localplayer.playbackservice.firstusbdevicedetached");
        }
        mUsbDetachTime = isPlaying() ? System.currentTimeMillis() : -1;
        pause(new PauseListener() {
            @Override
            public void onPauseResponse(PauseResponse response) {
                disconnectUsbDacAfterPause(response);
            }
        });

    }

    private void sendFirstUsbDeviceAttachedIntent(String action) {
        // Sends one explicit broadcast per class in BuildConfig.RECEIVER_CLASSES, without a
        // permission.
        SpLog.error(TAG, "sendFirstUsbDeviceAttachedIntent");
        for (String clz : BuildConfig.RECEIVER_CLASSES) {
            final Intent intent = new Intent(action);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), clz));
            sendBroadcast(intent);
        }
    }

    private boolean hasPendingMessage(int msg) {
        return handler.hasMessages(msg);
    }

    private void postPreviousResponse(PreviousListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void headsetHook() {
        // Presses within mHeadsetHookTimeout are counted. One press followed by the timeout
        // toggles pause, two presses followed by the timeout give NEXT, and a third press gives
        // PREVIOUS at once. Each press restarts the timeout. With the mode OFF, each press toggles
        // pause directly.
        if (mHeadsetHookMode == Const.HeadsetHookMode.OFF) {
            dispatchCommand(Const.Command.TOGGLE_PAUSE);
            return;
        }
        switch (headsetHookState) {
            case NORMAL:
                SpLog.debug(TAG, "headsetHook: TOGGLE_PAUSE_PENDING");
                headsetHookState = HeadsetHookState.TOGGLE_PAUSE_PENDING;
                sendDelayedMessage(MSG_HEADSET_HOOK, mHeadsetHookTimeout);
                break;
            case TOGGLE_PAUSE_PENDING:
                SpLog.debug(TAG, "headsetHook: NEXT_PENDING");
                headsetHookState = HeadsetHookState.NEXT_PENDING;
                sendDelayedMessage(MSG_HEADSET_HOOK, mHeadsetHookTimeout);
                break;
            case NEXT_PENDING:
                SpLog.debug(TAG, "headsetHook: PREVIOUS");
                headsetHookState = HeadsetHookState.NORMAL;
                dispatchCommand(Const.Command.PREVIOUS);
                break;
        }
    }

    private void notifyPositionChanged() {
        for (IPlaybackListener listener : getListeners()) {
            listener.onStop();
        }
    }

    private void sendLastPlayedDateMessage(int msg) {
        // Captures the current source id now, so the write names the item that started even if the
        // item changes during the delay. A new call replaces the pending message.
        if (mPlayItemList == null) {
            return;
        }
        long mediaId = mPlayItemList.getCurrentInfo().sourceId;
        SpLog.debug(TAG, "sendLastPlayedDateMessage mediaId:" + mediaId);

        cancelLastPlayedDateMessage(msg);
        handler.sendMessageDelayed(handler.obtainMessage(msg, mediaId), BEGIN_LAST_PLAYED_DATE_DELAY);

    }

    private void onBluetoothStateChanged(Intent intent) {
        // Broadcasts arrive on the main thread; the work is queued so it runs in order with
        // playback requests.
        GenericRequest request = new GenericRequest(PlaybackService.this, null, () -> processBluetoothStateChanged(intent));
        mRequestQueue.add(request);
    }

    private void sendDelayedMessage(int msg, long delay) {
        // Any earlier message with the same code is dropped, so repeated calls debounce to the
        // last one.
        cancelMessage(msg);
        handler.sendMessageDelayed(handler.obtainMessage(msg), delay);

    }

    private void onBluetoothCodecChanged() {
        // The codec check runs in the queue; listeners are notified through the request's response
        // callback.
        GenericRequest request = new GenericRequest(PlaybackService.this,
                response -> notifyBluetoothCodecChanged(response),
                () -> onBluetoothCodecConfigChanged());
        mRequestQueue.add(request);
    }

    private void onA2dpConnectionStateChanged(Intent intent) {
        GenericRequest request = new GenericRequest(PlaybackService.this, null, () -> processA2dpConnectionStateChanged(intent));
        mRequestQueue.add(request);
    }

    private void sendFfRewMessage(int stage) {
        // Replaces any queued message of the same stage and posts the new one for immediate
        // handling.
        cancelFfRewMessage(stage);
        ffRewHandler.sendMessage(ffRewHandler.obtainMessage(stage, 0, 0));

    }

    private void initBluetoothControl() {
        // Creates a BluetoothControl only when it is enabled through Custom and the adapter is on;
        // otherwise any existing control is dropped. On connection the codec is cached and a
        // parameter update is queued, and route changes queue one too.
        if (!Custom.BluetoothControl.isEnabled()) {
            return;
        }

        SpLog.debug(TAG, "initBluetoothControl");
        if (!BluetoothControl.isBluetoothEnabled(this)) {
            SpLog.debug(TAG, "!BluetoothControl.isEnabled()");
            releaseBluetoothControl();
            return;
        }

        mBluetoothControl = new BluetoothControl(this);
        mBluetoothControl.init(new BluetoothControl.InitListener() {
            @Override
            public void onConnected() {
                SpLog.debug(TAG, "onInit");

                if (PlaybackService.this.mBluetoothControl != null) {
                    PlaybackService.this.mBluetoothCodec = PlaybackService.this.mBluetoothControl.getCodec();
                }
                queueBluetoothParametersUpdate();
            }

            @Override
            public void onRouteChanged() {
                PlaybackService.this.queueBluetoothParametersUpdate();
            }

            @Override
            public void onAssociationRequired() {
                SpLog.debug(TAG, "onRequireCdmAssociation");
                sendRequestCdmAssociationIntent();
            }
        });
    }

    private void onCurrentHeadsetChanged(int headset, GenericRequest.IListener listener) {

        if (headset == MY_DEVICE_USB && mCurrentHeadset != MY_DEVICE_USB) {
            SpLog.error(TAG, "onCurrentHeadsetChanged: USB Device Attached");
            pauseForHeadsetChange(new PauseListener() {
                @Override
                public void onPauseResponse(PauseResponse response) {
                    onPausedForUsbHeadsetAttach(response);
                }
            });
        } else if (headset != MY_DEVICE_USB && mCurrentHeadset == MY_DEVICE_USB) {
            SpLog.error(TAG, "onCurrentHeadsetChanged: USB Device Detached");
            pauseForHeadsetChange(new PauseListener() {
                @Override
                public void onPauseResponse(PauseResponse response) {
                    onPausedForUsbHeadsetDetach(response);
                }
            });
        } else if (headset == MY_DEVICE_BT && mCurrentHeadset != MY_DEVICE_BT) {
            SpLog.error(TAG, "onCurrentHeadsetChanged: BT Connected");
            changeSetting(null, null);
        } else if (headset != MY_DEVICE_BT && mCurrentHeadset == MY_DEVICE_BT) {
            SpLog.error(TAG, "onCurrentHeadsetChanged: BT Disconnected");
            changeSetting(null, null);
        } else {
            SpLog.error(TAG, "onCurrentHeadsetChanged " + headset);
        }

        // The field is updated by a request queued after the requests above, so those requests
        // still see the old headset.
        GenericRequest request = new GenericRequest(PlaybackService.this, listener, () -> setCurrentHeadset(headset));
        mRequestQueue.add(request);
    }

    private void initCurrentHeadset() {
        // Only when the client is enabled; a USB headset present at start switches the output to
        // USBDAC.
        if (!Custom.IzmAudioManager.isDisabled()) {
            mCurrentHeadset = izmAudioClient.getCurrentHeadset();
            SpLog.debug(TAG, "mCurrentHeadset=" + mCurrentHeadset);
            if (mCurrentHeadset == MY_DEVICE_USB) {
                setOutput(Const.Output.USBDAC);
            }
        }
    }

    private void onDacModeIntent(Intent intent) {
        // Handles test-driver intents. dac_mode switches DAC mode. When the output is not DACMODE,
        // source_type sets the initial source type and other commands are ignored; on DACMODE
        // output, the commands adjust the active DacModePlayer.
        if (Custom.DacModeFileSource.isDisabled()) {
            return;
        }

        final String command = intent.getStringExtra("command");
        final String value = intent.getStringExtra("parameter");
        SpLog.debug(TAG, "onDacModeIntent " + command + " " + value);

        if ("dac_mode".equals(command)) {
            boolean isDacMode = Boolean.parseBoolean(value);
            setDacMode(isDacMode ? Const.DacMode.ON : Const.DacMode.OFF, null);
            return;
        }

        if (getCurrentOutput() != Const.Output.DACMODE) {
            if ("source_type".equals(command)) {
                DacModePlayer.setInitialSourceType(value);
            }
            return;
        }

        final DacModePlayer dacModePlayer = (DacModePlayer) mMediaPlayer;
        switch (command) {
            case "play_file":
                dacModePlayer.setDacModeTestDataSource(value);
                break;
            case "thread_count":
                dacModePlayer.setThreadCount(Integer.parseInt(value));
                break;
            case "source_type":
                dacModePlayer.setDacModeTestSourceType(value);
                break;
            case "usb_connection":
                dacModePlayer.setDacModeTestConnection(Boolean.parseBoolean(value));
                break;
            case "play_state":
                dacModePlayer.setDacModeTestPlayState(Boolean.parseBoolean(value));
                break;
            default:
                break;
        }
    }

    private void onHeadsetHookTimeout() {
        // Settles a pending hook sequence after the timeout: one press toggles pause and two give
        // NEXT. In NORMAL state the timeout does nothing.
        switch (headsetHookState) {
            case TOGGLE_PAUSE_PENDING:
                SpLog.debug(TAG, "headsetHook: TOGGLE_PAUSE");
                headsetHookState = HeadsetHookState.NORMAL;
                dispatchCommand(Const.Command.TOGGLE_PAUSE);
                break;
            case NEXT_PENDING:
                SpLog.debug(TAG, "headsetHook: NEXT");
                headsetHookState = HeadsetHookState.NORMAL;
                dispatchCommand(Const.Command.NEXT);
                break;
        }
    }

    private void setStandardPlayerWithDevice(boolean standardWithDevice) {
        // The crossfade mode is pushed to the player at once, forced OFF while the flag is set.
        SpLog.debug(TAG, "setStandardPlayerWithDevice " + standardWithDevice);
        mStandardWithDevice = standardWithDevice;
        mMediaPlayer.setCrossfadeMode(standardWithDevice ? Const.CrossfadeMode.OFF : mCrossfadeControl.getCrossfadeMode());
    }

    public class LocalBinder extends Binder {

        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    private int getFfRewSkipTime() {
        if (mPlayState != Const.PlayState.PAUSED_FF) {
            Const.PlayState state = Const.PlayState.PAUSED;
        }
        return 5000;
    }

    private void initIzmAudioClient() {
        // If binding fails, the headset becomes -1 rather than unknown, so executeCommand stops
        // deferring and any held command runs.
        if (!Custom.IzmAudioManager.isDisabled()) {
            izmAudioClient = new IzmAudioClient();
            boolean result = izmAudioClient.bind(this, () -> PlaybackService.this.onIzmAudioClientReady());
            if (!result) {
                mCurrentHeadset = -1;
                executePendingIntent();
            }
        }
    }

    private void onVolumeChanged(Intent intent) {
        // Reports the player's volume to listeners for music-stream changes only. The stream extra
        // defaults to 0 when missing.
        if (mAudioManager == null) {
            return;
        }
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", 0);
        if (streamType != AudioManager.STREAM_MUSIC) {
            return;
        }
        int volume = getVolume();
        for (IPlaybackListener listener : getListeners()) {
            listener.onPosition(volume);
        }
    }

    private int getFfRewInterval() {
        if (mPlayState != Const.PlayState.PAUSED_FF) {
            Const.PlayState state = Const.PlayState.PAUSED;
        }
        return 500;
    }

    private boolean isSameLatestItem(int index, long trackId) {
        // True only when both the index and the track id equal the last values sent.
        boolean check = (latestIndex == index);
        if (check) {
            check = (latestTrackId == trackId);
        }
        return check;
    }

    private boolean isCueSheetSongDrainNeeded() {
        // Returns false for non-cue-sheet queries. For a cue-sheet item it returns true when the
        // item is last in the list, when shuffle is on, or when repeat is ONE.
        if (!isCueSheet()) {
            SpLog.debug(TAG, "isCueSheetSongDrainNeeded: not cue sheet");
            return false;
        }

        PlayItemList playItemList = getPlayItemList();
        if (playItemList.getIndex() + 1 >= playItemList.getCount()) {
            SpLog.debug(TAG, "isCueSheetSongDrainNeeded: drain (index + 1 >= size)");
            return true;
        }

        if (getShuffleMode() == Const.ShuffleMode.ON) {
            SpLog.debug(TAG, "isCueSheetSongDrainNeeded: drain (ShuffleMode.ON)");
            return true;
        }

        if (getRepeatMode() == Const.RepeatMode.ONE) {
            SpLog.debug(TAG, "isCueSheetSongDrainNeeded: drain (RepeatMode.ONE)");
            return true;
        }

        SpLog.debug(TAG, "isCueSheetSongDrainNeeded: not drain");
        return false;
    }

    private boolean isDucking() {
        return mDuckingVolume < 1;
    }

    private void shutdown() {
        // The request queue is stopped and both handlers are cleared first, so no queued work runs
        // against objects released below. The resume position is saved before the list is closed.
        SpLog.debug(TAG, "shutdown");

        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }

        clearFfRewHandler();
        handler.removeCallbacksAndMessages(null);

        if (mPlayItemList != null) {
            if (getPlayItemListIndex() != -1) {
                storeResumePosition(getPlayItemListIndex(), mPlayItemList.getCurrentInfo().mediaId, getCurrentPosition());
            }
            mPlayItemList.setListener(null);
            mPlayItemList.close();
            mPlayItemList.release();
            mPlayItemList = null;
        }
        if (mMediaButtonControl != null) {
            mMediaButtonControl.release();
            mMediaButtonControl = null;
        }
        if (mNotificationControl != null) {
            mNotificationControl.releaseResources();
            mNotificationControl = null;
        }
        releaseBluetoothControl();
        if (mCrossfadeControl != null) {
            mCrossfadeControl.release();
            mCrossfadeControl = null;
        }
        abandonAudioFocus();

        if (mMediaPlayer.isMuted()) {
            mMediaPlayer.pause();
        }
        mMediaPlayer.reset();
        mMediaPlayer.prepareNext();
        mMediaPlayer.release();

        releaseWakeLock();

        if (izmAudioClient != null) {
            izmAudioClient.setAudioTrackCallback(null);
            izmAudioClient.setEventListener(null);
            izmAudioClient.unbind(this);
            izmAudioClient = null;
        }

        SpLog.debug(TAG, "shutdown end");
    }

    private boolean isEmptyPlayItemList() {
        // Also true whenever Custom.Exclusive is enabled, which makes next, previous, seek and
        // scans return early.
        PlayItemQuery query = getPlayItemQuery();
        if (query == null) {
            SpLog.debug(TAG, "isEmptyPlayItemList query is null");
            return true;
        }
        if (mPlayItemList.getCount() == 0) {
            SpLog.debug(TAG, "isEmptyPlayItemList size is 0");
            return true;
        }
        if (Custom.Exclusive.isEnabled()) {
            return true;
        }
        return false;
    }

    private void pause(PauseListener listener, boolean sync) {
        // The sync flag is stored as focusPaused. The public pause passes false, which clears any
        // pending focus resume.
        setFocusPaused(sync);
        PauseRequest request = new PauseRequest(PlaybackService.this, listener);
        mRequestQueue.add(request);
    }

    private void sendPlaybackIntent(String broadcast, Const.PlayState playState, int index) {
        // In DAC mode the item info comes from the player; otherwise it comes from the list.
        SpLog.error(TAG, "sendPlaybackIntent " + broadcast);
        for (String clz : BuildConfig.RECEIVER_CLASSES) {
            final Intent intent = new Intent(broadcast);
            intent.putExtra("playstate", playState);
            intent.putExtra("index", index);
            intent.putExtra("dacmode", dacMode);
            intent.putExtra("playiteminfo",
                    dacMode == Const.DacMode.ON ? mMediaPlayer.getPlayItemInfo() : mPlayItemList.getCurrentInfo());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(new ComponentName(getApplicationContext().getPackageName(), clz));
            sendBroadcast(intent);
        }
    }

    private void sleepForErrorSkip() {
        // Blocks the calling thread for Custom.ErrorSkip.delay ms; an interrupt ends the wait
        // early.
        try {
            Thread.sleep(Custom.ErrorSkip.delay);
        } catch (InterruptedException e) {
        }
    }

    private boolean isNextTransitionAvailable() {
        // A crossfade transition is tried only in fading modes, without source direct, while
        // outputting, with no debounced command pending, and when both the current and the next
        // item last longer than the fade curve. For example, a 3000 ms crossfade plus a 1000 ms
        // prepare gives a 4000 ms curve, so a 3500 ms item uses a plain NextRequest.
        Const.CrossfadeMode mode = mCrossfadeControl.getCrossfadeMode();
        int curve = mCrossfadeControl.getCrossfadeDuration() + mCrossfadeControl.getVfFadeDuration();
        if (Custom.NextTransition.isEnabled() && mode != Const.CrossfadeMode.OFF
                && mode != Const.CrossfadeMode.OFF_MIX
                && mode != Const.CrossfadeMode.ON_VF
                && mSourceDirect == Const.SourceDirect.OFF
                && isOutputting()
                && !handler.hasMessages(MSG_COMMAND_PENDING)
                && getDuration() > curve) {
            PlayItemInfo info = getNextPlayItemInfo();
            if (info.mediaId != -1L && info.duration > curve) {
                return true;
            }
        }
        return false;
    }

    private void pauseForHeadsetChange(PauseListener listener) {
        // Marks the loss as transient and clears focusPaused, so a focus regain does not resume
        // playback during the switch. The request is built in its synchronous form.
        setTransientLoss(true);
        setFocusPaused(false);
        PauseRequest request = new PauseRequest(PlaybackService.this, true, listener);
        mRequestQueue.add(request);
    }

    private void startFfRewPending(int stage) {
        // Posts the *_PENDING message after Custom.MediaButtonFfRew.holdDelay; a release before
        // then cancels it.
        SpLog.debug(TAG, "startFfRewPending");
        ffRewHandler.sendMessageDelayed(ffRewHandler.obtainMessage(stage), Custom.MediaButtonFfRew.holdDelay);
    }

    Const.Output getFallbackOutput() {
        return mOutput;
    }

    boolean isFfRewByPlayer() {
        // Native FF/REW needs both the Custom setting and a player that supports it.
        return Custom.FfRewMode.isNative() && mMediaPlayer.isFfRewAvailable();
    }

    public void play(PlayListener listener) {
        // With Custom.Exclusive enabled, the listener is answered and nothing plays.
        if (Custom.Exclusive.isEnabled()) {
            postPlayResponse(listener);
            return;
        }
        SpLog.debug(TAG, "play status:" + mPlayState.name());
        PlayRequest request = new PlayRequest(PlaybackService.this, listener, mPlayState);
        mRequestQueue.add(request);
    }

    void updatePlayState(Const.PlayState state) {
        updatePlayState(state, getCurrentPosition());
    }

    void cancelDucking() {
        // Stops both fades and restores full volume only if ducking was active.
        SpLog.debug(TAG, "cancelDucking");
        handler.removeMessages(MSG_DUCKING_OUT);
        handler.removeMessages(MSG_DUCKING_IN);
        if (isDucking()) {
            mDuckingVolume = 1;
            mMediaPlayer.setAudioTrackVolume(mDuckingVolume);
        }
    }

    long getLastPlayedDate() {
        return mLastPlayedDate;
    }

    boolean isFocusPaused() {
        return focusPaused;
    }

    void updatePlayState(Const.PlayState state, int position) {
    }

    public Const.LdacPreferred getLdacPreferred() {
        return mLdacPreferred;
    }

    boolean isPendingReset() {
        return pendingReset;
    }

    public void stop() {
        // Pauses and then stores a resume position of 0, so the next start begins at the start of
        // the item.
        SpLog.debug(TAG, "stop status:" + mPlayState.name());
        pause(new PauseListener() {
            @Override
            public void onPauseResponse(PauseResponse response) {
                storeResumePosition(getPlayItemListIndex(), mPlayItemList.getCurrentInfo().mediaId, 0);
            }
        });
    }

    public void cancelLastPlayedDate() {
        SpLog.debug(TAG, "cancelLastPlayedDate");
        cancelLastPlayedDateMessage(MSG_FORCE_UPDATE_LAST_PLAYED_DATE);
    }

    public Const.LdacQuality getLdacQuality() {
        return mLdacQuality;
    }

    public boolean isBluetoothLdacSupported() {
        return mBluetoothControl != null
                && mBluetoothControl.isLdacAvailable();
    }

    public void stopFfRew() {
        stopFfRew(null);
    }

    public int getMaxVolume() {
        return mMediaPlayer.getMaxVolume();
    }

    public boolean isPlaying() {
        // True for PLAYING and for every scan state, paused scans included.
        return mPlayState != Const.PlayState.PAUSED;
    }

    public void saveClearPhaseParams(Const.ClearPhaseMode mode, int delayTime, byte[] phaseControl) {
        ResumeInfo.saveClearPhaseData(getApplicationContext(), mode, delayTime, phaseControl);
    }

    void stopFfRewWithPolicy(PlayStateSendPolicy policy) {
        // Active scans return to PLAYING, with a native scan stopped at the player's position.
        // Paused scans store their position and settle in PAUSED. The method returns early when no
        // scan is active or the list is empty.
        SpLog.debug(TAG, "stopFfRew status:" + mPlayState.name() + " policy:" + policy.name());
        if (isEmptyPlayItemList() || !isFfRew()) {
            return;
        }

        cancelFfRewMessage(MSG_FF_BEGIN);
        cancelFfRewMessage(MSG_REW_BEGIN);
        clearFfRewState();

        if (mPlayState == Const.PlayState.FF || mPlayState == Const.PlayState.REW) {
            // Ff or Rew
            int position = getPlayerPosition();
            if (isFfRewByPlayer()) {
                mMediaPlayer.setEndTime(getCueSheetEndPosition(0));
                mMediaPlayer.stopFfRew(position);
            }
            Const.PlayState next = Const.PlayState.PLAYING;
            setPlayerStatus(next);
            sendPlayStateChangedMessage(next, policy);
        } else {
            // Ff or Rew pending
            storeResumePosition(getPlayItemListIndex(), mPlayItemList.getCurrentInfo().mediaId, getCurrentPosition());
            commonProcessingOnPauseStatus(policy);
        }
        updateMediaButtonState();
    }

    public void commitLastPlayedDate() {
        SpLog.debug(TAG, "commitLastPlayedDate");
        forceUpdateLastPlayedDate(MSG_FORCE_UPDATE_LAST_PLAYED_DATE);
    }

    MediaButtonControl getMediaButtonControl() {
        return mMediaButtonControl;
    }

    boolean isOutputting() {
        // Unlike isPlaying, this excludes the PAUSED_FF and PAUSED_REW states.
        return mPlayState == Const.PlayState.PLAYING || mPlayState == Const.PlayState.FF || mPlayState == Const.PlayState.REW;
    }

    public void setClearPhaseMode(Const.ClearPhaseMode mode) {
        mClearPhaseMode = mode;
        mMediaPlayer.setClearPhaseMode(mClearPhaseMode);
        ResumeInfo.setClearPhaseMode(getApplicationContext(), mClearPhaseMode);
    }

    public void stopFfRew(StopFfRewListener listener) {
        StopFfRewRequest request = new StopFfRewRequest(PlaybackService.this, listener);
        mRequestQueue.add(request);
    }

    void startPlayingTimers() {
        // Schedules the last-played write and, with error-skip enabled, the timer that ends an
        // error-skip run.
        scheduleLastPlayedDate();

        if (Custom.ErrorSkip.isEnabled()) {
            sendDelayedMessage(MSG_ERROR_SKIP_STOP, TIME_DELAY_PLAY);
        }
    }

    public int getMinVolume() {
        return mMediaPlayer.getMinVolume();
    }

    public boolean isBluetoothLdacSelected() {
        if (mBluetoothControl == null) {
            return false;
        } else {
            return mBluetoothControl.isLdacCodecActive();
        }
    }

    public void setCrossfadeMode(final Const.CrossfadeMode crossfadeMode, ChangeSettingListener listener) {
        // An unchanged mode only answers the listener. A mode that CrossfadeControl allows is set
        // directly; any other mode goes through a queued settings change.
        if (mCrossfadeControl.getCrossfadeMode() == crossfadeMode) {
            postChangeSettingResponse(listener);
        } else {
            if (mCrossfadeControl.isCrossfadeModeAllowed(crossfadeMode)) {
                mCrossfadeControl.setCrossfadeMode(crossfadeMode, mStandardWithDevice);
                postChangeSettingResponse(listener);
            } else {
                IMediaPlayerSetting setting = new IMediaPlayerSetting() {
                    @Override
                    public void apply() {
                        mCrossfadeControl.setCrossfadeMode(crossfadeMode, mStandardWithDevice);
                    }
                };
                changeSetting(listener, setting);
            }
        }
    }

    void clearFfRewState() {
    }

    void commonProcessingOnPauseStatus(PlayStateSendPolicy policy) {
        // Shared path into PAUSED: it releases the wake lock, arms the idle stop, announces PAUSED
        // under the given policy, drops the pending last-played write, and ends any error-skip
        // run. The notification is detached from the foreground while items remain and hidden when
        // the list is empty.
        SpLog.debug(TAG, "commonProcessingOnPauseStatus");
        mMediaPlayer.onPaused();

        releaseWakeLock();
        serviceIdle();

        setPlayerStatus(Const.PlayState.PAUSED);
        sendPlayStateChangedMessage(Const.PlayState.PAUSED, policy);
        cancelSendLastPlayedDate();
        if (getPlayItemCount() > 0) {
            updatePausedNotification();
        } else {
            hideNotification();
        }
        mErrorItemInfo = null;
    }

    public PlayItemInfo getNextPlayItemInfo() {
        return mPlayItemList.peekInfoForOrder(Const.PlayItemListOrder.PLAYBACK);
    }

    public boolean isUsbAudioDeviceConnected() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        return UsbControl.findUsbAudioDevice(usbManager) != null;
    }

    Const.Error openPlayItem() {
        // On success the item's mediaId is stored through setLastPlayedDate and the crossfade
        // state is applied for the switch.
        PlayItemInfo info = getCurrentPlayItemInfo();
        Const.Error result = mMediaPlayer.open(info);

        if (result == Const.Error.SUCCESS) {
            setLastPlayedDate(info.mediaId);
            mCrossfadeControl.applyCrossfadeOnSwitch();
        }
        return result;
    }

    public void setCrossfadeSkipSilence(Const.CrossfadeSkipSilence crossfadeSkipSilence) {
        mCrossfadeControl.setSkipSilenceMode(crossfadeSkipSilence);
    }

    void connectUsbDac(UsbDevice usbDevice, long time, ConnectUsbDacListener listener) {
        // Queued so the connection runs after earlier requests such as a pause.
        ConnectUsbDacRequest request = new ConnectUsbDacRequest(PlaybackService.this, listener, usbDevice, time);
        mRequestQueue.add(request);
    }

    public Const.NormalizerMode getNormalizerMode() {
        return mNormalizerMode;
    }

    public boolean isPlayerAvailable() {
        return mMediaPlayer.isAvailable();
    }

    public void previous() {
        previous(null);
    }

    public Const.Error setCrossfadeTime(int audioId) {
        return mCrossfadeControl.setCrossfadeDuration(audioId);
    }

    void setTransientLoss(boolean transientLoss) {
    }

    NotificationControl getNotificationControl() {
        return mNotificationControl;
    }

    public void previous(PreviousListener listener) {
        // An empty list answers the listener without queuing anything.
        SpLog.debug(TAG, "previous status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            postPreviousResponse(listener);
            return;
        }
        PreviousRequest request = new PreviousRequest(PlaybackService.this, listener, false);
        mRequestQueue.add(request);
    }

    void setPlayPosition(int position) {
        playPosition = position;
    }

    public void togglePause(TogglePauseListener listener) {
        // Chooses pause or play from the current state; the response listeners do nothing.
        SpLog.debug(TAG, "togglePause status:" + mPlayState.name());
        if (isPlaying()) {
            pause(new PauseListener() {
                @Override
                public void onPauseResponse(PauseResponse response) {
                }
            });
        } else {
            play(new PlayListener() {
                @Override
                public void onPlayResponse(PlayResponse response) {

                }
            });
        }
    }

    public Const.Output getCurrentOutput() {
        // Derived from the player's class. A player of any class not listed here reports STANDARD.
        if (mMediaPlayer instanceof PhonePlayer) {
            return Const.Output.LOCAL;
        } else if (mMediaPlayer instanceof WmPlayer) {
            return Const.Output.WALKMAN;
        } else if (mMediaPlayer instanceof UsbPlayer) {
            return Const.Output.USBDAC;
        } else if (mMediaPlayer instanceof DacModePlayer) {
            return Const.Output.DACMODE;
        } else {
            return Const.Output.STANDARD;
        }
    }

    void updateDacMode(Const.DacMode dacMode) {
        this.dacMode = dacMode;
    }

    void disconnectUsbDac(final DisconnectUsbDacListener listener) {
        // Queued after earlier requests; a pause issued just before it completes first.
        DisconnectUsbDacRequest request = new DisconnectUsbDacRequest(PlaybackService.this, listener, 1500);
        mRequestQueue.add(request);
    }

    public String getBluetoothAddress() {
        // Returns an empty string when no Bluetooth control exists.
        if (mBluetoothControl == null) {
            return "";
        } else {
            return mBluetoothControl.getActiveDeviceAddress();
        }
    }

    /**
     * True when an A2DP device is connected.
     */
    public boolean isBluetoothConnected() {
        return mBluetoothControl != null && mBluetoothControl.isA2dpConnected();
    }

    /**
     * True when the active Bluetooth device still waits for its companion device association.
     */
    public boolean isBluetoothReady() {
        return mBluetoothControl != null && mBluetoothControl.needsCdmAssociation();
    }

    public void initBluetooth() {
        initBluetoothControl();
    }

    /**
     * The volume can be changed only when the player has a volume range.
     */
    public boolean isVolumeEnabled() {
        return mMediaPlayer != null && getMaxVolume() > getMinVolume();
    }

    public void previousSync() {
        // Same checks as previous, but the request bypasses mRequestQueue and runs from this call,
        // with the extra true flag.
        SpLog.debug(TAG, "previousSync status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            return;
        }
        PreviousRequest request = new PreviousRequest(PlaybackService.this, null, false, true);
        request.executeInBackground();
    }

    public void setDacMode(Const.DacMode dacMode, ChangeSettingListener listener) {
        // Queued, so the DAC mode changes in order with other requests.
        SetDacModeRequest request = new SetDacModeRequest(PlaybackService.this, listener, dacMode);
        mRequestQueue.add(request);
    }

    public Const.Output getDisplayOutput() {
        // While mStandardWithDevice is set, the LOCAL player is reported as STANDARD; USBDAC
        // output is shown as it is.
        Const.Output output = getCurrentOutput();
        if (output != Const.Output.USBDAC && mStandardWithDevice) {
            output = Const.Output.STANDARD;
        }
        return output;
    }

    public void setDsdFilter(Const.DsdFilter filter) {
        setDsdFilter(filter, null);
    }

    void resumeOnUsbReattached(UsbDevice usbDevice, long time) {
        // Resumes only on USBDAC output, with a device present, a detach recorded while playing,
        // permission held, and the reattach within 1000 ms. For example, a detach at 10000 and a
        // reattach at 10800 give 800, so playback resumes; a reattach at 11200 gives 1200 and does
        // not.
        if (getCurrentOutput() == Const.Output.USBDAC) {

            if (usbDevice == null) {
                return;
            }

            if (mUsbDetachTime == -1) {
                SpLog.debug(TAG, "mUsbDetachTime == -1");
                return;
            }

            if (time - mUsbDetachTime > 1000L) {
                SpLog.debug(TAG, "t > 1000");
                return;
            }

            UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
            if (manager == null) {
                return;
            }

            boolean hasPermission = manager.hasPermission(usbDevice);
            if (!hasPermission) {
                SpLog.debug(TAG, "!hasPermission");
                return;
            }

            play(null);
        }
    }

    public OutputFormatInfo getOutputFormatInfo() {
        return mMediaPlayer.getOutputFormatInfo();
    }

    public void addListener(IPlaybackListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setDsdFilter(final Const.DsdFilter filter, ChangeSettingListener listener) {
        // An unchanged value only answers the listener. A new value is saved at once and applied
        // to the player through the queue.
        if (mDsdFilter == filter) {
            postChangeSettingResponse(listener);
        } else {
            mDsdFilter = filter;
            ResumeInfo.setDsdFilter(getApplicationContext(), mDsdFilter);
            changeSetting(listener, new IMediaPlayerSetting() {
                @Override
                public void apply() {
                    mMediaPlayer.setDsdFilter(mDsdFilter);
                }
            });
        }
    }

    public void removeListener(IPlaybackListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public PlayItemInfo getCurrentPlayItemInfo() {
        return mPlayItemList.getCurrentInfo();
    }

    public void setDsdGain(Const.DsdGain gain) {
        setDsdGain(gain, null);
    }

    PlayItemList getPlayItemList() {
        return mPlayItemList;
    }

    void releaseWakeLock() {
        // Loops until isHeld is false, which drops every outstanding acquire of a
        // reference-counted lock, then discards the lock so acquireWakeLock creates a new one.
        if (mWakeLock == null) {
            SpLog.debug(TAG, "WakeLock Already Released.");
            return;
        }
        while (mWakeLock.isHeld()) {
            mWakeLock.release();
            SpLog.debug(TAG, "WakeLock Released.");
        }
        mWakeLock = null;
    }

    public void setDsdGain(final Const.DsdGain gain, ChangeSettingListener listener) {
        if (mDsdGain == gain) {
            postChangeSettingResponse(listener);
        } else {
            mDsdGain = gain;
            ResumeInfo.setDsdGain(getApplicationContext(), mDsdGain);
            changeSetting(listener, new IMediaPlayerSetting() {
                @Override
                public void apply() {
                    mMediaPlayer.setDsdGain(mDsdGain);
                }
            });
        }
    }

    public int getPlayItemListIndex() {
        // Returns -1 once the list has been released in shutdown.
        if (mPlayItemList == null) {
            return -1;
        }
        return mPlayItemList.getIndex();
    }

    public void setDsdMode(Const.DsdMode mode) {
        setDsdMode(mode, null);
    }

    void updateMediaButtonState() {
        // Skipped in DAC mode or before the control exists. Scan states, paused or not, map to FF
        // or REW and the rest to PLAYING or PAUSED. The reported position is not rounded.
        if (getDacMode() == Const.DacMode.ON || mMediaButtonControl == null) {
            return;
        }

        MediaButtonControl.State state;
        switch (mPlayState) {
            case PLAYING:
                state = MediaButtonControl.State.PLAYING;
                break;
            case FF:
            case PAUSED_FF:
                state = MediaButtonControl.State.FF;
                break;
            case REW:
            case PAUSED_REW:
                state = MediaButtonControl.State.REW;
                break;
            default:
                state = MediaButtonControl.State.PAUSED;
                break;
        }
        mMediaButtonControl.updatePlaybackState(state, getCurrentPosition(false));

        mMediaButtonControl.updateMediaMetadata(mPlayItemList.getCurrentInfo(), mPlayItemList.getIndex(),
                mPlayItemList.getCount(), getDuration());
    }

    void executeFf() {
        // Starts a fast-forward scan. A running FF is left alone. The position is captured first,
        // then any rewind is stopped without a state broadcast. Because isPlaying is read after
        // that stop, an active REW, now PLAYING, becomes FF, while PAUSED_REW, now PAUSED, becomes
        // PAUSED_FF.
        SpLog.debug(TAG, "executeFf status:" + mPlayState.name());

        if (isEmptyPlayItemList()) {
            return;
        }

        Const.PlayState state = mPlayState;
        if (state == Const.PlayState.FF || state == Const.PlayState.PAUSED_FF) {
            return;
        }

        int position = getCurrentPosition();
        clearFfRewState();
        cancelSendLastPlayedDate();
        stopFfRewWithPolicy(PlayStateSendPolicy.NONE);
        boolean playing = isPlaying();
        if (playing) {
            setPlayerStatus(Const.PlayState.FF);
        } else {
            setPlayerStatus(Const.PlayState.PAUSED_FF);
        }

        playFf();
        if (playing) {
            sendPlayStateChangedMessage(Const.PlayState.FF);
        } else {
            sendPlayStateChangedMessage(Const.PlayState.PAUSED_FF);
        }
        sendFfRewMessage(MSG_FF_BEGIN);
        sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
        updatePlayState(getPlayState(), position);
        SpLog.debug(TAG, "executeFf end status:" + mPlayState.name());
    }

    public int getPlayItemCount() {
        // Returns 0 once the list has been released in shutdown.
        if (mPlayItemList == null) {
            return 0;
        }
        return mPlayItemList.getCount();
    }

    public void setDsdMode(final Const.DsdMode mode, ChangeSettingListener listener) {
        // The value is saved for any output, but only the USBDAC player receives it; other outputs
        // just answer the listener.
        if (mDsdMode == mode) {
            postChangeSettingResponse(listener);
        } else {
            mDsdMode = mode;
            ResumeInfo.setDsdPlayMode(getApplicationContext(), mDsdMode);
            if (getCurrentOutput() == Const.Output.USBDAC) {
                IMediaPlayerSetting setting = new IMediaPlayerSetting() {
                    @Override
                    public void apply() {
                        mMediaPlayer.setDsdMode(mDsdMode);
                    }
                };
                changeSetting(listener, setting);
            } else {
                postChangeSettingResponse(listener);
            }
        }
    }

    void executeOnCompletion() {
        // Advances after an item ends. An FF scan moves forward with FF_REW, a REW scan moves
        // back, and normal play moves forward. A false return from moveToNext, or a failed open
        // without a move, ends on the paused path. A failed open after a move goes to runToError.
        SpLog.debug(TAG, "executeOnCompletion mPlayerStatus=" + mPlayState);

        forceUpdateLastPlayedDate();
        cancelFfRewMessage(MSG_FF_BEGIN);
        cancelFfRewMessage(MSG_REW_BEGIN);
        clearFfRewState();

        setPlayPosition(0);
        mMediaPlayer.reset();
        boolean reset = true;
        switch (mPlayState) {
            case FF:
                reset = mPlayItemList.moveToNext(PlayItemList.UserAction.FF_REW);
                break;
            case REW:
                mPlayItemList.moveToPrevious(PlayItemList.UserAction.FF_REW);
                break;
            case PLAYING:
            default:
                reset = mPlayItemList.moveToNext(PlayItemList.UserAction.NONE);
                break;
        }
        Const.Error result = openPlayItem();
        if (result != Const.Error.SUCCESS) {
            if (reset) {
                runToError(result, false);
                return;
            } else {
                mMediaPlayer.reset();
            }
        }
        if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
            resetLatestIndex();
        }

        sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
        if (!reset) {
            // Pauses and announces the change only if the state differs from the last one sent.
            commonProcessingOnPauseStatus(PlayStateSendPolicy.CHANGE);
        } else {
            switch (mPlayState) {
                case FF:
                    // Ff
                    mMediaPlayer.seekTo(getTrackOffset());
                    playFf();
                    sendFfRewMessage(MSG_FF_BEGIN);
                    break;
                case REW:
                    // Rew
                    mMediaPlayer.seekTo(getRewStartPosition());
                    playRew();
                    sendFfRewMessage(MSG_REW_BEGIN);
                    break;
                case PLAYING:
                default:
                    mMediaPlayer.seekTo(getTrackOffset());
                    mMediaPlayer.setEndTime(getCueSheetEndPosition(0));
                    mMediaPlayer.play();
                    break;
            }
            setPlayerStatus(mPlayState);
            updatePlayState(mPlayState);
            startPlayingTimers();
        }
        updateMediaButtonState();
        updatePlaybackInfo();
    }

    public PlayItemQuery getPlayItemQuery() {
        if (mPlayItemList == null) {
            return null;
        } else {
            return mPlayItemList.getQuery();
        }
    }

    public void setDsdPause(Const.DsdPause pause) {
        // Applied directly without the queue and saved at once.
        mDsdPause = pause;
        ResumeInfo.setDsdPause(getApplicationContext(), mDsdPause);
        mMediaPlayer.setDsdPause(mDsdPause);
    }

    void executeRew() {
        // Mirror of executeFf. An active FF, now PLAYING, becomes REW; PAUSED_FF, now PAUSED,
        // becomes PAUSED_REW.
        SpLog.debug(TAG, "executeRew status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            return;
        }

        Const.PlayState state = mPlayState;
        if (state == Const.PlayState.REW || state == Const.PlayState.PAUSED_REW) {
            return;
        }

        int position = getCurrentPosition();

        clearFfRewState();
        cancelSendLastPlayedDate();
        stopFfRewWithPolicy(PlayStateSendPolicy.NONE);
        boolean playing = isPlaying();
        if (playing) {
            setPlayerStatus(Const.PlayState.REW);
        } else {
            setPlayerStatus(Const.PlayState.PAUSED_REW);
        }

        playRew();
        if (playing) {
            sendPlayStateChangedMessage(Const.PlayState.REW);
        } else {
            sendPlayStateChangedMessage(Const.PlayState.PAUSED_REW);
        }
        sendFfRewMessage(MSG_REW_BEGIN);
        sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
        updatePlayState(getPlayState(), position);
        SpLog.debug(TAG, "executeRew end status:" + mPlayState.name());
    }

    public void setDseeHxMode(Const.DseeHxMode mode) {
        setDseeHxMode(mode, null);
    }

    void executeRunToError(Const.Error result, boolean rewind, PlayItemInfo info) {
        // Handles a queued error. If the current item no longer matches the failing item by id or
        // title, it was already skipped and nothing is done. Audio-track loss and SUCCESS pause;
        // USB DAC and focus errors report and pause; other errors start a skip.
        PlayItemInfo playItemInfo = mPlayItemList.getCurrentInfo();
        SpLog.debug(TAG, "executeRunToError error:" + result + " errorId=" + info.mediaId + " currentId=" + playItemInfo.mediaId);
        if (info.mediaId != playItemInfo.mediaId || !TextUtils.equals(info.title, playItemInfo.title)) {
            SpLog.debug(TAG, "executeRunToError: already skipped");
            if (Custom.ErrorSkip.isEnabled()) {
                sleepForErrorSkip();
            }
            return;
        }

        // A dead audio track keeps the position so playback can resume there.
        if (result != Const.Error.AUDIOTRACK_DEAD_OBJECT) {
            setPlayPosition(0);
        }
        if (mMediaPlayer.isMuted()) {
            mMediaPlayer.pause();
        }
        mMediaPlayer.reset();
        mMediaPlayer.onPaused();
        sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
        updateMediaButtonState();

        cancelSendLastPlayedDate();
        switch (result) {
            case SUCCESS:
            case AUDIOTRACK_DEAD_OBJECT:
                commonProcessingOnPauseStatus(PlayStateSendPolicy.CHANGE);
                break;
            case USB_DAC_BUSY:
            case USB_DAC_NOT_SUPPORTED:
            case USB_DAC_NOT_FOUND:
            case AUDIOFOCUS_REQUEST_FAILED:
                sendErrorMessage(result);
                commonProcessingOnPauseStatus(PlayStateSendPolicy.CHANGE);
                break;
            default:
                if (Custom.ErrorSkip.isEnabled()) {
                    playNextContentForAll(rewind, result);
                } else {
                    playNextContent(rewind, result);
                }
                break;
        }
        SpLog.debug(TAG, "runToError end");
    }

    public Const.PlayState getPlayState() {
        return mPlayState;
    }

    public void setDseeHxMode(final Const.DseeHxMode mode, ChangeSettingListener listener) {
        if (mDseeHxMode == mode) {
            postChangeSettingResponse(listener);
        } else {
            mDseeHxMode = mode;
            ResumeInfo.setDseeHxMode(getApplicationContext(), mDseeHxMode);
            changeSetting(listener, new IMediaPlayerSetting() {
                @Override
                public void apply() {
                    mMediaPlayer.setDseeHxMode(mDseeHxMode);
                }
            });
        }
    }

    void executeSeekTo(int position) {
        // position is relative to the item; the player receives it plus the track offset. A seek
        // to 0 while PLAYING restarts the last-played timers, and other seeks cancel the pending
        // write.
        SpLog.debug(TAG, "executeSeekTo " + position);

        if (mMediaPlayer.isMuted()) {
            mMediaPlayer.seekTo(getTrackOffset() + position);
        }
        storeResumePosition(getPlayItemListIndex(), mPlayItemList.getCurrentInfo().mediaId, position);
        if (mPlayState == Const.PlayState.PLAYING && position == 0) {
            startPlayingTimers();
        } else {
            cancelSendLastPlayedDate();
        }
        notifyPositionChanged();
        updateMediaButtonState();
        updatePlaybackInfo();
    }

    boolean requestAudioFocus() {
        // Returns false when there is no AudioManager; otherwise true only when the request is
        // granted.
        if (mAudioManager == null) {
            return false;
        }

        boolean result = mAudioManager.requestAudioFocus(mAudioFocusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        SpLog.debug(TAG, "requestAudioFocus isSucceeded:" + result);
        return result;
    }

    void executeStopFfRew() {
        // Stopping a native rewind sets ffRewSuspended for 500 ms before the stop is carried out.
        SpLog.debug(TAG, "executeStopFfRew status:" + mPlayState.name());
        if (isFfRewByPlayer() && mPlayState == Const.PlayState.REW) {
            ffRewSuspended.set(true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ffRewSuspended.set(false);
                }
            }, 500);
        }

        stopFfRewWithPolicy(PlayStateSendPolicy.CHANGE);
        SpLog.debug(TAG, "executeStopFfRew end status:" + mPlayState.name());
    }

    IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    void resetLatestIndex() {
        // Forces the next index announcement to be sent even if the index and track are unchanged.
        latestIndex = INDEX_INITIAL_VALUE;
        latestTrackId = TRACK_ID_INITIAL_VALUE;
    }

    public void setEqBandGain(int band, int value) {
        // band must be 0 to 5. Editing a built-in preset first copies its row into CUSTOM and
        // switches to CUSTOM; for example, changing band 2 of a built-in preset leaves that
        // preset's row untouched. All 6 gains of the edited row are then saved.
        SpLog.debug(TAG, "setEqBandGain mEqPreset:" + mEqPreset + " band:" + band + " gain:" + value);
        switch (mEqPreset) {
            case CUSTOM:
            case USER1:
            case USER2:
                break;
            default:
                // a preset was selected: continue with a copy of it as the custom preset
                Const.EqPreset presetCustom = Const.EqPreset.CUSTOM;
                mEqBands[presetCustom.getValue()] = Arrays.copyOf(mEqBands[mEqPreset.getValue()], 6);
                mEqPreset = presetCustom;
                for (IPlaybackListener listener : getListeners()) {
                    listener.onEqPreset(mEqPreset);
                }
                ResumeInfo.setEqPreset(getApplicationContext(), mEqPreset);
                break;
        }
        mEqBands[mEqPreset.getValue()][band] = value;
        mMediaPlayer.setEqParam(mEqBands[mEqPreset.getValue()]);
        for (int i = 0; i < 6; i++) {
            ResumeInfo.setEqBandGain(getApplicationContext(), mEqPreset, i, mEqBands[mEqPreset.getValue()][i]);
        }
    }

    public void ff() {
        ff(null);
    }

    public PlayItemInfo getPreviousPlayItemInfo() {
        return mPlayItemList.getInfoForOrder(Const.PlayItemListOrder.PLAYBACK);
    }

    public void rew() {
        rew(null);
    }

    public void setEqPreset(Const.EqPreset eqPreset) {
        // Applies the preset's row to the player, sends it to listeners, and saves the choice.
        SpLog.debug(TAG, "setEqPreset eqPreset:" + eqPreset);
        mEqPreset = eqPreset;
        mMediaPlayer.setEqParam(mEqBands[mEqPreset.getValue()]);
        for (IPlaybackListener listener : getListeners()) {
            listener.onChannelMap(mEqBands[mEqPreset.getValue()]);
        }
        ResumeInfo.setEqPreset(getApplicationContext(), mEqPreset);
    }

    public void ff(FfListener listener) {
        FfRequest request = new FfRequest(PlaybackService.this, listener);
        mRequestQueue.add(request);
    }

    public Const.RepeatMode getRepeatMode() {
        return mPlayItemList.getRepeatMode();
    }

    public void rew(RewListener listener) {
        RewRequest request = new RewRequest(PlaybackService.this, listener);
        mRequestQueue.add(request);
    }

    int getRewStartPosition() {
        // Example: a duration of 180000 with an offset of 60000 gives 178000 + 60000 = 238000. A
        // duration under 2000 starts at the offset.
        int position = Math.max(0, getDuration() - 2000);
        return position + getTrackOffset();
    }

    public void next() {
        next(null);
    }

    void requestOnCompletion() {
        // Queued so the completion is handled in order with user requests.
        OnCompletionRequest request = new OnCompletionRequest(PlaybackService.this);
        mRequestQueue.add(request);
    }

    void setFallbackOutput(Const.Output output) {
        mOutput = output;
    }

    int getPlayPosition() {
        return playPosition;
    }

    public void next(NextListener listener) {
        // When a crossfade transition to the next item starts successfully, the listener is
        // answered without queuing a NextRequest. Otherwise crossfade state is stopped and a
        // NextRequest with index -1 is queued.
        SpLog.debug(TAG, "next status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            postNextResponse(listener);
            return;
        }
        if (isNextTransitionAvailable()) {
            if (mMediaPlayer.startNextTransition() == NativeConst.SpAudioResult.OK.getValue()) {
                postNextResponse(listener);
                return;
            }
        }
        mCrossfadeControl.onPlaybackStopped();
        NextRequest request = new NextRequest(PlaybackService.this, listener, -1);
        mRequestQueue.add(request);
    }

    void runToError(Const.Error result, boolean rewind) {
        // Any queued RunToErrorRequest is dropped, so only the latest error is handled. The
        // failing item comes from the player, or from the list when the player reports mediaId -1.
        mRequestQueue.removeByType(RunToErrorRequest.class);
        PlayItemInfo info = mMediaPlayer.getPlayItemInfo();
        if (info.mediaId == -1) {
            info = mPlayItemList.getCurrentInfo();
        }
        RunToErrorRequest request = new RunToErrorRequest(PlaybackService.this, result, rewind, info);
        mRequestQueue.add(request);
    }

    void setLastPlayedDate(long lastPlayedDate) {
        mLastPlayedDate = lastPlayedDate;
    }

    public Const.BluetoothCodec getBluetoothCodec() {
        if (mBluetoothControl != null) {
            return mBluetoothControl.getCodec();
        } else {
            return Const.BluetoothCodec.UNKNOWN;
        }
    }

    public Const.ShuffleMode getShuffleMode() {
        return mPlayItemList.getShuffleMode();
    }

    void storeResumePosition(int index, long trackId, int position) {
        // Saves through the four-argument form with its flag set to true.
        boolean save = true;
        storeResumePosition(index, trackId, position, save);
    }

    public void setLdacPreferred(Const.LdacPreferred ldacPreferred) {
        setLdacPreferred(ldacPreferred, null);
    }

    public int getAudioSessionId() {
        return mMediaPlayer.getAudioSessionId();
    }

    public Const.SoundEffectMode getSoundEffectMode() {
        return mSoundEffectMode;
    }

    public void nextSync() {
        // Same steps as next, but the NextRequest bypasses mRequestQueue and runs from this call.
        SpLog.debug(TAG, "nextSync status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            return;
        }

        if (isNextTransitionAvailable()) {
            if (mMediaPlayer.startNextTransition() == NativeConst.SpAudioResult.OK.getValue()) {
                return;
            }
        }

        mCrossfadeControl.onPlaybackStopped();
        NextRequest request = new NextRequest(PlaybackService.this, null, -1, true);
        request.executeInBackground();
    }

    public void setLdacPreferred(final Const.LdacPreferred ldacPreferred, ChangeSettingListener listener) {
        // Saved at once. The queued apply step opens the codec-ignore window before changing the
        // link, so the switch it causes does not reopen the item.
        SpLog.debug(TAG, "setLdacPreferred " + ldacPreferred);

        mLdacPreferred = ldacPreferred;
        ResumeInfo.setLdacPreferred(this, mLdacPreferred);

        changeSetting(listener, new IMediaPlayerSetting() {
            @Override
            public void apply() {
                ignoreCodecChange();
                if (mBluetoothControl != null) {
                    mBluetoothControl.setLdacPreferred(mLdacPreferred, mLdacQuality);
                }
            }
        });
    }

    public Const.ClearPhaseMode getClearPhaseMode() {
        return mClearPhaseMode;
    }

    public Const.SourceDirect getSourceDirect() {
        return mSourceDirect;
    }

    public void seekTo(int position) {
        // Ignored for an empty list. Otherwise the seek is debounced through MSG_SEEK_TO, so only
        // the last position within 50 ms is queued.
        SpLog.debug(TAG, "seekTo status:" + mPlayState.name());
        if (isEmptyPlayItemList()) {
            return;
        }
        handler.removeMessages(MSG_SEEK_TO);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SEEK_TO, position, 0), SEEK_TO_DELAY);
    }

    public void setLdacQuality(Const.LdacQuality ldacQuality) {
        // Acts only on a change and applies directly instead of through the queue, with the
        // codec-ignore window opened first.
        SpLog.debug(TAG, "setLdacQuality " + ldacQuality);
        if (mLdacQuality != ldacQuality) {
            mLdacQuality = ldacQuality;
            ResumeInfo.setLdacQuality(this, mLdacQuality);
            ignoreCodecChange();
            if (mBluetoothControl != null) {
                mBluetoothControl.setLdacPreferred(mLdacPreferred, mLdacQuality);
            }
        }
    }

    int getTrackOffset() {
        // Player positions include this offset; positions given to listeners and stored for resume
        // do not.
        return mPlayItemList.getCurrentInfo().startTime;
    }

    public void seekToImmediately(int position) {

        executeSeekTo(position);
    }

    void setFocusPaused(boolean state) {
        focusPaused = state;
    }

    public Const.CrossfadeMode getCrossfadeMode() {
        return mCrossfadeControl.getCrossfadeMode();
    }

    public Const.UsbPlayerMode getUsbPlayerMode() {
        return ResumeInfo.getUsbPlayerMode(PlaybackService.this);
    }

    void onDacModeChanged() {
        // Listeners are notified on the main looper; the broadcast is sent from the calling
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDacModeChanged();
            }
        });
        sendPlaybackIntent("com.draratro.songpal.localplayer.playbackservice.dacmodechanged", mPlayState, getPlayItemListIndex());
    }

    public void updateBluetoothSettings() {
        queueBluetoothParametersUpdate();
    }

    public void setNormalizerMode(Const.NormalizerMode normalizerMode) {
        mNormalizerMode = normalizerMode;
        mMediaPlayer.setNormalizerMode(normalizerMode);
        ResumeInfo.setNormalizerMode(getApplicationContext(), normalizerMode);
    }

    public int getCrossfadeTime() {
        return mCrossfadeControl.getCrossfadeDuration();
    }

    public int getVolume() {
        return mMediaPlayer.getVolume();
    }

    void onDacStateChanged(Const.DacState dacState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDacStateChanged(dacState);
            }
        });
    }

    /**
     * The UDN of the network renderer that plays this service's queue, or null when playback is
     * local. The service itself plays only to local outputs, so nothing here reads it.
     */
    private String mRendererUdn;

    public void setRenderer(String rendererUdn) {
        SpLog.debug(TAG, "setRenderer renderer:" + rendererUdn);
        mRendererUdn = rendererUdn;
    }

    public void setOutput(Const.Output output) {
        // Switches the player to the given output. It returns early if that output is already
        // active (unless the STANDARD-with-device mapping is in effect) or while playing. The
        // DEVICE sound effect mode maps STANDARD to LOCAL with mStandardWithDevice set. USBDAC and
        // DACMODE are not saved as the resume output.
        SpLog.debug(TAG, "setOutput output:" + output + " status:" + mPlayState);

        if (getCurrentOutput() == output && !mStandardWithDevice) {
            return;
        }

        if (isPlaying()) {
            return;
        }

        if (mSoundEffectMode == Const.SoundEffectMode.DEVICE
                && output == Const.Output.STANDARD) {
            output = Const.Output.LOCAL;
            setStandardPlayerWithDevice(true);
        } else if (mStandardWithDevice) {
            if (getCurrentOutput() == Const.Output.LOCAL && output == Const.Output.LOCAL) {
                setStandardPlayerWithDevice(false);
            }
        }

        if (output != Const.Output.USBDAC
                && output != Const.Output.DACMODE) {
            ResumeInfo.setOutput(getApplicationContext(), output);
        }

        // Records whether the old player had an item open, so the new player reopens it.
        boolean needReset = mMediaPlayer.getPlayItemInfo().title != null;
        mMediaPlayer.reset();
        mMediaPlayer.prepareNext();
        releasePlayer();
        mMediaPlayer = Factory.createPlayer(getApplicationContext(), output);
        boolean resetWakeMode = mMediaPlayer.initialize();
        mMediaPlayer.setOnChangeListener(playerListener);
        applyPlayerSettings();

        if (needReset) {
            Const.Error result = openPlayItem();
            if (result != Const.Error.SUCCESS) {
                mMediaPlayer.reset();
            }
        }
        // initialize reports whether the output change should be announced to listeners.
        if (resetWakeMode) {
            sendOutputChangedMessage();
        }
    }

    int getCurrentHeadset() {
        return mCurrentHeadset;
    }

    public Const.VptMode getVptMode() {
        return mVptMode;
    }

    void sendErrorMessage(Const.Error result) {
        // Posts the error code to listeners through the main handler.
        SpLog.debug(TAG, "sendErrorMessage index:" + result);
        handler.sendMessage(handler.obtainMessage(MSG_ERROR, result.getValue(), 0));
    }

    void setPendingReset(boolean state) {
        pendingReset = state;
    }

    public int getCurrentPosition() {
        // Relative to the item start. When the player's isMuted() is true the position is read
        // from the player minus the track offset; otherwise the cached playPosition is returned.
        int position;
        if (mMediaPlayer.isMuted()) {
            position = mMediaPlayer.getCurrentPosition() - getTrackOffset();
        } else {
            position = playPosition;
        }
        return position;
    }

    void handleFfRewMessage(Handler h, Message msg) {
        // BEGIN messages are dropped when media-button FF/REW is disabled and no scan is active;
        // every message is dropped when FfRewMode is disabled.
        if ((msg.what == MSG_FF_BEGIN || msg.what == MSG_REW_BEGIN)
                && !Custom.MediaButtonFfRew.isEnabled()
                && !isFfRew()) {
            return;
        }

        if (Custom.FfRewMode.isDisabled()) {
            return;
        }

        if (msg.what == MSG_FF_BEGIN || msg.what == MSG_FF_STEP) {
            int time = getCurrentPosition();
            // End of item reached. Example: a duration of 180000 and a position of 174600 give
            // 5000 + 174600 + 500 = 180100, which is at or past the end, so the scan moves to the
            // next item.
            if (getFfRewSkipTime() + time + getFfRewInterval() >= getDuration()) {
                // end of content
                if (mPlayState == Const.PlayState.FF && isFfRewByPlayer()) {
                    updateMediaButtonState();
                    return;
                }
                SpLog.debug(TAG, "FF end");

                mPlayItemList.moveToNext(PlayItemList.UserAction.FF_REW);
                setPlayPosition(0);
                mMediaPlayer.reset();

                Const.Error result = openPlayItem();
                if (result != Const.Error.SUCCESS) {
                    runToError(result, false);
                    return;
                }

                // An active FF or normal play restarts output at the new item's offset; paused
                // states keep the player reset.
                if (mPlayState == Const.PlayState.FF
                        || mPlayState == Const.PlayState.PLAYING) {
                    mMediaPlayer.seekTo(getTrackOffset());
                    if (mPlayState == Const.PlayState.FF
                            && isFfRewByPlayer()) {
                        playFf();
                    } else {
                        mMediaPlayer.play();
                    }
                } else {
                    mMediaPlayer.reset();
                }

                if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                    resetLatestIndex();
                }
                sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
                updateMediaButtonState();
                // Only BEGIN loops; a STEP does one skip.
                if (msg.what == MSG_FF_BEGIN) {
                    h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_FF_BEGIN), getFfRewInterval());
                }
                SpLog.debug(TAG, "FF next");
                return;
            }

            // With native FF running, the player moves itself, so each tick only refreshes the
            // media-button state.
            if (mPlayState == Const.PlayState.FF
                    && isFfRewByPlayer()) {
                updateMediaButtonState();
                if (msg.what == MSG_FF_BEGIN) {
                    h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_FF_BEGIN), getFfRewInterval());
                }
            } else {
                if (mPlayState == Const.PlayState.FF
                        || mPlayState == Const.PlayState.PAUSED_FF
                        || mPlayState == Const.PlayState.PLAYING
                        || mPlayState == Const.PlayState.PAUSED) {
                    // Example: a position of 60000 seeks to 65000 plus the offset and caches
                    // 65500, which includes the interval.
                    int position = time + getFfRewSkipTime();
                    if (mMediaPlayer.isMuted()) {
                        mMediaPlayer.seekTo(getTrackOffset() + position);
                        mMediaPlayer.setEndTime(getCueSheetEndPosition(position));
                    }

                    setPlayPosition(position + getFfRewInterval());
                    if (!Custom.FfRewMode.isNative()
                            || msg.what == MSG_FF_STEP) {
                        notifyPositionChanged();
                    }
                    updateMediaButtonState();
                    if (msg.what == MSG_FF_BEGIN) {
                        h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_FF_BEGIN), getFfRewInterval());
                    }
                }
            }
            return;
        }

        if (msg.what == MSG_REW_BEGIN || msg.what == MSG_REW_STEP) {
            int time = getCurrentPosition();
            // Example: a position of 30000 becomes 30000 - (5000 + 1000) = 24000. A position of
            // 5000 becomes -1000, which moves to the previous item.
            time -= getFfRewSkipTime() + getFfRewInterval() * 2;
            if (time <= 0) {
                // start of content
                if (mPlayState == Const.PlayState.REW && isFfRewByPlayer()) {
                    updateMediaButtonState();
                    return;
                }
                SpLog.debug(TAG, "REW end");

                mPlayItemList.moveToPrevious(PlayItemList.UserAction.FF_REW);
                if (mMediaPlayer.isMuted()) {
                    mMediaPlayer.pause();
                }
                setPlayPosition(0);
                mMediaPlayer.reset();

                Const.Error result = openPlayItem();
                if (result != Const.Error.SUCCESS) {
                    runToError(result, false);
                    return;
                }

                // The previous item starts 5 s before its end, clamped to 0.
                int position = getDuration() - getFfRewSkipTime();
                if (position < 0) {
                    position = 0;
                }
                if (mPlayState == Const.PlayState.REW
                        || mPlayState == Const.PlayState.PLAYING) {
                    mMediaPlayer.seekTo(getTrackOffset() + position);
                    if (mPlayState == Const.PlayState.REW
                            && isFfRewByPlayer()) {
                        playRew();
                    } else {
                        mMediaPlayer.play();
                    }
                } else {
                    mMediaPlayer.reset();
                }

                setPlayPosition(position);
                if (Custom.OnPlayItemListIndexChanged.isEnabled()) {
                    resetLatestIndex();
                }
                sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
                updateMediaButtonState();
                if (msg.what == MSG_REW_BEGIN) {
                    h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_REW_BEGIN), getFfRewInterval());
                }
                SpLog.debug(TAG, "REW previous");
                return;
            }

            if (mPlayState == Const.PlayState.REW
                    && isFfRewByPlayer()) {
                updateMediaButtonState();
                if (msg.what == MSG_REW_BEGIN) {
                    h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_REW_BEGIN), getFfRewInterval());
                }
            } else {
                if (mPlayState == Const.PlayState.REW
                        || mPlayState == Const.PlayState.PAUSED_REW
                        || mPlayState == Const.PlayState.PLAYING
                        || mPlayState == Const.PlayState.PAUSED) {
                    // Only the active states touch the player; paused scans just move the cached
                    // position.
                    if (mPlayState == Const.PlayState.REW
                            || mPlayState == Const.PlayState.PLAYING) {
                        mMediaPlayer.seekTo(getTrackOffset() + time);
                        mMediaPlayer.setStartTime(getTrackOffset());
                        if (!mMediaPlayer.isMuted()) {
                            mMediaPlayer.play();
                        }
                    }

                    setPlayPosition(time);
                    if (!Custom.FfRewMode.isNative()
                            || msg.what == MSG_REW_STEP) {
                        notifyPositionChanged();
                    }
                    updateMediaButtonState();
                    if (msg.what == MSG_REW_BEGIN) {
                        h.sendMessageDelayed(ffRewHandler.obtainMessage(MSG_REW_BEGIN), getFfRewInterval());
                    }
                }
            }
            return;
        }

        if (msg.what == MSG_FF_PENDING) {
            // The hold timer fired before release, so the press becomes a continuous FF. A release
            // cancels this message while the state is FF_PENDING.
            SpLog.debug(TAG, "handleFfRewMessage: MSG_FF_PENDING");
            if (ffRewEmulationState == FfRewEmulationState.FF_PENDING) {
                ffRewEmulationState = FfRewEmulationState.FF;
                dispatchCommand(Const.Command.FF);
            }
        } else if (msg.what == MSG_REW_PENDING) {
            SpLog.debug(TAG, "handleFfRewMessage: MSG_REW_PENDING");
            if (ffRewEmulationState == FfRewEmulationState.REW_PENDING) {
                ffRewEmulationState = FfRewEmulationState.REW;
                dispatchCommand(Const.Command.REW);
            }
        }
    }

    public void setPlayItemListIndex(int index) {
        setPlayItemListIndex(index, null);
    }

    public Const.DacMode getDacMode() {
        return dacMode;
    }

    public void setPlayItemListIndex(int index, NextListener listener) {
        // An empty list or an index outside 0 to count-1 answers the listener without queuing.
        SpLog.debug(TAG, "setPlayItemListIndex status:" + mPlayState.name() + " index:" + index);
        if (isEmptyPlayItemList()) {
            postNextResponse(listener);
            return;
        }

        if (index < 0 || index >= getPlayItemCount()) {
            postNextResponse(listener);
            return;
        }

        NextRequest request = new NextRequest(PlaybackService.this, listener, index);
        mRequestQueue.add(request);
    }

    public Const.DsdFilter getDsdFilter() {
        return mDsdFilter;
    }

    public void notifyPlayItemListIndex() {
        // Sent only if the index or track differs from the last one sent; the resume position is
        // stored either way.
        sendPlayItemListIndexChangedMessage(mPlayItemList.getIndex(), getCurrentPlayItemInfo().sourceId);
    }

    void setPlayerStatus(Const.PlayState state) {
        SpLog.debug(TAG, "setPlayerStatus old:" + mPlayState.name() + " new:" + state);
        mPlayState = state;
    }

    public Const.DsdGain getDsdGain() {
        return mDsdGain;
    }

    void scheduleLastPlayedDate() {
        sendLastPlayedDateMessage(MSG_SEND_LAST_PLAYED_DATE);
    }

    public void setRepeatMode(Const.RepeatMode repeatMode) {
        // Only a changed mode is applied and saved, and never while Custom.Exclusive is enabled.
        if (mPlayItemList.getRepeatMode() != repeatMode
                && !Custom.Exclusive.isEnabled()) {
            mPlayItemList.setRepeatMode(repeatMode);
            ResumeInfo.setRepeatMode(getApplicationContext(), repeatMode);
        }
    }

    public Const.DsdMode getDsdMode() {
        return mDsdMode;
    }

    public void setShuffleMode(Const.ShuffleMode shuffleMode) {
        setShuffleMode(shuffleMode, null);
    }

    public Const.DsdPause getDsdPause() {
        return mDsdPause;
    }

    public void hideNotification() {
        // Posted so the notification is changed on the main looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                executeHideNotification();
            }
        });
    }

    /**
     * Queued so the shuffle change is applied in order with playback requests.
     */
    public void setShuffleMode(Const.ShuffleMode shuffleMode, SetShuffleModeListener listener) {
        SetShuffleModeRequest request = new SetShuffleModeRequest(PlaybackService.this, listener, shuffleMode);
        mRequestQueue.add(request);
    }

    public Const.DseeHxMode getDseeHxMode() {
        return mDseeHxMode;
    }

    void executeHideNotification() {
        // Ignored in DAC mode or once the notification control has been released.
        if (getDacMode() == Const.DacMode.ON) {
            return;
        }

        if (mNotificationControl != null) {
            mNotificationControl.suppressNotification();
        }
    }

    void requestPlayAfterCommand(Const.Command command) {
        // Drops any queued error handling, then debounces the command; commands arriving within
        // 200 ms replace each other.
        mRequestQueue.removeByType(RunToErrorRequest.class);
        int commandId = command.getValue();
        handler.removeMessages(MSG_COMMAND_PENDING);
        handler.sendMessageDelayed(handler.obtainMessage(MSG_COMMAND_PENDING, commandId, 0), COMMAND_EXECUTION_DELAY);
    }

    public void setSoundEffectMode(Const.SoundEffectMode soundEffectMode) {
        setSoundEffectMode(soundEffectMode, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SpLog.error(TAG, "onBind");

        bound = true;
        serviceBusy();

        if (isPlaying()) {
            updatePlaybackInfo();
        }

        return binder;
    }

    @Override
    public void onCreate() {
        SpLog.error(TAG, "onCreate");
        super.onCreate();

        mPlayItemList = new PlayItemList(getApplicationContext());
        mPlayItemList.setListener(playItemListListener);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mAudioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        mAudioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(mAudioAttributes)
                .setOnAudioFocusChangeListener(audioFocusListener)
                .build();

        mCrossfadeControl = new CrossfadeControl(this);

        updateParameterWithResumeInfo();
        mMediaButtonControl = new MediaButtonControl(this, null);
        mMediaButtonControl.setListener(mediaButtonListener);
        mNotificationControl = new NotificationControl(this);
        initBluetoothControl();
        initIzmAudioClient();
        mRequestQueue = new RequestQueue();
        mRequestQueue.start();
        createFfRewHandler();
        IntentFilter mainFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mainFilter.addAction("com.draratro.songpal.localplayer.playbackservice.usbplayer.USB_PERMISSION");

        // Without the izm client, USB, Bluetooth and volume broadcasts are taken from the system
        // directly; with it, headset changes come through its event listener.
        if (Custom.IzmAudioManager.isDisabled()) {
            mainFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            mainFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            if (BluetoothControl.isBluetoothSupported()) {
                mainFilter.addAction("android.bluetooth.a2dp.profile.action.CODEC_CONFIG_CHANGED");
                mainFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                mainFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            }
            mainFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        }
        if (Custom.DacModeFileSource.isEnabled()) {
            mainFilter.addAction("com.draratro.songpal.localplayer.playbackservice.dacmodeintent.testdriver");
        }
        // On newer platform levels the receiver is registered as not exported, so only broadcasts
        // from inside the app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            registerReceiver(mainReceiver, mainFilter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mainReceiver, mainFilter);
        }
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("android.intent.action.MEDIA_UNMOUNTED");
        mediaFilter.addAction("android.intent.action.MEDIA_EJECT");
        // Mount and eject broadcasts carry a file URI, so the filter needs this scheme to match
        // them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaReceiver, mediaFilter);
        if (Custom.IzmAudioManager.isDisabled()) {
            // A USB audio device already present at start is handled like a fresh attach.
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            UsbDevice usbAudioDeviceConnected = UsbControl.findUsbAudioDevice(usbManager);
            if (usbAudioDeviceConnected != null) {
                onUsbDeviceAttached(usbAudioDeviceConnected);
            }
        }
    }

    @Override
    public void onDestroy() {
        SpLog.error(TAG, "onDestroy");
        shutdown();
        unregisterReceiver(mainReceiver);
        unregisterReceiver(mediaReceiver);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        SpLog.error(TAG, "onRebind");
        bound = true;
        serviceBusy();
        if (isPlaying()) {
            updatePlaybackInfo();
        }
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpLog.error(TAG, "onStartCommand");
        this.startId = startId;
        serviceIdle();
        if (intent != null) {
            executeCommand(intent);
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SpLog.error(TAG, "onTaskRemoved");
        SetDacModeRequest dacRequest = new SetDacModeRequest(PlaybackService.this, null, Const.DacMode.OFF);
        dacRequest.executeInBackground();
        PauseRequest pauseRequest = new PauseRequest(PlaybackService.this, null);
        pauseRequest.executeInBackground();
        if (mNotificationControl != null) {
            mNotificationControl.cancelNotification();
        }
        stopPlaybackService();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SpLog.error(TAG, "onUnbind");
        bound = false;
        serviceIdle();
        super.onUnbind(intent);
        return true;
    }

    /**
     * Cue-sheet tracks take their length from the item's duration. Other tracks fall back to it
     * only when the player reports 0 or less.
     */
    public int getDuration() {
        int duration;
        if (isCueSheet()) {
            PlayItemInfo info = getCurrentPlayItemInfo();
            duration = info.duration;
        } else {
            duration = mMediaPlayer.getDuration();
            if (duration <= 0) {
                PlayItemInfo info = getCurrentPlayItemInfo();
                duration = info.duration;
            }
        }
        return duration;
    }

    void updatePausedNotification() {
        // Posted to the main looper; in DAC mode the notification is left alone.
        if (getDacMode() == Const.DacMode.ON) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotificationControl != null) {
                    mNotificationControl.detachForeground();
                }
            }
        });
    }

    public void setSoundEffectMode(final Const.SoundEffectMode mode, ChangeSettingListener listener) {
        // DEVICE on STANDARD output pauses first, because setOutput does nothing while playing,
        // then switches to LOCAL with mStandardWithDevice set. PLAYER reverses this, setting
        // mSoundEffectMode before setOutput(STANDARD) so that setOutput does not map STANDARD back
        // to LOCAL. On USBDAC output only the fallback output is swapped.
        SpLog.debug(TAG, "setSoundEffectMode" + mode);
        if (mSoundEffectMode == mode) {
            postChangeSettingResponse(listener);
            return;
        }

        switch (mode) {
            case DEVICE:
                if (getCurrentOutput() == Const.Output.STANDARD) {
                    new PauseRequest(PlaybackService.this, null).executeInBackground();
                    setOutput(Const.Output.LOCAL);
                    setStandardPlayerWithDevice(true);
                } else {
                    if (getCurrentOutput() == Const.Output.USBDAC) {
                        if (mOutput == Const.Output.STANDARD) {
                            mOutput = Const.Output.LOCAL;
                            setStandardPlayerWithDevice(true);
                        }
                    }
                }
                break;
            case PLAYER:
                if (mStandardWithDevice) {
                    if (getCurrentOutput() == Const.Output.LOCAL) {
                        new PauseRequest(PlaybackService.this, null).executeInBackground();
                        setStandardPlayerWithDevice(false);
                        mSoundEffectMode = mode;
                        setOutput(Const.Output.STANDARD);
                    } else {
                        if (getCurrentOutput() == Const.Output.USBDAC) {
                            if (mOutput == Const.Output.LOCAL) {
                                setStandardPlayerWithDevice(false);
                                mOutput = Const.Output.STANDARD;
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        mSoundEffectMode = mode;
        ResumeInfo.setSoundEffectMode(getApplicationContext(), mSoundEffectMode);

        changeSetting(listener, new IMediaPlayerSetting() {
            @Override
            public void apply() {
                mMediaPlayer.setSoundEffectMode(mSoundEffectMode);
            }
        });
    }

    /**
     * Outside cue sheets this returns 0. Example for a cue sheet: startTime 60000 + duration
     * 180000 + position 0 gives 240000.
     */
    int getCueSheetEndPosition(int position) {
        if (isCueSheet()) {
            PlayItemInfo info = getCurrentPlayItemInfo();
            return info.startTime + info.duration + position;
        } else {
            return 0;
        }
    }

    void sendOutputChangedMessage() {
        // Posts the output change to listeners through the main handler.
        handler.sendMessage(handler.obtainMessage(MSG_OUTPUT_CHANGED, null));
    }

    public void setSourceDirect(Const.SourceDirect sourceDirect) {
        setSourceDirect(sourceDirect, null);
    }

    public int getEqBandGain(int band) {
        // band must be 0 to 5 for the current preset's row.
        return mEqBands[mEqPreset.getValue()][band];
    }

    void sendContentChangedMessage() {
        // The 100 ms delay coalesces bursts, since sendDelayedMessage drops the earlier message.
        sendDelayedMessage(MSG_CONTENT_UPDATE, 100);
    }

    public void setSourceDirect(final Const.SourceDirect sourceDirect, ChangeSettingListener listener) {
        if (mSourceDirect == sourceDirect) {
            postChangeSettingResponse(listener);
        } else {
            mSourceDirect = sourceDirect;
            ResumeInfo.setSourceDirect(getApplicationContext(), mSourceDirect);
            changeSetting(listener, new IMediaPlayerSetting() {
                @Override
                public void apply() {
                    mMediaPlayer.setSourceDirect(mSourceDirect);
                }
            });
        }
    }

    public Const.EqPreset getEqPreset() {
        SpLog.debug(TAG, "getEqPreset mEqPreset:" + mEqPreset);
        return mEqPreset;
    }

    void requestDacModeTestDriver() {
        if (Custom.DacModeFileSource.isDisabled()) {
            return;
        }

        SpLog.debug(TAG, "requestDacModeTestDriver");
        sendBroadcast(new Intent("com.draratro.songpal.localplayer.playbackservice.dacmodeintent.requestinit"));
    }

    void sendItemsChangedMessage() {
        handler.sendMessage(handler.obtainMessage(MSG_ITEMS_CHANGED));

    }

    void sendPlayItemListIndexChangedMessage(int index, long trackId) {
        // Listeners and receivers hear about the index only when it or the track changed. The
        // resume position is stored on every call, using the list's own current index.
        SpLog.debug(TAG, "sendPlayItemListIndexChangedMessage index:" + index + " trackId:" + trackId + " latest id:" + latestIndex + " trackId:" + latestTrackId);

        if (!isSameLatestItem(index, trackId)) {
            handler.sendMessage(handler.obtainMessage(MSG_INDEX_CHANGED, index, 0, trackId));
            sendPlaybackIntent("com.draratro.songpal.localplayer.playbackservice.playitemlistindexchanged", mPlayState, index);
            latestIndex = index;
            latestTrackId = trackId;
        }

        storeResumePosition(getPlayItemListIndex(), mPlayItemList.getCurrentInfo().mediaId, getCurrentPosition(), false);
    }

    public void setUsbPlayerMode(Const.UsbPlayerMode usbPlayerMode) {
        // The mode is saved first. Choosing PURE_DIRECT with a USB audio device present queues a
        // connection to it.
        ResumeInfo.setUsbPlayerMode(PlaybackService.this, usbPlayerMode);
        if (usbPlayerMode == Const.UsbPlayerMode.PURE_DIRECT) {
            UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
            UsbDevice usbAudioDeviceConnected = UsbControl.findUsbAudioDevice(usbManager);
            if (usbAudioDeviceConnected != null) {
                connectUsbDac(usbAudioDeviceConnected, System.currentTimeMillis(), null);
            }
        }
    }

    void abandonAudioFocus() {
        // Abandons the focus request built in onCreate; nothing is done without an AudioManager.
        SpLog.debug(TAG, "abandonAudioFocus");
        if (mAudioManager == null) {
            return;
        }

        mAudioManager.abandonAudioFocusRequest(mAudioFocusRequest);
    }

    public void open(PlayItemQuery query, OpenListener listener) {

        if (query == null) {
            return;
        }
        OpenRequest request = new OpenRequest(PlaybackService.this, listener, query);
        mRequestQueue.add(request);
    }

    void sendItemsUpdatedMessage() {
        handler.sendMessage(handler.obtainMessage(MSG_ITEMS_UPDATED));

    }

    public void setVolume(int volume) {
        // Clamps to the player's range; for example, with a range of 0 to 30, a request of 35 sets
        // 30 and a request of -2 sets 0.
        final int min = getMinVolume();
        final int max = getMaxVolume();
        if (volume < min) {
            volume = min;
        } else if (volume > max) {
            volume = max;
        }
        mMediaPlayer.setVolume(volume);
    }

    @SuppressLint("WakelockTimeout")
    void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (manager == null) {
                return;
            }

            mWakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
            SpLog.debug(TAG, "WakeLock Acquired.");
        } else {
            SpLog.debug(TAG, "WakeLock Still Held.");
        }
    }

    Handler getHandler() {
        return handler;
    }

    boolean isCueSheet() {
        // True only when a list and query exist and the query type is CUE_SHEET_TRACKS.
        if (mPlayItemList == null) {
            return false;
        }

        PlayItemQuery query = mPlayItemList.getQuery();
        if (query == null) {
            return false;
        }

        return query.getType() == PlayItemQuery.Type.CUE_SHEET_TRACKS;
    }

    void openCommand() {

        PlayItemQuery query = new PlayItemQuery.Builder()
                .setType(PlayItemQuery.Type.TRACKS)
                .build();

        open(query, new OpenListener() {
            @Override
            public void onOpenResponse(OpenResponse response) {
                if (response.isSuccess()) {
                    NextRequest request = new NextRequest(PlaybackService.this, null, 0);
                    mRequestQueue.add(request);
                }
            }
        });
    }

    void sendPlayModeChangedMessage(Const.RepeatMode repeatMode, Const.ShuffleMode shuffleMode) {
        SpLog.debug(TAG, "sendPlayModeChangedMessage repeatMode:" + repeatMode.name() + " shuffleMode:" + shuffleMode.name());
        handler.sendMessage(handler.obtainMessage(MSG_PLAY_MODE_CHANGED,
                repeatMode.getValue(),
                shuffleMode.getValue()));
    }

    public void setVptMode(Const.VptMode vptMode) {
        mVptMode = vptMode;
        mMediaPlayer.setVptMode(mVptMode);
        ResumeInfo.setVptMode(getApplicationContext(), mVptMode);
    }

    void onNotificationDeleted() {
        if (getDacMode() == Const.DacMode.ON) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (mNotificationControl != null) {
                    mNotificationControl.removeNotificationOnSdk34();
                }
            }
        });
    }

    int getPlayerPosition() {
        return mMediaPlayer.getCurrentPosition();
    }

    void openCommandSync() {
        // Same as openCommand, but both requests bypass mRequestQueue and run from this call in
        // order.
        SpLog.error(TAG, "openCommandSync");

        PlayItemQuery query = new PlayItemQuery.Builder()
                .setType(PlayItemQuery.Type.TRACKS)
                .build();
        final OpenResponse response = new OpenRequest(PlaybackService.this, null, query).executeInBackground();
        if (response.isSuccess()) {
            new NextRequest(PlaybackService.this, null, 0).executeInBackground();
        }
        SpLog.error(TAG, "openCommandSync end");
    }

    void sendPlayStateChangedMessage(Const.PlayState newState) {
        // Defaults to the CHANGE policy, so repeated states are dropped.
        sendPlayStateChangedMessage(newState, PlayStateSendPolicy.CHANGE);
    }

    void updateNotification() {
        // In DAC mode the notification is left alone; otherwise it is shown with the current
        // outputting state.
        if (getDacMode() == Const.DacMode.ON) {
            return;
        }

        if (mNotificationControl != null) {
            mNotificationControl.showNotification(isOutputting());
        }
    }

    public void beginLastPlayedDate() {
        // Uses the FORCE message code, which commitLastPlayedDate can write early and
        // cancelLastPlayedDate can drop.
        SpLog.debug(TAG, "beginLastPlayedDate");
        sendLastPlayedDateMessage(MSG_FORCE_UPDATE_LAST_PLAYED_DATE);
    }

    public InputFormatInfo getInputFormatInfo() {
        return mMediaPlayer.getInputFormatInfo();
    }

    public void pause(PauseListener listener) {
        SpLog.debug(TAG, "pause status:" + mPlayState.name());
        boolean sync = false;
        pause(listener, sync);
    }

    void sendPlayStateChangedMessage(Const.PlayState state, PlayStateSendPolicy policy) {
        // NONE sends nothing. CHANGE sends only when the state differs from mLastPlayState. ALWAYS
        // sends regardless. A send goes to listeners and as a broadcast, and updates
        // mLastPlayState.
        if (policy == PlayStateSendPolicy.NONE) {
            return;
        }

        SpLog.debug(TAG, "sendPlayStateChangedMessage state:" + state.name() + "policy:" + policy.name());
        if (mLastPlayState != state
                || policy == PlayStateSendPolicy.ALWAYS) {
            handler.sendMessage(handler.obtainMessage(MSG_STATE_CHANGED, state.getValue(), 0));
            sendPlaybackIntent("com.draratro.songpal.localplayer.playbackservice.playstatechanged", state, getPlayItemListIndex());
            mLastPlayState = state;
        }
    }

    void broadcastMetadata() {
        // Broadcasts the current state, index and item to the receiver classes.
        sendPlaybackIntent("com.draratro.songpal.localplayer.playbackservice.broadcastmetadata", mPlayState, getPlayItemListIndex());
    }

    LapTime getLapTime() {
        return null;
    }

    public int getCurrentPosition(boolean round) {
        // With rounding, 12345 becomes 12000.
        int position = getCurrentPosition();
        if (round) {
            position = (position / 1000) * 1000;
        }
        return position;
    }

    public boolean isFfRew() {
        // True for the four scan states, active or paused.
        return isPlaying() && mPlayState != Const.PlayState.PLAYING;
    }

    void sendPlaybackRangeChangedMessage(Const.PlaybackRange playbackRange) {
        // Posts the new range to listeners through the main handler.
        handler.sendMessage(handler.obtainMessage(MSG_PLAYBACK_RANGE, playbackRange.getValue(), 0));
    }

    /**
     * States of the headset-hook press counter: no press pending, one press pending, or two
     * presses pending.
     */
    enum HeadsetHookState {
        NORMAL,
        TOGGLE_PAUSE_PENDING,
        NEXT_PENDING
    }

    /**
     * Press-and-hold states for next and previous. The *_PENDING states wait for the hold timer,
     * and FF and REW mean the timer fired and a scan is running.
     */
    private enum FfRewEmulationState {
        NORMAL,
        FF_PENDING,
        FF,
        REW_PENDING,
        REW
    }

    // accessors for the player listener (PlaybackListener)
    static Handler getPlaybackHandler(PlaybackService service) {
        // The static accessors below let PlaybackListener reach private service state through the
        // service instance it was given.
        return service.handler;
    }

    /**
     * No next-track controller is installed, so players do not advance on their own: each track
     * ends through onCompletion and the service opens the next one.
     */
    static IMediaPlayer.OnChangeListener getNextTrackController(PlaybackService service) {
        return null;
    }

    static CrossfadeControl getCrossfadeController(PlaybackService service) {
        return service.mCrossfadeControl;
    }

    static AtomicBoolean getFfRewSuspended(PlaybackService service) {
        // The flag executeStopFfRew raises for 500 ms after a native rewind ends.
        return service.ffRewSuspended;
    }

    static PlayItemSequence getPlayItemSequence(PlaybackService service) {
        return service.playItemSequence;
    }

    static void setPlayItemSequence(PlaybackService service, PlayItemSequence sequence) {
        // Replaces the shared sequence object seen by the player listener.
        service.playItemSequence = sequence;
    }

    static PlayItemList getPlayItemList(PlaybackService service) {
        return service.mPlayItemList;
    }

    static void serviceIdleStatic(PlaybackService service) {
        // Lets the player listener arm the idle stop.
        service.serviceIdle();
    }

    static boolean isCueSheetDrainNeeded(PlaybackService service) {
        return service.isCueSheetSongDrainNeeded();
    }

    /**
     * Plain holder whose getters return the public fields as set by callers, with no validation.
     */
    static class PlayItemSequence implements IPlayItemSequence {
        @Override
        public int getDuration() {
            return duration;
        }

        @Override
        public int getEndTime() {
            return endTime;
        }

        @Override
        public int getFadeInEndTime() {
            return fadeInEndTime;
        }

        @Override
        public int getFadeInStartTime() {
            return fadeInStartTime;
        }

        @Override
        public int getFadeOutEndTime() {
            return fadeOutEndTime;
        }

        @Override
        public int getFadeOutStartTime() {
            return fadeOutStartTime;
        }

        @Override
        public int getFormat() {
            return format;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public PlayItemInfo getInfo() {
            return info;
        }

        @Override
        public int getLast() {
            return last;
        }

        @Override
        public float getNormalSpeed() {
            return normalSpeed;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public int getSamplesPerSec() {
            return samplesPerSec;
        }

        @Override
        public int getSpeedChangeTime() {
            return speedChangeTime;
        }

        @Override
        public float getStartSpeed() {
            return startSpeed;
        }

        @Override
        public int getStartTime() {
            return startTime;
        }

        public int id;
        public int last;
        public String path;
        public PlayItemInfo info;
        public float normalSpeed;
        public float startSpeed;
        public int speedChangeTime;
        public int startTime;
        public int fadeInStartTime;
        public int fadeInEndTime;
        public int fadeOutStartTime;
        public int fadeOutEndTime;
        public int samplesPerSec;
        public int duration;
        public int endTime;
        public int format;
    }

    /**
     * A deferred player change passed to ChangeSettingRequest through changeSetting.
     */
    interface IMediaPlayerSetting {
        void apply();
    }

    public interface NextListener {
    }

    public interface PreviousListener {
    }

    public interface FfListener {
    }

    public interface RewListener {
    }

    public interface PlayListener {
        void onPlayResponse(PlayResponse response);
    }

    public interface PauseListener {
        void onPauseResponse(PauseResponse response);
    }

    public interface TogglePauseListener {
    }

    public interface StopFfRewListener {
        void onStopFfRewResponse(StopFfRewResponse response);
    }

    public interface ChangeSettingListener {
        void onChangeSettingResponse(ChangeSettingResponse response);
    }

    public interface SetShuffleModeListener {
    }

    public interface OpenListener {
        void onOpenResponse(OpenResponse response);
    }

    interface ConnectUsbDacListener {
    }

    interface DisconnectUsbDacListener {
    }

    /**
     * Controls sendPlayStateChangedMessage: NONE suppresses the send, CHANGE sends only a new
     * state, and ALWAYS sends even a repeated state.
     */
    enum PlayStateSendPolicy {
        NONE,
        CHANGE,
        ALWAYS
    }
}
