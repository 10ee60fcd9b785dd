/*
 * Parses a cue sheet into a sheet-level performer, title and audio file name, plus a list of
 * tracks sorted by number with start offsets in milliseconds. parse opens the file, discards a
 * given number of leading bytes, decodes the rest with the given charset and passes the lines to
 * parseContents. That method splits each line into tokens and acts on the first one. A TRACK line
 * starts an inner loop that reads the track's lines until the next TRACK, which is kept in
 * pendingLine for the outer loop. The first usable FILE entry must be an APE file, and
 * computeDurations is meant to run after a successful parse, given the total audio length.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.text.TextUtils;

import com.draratro.songpal.util.SpLog;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CueSheetParser {
    static final String TAG = CueSheetParser.class.getSimpleName();

    /**
     * Kept only so getTitle can fall back to the file's base name.
     */
    private String filePath;
    /**
     * Holds a TRACK line read by the inner loop that belongs to the next track. The outer loop
     * takes it before reading a new line.
     */
    private String pendingLine;
    private String performer;
    private String title;
    /**
     * Holds the name from the first accepted FILE command. Every later FILE name is compared
     * against it.
     */
    private String fileType;

    /**
     * Orders tracks by ascending number. Collections.sort is stable, so tracks with the same
     * number keep the order they were read in.
     */
    public class TrackComparator implements Comparator<Track> {

        @Override
        public int compare(Track o1, Track o2) {
            return Integer.compare(o1.number, o2.number);
        }
    }

    /**
     * Declared as an inner class so getPerformer can fall back to the sheet-level performer of the
     * enclosing parser.
     */
    class Track {

        private int number;
        private String title;
        /**
         * Stays at -1 until a valid INDEX 01 time is parsed, and tracks still at -1 are dropped.
         */
        private long startPosition = -1;
        private long duration;
        private String performer;
        private String indexTime;

        public int getNumber() {
            return number;
        }

        public long getDuration() {
            return duration;
        }

        /**
         * The sheet-level value is looked up at call time, so a PERFORMER line that comes after
         * the track still applies to it.
         */
        public String getPerformer() {
            if (TextUtils.isEmpty(performer)) {
                return CueSheetParser.this.getPerformer();
            }
            return this.performer;
        }

        public long getStartPosition() {
            return startPosition;
        }

        public String getTitle() {
            return title;
        }
    }

    private List<Track> tracks;

    /**
     * Cue times are minutes:seconds:frames at 75 frames per second. For example, "03:25:30" gives
     * 3*60000 + 25*1000 + 30*1000/75 = 205400 ms. The result is -1 when there are not exactly
     * three parts, a part is not numeric, seconds fall outside 0 to 59 or frames fall outside 0 to
     * 74. Decimal parts such as "1.5" are truncated.
     */
    private long parseTime(String timeString) {
      /*
       * time format  minutes:seconds:frames (frames: 1/75 sec)
       */
        String[] values = timeString.split(":", 0);
        long minuteMillis;
        long frameMillis;
        long secondMillis;

        if (values.length != 3) {
            return -1;
        }
        try {
            minuteMillis = (long) Float.parseFloat(values[0]);
            secondMillis = (long) Float.parseFloat(values[1]);
            frameMillis = (long) Float.parseFloat(values[2]);
            if (minuteMillis < 0 || secondMillis < 0 || secondMillis > 59
                    || frameMillis < 0 || frameMillis > 74) {
                return -1;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        long totalMillis = minuteMillis * 1000L * 60 + secondMillis * 1000L + frameMillis * 1000L / 75;
        return totalMillis;
    }

    /**
     * Moves the matcher to the next token. A quoted token has all its quotes removed, so `TITLE
     * "My Song"` gives My Song. For an unquoted token, the whole trimmed line after cutPosition
     * characters is taken, so `FILE x.ape WAVE` gives "x.ape WAVE". Null means there is no further
     * token.
     */
    private String extractValue(Matcher matcher, String line, int cutPosition) {
        String value = null;
        if (matcher.find()) {
            try {
                if (matcher.group(1).contains("\"")) {
                    value = matcher.group(1).replace("\"", "");
                } else {
                    value = line.trim().substring(cutPosition).trim();
                }
            }  catch (IllegalArgumentException e) {
                SpLog.error(TAG, "parse error occur message:" + e.getMessage());
                value = null;
            }
        }
        return value;
    }

    private boolean parseContents(BufferedReader reader){
        String line;
        Matcher matcher;
        String command;
        boolean ret = true;

        // A new list is made on each call, so on failure it holds only the tracks added before the
        // error.
        tracks = new ArrayList<Track>();
        try {
            while (ret) {
                // A TRACK line read ahead while parsing the previous track is handled first
                if (pendingLine != null) {
                    line = pendingLine;
                    pendingLine = null;
                } else {
                    line = reader.readLine();
                }
                if (line == null) {
                    break;
                }
                // A token is a run of characters that are not whitespace, ideographic space
                // (U+3000), a quote or a backslash. It may also contain backslash escape pairs or
                // double-quoted sections, which can be unterminated at the end of the line. This
                // keeps quoted values with spaces together as one token.
                Pattern pattern = Pattern.compile("((?:[^\\s\u3000\"\\\\]|\\\\.|\"(?:\\\\.|[^\\\\\"])*(?:\"|$))+)");
                matcher = pattern.matcher(line);
                if (!matcher.find()) {
                    continue;
                }
                // Upper-casing the first token makes the keywords case-insensitive.
                command = matcher.group(1).toUpperCase();
                Track track = null;
                switch (command) {
                    case "PERFORMER":
                        performer = extractValue(matcher, line, "PERFORMER".length());
                        break;
                    case "FILE":
                        String value = extractValue(matcher, line, "FILE".length());
                        // FILE values containing '/' are ignored: they are neither accepted nor
                        // rejected.
                        if (value == null || value.contains("/")) {
                            break;
                        }
                        // If the first accepted FILE is not APE, the whole parse fails at once. A
                        // later, different FILE name clears ret, which ends the outer loop after
                        // this line and keeps the tracks gathered so far.
                        if (fileType == null) {
                            if (MediaFile.getFormat(value) != MediaFile.Format.APE) {
                                return false;
                            }
                            fileType = value;
                        } else if (!fileType.equals(value)) {
                            ret = false;
                        }
                        break;
                    case "TITLE":
                        title = extractValue(matcher, line, "TITLE".length());
                        break;
                    case "TRACK":
                        track = new Track();
                        // The number comes from the next token with its quotes stripped and is
                        // truncated through a float parse, so "05" gives 5. If parsing fails, the
                        // number stays 0 and the track is dropped later.
                        if (matcher.find()) {
                            String stringNumber = matcher.group(1).replace("\"", "");
                            try {
                                track.number = (int)Float.parseFloat(stringNumber);
                            } catch (NumberFormatException e) {}
                        }
                        // Reads this track's lines until the next TRACK, a FILE name that does not
                        // match, or the end of input.
                        while ((line = reader.readLine()) != null) {
                            matcher = pattern.matcher(line);
                            if (!matcher.find()) {
                                continue;
                            }
                            command = matcher.group(1).toUpperCase();
                            switch (command) {
                                case "FILE":
                                    String trackFile = extractValue(matcher, line, "FILE".length());
                                    if (trackFile != null && !trackFile.contains("/")) {
                                        if (fileType == null) {
                                            if (MediaFile.getFormat(trackFile) != MediaFile.Format.APE) {
                                                return false;
                                            }
                                            fileType = trackFile;
                                        } else if (!fileType.equals(trackFile)) {
                                            ret = false;
                                            // This break leaves only the switch. The check after
                                            // the switch then ends the inner loop.
                                            break;
                                        }
                                    }
                                    break;
                                case "TITLE":
                                    track.title = extractValue(matcher, line, "TITLE".length());
                                    break;
                                case "PERFORMER":
                                    track.performer = extractValue(matcher, line, "PERFORMER".length());
                                    break;
                                case "INDEX":
                                    // Only INDEX 01, also written "1" or starting with "1.", sets
                                    // the start. Other indexes, such as 00, are ignored, and the
                                    // token after the index number is the time.
                                    if (matcher.find()
                                            && (matcher.group(1).equals("01")
                                            || matcher.group(1).equals("1")
                                            || matcher.group(1).startsWith("1."))) {
                                        if (matcher.find()) {
                                            track.indexTime = matcher.group(1).replace("\"", "");
                                            track.startPosition = parseTime(track.indexTime);
                                        }
                                    }
                                    break;
                                case "TRACK":
                                    // Stashed for the outer loop. The check below ends this inner
                                    // loop, so the line is not lost.
                                    pendingLine = line;
                                    break;
                                default:
                                    break;
                            }
                            if (pendingLine != null || !ret) {
                                break;
                            }
                        }
                        // A track is kept only with a positive number, a valid start time and no
                        // FILE mismatch.
                        if (track.number > 0 && track.startPosition >= 0 && ret) {
                            tracks.add(track);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Sorting by number lets computeDurations treat the next element's start as the end of
            // the current track.
            Collections.sort(tracks, new TrackComparator());
        } catch (IOException | IllegalArgumentException e) {
            SpLog.warn(TAG, "parse error occur");
            return false;
        }
        return true;
    }

    public String getFileType() {
        return fileType;
    }

    public String getPerformer() {
        return performer;
    }

    /**
     * Falls back to the base name of the parsed path when TITLE is missing or empty.
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return MediaFile.getBaseName(filePath);
        }
        return title;
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * The skipped bytes are read one at a time before the charset decoder sees the stream. If the
     * file is shorter than that, the extra reads just return -1.
     */
    public boolean parse(final String path, final Charset charset, final int skipBytes) {
        InputStreamReader reader = null;
        FileInputStream in = null;
        BufferedReader buffered = null;
        boolean result;

        filePath = path;
        try {
            in = new FileInputStream(path);

            for (int i = 0; i < skipBytes; i++) {
                in.read();
            }

            reader = new InputStreamReader(in, charset);
            buffered = new BufferedReader(reader);
            result = parseContents(buffered);
        } catch (IOException e) {
            SpLog.warn(TAG, "cue sheet parse error");
            result = false;
        } finally {
            try {
                // Closing the BufferedReader also closes the reader and stream it wraps, so the
                // later closes do nothing more.
                if (buffered != null) {
                    try {
                        buffered.close();
                    } catch (IOException e) {
                    }
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return result;
    }

    /**
     * Must run after a successful parse so that tracks is set and sorted. For starts of 0 and
     * 205400 with a total of 300000, the durations are 205400 and 94600. A negative result, for
     * example a total shorter than the last start, is clamped to 0.
     */
    public void computeDurations(long totalDuration) {
        for (int ii = 0; ii < tracks.size(); ii++) {
            if (ii == tracks.size() - 1) {
                tracks.get(ii).duration = totalDuration - tracks.get(ii).startPosition;
            } else {
                tracks.get(ii).duration = tracks.get(ii + 1).startPosition - tracks.get(ii).startPosition;
            }
            // correct track duration if unexpected value is set.
            if (tracks.get(ii).duration < 0) {
                tracks.get(ii).duration = 0;
            }
        }
    }
}
