/*
 * Routes unsolicited DSappli messages from the device into the app's models. startListening
 * creates a CommandHandler and installs it on the DSappli instance. Tuner payloads go to a
 * PlayingInfoUpdater. Command notifications update the volume model, the player's active function,
 * or the setting tree through a separately injected DSappliTreeUpdater; the rest are only logged.
 * Each handler acts only while it is still the current handler, so stopListening or a later
 * startListening silences older handlers without detaching them from DSappli.
 */
package com.draratro.songpal.app.protocol.dsappli;

import com.draratro.songpal.app.controller.devicesetting.DSappliTreeUpdater;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.protocol.dsappli.data.Alarm;
import com.draratro.songpal.dsappli.CommandHandler;
import com.draratro.songpal.dsappli.DSappli;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.amplifier.NotifySoundModeStatusChange;
import com.draratro.songpal.dsappli.command.amplifier.NotifyUIVolume;
import com.draratro.songpal.dsappli.command.general.NotifyFunctionChange;
import com.draratro.songpal.dsappli.command.general.NotifySetupReady;
import com.draratro.songpal.dsappli.command.system.NotifyBatteryStatusChange;
import com.draratro.songpal.dsappli.command.system.NotifyIlluminationLevelChange;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmEnd;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmStatusChange;
import com.draratro.songpal.dsappli.command.timer.NotifyAlarmSuspend;
import com.draratro.songpal.dsappli.command.tuner.NotifyPresetSelectChange;
import com.draratro.songpal.dsappli.param.amplifier.SoundModeType;
import com.draratro.songpal.dsappli.tandem.Payload;
import com.draratro.songpal.dsappli.tandem.command.TunerExtensionName;
import com.draratro.songpal.dsappli.tandem.command.TunerKeyInfo;
import com.draratro.songpal.dsappli.tandem.command.TunerName;
import com.draratro.songpal.dsappli.tandem.command.TunerStatus;
import com.draratro.songpal.util.SpLog;

public final class DSappliNotificationListener {
    private static final String tag =
            DSappliNotificationListener.class.getSimpleName();

    private final DSappli dsappli;
    private final DeviceModel deviceModel;
    /**
     * Cached at construction, so later replacement of the device's volume model is not seen here.
     */
    private final VolumeModel volumeModel;

    /**
     * Injected after construction via setTreeUpdater. It is dereferenced without a null check for
     * sound-mode and alarm notifications, so it must be set before those can arrive.
     */
    private DSappliTreeUpdater treeUpdater;

    /**
     * Created per listener and bound to the player model obtained at construction time.
     */
    private final PlayingInfoUpdater playingInfoUpdater;

    /**
     * Volatile so that the null written by stopListening, or a new handler, is seen by callbacks
     * running on another thread.
     */
    private volatile CommandHandler commandHandler;

    public DSappliNotificationListener(final DSappli dsappli,
                                       final DeviceModel deviceModel) {
        this.dsappli = dsappli;
        this.deviceModel = deviceModel;
        this.volumeModel = deviceModel.getVolumeModel();

        this.playingInfoUpdater = new PlayingInfoUpdater(this.deviceModel);
    }

    /**
     * Every call makes a fresh handler, so any handler installed earlier fails the identity check
     * and drops its events.
     */
    public void startListening() {
        commandHandler = new NotificationHandler();
        dsappli.setCommandHandler(commandHandler);
    }

    public void setTreeUpdater(DSappliTreeUpdater updater) {
        this.treeUpdater = updater;
    }

    /**
     * Does not remove the handler from DSappli; the installed handler stays but ignores
     * everything, because commandHandler no longer refers to it.
     */
    public void stopListening() {
        commandHandler = null;
    }

    private class NotificationHandler implements CommandHandler {
        @Override
        public void onTandemAck(byte i) {
            SpLog.debug(tag, "onTandemAck()");
        }

        @Override
        public void onTandemReceive(byte i, final Payload payload) {
            SpLog.debug(tag, "onTandemReceive()");
            // Drops events from a handler that has been stopped or superseded.
            if (commandHandler != this) return;

            // Payload types not matched below are ignored silently.
            if (payload instanceof TunerStatus) {
                // TUNER STATUS 対応
                playingInfoUpdater.onTunerStatus((TunerStatus)payload);
            } else if (payload instanceof TunerName) {
                // TUNER NAME 対応
                playingInfoUpdater.onTunerName((TunerName)payload);
            } else if (payload instanceof TunerKeyInfo) {
                // TUNER Button Disable/Enable 対応
                playingInfoUpdater.onKeyInfo((TunerKeyInfo)payload);
            } else if (payload instanceof TunerExtensionName) {
                // TUNER DAB PTY/アンサンブル名 対応
                playingInfoUpdater.onExtensionName((TunerExtensionName)payload);
            }
        }

