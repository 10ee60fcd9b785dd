/*
 * Describes a playable source on a device and supplies the fixed lookup tables its implementations
 * return. Implementations must give the name, id, index, title, type, icon info, navigation type
 * and availability; only the title resource, media presence and direct-input flag have defaults.
 * Type maps each source kind to a home icon, a play icon and a background. IconIdInfo maps a
 * string key to a list icon and a play-home icon, and sends unmatched keys to UNKNOWN. None of the
 * nested enums holds mutable state, so the tables never change at run time.
 */
package com.draratro.songpal.app.model.device;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import com.draratro.songpal.R;

/**
 * 機器の機能ソースを抽象化したinterface。
 */
public interface FunctionSource {

    String getFunctionName();

    /**
     * The string resource of the title; 0 when the source has none and its title is the text of
     * {@link #getTitle()}.
     */
    default int getTitleResId() {
        return 0;
    }

    /** The source's id as the device names it. */
    String getId();

    /** The source's index among the sources of its type. */
    int getIndex();

    Type getType();

    IconIdInfo getIconIdInfo();

    String getTitle();

    NavigationType getNavigationType();


    boolean isAvailable();

    /**
     * Whether a disc or other medium is in the source. No source reports it: false unless the
     * source says otherwise.
     */
    default boolean hasMedia() {
        return false;
    }

    /**
     * Whether the source is an external input the device plays itself. No source reports it:
     * false unless the source says otherwise.
     */
    default boolean isDirectInput() {
        return false;
    }


    /**
     * Each constant fixes a home icon, a play icon, a colour resource and a ColorInt, depending on
     * the constructor it uses. Two icons get the default thumbnail background resource with a
     * transparent ColorInt. A single icon fills both slots, with 0 for both colour values.
     * MUSIC_SERVICE and RADIKO set all four values themselves.
     */
    enum Type {

        /**
         * Uses the two-icon constructor, giving homeIconResId a_play_home_icon_ac_usb,
         * playIconResId a_play_icon_ac_usb, backgroundColorResId
         * speaker_list_thumbnail_default_background and backgroundColor Color.TRANSPARENT.
         */
        USB(R.drawable.a_play_home_icon_ac_usb, R.drawable.a_play_icon_ac_usb),
        /**
         * USB_VIDEO and USB_A_INPUT hold exactly the same four values as USB.
         */
        USB_VIDEO(R.drawable.a_play_home_icon_ac_usb, R.drawable.a_play_icon_ac_usb),
        CD(R.drawable.a_play_home_icon_ac_disc_cd, R.drawable.a_play_icon_ac_disc_cd),
        TUNER(R.drawable.a_play_home_icon_ac_tuner_fm,  R.drawable.a_play_icon_ac_tuner_fm),
        /**
         * TA, ALARM and FM all reuse TUNER's FM icons.
         */
        TA(R.drawable.a_play_home_icon_ac_tuner_fm,  R.drawable.a_play_icon_ac_tuner_fm),
        ALARM(R.drawable.a_play_home_icon_ac_tuner_fm, R.drawable.a_play_icon_ac_tuner_fm),
        FM(R.drawable.a_play_home_icon_ac_tuner_fm, R.drawable.a_play_icon_ac_tuner_fm),
        AM(R.drawable.a_play_home_icon_ac_tuner_am, R.drawable.a_play_icon_ac_tuner_am),
        DAB(R.drawable.a_play_home_icon_ac_dab, R.drawable.a_play_icon_ac_dab),
        SXM(R.drawable.a_play_home_icon_ac_sxm, R.drawable.a_play_icon_ac_sxm),
        IPHONE(R.drawable.a_play_home_icon_ac_ipod, R.drawable.a_play_icon_ac_ipod),
        WALKMAN(R.drawable.a_play_home_icon_ac_wm, R.drawable.a_play_icon_ac_wm),
        AUDIO_IN(R.drawable.a_play_home_icon_ac_audio_in, R.drawable.a_play_icon_ac_audio_in),
        USB_DAC(R.drawable.a_play_home_icon_ac_usb_audio, R.drawable.a_play_icon_ac_usb_audio),
        USB_A_INPUT(R.drawable.a_play_home_icon_ac_usb, R.drawable.a_play_icon_ac_usb),
        OPTICAL(R.drawable.a_play_home_icon_ac_optical, R.drawable.a_play_icon_ac_optical),
        TV(R.drawable.a_play_home_icon_ac_tv, R.drawable.a_play_icon_ac_tv),
        GAME(R.drawable.a_play_home_icon_ac_game, R.drawable.a_play_icon_ac_game),
        DISC(R.drawable.a_play_home_icon_ac_disc_dvd, R.drawable.a_play_icon_ac_disc_dvd),
        SAT_CATV(R.drawable.a_play_home_icon_ac_sat_catv, R.drawable.a_play_icon_ac_sat_catv),
        VIDEO(R.drawable.a_play_home_icon_ac_video, R.drawable.a_play_icon_ac_video),
        HDMI(R.drawable.a_play_home_icon_ac_hdmi, R.drawable.a_play_icon_ac_hdmi),
        HDMI1(R.drawable.a_play_home_icon_ac_hdmi, R.drawable.a_play_icon_ac_hdmi),
        HDMI2(R.drawable.a_play_home_icon_ac_hdmi, R.drawable.a_play_icon_ac_hdmi),
        HDMI3(R.drawable.a_play_home_icon_ac_hdmi, R.drawable.a_play_icon_ac_hdmi),
        HDMI4(R.drawable.a_play_home_icon_ac_hdmi,  R.drawable.a_play_icon_ac_hdmi),
        COAXIAL(R.drawable.a_play_home_icon_ac_coaxial, R.drawable.a_play_icon_ac_coaxial),
        ANALOG(R.drawable.a_play_home_icon_ac_analog, R.drawable.a_play_icon_ac_analog),
        SOURCE(R.drawable.a_play_home_icon_source, R.drawable.a_play_icon_source),

