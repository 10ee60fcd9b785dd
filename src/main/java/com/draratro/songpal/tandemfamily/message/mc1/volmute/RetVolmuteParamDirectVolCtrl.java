/*
 * Wraps a three-byte volmute reply that reports an absolute volume. The factory's accepts checks
 * four things in order: the parent factory's rules, that byte 1 maps to the direct-volume function
 * type, that the array is exactly three bytes long, and that byte 2, read unsigned, is in the
 * direct-volume range. Both create and build go through accepts, so every instance holds a payload
 * that passed these checks. getVolume reads byte 2 back.
 */
package com.draratro.songpal.tandemfamily.message.mc1.volmute;

import com.draratro.songpal.tandemfamily.TandemException;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.volmute.param.VolumeProcessor;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * ＜ボリュームコントロールの直接制御＞応答時
 */
public final class RetVolmuteParamDirectVolCtrl extends RetVolmuteParam{
    private static final String TAG = RetVolmuteParamDirectVolCtrl.class.getSimpleName();

    public static class Factory extends RetVolmuteParam.Factory{
        private static final FunctionType functionType = FunctionType.DIRECT_VOLUME_CTRL;

        @Override
        public boolean accepts(final byte[] bytes) {

            if ( ! super.accepts(bytes)) {
                SpLog.debug(TAG, "!super.isValid()");
                return false;
            }

            // Payloads for any other volmute function are refused here, so this factory only
            // yields direct-volume replies.
            if (FunctionType.fromCode(bytes[1]) != functionType) {
                return false;
            }

            if (bytes.length != 3){
                return false;
            }

            // The byte is read unsigned, so 0xC8 becomes 200 rather than -56 before the range
            // check.
            final int volume = ByteDump.toUnsignedInt(bytes[2]);
            if ( ! VolumeProcessor.DIRECT_VOL_CTRL.isInRange(volume)) {
                return false;
            }

            return true;
        }

        @Override
        public RetVolmuteParamDirectVolCtrl create(final byte[] bytes) throws TandemException {

            if( ! accepts(bytes)) {
                throw new TandemException("invalid payload !", bytes);
            }

            return new RetVolmuteParamDirectVolCtrl(bytes);
        }

        public RetVolmuteParamDirectVolCtrl build(final int volume)  {
            // The buffer is the stream from commandStream, followed by the function code and then
            // the volume as one byte. Because accepts needs exactly three bytes, the result passes
            // only when commandStream contributes a single byte.
            ByteArrayOutputStream stream = super.commandStream();
            stream.write(functionType.getCode());
            stream.write(ByteDump.toByte(volume));

            try {
                // The built bytes are re-checked by create, so a volume outside the direct-volume
                // range is rejected here and not stored.
                return create(stream.toByteArray());
            } catch (TandemException e) {
                // A rejection can only come from the volume argument, so the checked
                // TandemException becomes an unchecked IllegalArgumentException.
                throw new IllegalArgumentException("programing error !", e);
            }
        }
    }

    private RetVolmuteParamDirectVolCtrl(final byte[] bytes) {
        super(bytes);
    }

    public int getVolume(){

        final byte[] data = getData();

        // Index 2 exists because accepts required a length of exactly three, and the unsigned read
        // gives 0 to 255.
        return ByteDump.toUnsignedInt( data[2] );
    }
}
