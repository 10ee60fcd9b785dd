/*
 * Gives a SrcFuncType its display text: SourceIdResId maps the type to a string resource, and
 * getText resolves that resource through the context from SongPal.getContext(). Several types
 * share one string, so the three Bluetooth audio variants all show source_bt_audio and HDMI1 to
 * HDMI4 all show source_hdmi.
 */
package com.draratro.songpal.app.protocol.tob;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.util.Presenter;

public class TobFuncPresenter implements Presenter {
    private final SrcFuncType funcType;

    public TobFuncPresenter(SrcFuncType funcType) {
        this.funcType = funcType;
    }

    private static int getStringResId(SrcFuncType funcType) {
        return SourceIdResId.fromSourceType(funcType).getStringResId();
    }

    @Override
    public String getText() {
        int stringResId = getStringResId(funcType);
        Context context = SongPal.getContext();
        return context.getString(stringResId);
    }

    /**
     * Each constant pairs one SrcFuncType with a string resource; OTHER pairs UNKNOWN with
     * source_other and also serves as the fallback.
     */
    public enum SourceIdResId {
        BT_AUDIO_CLASSIC(SrcFuncType.BT_AUDIO_CLASSIC, R.string.source_bt_audio),
        BT_AUDIO_BLE_SINGLE_STREAM(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM, R.string.source_bt_audio),
        BT_AUDIO_BLE_MULTI_STREAM(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM, R.string.source_bt_audio),
        HDMI1(SrcFuncType.HDMI1, R.string.source_hdmi),
        HDMI2(SrcFuncType.HDMI2, R.string.source_hdmi),
        HDMI3(SrcFuncType.HDMI3, R.string.source_hdmi),
        HDMI4(SrcFuncType.HDMI4, R.string.source_hdmi),
        OTHER(SrcFuncType.UNKNOWN, R.string.source_other);
        private final SrcFuncType sourceType;
        private final int stringResId;

        SourceIdResId(final SrcFuncType sourceType, final int stringResId) {
            this.sourceType = sourceType;
            this.stringResId = stringResId;
        }

        /**
         * Scans the constants in declaration order with an identity check, so a type with no
         * entry, or null, yields OTHER rather than an exception.
         */
        public static SourceIdResId fromSourceType(final SrcFuncType sourceType) {
            for (SourceIdResId sourceIdResId : values()) {
                if (sourceIdResId.sourceType == sourceType) {
                    return sourceIdResId;
                }
            }
            return OTHER;
        }

        public int getStringResId() {
            return stringResId;
        }

        public SrcFuncType getSourceType() {
            return sourceType;
        }
    }
}
