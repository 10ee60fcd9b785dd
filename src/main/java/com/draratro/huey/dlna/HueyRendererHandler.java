/*
 * Bridges DLNA media-renderer commands to separate player services for video, audio and photos,
 * and maps the device's music-stream volume and mute onto the DLNA 0–100 scale. setDataSource
 * turns the controller's MIME type into a content type. It binds the matching player service by
 * intent and waits for the connection to hand back an IDmrPlayer. After that, transport calls
 * (start, pause, seekTo, stop, queries) go to the player chosen by mContentType, so a source must
 * be set first or they report an invalid state. Player callbacks are forwarded to DlnaDmrApi.
 * getVolume, setVolume, getMute and setMute share the cached volume and mute fields.
 */
package com.draratro.huey.dlna;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.draratro.huey.dlna.dmr.player.IDmrPlayer;
import com.draratro.huey.dlna.dmr.player.IDmrPlayerCallback;

/**
 * HueyRendererHandler is used to control Huey applications
 *
 */
class HueyRendererHandler {
    /**
     * Media-type prefixes matched case-insensitively against the part of the MIME type before the
     * first '/' or ';'.
     */
    private static final String VIDEO = "video";
    private static final String AUDIO = "audio";
    private static final String IMAGE = "image";

    /**
     * Top of the DLNA volume scale; stream volumes are scaled to and from 0..MAX_VOLUME using the
     * stream's own maximum.
     */
    private static final int MAX_VOLUME = 100;
    private static final int CONTENT_TYPE_UNKNOWN = 0;
    private static final int CONTENT_TYPE_VIDEO = 1;
    private static final int CONTENT_TYPE_AUDIO = 2;
    private static final int CONTENT_TYPE_IMAGE = 3;

    /**
     * Result codes handed back to the DLNA layer; every public operation returns one of these.
     */
    private static final int HUEY_ERR_NONE = 0;
    private static final int HUEY_ERR_FAILED = 3;
    private static final int HUEY_ERR_INVALID_ARG = 9;
    private static final int HUEY_ERR_INVALID_STATE = 10;

    private static final int DEFAULT_INSTANCE_ID = 0;

    /**
     * bindService(int, Intent) polls every SLEEP_INTERVAL ms up to MAX_RETRY_COUNT times, so it
     * blocks for at most 10 × 1000 ms = 10 s.
     */
    private static final int SLEEP_INTERVAL = 1000;
    private static final int MAX_RETRY_COUNT = 10;

    private static final String TAG = "Huey";
    private static final String DEBUG_TAG = "HueyRendererHandler";

    /**
     * Gates the verbose per-call logging; error and warning logs are written regardless.
     */
    private static boolean DEBUG = true;

    /** The content type of current content */
    private int mContentType = CONTENT_TYPE_UNKNOWN;

    /** The DmrPlayer's instance ID */
    private int mInstanceID = 0;

    /**
     * Used to bind and unbind the player services and to obtain the AudioManager in the
     * constructor.
     */
    private Context mContext;

    /** DlnaDmrApi assigned to this DMR application */
    private DlnaDmrApi mDlnaDmrApi;

    /** AudioManager which controls the volume of Media Renderer */
    private AudioManager mAudioManager;

    /** Stream volume last detected */
    private int mStreamVolume = -1;

    /** DLNA Volume converted from stream volume */
    private int mDlnaVolume = -1;

    /** Stream volume saved when the volume is set to zero while muted */
    private int mLastStreamVolume = -1;

    /** DLNA Volume saved when the volume is set to zero while muted */
    private int mLastDlnaVolume = -1;

    /** MUTE status of Mediarenderer */
    private boolean mMute = false;

    /**
     * Per-type bound flags. They are set from the bindService result and again in
     * onServiceConnected, and cleared in onServiceDisconnected; bindService(int, Intent) skips a
     * type whose flag is already true.
     */
    private boolean mIsPhotoBound;
    private boolean mIsAudioBound;
    private boolean mIsVideoBound;

