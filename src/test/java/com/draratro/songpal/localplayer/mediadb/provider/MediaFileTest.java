package com.draratro.songpal.localplayer.mediadb.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The file-name rules the scanner sorts files by: which files are audio, images or playlists, and
 * the names a track gets when its tags give none.
 */
public class MediaFileTest {

    @Test
    public void extensionsDecideKindFormatAndMimeTypeWhateverTheirCase() {
        assertTrue(MediaFile.isAudioFile("/m/a/Song.FLAC"));
        assertEquals(MediaFile.Format.FLAC, MediaFile.getFormat("/m/a/Song.FLAC"));
        assertEquals("audio/flac", MediaFile.getMimeType("/m/a/song.flac"));
        assertEquals(MediaFile.Format.WMA, MediaFile.getFormat("x.wma"));
        assertTrue(MediaFile.isImageFile("/m/a/cover.JPG"));
        assertFalse(MediaFile.isAudioFile("/m/a/cover.jpg"));
        assertTrue(MediaFile.isPlaylistFile("/m/list.m3u"));
        // M3U8 has a file type of its own and is not taken as a playlist file.
        assertFalse(MediaFile.isPlaylistFile("/m/list.m3u8"));
    }

    @Test
    public void unknownOrMissingExtensionsAreNothing() {
        assertEquals(MediaFile.Format.UNKNOWN, MediaFile.getFormat("/m/a/notes.txt"));
        assertNull(MediaFile.getMimeType("/m/a/notes"));
        assertFalse(MediaFile.isAudioFile("/m/a.flac/notes"));
        assertEquals(MediaFile.Format.UNKNOWN, MediaFile.Format.fromCode(55));
        assertEquals(MediaFile.Codec.UNKNOWN, MediaFile.Codec.fromCode(-7));
    }

    @Test
    public void namesComeFromThePath() {
        assertEquals("song", MediaFile.getBaseName("/m/a/song.flac"));
        assertEquals("a.b", MediaFile.getBaseName("a.b.c"));
        assertEquals(".hidden", MediaFile.getBaseName("/m/.hidden"));
        assertEquals("song.flac", MediaFile.getDisplayName("/m/a/song.flac"));
    }
}
