/*
 * Gives a read-only view of one item to play: its info, path, id, format, sample rate, start and
 * end times, fade windows and speed values. @Keep stops code shrinking from removing or renaming
 * it.
 */
package com.draratro.songpal.localplayer.playbackservice;

import androidx.annotation.Keep;

@Keep
interface IPlayItemSequence {
    int getDuration();

    int getEndTime();

    int getFadeInEndTime();

    int getFadeInStartTime();

    int getFadeOutEndTime();

    int getFadeOutStartTime();

    int getFormat();

    int getId();

    PlayItemInfo getInfo();

    int getLast();

    float getNormalSpeed();

    String getPath();

    int getSamplesPerSec();

    int getSpeedChangeTime();

    float getStartSpeed();

    int getStartTime();
}
