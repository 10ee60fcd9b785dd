package com.draratro.songpal.app.controller.volume;

/**
 * Common volume API for every device protocol. Implementations reporting
 * isContinuousChangeSupported false may ignore or throw on start/stopContinuousChange.
 */
public interface VolumeControllable {
    /**
     * Direction of a continuous change.
     */
    enum Operation {
        Increment, Decrement
    }

    /**
     * Set absolute volume level
     *
     * @param level Absolute volume level
     */
    void setVolume(int level);

    /**
     * Change mute status to given value
     *
     * @param on whether mute is on or off
     */
    void setMute(boolean on);

    /**
     * Increase or decrease volume level repeatedly, starting from the given volume,
     * until stopContinuousChange is called or the volume range is left
     *
     * @param direction Increase operation or decrease operation
     * @param startVolume Volume level to start from
     *
     */
    void startContinuousChange(Operation direction, int startVolume);

    /**
     * Increase volume one step
     */
    void volumeUp();

    /**
     * Decrease volume one step
     */
    void volumeDown();

    /**
     * Adjust volume incrementally
     *
     * @param diffLevel Adjustment is made using this diffLevel amount
     */
    void adjustVolume(int diffLevel);

    /**
     * Toggle mute on device
     */
    void toggleMute();

    /**
     * Refresh volume status on device
     */
    void refreshState();

    /**
     * Stop increase/decrease of continuous operation on device
     *
     */
    void stopContinuousChange();

    /**
     * Is continuous change supported
     *
     */
    boolean isContinuousChangeSupported();
}
