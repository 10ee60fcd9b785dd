package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * DLNA AVTransportRop1 control point.
 *
 * Thin wrapper of {@link IUpnpServiceCp}
 *
 */
public final class DlnaDmcAvtRop {
    /**
     * Same service type as DlnaDmcAvt. The X_ actions are not on IUpnpServiceCp, so they go
     * through the generic callSoapAction.
     */
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport";
    private final static String TAG = "Huey";
    private final int mInstanceID = 0;
    private IUpnpServiceCp mUpnpCp;
    private String mDmrUDN;

    /**
     * @param upnpCp UPnP CP from DLNA CMS
     * @param dmrUDN UDN of DMR to handle
     */
    private DlnaDmcAvtRop(IUpnpServiceCp upnpCp, String dmrUDN){
        mUpnpCp = upnpCp;
        mDmrUDN = dmrUDN;
    }

    /**
     * Create an instance to control an device.
     * @param context context (not null)
     * @param upnpCp UPnP CP from DLNA CMS (not null)
     * @param dmrUDN UDN of DMR to handle (not null)
     * @return an instance if successfully, otherwise null.
     */
    public static DlnaDmcAvtRop create(final Context context, final IUpnpServiceCp upnpCp, final String dmrUDN) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        if (upnpCp == null) {
            throw new IllegalArgumentException("upnpCp is null");
        }

        if (dmrUDN == null) {
            throw new IllegalArgumentException("dmrUDN is null");
        }

        try {
            if (!upnpCp.isExistDevice(dmrUDN)){
                Log.w(TAG, "DMR not found: " + dmrUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }

        return new DlnaDmcAvtRop(upnpCp, dmrUDN);
    }

    /**
     * Call X_ExecuteOperation action
     * @param command command to execute
     * @return additional data returned by the command, it depends on the meaning of the command. null when failed.
     */
    public String executeOperation(String command){
        String result = null;
        try {
            // One output argument is expected, and the service writes it into slot 0.
            String[] outValues = new String[1];
            // Arguments are positional: InstanceID first, sent as the decimal string "0", then the
            // command.
            String[] inValues = {Integer.toString(mInstanceID), command};
            int ret = mUpnpCp.callSoapAction(mDmrUDN, SERVICE_TYPE, "X_ExecuteOperation", inValues, outValues);
            // A non-zero return leaves result null. Any exception is caught below, so every
            // failure also yields null.
            if (ret == 0)
                result = outValues[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Get a command list operable by ExecuteOperation within the dmr
     * @return operation list, null when failed
     */
    public String getOperationList(){
        String result = null;
        try {
            String[] outValues = new String[1];
            // Only the InstanceID is sent.
            String[] inValues = {Integer.toString(mInstanceID)};
            int ret = mUpnpCp.callSoapAction(mDmrUDN, SERVICE_TYPE, "X_GetOperationList", inValues, outValues);
            if (ret == 0)
                result = outValues[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
