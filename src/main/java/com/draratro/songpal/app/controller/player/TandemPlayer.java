/*
 * Turns player actions into Tandem command payloads for whatever source the device currently has.
 * Each action first checks the PlayerModel. Transport, track and play-mode actions test for a USB
 * function id and then a CD one. Tuner actions test tuner-family types before SXM. Phone actions
 * need a BT phone source. When nothing matches, the call does nothing. Payloads go out through
 * sendPayload, which sends on a ThreadProvider worker and only logs failures; playUri is the
 * exception and sends on the caller's thread. The zone given to setCurrentZone is read only by
 * refreshFunction.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.tandem.util.PlayInfoConverter;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppGetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDSetPlayMode;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyEvent;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbSetPlayMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SxmKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;

/**
 * Holds no playback state of its own: every source check re-reads the shared PlayerModel at call
 * time, so decisions follow the latest model update.
 */
class TandemPlayer extends Player {
    private static final String TAG = TandemPlayer.class.getSimpleName();

    /**
     * Used both to send payloads and to read capability values (protocol version, connect mode)
     * fresh on each call.
     */
    private final Tandem tandem;
    /**
     * Read on every action for the detected function source and the Tandem function id; this class
     * never writes to it.
     */
    private final PlayerModel playerModel;
    /**
     * Not final and may be null; set from outside through setCurrentZone and read only by
     * refreshFunction.
     */
    private Zone zone;

    public TandemPlayer(final Tandem tandem, final PlayerModel playerModel) {
        super();
        SpLog.info(TAG, "Tandem Player created");
        this.tandem = tandem;
        this.playerModel = playerModel;
    }

    /**
     * Sends BTP key event 2; its only caller is redial, and only when the source is BT phone.
     */
    private void sendBtpPause() {
        BtpKeyEvent bke = new BtpKeyEvent();
        bke.setKeyEvent(2);
        sendPayload(bke);
    }

    /**
     * Sends BTP key event 1; its only caller is voiceDial, and only when the source is BT phone.
     */
    private void sendBtpPlay() {
        BtpKeyEvent bke = new BtpKeyEvent();
        bke.setKeyEvent(1);
        sendPayload(bke);
    }

    /**
     * Fire-and-forget: the event is queued through sendPayload, so the caller returns before the
     * CD key event is sent.
     */
    private void sendCdKey(CDKeyOperation operation) {
        CDKeyEvent cke = new CDKeyEvent();
        cke.setOperation(operation);
        sendPayload(cke);
    }

    private void sendUsbKey(UsbKeyOperation operation) {
        UsbKeyEvent uke = new UsbKeyEvent();
        uke.setOperation(operation);
        sendPayload(uke);
    }

    /**
     * Maps source id 0x13 to 0x4; other ids are kept as they are
     * @param sourceId Source id obtained from Tandem
     * @return Source id to use for the browse command
     */
    private byte mapSourceCode(byte sourceId) {
        // The comparison is between bytes, so for example 0x13 returns 0x4 while 0x05 returns
        // 0x05.
        if (sourceId == (byte) 0x13) { //19
            sourceId = (byte) 0x4;
        }

        return sourceId;
    }

    /** @return true : the Tandem is playing "Bluetooth Call" */
    private boolean isBtPhoneSource() {
        // Only the detected function source type counts here; the Tandem function id that the USB
        // and CD checks use is not consulted.
        return playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.BT_PHONE;
    }

    /** @return true : the Tandem has CD source in some slot */
    private boolean hasCdSource() {
        final int sourceId = playerModel.getTandemPlayerModel().getFunctionId();
        // A function id of 0 means no source: it is logged and reported as false before any
        // SourceId lookup.
        if (sourceId == 0x00) {
            SpLog.warn(TAG, "Unknown source type: " + sourceId);
            return false;
        }
        // The int is narrowed to a byte, so only its low 8 bits are looked up; for example 0x105
        // is checked as 0x05.
        return SourceId.toCdSource((byte) sourceId) != SourceId.UNKNOWN_ID;
    }

