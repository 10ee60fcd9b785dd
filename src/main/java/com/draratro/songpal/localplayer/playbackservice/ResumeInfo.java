/*
 * Persists the playback service's resume state and sound settings in one private SharedPreferences
 * file, and stores ClearPhase equalizer tables as raw files in a "cp" folder under the app's files
 * directory. Every getter reads one key and falls back to a fixed default when that key is absent,
 * usually one of the default constants below. Enum settings are stored as their integer value or
 * code and turned back with the enum's fromValue or fromCode; the EQ preset is stored by its
 * constant name instead. Every setter opens a fresh editor and calls apply, so later getters see
 * the new value at once while the disk write happens asynchronously. The play item query is stored
 * as a presence flag plus one key per field and is rebuilt only while that flag is set.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * 再生再開に必要な情報を保存します。
 */
class ResumeInfo {

    /**
     * Fallbacks used by the getters when a key has never been written or after clearPreferences.
     * Changing one changes what a fresh or cleared state starts with, but not values already
     * saved.
     */
    static final Const.Output defaultOutput = Const.Output.fromValue(1);
    static final Const.RepeatMode defaultRepeatMode = Const.RepeatMode.NONE;
    static final Const.ShuffleMode defaultShuffleMode = Const.ShuffleMode.OFF;
    static final Const.DsdMode defaultDsdMode = Const.DsdMode.fromValue(0);
    static final Const.DsdFilter defaultDsdFilter = Const.DsdFilter.TYPE_A;
    static final Const.DsdGain defaultDsdGain = Const.DsdGain.GAIN_3DB;
    static final Const.DsdPause defaultDsdPause = Const.DsdPause.STOP;
    static final Const.DseeHxMode defaultDseeHxMode = Const.DseeHxMode.OFF;
    static final Const.NormalizerMode defaultNormalizerMode = Const.NormalizerMode.OFF;
    static final Const.EqPreset defaultEqPreset = Const.EqPreset.OFF;
    static final Const.VptMode defaultVptMode = Const.VptMode.OFF;
    static final Const.ClearPhaseMode defaultClearPhaseMode = Const.ClearPhaseMode.OFF;
    static final Const.SourceDirect defaultSourceDirect = Const.SourceDirect.fromValue(0);
    static final Const.SoundEffectMode defaultSoundEffectMode = Const.SoundEffectMode.PLAYER;
    static final Const.LdacPreferred defaultLdacPreferred = Const.LdacPreferred.ON;
    static final Const.LdacQuality defaultLdacQuality = Const.LdacQuality.ADAPTIVE;
    static final Const.CrossfadeMode defaultCrossfadeMode = Const.CrossfadeMode.fromValue(0);
    static final Const.CrossfadeSkipSilence defaultCrossfadeSkipSilence = Const.CrossfadeSkipSilence.OFF;
    static final Const.HeadsetHookMode defaultHeadsetHookMode = Const.HeadsetHookMode.fromValue(1);
    static final Const.PlaybackRange defaultPlaybackRange = Const.PlaybackRange.fromValue(0);
    static final Const.UsbPlayerMode defaultUsbPlayerMode = Const.UsbPlayerMode.fromCode(0);

    // preference名
    private static final String preferencesName = ResumeInfo.class.getName();

