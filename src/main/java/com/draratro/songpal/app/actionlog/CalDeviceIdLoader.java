/*
 * Fetches a device id from the enclave client library. getDeviceId creates a wrapper, sets the API
 * key, initializes EnclaveSystem and the wrapper with params from createInitParams, then
 * readDeviceId reads "serial" from the application property. The wrapper is released in a finally
 * block on every path after it is created. Null means a setup step failed, and an empty string
 * means no serial was read.
 */
package com.draratro.songpal.app.actionlog;

import android.content.Context;

import com.draratro.csx.enclave.EnclaveSystem;
import com.draratro.csx.enclave.client.EnclaveClientLibraryNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.csx.CsxConfig;
import com.draratro.songpal.util.SpLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * CAL用デバイス(スマートフォン)IDの取得処理の提供をするクラス。
 */
final class CalDeviceIdLoader {
    private static final String TAG = "CalDeviceIdLoader";

    /**
     * Params combine the default locale's country, the app files directory and the CALConfig
     * strings, with auto register and IPv6 preference off. If a JSONException occurs, it is logged
     * and the partly filled object is still returned.
     */
    private static JSONObject createInitParams(Context context) {
        JSONObject params = new JSONObject();

        try {
            params.put("COUNTRY_CODE", Locale.getDefault().getCountry());
            params.put("STORAGE_PATH", context.getFilesDir().getAbsolutePath());

            params.put("CSX_NG_SERVER_URL", CALConfig.csxServerUrl);
            params.put("AUTO_REGISTER", false);
            params.put("IPV6_PREFERRED", false);
            params.put("DISTRIBUTION_URL", CALConfig.distributionUrl);

            params.put("DISTRIBUTION_CERTIFICATE_URL", CALConfig.distributionCertificateUrl);
        } catch (JSONException e) {
            SpLog.warn(TAG, e.toString());
        }
        return params;
    }

    private static String readDeviceId(IEnclaveWrapperNg enclave) {
        IAccountInformationNg accountInformation = enclave.getApi(IAccountInformationNg.class);

        // One-element arrays serve as out-parameters that getApplicationProperty fills.
        JSONObject[] property = new JSONObject[1];
        JSONObject[] authRealm = new JSONObject[1];

        // The return code is only logged. A null property, or a missing or non-string serial,
        // yields "" rather than null.
        int ret = accountInformation.getApplicationProperty(property, authRealm);
        SpLog.debug(TAG, "getApplicationProperty: result: " + ret);
        String deviceId = "";
        try {
            deviceId = property[0] != null ? property[0].getString("serial") : "";
            SpLog.debug(TAG, "deviceId: " + deviceId);
        } catch (JSONException e) {
            SpLog.debug(TAG, "" + e.toString());
        }

        return deviceId;
    }

    public static String getDeviceId() {
        IEnclaveWrapperNg enclave = EnclaveClientLibraryNg.createWrapper("19");
        if (enclave == null) {
            return null;
        }
        try {
            // A nonzero result from setApiKey, and later from EnclaveSystem.initialize, is treated
            // as failure and returns null.
            if (enclave.setApiKey(CsxConfig.getKey()) != 0) {
                SpLog.warn(TAG, "enclave.setApiKey failed");
                return null;
            }

            JSONObject params = createInitParams(SongPal.getContext());

            if (EnclaveSystem.initialize(params, SongPal.getContext()) != 0) {
                SpLog.warn(TAG, "EnclaveSystem.initializeInstance failed");
                return null;
            }

            // The same params object initializes both EnclaveSystem and the wrapper before the id
            // is read.
            enclave.init(params, SongPal.getContext());

            String deviceId = readDeviceId(enclave);
            enclave.exit();
            return deviceId;
        } finally {
            // Runs after every return inside the try, including the null returns on failure.
            EnclaveClientLibraryNg.releaseWrapper(enclave);
        }
    }
}