    /** @return true : the Tandem is playing SiriusXM */
    private boolean isSxmSource() {
        return playerModel.getDetectedFunctionSource().getType() == FunctionSource.Type.SXM;
    }

    /** @return true : the Tandem is playing Tuner (FM/AM/DAB) */
    private boolean isTunerSource() {
        // ALARM, DAB, FM and AM are grouped with TUNER, so tuner key events are sent for any of
        // these types.
        switch (playerModel.getDetectedFunctionSource().getType()) {
            case TUNER:
            case ALARM:
            case DAB:
            case FM:
            case AM:
                return true;
            default:
                return false;
        }
    }

    /** @return true : the Tandem has USB source in some slot */
    private boolean hasUsbSource() {
        final int sourceId = playerModel.getTandemPlayerModel().getFunctionId();
        // Same zero check and byte narrowing as hasCdSource. Callers test this before hasCdSource,
        // so an id that maps to both sources is handled as USB.
        if (sourceId == 0x00) {
            SpLog.warn(TAG, "Unknown source type: " + sourceId);
            return false;
        }
        return SourceId.toUsbSource((byte) sourceId) != SourceId.UNKNOWN_ID;
    }

    private void sendPayload(final Payload payload) {
        // Runs tandem.sendPayload on a ThreadProvider worker. InterruptedException and IOException
        // are logged and swallowed there, so callers get no signal that a send failed.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(payload);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    private void sendSxmKey(SxmKeyOperation operation) {
        SxmKeyEvent ske = new SxmKeyEvent();
        // The protocol version from tandem.getCapability() is passed as the buffer size, read
        // again on every key press; the same is done for tuner keys and browse commands.
        ske.setBufferSize(tandem.getCapability().protocolVersion);
        ske.setOperation(operation);
        sendPayload(ske);
    }

    private void sendTunerKey(TunerKeyOperation operation) {
        TunerKeyEvent tke = new TunerKeyEvent();
        tke.setBufferSize(tandem.getCapability().protocolVersion);
        tke.setOperation(operation);
        sendPayload(tke);
    }

    private void setCdRepeatShuffle(RSPlayMode mode) {
        final CDSetPlayMode tandemPayload = new CDSetPlayMode(CDPlaymodeDataType.REPEAT_AND_SHUFFLE);
        // The cast relies on the REPEAT_AND_SHUFFLE data type producing this info subtype; a
        // mismatched type would throw ClassCastException. The five setters below follow the same
        // pattern with their own types.
        final CDSetPlayMode.CDPlaymodeRepeatShuffle info = (CDSetPlayMode.CDPlaymodeRepeatShuffle) tandemPayload.getInfo();
        // PlayInfoConverter turns the app-level mode into the CD-specific value before it is
        // queued.
        info.setPlayMode(PlayInfoConverter.toCdPlaymode(mode));
        sendPayload(tandemPayload);
    }

    private void setCdRepeat(RepeatMode mode) {
        final CDSetPlayMode tandemPayload = new CDSetPlayMode(CDPlaymodeDataType.REPEAT);
        final CDSetPlayMode.CDPlaymodeRepeat info = (CDSetPlayMode.CDPlaymodeRepeat) tandemPayload.getInfo();
        info.setRepeatMode(PlayInfoConverter.toCdRepeatMode(mode));
        sendPayload(tandemPayload);
    }

    private void setCdShuffle(ShuffleMode mode) {
        final CDSetPlayMode tandemPayload = new CDSetPlayMode(CDPlaymodeDataType.SHUFFLE);
        final CDSetPlayMode.CDPlaymodeShuffle info = (CDSetPlayMode.CDPlaymodeShuffle) tandemPayload.getInfo();
        info.setShuffleMode(PlayInfoConverter.toCdShuffleMode(mode));
        sendPayload(tandemPayload);
    }