    // preference名一覧
    private static final String PLAY_ITEM_QUERY = "play_item_query";
    /**
     * Keys for the fields of a saved PlayItemQuery. savePlayItemQuery writes all of them in one
     * edit and getPlayItemQuery reads them back, so a key renamed in only one place, or renamed at
     * all, makes previously saved values unreadable.
     */
    private static final String PLAY_ITEM_QUERY_INPUT = "play_item_query_input";
    private static final String PLAY_ITEM_QUERY_TYPE = "play_item_query_type";
    private static final String PLAY_ITEM_QUERY_MEDIA_ID = "play_item_query_media_id";
    private static final String PLAY_ITEM_QUERY_ALBUM_ID = "play_item_query_album_id";
    private static final String PLAY_ITEM_QUERY_ARTIST_ID = "play_item_query_artist_id";
    private static final String PLAY_ITEM_QUERY_GENRE_ID = "play_item_query_genre_id";
    private static final String PLAY_ITEM_QUERY_YEAR_ID = "play_item_query_year_id";
    private static final String PLAY_ITEM_QUERY_COMPOSER_ID = "play_item_query_composer_id";
    private static final String PLAY_ITEM_QUERY_FOLDER_ID = "play_item_query_folder_id";
    private static final String PLAY_ITEM_QUERY_PLAYLIST_ID = "play_item_query_playlist_id";
    private static final String PLAY_ITEM_QUERY_CUESHEET_ID = "play_item_query_cuesheet_id";
    private static final String PLAY_ITEM_QUERY_KEYWORDS = "play_item_query_keywords";
    private static final String PLAY_ITEM_QUERY_SCAN_DATE = "play_item_query_scan_date";

    private static final String PLAY_ITEM_QUERY_ALBUM_ARTIST_MODE = "play_item_query_album_artist_mode";
    private static final String PLAY_ITEM_QUERY_ID = "play_item_query_id";

    /**
     * Kept apart from INDEX_IN_PLAY_ITEM_QUERY and ID_IN_PLAY_ITEM_QUERY below. Each of the three
     * has its own setter and getter, and none of them is written by savePlayItemQuery.
     */
    private static final String POSITION_IN_PLAY_ITEM_QUERY = "position_in_play_item_query";
    private static final String REPEAT_MODE = "repeat_mode";
    private static final String SHUFFLE_MODE = "shuffle_mode";
    private static final String PLAY_OUTPUT = "play_output";
    private static final String DSD_PLAY_MODE = "dsd_play_mode";
    private static final String DSD_FILTER = "dsd_filter";
    private static final String DSD_GAIN = "dsd_gain";
    private static final String DSD_PAUSE = "dsd_pause";
    /**
     * Running totals in milliseconds, stored as longs and read back with a default of zero.
     */
    private static final String TOTAL_PLAYBACK_TIME_BTL = "total_playback_time_btl";
    private static final String TOTAL_PLAYBACK_TIME_SE = "total_playback_time_se";
    private static final String DSEE_HX_MODE = "dsee_hx_mode";
    private static final String NORMALIZER_MODE = "normalizer_mode";
    private static final String EQ_PRESET = "eq_preset";
    /**
     * Only a prefix: the full key is this text, the preset's constant name, an underscore and the
     * band index, as built in setEqBandGain and getEqBandGains.
     */
    private static final String EQ_BAND_GAIN_PREFIX = "eq_band_gain_";
    private static final String PLAYBACK_RANGE = "playback_range";
    private static final String VPT_MODE = "vpt_mode";
    private static final String CLEARPHASE_MODE = "clearphase_mode";
    private static final String SOUND_EFFECT_MODE = "sound_effect_mode";

    private static final String CROSSFADE_MODE = "crossfade_mode";
    private static final String CROSSFADE_SKIP_SILENCE = "crossfade_skip_silence";
    private static final String CROSSFADE_PREPARE_TIME = "crossfade_prepare_time";
    private static final String CROSSFADE_SPEED_CHANGE_TIME = "crossfade_speed_change_time";
    private static final String CROSSFADE_TEMPO_MATCH_THRESHOLD = "crossfade_tempo_match_threshold";
    private static final String CROSSFADE_TIME = "crossfade_time";
    private static final String CROSSFADE_FIXED_BPM = "crossfade_fixed_bpm";
    private static final String CROSSFADE_FIXED_START_OFFSET = "crossfade_fixed_start_offset";
    private static final String CROSSFADE_FIXED_DURATION = "crossfade_fixed_duration";
    /**
     * Written in the same apply as ID_IN_PLAY_ITEM_QUERY by savePlayItemQueryIndexAndId, so the
     * two are stored together.
     */
    private static final String INDEX_IN_PLAY_ITEM_QUERY = "index_in_play_item_query";
    private static final String ID_IN_PLAY_ITEM_QUERY = "id_in_play_item_query";
    private static final String LDAC_QUALITY = "ldac_quality";
    private static final String LDAC_PREFERRED = "ldac_preferred";

