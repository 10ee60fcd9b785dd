package com.draratro.huey.dlna.config;

/**
 * HueyConfig class is configuration class for Huey library.
 */
public class HueyConfig {

    /**
     * true if audio transcoding is enabled. false otherwise.
     */
    public static final boolean DMS_AUDIO_TRANSCODING_ENABLED = false;

    /**
     * Format of date information appeared in ContentDirectoy Service
     */
    public static final int DMS_CDS_DATE_STRING_FORMAT = 0;

    /**
     * Type of date information appeared in photo Container metadata of ContentDirecotry Service.
     */
    public static final int DMS_CDS_PHOTO_DATES_TYPE = 3;

    /**
     * true if album art for music contents is supported. false otherwise.
     */
    public static final boolean DMS_CDS_MUSIC_ALBUM_ART_ENABLED = true;

    /**
     * Type of date information appeared in video Container metadata of ContentDirecotry Service.
     */
    public static final int DMS_CDS_VIDEO_DATES_TYPE = 2;

    /**
     * name of JNI library.
     */
    public static final String JNI_LIB_NAME = "huey";
}
