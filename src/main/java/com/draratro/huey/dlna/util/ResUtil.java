/*
 * Builds DLNA protocolInfo strings and resource-attribute lists for a ContentDirectory item from
 * its MIME type, and sorts MIME types into audio, video and image families. generateResAttrsList
 * picks a branch with isAudio, isVideo and isImage, then chooses a DLNA profile name and calls
 * generateProtocolInfo for each entry. For JPEG only, it first reads the image bounds through
 * getImageInfo and formats them with generateResolution. The three playable-type lists are filled
 * once in the static initializer and afterwards only read by the isSupported checks. All methods
 * are static, and the lists are the only shared state.
 */
package com.draratro.huey.dlna.util;

import android.graphics.BitmapFactory;

import com.draratro.huey.dlna.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class is a utility for generating protocolInfo
 * of ContentDirectory service.
 */
public class ResUtil {

    /**
     * Tag passed to the log call in the JPEG branch when an image's size could not be read.
     */
    private static final String TAG = "Huey";

    /** List of mime types which can play on this device */
    private static final List<String> AUDIO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>(); 
    /**
     * Assigned in the static initializer below rather than at its declaration, as is the video
     * list; being final, each must be assigned exactly once there.
     */
    private static final List<String> IMAGE_PLAYABLE_MIME_TYPE_LIST;
    private static final List<String> VIDEO_PLAYABLE_MIME_TYPE_LIST;

