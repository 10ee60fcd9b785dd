/*
 * Holds the metadata of one playable item (ids, tags, file location and byte range, audio format
 * details, flags and optional crossfade times) and moves it between Android components as a
 * Parcel. writeToParcel writes every field in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in exactly that order, so the two must always be edited
 * together. Optional Integer fields travel as a presence int followed by the value only when
 * present. isHighResolution classifies the item from its codec, bit depth and sample rate.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.util.DeprecatedApiSupportUtil;

public class PlayItemInfo implements Parcelable {
    /**
     * Many numeric fields start at -1 and keep it until a caller assigns them; fields without an
     * initializer start at 0, false or null.
     */
    public long mediaId = -1;
    public long sourceId = -1;
    public String title;
    public String artist;
    public String album;
    public long dateAdded = -1;
    public String filePath;
    public long fileSize = -1;
    public String genre;
    public long startOffset = -1;
    public long endOffset = -1;
    public String artworkUri;
    public long position;
    public String albumArtist;
    public long contentStart = -1;
    public long contentLength = -1;
    public String lyricsPath;
    public int discNumber = -1;
    public int channelMode = -1;
    public int channelCount = -1;
    /**
     * format and codec start as UNKNOWN rather than null; isHighResolution returns false for
     * UNKNOWN through its default branch.
     */
    public MediaFile.Format format = MediaFile.Format.UNKNOWN;
    public MediaFile.Codec codec = MediaFile.Codec.UNKNOWN;
    public int channels;
    public int bitDepth = -1;
    public int sampleRate;
    public int bitrate;
    public int trackNumber = -1;
    public boolean isCompilation;
    public boolean isFavorite;
    public boolean isExplicit;
    public boolean isDrm;
    public int playCount = 0;
    /**
     * Boxed so that null can stand for an absent value; the parcel format preserves that null with
     * a flag int.
     */
    public Integer rating;
    public Integer year;
    /**
     * Row id of the item in the list it was read from (the _id of a play queue or track list row).
     */
    public long id = -1;
    public int duration = -1;
    public int startTime = -1;
    public long albumId = -1;
    public String mimeType;
    public String composerName;
    public long albumArtistId = -1;
    public long effectiveArtistId = -1;
    public long genreId = -1;
    public long composerId = -1;
    public String displayName;
    public boolean video;
    public boolean vbr;
    public Integer crossfadeFadeInStartTime;
    public Integer crossfadeFadeOutEndTime;

    public PlayItemInfo() {
    }

    /**
     * Reads each field in the same order and with the same type that writeToParcel wrote it; one
     * read out of place shifts every later read and corrupts the rest of the object.
     */
    private PlayItemInfo(final Parcel source) {
        mediaId = source.readLong();
        sourceId = source.readLong();
        title = source.readString();
        artist = source.readString();
        album = source.readString();
        dateAdded = source.readLong();
        filePath = source.readString();
        fileSize = source.readLong();
        genre = source.readString();
        startOffset = source.readLong();
        endOffset = source.readLong();
        artworkUri = source.readString();
        position = source.readLong();
        albumArtist = source.readString();
        contentStart = source.readLong();
        contentLength = source.readLong();
        lyricsPath = source.readString();
        discNumber = source.readInt();
        channelMode = source.readInt();
        channelCount = source.readInt();
        // format and codec are carried as Serializable objects and read back through the helper
        // with their expected enum class.
        format = DeprecatedApiSupportUtil.readSerializable(source, MediaFile.Format.class);
        codec = DeprecatedApiSupportUtil.readSerializable(source, MediaFile.Codec.class);
        channels = source.readInt();
        bitDepth = source.readInt();
        sampleRate = source.readInt();
        bitrate = source.readInt();
        trackNumber = source.readInt();
        // Booleans are stored as ints, so any non-zero value reads as true.
        isCompilation = source.readInt() != 0;
        isFavorite = source.readInt() != 0;
        isExplicit = source.readInt() != 0;
        isDrm = source.readInt() != 0;
        playCount = source.readInt();
        // A flag int comes first; the value int follows only when the flag is non-zero, so a null
        // written out reads back as null.
        if (source.readInt() != 0) {
            rating = source.readInt();
        } else {
            rating = null;
        }
        if (source.readInt() != 0) {
            year = source.readInt();
        } else {
            year = null;
        }
        id = source.readLong();
        duration = source.readInt();
        startTime = source.readInt();
        albumId = source.readLong();
        mimeType = source.readString();
        composerName = source.readString();
        albumArtistId = source.readLong();
        effectiveArtistId = source.readLong();
        genreId = source.readLong();
        composerId = source.readLong();
        displayName = source.readString();
        video = source.readInt() != 0;
        vbr = source.readInt() != 0;
        if (source.readInt() != 0) {
            crossfadeFadeInStartTime = source.readInt();
        } else {
            crossfadeFadeInStartTime = null;
        }
        if (source.readInt() != 0) {
            crossfadeFadeOutEndTime = source.readInt();
        } else {
            crossfadeFadeOutEndTime = null;
        }
    }

    /**
     * For example, FLAC at 16 bits and 96000 Hz passes the first clause, FLAC at 24 bits and 44100
     * Hz passes the second, and FLAC at 16 bits and 48000 Hz fails both. An unset bitDepth of -1
     * fails both clauses at any rate. DSD is always high resolution, and MQA_FLAC depends only on
     * a sample rate above 48000.
     */
    public boolean isHighResolution() {
        MediaFile.Codec codec = this.codec;
        if (codec == MediaFile.Codec.DSD) {
            return true;
        }
        if (codec == MediaFile.Codec.MQA_FLAC) {
            return sampleRate > 48000;
        }
        // Only these five codecs reach the bit depth and rate test; every other codec, UNKNOWN
        // included, returns false.
        switch (codec) {
            case PCM:
            case WMA:
            case FLAC:
            case APE:
            case ALAC:
                return (this.bitDepth >= 16 && sampleRate > 48000)
                        || (this.bitDepth > 16 && sampleRate >= 44100);
            default:
                return false;
        }
    }

    //
    // Parcelable
    //
    @Override
    public int describeContents() {
        // Returns 0, declaring no special objects such as file descriptors in the parcel.
        return 0;
    }

    /**
     * flags is ignored, and every field is written on each call, the nullable ones as a flag and
     * an optional value.
     */
    @Override
    public void writeToParcel(final Parcel dest, int flags) {

        dest.writeLong(mediaId);
        dest.writeLong(sourceId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeLong(dateAdded);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeString(genre);
        dest.writeLong(startOffset);
        dest.writeLong(endOffset);
        dest.writeString(artworkUri);
        dest.writeLong(position);
        dest.writeString(albumArtist);
        dest.writeLong(contentStart);
        dest.writeLong(contentLength);
        dest.writeString(lyricsPath);
        dest.writeInt(discNumber);
        dest.writeInt(channelMode);
        dest.writeInt(channelCount);
        dest.writeSerializable(format);
        dest.writeSerializable(codec);
        dest.writeInt(channels);
        dest.writeInt(bitDepth);
        dest.writeInt(sampleRate);
        dest.writeInt(bitrate);
        dest.writeInt(trackNumber);
        dest.writeInt(isCompilation ? 1 : 0);
        dest.writeInt(isFavorite ? 1 : 0);
        dest.writeInt(isExplicit ? 1 : 0);
        dest.writeInt(isDrm ? 1 : 0);
        dest.writeInt(playCount);
        // The presence flag goes before the value so the reader knows whether to read another int.
        dest.writeInt(rating != null ? 1 : 0);
        if (rating != null) {
            dest.writeInt(rating);
        }
        dest.writeInt(year != null ? 1 : 0);
        if (year != null) {
            dest.writeInt(year);
        }
        dest.writeLong(id);
        dest.writeInt(duration);
        dest.writeInt(startTime);
        dest.writeLong(albumId);
        dest.writeString(mimeType);
        dest.writeString(composerName);
        dest.writeLong(albumArtistId);
        dest.writeLong(effectiveArtistId);
        dest.writeLong(genreId);
        dest.writeLong(composerId);
        dest.writeString(displayName);
        dest.writeInt(video ? 1 : 0);
        dest.writeInt(vbr ? 1 : 0);
        dest.writeInt(crossfadeFadeInStartTime != null ? 1 : 0);
        if (crossfadeFadeInStartTime != null) {
            dest.writeInt(crossfadeFadeInStartTime);
        }
        dest.writeInt(crossfadeFadeOutEndTime != null ? 1 : 0);
        if (crossfadeFadeOutEndTime != null) {
            dest.writeInt(crossfadeFadeOutEndTime);
        }
    }

    /**
     * Android looks up this static field to rebuild instances; createFromParcel delegates to the
     * private constructor, and newArray returns an array of the given size whose elements are all
     * null.
     */
    public static final Parcelable.Creator<PlayItemInfo> CREATOR
            = new Parcelable.Creator<PlayItemInfo>() {
        @Override
        public PlayItemInfo createFromParcel(Parcel source) {
            return new PlayItemInfo(source);
        }

        @Override
        public PlayItemInfo[] newArray(int size) {
            return new PlayItemInfo[size];
        }
    };
}