        @Override
        public void onReceive(final DsCommand command) {
            SpLog.debug(tag, "onReceive() : name = " + command.toString());
            if (commandHandler != this) return;
            if (command instanceof NotifyFunctionChange) {
                SpLog.debug(tag, "* NotifyFunctionChange *");
                playingInfoUpdater.onFunctionChange((NotifyFunctionChange)command);
            } else if (command instanceof NotifyUIVolume) {
                int vol = ((NotifyUIVolume) command).getVolume();
                // Raw device level to UI step: raw 0x80 falls between table entries 0x7A and 0x83
                // and becomes step 14, and raw 0xFF becomes 30.
                int norm = DSappliVolConverter.toUiVolume(vol);
                SpLog.debug(tag, "* NotifyUIVolume * : received vol = " + vol + ", norm vol = " + norm);
                volumeModel.setVolume(norm);
            } else if (command instanceof NotifySetupReady) {
                SpLog.debug(tag, "* NotifySetupReady *");
            } else if (command instanceof NotifySoundModeStatusChange) {
                NotifySoundModeStatusChange soundModeCmd = (NotifySoundModeStatusChange)command;
                SpLog.debug(tag, "* NotifySoundModeStatusChange * : " + soundModeCmd.getSoundMode().name() + " : " + soundModeCmd.getSoundModeNumber().name());
                // Only NORMAL sound mode updates the tree. Each mode number sets both flags, so
                // moving from MEGABASS_MEGAXPAND to MEGABASS also clears MegaXpand.
                if (soundModeCmd.getSoundMode() == SoundModeType.NORMAL) {
                    switch (soundModeCmd.getSoundModeNumber()){
                        case OFF:
                            treeUpdater.setMegaBass(false);
                            treeUpdater.setMegaXpand(false);
                            break;
                        case MEGABASS:
                            treeUpdater.setMegaBass(true);
                            treeUpdater.setMegaXpand(false);
                            break;
                        case MEGAXPAND:
                            treeUpdater.setMegaBass(false);
                            treeUpdater.setMegaXpand(true);
                            break;
                        case MEGABASS_MEGAXPAND:
                            treeUpdater.setMegaBass(true);
                            treeUpdater.setMegaXpand(true);
                            break;
                        default:
                            break;
                    }
                }
            } else if (command instanceof NotifyBatteryStatusChange) {
                SpLog.verbose(tag, "* NotifyBatteryStatusChange *");
            } else if (command instanceof NotifyIlluminationLevelChange) {
                SpLog.verbose(tag, "* NotifyIlluminationLevelChange *");
            } else if (command instanceof NotifyAlarmStatusChange) {
                NotifyAlarmStatusChange alarmStatusChange = (NotifyAlarmStatusChange)command;
                SpLog.debug(tag, "* NotifyAlarmStatusChange * : alarm number = " + alarmStatusChange.getStatusValue());
                // The raw status value is mapped to an Alarm, and the tree's alarm entry is
                // refreshed from it.
                Alarm alarm = Alarm.fromValue(alarmStatusChange.getStatusValue());
                treeUpdater.refreshAlarm(alarm);
            } else if (command instanceof NotifyAlarmEnd) {
                SpLog.verbose(tag, "* NotifyAlarmEnd *");
            } else if (command instanceof NotifyAlarmSuspend) {
                SpLog.verbose(tag, "* NotifyAlarmSuspend *");
            } else if (command instanceof NotifyPresetSelectChange) {
                // Preset selection changes are only logged; the tuned station itself arrives
                // through TunerStatus payloads.
                NotifyPresetSelectChange notifyPresetSelectChange = (NotifyPresetSelectChange)command;
                SpLog.debug(tag, "* NotifyPresetSelectChange * : Band number = " + notifyPresetSelectChange.getBand().name() + " : preset number = " + notifyPresetSelectChange.getPreset());
            }
        }
    }
}