    static {
        // The audio list already exists here because its field initializer runs before this block
        // in textual order. Every entry in all three lists is lowercase, because the isSupported
        // checks lowercase the input before calling contains; a mixed-case entry could never
        // match.
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.AUDIO_MP3);
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.AUDIO_MP4);
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.AUDIO_3GPP);
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/wav"); 
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.AUDIO_MSWMA); 
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr"); 
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/amr-wb"); 
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/ogg");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/aac");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/midi");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/sp_midi");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/imelody");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-mpegurl");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("audio/x-scpls");
        AUDIO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");

        VIDEO_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>();
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.VIDEO_MP4);
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.VIDEO_3GPP);
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.VIDEO_MSWMV);
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/vnd.sony.mnv");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/3gpp2");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("video/x-ms-asf");
        VIDEO_PLAYABLE_MIME_TYPE_LIST.add("application/vnd.ms-wpl");

        IMAGE_PLAYABLE_MIME_TYPE_LIST = new ArrayList<String>();
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.IMAGE_JPEG);
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.IMAGE_PNG);
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add(MIME_TYPE.IMAGE_GIF);
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/x-ms-bmp");
        IMAGE_PLAYABLE_MIME_TYPE_LIST.add("image/vnd.wap.wbmp");
    }

    /**
     * Keys of the fourth, additional-info field built by generateProtocolInfo; each key is
     * followed directly by its value.
     */
    private static final String CI_PARAM = "DLNA.ORG_CI=";
    private static final String OP_PARAM = "DLNA.ORG_OP=";
    private static final String PN_PARAM = "DLNA.ORG_PN=";
    private static final String FLAGS_PARAM = "DLNA.ORG_FLAGS=";
    private static final String FLAGS_PARAM_RESERVED_DATA =             "000000000000000000000000";
    private static final String CI_PARAM_DELIM = ";";
    private static final String OP_PARAM_DELIM = ";";
    private static final String FLAGS_PARAM_DELIM = ";";
    private static final String HTTP_GET = "http-get";

    /**
     * Used as DLNA.ORG_CI values: generateResAttrsList passes 0 for the entry that describes the
     * file as stored and 1 for the extra converted profiles it offers.
     */
    public static final String BOOLEAN_TRUE = "1";
    public static final String BOOLEAN_FALSE = "0";

    /**
     * MIME types are defined below.
     */
    public static class MIME_TYPE {
        // Audio
        public static final String AUDIO_L16 = "audio/L16";
        public static final String AUDIO_3GPP = "audio/3gpp";
        public static final String AUDIO_MP3 = "audio/mpeg";
        public static final String AUDIO_MP4 = "audio/mp4";
        public static final String AUDIO_MSWMA = "audio/x-ms-wma";

        // Video
        public static final String VIDEO_3GPP = "video/3gpp";
        public static final String VIDEO_MP4 = "video/mp4";
        public static final String VIDEO_MSWMV = "video/x-ms-wmv";

        // Image
        public static final String IMAGE_BMP = "image/bmp";
        public static final String IMAGE_GIF = "image/gif";
        public static final String IMAGE_JPEG = "image/jpeg";
        public static final String IMAGE_MSBMP = "image/x-ms-bmp";
        public static final String IMAGE_PNG = "image/png";
    }

    /**
     * Audio Format profile is defined below.
     */
    public interface AUDIO_FORMAT_PROFILE {
        public static final String LPCM = "LPCM";
        public static final String MP3 = "MP3";
        public static final String MP3X = "MP3X";
        public static final String AAC_ISO_320 = "AAC_ISO_320";
        public static final String HEAAC_L2_ISO_320 = "HEAAC_L2_ISO_320";
        public static final String HEAAC_L3_ISO_320 = "HEAAC_L3_ISO_320";
        public static final String HEAACv2_L2_ISO_320 = "HEAACv2_L2_ISO_320";
        public static final String AMR_3GPP = "AMR_3GPP";
        public static final String AMR_WBplus = "AMR_WBplus";
        public static final String WMABASE = "WMABASE";
    }

    /**
     * AV Format profile is defined below.
     */
    public interface AV_FORMAT_PROFILE {
        public static final String MPEG4_P2_MP4_SP_AAC = "MPEG4_P2_MP4_SP_AAC";
        public static final String MPEG4_P2_MP4_SP_L2_AAC = "MPEG4_P2_MP4_SP_L2_AAC";
        public static final String MPEG4_P2_MP4_SP_L2_AMR = "MPEG4_P2_MP4_SP_L2_AMR";
        public static final String MPEG4_P2_MP4_SP_HEAAC = "MPEG4_P2_MP4_SP_HEAAC";
        public static final String MPEG4_P2_MP4_SP_VGA_AAC = "MPEG4_P2_MP4_SP_VGA_AAC";
        public static final String MPEG4_P2_MP4_SP_VGA_HEAAC = "MPEG4_P2_MP4_SP_VGA_HEAAC";
        public static final String MPEG4_P2_3GPP_SP_L0B_AAC = "MPEG4_P2_3GPP_SP_L0B_AAC";
        public static final String MPEG4_P2_3GPP_SP_L0B_AMR = "MPEG4_P2_3GPP_SP_L0B_AMR";
        public static final String AVC_MP4_BL_CIF15_AAC_520 = "AVC_MP4_BL_CIF15_AAC_520";
        public static final String WMVSPML_BASE = "WMVSPML_BASE";
    }

    /**
     * Image format profile is defined below.
     */
    public interface IMAGE_FORMAT_PROFILE {
        public static final String JPEG_TN = "JPEG_TN";
        public static final String JPEG_SM = "JPEG_SM";
        public static final String JPEG_MED = "JPEG_MED";
        public static final String JPEG_LRG = "JPEG_LRG";
        public static final String JPEG_SM_ICO = "JPEG_SM_ICO";
        public static final String JPEG_LRG_ICO = "JPEG_LRG_ICO";
        public static final String PNG_TN = "PNG_TN";
        public static final String PNG_LRG = "PNG_LRG";
        public static final String PNG_LRG_ICO = "PNG_LRG_ICO";
        public static final String PNG_SM_ICO = "PNG_SM_ICO";
        public static final String GIF_LRG = "GIF_LRG";
        public static final String INVALID = "";
    }

    /**
     * Generate protocol information which is defined in
     * ConnectionManager service template.
     *
     * @return protocol information is described below.
     * <protocol>:<network>:<content-format>:<additional-info>
     */
    public static String generateProtocolInfo(String mimeType,
        String profileName, String conversionIndicator) {

        // Example: audio/mpeg, MP3 and "0" give
        // http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0.
        StringBuffer sb = new StringBuffer();

        // append protocol
        sb.append(HTTP_GET); // http-get
        sb.append(":");

        // append network
        sb.append("*");
        sb.append(":");

        // append content-format (MIME-Type + CD profile)
        sb.append(mimeType);
        sb.append(":");

        // additional info.
        // (DLNA.ORG_PN=PN;DLNA.ORG_OP=OP;DLNA.ORG_CI=CI)
        if (profileName != null && profileName.length() > 0) {
            sb.append(PN_PARAM);
            sb.append(profileName);
            sb.append(";");
        }

        // mimeType must not be null, since this call would throw NullPointerException. Only
        // audio/L16, in any letter case, gets operation value 00; every other type gets 01.
        if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_L16)) {
            sb.append(OP_PARAM);
            sb.append("00");
        } else {
            sb.append(OP_PARAM);
            sb.append("01");
        }
        sb.append(OP_PARAM_DELIM);
        // A null or empty indicator falls back to 0, so the CI parameter is always present and
        // always last, with no trailing delimiter.
        if (conversionIndicator != null && conversionIndicator.length() > 0) {
            sb.append(CI_PARAM);
            sb.append(conversionIndicator);
        } else {
            sb.append(CI_PARAM);
            sb.append(BOOLEAN_FALSE);
        }

        return sb.toString();
    }

    /**
     * Generate protocolinfo and resolution pairs.
     * @param path path of the content file, used to read the image size
     * @param mimeType MIME type of the content
     * @return list of protocolinfo and resolution pairs
     */
    public static List<ResAttrs> generateResAttrsList(String path, String mimeType) {

        // The list comes back empty, never null, when the type is null or belongs to none of the
        // three families, for example application/pdf.
        ArrayList<ResAttrs> resAttrsList = new ArrayList<ResAttrs>();

        // Audio is tested before video and image, so application/ogg and application/vnd.ms-wpl,
        // which isAudio also accepts, take this branch. Each audio or video type yields exactly
        // one entry, with CI 0 and no resolution.
        if (isAudio(mimeType)) {
            // AUDIO
            if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP3)) {
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, AUDIO_FORMAT_PROFILE.MP3, BOOLEAN_FALSE), null));
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_MP4)) {
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, AUDIO_FORMAT_PROFILE.AAC_ISO_320, BOOLEAN_FALSE), null));
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.AUDIO_3GPP)) {
                // audio/3gpp gets the same AAC_ISO_320 profile as audio/mp4.
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, AUDIO_FORMAT_PROFILE.AAC_ISO_320, BOOLEAN_FALSE), null));
            } else {
                // Any other audio type gets no PN parameter.
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, null, BOOLEAN_FALSE), null));
            }
        } else if (isVideo(mimeType)) {
            // VIDEO
            if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_MP4)) {
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, AV_FORMAT_PROFILE.AVC_MP4_BL_CIF15_AAC_520, BOOLEAN_FALSE), null));
            } else if (mimeType.equalsIgnoreCase(MIME_TYPE.VIDEO_3GPP)) {
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, AV_FORMAT_PROFILE.MPEG4_P2_3GPP_SP_L0B_AAC, BOOLEAN_FALSE), null));
            } else {
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, null, BOOLEAN_FALSE), null));
            }
        } else if (isImage(mimeType)) {
            // IMAGE
            if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_JPEG)) {
                // SM size = 640 x 480
                // MED size = 1024 x 768
                // LRG size = 4096 x 4096

                BitmapFactory.Options opt = getImageInfo(path);
                // getImageInfo leaves both sides at -1 when the path is null or no size could be
                // read. The sizing branches run if either side is non-negative. The boxes are
                // tested from smallest to largest, so the first box that holds both sides decides
                // the profile.
                if (opt.outWidth >= 0 || opt.outHeight >= 0) {
                    // An image that fits SM produces only its original entry, since no smaller
                    // profile exists to convert to.
                    if (opt.outWidth <= 640 && opt.outHeight <= 480) {
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, BOOLEAN_FALSE),
                            generateResolution(opt.outWidth, opt.outHeight)));
                    } else if (opt.outWidth <= 1024 && opt.outHeight <= 768) {
                        // Example: for 800x600, 800 > 640 fails the SM test but passes this one.
                        // The result is a JPEG_MED entry with resolution 800x600, followed by a
                        // JPEG_SM entry with CI=1.
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, BOOLEAN_FALSE),
                            generateResolution(opt.outWidth, opt.outHeight)));
                        // Converted renditions carry CI=1 and a null resolution. In every JPEG
                        // case, the first entry in the list is the original with its real size.
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, BOOLEAN_TRUE), null));
                    } else if (opt.outWidth <= 4096 && opt.outHeight <= 4096) {
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_LRG, BOOLEAN_FALSE),
                            generateResolution(opt.outWidth, opt.outHeight)));
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, BOOLEAN_TRUE), null));
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, BOOLEAN_TRUE), null));
                    } else {
                        // larger image
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, null, BOOLEAN_FALSE),
                            generateResolution(opt.outWidth, opt.outHeight)));
                        // Beyond 4096 on either side, the original entry gets no profile name. For
                        // example, 5000x3000 yields the unprofiled 5000x3000 entry, then LRG, MED
                        // and SM conversions in that order.
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_LRG, BOOLEAN_TRUE), null));
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_MED, BOOLEAN_TRUE), null));
                        resAttrsList.add(new ResAttrs(generateProtocolInfo(
                            mimeType, IMAGE_FORMAT_PROFILE.JPEG_SM, BOOLEAN_TRUE), null));
                    }
                } else {
                    // image size unavailable
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(
                        mimeType, null, BOOLEAN_FALSE),
                        generateResolution(opt.outWidth, opt.outHeight)));
                    // Reached only when both sides are negative. The single entry still carries
                    // the preset resolution, for example -1x-1 when the path was null.
                    Log.w(TAG, "outWidth and outHeight are negative values...");
                }
            } else {
                // For a non-JPEG image, the first entry is the file as stored, with no profile and
                // no resolution, since bounds are read only for JPEG.
                resAttrsList.add(new ResAttrs(generateProtocolInfo(
                    mimeType, null, BOOLEAN_FALSE), null));
                // image/x-ms-bmp is also advertised under image/bmp, again with CI=0.
                if (mimeType.equalsIgnoreCase(MIME_TYPE.IMAGE_MSBMP)) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(
                        MIME_TYPE.IMAGE_BMP, null, BOOLEAN_FALSE), null));
                }
                // Playable types such as image/png, image/gif or image/x-ms-bmp also get a JPEG
                // entry with CI=1. image/bmp is not in the list, so it gets only its own entry.
                // image/jpeg never reaches this branch.
                if (isSupportedImage(mimeType)) {
                    resAttrsList.add(new ResAttrs(generateProtocolInfo(
                        MIME_TYPE.IMAGE_JPEG, null, BOOLEAN_TRUE), null));
                }
            }
        }
        return resAttrsList;
    }

    /**
     * Formats the size as WIDTHxHEIGHT: 1024 and 768 give 1024x768. Negative values pass through
     * unchanged.
     */
    private static String generateResolution(int width, int height) {

        StringBuilder sb = new StringBuilder();

        sb.append(width);
        sb.append("x");
        sb.append(height);

        return sb.toString();
    }

    /**
     * Because inJustDecodeBounds is set, only the bounds are decoded and no pixel data is
     * allocated. The -1 presets remain when the path is null or the decode cannot read a size,
     * which is what the caller's non-negative test detects.
     */
    private static BitmapFactory.Options getImageInfo(String path) {

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        opt.outWidth = -1;
        opt.outHeight = -1;

        if (path != null) {
            BitmapFactory.decodeFile(path, opt);
        }

        return opt;
    }

    /**
     * Lowercases the type with the default locale before matching. Besides types with the audio
     * prefix, exactly two application types also count as audio.
     */
    public static final boolean isAudio(String mime) {
        return mime != null && (
            mime.toLowerCase(Locale.getDefault()).startsWith("audio") ||
            mime.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/ogg") ||
            mime.toLowerCase(Locale.getDefault()).equalsIgnoreCase("application/vnd.ms-wpl"));
    }

    public static final boolean isImage(String mime) {
        return mime != null && mime.toLowerCase(Locale.getDefault()).startsWith("image");
    }

    public static final boolean isVideo(String mime) {
        return mime != null && mime.toLowerCase(Locale.getDefault()).startsWith("video");
    }

    /**
     * Requires both the family test and an exact match in the list after lowercasing. For example,
     * AUDIO/MPEG matches audio/mpeg, while audio/L16 is rejected because it is absent from the
     * list.
     */
    public static final boolean isSupportedAudio(String mime) {
        return isAudio(mime) && AUDIO_PLAYABLE_MIME_TYPE_LIST.contains(
            mime.toLowerCase(Locale.getDefault()));
    }

    /**
     * generateResAttrsList calls this to decide whether a non-JPEG image also gets a JPEG
     * conversion entry.
     */
    public static final boolean isSupportedImage(String mime) {
        return isImage(mime) && IMAGE_PLAYABLE_MIME_TYPE_LIST.contains(
            mime.toLowerCase(Locale.getDefault()));
    }

    /**
     * Only inputs starting with video can pass, because isVideo is checked before the list lookup.
     */
    public static final boolean isSupportedVideo(String mime) {
        return isVideo(mime) && VIDEO_PLAYABLE_MIME_TYPE_LIST.contains(
            mime.toLowerCase(Locale.getDefault()));
    }
}