    private void setUsbRepeat(RepeatMode mode) {
        final UsbSetPlayMode tandemPayload = new UsbSetPlayMode(UsbPlaymodeDataType.REPEAT);
        final UsbSetPlayMode.UsbPlaymodeRepeat info = (UsbSetPlayMode.UsbPlaymodeRepeat) tandemPayload.getInfo();
        info.setRepeatMode(PlayInfoConverter.toUsbRepeatMode(mode));
        sendPayload(tandemPayload);
    }

    private void setUsbRepeatShuffle(RSPlayMode mode) {
        final UsbSetPlayMode tandemPayload = new UsbSetPlayMode(UsbPlaymodeDataType.REPEAT_AND_SHUFFLE);
        final UsbSetPlayMode.UsbPlaymodeRepeatShuffle info = (UsbSetPlayMode.UsbPlaymodeRepeatShuffle) tandemPayload.getInfo();
        info.setPlayMode(PlayInfoConverter.toUsbPlaymode(mode));
        sendPayload(tandemPayload);
    }

    private void setUsbShuffle(ShuffleMode mode) {
        final UsbSetPlayMode tandemPayload = new UsbSetPlayMode(UsbPlaymodeDataType.SHUFFLE);
        final UsbSetPlayMode.UsbPlaymodeShuffle info = (UsbSetPlayMode.UsbPlaymodeShuffle) tandemPayload.getInfo();
        info.setShuffleMode(PlayInfoConverter.toUsbShuffleMode(mode));
        sendPayload(tandemPayload);
    }

    @Override
    void voiceDial() {
        // Does nothing unless the detected source is BT phone; in that case the key event built by
        // sendBtpPlay is queued.
        if (isBtPhoneSource()) {
            sendBtpPlay();
        }
    }

    @Override
    void bandPlus() {
        // Tuner-family types are checked before SXM; if neither matches, no payload is sent.
        if (isTunerSource()) {
            sendTunerKey(TunerKeyOperation.BAND_P);
        }
        else if (isSxmSource()) {
            sendSxmKey(SxmKeyOperation.BAND_P);
        }
    }

