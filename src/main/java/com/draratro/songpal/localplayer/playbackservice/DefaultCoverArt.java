/*
 * Chooses the resource name of a default album-art image for a play item and resolves it to a
 * resource id. If notification mode is disabled, the plain image is used. Otherwise,
 * high-resolution items are chosen by codec, AIFF files get their own image, and other items are
 * chosen by codec, with lossy codecs bucketed by bitrate.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.localplayer.util.ResourceUtil;

class DefaultCoverArt {
    private static int getResourceId(Context context, String resName) {
        return ResourceUtil.getResourceId(context, "" + resName);
    }

    static int getCoverArtResId(Context context, PlayItemInfo info) {
        // Starting value, kept when a high-resolution item's codec is not listed in the first
        // switch.
        String resId = "miniplayer_default_album_art_chf";
        if (!Custom.NotificationMode.isEnabled()) {
            resId = "miniplayer_default_album_art";
        } else if (info.isHighResolution()) {
            switch (info.codec) {
                case FLAC:
                case MQA_FLAC:
                case ALAC:
                case PCM:
                case APE:
                    resId = "miniplayer_default_album_art_metal";
                    break;
                case DSD:
                    resId = "miniplayer_default_album_art_metal_master";
                    break;
                default:
                    break;
            }
        } else if (info.format == MediaFile.Format.AIFF) {
            resId = "miniplayer_default_album_art_ucx_s";
        } else {
            switch (info.codec) {
                case FLAC:
                case APE:
                case MQA_FLAC:
                case ALAC:
                    resId = "miniplayer_default_album_art_ucx";
                    break;
                case PCM:
                    resId = "miniplayer_default_album_art_duad";
                    break;
                case MP3:
                case AACLC:
                case HEAAC:
                case WMA:
                    // Bucket edges are inclusive. For example, 128000 gives chf, 160000 gives bhf,
                    // 192000 fails the first two tests and gives ahf, and 320000 gives jhf.
                    if (info.bitrate <= 128000) {
                        resId = "miniplayer_default_album_art_chf";
                    } else if (info.bitrate <= 160000) {
                        resId = "miniplayer_default_album_art_bhf";
                    } else if (info.bitrate <= 256000) {
                        resId = "miniplayer_default_album_art_ahf";
                    } else {
                        resId = "miniplayer_default_album_art_jhf";
                    }
                    break;
                default:
                    resId = "miniplayer_default_album_art_chf";
                    break;
            }
        }

        return getResourceId(context, resId);
    }
}
