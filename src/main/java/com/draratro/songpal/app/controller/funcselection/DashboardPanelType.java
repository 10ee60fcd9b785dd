/*
 * Enumerates the kinds of panel the dashboard can show. Each kind is fixed to a display priority,
 * a list icon, a main icon, a secondary icon and a background colour. The three constructors fill
 * in whatever a constant leaves out: resource IDs default to 0, which names no resource, and the
 * colour defaults to 0, the same int as Color.TRANSPARENT. Three constants compute their colour
 * from a colour resource while the enum class initializes, so the application context must already
 * be obtainable on first use. All fields are final ints, and code in the same package reads them
 * through package-private getters.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

/**
 * Dashboardのパネル種別。
 * 各定数は優先度、アイコンのリソースID、背景色を保持する。
 */
public enum DashboardPanelType {
    /**
     * Priority 10 is shared only with LOCAL_CONTENTS_PUSH. Here the list icon and main icon
     * differ, while the secondary icon and the background fall back to 0 through the
     * three-argument constructor.
     */
    LOCAL_PLAYER (10,
            R.drawable.a_function_list_icon_smartphone,
            R.drawable.a_function_icon_smartphone),


    /**
     * Takes the two-argument constructor, so listIconResId and iconResId both hold
     * a_function_list_icon_smartphone.
     */
    LOCAL_CONTENTS_PUSH(10,
            R.drawable.a_function_list_icon_smartphone),


    /**
     * The three plugin kinds at priority 20 carry no icons, since all three IDs are 0. They set an
     * explicit Color.RED background through the full constructor.
     */
    DJ_PLUGIN(20,
            0,0, 0, Color.RED),

    QUINCY_PLUGIN(20,
            0,0,0, Color.RED),

    MDR_PLUGIN(20,
            0,0,0, Color.RED),


    /**
     * Every constant from USB to MEDIA_BOX has priority 30, so priority alone does not order them.
     * Some, such as USB, USB_VIDEO and USB_A_INPUT, hold identical values, and only the constant
     * itself tells them apart.
     */
    USB(30,
            R.drawable.a_function_list_icon_ac_usb,
            R.drawable.a_function_icon_ac_usb),


    USB_VIDEO(30,
            R.drawable.a_function_list_icon_ac_usb,
            R.drawable.a_function_icon_ac_usb),


    WALKMAN(30,
            R.drawable.a_function_list_icon_ac_wm,
            R.drawable.a_function_icon_ac_wm),


    IPHONE(30,
            R.drawable.a_function_list_icon_ac_ipod,
            R.drawable.a_function_icon_ac_ipod),


    CD(30,
            R.drawable.a_function_list_icon_ac_disc_cd,
            R.drawable.a_function_icon_ac_disc_cd),


    DISC(30,
            R.drawable.a_function_list_icon_ac_disc_dvd,
            R.drawable.a_function_icon_ac_disc_dvd),


    TUNER(30,
            R.drawable.a_function_list_icon_ac_tuner_fm,
            R.drawable.a_function_icon_ac_tuner_fm),

    /**
     * FM reuses TUNER's list and main icons exactly.
     */
    FM(30,
            R.drawable.a_function_list_icon_ac_tuner_fm,
            R.drawable.a_function_icon_ac_tuner_fm),

    AM(30,
            R.drawable.a_function_list_icon_ac_tuner_am,
            R.drawable.a_function_icon_ac_tuner_am),

   DAB(30,
            R.drawable.a_function_list_icon_ac_dab,
            R.drawable.a_function_icon_ac_dab),


    SXM(30,
            R.drawable.a_function_list_icon_ac_sxm,
            R.drawable.a_function_icon_ac_sxm),


    AUDIO_IN(30,
            R.drawable.a_function_list_icon_ac_audio_in,
            R.drawable.a_function_icon_ac_audio_in),


    USB_DAC(30,
            R.drawable.a_function_list_icon_ac_usb_audio,
            R.drawable.a_function_icon_ac_usb_audio),


    USB_A_INPUT(30,
            R.drawable.a_function_list_icon_ac_usb,
            R.drawable.a_function_icon_ac_usb),


    /** 光入力 */
    OPTICAL(30,
            R.drawable.a_function_list_icon_ac_optical,
            R.drawable.a_function_icon_ac_optical),
    TV(30,
            R.drawable.a_function_list_icon_ac_tv,
            R.drawable.a_function_icon_ac_tv),


    GAME(30,
            R.drawable.a_function_list_icon_ac_game,
            R.drawable.a_function_icon_ac_game),


    SAT_CATV(30,
            R.drawable.a_function_list_icon_ac_sat_catv,
            R.drawable.a_function_icon_ac_sat_catv),


    VIDEO(30,
            R.drawable.a_function_list_icon_ac_video,
            R.drawable.a_function_icon_ac_video),


    HDMI(30,
            R.drawable.a_function_list_icon_ac_hdmi,
            R.drawable.a_function_icon_ac_hdmi),


    /**
     * HDMI1 to HDMI4 all repeat HDMI's icons and priority.
     */
    HDMI1(30,
            R.drawable.a_function_list_icon_ac_hdmi,
            R.drawable.a_function_icon_ac_hdmi),


    HDMI2(30,
            R.drawable.a_function_list_icon_ac_hdmi,
            R.drawable.a_function_icon_ac_hdmi),


