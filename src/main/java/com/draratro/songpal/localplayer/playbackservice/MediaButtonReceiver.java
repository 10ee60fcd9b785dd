/*
 * Turns media button broadcasts and app command broadcasts into playback service commands.
 * dispatchIntent is shared by onReceive and by MediaButtonControl's session callback. A key event
 * is mapped by its action and key code, an app command intent carries its command directly as a
 * serializable extra, and a result left at EMPTY is dropped instead of being sent to
 * PlaybackService.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.draratro.songpal.localplayer.mediadb.medialib.PlayQueueUtil;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;
import com.draratro.songpal.util.SpLog;

/**
 * Broadcast entry point: onReceive hands each intent to dispatchIntent unchanged.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaButtonReceiver";

    static void dispatchIntent(@NonNull Context context, @NonNull Intent intent) {
        String action = intent.getAction();
        // Starts as EMPTY, so any unhandled intent action, key code or key phase ends up sending
        // nothing.
        Const.Command command = Const.Command.EMPTY;

        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = DeprecatedApiSupportUtil.getParcelableExtra(intent, Intent.EXTRA_KEY_EVENT, KeyEvent.class);
            // A media button intent without a key event is ignored.
            if (keyEvent == null) {
                SpLog.debug(TAG, "sendCommand event is null");
                return;
            }
            int keyCode = keyEvent.getKeyCode();
            int eventAction = keyEvent.getAction();

            SpLog.info(TAG, "sendCommand eventAction:"+eventAction+" keyCode:"+keyCode+" repeatCount="+keyEvent.getRepeatCount());

            // Key events are dropped when the play queue has no members. This check does not apply
            // to app command intents.
            if (!PlayQueueUtil.hasQueueMembers(context)) {
                SpLog.info(TAG, "sendCommand play queue is null");
                return;
            }

            // Press (DOWN) only starts long-press skip and FF/REW; most commands fire on release
            // (UP). With long-press skip enabled, next and previous send a DOWN/UP pair; otherwise
            // only UP sends a plain NEXT or PREVIOUS. Unless FF/REW is disabled, rewind and
            // fast-forward send REW or FF on press and STOP_FFREW on release.
            switch (eventAction) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (Custom.MediaButtonFfRew.isLongPressSkipEnabled()) {
                                command = Const.Command.PREVIOUS_DOWN;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (Custom.MediaButtonFfRew.isLongPressSkipEnabled()) {
                                command = Const.Command.NEXT_DOWN;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            if (!Custom.MediaButtonFfRew.isFfRewDisabled()) {
                                command = Const.Command.REW;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            if (!Custom.MediaButtonFfRew.isFfRewDisabled()) {
                                command = Const.Command.FF;
                            }
                            break;

                        default:
                            break;
                    }
                    break;
                case KeyEvent.ACTION_UP:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            command = Const.Command.PLAY;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            command = Const.Command.PAUSE;
                            break;
                        // Headset hook and play/pause both map to the single HEADSETHOOK command.
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            command = Const.Command.HEADSETHOOK;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_STOP:
                            command = Const.Command.STOP;
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            if (Custom.MediaButtonFfRew.isLongPressSkipEnabled()) {
                                command = Const.Command.NEXT_UP;
                            } else {
                                command = Const.Command.NEXT;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            if (Custom.MediaButtonFfRew.isLongPressSkipEnabled()) {
                                command = Const.Command.PREVIOUS_UP;
                            } else {
                                command = Const.Command.PREVIOUS;
                            }
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            if (!Custom.MediaButtonFfRew.isFfRewDisabled()) {
                                command = Const.Command.STOP_FFREW;
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                default:
                    break;
            }
        } else if ("com.draratro.songpal.app.action.COMMAND".equals(action)) {
            // The command is taken as-is from the "command" extra, without the queue check applied
            // to key events.
            command = DeprecatedApiSupportUtil.getSerializableExtra(intent, "command", Const.Command.class);
        }

        SpLog.debug(TAG, "sendCommand command:"+command);
        if (command != Const.Command.EMPTY) {
            PlaybackService.sendCommand(context, command);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SpLog.debug(TAG, "onReceive");
        dispatchIntent(context, intent);
    }
}
