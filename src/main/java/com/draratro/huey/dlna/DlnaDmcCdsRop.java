package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

/**
 * DLNA ContentDirectoryRop1 control point.
 *
 * Thin wrapper of {@link IUpnpServiceCp}
 *
 */
public final class DlnaDmcCdsRop {
    /**
     * ContentDirectory actions take no InstanceID, so the argument lists below start with the
     * command.
     */
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:ContentDirectory";
    private final static String TAG = "Huey";
    private IUpnpServiceCp mUpnpCp;
    private String mDmsUDN;

    /**
     * @param upnpCp UPnP CP from DLNA CMS
     * @param dmsUDN UDN of DMS to handle
     */
    private DlnaDmcCdsRop(IUpnpServiceCp upnpCp, String dmsUDN){
        mUpnpCp = upnpCp;
        mDmsUDN = dmsUDN;
    }

    /**
     * Create an instance to control an device.
     * @param context context (not null)
     * @param upnpCp UPnP CP from DLNA CMS (not null)
     * @param dmsUDN UDN of DMS to handle (not null)
     * @return an instance if successfully, otherwise null.
     */
    public static DlnaDmcCdsRop create(final Context context, final IUpnpServiceCp upnpCp, final String dmsUDN) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (upnpCp == null) {
            throw new IllegalArgumentException("upnpCp is null");
        }

        if (dmsUDN == null) {
            throw new IllegalArgumentException("dmsUDN is null");
        }

        try {
            if (!upnpCp.isExistDevice(dmsUDN)){
                Log.w(TAG, "DMS not found: " + dmsUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }

        return new DlnaDmcCdsRop(upnpCp, dmsUDN);
    }

    /**
     * Non-static inner class whose fields are filled in directly by executeOperation. An instance
     * is returned only after both fields are set.
     */
    public final class ExecuteResult {
        private String mResult;
        private int mUpdateId;

        /** Result string returned by X_ExecuteOperation */
        public String getResult(){
            return mResult;
        }

        /** Update ID returned by X_ExecuteOperation */
        public int getUpdateId(){
            return mUpdateId;
        }
    }

    /**
     * Call X_ExecuteOperation action
     * @param command see vendor's ROP specification
     * @param option see vendor's ROP specification
     * @return additional data returned by the command, it depends on the meaning of the command. null when failed.
     */
    public ExecuteResult executeOperation(String command, String option){
        ExecuteResult result = null;
        try {
            // Two output arguments: the result string in slot 0 and the update id as a decimal
            // string in slot 1.
            String[] outValues = new String[2];
            // Arguments are positional: command, then option.
            String[] inValues = {command, option};
            int ret = mUpnpCp.callSoapAction(mDmsUDN, SERVICE_TYPE, "X_ExecuteOperation", inValues, outValues);
            if (ret == 0){
                result = new ExecuteResult();
                result.mResult = outValues[0];
                // If the update id is null or not numeric, parseInt throws, the catch below
                // handles it, and the whole call returns null even though the action itself
                // returned 0.
                result.mUpdateId = Integer.parseInt(outValues[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Get a list of operations executable by ExecuteOperation within the dms.
     * @param command command argument of X_GetOperationList
     * @return operation list, null when failed
     */
    public String getOperationList(String command){
        String result = null;
        try {
            String[] outValues = new String[1];
            // The command is the only input argument.
            String[] inValues = {command};
            int ret = mUpnpCp.callSoapAction(mDmsUDN, SERVICE_TYPE, "X_GetOperationList", inValues, outValues);
            if (ret == 0)
                result = outValues[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
