/*
 * Maps setting item titles, given as display text, to icon drawables and to description or summary
 * strings, all read through the application context from SongPal. Most lookups go through
 * findIndexByTitle, which compares the title against the string of each row in resourceIdTable and
 * returns the matching row position; the description methods then switch on that position. The
 * public variants build on each other: getDescription supplies false flags,
 * getDescriptionWithFlags adds an empty item title, and the summary and status methods handle a
 * few positions themselves before falling back to getDescriptionForItem. One case also reads the
 * current tree item held by the SettingsProvider singleton.
 */
package com.draratro.songpal.app.view.functions.devicesetting.info;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;

/**
 * Utility class of getting resource id, text of settings
 */
public class SettingsResourceUtils {

    /**
     * Rows of a string resource id and a number. findIndexByTitle returns a row's position, and
     * the switch statements below test that position, so inserting, removing or reordering rows
     * shifts the description that every later title receives.
     */
    private static final int[][] resourceIdTable;

    static {
        // For example, a title equal to the text of R.string.dd sits at position 19 and is handled
        // together with position 2 in getDescriptionForItem.
        resourceIdTable = new int[][]{
                {R.string.Yd, 0},
                {R.string.ce, 1},
                {R.string.sd, 2},
                {R.string.t1, 3},
                {R.string.hd, 4},
                {R.string.jd, 5},
                {R.string.Zj, 6},
                {R.string.ei, 7},
                {R.string.de, 8},
                {R.string.Zd, 9},
                {R.string.hc, 10},
                {R.string.Wb, 11},
                {R.string.Sb, 12},
                {R.string.Qb, 13},
                {R.string.cc, 14},
                {R.string.ec, 15},
                {R.string.Ob, 16},
                {R.string.Ub, 17},
                {R.string.xd, 18},
                {R.string.dd, 19},
                {R.string.id, 4},
                {R.string.Mh, 21},
                {R.string.rc, 22},
        };
    }

    /**
     * These five getters resolve a fixed string on every call and keep no cached state.
     */
    public static String getSettingsTitle() {
        return SongPal.getContext().getString(R.string.li);
    }

    public static String getSoundSettingsTitle() {
        return SongPal.getContext().getString(R.string.og);
    }

    public static String getSoundSettingsSummary() {
        return SongPal.getContext().getString(R.string.pg);
    }

    public static String getPowerSettingsTitle() {
        return SongPal.getContext().getString(R.string.Lb);
    }

    public static String getSystemSettingsTitle() {
        return SongPal.getContext().getString(R.string.qg);
    }

    /**
     * Gets the icon resource of the specified setting item title
     *
     * @param settingItemTitle setting item title
     * @return the icon resource id
     */
    public static int getIconResId(String settingItemTitle) {
        // Titles are compared with exact, case-sensitive equals against strings resolved on each
        // call. A null title throws NullPointerException here, and a title that matches no branch
        // falls through to the same drawable as this first branch.
        if (settingItemTitle.equals(SongPal.getContext().getString(R.string.x3))) {
            return R.drawable.D2;
        } else if (settingItemTitle.equals(SongPal.getContext().getString(R.string.v3))
                || settingItemTitle.equals(SongPal.getContext().getString(R.string.fe))
                || settingItemTitle.equals(SongPal.getContext().getString(R.string.ng))
                || settingItemTitle.equals(SongPal.getContext().getString(R.string.je))
                || settingItemTitle.equals("Sound Settings")
                || settingItemTitle.equals(SongPal.getContext().getString(R.string.fe))) {
            // Several titles share this icon, including the literal text Sound Settings, which
            // matches regardless of the strings the resources hold.
            return R.drawable.F2;
        } else if (settingItemTitle.equals(SongPal.getContext().getString(R.string.w3))) {
            return R.drawable.G2;
        } else if (settingItemTitle.equals(SongPal.getContext().getString(R.string.p3))) {
            return R.drawable.B2;
        } else if (settingItemTitle.equals(SongPal.getContext().getString(R.string.u3))) {
            return R.drawable.E2;
        } else if (settingItemTitle.equals(SongPal.getContext().getString(R.string.q3))) {
            return R.drawable.C2;
        } else {
            return R.drawable.D2;
        }
    }