    HDMI3(30,
            R.drawable.a_function_list_icon_ac_hdmi,
            R.drawable.a_function_icon_ac_hdmi),


    HDMI4(30,
            R.drawable.a_function_list_icon_ac_hdmi,
            R.drawable.a_function_icon_ac_hdmi),


    COAXIAL(30,
            R.drawable.a_function_list_icon_ac_coaxial,
            R.drawable.a_function_icon_ac_coaxial),


    SOURCE(30,
            R.drawable.a_function_list_icon_source,
            R.drawable.a_function_icon_source),



    /** Analogタイプ */
    ANALOG(30,
            R.drawable.a_function_list_icon_ac_analog,
            R.drawable.a_function_icon_ac_analog),


    BT_PHONE(30,
            R.drawable.a_function_list_icon_ac_btphone,
            R.drawable.a_function_icon_ac_btphone),



    /**
     * Uses the two-argument constructor, so its one list icon fills both icon slots.
     */
    MEDIA_BOX(30,
            R.drawable.a_function_list_icon_ac_mediabox),


    /**
     * The only constant at priority 50; like MEDIA_BOX it has a single icon for both slots.
     */
    HOME_NETWORK(50,
            R.drawable.a_function_list_icon_ac_home_network),



    /**
     * resolveColor runs here while the enum class initializes and turns the colour resource into a
     * ColorInt. MUSIC_SERVICE and RADIKO share priority 60, no icons and this same background.
     */
    MUSIC_SERVICE(60,
            0, 0, 0,
            resolveColor(R.color.dashborad_listitem_appmode_background_color)),

    RADIKO(60,
            0, 0, 0,
            resolveColor(R.color.dashborad_listitem_appmode_background_color)),


    /**
     * Both APP_SHORTCUT kinds have priority 70. The plain one has no icons and the resolved
     * app-mode colour, while the Spotify one has icons and a colour of 0 from the three-argument
     * constructor.
     */
    APP_SHORTCUT(70,
            0, 0, 0,
            resolveColor(R.color.dashborad_listitem_appmode_background_color)),

    APP_SHORTCUT_SPOTIFY(70,
            R.drawable.a_function_list_icon_spotify, R.drawable.a_function_icon_spotify),


    /**
     * Priority 80 with no icons and a Color.RED background, like the priority-20 plugins.
     */
    EV_PLUGIN(80,
            0, 0, 0,
            Color.RED),



    /**
     * At 90, the highest priority of any constant except INVALID_TYPE at 1000.
     */
    SETTINGS(90,
            R.drawable.a_function_list_icon_settings,
            R.drawable.a_function_icon_settings),


    // 有効なタイプが得られなかった場合に使用。
    INVALID_TYPE(1000,0,0,0, Color.TRANSPARENT);



    /**
     * Stores all five values as given, with no checks, so a 0 passes straight through as "no icon"
     * or as a transparent colour.
     */
    DashboardPanelType(final int priority, final @DrawableRes int listIconResId, final @DrawableRes int iconResId, final @DrawableRes int secondaryIconResId, final @ColorInt int backgroundColor) {
        this.priority = priority;
        this.listIconResId =listIconResId;
        this.iconResId = iconResId;
        this.secondaryIconResId = secondaryIconResId;
        this.backgroundColor = backgroundColor;
    }

    /**
     * For example, USB gets listIconResId a_function_list_icon_ac_usb, iconResId
     * a_function_icon_ac_usb, a secondary icon of 0 and a colour of 0.
     */
    DashboardPanelType(final int priority, final @DrawableRes int listIconResId, final @DrawableRes int iconResId) {
        this(priority, listIconResId,  iconResId, 0,  0);
    }

    // 一覧用と通常用に同じアイコンを使う場合。
    DashboardPanelType(final int priority, final @DrawableRes int iconResId) {
        // Because the one ID fills both slots, getListIconResId and getIconResId return the same
        // value for these constants.
        this(priority, iconResId, iconResId,  0, 0);
    }


    /**
     * Returns a resolved ColorInt, not a colour resource ID; 0 means transparent.
     */
    int getBackgroundColor() {
        return this.backgroundColor;
    }

    /**
     * Returns 0 for every constant, since no constant passes a nonzero secondary icon.
     */
    int getSecondaryIconResId() {
        return secondaryIconResId;
    }

    int getIconResId() {
        return iconResId;
    }

    /**
     * Returns the raw number; no ordering is applied here.
     */
    int getPriority() {
        return priority;
    }

    int getListIconResId() {
        return listIconResId;
    }

    /**
     * 指定リソースIDから、色のColorInt表現を取得する。
     */
    private static int resolveColor(final @ColorRes int colorResId) {
        // Resolves the colour against SongPal.getAppContext(). Because three constants call this
        // from their constructor arguments, it runs during the enum's class initialization, the
        // first time any DashboardPanelType is touched.
        return ContextCompat.getColor(SongPal.getAppContext(), colorResId);
    }


    final @DrawableRes int secondaryIconResId;

    /** 表示の優先度。 */
    final int priority;

    /**
     * The main, non-list icon; it equals listIconResId for constants built with the two-argument
     * constructor.
     */
    final @DrawableRes int iconResId;

    /** 背景色(ColorInt)。 */
    final @ColorInt int backgroundColor;

    /** 一覧表示用のアイコン。 */
    final @DrawableRes int listIconResId;
}
