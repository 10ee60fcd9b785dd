/*
 * Holds the seven device and software description strings that log version 1.1 adds to
 * ActionLogV10Base, and reports "1.1" as its log version. The setters store values without any
 * checks. The constraints exist only as @Restriction annotations on the getters, which
 * ActionLogValidator.validate reads by reflection. ActionLogEncoder turns each getter into a JSON
 * key, for example getOsVersion into "osVersion".
 */
package com.draratro.csx.bda.format.actionlog.v11;

import com.draratro.csx.bda.format.actionlog.Restriction;
import com.draratro.csx.bda.format.actionlog.v10.ActionLogV10Base;

public class ActionLogV11Base extends ActionLogV10Base {

    /**
     * The same rule is on all seven getters: the length must be 1 to 128, and the pattern requires
     * that the first and last characters are not spaces. So "Pixel 7" passes, while " Pixel" and
     * "" fail.
     */
    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getHardModel() {
        return this.hardModel;
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getHardType() {
        return this.hardType;
    }

    /**
     * ActionLogEncoder invokes this through each class that declares it, but reflective calls
     * dispatch to the most derived override. A 1.2 or 1.3 object therefore still encodes its own
     * version.
     */
    @Override
    public String getLogVersion() {
        return "1.1";
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getManufacturer() {
        return this.manufacturer;
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getOs() {
        return this.os;
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getOsVersion() {
        return this.osVersion;
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getSoftware() {
        return this.software;
    }

    @Restriction(minValue = 1, maxValue = 128, pattern = "(^[^ ]$)|(^[^ ].*[^ ]$)")
    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setHardType(String hardType) {
        this.hardType = hardType;
    }

    public void setHardModel(String hardModel) {
        this.hardModel = hardModel;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSoftware(String software) {
        this.software = software;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * All seven fields start null, and the encoder omits them while they stay null.
     */
    private String manufacturer = null;
    private String hardType = null;
    private String hardModel = null;
    private String os = null;
    private String osVersion = null;
    private String software = null;
    private String softwareVersion = null;
}
