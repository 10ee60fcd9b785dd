/*
 * Carries a TV product code status byte, optionally followed by a four-byte product code.
 * toByteArray writes the code only when the status is SUCCESS and a code is set, giving 1 or 5
 * bytes. parse accepts the same two lengths and requires a 5-byte value to carry SUCCESS and a
 * code in 0 to 99999999.
 */
package com.draratro.songpal.ble.client.characteristic;

import com.draratro.songpal.ble.client.Characteristic;
import com.draratro.songpal.ble.client.CharacteristicUuid;
import com.draratro.songpal.ble.client.param.SshTvProductCodeStatusValue;
import com.draratro.songpal.util.ByteDump;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;

/**
 * Tv Product Code Characteristic.
 */
public final class SshTvProductCode extends Characteristic {

    private static final String TAG = SshTvProductCode.class.getSimpleName();

    // [0][byte]
    private SshTvProductCodeStatusValue status = SshTvProductCodeStatusValue.OUT_OF_RANGE;

    // [1][int32]
    private Integer productCode;

    @Override
    public CharacteristicUuid getCharacteristicUuid() {
        return CharacteristicUuid.SSH_TV_PRODUCT_CODE;
    }

    @Override
    public byte[] toByteArray() {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(status.getValue());
        // For example, SUCCESS with code 12345 yields 5 bytes. SUCCESS with no code, or any other
        // status, yields only the status byte. The order of the four code bytes is that of
        // ByteDump.intToFourBytes.
        if(status == SshTvProductCodeStatusValue.SUCCESS && productCode != null) {
            final byte[] productCodeBytes = ByteDump.intToFourBytes(productCode);
            stream.write(productCodeBytes, 0, productCodeBytes.length);
        }
        SpLog.debug(TAG, "ByteArray : " + ByteDump.dump(stream.toByteArray(), ' '));
        return stream.toByteArray();
    }

    @Override
    public boolean parse(byte[] data) {

        if (data.length != 1 && data.length != 5) { // SSH_TV_PRODUCT_CODE is 1 byte or 5 bytes
            SpLog.error(TAG, "Invalid Data Length");
            return false;
        }

        final SshTvProductCodeStatusValue status = SshTvProductCodeStatusValue.fromValue(data[0]);
        if (status == SshTvProductCodeStatusValue.OUT_OF_RANGE) {
            SpLog.error(TAG, "Invalid SshTvProductCodeStatusValue");
            return false;
        }

        // Status is stored before the remaining checks, so a 5-byte value rejected below still
        // updates status.
        this.status = status;

        // A 1-byte value leaves productCode as it was, including any code from an earlier parse or
        // setProductCode.
        if(data.length == 1) {
            return true;
        }

        if(status != SshTvProductCodeStatusValue.SUCCESS) {
            SpLog.error(TAG, "SshTvProductCodeStatusValue is not SUCCESSFULLY. But it contains Connected Product Code !");
            return false;
        }

        final Integer productCode = ByteDump.readInt(data, 1);
        // The accepted range of 0 to 99999999 allows at most eight decimal digits. A negative int
        // read from the four bytes is rejected, and productCode keeps its old value.
        if (productCode < 0 || 99999999 < productCode) {
            SpLog.error(TAG, "Invalid Tv Product Code");
            return false;
        }

        this.productCode = productCode;

        return true;
    }

    /**
     * Get the SshTvProductCodeStatusValue value
     *
     * @return SshTvProductCodeStatusValue value
     */
    public SshTvProductCodeStatusValue getStatus() {
        return status;
    }

    public Integer getProductCode() {
        return productCode;
    }

    /**
     * Set to update the data
     *
     * @param status Status value
     */
    public void setStatus(final SshTvProductCodeStatusValue status) {
        this.status = status;
    }

    /**
     * toByteArray writes this code only while status is SUCCESS.
     */
    public void setProductCode(final Integer productCode) {
        this.productCode = productCode;
    }
}