        /**
         * BT_PHONE, TEL_INTERRUPT, SOURCE_OFF, MOBILE_LOCAL_PLAYER and OTHER all use
         * a_function_iconop_category1 in both slots. As single-icon constants, they store 0 as the
         * colour resource instead of the default thumbnail background.
         */
        BT_PHONE(R.drawable.a_function_iconop_category1),
        TEL_INTERRUPT(R.drawable.a_function_iconop_category1),


        /**
         * Borrows a function-list drawable for both its home and play icons.
         */
        MEDIA_BOX(R.drawable.a_function_list_icon_ac_mediabox),

        HOME_NETWORK(R.drawable.a_play_home_icon_ac_home_network, R.drawable.a_play_icon_ac_home_network),


        /**
         * Both icons and the colour resource are 0, with an explicit Color.RED as the ColorInt, so
         * getBackgroundColorResId returns 0 for these two.
         */
        MUSIC_SERVICE(0, 0, 0, Color.RED),
        RADIKO(0, 0, 0, Color.RED),



        BT_AUDIO(R.drawable.a_play_home_icon_ac_bt, R.drawable.a_play_icon_ac_bt),
        AIR_PLAY(R.drawable.a_play_home_icon_ac_airplay, R.drawable.a_play_icon_ac_airplay),

        SPOTIFY(R.drawable.a_play_home_icon_spotify, R.drawable.a_play_icon_spotify),


        GOOGLE_CAST(R.drawable.a_play_home_icon_wutang, R.drawable.a_play_icon_wutang),
        ALEXA(R.drawable.a_play_home_icon_alexa_small, R.drawable.a_play_icon_alexa_small),


        /**
         * Uses the same thumbnail drawable in both slots through the two-icon constructor, so it
         * still gets the default background resource.
         */
        S_CAST(R.drawable.a_play_thumbnail_default1, R.drawable.a_play_thumbnail_default1),

