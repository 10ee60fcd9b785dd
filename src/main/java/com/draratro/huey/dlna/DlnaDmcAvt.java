package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * DLNA AVTransport1 control point.
 *
 * Thin wrapper of {@link IUpnpServiceCp}
 *
 */
public final class DlnaDmcAvt {
    /**
     * The type has no version suffix.
     */
    public static final String SERVICE_TYPE = "urn:schemas-upnp-org:service:AVTransport";
    private final static String TAG = "Huey";
    /**
     * Every action targets AVTransport instance 0.
     */
    private final int mInstanceID = 0;
    private IUpnpServiceCp mUpnpCp;
    private String mDmrUDN;

    /**
     * @param upnpCp UPnP CP from DLNA CMS
     * @param dmrUDN UDN of DMR to handle
     */
    private DlnaDmcAvt(IUpnpServiceCp upnpCp, String dmrUDN){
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
    public static DlnaDmcAvt create(final Context context, final IUpnpServiceCp upnpCp, final String dmrUDN) {
        // The context is only checked for null. It is neither stored nor passed on.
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
            // The device is checked only once, here. If it goes away later, the calls below return
            // null or -1.
            if (!upnpCp.isExistDevice(dmrUDN)){
                Log.w(TAG, "DMR not found: " + dmrUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }

        return new DlnaDmcAvt(upnpCp, dmrUDN);
    }

    /**
     * Get current available transport actions
     * @return array of transport actions, null when failed
     */
    public String[] getCurrentTransportActions(){
        try {
            // Only RemoteException is caught. Any other exception from the service propagates to
            // the caller.
            return mUpnpCp.getCurrentTransportActions(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get device assumed capability
     * @return device capabilities, null when failed
     */
    public DmrDeviceCapabilities getDeviceCapabilities(){
        try {
            byte[] data = mUpnpCp.getDeviceCapabilities(mDmrUDN, mInstanceID);
            // A null blob returns null, just as a failed call does, so callers cannot tell the two
            // apart.
            if (data != null) {
                return DmrDeviceCapabilities.blob2DmrDeviceCapabilities(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get media information
     * @return media info, null when failed
     */
    public MediaInfo getMediaInfo() {
        try {
            byte[] data = mUpnpCp.getMediaInfo(mDmrUDN, mInstanceID);
            if (data != null) {
                return MediaInfo.blob2MediaInfo(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get position information
     * @return position info, null when failed
     */
    public PositionInfo getPositionInfo(){
        try {
            byte[] data = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            if (data != null) {
                return PositionInfo.blob2PositionInfo(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get transport information
     * @return transport info, null when failed
     */
    public TransportInfo getTransportInfo(){
        try {
            byte[] data = mUpnpCp.getTransportInfo(mDmrUDN, mInstanceID);
            if (data != null) {
                return TransportInfo.blob2TransportInfo(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get transport settings
     * @return transport settings, null when failed
     */
    public TransportSettings getTransportSettings(){
        try {
            byte[] data = mUpnpCp.getTransportSettings(mDmrUDN, mInstanceID);
            if (data != null) {
                return TransportSettings.blob2TransportSettings(data);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Call "Next" action
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int next(){
        try {
            // -1 is returned only when the binder call throws. Any code the service returns is
            // passed through unchanged.
            return mUpnpCp.next(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "Pause" action
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int pause() {
        try {
            return mUpnpCp.pause(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "Play" action
     * @param speed play speed
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int play(String speed) {
        try {
            // The speed is passed as a string, as the AVTransport Play action takes it, e.g. "1".
            return mUpnpCp.play(mDmrUDN, mInstanceID, speed);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "Previous" action
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int previous() {
        try {
            return mUpnpCp.previous(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "Seek" action
     * @param unit the unit of seek
     * @param target the target value
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int seek(int unit, String target) {
        try {
            return mUpnpCp.seek(mDmrUDN, mInstanceID, unit, target);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "SetAVTransportURI" action
     * @param curURI the URI
     * @param curURIMetaData meta data associated with the URI
     * @return UPnP error code, -1 when the call failed.
     */
    public int setAVTransportURI(String curURI, String curURIMetaData) {
        try {
            // The RemoteException is swallowed without a trace here. Only the -1 result signals
            // it.
            return mUpnpCp.setAVTransportURI(mDmrUDN, mInstanceID, curURI, curURIMetaData);
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * Call "SetNextAVTransportURI" action
     * @param nextURI the next URI
     * @param nextURIMetaData meta data associated with the URI
     * @return UPnP error code, -1 when the call failed.
     */
    public int setNextAVTransportURI(String nextURI, String nextURIMetaData) {
        try {
            return mUpnpCp.setNextAVTransportURI(mDmrUDN, mInstanceID, nextURI, nextURIMetaData);
        } catch (RemoteException e) {
        }
        return -1;
    }

    /**
     * Call "SetPlayMode" action
     * @param newPlayMode new play mode
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int setPlayMode(String newPlayMode) {
        try {
            return mUpnpCp.setPlayMode(mDmrUDN, mInstanceID, newPlayMode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Call "Stop" action
     * @return the UPnP error which is returned from the remote device, -1 when the call failed.
     */
    public int stop() {
        try {
            return mUpnpCp.stop(mDmrUDN, mInstanceID);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
