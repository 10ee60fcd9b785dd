package com.draratro.huey.dlna;

/**
 * IRCC-IP plugin callback requesting current IRCCIP Device status
 * @hide
 */
class IrccipStatusCallback {
    private static final String TAG = IrccipService.TAG;
    /**
     * Starts at 0, which is none of ERROR, STOPPED or RUNNING, and so reads as STOPPED.
     */
    private int mStatus;

    /**
     * Read in current IRCCIP Device status
     * @return IRCCIP Device status
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * Get current IRCCIP Device status
     * @return get current IRCCIP Device status String
     */
    public String getStatusString() {
        String status;
        // Any value other than RUNNING or ERROR maps to STOPPED.
        switch (mStatus) {
            case IrccipService.RUNNING:
                status = "RUNNING";
                break;
            case IrccipService.ERROR:
                status = "ERROR";
                break;
            default:
                status = "STOPPED";
                break;
        }
        Log.d(TAG, "IRCC-IP Status: " + status);
        return status;
    }

    /**
     * Update current IRCCIP status.
     *
     * @param status IRCCIP Device status
     *
     * @return IRCCIP Device status
     */
    public int updateStatus(int status) {
        mStatus = status;
        return status;
    }
}