    /**
     * Gets description of the specified setting item title
     *
     * @param settingItemTitle setting item title
     * @return description
     */
    public static String getDescription(final String settingItemTitle) {
        // Passes false for both flags, so positions 2 and 19 always resolve to R.string.bd through
        // this method.
        return getDescriptionWithFlags(settingItemTitle, false, false);
    }

    public static String getDescriptionWithFlags(final String settingItemTitle, boolean isOsuSoFound, boolean isWolOptionAvailable) {
        // An empty item title never equals the ULT FIELD 7 literal, so positions 18 and 22 return
        // R.string.Lg through this path.
        return getDescriptionForItem(settingItemTitle, isOsuSoFound, isWolOptionAvailable, "");
    }

    public static String getDescriptionForItem(final String settingItemTitle, boolean isOsuSoFound, boolean isWolOptionAvailable, String itemTitle) {
        // An unknown title gives -1. Both -1 and any position without a case, such as 9, reach the
        // null return at the end, so callers must handle null.
        final int index = findIndexByTitle(settingItemTitle);
        switch (index) {
            case 0:
                return SongPal.getContext().getString(R.string.Zc);
            case 1:
                // Reads shared state, the current tree item of the SettingsProvider singleton. A
                // two-line text is built only when that item exists and its display type is
                // X_MOBILE_DEVICE_SOUND_DIRECTORY; otherwise, including when there is no tree
                // item, R.string.ad is used.
                if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getDisplayType().equals(TreeItem.DisplayType.X_MOBILE_DEVICE_SOUND_DIRECTORY)) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(SongPal.getContext().getString(R.string.Jb));
                    builder.append("\n");
                    builder.append(SongPal.getContext().getString(R.string.Lb));
                    return builder.toString();
                } else {
                    return SongPal.getContext().getString(R.string.ad);
                }

