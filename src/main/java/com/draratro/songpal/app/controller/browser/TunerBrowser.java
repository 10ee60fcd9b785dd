/*
 * Wraps one concrete file browser for a tuner band and forwards browsing, preset editing,
 * listeners and closing to it, while keeping the band type and the item the caller last selected.
 * The nested Type enum links a band code, a display name resource and a screen id, with lookups
 * from a code, a screen id or a band type. setBrowser swaps the delegate and closes the old one.
 * The forwarding methods other than browse rely on setBrowser having installed a delegate.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.player.TunerBandType;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.util.SpLog;

public class TunerBrowser implements FileBrowser<StorageItem<? extends StorageItem, ?>>, PresetEditor {

    private static final String logTag = TunerBrowser.class.getSimpleName();

    public static enum Type {
        FM(R.string.band_fm, "FM", ScreenId.FM),
        AM(R.string.band_am, "AM", ScreenId.AM),
        /**
         * MW and LW share the AM screen and SW shares the FM screen, so fromScreenId maps those
         * screens back to AM and FM only.
         */
        MW(R.string.band_mw, "MW", ScreenId.AM),
        LW(R.string.band_lw, "LW", ScreenId.AM),
        SW(R.string.band_sw, "SW", ScreenId.FM),
        SXM(R.string.band_sxm, "SXM", ScreenId.SXM),
        DAB(R.string.band_dab, "DAB", ScreenId.DAB),
        GENERIC_TUNER(R.string.tuner, "TUNER", ScreenId.TUNER),
        UNKNOWN(R.string.tuner, "unknown", ScreenId.OTHER);

        final int nameResId;
        final String code;
        final ScreenId screenId;

        Type(int nameResId, String code, ScreenId screenId) {
            this.nameResId = nameResId;
            this.code = code;
            this.screenId = screenId;
        }

        /**
         * Matches codes case-sensitively; an unmatched or null code gives UNKNOWN.
         */
        public static Type fromCode(final String code) {
            for (Type type : Type.values()) {
                if (type.code.equals(code)) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        public static Type fromScreenId(final ScreenId screenId) {
            switch (screenId) {
                case FM:
                    return FM;
                case AM:
                    return AM;
                case SXM:
                    return SXM;
                case TUNER:
                // TA and alarm screens map to the generic tuner type.
                case TA:
                case ALARM:
                    return GENERIC_TUNER;
                case DAB:
                    return DAB;
                default:
                    return UNKNOWN;
            }
        }

        public static Type fromBandType(final TunerBandType bandType) {
            // A missing band, like any band not listed below, gives the generic tuner type.
            if (bandType == null) {
                return GENERIC_TUNER;
            }
            switch (bandType) {
                case FM:
                    return FM;
                case AM:
                    return AM;
                case MW:
                    return MW;
                case LW:
                    return LW;
                case SW:
                    return SW;
                case DAB:
                    return DAB;
                default:
                    return GENERIC_TUNER;
            }
        }

        public String getCode() {
            return code;
        }

        public String getLocalizedName() {
            return SongPal.getContext().getString(nameResId);
        }

        public ScreenId getScreenId() {
            return screenId;
        }
    }

    private Type type = Type.UNKNOWN;
    private FileBrowser<? extends StorageItem<? extends StorageItem, ?>> browser;
    private StorageItem<? extends StorageItem, ?> currentItem;

    @Override
    public void cancelBrowsing() {
        browser.cancelBrowsing();
    }

    @Override
    public boolean isEditable() {
        // Preset support depends on the delegate; a delegate that is not a PresetEditor is never
        // editable.
        if (browser instanceof PresetEditor) {
            return ((PresetEditor) browser).isEditable();
        }
        return false;
    }

    @Override
    public StorageItem<? extends StorageItem, ?> getStartItem(final StartDirectory startDirectory) {
        return browser.getStartItem(startDirectory);
    }

    @Override
    public void close() {

        // The selection is cleared, but the delegate reference is kept, so isClosed still asks the
        // closed delegate.
        currentItem = null;
        browser.close();
    }

    @Override
    public void removeNotificationListener(final BrowseNotification browseNotification) {
        browser.removeNotificationListener(browseNotification);
    }

    @Override
    public void editPreset(final StorageItem storageItem, final PresetCallback presetCallback) {
        if (browser instanceof PresetEditor) {
            ((PresetEditor) browser).editPreset(storageItem, presetCallback);
        } else {
            SpLog.info(logTag, "PresetStation is not supported");
        }
    }

    @Override
    public void browse(final StorageItem item, final BrowseCallback browseCallback) {
        // The directory check comes first, so a non-directory throws even with no delegate; with
        // no delegate the call is logged and the callback is never called.
        if (!item.isDirectory()) {
            throw new IllegalArgumentException("Non directory content is not browsable: " + item.getTitle());
        }
        if (browser == null) {
            SpLog.warn(logTag, "UsbBrowser in not ready yet");
            return;
        }
        browser.browse(item, browseCallback);
    }

    public StorageItem<? extends StorageItem, ?> getCurrentItem() {
        return currentItem;
    }

    public Type getType() {
        return type;
    }

    @Override
    public void addNotificationListener(final BrowseNotification browseNotification) {

        browser.addNotificationListener(browseNotification);
    }

    @Override
    public boolean isClosed() {
        return browser.isClosed();
    }

    public void setCurrentItem(final StorageItem<? extends StorageItem, ?> item) {
        currentItem = item;
    }

    public void setBrowser(final Type type, final FileBrowser<? extends StorageItem<? extends StorageItem, ?>> fileBrowser) {
        // The delegate is replaced only when either browser is null, the classes differ or the
        // type changes; given the same class and type, the current delegate stays and the new one
        // is not used. A replaced delegate is closed first, and passing null closes the current
        // one and leaves none.
        if (browser == null || fileBrowser == null || browser.getClass() != fileBrowser.getClass() || this.type != type) {
            if (browser != null) {
                browser.close();
            }
            browser = fileBrowser;
            this.type = type;
        }
    }
}