    private static final String SOURCE_DIRECT = "source_direct";
    private static final String HEADSETHOOK_MODE = "headsethook_mode";
    private static final String HEADSETHOOK_TIMEOUT = "headsethook_timeout";

    /**
     * Unlike most enum settings here, this one is stored through getCode and read through
     * fromCode, so the setter and the getter must keep using that same pair.
     */
    private static final String USB_PLAYER_MODE = "usb_player_mode";

    /**
     * Reads the stored int, or the default constant's value when the key is absent, and maps it
     * back to the enum with fromValue. The other enum getters below follow the same pattern with
     * their own key.
     */
    static Const.NormalizerMode getNormalizerMode(Context context) {
        return Const.NormalizerMode.fromValue(
                getPreferences(context).getInt(NORMALIZER_MODE, defaultNormalizerMode.getValue()));
    }

    static Const.Output getOutput(Context context) {
        return Const.Output.fromValue(
                getPreferences(context).getInt(PLAY_OUTPUT, defaultOutput.getValue()));
    }

    /**
     * Returns null when no query has been saved since install or since clearPreferences. Otherwise
     * it rebuilds the query: any missing id or scan date comes back as -1, a missing input as
     * LOCAL, a missing type as TRACKS, a missing album-artist mode as DEFAULT and missing keywords
     * as null.
     */
    static PlayItemQuery getPlayItemQuery(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The boolean flag, not the field keys, decides whether a saved query exists, so field
        // values left from an earlier save are ignored once the flag is gone.
        if (!preferences.getBoolean(PLAY_ITEM_QUERY, false)) {
            return null;
        }

        PlayItemQuery.Builder builder = new PlayItemQuery.Builder();
        builder.setInput(Const.Input.fromValue(preferences.
                getInt(PLAY_ITEM_QUERY_INPUT, Const.Input.LOCAL.getValue())));
        builder.setType(PlayItemQuery.Type.fromCode(preferences.
                getInt(PLAY_ITEM_QUERY_TYPE, PlayItemQuery.Type.TRACKS.getCode())));
        builder.setMediaId(preferences.
                getLong(PLAY_ITEM_QUERY_MEDIA_ID, -1L));
        builder.setAlbumId(preferences.
                getLong(PLAY_ITEM_QUERY_ALBUM_ID, -1L));
        builder.setArtistId(preferences.
                getLong(PLAY_ITEM_QUERY_ARTIST_ID, -1L));
        builder.setGenreId(preferences.
                getLong(PLAY_ITEM_QUERY_GENRE_ID, -1L));
        builder.setYearId(preferences.
                getLong(PLAY_ITEM_QUERY_YEAR_ID, -1L));
        builder.setComposerId(preferences.
                getLong(PLAY_ITEM_QUERY_COMPOSER_ID, -1L));
        builder.setFolderId(preferences.
                getLong(PLAY_ITEM_QUERY_FOLDER_ID, -1L));
        builder.setPlaylistId(preferences.
                getLong(PLAY_ITEM_QUERY_PLAYLIST_ID, -1L));
        builder.setCueSheetId(preferences.
                getLong(PLAY_ITEM_QUERY_CUESHEET_ID, -1L));
        // Keywords are the only field stored as a string set; when no set is stored, the builder
        // is given null.
        builder.setKeywords(preferences.
                getStringSet(PLAY_ITEM_QUERY_KEYWORDS, null));
        builder.setScanDate(preferences.
                getLong(PLAY_ITEM_QUERY_SCAN_DATE, -1L));
        builder.setAlbumArtistMode(PlayItemQuery.AlbumArtistMode.fromCode(
                preferences.getInt(PLAY_ITEM_QUERY_ALBUM_ARTIST_MODE, PlayItemQuery.AlbumArtistMode.DEFAULT.getCode())));
        builder.setItemId(preferences.
                getLong(PLAY_ITEM_QUERY_ID, -1L));

        return builder.build();
    }

