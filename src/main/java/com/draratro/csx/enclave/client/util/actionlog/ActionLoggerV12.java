/*
 * Base for application loggers that send version 1.2 action logs through an enclave wrapper.
 * submitLog first validates the caller's service info, action and contents. It then fills the
 * device, locale, network, user and service fields, encodes the log to JSON, checks the size and
 * passes the text to IActionLogNg.addActionLog. The application array given to submitLog must hold
 * a non-null property, which checkApplicationProperty supplies when it returns 0. Subclasses
 * supply the IDs, service version and network type. All API access needs setEnclaveWrapper first,
 * and errors come back as integer codes, with 0 meaning success.
 */
package com.draratro.csx.enclave.client.util.actionlog;

import android.os.Build;

import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.Content;
import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.EnumBase;
import com.draratro.csx.bda.format.actionlog.LocationType;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.UidType;
import com.draratro.csx.bda.format.actionlog.v12.ActionLogV12;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidateException;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidator;
import com.draratro.csx.enclave.client.IClientApiNg;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.csx.enclave.client.actionlog.IActionLogNg;
import com.draratro.csx.enclave.client.consolelog.Log;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ActionLoggerV12 {
    /**
     * Selects which IActionLogNg call controlUpload makes; UPLOAD goes to upload() through the
     * default branch.
     */
    public enum Method {
        ENABLE_UPLOAD,
        DISABLE_UPLOAD,
        UPLOAD
    }

    /**
     * Enables ActionLog uploading.
     *
     * @return error code, 0 if no error
     */
    public int enableUpload() {
        return controlUpload(Method.ENABLE_UPLOAD);
    }

    /**
     * Set enclave wrapper
     * If a new wrapper is set to this logger,
     * the new wrapper must provide 'IAccountInformation' and 'IActionLog' interfaces.
     *
     * @param wrapper the instance of the wrapper to be set
     * @return error code, 0 if no error
     */
    public synchronized int setEnclaveWrapper(IEnclaveWrapperNg wrapper) {
        // This method shares the instance lock with getApi, so a lookup sees either the old
        // wrapper or the new one. A null wrapper is accepted and makes every later API lookup
        // fail.
        enclaveWrapper = wrapper;
        return 0;
    }

    /**
     * Returns the time zone offset, for example "+0900"; fillLogFields puts it in the log's time
     * zone, as the log has no device ID field.
     *
     * @return the time zone offset
     */
    public String getDeviceId() {
        return Util.getTimeZoneOffset();
    }

    /**
     * Returns a service ID.
     *
     * @return the service ID
     */
    protected abstract String getServiceId();

    /**
     * Returns an application ID.
     *
     * @return the application ID
     */
    protected abstract String getApplicationId();

    /**
     * Returns a service version.
     *
     * @return the service version
     */
    protected abstract String getServiceVersion();

    /**
     * Return an instance of network type
     *
     * @return the network type
     */
    protected abstract NetworkType getNetworkType();

    /**
     * Return manufacturer
     *
     * @return manufacturer name
     */
    protected String getManufacturer() {
        // Trimming removes edge spaces, which the pattern on ActionLogV11Base's getters forbids.
        return Build.MANUFACTURER.trim();
    }

    /**
     * Return the type of Hardware
     *
     * @return the hardware type
     */
    protected String getHardType() {
        // Returns null unless overridden, and a null value is left out of the encoded JSON.
        return null;
    }

    /**
     * Return Hardware model
     *
     * @return the hardware model
     */
    protected String getHardModel() {
        return Build.MODEL.trim();
    }

    /**
     * Return OS name
     *
     * @return os name
     */
    protected String getOs() {
        return "Android";
    }

    /**
     * Return os version
     *
     * @return os version
     */
    protected String getOsVersion() {
        return Build.VERSION.RELEASE.trim();
    }

    /**
     * Return the name of software
     *
     * @return the software name
     */
    protected String getSoftware() {
        return null;
    }

    /**
     * Returns the version of software
     *
     * @return the software version
     */
    protected String getSoftwareVersion() {
        return null;
    }

    private IEnclaveWrapperNg enclaveWrapper = null;
    /**
     * When true, fillUid tries to read the user ID from the application property; when false,
     * every log is anonymous.
     */
    private boolean uidEnabled = true;

    /**
     * Returns 201392391 without calling anything when no IActionLogNg is available; otherwise it
     * returns the API's own result unchanged.
     */
    private int controlUpload(Method method) {
        IActionLogNg actionLogApi = getApi(IActionLogNg.class);
        if (null == actionLogApi) {
            Log.error(tag, "getApi error (IActionLogNg)");
            return 201392391;
        }

        // enable upload
        int result;
        switch (method) {
        case ENABLE_UPLOAD:
            result = actionLogApi.enableUpload();

            break;

        // disable upload
        case DISABLE_UPLOAD:
            result = actionLogApi.disableUpload();

            break;

        // upload
        default:
            result = actionLogApi.upload();

            break;
        }

        return result;
    }

    /**
     * Limit that submitLog passes to Util.isWithinByteLimit for the encoded JSON text.
     */
    protected static final Integer maxLength = 40960;

    private int addLog(String actionLog) {
        IActionLogNg actionLogApi = getApi(IActionLogNg.class);
        if (null == actionLogApi) {
            Log.error(tag, "getApi error (IActionLogNg)");
            return 201392391;
        }

        // A nonzero result is logged and passed back to the caller as is.
        int result = actionLogApi.addActionLog(actionLog);
        if (0 != result) {
            Log.error(tag, "addActionLog error");
            return result;
        }

        return 0;
    }

    /**
     * Check application property
     *
     * @return error code, 0 if no error
     */
    protected int checkApplicationProperty(JSONObject[] application) {
        // application is an out-parameter: on success, application[0] holds the property, and
        // fillUid later reads "ngid" from it. Every failure returns 201392391: a missing API, a
        // nonzero API result or a null property. The API's own code only appears in the detail
        // log.
        IAccountInformationNg accountInformationApi = getApi(IAccountInformationNg.class);
        if (null == accountInformationApi) {
            Log.error(tag, "getApi error (IAccountInformation)");
            return 201392391;
        }

        // One-element holder that the API may fill with error details for the log message.
        JSONObject[] error = new JSONObject[1];
        int result = accountInformationApi.getApplicationProperty(application, error);
        if (0 != result) {
            String errorString;
            if (null == error[0]) {
                errorString = "getApplicationProperty error";
            } else {
                errorString = "getApplicationProperty error:" + error[0].toString();
            }

            Log.error(tag, errorString);
            Log.detail(tag, "EnclaveError code:" + result);
            return 201392391;
        }

        if (null == application[0]) {
            Log.error(tag, "Application property error");
            return 201392391;
        }

        return 0;
    }

    protected int submitLog(ActionLogV12<?, ?, ?> actionLog, JSONObject[] application) {
        // validation
        int result = validateLog(actionLog);
        if (0 != result) {
            return result;
        }

        // fill fields
        result = fillLogFields(actionLog, application);
        if (0 != result) {
            return result;
        }

        // encoding
        String encodedActionLog = ActionLogEncoder.encode(actionLog);
        if (null == encodedActionLog) {
            Log.error(tag, "encode error");
            return 201392393;
        }

        // The limit applies to the encoded text, so keys and JSON punctuation count toward it.
        if (!Util.isWithinByteLimit(encodedActionLog, maxLength)) {
            return 201392389;
        }

        // output log
        return addLog(encodedActionLog);
    }

    protected int fillLogFields(ActionLogV12<?, ?, ?> actionLog,
                                JSONObject[] application) {
        // Overwrites any uuid, time zone and time the caller set. Each submit gets a new random
        // UUID and the current time in milliseconds.
        actionLog.setLogId(UUID.randomUUID().toString());
        actionLog.setTimeZone(getDeviceId());
        actionLog.setTimeStamp(System.currentTimeMillis());

        // location (country code)
        try {
            // getISO3Country gives the default locale's country as three letters, and an empty
            // result gives UNKNOWN. In both UNKNOWN paths setLocation is not called, so any
            // location already on the log is kept.
            String iso3Country = Locale.getDefault().getISO3Country();
            if (Util.isNullOrEmpty(iso3Country)) {
                actionLog.setLocationType(LocationType.UNKNOWN.getValue());
            } else {
                actionLog.setLocationType(LocationType.COUNTRY.getValue());
                actionLog.setLocation(iso3Country);
            }
        } catch (MissingResourceException e) {
            Log.error(tag, "get country code error");
            actionLog.setLocationType(LocationType.UNKNOWN.getValue());
        }

        fillNetworkType(actionLog);
        fillUid(actionLog, application);

        // Null values from these getters are stored as null, and the encoder omits them.
        actionLog.setManufacturer(getManufacturer());
        actionLog.setHardType(getHardType());
        actionLog.setHardModel(getHardModel());
        actionLog.setOs(getOs());
        actionLog.setOsVersion(getOsVersion());
        actionLog.setSoftware(getSoftware());
        actionLog.setSoftwareVersion(getSoftwareVersion());

        // language code, "zxx" if unavailable
        try {
            // getISO3Language throws MissingResourceException when no three-letter code is
            // available for the language. The "zxx" fallback still fits the three-lowercase-letter
            // pattern.
            actionLog.setLanguageCode(Locale.getDefault().getISO3Language());
        } catch (MissingResourceException e) {
            Log.error(tag, "get language code error");
            actionLog.setLanguageCode("zxx");
        }

        String serviceId = getServiceId();
        if (null == serviceId) {
            Log.error(tag, "service ID is null");
            return 201392393;
        }
        actionLog.setServiceId(serviceId);

        String applicationId = getApplicationId();
        if (null == applicationId) {
            Log.error(tag, "application ID is null");
            return 201392393;
        }
        actionLog.setApplicationId(applicationId);

        String serviceVersion = getServiceVersion();
        if (null == serviceVersion) {
            Log.error(tag, "version of service is null");
            return 201392393;
        }
        actionLog.setVersionOfService(serviceVersion);

        return 0;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends IClientApiNg> T getApi(Class<T> clazz) {
        // Returns null after logging when no wrapper is set; otherwise it returns whatever the
        // wrapper gives for clazz, which may also be null. The cast is unchecked, so it relies on
        // the wrapper returning an instance of clazz.
        IClientApiNg api = null;
        if (null == enclaveWrapper) {
            Log.error(tag, "getApi error (wrapper is null)");
        } else {
            api = enclaveWrapper.getApi(clazz);
        }
        return (T) api;
    }

    protected void fillUid(ActionLogV12<?, ?, ?> actionLog, JSONObject[] application) {
        // With uidEnabled set, a "ngid" string in the property gives uid type CSXGUID and that ID.
        // If getString throws because the key is missing, the type is ANONYMOUS. In both anonymous
        // cases setUid receives null. application[0] must be non-null.
        String ngid = null;

        if (uidEnabled) {
            try {
                ngid = application[0].getString("ngid");
                actionLog.setUidType(UidType.CSXGUID.getValue());
            } catch (JSONException e) {
                actionLog.setUidType(UidType.ANONYMOUS.getValue());
            }
        } else {
            actionLog.setUidType(UidType.ANONYMOUS.getValue());
        }

        actionLog.setUid(ngid);

        return;
    }

    private int validateLog(ActionLogV12<?, ?, ?> actionLog) {
        // A null log returns 201392389. The service info is optional, but when present its first
        // @Restriction failure returns 201392389. The action and the contents are checked next, in
        // that order.
        if (null == actionLog) {
            Log.error(tag, "parameter error (log is null)");
            return 201392389;
        }

        // validation for service info
        Object serviceInfo = actionLog.getServiceInfo();
        if (null != serviceInfo) {
            try {
                ActionLogValidator.validate(serviceInfo);
            } catch (ActionLogValidateException e) {
                Log.error(tag, "validation error (service info)");
                Log.detail(tag, e.getMessage());
                return 201392389;
            }
        }

        // validation for action type
        int result = validateActionType(actionLog);
        if (0 != result) {
            return result;
        }

        // validation for contents
        result = validateContents(actionLog);
        if (0 != result) {
            return result;
        }

        return 0;
    }

    private <T extends EnumBase> boolean containsValue(Class<T> enumClass, Integer typeId) {
        // Compares with Integer.equals, so a typeId of 3 matches a constant whose getValue() is
        // Integer 3 but not one that returns Long 3.
        for (T elem : enumClass.getEnumConstants()) {
            if (typeId.equals(elem.getValue())) {
                return true;
            }
        }

        return false;
    }

    private int validateActionType(ActionLogV12<?, ?, ?> actionLog) {
        // check actionTypeId
        Integer actionTypeId = actionLog.getActionTypeId();
        Object object = actionLog.getAction();
        if (null == actionTypeId) {
            if (null != object) {
                Log.error(tag, "validation error (action type ID is null)");
                return 201392389;
            }
        } else {
            if (!containsValue(ActionTypeId.class, actionTypeId)) {
                Log.error(tag, "validation error (action type ID)");
                return 201392389;
            }

            // validate action object
            if (null != object) {
                try {
                    ActionLogValidator.validate(object);
                } catch (ActionLogValidateException e) {
                    Log.error(tag, "validation error (action)");
                    Log.detail(tag, e.getMessage());
                    return 201392389;
                }
            }
        }

        return 0;
    }

    private int validateContents(ActionLogV12<?, ?, ?> actionLog) {
        // Null contents pass. Each element is validated, then its getInfo() object when non-null.
        // The first failure returns 201392389, and a failure on the element itself is logged as a
        // content type ID error.
        Contents<?> contents = actionLog.getContents();
        if (null != contents) {
            for (int i = 0; i < contents.size(); i++) {
                Content<?> content = (Content<?>)contents.get(i);
                try {
                    ActionLogValidator.validate(content);
                } catch (ActionLogValidateException e) {
                    Log.error(tag, "validation error (content type ID)");
                    Log.detail(tag, e.getMessage());
                    return 201392389;
                }

                Object contentInfo = content.getInfo();
                if (null != contentInfo) {
                    try {
                        ActionLogValidator.validate(contentInfo);
                    } catch (ActionLogValidateException e) {
                        Log.error(tag, "validation error (content info)");
                        Log.detail(tag, e.getMessage());
                        return 201392389;
                    }
                }
            }
        }

        return 0;
    }

    private void fillNetworkType(ActionLogV12<?, ?, ?> actionLog) {
        // A subclass that returns null gets NetworkType.UNKNOWN instead of a missing field.
        NetworkType networkType = getNetworkType();
        if (null == networkType) {
            actionLog.setNetworkType(NetworkType.UNKNOWN.getValue());
        } else {
            actionLog.setNetworkType(networkType.getValue());
        }
    }

    private static final String tag = ActionLoggerV12.class.getSimpleName();
}
