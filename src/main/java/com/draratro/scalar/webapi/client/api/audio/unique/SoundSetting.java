/*
 * An immutable view of one audio setting: its target, its current value and a raw list of choices.
 * GetSoundSettings fills that list with Candidate objects.
 */
package com.draratro.scalar.webapi.client.api.audio.unique;

import java.util.List;

public class SoundSetting {

	public final String target;
	public final List candidate;
	public final String currentValue;

	/**
	 * Known target names for the "target" field. SetSoundSettings and GetSoundSettings take target
	 * as a plain String, so these constants are not enforced.
	 */
	public static final String TARGET_SOUND_FIELD = "soundField";
	public static final String TARGET_CLEAR_AUDIO = "clearAudio";
	public static final String TARGET_PRESET_EQUALIZER = "presetEqualizer";
	public static final String TARGET_CINEMA_STUDIO = "cinemaStudio";
	public static final String TARGET_PHILHARMONIC_HALL = "philharmonicHall";
	public static final String TARGET_DIGITAL_MUSIC_ARENA = "digitalMusicArena";
	public static final String TARGET_FOOTBALL_MODE = "footballMode";

	/**
	 * Stores the builder's list reference itself rather than a copy, so later changes made through
	 * the builder's list are visible here.
	 */
	public SoundSetting(SoundSetting$Builder builder) {
		target = builder.mTarget;
		currentValue = builder.mCurrentValue;
		candidate = builder.mCandidate;
	}

}
