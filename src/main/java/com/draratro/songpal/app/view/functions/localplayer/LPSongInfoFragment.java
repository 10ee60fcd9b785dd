/*
 * Shows a read-only details page for one track, chosen by the media id given to newInstance.
 * onCreateView loads the track's TrackInfo and writes each tag and audio property into its own
 * text view. It skips empty strings and the -1 that marks a missing number. The format helpers
 * turn raw numbers into text with unit strings taken from resources, truncating to one decimal
 * place. An image view is shown only when LPUtils.isSupportedFormat accepts the bit depth and
 * sampling rate. The scroll position is saved in onSaveInstanceState and restored in
 * onViewCreated.
 */
package com.draratro.songpal.app.view.functions.localplayer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.LocalplayerSongInfoLayoutBinding;
import com.draratro.songpal.localplayer.mediadb.medialib.dbiteminfo.TrackInfo;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;

public class LPSongInfoFragment extends Fragment {
    private long mediaId;

    private LocalplayerSongInfoLayoutBinding binding;

    public static LPSongInfoFragment newInstance(final long mediaId) {
        LPSongInfoFragment fragment = new LPSongInfoFragment();
        final Bundle args = new Bundle();
        args.putLong("key_media_id", mediaId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the argument that newInstance stored.
        this.mediaId = getArguments().getLong("key_media_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.song_info_title);

        binding = LocalplayerSongInfoLayoutBinding.inflate(inflater, container, false);

        // Loaded synchronously each time the view is created, so returning from the back stack
        // reads the track again. If it is null, every field keeps the layout's own text.
        TrackInfo trackInfo = new TrackInfo.Creator(mediaId).load(getActivity());

        if (trackInfo != null && binding != null) {
            {
                String title = trackInfo.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    binding.textView18.setText(title);
                }
            }
            {
                String artist = trackInfo.getArtistName();
                if (!TextUtils.isEmpty(artist)) {
                    binding.textView3.setText(artist);
                }
            }
            {
                String albumArtist = trackInfo.getAlbumArtist();
                if (!TextUtils.isEmpty(albumArtist)) {
                    binding.textView2.setText(albumArtist);
                }
            }
            {
                String album = trackInfo.getAlbumName();
                if (!TextUtils.isEmpty(album)) {
                    binding.textView1.setText(album);
                }
            }
            {
                String genre = trackInfo.getGenreName();
                if (!TextUtils.isEmpty(genre)) {
                    binding.textView13.setText(genre);
                }
            }
            {
                // Year, track number and disc number use -1 for missing; in that case the field
                // keeps the layout's text.
                int year = trackInfo.getYear();
                if (year != -1) {
                    binding.textView14.setText(String.valueOf(year));
                }
            }
            {
                String composer = trackInfo.getComposerName();
                if (!TextUtils.isEmpty(composer)) {
                    binding.textView8.setText(composer);
                }
            }
            {
                int trackNo = trackInfo.getTrackNumber();
                if (trackNo != -1) {
                    binding.textView17.setText(String.valueOf(trackNo));
                }
            }
            {
                int diskNo = trackInfo.getDiscNumber();
                if (diskNo != -1) {
                    binding.textView9.setText(String.valueOf(diskNo));
                }
            }
            {
                int durationMsec = trackInfo.getDuration();
                // Has no guard because formatDuration turns -1 into zero, so a missing duration
                // still shows 00, the separator and 00.
                binding.textView16.setText(formatDuration(durationMsec));
            }
            {
                String path = trackInfo.getFullPath();
                if (!TextUtils.isEmpty(path)) {
                    binding.textView11.setText(path);
                    // The file name is the last path segment: "/music/a/song.flac" gives
                    // "song.flac", and the full path is shown separately.
                    File file = new File(path);
                    String fileName = file.getName();
                    binding.textView10.setText(fileName);
                }
            }
            {
                MediaFile.Codec codec = trackInfo.getCodec();
                // Any codec other than UNKNOWN is shown by its enum constant name exactly as
                // declared.
                if (codec != MediaFile.Codec.UNKNOWN) {
                    binding.textView7.setText(codec.name());
                }
            }
            {
                int bitRate = trackInfo.getBitRate();
                binding.textView5.setText(formatSeconds(bitRate));
            }
            // The sampling rate and bit depth are kept in locals because the isSupportedFormat
            // check below needs both.
            int samplingRate = trackInfo.getSamplingRate();
            binding.textView15.setText(formatFrequency(samplingRate));
            int sampleBit = trackInfo.getBitsPerSample();
            binding.textView4.setText(formatTrackNumber(sampleBit));
            {
                int size = trackInfo.getFileSize();
                binding.textView12.setText(formatFileSize(size));
            }
            {
                int channels = trackInfo.getChannelCount();
                binding.textView6.setText(formatChannels(channels));
            }

            if (LPUtils.isSupportedFormat(sampleBit, samplingRate)) {
                binding.imageView.setVisibility(View.VISIBLE);
            } else {
                binding.imageView.setVisibility(View.GONE);
            }
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // After the view has been destroyed binding is null, so nothing is saved and onViewCreated
        // falls back to 0.
        if (binding != null) {
            outState.putInt("key_scroll_y_position", binding.scrollView.getScrollY());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null && binding != null) {
            final int scrollY = savedInstanceState.getInt("key_scroll_y_position", 0);
            binding.scrollView.setScrollY(scrollY);
        }
    }

    /**
     * Example: 245000 ms is 245 s, giving "04" and "05" around the separator. %02d sets only a
     * minimum width, so 100 minutes or more print three digits, and hours are never split out.
     */
    private String formatDuration(final int durationMsec) {
        int durationSec = 0;
        if (durationMsec != -1) {
            durationSec = durationMsec / 1000;
        }
        final String min = String.format(Locale.ENGLISH, "%02d", (durationSec / 60));
        final String sec = String.format(Locale.ENGLISH, "%02d", (durationSec % 60));
        return min + getString(R.string.time_separator) + sec;
    }

    /**
     * Appends the bit unit to the value, for example 24 gives "24" plus the unit. -1 gives an
     * empty string.
     */
    private String formatTrackNumber(final int sampleBit) {
        String result = "";
        if (sampleBit != -1) {
            result = sampleBit + getString(R.string.unit_bit);
        }
        return result;
    }

    /**
     * Examples: 44100 falls in the kilo branch as 44.1; 48000 becomes 48.0, which prints "48";
     * 2822400 falls in the mega branch as 2.8224, which prints "2.8". Below 1000, including 0 and
     * negatives other than -1, the value is raised to at least 1 with the Hz unit.
     */
    private String formatFrequency(final int samplingRate) {
        String result = "";
        if (samplingRate == -1) {
            // result is empty.
        } else if (isAtLeastMega(samplingRate)) {
            final double samplingRateKHz = (double) samplingRate / 1000000L;
            final String sampleRate = getString(R.string.unit_mhz);
            result = formatFrequencyValue(samplingRateKHz, sampleRate);

        } else if (isAtLeastKilo(samplingRate)) {
            final double samplingRatekHz = (double) samplingRate / 1000L;
            final String sampleRate = getString(R.string.unit_khz);
            result = formatFrequencyValue(samplingRatekHz, sampleRate);

        } else {
            final String sampleRate = getString(R.string.unit_hz);
            final int value = Math.max(samplingRate, 1);
            result = formatFrequencyValue(value, sampleRate);
        }

        return result;
    }

    private String formatFrequencyValue(double value, String sampleRate) {
        // Going through String.valueOf keeps the decimal digits as printed, not the double's
        // binary expansion. ROUND_DOWN then truncates to one decimal, so 44.19 becomes 44.1.
        double roundDouble = new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();

        if (isWhole(roundDouble)) {
            return String.format(Locale.ENGLISH, "%d", (int) (roundDouble)) + sampleRate;
        }

        // %s on a Double prints Double.toString, for example "44.1".
        return String.format("%s", roundDouble) + sampleRate;
    }

    /**
     * Despite the method's name, it formats a bit rate. Integer division truncates: 320000 gives
     * 320 and 1411200 gives 1411. Any rate from 0 to 999 is raised to 1, and -1 gives an empty
     * string.
     */
    private String formatSeconds(final int bitRate) {
        String result = "";
        if (bitRate != -1) {
            int second = Math.max(bitRate / 1000, 1);
            result = second + getString(R.string.unit_kbps);
        }
        return result;
    }

    /**
     * 0, -1 and other negative counts fall through every branch and give an empty string.
     */
    private String formatChannels(final int channels) {
        String result = "";

        if (channels == 1) {
            result = getString(R.string.channel_mono);
        } else if (channels == 2) {
            result = getString(R.string.channel_stereo);
        } else if (channels >= 3) {
            result = getString(R.string.channel_multi);
        }

        return result;
    }

    /**
     * Uses binary divisors: 5000000 bytes is 4.768 MB, printed as "4.7", and 2048 prints "2" with
     * the KB unit. Anything from 0 to 1023 shows 1 KB. A size below -1 is replaced by
     * Integer.MAX_VALUE, which is 2047.99 MB, truncated to "2047.9". That recursion stops after
     * one step because Integer.MAX_VALUE is not invalid.
     */
    private String formatFileSize(final int size) {
        String result = "";

        if (size == -1) {
            // result is empty.
        } else if (isInvalid(size)) {
            // invalid size, use maximum size as alternative.
            return formatFileSize(Integer.MAX_VALUE);
        } else if (isAtLeastMebi(size)) {
            double mbSizeBinary = (double) size / (1024 * 1024);
            final String fileSize = getString(R.string.unit_mb);
            result = formatSizeValue(mbSizeBinary, fileSize);

        } else if (isAtLeastKibi(size)) {
            double kbSizeBinary = (double) size / 1024;
            final String fileSize = getString(R.string.unit_kb);
            result = formatSizeValue(kbSizeBinary, fileSize);

        } else {
            final String fileSize = getString(R.string.unit_kb);
            result = formatSizeValue(1, fileSize);
        }

        return result;
    }

    private String formatSizeValue(double size, String fileSize) {
        // Truncates to one decimal place the same way formatFrequencyValue does, so 4.768 becomes
        // 4.7, never 4.8.
        double roundDouble = new BigDecimal(String.valueOf(size)).setScale(1, BigDecimal.ROUND_DOWN).doubleValue();

        if (isWhole(roundDouble)) {
            return String.format(Locale.ENGLISH, "%d", (int) (roundDouble)) + fileSize;
        }

        return String.format("%s", roundDouble) + fileSize;
    }

    private static boolean isAtLeastMega(int samplingRate) {
        // The int is widened to long for the division. Negative rates fail both this check and
        // isAtLeastKilo, so they reach the Hz branch.
        return (samplingRate / 1000000L) >= 1L;
    }

    private static boolean isAtLeastKilo(int samplingRate) {
        return (samplingRate / 1000L) >= 1L;
    }

    private static boolean isAtLeastMebi(int size) {
        return size >= (1024 * 1024);
    }

    private static boolean isAtLeastKibi(int size) {
        return size >= 1024;
    }

    private static boolean isInvalid(int size) {
        // -1 is handled earlier as "missing", so only values below it count as invalid.
        return size < -1;
    }

    private static boolean isWhole(double a) {
        // Applied to values already truncated to one decimal: true for 48.0, false for 44.1.
        return (a % 1) == 0;
    }
}