    @Override
    void fastForward() {
        // USB is tested first, so when the function id maps to both a USB and a CD source, only
        // the USB key is sent. With id 0 or no match, nothing is sent.
        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.FAST_FORWARD);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.FAST_FORWARD);
        }
    }

    @Override
    void fastRewind() {
        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.FAST_REWIND);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.FAST_REWIND);
        }
    }

    @Override
    void keyOff() {

        // The NON operation goes through the same USB-then-CD choice as the other key actions.
        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.NON);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.NON);
        }
    }

    @Override
    void nextContent() {

        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.TRACK_UP);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.TRACK_UP);
        }
    }

    @Override
    void nextTunerPreset() {
        if (isTunerSource()) {
            sendTunerKey(TunerKeyOperation.PRESET_P);
        }
        else if (isSxmSource()) {
            sendSxmKey(SxmKeyOperation.PRESET_P);
        }
    }

    @Override
    void pause() {

        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.PAUSE);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.PAUSE);
        }
    }

    @Override
    void play() {

        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.PLAY);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.PLAY);
        }
    }

    @Override
    void playUri(String content) {
        // Masking with 0xff and casting keeps the low byte of the function id; for example 0x113
        // becomes 0x13, which mapSourceCode then turns into 0x4.
        byte testSourceId = (byte) (playerModel.getTandemPlayerModel().getFunctionId() & 0xff);
        byte sourceId = mapSourceCode(testSourceId);

        // The browse option is copied from the model unchanged.
        int option = playerModel.getTandemPlayerModel().getBrowseOption();

        BrowseCommand browseCommand = new BrowseCommand();
        browseCommand.setBufferSize(tandem.getCapability().protocolVersion);
        // SourceId.fromByteCode receives the mapped byte, not the raw function id.
        browseCommand.setSourceId(SourceId.fromByteCode(sourceId));
        browseCommand.setOption(option);
        browseCommand.setReqType(BrowseCommand.BrowseReqType.PLAY_ITEM);

        // The content string is taken as the item number to play and parsed with
        // TextUtils.parseInt.
        int itemNumber = TextUtils.parseInt(content);
        browseCommand.setItemNumber(itemNumber);

        // Unlike the other commands, this one is sent synchronously on the calling thread. Every
        // exception, checked or not, is logged and dropped, so callers see no failure.
        try {
            tandem.sendPayload(browseCommand);
        } catch (IOException | InterruptedException e) {
            SpLog.logException(TAG, e);
        } catch (Exception e) {
           SpLog.logException(TAG, e);
        }
    }

    @Override
    void previousContent() {
        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.TRACK_DOWN);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.TRACK_DOWN);
        }
    }

    @Override
    void previousTunerPreset() {
        if (isTunerSource()) {
            sendTunerKey(TunerKeyOperation.PRESET_M);
        }
        else if (isSxmSource()) {
            sendSxmKey(SxmKeyOperation.PRESET_M);
        }
    }

    @Override
    void redial() {
        // Only acts on a BT phone source; it then queues the key event built by sendBtpPause.
        if (isBtPhoneSource()) {
            sendBtpPause();
        }
    }

    @Override
    void refreshFunction() {
        // Protocol versions below 20480 return without sending anything: 20479 sends nothing,
        // while 20480 proceeds.
        if (tandem.getCapability().protocolVersion < 20480) {
            return; // Not supported
        }

        // The info type stays 0 when connect mode is 0 or lower, when no zone is set, or when the
        // zone has no Tandem zone.
        byte infoType = 0;

        if (tandem.getCapability().connectMode > 0 && this.zone != null && this.zone.getTdmZone() != null) {
            // Example: connectMode 1 with a zone whose Tandem zone id is 2 sends info type 2.
            infoType = this.zone.getTdmZone().getZoneId();
        }

        final AppGetCurrentInfo payload = new AppGetCurrentInfo();
        payload.setInfoType(infoType);
        sendPayload(payload);
    }

    @Override
    void seekTunerBackward() {
        if (isTunerSource()) {
            sendTunerKey(TunerKeyOperation.SEEK_M);
        }
        else if (isSxmSource()) {
            sendSxmKey(SxmKeyOperation.SEEK_M);
        }
    }

    @Override
    public void setCurrentZone(Zone currentZone) {
        // No null check; passing null makes refreshFunction fall back to info type 0.
        this.zone = currentZone;
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

    @Override
    void seekTunerForward() {
        if (isTunerSource()) {
            sendTunerKey(TunerKeyOperation.SEEK_P);
        }
        else if (isSxmSource()) {
            sendSxmKey(SxmKeyOperation.SEEK_P);
        }
    }

    @Override
    void setRsPlayMode(RSPlayMode mode) {
        // Play-mode setters follow the same USB-then-CD order, and the mode is converted for
        // whichever source wins.
        if (hasUsbSource()) {
            setUsbRepeatShuffle(mode);
        } else if (hasCdSource()) {
            setCdRepeatShuffle(mode);
        }
    }

    @Override
    void setRepeatMode(RepeatMode mode) {
        if (hasUsbSource()) {
            setUsbRepeat(mode);
        } else if (hasCdSource()) {
            setCdRepeat(mode);
        }
    }

    @Override
    void setShuffleMode(ShuffleMode mode) {
        if (hasUsbSource()) {
            setUsbShuffle(mode);
        } else if (hasCdSource()) {
            setCdShuffle(mode);
        }
    }

    @Override
    void stop() {
        // The stop key is sent to USB if present, otherwise to CD; with neither source nothing is
        // sent.
        if (hasUsbSource()) {
            sendUsbKey(UsbKeyOperation.STOP);
        } else if (hasCdSource()) {
            sendCdKey(CDKeyOperation.STOP);
        }
    }
}
