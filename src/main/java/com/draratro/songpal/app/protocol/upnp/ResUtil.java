/*
 * Derives DLNA res attributes for a local media file from its MIME type. getResAttrsList
 * classifies the type with the isXxxMime checks and emits ResAttrs entries, each with a
 * protocolInfo string from buildProtocolInfo. For JPEG it reads only the image bounds to choose
 * size profiles; for other listed image types it adds a converted JPEG entry. In the DLNA fields
 * used here, CI=0 marks the content as stored and CI=1 marks a converted form.
 */
package com.draratro.songpal.app.protocol.upnp;

import android.graphics.BitmapFactory;

import com.draratro.huey.dlna.Log;
import com.draratro.huey.dlna.util.ResAttrs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResUtil {

    private static final List<String> audioTypes;
    private static final List<String> videoTypes;
    private static final List<String> imageTypes;

    static {
        audioTypes = new ArrayList<String>();
        audioTypes.add("audio/mpeg");
        audioTypes.add("audio/mp4");
        audioTypes.add("audio/3gpp");
        audioTypes.add("audio/wav");
        audioTypes.add("audio/x-ms-wma");
        audioTypes.add("audio/amr");
        audioTypes.add("audio/amr-wb");
        audioTypes.add("application/ogg");
        audioTypes.add("audio/aac");
        audioTypes.add("audio/midi");
        audioTypes.add("audio/sp_midi");
        audioTypes.add("audio/imelody");
        audioTypes.add("audio/x-mpegurl");
        audioTypes.add("audio/x-scpls");
        audioTypes.add("application/vnd.ms-wpl");

        videoTypes = new ArrayList<String>();
        videoTypes.add("video/mp4");
        videoTypes.add("video/3gpp");
        videoTypes.add("video/x-ms-wmv");
        videoTypes.add("video/vnd.sony.mnv");
        videoTypes.add("video/3gpp2");
        videoTypes.add("video/x-ms-asf");
        videoTypes.add("application/vnd.ms-wpl");

        imageTypes = new ArrayList<String>();
        imageTypes.add("image/jpeg");
        imageTypes.add("image/png");
        imageTypes.add("image/gif");
        imageTypes.add("image/x-ms-bmp");
        imageTypes.add("image/vnd.wap.wbmp");
    }

    /**
     * Builds http-get:*:<mime>:[DLNA.ORG_PN=<profile>;]DLNA.ORG_OP=<op>;DLNA.ORG_CI=<ci>. For
     * example, (audio/mpeg, MP3, 0) gives
     * http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0. A null or empty profile
     * omits PN, and a null or empty index becomes 0. mimeType must be non-null because the
     * audio/L16 check calls a method on it.
     */
    public static String buildProtocolInfo(final String mimeType,
                                           final String profileName,
                                           final String conversionIndex) {
        final StringBuffer protocolInfo = new StringBuffer();
        protocolInfo.append("http-get");
        protocolInfo.append(":");
        protocolInfo.append("*");
        protocolInfo.append(":");
        protocolInfo.append(mimeType);
        protocolInfo.append(":");

        if (null != profileName && profileName.length() > 0) {
            protocolInfo.append("DLNA.ORG_PN=").append(profileName).append(";");
        }

        // OP=01 advertises byte-range seeking; audio/L16 gets 00, meaning no seek operations.
        if (mimeType.equalsIgnoreCase("audio/L16")) {
            protocolInfo.append("DLNA.ORG_OP=").append("00");
        } else {
            protocolInfo.append("DLNA.ORG_OP=").append("01");
        }

        protocolInfo.append(";");
        if (null != conversionIndex && conversionIndex.length() > 0) {
            protocolInfo.append("DLNA.ORG_CI=").append(conversionIndex);
        } else {
            protocolInfo.append("DLNA.ORG_CI=").append("0");
        }

        return protocolInfo.toString();
    }

    /**
     * The list is empty for null or for types that none of the checks accept. application/ogg and
     * application/vnd.ms-wpl take the audio path. Only the JPEG case reads filePath.
     */
    public static List<ResAttrs> getResAttrsList(final String filePath,
                                                 final String mimeType) {
        List<ResAttrs> resAttrsList = new ArrayList<ResAttrs>();

        if (ResUtil.isAudioMime(mimeType)) {

            // Matches ignore case, so AUDIO/MPEG also gets the MP3 profile. Other audio types get
            // no PN field.
            if (mimeType.equalsIgnoreCase("audio/mpeg")) {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "MP3", "0"),
                        null));
            } else if (mimeType.equalsIgnoreCase("audio/mp4")) {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "AAC_ISO_320", "0"),
                        null));
            } else if (mimeType.equalsIgnoreCase("audio/3gpp")) {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "AAC_ISO_320", "0"),
                        null));
            } else {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, null, "0"),
                        null));
            }

        } else if (ResUtil.isVideoMime(mimeType)) {

            if (mimeType.equalsIgnoreCase("video/mp4")) {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "AVC_MP4_BL_CIF15_AAC_520", "0"),
                        null));
            } else if (mimeType.equalsIgnoreCase("video/3gpp")) {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "AVC_MP4_BL_CIF15_AAC_520", "0"),
                        null));
            } else {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, null, "0"),
                        null));
            }

        } else if (ResUtil.isImageMime(mimeType)) {

            if (mimeType.equalsIgnoreCase("image/jpeg")) {
                BitmapFactory.Options bitmapOptions = decodeImageBounds(filePath);

                // The tier branches run when either dimension is known. When both are -1, from a
                // failed decode or a null path, the else adds one unprofiled entry with resolution
                // -1x-1.
                if (-1 < bitmapOptions.outWidth || -1 < bitmapOptions.outHeight) {
                    // Both dimensions must fit a tier: 640x480 is JPEG_SM, 640x481 or 800x600 is
                    // JPEG_MED, and 2000x1500 is JPEG_LRG. Each tier adds its own entry with the
                    // resolution, then every smaller profile with CI 1 and no resolution, so
                    // 800x600 also offers JPEG_SM.
                    if (bitmapOptions.outWidth <= 640 && bitmapOptions.outHeight <= 480) {
                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_SM", "0"),
                                formatResolution(bitmapOptions.outWidth, bitmapOptions.outHeight)));
                    } else if (bitmapOptions.outWidth <= 1024 && bitmapOptions.outHeight <= 768) {
                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_MED", "0"),
                                formatResolution(bitmapOptions.outWidth, bitmapOptions.outHeight)));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_SM", "1"),
                                null));
                    } else if (bitmapOptions.outWidth <= 4096 && bitmapOptions.outHeight <= 4096) {
                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_LRG", "0"),
                                formatResolution(bitmapOptions.outWidth, bitmapOptions.outHeight)));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_MED", "1"),
                                null));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_SM", "1"),
                                null));
                    } else {
                        // Beyond 4096 in either dimension, the original gets no profile and all
                        // three sizes are offered as conversions.
                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, null, "0"),
                                formatResolution(bitmapOptions.outWidth, bitmapOptions.outHeight)));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_LRG", "1"),
                                null));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_MED", "1"),
                                null));

                        resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, "JPEG_SM", "1"),
                                null));
                    }
                } else {
                    resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, null, "0"),
                            formatResolution(bitmapOptions.outWidth, bitmapOptions.outHeight)));
                    Log.w("Huey", "outWidth and outHeight are negative values...");
                }
            } else {
                resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo(mimeType, null, "0"), null));
                if (mimeType.equalsIgnoreCase("image/x-ms-bmp")) {
                    resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo("image/bmp", null, "0"), null));
                }

                if (isKnownImageMime(mimeType)) {
                    resAttrsList.add(new ResAttrs(ResUtil.buildProtocolInfo("image/jpeg", null, "1"), null));
                }
            }
        }

        return resAttrsList;
    }

    private static String formatResolution(final int outWidth, final int outHeight) {
        return outWidth + "x" + outHeight;
    }

    /**
     * inJustDecodeBounds makes decodeFile fill in only outWidth and outHeight without decoding
     * pixels. Presetting both to -1 keeps that value when filePath is null and decoding is
     * skipped.
     */
    private static BitmapFactory.Options decodeImageBounds(final String filePath) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;

        bitmapOptions.outWidth = -1;
        bitmapOptions.outHeight = -1;
        if (null != filePath) {
            BitmapFactory.decodeFile(filePath, bitmapOptions);
        }

        return bitmapOptions;
    }

    /**
     * Lowercases with the default locale, then accepts the audio prefix or either of the two
     * application types counted as audio.
     */
    public static final boolean isAudioMime(String mime) {
        return mime != null && (mime.toLowerCase(Locale.getDefault()).startsWith("audio") ||
                mime.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/ogg") ||
                mime.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/vnd.ms-wpl"));
    }

    public static final boolean isImageMime(String mime) {
        return mime != null && mime.toLowerCase(Locale.getDefault()).startsWith("image");
    }

    public static final boolean isKnownImageMime(String mime) {
        return isImageMime(mime) && imageTypes.contains(mime.toLowerCase(Locale.getDefault()));
    }

    public static final boolean isVideoMime(String mime) {
        return mime != null && mime.toLowerCase(Locale.getDefault()).startsWith("video");
    }


}
