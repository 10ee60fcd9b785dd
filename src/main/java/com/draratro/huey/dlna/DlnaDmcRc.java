package com.draratro.huey.dlna;

import android.content.Context;
import android.os.RemoteException;

/**
 * A helper class for supporting operations related to Rendering Control.
 * Each instance of this class is specified to a target DLNA Media Renderer.
 */
public final class DlnaDmcRc {
	/**
	 * This is never changed in this class, so every Rendering Control call targets instance 0.
	 */
	private int mInstanceID = 0;

    /** UDN of target DMR. */
    private String mDmrUDN;

    /** IUpnpServiceCp. */
    private IUpnpServiceCp mUpnpCp;

    /**
     * Create new DlnaDmcRc instance.
     * The returned instance controls the given DLNA Media Renderer.
     * @param context Context
     * @param upnpCp UPnP CP service
     * @param dmrUDN UDN of target DLNA Media Renderer
     * @return the instance of {@link DlnaDmcRc}, or null if the DMR is not found
     */
    public static DlnaDmcRc create(
    		Context context, final IUpnpServiceCp upnpCp, final String dmrUDN) {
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
            // Only the device's existence is checked, not any particular service. A
            // RemoteException also gives null, so callers cannot tell an absent device from a
            // failed query.
            if (!upnpCp.isExistDevice(dmrUDN)) {
            	Log.w("Huey", "DMR not found: " + dmrUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w("Huey", "isExistDevice() failed:", e); //$NON-NLS-1$ //$NON-NLS-2$
            return null;
        }

        return new DlnaDmcRc(upnpCp, dmrUDN);
    }

    /**
     * Constructor.
     * @param upnpCp upnp cp service interface
     * @param dmrUDN UDN of target DMR
     */
    public DlnaDmcRc(final IUpnpServiceCp upnpCp, final String dmrUDN) {
        // Public, so an instance can be built without create's null and existence checks.
        // Arguments are stored as given.
        mUpnpCp = upnpCp;
        mDmrUDN = dmrUDN;
    }
    
    /**
     * Get mute status.
     * @param channel Channel
     * @return mute status on success; -1 on failure.
     */
    public final int getMute(String channel) {
        // Only RemoteException is caught, so other exceptions from the service reach the caller.
        // -1 is the failure marker for every getter and setter below.
        try {
        	return mUpnpCp.getMute(this.mDmrUDN, this.mInstanceID, channel);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in getMute: ", e);
        }
        return -1;
    }
    
    /**
     * Get volume.
     * @param channel Channel
     * @return volume value on success; -1 on failure.
     */
    public final int getVolume(String channel) {
        try {
        	return mUpnpCp.getVolume(this.mDmrUDN, this.mInstanceID, channel);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in getVolume: ", e);
        }
        return -1;
    }

    /**
     * Get volume in dB.
     * @param channel Channel
     * @return volume (dB) on success; -1 on failure.
     */
    public final int getVolumeDB(String channel) {
        try {
        	return mUpnpCp.getVolumeDB(this.mDmrUDN, this.mInstanceID, channel);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in getVolumeDB: ", e);
        }
        return -1;
    }

    /**
     * Get preset name list.
     * @return preset name list if success, null otherwise
     */
    public final PresetNameList listPreset() {
        try {
        	byte[] blob = mUpnpCp.listPreset(this.mDmrUDN, this.mInstanceID);
			// A null blob counts as failure and returns null, the same as a RemoteException.
			if (blob == null) {
				Log.e("Huey", "listPreset returns null");
				return null;
			}
			return PresetNameList.blob2PresetNameList(blob);
		} catch (RemoteException e) {
			Log.e("Huey", "Error occured in listPreset: ", e);
		}
		return null;
    }

    /**
     * Select preset.
     * @param presetName Preset name
     * @return 0 on success; -1 on failure.
     */
    public final int selectPreset(String presetName) {
        try {
        	return mUpnpCp.selectPreset(this.mDmrUDN, this.mInstanceID, presetName);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in selectPreset: ", e);
        }
        return -1;
    }

    /**
     * Set mute.
     * @param channel Channel
     * @param enable true for mute on; false for mute off
     * @return 0 on success; -1 on failure.
     */
    public final int setMute(String channel, boolean enable) {
        try {
        	return mUpnpCp.setMute(this.mDmrUDN, this.mInstanceID, channel, enable);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in setMute: ", e);
        }
        return -1;
    }
    
    /**
     * Set volume.
     * @param channel Channel
     * @param volume volume value
     * @return 0 on success; -1 on failure.
     */
    public final int setVolume(String channel, int volume) {
        try {
        	return mUpnpCp.setVolume(this.mDmrUDN, this.mInstanceID, channel, volume);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in setVolume: ", e);
        }
        return -1;
    }

    /**
     * Set volume in dB.
     * @param channel Channel
     * @param volume Volume (dB) to set
     * @return 0 on success; -1 on failure.
     */
    public final int setVolumeDB(String channel, int volume) {
        try {
        	return mUpnpCp.setVolumeDB(this.mDmrUDN, this.mInstanceID, channel, volume);
        } catch (RemoteException e) {
        	Log.e("Huey", "Error occured in setVolumeDB: ", e);
        }
        return -1;
    }
}