    /**
     * True after the controller itself set the DLNA volume to 0. getMute and setMute use it to
     * tell a deliberate zero volume from a stream muted by something else, and getVolume uses it
     * to restore the saved DLNA value.
     */
    private boolean mIsZeroVolume;

    /**
     * Player proxies filled in by the matching ServiceConnection; each is null until connected and
     * again after a disconnect.
     */
    private IDmrPlayer mPhotoPlayer;
    private IDmrPlayer mAudioPlayer;
    private IDmrPlayer mVideoPlayer;

    /**
     * Requests a bind only when the type is known and not already flagged as bound; otherwise it
     * returns at once without waiting.
     */
    private void bindService(int contentType, Intent intent) {
        if ((contentType == CONTENT_TYPE_VIDEO) && !mIsVideoBound) {
            // The flag records whether the bind request was accepted, not whether the connection
            // has arrived yet.
            mIsVideoBound = mContext.bindService(intent, mVideoConnection, Context.BIND_AUTO_CREATE);
        } else if ((contentType == CONTENT_TYPE_AUDIO) && !mIsAudioBound) {
            mIsAudioBound = mContext.bindService(intent, mAudioConnection, Context.BIND_AUTO_CREATE);
        } else if ((contentType == CONTENT_TYPE_IMAGE) && !mIsPhotoBound) {
            mIsPhotoBound = mContext.bindService(intent, mPhotoConnection, Context.BIND_AUTO_CREATE);
        } else {
            return;
        }

        // Wait for the service connection to deliver the player
        int count = 0;
        // getIDmrPlayer looks at mContentType rather than the contentType argument, so callers set
        // mContentType before calling this (startupPlayer does).
        IDmrPlayer player = getIDmrPlayer();

        // Polls until onServiceConnected stores the proxy or the retry limit runs out; on timeout
        // the method simply returns and later calls see a null player.
        while (player == null && count < MAX_RETRY_COUNT) {
            try {
                // An interrupt does not end the wait early; the attempt is still counted and
                // polling continues.
                Thread.sleep(SLEEP_INTERVAL);
            } catch (InterruptedException ex) {
                // Nothing to do
            }
            count++;
            player = getIDmrPlayer();
        }
    }

    /**
     * Stops the current player if one is connected, then clears the data source of every bound
     * player so none keeps old content.
     */
    void resetPlayer() {
        if (DEBUG) {
            Log.v(TAG, "######## resetPlayer ########");
        }

        if (getIDmrPlayer() != null) {
            stop(mInstanceID);
        }

        if (mIsPhotoBound) {
            resetPlayer(mPhotoPlayer);
        }
        if (mIsAudioBound) {
            resetPlayer(mAudioPlayer);
        }
        if (mIsVideoBound) {
            resetPlayer(mVideoPlayer);
        }
    }

    /**
     * Clears one player by giving it empty URI and metadata, the same form setDataSource uses to
     * clear a source.
     */
    private void resetPlayer(IDmrPlayer player) {
        if (player != null) {
            try {
                player.setDataSource(mInstanceID, "", "");
            } catch (RemoteException ex) {
                Log.e(TAG, "RemoteException occurred in resetPlayer: ", ex);
                // Rebinds the service for the current mContentType, which may differ from the
                // player that failed.
                bindService();
            } catch (Throwable ex) {
                Log.e(TAG, "Throwable occurred in resetPlayer: ", ex);
            }
        }
    }

    /**
     * Rebind helper used after a RemoteException; does nothing when no content type has been
     * chosen yet. The inner call still skips a type whose bound flag has not been cleared by
     * onServiceDisconnected.
     */
    private void bindService() {
        if (mContentType != CONTENT_TYPE_UNKNOWN) {
            Intent intent = getIntent(mContentType);
            bindService(mContentType, intent);
        }
    }

