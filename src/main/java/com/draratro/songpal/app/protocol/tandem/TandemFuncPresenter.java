/*
 * Turns a one-byte source id from the device into a display label. The nested enum maps each
 * listed id to a string resource, and any id not listed falls back to OTHER. getText resolves that
 * resource through the application context on every call, so nothing is cached.
 */
package com.draratro.songpal.app.protocol.tandem;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.devicesetting.TreeItem;
import com.draratro.songpal.app.util.Presenter;

public class TandemFuncPresenter implements Presenter {

    /**
     * Supplied by the caller but, despite its name, used by getText only as a number appended to
     * the label; the label's own resource comes from sourceId through getResId.
     */
    protected final int resId;
    protected final byte sourceId;
    protected final boolean showIndex;

    public TandemFuncPresenter(final byte sourceId, final int resId, final boolean showIndex) {
        this.sourceId = sourceId;
        this.resId = resId;
        this.showIndex = showIndex;
    }

    @Override
    public String getText() {
        if (showIndex) {
            // With showIndex set, the int resId field is concatenated directly after the label, so
            // resId 2 yields the label text followed by "2".
            return SongPal.getContext().getString(getResId()) + this.resId;
        } else {
            return SongPal.getContext().getString(getResId());
        }
    }

    /**
     * Protected and non-final, so a subclass can substitute a different resource while still
     * reusing getText.
     */
    protected int getResId() {
        return SourceIdResId.fromSourceId(this.sourceId).getResId();
    }

    /**
     * Each constant pairs a protocol source id byte with a string resource, and several ids share
     * one resource. OTHER carries 0xFF, which is (byte) -1, and is also what fromSourceId returns
     * for any unlisted id.
     */
    public enum SourceIdResId {

        // 0x00
        SMART_PHONE_APP((byte) 0x00, R.string.ob),

        // 0x01
        TUNER((byte) 0x01, R.string.Wi),

        // 0x02
        USB((byte) 0x02, R.string.aj),

        // 0x03
        SENS_ME((byte) 0x03, R.string.hk),

        // 0x04
        CD((byte) 0x04, R.string.Ci),

        // 0x05
        AUX((byte) 0x05, R.string.zi),

        // 0x06
        OE((byte) 0x06, R.string.hk),

        // 0x07
        DAB((byte) 0x07, R.string.Fi),

        // 0x08
        SIRIUS_XM((byte) 0x08, R.string.Si),

        // 0x09
        HD_RADIO((byte) 0x09, R.string.rb),

        // 0x0A
        BT_PHONE((byte) 0x0A, R.string.Bi),

        // 0x0B
        BT_AUDIO((byte) 0x0B, R.string.ob),

        // 0x0C
        USB_VIDEO((byte) 0x0C, R.string.Zi),

        // 0x0D
        I_POD((byte) 0x0D, R.string.fj),

        // 0x0E
        WALKMAN((byte) 0x0E, R.string.cj),

        // 0x0F
        OFF((byte) 0x0F, R.string.tb),

        // 0x10
        FM((byte) 0x10, R.string.Yi),

        // 0x11
        AM((byte) 0x11, R.string.Xi),

        // 0x12
        USB_DAC((byte) 0x12, R.string.Zi),

        // 0x13
        DISC((byte) 0x13, R.string.Gi),

        // 0x14
        GAME((byte) 0x14, R.string.Hi),

        // 0x15
        SAT_CATV((byte) 0x15, R.string.Pi),

        // 0x16
        VIDEO((byte) 0x16, R.string.bj),

        // 0x17
        TV((byte) 0x17, R.string.Vi),

        // 0x18
        HDMI((byte) 0x18, R.string.Ii),

        // 0x19
        ANALOG((byte) 0x19, R.string.yi),

        // 0x1A
        COAXIAL((byte) 0x1A, R.string.Di),

        // 0x1B
        OPTICAL((byte) 0x1B, R.string.Mi),

        // 0x1C
        AIR_PLAY((byte) 0x1C, R.string.nb),

        // 0x1D
        SOURCE((byte) 0x1D, R.string.Qi),

        // 0x1E
        HOME_NETWORK((byte) 0x1E, R.string.Ji),

        // 0x1F
        SPOTIFY((byte) 0x1F, R.string.Ri),

        // 0x20
        C4A((byte) 0x20, TreeItem.labelResId),

        // 0x21
        MUSIC_SERVICE((byte) 0x21, R.string.Li),

        // 0x22
        USB_A_INPUT((byte) 0x22, R.string.aj),

        // 0x23
        ALEXA((byte) 0x23, R.string.Q),

        // 0x24
        S_CAST((byte) 0x24, R.string.sb),

        // other
        OTHER((byte) 0xFF, R.string.rb);

        private final int stringResId;

        private final byte sourceId;

        SourceIdResId(final byte sourceId, final int stringId) {
            this.sourceId = sourceId;
            this.stringResId = stringId;
        }

        /**
         * Linear scan over all constants comparing signed bytes, returning the first match. For
         * example 0x10 returns FM, 0xFF matches OTHER directly, and 0x30 matches nothing and also
         * ends at OTHER.
         */
        public static SourceIdResId fromSourceId(final byte sourceId) {
            for (SourceIdResId id : values()) {
                if (id.sourceId == sourceId) return id;
            }
            return OTHER;
        }

        public int getResId() {
            return this.stringResId;
        }
    }

}
