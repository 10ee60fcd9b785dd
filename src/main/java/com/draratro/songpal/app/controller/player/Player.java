/*
 * Base for players. Every action defaults to logging a warning that names it and otherwise doing
 * nothing, so a subclass overrides only the actions its source supports. The zone setter ignores
 * its argument and the getter returns null. Actions and the constructor are package-private, so
 * only code in this package can subclass Player or invoke them, while the Zoneable zone accessors
 * are public.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.util.SpLog;

public abstract class Player implements Zoneable {
    private static final String logTag = Player.class.getSimpleName();

    /**
     * Package-private, so subclasses can only be declared in this package.
     */
    Player() {
    }

    void voiceDial() {
        SpLog.warn(logTag, "Executed empty action: " + "voiceDial");
    }

    void autoPreset() {
        SpLog.warn(logTag, "Executed empty action: " + "autoPreset");
    }

    void bandPlus() {
        SpLog.warn(logTag, "Executed empty action: " + "bandPlus");
    }

    /**
     * PlayerController.setDelegate calls this on a replaced player. DlnaPlayerController overrides
     * it to detach its observer and stop lap-time polling.
     */
    void dispose() {
        SpLog.warn(logTag, "Executed empty action: " + "dispose");
    }

    void fastForward() {
        SpLog.warn(logTag, "Executed empty action: " + "fastForward");
    }

    void fastRewind() {
        SpLog.warn(logTag, "Executed empty action: " + "fastRewind");
    }

    void keyOff() {
        SpLog.warn(logTag, "Executed empty action: " + "keyOff");
    }

    void nextContent() {
        SpLog.warn(logTag, "Executed empty action: " + "nextContent");
    }

    void nextTunerPreset() {
        SpLog.warn(logTag, "Executed empty action: " + "nextTunerPreset");
    }

    void pause() {
        SpLog.warn(logTag, "Executed empty action: " + "pause");
    }

    void play() {
        SpLog.warn(logTag, "Executed empty action: " + "play");
    }

    void playUri(String url) {
        SpLog.warn(logTag, "Executed empty action: " + "play(String)");
    }

    void previousContent() {
        SpLog.warn(logTag, "Executed empty action: " + "previousContent");
    }

    void previousTunerPreset() {
        SpLog.warn(logTag, "Executed empty action: " + "previousTunerPreset");
    }

    void redial() {
        SpLog.warn(logTag, "Executed empty action: " + "redial");
    }

    void refreshFunction() {
        SpLog.warn(logTag, "Executed empty action: " + "refreshFunction");
    }

    void seekTunerBackward() {
        SpLog.warn(logTag, "Executed empty action: " + "seekTunerBackward");
    }

    /**
     * Players without zones keep these defaults: the zone passed in is dropped and getCurrentZone
     * returns null.
     */
    @Override
    public void setCurrentZone(Zone zone) {

    }

    @Override
    public Zone getCurrentZone() {
        return null;
    }

    void seekTunerForward() {
        SpLog.warn(logTag, "Executed empty action: " + "seekTunerForward");
    }

    void setRsPlayMode(RSPlayMode rsPlayMode) {
        SpLog.warn(logTag, "Executed empty action: " + "setRSPlayMode");
    }

    void setRepeatMode(RepeatMode repeatMode) {
        SpLog.warn(logTag, "Executed empty action: " + "setRepeatMode");
    }

    void setShuffleMode(ShuffleMode shuffleMode) {
        SpLog.warn(logTag, "Executed empty action: " + "setShuffleMode");
    }

    void stop() {
        SpLog.warn(logTag, "Executed empty action: " + "stop");
    }
}