    /**
     * DlnaDmrApi is the singleton that receives the forwarded player notifications.
     */
    HueyRendererHandler(Context context) {
        mContext = context;
        mDlnaDmrApi = DlnaDmrApi.getInstance();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Return content type from the MIME type string retrieved from the controller
     */
    private int getContentType(String uri) {
        // Example: "video/mp4" splits into ["video","mp4"] and gives VIDEO; "image/jpeg;q=1" gives
        // IMAGE; "audio" alone yields one element and gives UNKNOWN.
        int ret = CONTENT_TYPE_UNKNOWN;

        if (uri == null || uri.length() == 0) {
            return ret;
        }

        // The regular expression splits on either '/' or ';', so parameters after ';' become extra
        // elements.
        String[] contentProb = uri.split("/|;"); // Delim by '/' or ';' character

        if (DEBUG) {
            Log.v(TAG, "Content: " + (contentProb.length > 0 ? contentProb[0] : ""));
        }

        // A bare media type with no subtype is rejected even if it names video, audio or image.
        if (contentProb.length < 2) {
            return CONTENT_TYPE_UNKNOWN;
        }

        if (contentProb[0] == null || contentProb[0].length() == 0) {
            return CONTENT_TYPE_UNKNOWN;
        }

        String mediaType = contentProb[0].trim();

        if (mediaType.equalsIgnoreCase(VIDEO)) {
            ret = CONTENT_TYPE_VIDEO;
        } else if (mediaType.equalsIgnoreCase(AUDIO)) {
            ret = CONTENT_TYPE_AUDIO;
        } else if (mediaType.equalsIgnoreCase(IMAGE)) {
            ret = CONTENT_TYPE_IMAGE;
        } else {
            return CONTENT_TYPE_UNKNOWN;
        }

        return ret;
    }

    /**
     * Picks the player proxy for the current content type; returns null for UNKNOWN or when that
     * service is not connected yet.
     */
    private IDmrPlayer getIDmrPlayer() {
        IDmrPlayer dmrPlayer = null;

        switch (mContentType) {
        case CONTENT_TYPE_AUDIO:
            dmrPlayer = mAudioPlayer;
            break;
        case CONTENT_TYPE_VIDEO:
            dmrPlayer = mVideoPlayer;
            break;
        case CONTENT_TYPE_IMAGE:
            dmrPlayer = mPhotoPlayer;
            break;
        case CONTENT_TYPE_UNKNOWN:
            dmrPlayer = null;
            break;
        default:
        }

        return dmrPlayer;
    }

    /**
     * Used only to label transport states in debug logs.
     */
    private static String getTransportStateString(int state) {
        switch (state) {
        case TransportInfo.TRANSPORT_STATE_STOPPED:
            return "STOPPED";
        case TransportInfo.TRANSPORT_STATE_PLAYING:
            return "PLAYING";
        case TransportInfo.TRANSPORT_STATE_TRANSITIONING:
            return "TRANSITIONING";
        case TransportInfo.TRANSPORT_STATE_PAUSED_PLAYBACK:
            return "PAUSED_PLAYBACK";
        case TransportInfo.TRANSPORT_STATE_PAUSED_RECORDING:
            return "PAUSED_RECORDING";
        case TransportInfo.TRANSPORT_STATE_RECORDING:
            return "RECORDING";
        case TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT:
            return "NO_MEDIA_PRESENT";
        default:
            return "UNKNOWN_STATE";
        }
    }

    /**
     * Builds the bind intent from the common player action plus a per-type category; returns null
     * for UNKNOWN.
     */
    private Intent getIntent(int contentType) {
        Intent intent = new Intent("com.draratro.huey.dlna.dmr.player");

        switch (contentType) {
        case CONTENT_TYPE_VIDEO:
            intent.addCategory("com.draratro.huey.dlna.dmr.video");
            break;
        case CONTENT_TYPE_AUDIO:
            intent.addCategory("com.draratro.huey.dlna.dmr.audio");
            break;
        case CONTENT_TYPE_IMAGE:
            intent.addCategory("com.draratro.huey.dlna.dmr.photo");
            break;
        case CONTENT_TYPE_UNKNOWN:
        default:
            intent = null;
            break;
        }

        return intent;
    }

    /**
     * Switches the active content type for a new source and makes sure its service is bound.
     */
    private int startupPlayer(String currentContentType) {
        int contentType = getContentType(currentContentType);
        // Stops the old player before mContentType changes, because stop() picks its target from
        // mContentType and could not reach the previous player afterwards.
        if (mContentType != CONTENT_TYPE_UNKNOWN && mContentType != contentType) {
            stop(mInstanceID);
        }
        // On UNKNOWN, mContentType is still set, so later commands find no player and return
        // HUEY_ERR_INVALID_STATE until a valid source is set.
        mContentType = contentType;
        if (mContentType == CONTENT_TYPE_UNKNOWN) {
            return HUEY_ERR_INVALID_ARG;
        }

        Intent intent = getIntent(contentType);
        bindService(mContentType, intent);

        return HUEY_ERR_NONE;
    }

    /**
     * Returns the player's position as reported, or -1 when no player is connected or a non-remote
     * error occurs.
     */
    int getCurrentPosition(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getCurrentPosition ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        int position = -1;
        IDmrPlayer dmrPlayer = getIDmrPlayer();

        if (dmrPlayer != null) {
            try {
                position = dmrPlayer.getCurrentPosition(instanceID);
            } catch (RemoteException ex) {
                Log.e(TAG, "RemoteException occurred in getCurrentPosition: ", ex);
                // After a RemoteException the rebind is attempted and position stays -1.
                bindService();
            } catch (Throwable ex) {
                Log.e(TAG, "Throwable occurred in getCurrentPosition: ", ex);
                return -1;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "position = " + position);
        }

        return position;
    }

    /**
     * Reports muted if this handler muted the stream, or if the stream reads 0 without the
     * controller having set DLNA volume 0 (muted by someone else).
     */
    boolean getMute(int instanceID, String channel) {
        if (DEBUG) {
            Log.v(TAG, "######## getMute ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
        }

        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean mutedBySomeone = !mIsZeroVolume && (currentVolume == 0);
        boolean mute = mMute || mutedBySomeone;

        if (DEBUG) {
            Log.v(TAG, "currentVolume = " + currentVolume);
            Log.v(TAG, "mIsZeroVolume = " + mIsZeroVolume);
            Log.v(TAG, "mute = " + mute);
            Log.v(TAG, "mMute = " + mMute);
        }

        return mute;
    }

    /**
     * Returns the player's speed list, or an empty string when there is no player or the call
     * fails.
     */
    String getPlaySpeedList(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getPlaySpeedList ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        String playSpeed = "";
        IDmrPlayer dmrPlayer = getIDmrPlayer();

        if (dmrPlayer != null) {
            try {
                playSpeed = dmrPlayer.availablePlaySpeed(instanceID);
            } catch (RemoteException ex) {
                Log.e(TAG, "RemoteException occurred in getPlaySpeedList: ", ex);
                bindService();
            } catch (Throwable ex) {
                Log.e(TAG, "Throwable occurred in getPlaySpeedList: ", ex);
            }
        }

        if (DEBUG) {
            Log.v(TAG, "playSpeed = " + playSpeed);
        }

        return playSpeed;
    }

    /**
     * Falls back to the preset state when no player is connected or the call fails.
     */
    int getState(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## getState ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        // NO_MEDIA_PRESENT
        int state = 6;
        IDmrPlayer dmrPlayer = getIDmrPlayer();

        if (dmrPlayer != null) {
            try {
                state = dmrPlayer.getState(instanceID);
            } catch (RemoteException ex) {
                Log.e(TAG, "RemoteException occurred in getState: ", ex);
                bindService();
            } catch (Throwable ex) {
                Log.e(TAG, "Throwable occurred in getState: ", ex);
                return state;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "state = " + state + " (" + getTransportStateString(state) + ")");
        }

        return state;
    }

    /**
     * Converts the music-stream volume to DLNA scale and caches it. It recomputes only when the
     * stream volume changed since the last read (or was never read), so a value set by setVolume
     * is returned unchanged while the stream stays put.
     */
    int getVolume(int instanceID, String channel, int maxVolume) {
        if (DEBUG) {
            Log.v(TAG, "######## getVolume ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
            // maxVolume is only logged; the conversion always uses MAX_VOLUME and the stream's
            // maximum.
            Log.v(TAG, "which = " + maxVolume);
        }

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        boolean isVolumeChanged = (mStreamVolume == -1) || (mStreamVolume != currentVolume);
        // Evaluates as (not muted and volume 0) or volume above 0, so a zero reading while muted
        // leaves the cache alone.
        boolean unmuted = !mMute && (currentVolume == 0) || (currentVolume > 0); // no muted
        if (isVolumeChanged && unmuted) {
            mStreamVolume = currentVolume;
            // The stream came back to the level saved when DLNA volume 0 was set while muted.
            // Example: saved 7/46, stream returns to 7, so DLNA 46 is restored and the zero flag
            // is cleared.
            if (mIsZeroVolume && (mLastStreamVolume == currentVolume)) {
                mDlnaVolume = mLastDlnaVolume;
                if (currentVolume > 0) {
                    mIsZeroVolume = false;
                }
            } else {
                // Integer scaling. Example: stream 7 of max 15 gives 7 × 100 / 15 = 46.
                mDlnaVolume = (currentVolume * MAX_VOLUME) / max;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "maxVolume = " + max);
            Log.v(TAG, "currentVolume = " + mStreamVolume);
            Log.v(TAG, "DLNA volume = " + mDlnaVolume);
        }
        return mDlnaVolume;
    }

    /**
     * Forwards pause to the current player; HUEY_ERR_INVALID_STATE when none is connected,
     * HUEY_ERR_FAILED on any error.
     */
    int pause(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## pause ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            dmrPlayer.pause(instanceID);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in pause: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in pause: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Forwards the seek position in milliseconds unchanged to the current player.
     */
    int seekTo(int instanceID, int msec) {
        if (DEBUG) {
            Log.v(TAG, "######## seek ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "msec = " + msec);
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            dmrPlayer.seekTo(instanceID, msec);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in seekTo: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in seekTo: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Sets the current source: a non-empty URI selects and binds the player for its MIME type,
     * while an empty URI with empty metadata clears the existing player's source.
     */
    int setDataSource(int instanceID, String currentURI, String currentURIMetaData,
            String currentContentType) {
        if (DEBUG) {
            Log.v(TAG, "######## setDataSource ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "currentURI = " + currentURI);
            Log.v(TAG, "currentURIMetaData = " + currentURIMetaData);
            Log.v(TAG, "currentContentType = " + currentContentType);
        }

        if (currentURI == null) {
            return HUEY_ERR_INVALID_ARG;
        }

        // Stored before validation continues; resetPlayer uses this ID, and it is the ID later
        // service connections register their callbacks with.
        mInstanceID = instanceID;

        if (currentURI.length() == 0) {
            // Clearing needs both URI and metadata empty; an empty URI with metadata is rejected
            // as HUEY_ERR_INVALID_ARG.
            if (currentURIMetaData.length() == 0) {
                IDmrPlayer dmrPlayer = getIDmrPlayer();
                if (dmrPlayer != null) {
                    try {
                        dmrPlayer.setDataSource(instanceID, currentURI, currentURIMetaData);
                    } catch (RemoteException ex) {
                        Log.e(TAG, "RemoteException occurred in setDataSource: ", ex);
                        bindService();
                        return HUEY_ERR_FAILED;
                    } catch (Throwable ex) {
                        Log.e(TAG, "Throwable occurred in setDataSource: ", ex);
                        return HUEY_ERR_FAILED;
                    }
                }

                // Clearing counts as success even when no player is connected.
                return HUEY_ERR_NONE;
            }
            return HUEY_ERR_INVALID_ARG;
        }

        // May stop a player of another type and block up to 10 s while the new service connects.
        int ret = startupPlayer(currentContentType);
        if (ret != HUEY_ERR_NONE) {
            return ret;
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        // Reached when the bind was refused or the connection did not arrive within the wait.
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            dmrPlayer.setDataSource(instanceID, currentURI, currentURIMetaData);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in ssetDataSource: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in setDataSource: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Mutes or unmutes the music stream and confirms the result by re-reading the stream volume.
     * mMute changes only when that check succeeds, so a failed attempt keeps the old state and
     * returns HUEY_ERR_FAILED.
     */
    int setMute(int instanceID, String channel, boolean desiredMute) {
        if (DEBUG) {
            Log.v(TAG, "######## setMute ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "channel = " + channel);
            Log.v(TAG, "mute = " + desiredMute);
        }

        int ret = HUEY_ERR_FAILED;
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean currentMute = mMute;

        if (desiredMute) {
            if (!mMute) {
                // Only issued when this handler has not muted yet, so repeated mute requests do
                // not stack platform mute calls.
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, desiredMute);
            }
            // Check whether the stream is muted now
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (!mMute) { // Unmuted
                // Muting counts as done only if the stream now reads 0.
                if (currentVolume == 0) {
                    currentMute = desiredMute;
                    ret = HUEY_ERR_NONE;
                }
            } else {
                currentMute = mMute;
                ret = HUEY_ERR_NONE;
            }
        } else {
            // Only unmutes the platform stream if this handler muted it; a stream zeroed by
            // someone else is left alone and just logged.
            if (mMute) {
                mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, desiredMute);
            } else {
                boolean muted = !mIsZeroVolume && (currentVolume == 0);
                if (muted) {
                    Log.w(TAG, "Already muted by someone");
                }
            }
            // Check whether the stream is unmuted now
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            // A zero reading still counts as unmuted when it comes from the controller's own DLNA
            // volume 0.
            boolean unmuted = (mIsZeroVolume && (currentVolume == 0)) || (currentVolume > 0);
            if (unmuted) {
                currentMute = desiredMute;
                ret = HUEY_ERR_NONE;
            } else {
                Log.w(TAG, "Unmuting failed.");
            }
        }

        mMute = currentMute;

        if (DEBUG) {
            Log.v(TAG, "desiredMute = " + desiredMute);
            Log.v(TAG, "currentMute = " + currentMute);
            Log.v(TAG, "currentVolume = " + currentVolume);
        }
        return ret;
    }

    /**
     * Queues the next source on the current player. The next MIME type only has to be a known
     * type; the call goes to the player for mContentType whatever the next type is.
     */
    int setNextDataSource(int instanceID, String nextURI, String nextURIMetaData,
            String nextContentType) {
        if (DEBUG) {
            Log.v(TAG, "######## setNextDataSource ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "nextURI = " + nextURI);
            Log.v(TAG, "nextURIMetaData = " + nextURIMetaData);
            Log.v(TAG, "nextContentType = " + nextContentType);
        }
        if (nextURI == null || nextURI.length() == 0) {
            return HUEY_ERR_INVALID_ARG;
        }

        int nextContentTypeID = getContentType(nextContentType);
        if (nextContentTypeID == CONTENT_TYPE_UNKNOWN) {
            return HUEY_ERR_INVALID_ARG;
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            dmrPlayer.setNextDataSource(instanceID, nextURI, nextURIMetaData);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in setNextDataSource: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in setNextDataSource: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Only desiredDlnaVolume drives the change; desiredLeftVolume and channel are logged but not
     * used.
     */
    int setVolume(int instanceID, String channel, int desiredLeftVolume, int desiredDlnaVolume) {
        if (DEBUG) {
            Log.v(TAG, "######## setVolume ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "leftVolume = " + desiredLeftVolume);
            Log.v(TAG, "rightVolume = " + desiredDlnaVolume);
        }

        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume;
        int desiredVolume;

        // DLNA 0 maps to stream 0 and marks the volume as deliberately zero, which keeps getMute
        // from reporting it as an outside mute.
        if (desiredDlnaVolume == 0) {
            desiredVolume = 0;
            mIsZeroVolume = true;
        } else if ((desiredDlnaVolume > 0) && (desiredDlnaVolume <= (MAX_VOLUME / max))) {
            desiredVolume = 1;
            mIsZeroVolume = false;
        } else {
            // Example with max 15: DLNA 46 gives 46 × 15 / 100 = 6.
            desiredVolume = (desiredDlnaVolume * max) / MAX_VOLUME;
            mIsZeroVolume = false;
        }

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume,
                AudioManager.FLAG_SHOW_UI);

        currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The cache is updated only when the platform accepted the exact level, so getVolume keeps
        // reporting the requested DLNA value rather than a rounded one.
        if (currentVolume == desiredVolume) {
            // When zeroing while muted, the previous levels are kept so getVolume can restore the
            // DLNA value once the stream returns to the same level.
            if (mMute && mIsZeroVolume) {
                mLastStreamVolume = mStreamVolume;
                mLastDlnaVolume = mDlnaVolume;
            }
            mStreamVolume = currentVolume;
            mDlnaVolume = desiredDlnaVolume;
        }

        if (DEBUG) {
            Log.v(TAG, "maxVolume = " + max);
            Log.v(TAG, "desiredVolume = " + desiredVolume);
            Log.v(TAG, "currentVolume = " + currentVolume);
        }

        if (currentVolume == desiredVolume) {
            return HUEY_ERR_NONE;
        } else {
            Log.w(TAG, "Changing volume(" + desiredVolume
                    + ") failed. The current volume is " + currentVolume + ".");
            return HUEY_ERR_FAILED;
        }
    }

    /**
     * Requires a speed string that parses as an integer ("1" passes, "1/2" is rejected); the
     * original string, not the parsed value, is passed to the player.
     */
    int start(int instanceID, String playSpeed) {
        if (DEBUG) {
            Log.v(TAG, "######## start ########");
            Log.v(TAG, "instanceID = " + instanceID);
            Log.v(TAG, "playSpeed = " + playSpeed);
        }

        if (playSpeed == null || playSpeed.length() == 0) {
            return HUEY_ERR_INVALID_ARG;
        }

        try {
            Integer.parseInt(playSpeed);
        } catch (NumberFormatException e) {
            return HUEY_ERR_INVALID_ARG;
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            // The speed is applied before start so playback begins at the requested rate.
            dmrPlayer.setPlaySpeed(instanceID, playSpeed);
            dmrPlayer.start(instanceID);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in start: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in start: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Also called internally by startupPlayer and resetPlayer, which ignore its result code.
     */
    int stop(int instanceID) {
        if (DEBUG) {
            Log.v(TAG, "######## stop ########");
            Log.v(TAG, "instanceID = " + instanceID);
        }

        IDmrPlayer dmrPlayer = getIDmrPlayer();
        if (dmrPlayer == null) {
            Log.e(TAG, "Invalid State: IDmrPlayer is null.");
            return HUEY_ERR_INVALID_STATE;
        }

        try {
            dmrPlayer.stop(instanceID);
        } catch (RemoteException ex) {
            Log.e(TAG, "RemoteException occurred in stop: ", ex);
            bindService();
            return HUEY_ERR_FAILED;
        } catch (Throwable ex) {
            Log.e(TAG, "Throwable occurred in stop: ", ex);
            return HUEY_ERR_FAILED;
        }

        return HUEY_ERR_NONE;
    }

    /**
     * Unregisters the shared callback from each bound player, then unbinds its connection; a
     * failed unregister is logged and the unbind still happens.
     */
    void unbindService() {
        if (DEBUG) {
            Log.v(TAG, "######## unbindService ########");
        }
        if (mIsPhotoBound) {
            if (mPhotoPlayer != null) {
                try {
                    mPhotoPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable ex) {
                    Log.e(TAG, "Error occurred in DmrPhotoPlayer.unregisterCallback: ", ex);
                }
            }
            mContext.unbindService(mPhotoConnection);
        }

        if (mIsAudioBound) {
            if (mAudioPlayer != null) {
                try {
                    mAudioPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable ex) {
                    Log.e(TAG, "Error occurred in DmrAudioPlayer.unregisterCallback: ", ex);
                }
            }
            mContext.unbindService(mAudioConnection);
        }

        if (mIsVideoBound) {
            if (mVideoPlayer != null) {
                try {
                    mVideoPlayer.unregisterCallback(mInstanceID, mPlayerCallback);
                } catch (Throwable ex) {
                    Log.e(TAG, "Error occurred in DmrVideoPlayer.unregisterCallback: ", ex);
                }
            }
            mContext.unbindService(mVideoConnection);
        }

    }

    /**
     * Stores the photo player proxy and registers the shared callback under the current
     * mInstanceID.
     */
    private ServiceConnection mPhotoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + name.getClassName());
            mPhotoPlayer = IDmrPlayer.Stub.asInterface(service);
            // The bound flag is set when the bind is requested and on connection, and cleared on
            // disconnect. bindService(int, Intent) checks it to avoid binding the same type twice.
            mIsPhotoBound = true;

            try {
                mPhotoPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable ex) {
                Log.e(TAG, "Error occurred in DmrPhotoPlayer.registerCallback: ", ex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + name.getClassName());
            // Clearing the proxy makes getIDmrPlayer return null, so commands report an invalid
            // state until a rebind connects.
            mPhotoPlayer = null;
            mIsPhotoBound = false;
        }
    };

    /**
     * Audio counterpart of the photo connection, with the same flag and callback handling.
     */
    private ServiceConnection mAudioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + name.getClassName());
            mAudioPlayer = IDmrPlayer.Stub.asInterface(service);
            mIsAudioBound = true;

            try {
                mAudioPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable ex) {
                Log.e(TAG, "Error occurred in DmrAudioPlayer.registerCallback: ", ex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + name.getClassName());
            mAudioPlayer = null;
            mIsAudioBound = false;
        }
    };

    /**
     * Video counterpart of the photo connection, with the same flag and callback handling.
     */
    private ServiceConnection mVideoConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "ServiceConnection#onServiceConnected: " + name.getClassName());
            mVideoPlayer = IDmrPlayer.Stub.asInterface(service);
            mIsVideoBound = true;

            try {
                mVideoPlayer.registerCallback(mInstanceID, mPlayerCallback);
            } catch (Throwable ex) {
                Log.e(TAG, "Error occurred in DmrVideoPlayer.registerCallback: ", ex);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "ServiceConnection#onServiceDisconnected: " + name.getClassName());
            mVideoPlayer = null;
            mIsVideoBound = false;
        }
    };

    /**
     * A single callback shared by all three players; it filters events and forwards them to
     * DlnaDmrApi with the player's own instance ID.
     */
    private IDmrPlayerCallback mPlayerCallback = new IDmrPlayerCallback.Stub() {
        @Override
        public void onChange(int instanceID, String uri) {
            if (DEBUG) {
                Log.v(TAG, "######## onChange ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "uri = " + uri);
            }

            // Null or blank URIs are dropped rather than announced as a content change.
            if (uri != null && uri.trim().length() != 0) {
                mDlnaDmrApi.notifyContentChanged(instanceID, uri);
            }
        }

        @Override
        public void onCompletion(int instanceID, String uri) {
            if (DEBUG) {
                Log.v(TAG, "######## onCompletion ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "uri = " + uri);
            }

            // Completion is forwarded only with a non-blank URI.
            if (uri != null && uri.trim().length() != 0) {
                mDlnaDmrApi.notifyPlaybackCompleted(instanceID, uri);
            }
        }

        @Override
        public void onError(int instanceID, int errorcode, String message) {
            if (DEBUG) {
                Log.e(TAG, "######## onError ########");
                Log.e(TAG, "instanceID = " + instanceID);
                Log.e(TAG, "errorcode = " + errorcode);
                Log.e(TAG, "message = " + message);
            }

            // Errors are always forwarded, whatever the message.
            mDlnaDmrApi.notifyErrorOccurred(instanceID, errorcode, message);
        }

        @Override
        public void onState(int instanceID, int state) {
            if (DEBUG) {
                Log.v(TAG, "######## onState ########");
                Log.v(TAG, "instanceID = " + instanceID);
                Log.v(TAG, "state = " + state + " (" + getTransportStateString(state) + ")");
            }
            // Only forward known transport states (STOPPED .. NO_MEDIA_PRESENT)
            if (state >= TransportInfo.TRANSPORT_STATE_STOPPED && state <= TransportInfo.TRANSPORT_STATE_NO_MEDIA_PRESENT) {
                mDlnaDmrApi.notifyStateChanged(instanceID, state);
            }
        }
    };
}
