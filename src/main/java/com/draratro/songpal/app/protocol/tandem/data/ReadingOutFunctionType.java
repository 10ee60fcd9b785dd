/*
 * Lists the reading-out functions, each pairing a title string resource with an icon drawable
 * resource.
 */
package com.draratro.songpal.app.protocol.tandem.data;

public enum ReadingOutFunctionType {
    // (title string resource, icon drawable resource)
    MAIL_READ(2131756461, 2131231165),
    MAIL_REPLY(2131756462, 2131231166);

    final int iconRes;
    final int titleRes;

    /**
     * Takes the title before the icon, matching the constant arguments, although the fields are
     * declared icon first.
     */
    ReadingOutFunctionType(int titleRes, int iconRes) {
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