    static Const.PlaybackRange getPlaybackRange(Context context) {
        return Const.PlaybackRange.fromValue(
                getPreferences(context).getInt(PLAYBACK_RANGE, defaultPlaybackRange.getValue()));
    }

    /**
     * Returns -1 when no position has been saved.
     */
    static int getPositionInPlayItemQuery(Context context) {
        return getPreferences(context).getInt(POSITION_IN_PLAY_ITEM_QUERY, -1);
    }

    static Const.RepeatMode getRepeatMode(Context context) {
        return Const.RepeatMode.fromValue(
                getPreferences(context).getInt(REPEAT_MODE, defaultRepeatMode.getValue()));
    }

    /**
     * All accessors go through this single file opened in private mode. Its name comes from the
     * class's fully qualified name, so moving or renaming the class switches to a new, empty file,
     * and every getter then falls back to its default.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    static Const.ShuffleMode getShuffleMode(Context context) {
        return Const.ShuffleMode.fromValue(
                getPreferences(context).getInt(SHUFFLE_MODE, defaultShuffleMode.getValue()));
    }

    static Const.SoundEffectMode getSoundEffectMode(Context context) {
        return Const.SoundEffectMode.fromValue(
                getPreferences(context).getInt(SOUND_EFFECT_MODE, defaultSoundEffectMode.getValue()));
    }

    static Const.SourceDirect getSourceDirect(Context context) {
        return Const.SourceDirect.fromValue(
                getPreferences(context).getInt(SOURCE_DIRECT, defaultSourceDirect.getValue()));
    }

    /**
     * Zero until a total has been saved; see setTotalPlaybackTimeBtl for how a negative total is
     * stored.
     */
    static long getTotalPlaybackTimeBtl(Context context) {
        return getPreferences(context).getLong(TOTAL_PLAYBACK_TIME_BTL, 0);
    }

    static long getTotalPlaybackTimeSe(Context context) {
        return getPreferences(context).getLong(TOTAL_PLAYBACK_TIME_SE, 0);
    }

    static Const.UsbPlayerMode getUsbPlayerMode(Context context) {
        return Const.UsbPlayerMode.fromCode(
                getPreferences(context).getInt(USB_PLAYER_MODE, defaultUsbPlayerMode.getCode()));
    }

    static Const.VptMode getVptMode(Context context) {
        return Const.VptMode.fromValue(
                getPreferences(context).getInt(VPT_MODE, defaultVptMode.getValue()));
    }

    /**
     * Writes eqTable byte for byte to a file in the "cp" folder named by buildClearPhaseFileName,
     * replacing any earlier table for the same mode and whole-second duration. Nothing is reported
     * back: if the folder cannot be made or an IOException occurs, the call simply ends.
     */
    static void saveClearPhaseData(Context context,
                                   Const.ClearPhaseMode clearPhaseMode, int duration, byte[] eqTable) {
        File dir = new File(context.getFilesDir().getPath(), "cp");
        // mkdirs returns false when the folder already exists, so the exists check lets that
        // normal case continue. The method stops only when the folder neither existed nor could be
        // created.
        if (!dir.mkdirs() && !dir.exists()) {
            return;
        }

        File file = new File(dir, buildClearPhaseFileName(clearPhaseMode, duration));
        try {
            // FileOutputStream without the append flag truncates an existing file, so the new
            // table fully replaces the old one instead of being added after it.
            OutputStream outStream = new BufferedOutputStream(new FileOutputStream(file));
            try {
                outStream.write(eqTable);
            } finally {
                outStream.close();
            }
        } catch (IOException ex) {
            // The failure is swallowed, so callers cannot tell whether the table was saved.
            return;
        }
    }

