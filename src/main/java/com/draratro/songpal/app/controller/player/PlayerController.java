/*
 * Wraps one Player and forwards every call to it, so callers keep a single object while the
 * concrete player behind it is swapped with setDelegate. Its overrides are public, which lets code
 * outside this package reach the package-private Player actions. Exceptions thrown by the
 * delegate, such as DlnaPlayerController's unsupported tuner calls, pass straight through to the
 * caller.
 */
package com.draratro.songpal.app.controller.player;

import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.util.SpLog;

public class PlayerController extends Player {
    private static final String logTag = PlayerController.class.getSimpleName();
    /**
     * Changed only by setDelegate; protected so subclasses can read it.
     */
    protected Player delegate;

    public PlayerController(Player delegate) {
        this.delegate = delegate;
    }

    @Override
    public void voiceDial() {
        delegate.voiceDial();
    }

    /**
     * Compares classes, not instances. A new player of the same class as the current one is
     * dropped, and the current one stays without being disposed. Otherwise the old player's
     * dispose() runs before the swap, so its cleanup happens before calls reach the new one. A
     * null argument throws NullPointerException from getClass.
     */
    public void setDelegate(Player delegate) {
        if (this.delegate.getClass() == delegate.getClass()) {
            SpLog.debug(logTag, "New delegate is same instance of class.");
            return;
        }
        this.delegate.dispose();
        this.delegate = delegate;
    }

    @Override
    public void autoPreset() {
        delegate.autoPreset();
    }

    @Override
    public void bandPlus() {
        delegate.bandPlus();
    }

    /**
     * Forwards only: the disposed delegate stays in place, so later calls still reach it.
     */
    @Override
    public void dispose() {
        delegate.dispose();
    }

    @Override
    public void fastForward() {
        delegate.fastForward();
    }

    @Override
    public void fastRewind() {
        delegate.fastRewind();
    }

    @Override
    public void keyOff() {
        delegate.keyOff();
    }

    @Override
    public void nextContent() {
        delegate.nextContent();
    }

    @Override
    public void nextTunerPreset() {
        delegate.nextTunerPreset();
    }

    @Override
    public void pause() {
        delegate.pause();
    }

    @Override
    public void play() {
        delegate.play();
    }

    @Override
    public void playUri(String url) {
        delegate.playUri(url);
    }

    @Override
    public void previousContent() {
        delegate.previousContent();
    }

    @Override
    public void previousTunerPreset() {
        delegate.previousTunerPreset();
    }

    @Override
    public void redial() {
        delegate.redial();
    }

    @Override
    public void refreshFunction() {
        delegate.refreshFunction();
    }

    @Override
    public void seekTunerBackward() {
        delegate.seekTunerBackward();
    }

    @Override
    public void setCurrentZone(Zone zone) {
        delegate.setCurrentZone(zone);
    }

    @Override
    public Zone getCurrentZone() {
        return delegate.getCurrentZone();
    }

    @Override
    public void seekTunerForward() {
        delegate.seekTunerForward();
    }

    @Override
    public void setRsPlayMode(RSPlayMode rsPlayMode) {
        delegate.setRsPlayMode(rsPlayMode);
    }

    @Override
    public void setRepeatMode(RepeatMode repeatMode) {
        delegate.setRepeatMode(repeatMode);
    }

    @Override
    public void setShuffleMode(ShuffleMode shuffleMode) {
        delegate.setShuffleMode(shuffleMode);
    }

    @Override
    public void stop() {
        delegate.stop();
    }
}
