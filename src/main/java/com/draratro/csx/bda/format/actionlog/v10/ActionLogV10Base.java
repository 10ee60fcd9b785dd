/*
 * Carries the common header of a version 1.0 action log record as mutable properties on top of
 * ActionLogBase. Callers fill it through setters, which store values unchanged with no checking.
 * Each getter carries a Restriction saying whether the value is required, which enum it must
 * belong to, or which pattern it must match. Checking those rules is left to whatever reads the
 * annotations.
 */
package com.draratro.csx.bda.format.actionlog.v10;

import com.draratro.csx.bda.format.actionlog.ActionLogBase;
import com.draratro.csx.bda.format.actionlog.ActionTypeId;
import com.draratro.csx.bda.format.actionlog.LocationType;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.ServiceId;
import com.draratro.csx.bda.format.actionlog.UidType;

import java.util.List;

/**
 * Action log base class provides following information.<br>
 * <ul>
 * <li>{@link #getLogVersion()} provides version number of the action log.</li>
 * <li>{@link #getLogId()}</li>
 * <li>{@link #getTimeZone()}</li>
 * <li>{@link #getTimeStamp()}</li>
 * <li>{@link #getLocationType()}</li>
 * <li>{@link #getLocation()}</li>
 * <li>{@link #getNetworkType()}</li>
 * <li>{@link #getUidType()}</li>
 * <li>{@link #getUid()}</li>
 * <li>{@link #getServiceId()}</li>
 * <li>{@link #getApplicationId()}</li>
 * <li>{@link #getActionTypeId()}</li>
 * </ul>
 */
public class ActionLogV10Base extends ActionLogBase {
    /**
     * Every field starts null, so a getter marked required returns null until its setter has been
     * called.
     */
    private String logId = null;
    private String timeZone = null;
    private Long timeStamp = null;
    private String locationType = null;
    private String location = null;
    private String networkType = null;
    private String uidType = null;
    private String uid = null;
    private String serviceId = null;
    private String applicationId = null;

    private String versionOfService = null;

    private List<String> relatedApplicationId = null;
    private Integer actionTypeId = null;

    public void setTimeStamp(Long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setLocationType(String locationType) {
        this.locationType = locationType;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setUidType(String uidType) {
        this.uidType = uidType;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    
    @Restriction(enumType = ActionTypeId.class)
    public Integer getActionTypeId() {
        return actionTypeId;
    }

    @Restriction(required = true)
    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Location has no Restriction, so it may stay null even though its location type is required.
     */
    public String getLocation() {
        return location;
    }

    @Restriction(required = true, enumType = LocationType.class)
    public String getLocationType() {
        return locationType;
    }

    // Version 4 UUID
    @Restriction(required = true, pattern = "^[0-9a-f]{8}-[0-9a-f]{4}-4[0-9a-f]{3}-[0-9a-f]{4}-[0-9a-f]{12}$")
    public String getLogId() {
        // The pattern takes lowercase hex only, with a 4 leading the third group:
        // 123e4567-e89b-42d3-a456-426614174000 matches, while the same value in uppercase does
        // not.
        return logId;
    }

    @Override
    public String getLogVersion() {
        // Returned as a constant rather than a field, so every instance reports 1.0 and no setter
        // exists.
        return "1.0";
    }

    @Restriction(required = true, enumType = NetworkType.class)
    public String getNetworkType() {
        return networkType;
    }

    @Deprecated
    public List<String> getRelatedApplicationId() {
        return relatedApplicationId;
    }

    @Restriction(required = true, enumType = ServiceId.class)
    public String getServiceId() {
        return serviceId;
    }

    /**
     * minValue 0 rules out negative timestamps for any checker that honours it.
     */
    @Restriction(required = true, minValue = 0L)
    public Long getTimeStamp() {
        return timeStamp;
    }

    @Restriction(required = true, pattern = "^[\\+|\\-]?[0-9]{4}$")
    public String getTimeZone() {
        // The pattern allows an optional sign and exactly four digits: +0900, -0530 and 0000
        // match, while +9 and +09:00 do not.
        return timeZone;
    }

    /**
     * uid itself has no Restriction; only its uidType does.
     */
    public String getUid() {
        return uid;
    }

    @Restriction(required = true, enumType = UidType.class)
    public String getUidType() {
        return uidType;
    }

    /**
     * One to eight characters of digits and dots: 2.10.3 matches, while 2.10.3-b and the
     * nine-character 123456789 do not.
     */
    @Restriction(required = true, pattern = "^[0-9.]{1,8}$")
    public String getVersionOfService() { return versionOfService; }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setVersionOfService(String versionOfService) {
        this.versionOfService = versionOfService;
    }
}
