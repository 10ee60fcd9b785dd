/*
 * Checks the user's scan-folder list through ScanUtil against a media folder provider set up for
 * the test: two primary-storage folders are added, counted and removed, and removing a folder that
 * is no longer listed reports false.
 */
package com.draratro.songpal.localplayer.mediadb.medialib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFolderContract;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFolderProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The folders the user picks for scanning, kept by the media folder provider.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFolderTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Registers the provider under the authority of MediaFolderContract.BASE_URI, so the
        // resolver calls that ScanUtil makes reach it, and the count starts at 0.
        Robolectric.setupContentProvider(MediaFolderProvider.class,
                MediaFolderContract.BASE_URI.getAuthority());
    }

    @Test
    public void userScanFoldersAreAddedCountedAndRemoved() {
        assertEquals(0, ScanUtil.getUserScanFolderCount(context));
        assertTrue(ScanUtil.addScanFolder(context, MediaFolderContract.StorageType.PRIMARY, "Music/Jazz"));
        assertTrue(ScanUtil.addScanFolder(context, MediaFolderContract.StorageType.PRIMARY, "Music/Rock"));
        assertEquals(2, ScanUtil.getUserScanFolderCount(context));
        assertTrue(ScanUtil.removeScanFolder(context, MediaFolderContract.StorageType.PRIMARY, "Music/Jazz"));
        assertEquals(1, ScanUtil.getUserScanFolderCount(context));
        // Jazz was already removed above, so this second removal finds no row and gives false.
        assertFalse(ScanUtil.removeScanFolder(context, MediaFolderContract.StorageType.PRIMARY, "Music/Jazz"));
    }
}
