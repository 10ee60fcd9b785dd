package com.draratro.songpal.tandemfamily.message.tandem.command;

import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.param.SetupConnectRequestType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SetupPasswordSecurityType;
import com.draratro.songpal.tandemfamily.message.util.StringWriter;
import com.draratro.songpal.util.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class representing a SETUP_WIFI_SETTING_REQ command.
 */
public class SetupWiFiSettingReq extends Payload {

    private final int payloadOffset = 1;
    private SetupWiFiSettingReqBase request = null;

    private final PasswordEncoder passwordEncoder;

    /**
     * Constructor creating a request of the given type.
     *
     * @param type            type of request to be created
     * @param password        password
     * @param passwordEncoder the password encoder to use
     */
    public SetupWiFiSettingReq(SetupWiFiReqType type, String password, PasswordEncoder passwordEncoder) {
        super(Command.SETUP_WIFI_SETTING_REQ.getCode());

        this.passwordEncoder = passwordEncoder;

        switch (type) {
            case CONNECT_REQUEST:
                request = new SettingReqConnectRequest();
                break;
            case SSID:
                request = new SettingReqSSID();
                break;
            case PASSWORD:
                request = new SettingReqPassword(password, passwordEncoder);
                break;
            default:
                // leave request as null
                break;
        }
    }