            case 2:
            case 19: {
                // Either flag being true selects R.string.cd. For example, isOsuSoFound false and
                // isWolOptionAvailable true still gives cd, and only both false gives bd.
                if (isOsuSoFound || isWolOptionAvailable) {
                    return SongPal.getContext().getString(R.string.cd);
                } else {
                    return SongPal.getContext().getString(R.string.bd);
                }
            }
            case 3:
                return SongPal.getContext().getString(R.string.Yc);
            case 4:
            case 20:
                return SongPal.getContext().getString(R.string.Xc);
            case 5:
                return SongPal.getContext().getString(R.string.md);
            case 6:
                return SongPal.getContext().getString(R.string.ak);
            case 7: {
                // Three strings are joined by newlines with no trailing newline, which gives a
                // three-line description.
                StringBuilder builder = new StringBuilder();
                builder.append(SongPal.getContext().getString(R.string.fi));
                builder.append("\n");
                builder.append(SongPal.getContext().getString(R.string.hi));
                builder.append("\n");
                builder.append(SongPal.getContext().getString(R.string.gi));
                return builder.toString();
            }
            case 8:
                return SongPal.getContext().getString(R.string.ee);
            case 10:
                return SongPal.getContext().getString(R.string.ic);
            case 11:
                return SongPal.getContext().getString(R.string.Xb);
            case 12:
                return SongPal.getContext().getString(R.string.Tb);
            case 13:
                return SongPal.getContext().getString(R.string.Rb);
            case 14:
                return SongPal.getContext().getString(R.string.dc);
            case 15:
                return SongPal.getContext().getString(R.string.fc);
            case 16:
                return SongPal.getContext().getString(R.string.Pb);
            case 17:
                return SongPal.getContext().getString(R.string.Vb);
            case 18:
            case 22: {
                // equals is called on the constant, so a null itemTitle is allowed and simply
                // falls through to R.string.Lg.
                if ("ULT FIELD 7".equals(itemTitle)) {
                    return SongPal.getContext().getString(R.string.K9);
                }
                Context context = SongPal.getContext();
                return context.getString(R.string.Lg);
            }
            case 21:
                return SongPal.getContext().getString(R.string.Jh);

        }

        return null;

    }

    public static String getSummaryOrDescription(final String settingItemTitle, boolean isOsuSoFound, boolean isWolOptionAvailable) {
        // Positions 8 and 9 get the sound settings summary instead of a description, which also
        // gives position 9 a non-null result. Every other title, including unknown ones, goes to
        // getDescriptionWithFlags and may return null.
        final int index = findIndexByTitle(settingItemTitle);
        switch (index) {
            case 8:
            case 9:
                return getSoundSettingsSummary();
            default:
                return getDescriptionWithFlags(settingItemTitle, isOsuSoFound, isWolOptionAvailable);
        }
    }

    public static String getSummaryOrDescriptionForItem(final String settingItemTitle, boolean isOsuSoFound, boolean isWolOptionAvailable, String itemTitle) {
        final int index = findIndexByTitle(settingItemTitle);
        // Routes the same way as getSummaryOrDescription, except that positions 8 and 9 return the
        // sound settings title rather than its summary. The item title is passed on so the ULT
        // FIELD 7 case can apply.
        switch (index) {
            case 8:
            case 9:
                return getSoundSettingsTitle();
            default:
                return getDescriptionForItem(settingItemTitle, isOsuSoFound, isWolOptionAvailable, itemTitle);
        }
    }

    /**
     * Gets the status description of the specified setting item title.
     *
     * @param settingItemTitle setting item title
     * @return status description
     */
    public static String getStatusDescription(final String settingItemTitle, boolean isOsuRunning, boolean isOsuInstalled, boolean isWolOptionAvailable, boolean isPowerSettingsAvailable, boolean isSystemSettingsAvailable) {
        // isOsuInstalled, not isOsuRunning, is what gets passed on as the description flag in
        // every branch.
        final int index = findIndexByTitle(settingItemTitle);
        switch (index) {
            case 1:
                // Checks run in order: power and system availability together first, then
                // isOsuRunning. For example, position 1 with power available, system unavailable
                // and isOsuRunning false returns the power settings title.
                if (isPowerSettingsAvailable && isSystemSettingsAvailable) {
                    return getDescriptionWithFlags(settingItemTitle, isOsuInstalled, isWolOptionAvailable);
                } else if (isOsuRunning) {
                    return getSoundSettingsSummary();
                } else {
                    return getPowerSettingsTitle();
                }

            case 8:
            case 9:
                // Here the same first condition yields the system settings title, and the
                // description is the last resort. At position 9 that fallback returns null,
                // because getDescriptionForItem has no case for 9.
                if (isPowerSettingsAvailable && isSystemSettingsAvailable) {
                    return getSystemSettingsTitle();
                } else if (isOsuRunning) {
                    return getSoundSettingsSummary();
                } else {
                    return getDescriptionWithFlags(settingItemTitle, isOsuInstalled, isWolOptionAvailable);
                }
            default:
                return getDescriptionWithFlags(settingItemTitle, isOsuInstalled, isWolOptionAvailable);
        }
    }

    /**
     * Linear scan that resolves every row's string on each call and stops at the first match. If
     * two rows ever resolve to the same text, only the earlier position is reachable. A null title
     * never matches and gives -1.
     */
    private static int findIndexByTitle(final String settingItemTitle) {
        int result = -1;
        for (int i = 0; i < resourceIdTable.length; i++) {
            if (SongPal.getContext().getString(resourceIdTable[i][0]).equals(settingItemTitle)) {
                result = i;
                break;
            }
        }
        return result;
    }

}
