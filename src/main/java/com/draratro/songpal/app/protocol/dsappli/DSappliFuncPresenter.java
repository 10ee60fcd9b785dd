/*
 * Turns a function type into its display label. The type's byte value is matched against a fixed
 * table of codes to pick a string resource id, and getText loads that string through the
 * application instance.
 */
package com.draratro.songpal.app.protocol.dsappli;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.dsappli.param.FunctionType;

public class DSappliFuncPresenter implements Presenter {

    private final FunctionType functionType;

    public DSappliFuncPresenter(FunctionType type) {
        this.functionType = type;
    }

    private int getStringResId() {
        // The table lookup runs again on every getText call; nothing is cached between calls.
        return DSappliFunctionTypeResId.fromCode(functionType.getValue()).getResId();
    }

    @Override
    public String getText() {
        return SongPal.getInstance().getString(getStringResId());
    }

    /**
     * Each constant pairs a protocol function code with a string resource id; the byte is compared
     * against FunctionType.getValue().
     */
    public enum DSappliFunctionTypeResId {
        MOBILE_DEVICE_MUSIC((byte)0x01, 2131231170),
        OFF((byte)0x10, 2131231175),
        TUNER((byte)0x20, 2131231446),
        USB_DAC((byte)0x23, 2131231449),
        AUDIO_IN((byte)0x24, 2131231421),
        ;
        private final byte code;
        private final int resId;

        DSappliFunctionTypeResId(byte code, int resId) {
            this.code = code;
            this.resId = resId;
        }

        // 該当するコードがない場合は AUDIO_IN を返す
        public static DSappliFunctionTypeResId fromCode(byte code) {
            // Linear scan in declaration order, so the first constant with a matching code wins
            // and codes must stay unique for the lookup to be unambiguous.
            for (DSappliFunctionTypeResId resId : values()) {
                if (resId.code == code) {
                    return resId;
                }
            }
            return AUDIO_IN;
        }

        public int getResId() {
            return resId;
        }
    }
}