    /**
     * Like every setter here, this applies a single-key edit: later reads in this process see the
     * value immediately, while the write to disk happens in the background.
     */
    static void setClearPhaseMode(Context context, Const.ClearPhaseMode clearPhaseMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CLEARPHASE_MODE, clearPhaseMode.getValue());
        editor.apply();
    }

    static void setCrossfadeFixedBpm(Context context, int bpm) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_FIXED_BPM, bpm);
        editor.apply();
    }

    static void setCrossfadeFixedDuration(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_FIXED_DURATION, milliseconds);
        editor.apply();
    }

    static void setCrossfadeFixedStartOffset(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_FIXED_START_OFFSET, milliseconds);
        editor.apply();
    }

    static void setCrossfadeMode(Context context, Const.CrossfadeMode crossfadeMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_MODE, crossfadeMode.getValue());
        editor.apply();
    }

    static void setCrossfadePrepareTime(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_PREPARE_TIME, milliseconds);
        editor.apply();
    }

    static void setCrossfadeSkipSilence(Context context, Const.CrossfadeSkipSilence crossfadeSkipSilence) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_SKIP_SILENCE, crossfadeSkipSilence.getValue());
        editor.apply();
    }

    static void setCrossfadeSpeedChangeTime(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_SPEED_CHANGE_TIME, milliseconds);
        editor.apply();
    }

    static void setCrossfadeTempoMatchThreshold(Context context, int threshold) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_TEMPO_MATCH_THRESHOLD, threshold);
        editor.apply();
    }

    static void setCrossfadeTime(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(CROSSFADE_TIME, milliseconds);
        editor.apply();
    }

    static void setDsdFilter(Context context, Const.DsdFilter dsdFilter) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(DSD_FILTER, dsdFilter.getValue());
        editor.apply();
    }

    /**
     * Removes every key in the file, including the query flag. Afterwards getPlayItemQuery returns
     * null and every getter returns its default. ClearPhase table files in the "cp" folder are not
     * touched.
     */
    static void clearPreferences(Context context) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.apply();
    }

    static void setDsdGain(Context context, Const.DsdGain dsdGain) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(DSD_GAIN, dsdGain.getValue());
        editor.apply();
    }

    /**
     * Must name the same folder that saveClearPhaseData creates, the files directory plus "cp". It
     * is built here by string concatenation rather than with File, so both places need changing
     * together.
     */
    static String getClearPhaseDirectory(Context context) {
        return context.getFilesDir().getPath() + "/cp";
    }

    static void setDsdPause(Context context, Const.DsdPause dsdPause) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(DSD_PAUSE, dsdPause.getValue());
        editor.apply();
    }

    static Const.ClearPhaseMode getClearPhaseMode(Context context) {
        return Const.ClearPhaseMode.fromValue(
                getPreferences(context).getInt(CLEARPHASE_MODE, defaultClearPhaseMode.getValue()));
    }

    static void setDsdPlayMode(Context context, Const.DsdMode dsdPlayMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(DSD_PLAY_MODE, dsdPlayMode.getValue());
        editor.apply();
    }

    /**
     * Builds a two-digit mode number starting at 01 (value plus one) and the duration in whole
     * seconds, truncated. For value 2 and 3500 ms, 2 + 1 gives "03" and 3500 / 1000 gives 3, so
     * the name is "03_3.lps". Any duration under 1000 ms gives 0. Locale.US keeps the digits ASCII
     * whatever the device language.
     */
    static String buildClearPhaseFileName(Const.ClearPhaseMode clearPhaseMode, int duration) {
        // ex. 01_1.lps
        return String.format(Locale.US, "%02d_%d.lps",
                clearPhaseMode.getValue() + 1, (duration / 1000));
    }

    static void setDseeHxMode(Context context, Const.DseeHxMode dseeHxMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(DSEE_HX_MODE, dseeHxMode.getValue());
        editor.apply();
    }

    /**
     * 128 when no fixed BPM has been saved.
     */
    static int getCrossfadeFixedBpm(Context context) {
        return getPreferences(context).getInt(CROSSFADE_FIXED_BPM, 128);
    }

    /**
     * Only the CUSTOM, USER1 and USER2 presets keep per-band gains; for any other preset the call
     * does nothing. For USER1 and band 3 the key is "eq_band_gain_USER1_3". The index is not
     * range-checked, but getEqBandGains reads back only bands 0 to 5.
     */
    static void setEqBandGain(Context context, Const.EqPreset eqPreset, int index, int gain) {
        if (eqPreset != Const.EqPreset.CUSTOM
                && eqPreset != Const.EqPreset.USER1
                && eqPreset != Const.EqPreset.USER2) {
            return;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(EQ_BAND_GAIN_PREFIX + eqPreset.name() + "_" + String.valueOf(index), gain);
        editor.apply();
    }

    /**
     * 60000 ms when nothing is stored.
     */
    static int getCrossfadeFixedDuration(Context context) {
        return getPreferences(context).getInt(CROSSFADE_FIXED_DURATION, 60000);
    }

    /**
     * Stored by constant name rather than numeric value, so renaming an EqPreset constant makes
     * the saved choice unreadable, and getEqPreset then falls back to OFF.
     */
    static void setEqPreset(Context context, Const.EqPreset eqPreset) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(EQ_PRESET, eqPreset.name());
        editor.apply();
    }

    /**
     * 30000 ms when nothing is stored.
     */
    static int getCrossfadeFixedStartOffset(Context context) {
        return getPreferences(context).getInt(CROSSFADE_FIXED_START_OFFSET, 30000);
    }

    static void setHeadsetHookMode(Context context, Const.HeadsetHookMode mode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(HEADSETHOOK_MODE, mode.getValue());
        editor.apply();
    }

    static Const.CrossfadeMode getCrossfadeMode(Context context) {
        return Const.CrossfadeMode.fromValue(
                getPreferences(context).getInt(CROSSFADE_MODE, defaultCrossfadeMode.getValue()));
    }

    static void setHeadsetHookTimeout(Context context, int milliseconds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(HEADSETHOOK_TIMEOUT, milliseconds);
        editor.apply();
    }

    /**
     * 5000 ms when nothing is stored.
     */
    static int getCrossfadePrepareTime(Context context) {
        return getPreferences(context).getInt(CROSSFADE_PREPARE_TIME, 5000);
    }

    /**
     * Index and id go through one editor, so they are applied together rather than one without the
     * other.
     */
    static void savePlayItemQueryIndexAndId(Context context, int index, long id) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(INDEX_IN_PLAY_ITEM_QUERY, index);
        editor.putLong(ID_IN_PLAY_ITEM_QUERY, id);
        editor.apply();
    }

    static Const.CrossfadeSkipSilence getCrossfadeSkipSilence(Context context) {
        return Const.CrossfadeSkipSilence.fromValue(getPreferences(context)
                .getInt(CROSSFADE_SKIP_SILENCE, defaultCrossfadeSkipSilence.getValue()));
    }

    static void setLdacPreferred(Context context, Const.LdacPreferred ldacPreffered) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(LDAC_PREFERRED, ldacPreffered.getValue());
        editor.apply();
    }

    /**
     * 5000 ms when nothing is stored.
     */
    static int getCrossfadeSpeedChangeTime(Context context) {
        return getPreferences(context).getInt(CROSSFADE_SPEED_CHANGE_TIME, 5000);
    }

    static void setLdacQuality(Context context, Const.LdacQuality ldacQuality) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(LDAC_QUALITY, ldacQuality.getValue());
        editor.apply();
    }

    /**
     * 50 when nothing is stored.
     */
    static int getCrossfadeTempoMatchThreshold(Context context) {
        return getPreferences(context).getInt(CROSSFADE_TEMPO_MATCH_THRESHOLD, 50);
    }

    static void setNormalizerMode(Context context, Const.NormalizerMode normalizerMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(NORMALIZER_MODE, normalizerMode.getValue());
        editor.apply();
    }

    /**
     * 6000 ms when nothing is stored.
     */
    static int getCrossfadeTime(Context context) {
        return getPreferences(context).getInt(CROSSFADE_TIME, 6000);
    }

    static void setOutput(Context context, Const.Output output) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PLAY_OUTPUT, output.getValue());
        editor.apply();
    }

    static Const.DsdFilter getDsdFilter(Context context) {
        return Const.DsdFilter.fromValue(
                getPreferences(context).getInt(DSD_FILTER, defaultDsdFilter.getValue()));
    }

    /**
     * Sets the presence flag and every field of the query in one apply, overwriting any earlier
     * query. It leaves the position, index and id keys as they are, so those are updated only
     * through their own setters.
     */
    static void savePlayItemQuery(Context context, PlayItemQuery playItemQuery) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PLAY_ITEM_QUERY, true);
        editor.putInt(PLAY_ITEM_QUERY_INPUT, playItemQuery.getInput().getValue());
        editor.putInt(PLAY_ITEM_QUERY_TYPE, playItemQuery.getType().getCode());
        editor.putLong(PLAY_ITEM_QUERY_MEDIA_ID, playItemQuery.getMediaId());
        editor.putLong(PLAY_ITEM_QUERY_ALBUM_ID, playItemQuery.getAlbumId());
        editor.putLong(PLAY_ITEM_QUERY_ARTIST_ID, playItemQuery.getArtistId());
        editor.putLong(PLAY_ITEM_QUERY_GENRE_ID, playItemQuery.getGenreId());
        editor.putLong(PLAY_ITEM_QUERY_YEAR_ID, playItemQuery.getYearId());
        editor.putLong(PLAY_ITEM_QUERY_COMPOSER_ID, playItemQuery.getComposerId());
        editor.putLong(PLAY_ITEM_QUERY_FOLDER_ID, playItemQuery.getFolderId());
        editor.putLong(PLAY_ITEM_QUERY_PLAYLIST_ID, playItemQuery.getPlaylistId());
        editor.putLong(PLAY_ITEM_QUERY_CUESHEET_ID, playItemQuery.getCueSheetId());
        editor.putStringSet(PLAY_ITEM_QUERY_KEYWORDS, playItemQuery.getKeywords());
        editor.putLong(PLAY_ITEM_QUERY_SCAN_DATE, playItemQuery.getScanDate());
        editor.putInt(PLAY_ITEM_QUERY_ALBUM_ARTIST_MODE, playItemQuery.getAlbumArtistMode().getCode());
        editor.putLong(PLAY_ITEM_QUERY_ID, playItemQuery.getItemId());
        editor.apply();
    }

    static Const.DsdGain getDsdGain(Context context) {
        return Const.DsdGain.fromValue(
                getPreferences(context).getInt(DSD_GAIN, defaultDsdGain.getValue()));
    }

    static void setPlaybackRange(Context context, Const.PlaybackRange playbackRange) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PLAYBACK_RANGE, playbackRange.getValue());
        editor.apply();
    }

    static Const.DsdMode getDsdPlayMode(Context context) {
        return Const.DsdMode.fromValue(
                getPreferences(context).getInt(DSD_PLAY_MODE, defaultDsdMode.getValue()));
    }

    static void setPositionInPlayItemQuery(Context context, int index) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(POSITION_IN_PLAY_ITEM_QUERY, index);
        editor.apply();
    }

    static Const.DsdPause getDsdPause(Context context) {
        return Const.DsdPause.fromValue(
                getPreferences(context).getInt(DSD_PAUSE, defaultDsdPause.getValue()));
    }

    static void setRepeatMode(Context context, Const.RepeatMode repeatMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(REPEAT_MODE, repeatMode.getValue());
        editor.apply();
    }

    static Const.DseeHxMode getDseeHxMode(Context context) {
        return Const.DseeHxMode.fromValue(
                getPreferences(context).getInt(DSEE_HX_MODE, defaultDseeHxMode.getValue()));
    }

    static void setShuffleMode(Context context, Const.ShuffleMode shuffleMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(SHUFFLE_MODE, shuffleMode.getValue());
        editor.apply();
    }

    /**
     * Returns null for presets without custom gains. Otherwise it returns a new array of exactly
     * six gains indexed by band, with 0 for any band never saved.
     */
    static int[] getEqBandGains(Context context, Const.EqPreset eqPreset) {
        if (eqPreset != Const.EqPreset.CUSTOM
                && eqPreset != Const.EqPreset.USER1
                && eqPreset != Const.EqPreset.USER2) {
            return null;
        }

        SharedPreferences preferences = getPreferences(context);
        int[] gains = new int[6];

        for (int i = 0; i <  gains.length; i++) {
            gains[i] = preferences.getInt(EQ_BAND_GAIN_PREFIX + eqPreset.name() + "_"
                    + String.valueOf(i), 0);
        }

        return gains;
    }

    static void setSoundEffectMode(Context context, Const.SoundEffectMode soundEffectMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(SOUND_EFFECT_MODE, soundEffectMode.getValue());
        editor.apply();
    }

    /**
     * Compares the stored name with each constant's name in turn. An absent key gives
     * defaultEqPreset, and a stored name that matches no constant, such as one left from a renamed
     * constant, gives OFF.
     */
    static Const.EqPreset getEqPreset(Context context) {
        String defaultValue = defaultEqPreset.name();
        String value = getPreferences(context).getString(EQ_PRESET, defaultValue);

        Const.EqPreset preset = Const.EqPreset.OFF;
        for (Const.EqPreset eqPreset : Const.EqPreset.values()) {
            if (eqPreset.name().equals(value)) {
                preset = eqPreset;
                break;
            }
        }

        return preset;
    }

    static void setSourceDirect(Context context, Const.SourceDirect sourceDirect) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(SOURCE_DIRECT, sourceDirect.getValue());
        editor.apply();
    }

    static Const.HeadsetHookMode getHeadsetHookMode(Context context) {
        return Const.HeadsetHookMode.fromValue(
                getPreferences(context).getInt(HEADSETHOOK_MODE, defaultHeadsetHookMode.getValue()));
    }

    /**
     * A negative value is saved as Long.MAX_VALUE, so the stored total never goes below zero. For
     * example, a sum of Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE, which is negative, and
     * Long.MAX_VALUE is stored instead.
     */
    static void setTotalPlaybackTimeBtl(Context context, long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = Long.MAX_VALUE;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(TOTAL_PLAYBACK_TIME_BTL, milliseconds);
        editor.apply();
    }

    /**
     * 400 ms when no timeout has been saved.
     */
    static int getHeadsetHookTimeout(Context context) {
        return getPreferences(context).getInt(HEADSETHOOK_TIMEOUT, 400);
    }

    /**
     * Uses the same negative-to-Long.MAX_VALUE clamp as setTotalPlaybackTimeBtl.
     */
    static void setTotalPlaybackTimeSe(Context context, long milliseconds) {
        if (milliseconds < 0) {
            milliseconds = Long.MAX_VALUE;
        }

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putLong(TOTAL_PLAYBACK_TIME_SE, milliseconds);
        editor.apply();
    }

    /**
     * -1 until savePlayItemQueryIndexAndId has stored an id.
     */
    static long getIdInPlayItemQuery(Context context) {
        return getPreferences(context).getLong(ID_IN_PLAY_ITEM_QUERY, -1);
    }

    static void setUsbPlayerMode(Context context, Const.UsbPlayerMode usbPlayerMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(USB_PLAYER_MODE, usbPlayerMode.getCode());
        editor.apply();
    }

    /**
     * -1 until savePlayItemQueryIndexAndId has stored an index.
     */
    static int getIndexInPlayItemQuery(Context context) {
        return getPreferences(context).getInt(INDEX_IN_PLAY_ITEM_QUERY, -1);
    }

    static void setVptMode(Context context, Const.VptMode vptMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(VPT_MODE, vptMode.getValue());
        editor.apply();
    }

    static Const.LdacPreferred getLdacPreferred(Context context) {
        return Const.LdacPreferred.fromValue(
                getPreferences(context).getInt(LDAC_PREFERRED, defaultLdacPreferred.getValue()));
    }

    static Const.LdacQuality getLdacQuality(Context context) {
        return Const.LdacQuality.fromValue(
                getPreferences(context).getInt(LDAC_QUALITY, defaultLdacQuality.getValue()));
    }
}