        SOURCE_OFF(R.drawable.a_function_iconop_category1),

        MOBILE_LOCAL_PLAYER(R.drawable.a_function_iconop_category1),
        OTHER(R.drawable.a_function_iconop_category1);


        /**
         * Both icon fields are package-private with no getter, so only code in this package reads
         * them directly.
         */
        @DrawableRes final int homeIconResId;
        @DrawableRes final int playIconResId;
        // 背景色のリソースID
        @ColorRes final int backgroundColorResId;
        // 背景色(ColorInt)
        @ColorInt final int backgroundColor;

        @SuppressWarnings("ResourceType")
        Type(final int homeIconResId, final int playIconResId, final @ColorRes int backgroundColorResId, final @ColorInt int backgroundColor) {
            this.homeIconResId = homeIconResId;
            this.playIconResId = playIconResId;
            this.backgroundColorResId = backgroundColorResId;
            this.backgroundColor = backgroundColor;
        }

        @SuppressWarnings("ResourceType")
        Type(final int homeIconResId, final int playIconResId) {
            // Every two-icon constant ends up with a colour resource set but a ColorInt of 0.
            this(
                    homeIconResId,
                    playIconResId,
                    R.color.speaker_list_thumbnail_default_background,
                    Color.TRANSPARENT);
        }

        // 背景色なしで、両方に同じアイコンを使う。
        Type(final int iconResId) {
            // Passes 0 as the colour resource, which names no resource, and 0 as the ColorInt,
            // equal to Color.TRANSPARENT.
            this(iconResId, iconResId, 0, 0);
        }

        /**
         * Type's only accessor. It returns a resource ID, not a resolved colour, and the value is
         * 0 for the single-icon constants, MUSIC_SERVICE and RADIKO.
         */
        public int getBackgroundColorResId() {
            return this.backgroundColorResId;
        }

    }


    /**
     * Carries no fields; its four constants differ only by identity.
     */
    enum NavigationType {
        PLAYER_ONLY,

        BROWSER_TO_PLAYER,


        PLAYER_TO_BROWSER,

        UNDEFINED
    }






    /**
     * Maps a lowercase string key to a function-list icon and a play-home icon. Many kinds borrow
     * another kind's play-home icon: BD_RECORDER, for example, shows the video icon on the
     * play-home screen.
     */
    enum IconIdInfo {

        GAME("game", R.drawable.a_function_list_icon_ac_game, R.drawable.a_play_home_icon_ac_game),
        MEDIA_BOX("media_box", R.drawable.a_function_list_icon_ac_mediabox, R.drawable.a_play_home_icon_ac_video),
        /**
         * BD_DVD, SACD_CD, BD_PLAYER, DVD_PLAYER and BD_MEGA_CHANGER all share the CD play-home
         * icon; BD_DVD and BD_PLAYER share a list icon as well.
         */
        BD_DVD("bd_dvd", R.drawable.a_function_list_icon_ac_disc_bd,R.drawable.a_play_home_icon_ac_disc_cd),
        SAT_CATV("sat_catv", R.drawable.a_function_list_icon_ac_sat_catv,R.drawable.a_play_home_icon_ac_sat_catv),
        VIDEO("video",R.drawable.a_function_list_icon_ac_video,R.drawable.a_play_home_icon_ac_video),
        TV("tv",R.drawable.a_function_list_icon_ac_tv,R.drawable.a_play_home_icon_ac_tv),
        AUX("aux",R.drawable.a_function_list_icon_ac_audio_in,R.drawable.a_play_home_icon_ac_audio_in),
        /**
         * The key "sa_cd_cd" is not the constant name in lower case, so fromKey needs the key
         * string exactly as written here.
         */
        SACD_CD("sa_cd_cd",R.drawable.a_function_list_icon_ac_disc_cd,R.drawable.a_play_home_icon_ac_disc_cd),
        BD_PLAYER("bd_player",R.drawable.a_function_list_icon_ac_disc_bd,R.drawable.a_play_home_icon_ac_disc_cd),
        DVD_PLAYER("dvd_player",R.drawable.a_function_list_icon_ac_disc_dvd,R.drawable.a_play_home_icon_ac_disc_cd),

