/*
 * Pushes Wi-Fi network settings to a device as four setup requests over a Tandem link.
 * sendWlanSetting builds and checks all the requests first, then sends start, SSID, password and
 * end in that order, stopping at the first send that fails. It returns true only when all four
 * were sent, and no reply from the device is awaited.
 */
package com.draratro.songpal.app.missions.tandem;

import android.content.Context;

import com.draratro.songpal.app.util.SecureKeyUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.foundation.tandem.Base64Encoder;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupWiFiSettingReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SetupConnectRequestType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SetupPasswordSecurityType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;

import java.io.IOException;

public class SendWlanSetting {

    private static final String TAG = SendWlanSetting.class.getSimpleName();

    private Tandem tandem;

    private SendWlanSetting(final Tandem tandem) {
        this.tandem = tandem;
    }

    public static SendWlanSetting create(final Tandem tandem) {
        return new SendWlanSetting(tandem);
    }

    /**
     * All four requests are built before anything is sent, so a request of an unexpected kind or
     * an OUT_OF_RANGE security type returns false with nothing sent. A failing send later leaves
     * the earlier requests already delivered.
     */
    public boolean sendWlanSetting(final String ssid, final WifiUtil.SecurityType type, final String password, final Context context) {
        // Set up messages to send
        SetupWiFiSettingReq startReq = new SetupWiFiSettingReq(SetupWiFiSettingReq.SetupWiFiReqType.CONNECT_REQUEST, null, null);
        // The kind check guards the cast on the next statement.
        if (!startReq.isConnectRequest()) {
            return false;
        }
        ((SetupWiFiSettingReq.SettingReqConnectRequest) startReq.getRequest()).setConnectRequestType(SetupConnectRequestType.SETTING_START);

        SetupWiFiSettingReq endReq = new SetupWiFiSettingReq(SetupWiFiSettingReq.SetupWiFiReqType.CONNECT_REQUEST, null, null);
        if (!endReq.isConnectRequest()) {
            return false;
        }
        ((SetupWiFiSettingReq.SettingReqConnectRequest) endReq.getRequest()).setConnectRequestType(SetupConnectRequestType.SETTING_END);

        SetupWiFiSettingReq ssidReq = new SetupWiFiSettingReq(SetupWiFiSettingReq.SetupWiFiReqType.SSID, null, null);
        if (!ssidReq.isSsid()) {
            return false;
        }
        ((SetupWiFiSettingReq.SettingReqSSID) ssidReq.getRequest()).setSsid(ssid);

        // Only the password request receives the key from SecureKeyUtil and the Base64Encoder; the
        // other requests pass null for both.
        SetupWiFiSettingReq passReq = new SetupWiFiSettingReq(SetupWiFiSettingReq.SetupWiFiReqType.PASSWORD,
                SecureKeyUtil.getSecureKey(context), new Base64Encoder());
        if (!passReq.isPassword()) {
            return false;
        }

        SetupPasswordSecurityType setupSecurityType = toSetupSecurityType(type);
        switch (setupSecurityType) {
            case OUT_OF_RANGE:
                return false;
            case WPA2_AES:
            // A WPA2 type with an empty password is sent as NON_SECURITY: for example, Wpa2Aes
            // with no password becomes NON_SECURITY and no password is set. WPA, WEP and other
            // types keep their type even when the password is empty. After the check, the case
            // falls through to default's break.
            case WPA2_TKIP:
                if (TextUtils.isEmpty(password)) {
                    SpLog.debug(TAG, "Security type is set as WPA2, but password does not set. So, request with NONE security type.");
                    setupSecurityType = SetupPasswordSecurityType.NON_SECURITY;
                }
            default:
                break;
        }
        final SetupWiFiSettingReq.SettingReqPassword passwordSetting = (SetupWiFiSettingReq.SettingReqPassword) passReq.getRequest();

        passwordSetting.setSecurityType(setupSecurityType);

        // The password is attached only for secured types, so a None type or the downgrade above
        // sends the security type alone.
        if (setupSecurityType != SetupPasswordSecurityType.NON_SECURITY) {
            passwordSetting.setPassword(password);
        }

        // Send set up messages to device
        if (!sendRequest(startReq)) {
            return false;
        }
        if (!sendRequest(ssidReq)) {
            return false;
        }
        if (!sendRequest(passReq)) {
            return false;
        }
        if (!sendRequest(endReq)) {
            return false;
        }

        return true;
    }

    /**
     * Maps each listed WifiUtil type to its setup counterpart; any other value yields
     * OUT_OF_RANGE, which sendWlanSetting rejects.
     */
    private SetupPasswordSecurityType toSetupSecurityType(final WifiUtil.SecurityType type) {
        switch (type) {
            case Wpa2Aes:
                return SetupPasswordSecurityType.WPA2_AES;
            case Wpa2Tkip:
                return SetupPasswordSecurityType.WPA2_TKIP;
            case WpaAes:
                return SetupPasswordSecurityType.WPA_AES;
            case WpaTkip:
                return SetupPasswordSecurityType.WPA_TKIP;
            case Wep:
                return SetupPasswordSecurityType.WEP;
            case None:
                return SetupPasswordSecurityType.NON_SECURITY;
            default:
                return SetupPasswordSecurityType.OUT_OF_RANGE;
        }
    }

    /**
     * True means sendPayload returned without throwing; an IOException or InterruptedException
     * becomes false.
     */
    private boolean sendRequest(SetupWiFiSettingReq request) {
        try {
            tandem.sendPayload(request);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }
}
