/*
 * Carries the reply to a parameter query. Byte 1 names the parameter, and the rest holds either
 * one length-prefixed string or, for ALL, a count followed by type-tagged strings. decodePayload
 * stores each string in its field, and encodePayload rebuilds the layout from those fields.
 * paramType starts as null, so encodePayload and getParamType both throw until a decode has set
 * it.
 */
package com.draratro.songpal.tandemfamily.message.common.command;

import com.draratro.songpal.tandemfamily.message.common.CommandCommon;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.common.param.UpdateParamType;
import com.draratro.songpal.tandemfamily.message.util.ByteUtil;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * UpdtRetParam Command
 */
public class UpdtRetParam extends PayloadCommon {

    private UpdateParamType paramType;

    private String fwVersion;

    private String categoryId;

    private String serviceId;

    private String nationCode;

    private String language;

    private String serialNumber;

    public UpdtRetParam() {
        super(CommandCommon.UPDT_RET_PARAM.getCode());
    }

    @Override
    protected ByteArrayOutputStream encodePayload() {
        // check payload type
        if (paramType == null) {
            // A fresh instance has no parameter type, so encoding stops here instead of writing a
            // payload with no type byte.
            throw new IllegalStateException(this + " has not restored");
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Set Position0: Command ID
        os.write(commandCode);
        os.write(paramType.getCode());
        String value;
        // Each single-parameter case picks its matching field. That string is then written
        // length-prefixed, with the type's size passed as the limit.
        switch (paramType) {
            case FW_VERSION:
                value = fwVersion;
                break;
            case CATEGORY_ID:
                value = categoryId;
                break;
            case SERVICE_ID:
                value = serviceId;
                break;
            case NATION_CODE:
                value = nationCode;
                break;
            case LANGUAGE:
                value = language;
                break;
            case SERIAL_NUMBER:
                value = serialNumber;
                break;
            case ALL:
                writeAllParams(os);
                // ALL writes its own tagged entries after the type byte and returns early.
                return os;
            default:
                // Any other type gives a two-byte payload with no value.
                return os;
        }
        StringWriter.writeLengthPrefixedString(value, os, paramType.getSize());
        return os;
    }

    @Override
    public void decodePayload(byte[] response) {
        this.paramType = UpdateParamType.fromCode(response[1]);
        // Single-parameter types read one string at offset 2, ALL hands over to parseAllParams,
        // and other types store nothing.
        switch (paramType) {
            case FW_VERSION:
                fwVersion = readStringAt(response, paramType.getSize());
                break;
            case CATEGORY_ID:
                categoryId = readStringAt(response, paramType.getSize());
                break;
            case SERVICE_ID:
                serviceId = readStringAt(response, paramType.getSize());
                break;
            case NATION_CODE:
                nationCode = readStringAt(response, paramType.getSize());
                break;
            case LANGUAGE:
                language = readStringAt(response, paramType.getSize());
                break;
            case SERIAL_NUMBER:
                serialNumber = readStringAt(response, paramType.getSize());
                break;
            case ALL:
                parseAllParams(response);
                break;
            default:
                break;
        }
    }

    /**
     * offset points at the length byte, and the body follows it, as the index steps in
     * parseAllParams show.
     */
    private String readString(byte[] response, int offset, int length) {
        return ByteUtil.readLengthPrefixedUtf8(response, offset, length);
    }

    private String readStringAt(byte[] response, int maxLength) {

        // For a single parameter, the length byte sits at position 2, right after the type byte.
        return readString(response, 2, maxLength);
    }

    private void parseAllParams(byte[] response) {
        // The count is read as a signed byte, so a count byte above 0x7F gives a negative count
        // and no entries are parsed.
        final int paramCount = response[2];
        int index = 3;
        int currentCount = 0;
        // Stops at the declared count or at the end of the array, whichever comes first.
        while (index < response.length && currentCount < paramCount) {
            // ID code
            UpdateParamType type = UpdateParamType.fromCode(response[index]);
            index++;

            // Body
            String value = readString(response, index, type.getSize());
            storeParam(type, value);
            // Moves past the body and then the length byte. With the type at 3 and a length byte
            // of 3 at 4, index goes from 4 to 7 here and to 8 below, where the next type code
            // sits. The walk stays aligned only while the decoded string re-encodes to as many
            // bytes as its length byte gives.
            index += value.getBytes(StandardCharsets.UTF_8).length;
            // Length byte
            index++;
            currentCount++;
        }
    }

    /**
     * For each non-null field, in a fixed order, writes its type code and then its length-prefixed
     * string. Null fields are left out entirely.
     */
    private void writeAllParams(ByteArrayOutputStream os) {
        if (fwVersion != null) {
            final UpdateParamType type = UpdateParamType.FW_VERSION;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(fwVersion, os, type.getSize());
        }
        if (categoryId != null) {
            final UpdateParamType type = UpdateParamType.CATEGORY_ID;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(categoryId, os, type.getSize());
        }
        if (serviceId != null) {
            final UpdateParamType type = UpdateParamType.SERVICE_ID;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(serviceId, os, type.getSize());
        }
        if (nationCode != null) {
            final UpdateParamType type = UpdateParamType.NATION_CODE;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(nationCode, os, type.getSize());
        }
        if (language != null) {
            final UpdateParamType type = UpdateParamType.LANGUAGE;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(language, os, type.getSize());
        }
        if (serialNumber != null) {
            final UpdateParamType type = UpdateParamType.SERIAL_NUMBER;
            os.write(type.getCode());
            StringWriter.writeLengthPrefixedString(serialNumber, os, type.getSize());
        }
    }

    /**
     * Types without a field of their own, such as ALL, fall to the default case, so an ALL tag
     * inside an ALL list stores nothing.
     */
    private void storeParam(UpdateParamType type, String value) {
        switch (type) {
            case FW_VERSION:
                fwVersion = value;
                break;
            case CATEGORY_ID:
                categoryId = value;
                break;
            case SERVICE_ID:
                serviceId = value;
                break;
            case NATION_CODE:
                nationCode = value;
                break;
            case LANGUAGE:
                language = value;
                break;
            case SERIAL_NUMBER:
                serialNumber = value;
                break;
            default:
                break;
        }
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getLanguage() {
        return language;
    }

    public String getNationCode() {
        return nationCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getServiceId() {
        return serviceId;
    }

    /**
     * The string getters return null for parameters never received, but this getter throws until a
     * decode has set the type.
     */
    public UpdateParamType getParamType() {
        if (paramType == null) {
            throw new IllegalStateException(this + " has not restored");
        }

        return paramType;
    }
}