        BD_RECORDER("bd_recorder",R.drawable.a_function_list_icon_ac_disc_bd_recorder,R.drawable.a_play_home_icon_ac_video),
        BD_MEGA_CHANGER("bd_mega_changer",R.drawable.a_function_list_icon_ac_disc_bdmega,R.drawable.a_play_home_icon_ac_disc_cd),
        CASSETTE_TAPE_PLAYER("cassette_tape_player",R.drawable.a_function_list_icon_ac_tape,R.drawable.a_play_home_icon_ac_video),
        /**
         * CAMERA, CAMCORDER, TURNTABLE, PC, TABLET and PROJECTOR use their list icon as the
         * play-home icon too.
         */
        CAMERA("camera", R.drawable.a_function_list_icon_ac_camera, R.drawable.a_function_list_icon_ac_camera),
        CAMCORDER("camcorder", R.drawable.a_function_list_icon_ac_camcorder,R.drawable.a_function_list_icon_ac_camcorder),
        TUNER("tuner", R.drawable.a_function_list_icon_ac_tuner, R.drawable.a_play_home_icon_ac_video),
        TURNTABLE("turntable", R.drawable.a_function_list_icon_ac_turntable,R.drawable.a_function_list_icon_ac_turntable),

        PC("pc", R.drawable.a_function_list_icon_ac_pc,R.drawable.a_function_list_icon_ac_pc),
        TABLET("tablet",R.drawable.a_function_list_icon_ac_tablet,R.drawable.a_function_list_icon_ac_tablet),
        WALKMAN("walkman", R.drawable.a_function_list_icon_ac_wm,R.drawable.a_play_home_icon_ac_wm),

        MEDIA_PLAYER("media_player",R.drawable.a_function_list_icon_ac_usb,R.drawable.a_play_home_icon_ac_usb),
        PROJECTOR("projector",R.drawable.a_function_list_icon_ac_projector,R.drawable.a_function_list_icon_ac_projector),
        /**
         * NAS shows the SAT/CATV play-home icon.
         */
        NAS("nas", R.drawable.a_function_list_icon_ac_nas,R.drawable.a_play_home_icon_ac_sat_catv),

        // キーに一致しない場合に使用。
        UNKNOWN(null, 0, 0);


        /**
         * Null only for UNKNOWN, which keeps it out of every fromKey match.
         */
        private final String key;
        @DrawableRes private final int listIconResId;
        @DrawableRes private final int playHomeIconResId;


        IconIdInfo(final String key, @DrawableRes final int listIconResId, @DrawableRes final int playHomeIconResId) {
            this.key = key;
            this.listIconResId = listIconResId;
            this.playHomeIconResId = playHomeIconResId;
        }



        /**
         * キーに一致する定数を返す。一致しなければUNKNOWN。
         */
        public static IconIdInfo fromKey(final String iconId) {
            // Scans a fresh values() array in declaration order. Matching is exact and
            // case-sensitive: fromKey("tv") gives TV, but "TV" or " tv" gives UNKNOWN.
            for (IconIdInfo iconInfo : values()) {
                // The null check skips UNKNOWN, and a null iconId never equals a non-null key, so
                // a null input also ends at UNKNOWN. All keys are distinct, so at most one
                // constant can match.
                if (iconInfo.key != null && iconInfo.key.equals(iconId)) {
                    return iconInfo;
                }
            }
            return UNKNOWN;
        }


         /**
          * Returns 0 for UNKNOWN.
          */
         public int getPlayHomeIconResId() {
             return playHomeIconResId;
         }

         /**
          * Returns null for UNKNOWN.
          */
         public String getKey() {
             return key;
         }

         /**
          * Returns 0 for UNKNOWN.
          */
         public int getListIconResId() {
             return listIconResId;
         }

    }

}