    @Override
    protected ByteArrayOutputStream encodeToStream() {
        try {
            return request.serialize();
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Override
    public void decode(byte[] payload) {
        switch (SetupWiFiReqType.fromCode(payload[payloadOffset])) {
            case CONNECT_REQUEST:
                request = new SettingReqConnectRequest(payload);
                break;
            case SSID:
                request = new SettingReqSSID(payload);
                break;
            case PASSWORD:
                request = new SettingReqPassword(payload, passwordEncoder);
                break;
            default:
                request = null;
                break;
        }
    }

    /**
     * Returns the function specific request information, if any.
     *
     * @return base object with information in it, or null
     */
    public SetupWiFiSettingReqBase getRequest() {
        return request;
    }

    /**
     * Search the request for the connect request type.
     *
     * @return true if the connect request is found, false otherwise.
     */
    public boolean isConnectRequest() {
        return request instanceof SettingReqConnectRequest;
    }

    /**
     * Search the request for the password type.
     *
     * @return true if the password type is found, false otherwise.
     */
    public boolean isPassword() {
        return request instanceof SettingReqPassword;
    }

    /**
     * Search the request for the SSID type.
     *
     * @return true if the SSID type is found, false otherwise.
     */
    public boolean isSsid() {
        return request instanceof SettingReqSSID;
    }

    /**
     * Interface for password message encoding/decoding
     */
    public interface PasswordEncoder {
        byte[] decode(String encryptedPassword);

        String encode(byte[] password);
    }

    /**
     * Enum for the request types.
     */
    public enum SetupWiFiReqType {
        CONNECT_REQUEST((byte) 0x00),
        SSID((byte) 0x01),
        PASSWORD((byte) 0x02);

        private final byte code;

        SetupWiFiReqType(byte code) {
            this.code = code;
        }

        public static SetupWiFiReqType fromCode(byte requestCode) {
            for (SetupWiFiReqType type : SetupWiFiReqType.values()) {
                if (type.code == requestCode) {
                    return type;
                }
            }

            return CONNECT_REQUEST;
        }

        public byte getCode() {
            return code;
        }
    }

    /**
     * Base class for the request type definitions.
     */
    public abstract class SetupWiFiSettingReqBase {
        abstract ByteArrayOutputStream serialize();
    }

    /**
     * Class defining the connect request type.
     */
    public class SettingReqConnectRequest extends SetupWiFiSettingReqBase {
        private final int payloadOffset = 2;
        private SetupConnectRequestType connectRequestType = SetupConnectRequestType.OUT_OF_RANGE;

        public SettingReqConnectRequest() {

        }

        public SettingReqConnectRequest(byte[] payload) {
            connectRequestType = SetupConnectRequestType.fromCode(payload[payloadOffset]);
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SetupWiFiReqType.CONNECT_REQUEST.getCode());
            response.write(connectRequestType.getCode());

            return response;
        }

        public void setConnectRequestType(SetupConnectRequestType type) {
            connectRequestType = type;
        }
    }

    /**
     * Class defining the SSID request type.
     */
    public class SettingReqSSID extends SetupWiFiSettingReqBase {
        private final int lengthIndex = 2;
        private final int dataOffset = 3;
        private String ssid = "";

        public SettingReqSSID() {

        }

        public SettingReqSSID(byte[] payload) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(payload, dataOffset, payload[lengthIndex]);

            ssid = stream.toString();
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SetupWiFiReqType.SSID.getCode());

            StringWriter.writeLengthPrefixedString(ssid, response, 128);

            return response;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }
    }

    /**
     * Class defining the password request type.
     */
    public class SettingReqPassword extends SetupWiFiSettingReqBase {
        private final int valueIndex = 2;
        private final int lengthIndex = 3;
        private final int dataOffset = 4;
        private final String ALGORITHM = "AES";
        private SetupPasswordSecurityType securityType = SetupPasswordSecurityType.OUT_OF_RANGE;
        private String encryptedPassword = "";
        private String password = "";
        private PasswordEncoder passwordEncoder;

        public SettingReqPassword(String password, PasswordEncoder encoder) {
            this.password = password;
            this.passwordEncoder = encoder;

        }

        public SettingReqPassword(byte[] payload, PasswordEncoder encoder) {
            this.passwordEncoder = encoder;

            securityType = SetupPasswordSecurityType.fromCode(payload[valueIndex]);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(payload, dataOffset, payload[lengthIndex]);

            encryptedPassword = encrypt(password.getBytes(), stream.toString());
        }

        /**
         * Decodes the encrypted string with the password encoder, decrypts it with AES
         * using the given bytes as key and converts the result to an ASCII string.
         *
         * @param password        key bytes
         * @param encryptedString The encoded password to be decrypted
         * @return plain text password string, or an empty string on failure
         */
        private String decrypt(byte[] password, String encryptedString) {
            if (TextUtils.isEmpty(encryptedString)) {
                return "";
            }

            try {
                // prepare a secret key (encryption/decryption)
                SecretKeySpec spec = new SecretKeySpec(password, ALGORITHM);

                Cipher cipher = Cipher.getInstance(ALGORITHM);

                cipher.init(Cipher.DECRYPT_MODE, spec);

                byte[] decryptedPasswordRaw = cipher.doFinal(passwordEncoder.decode(encryptedString));

                return new String(decryptedPasswordRaw, "ASCII");
            } catch (GeneralSecurityException | UnsupportedEncodingException e) {
                return "";
            }
        }

        /**
         * Encrypts the password with AES using the given bytes as key and encodes the
         * result with the password encoder.
         */
        private String encrypt(byte[] message, String password) {
            if (password == null) {
                return null;
            }

            try {
                SecretKeySpec spec = new SecretKeySpec(message, ALGORITHM);

                Cipher cipher = Cipher.getInstance(ALGORITHM);

                cipher.init(Cipher.ENCRYPT_MODE, spec);

                byte[] encryptedBytes = cipher.doFinal(password.getBytes());

                return passwordEncoder.encode(encryptedBytes);
            } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | IllegalArgumentException e) {
                // do nothing
            }

            return null;
        }

        @Override
        protected ByteArrayOutputStream serialize() {
            ByteArrayOutputStream response = new ByteArrayOutputStream();

            response.write(commandCode);
            response.write(SetupWiFiReqType.PASSWORD.getCode());
            response.write(securityType.getCode());
            StringWriter.writeLengthPrefixedString(decrypt(password.getBytes(), encryptedPassword), response, 128);

            return response;
        }

        public void setPassword(String password) {
            encryptedPassword = encrypt(this.password.getBytes(), password);
        }

        public void setSecurityType(SetupPasswordSecurityType type) {
            securityType = type;
        }
    }
}
