package com.draratro.songpal.automagic;

import java.util.List;

/**
 * Answer of {@link AutoMagicClient#checkUpdate}. Only an OK result carries the update information
 * and the binary list; the binary list is null when the server names no binary.
 */
public class AutoMagicClientResult {
    private final AutoMagicClientErrorCode errorCode;
    private String modelName;
    private String updateType;
    private String updateDate;
    private boolean updateInfo;
    private List<BinaryInfo> binaryInfoList;

    AutoMagicClientResult(AutoMagicClientErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    AutoMagicClientResult(String modelName, String updateType, String updateDate, boolean updateInfo,
                          List<BinaryInfo> binaryInfoList) {
        this.errorCode = AutoMagicClientErrorCode.OK;
        this.modelName = modelName;
        this.updateType = updateType;
        this.updateDate = updateDate;
        this.updateInfo = updateInfo;
        this.binaryInfoList = binaryInfoList;
    }

    public AutoMagicClientErrorCode getErrorCode() {
        return errorCode;
    }

    public String getModelName() {
        return modelName;
    }

    public String getUpdateType() {
        return updateType;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    /**
     * Whether the server has update data for the device's current firmware version.
     */
    public boolean getUpdateInfo() {
        return updateInfo;
    }

    public List<BinaryInfo> getBinaryInfoList() {
        return binaryInfoList;
    }
}
