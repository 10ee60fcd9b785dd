package com.draratro.huey.dlna;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for controlling Party Service on DLNA DMR.
 */
public final class DlnaDmcParty {
    /** Service type for Party service. */
    public static final String SERVICE_TYPE =
        "urn:schemas-sony-com:service:Party"; //$NON-NLS-1$
    
    /** Exception message for null argument. */
    private static final String EXCEPTION_MSG_NULL_ARGUMENT =
        "Argument is null."; //$NON-NLS-1$

    /** UDN of target DMR. */
    private String mDmrUDN;
    
    /** IUpnpServiceCp. */
    private IUpnpServiceCp mUpnpCp;

    // /////////////////////////////////////
    // Private Constructor

    /**
     * Constructor.
     * @param upnpCp UPnP CP proxy
     * @param dmrUDN UDN of target DMR
     */
    private DlnaDmcParty(final IUpnpServiceCp upnpCp, final String dmrUDN) {
        mUpnpCp = upnpCp;
        mDmrUDN = dmrUDN;
    }

    /**
     * Create instance of this class.
     * @param context Context
     * @param upnpCp upnp cp service interface
     * @param dmrUDN UDN of target DMR
     * @return DlnaDmcParty instance, or null if the Party service is not available
     */
    public static DlnaDmcParty create(
        final Context context, final IUpnpServiceCp upnpCp, final String dmrUDN) {
        // Arguments are checked before any remote call, so a null fails fast with
        // IllegalArgumentException and is never reported as a missing service. Only upnpCp and
        // dmrUDN are kept by the instance.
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
            // The CHECK_SERVICE_EXIST action name is used as a probe. Only a result of 0 creates
            // an instance; any other code, or any exception, makes create return null.
            int result = upnpCp.callSoapAction(dmrUDN,
                DlnaDmcParty.SERVICE_TYPE,
                "CHECK_SERVICE_EXIST", //$NON-NLS-1$
                null,
                new String[] {});
            if (result == 0) {
                return new DlnaDmcParty(upnpCp, dmrUDN);
            }
        } catch (Exception e) {
            Log.d("Huey", "create failed:", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return null;
    }

    // /////////////////////////////////////
    // Private Methods

    /**
     * Convert a {@link List} to a string such as "{VALUE1},{VALUE2}", using comma.
     * @param list a {@link List}
     * @return a CSV string
     */
    private String toCsv(final List<String> list) {
        // Both a null list and an empty list give the empty string. Elements are joined as they
        // are, e.g. [u1, u2] gives u1,u2, so an element that itself holds a comma reads back as
        // two elements.
        String rt = ""; //$NON-NLS-1$
        if (list != null) {
            for (String singerId : list) {
                if (rt.length() > 0) {
                    rt = new StringBuilder(rt).append(",").toString(); //$NON-NLS-1$
                }
                rt = new StringBuilder(rt).append(singerId).toString();
            }
        }
        return rt;
    }

    /**
     * Convert a comma separated string to {@link List}.
     * @param csv comma separated string
     * @return a {@link List}
     */
    private List<String> toStringList(final String csv) {
        List<String> list = new ArrayList<String>();
        // String.split keeps one element for empty input and drops trailing empty strings. So ""
        // gives [""], "a,b," gives [a, b] and "a,,b" gives [a, , b]. A null csv throws
        // NullPointerException, which getState catches and turns into null.
        String[] strs = csv.split(","); //$NON-NLS-1$
        for (int i = 0; i < strs.length; i++) {
            list.add(strs[i]);
        }
        return list;
    }

    // /////////////////////////////////////
    // Public Methods

    // /////////////////////////////////////
    // Actions

    /**
     * Calls "X_Abort" action in Party Service on DMR.
     * @param sessionId Session ID
     * @return result of the action; -1 on error
     */
    public int abort(final String sessionId) {
        if (sessionId == null) {
            throw new IllegalArgumentException(EXCEPTION_MSG_NULL_ARGUMENT);
        }
        try {
            // No output values are expected. The action's status code is returned unchanged; -1
            // comes only from an exception caught below.
            String[] outValues = new String[] {};
            String[] inValues = new String[] {sessionId};
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                                              DlnaDmcParty.SERVICE_TYPE,
                                              "X_Abort", //$NON-NLS-1$
                                              inValues, outValues);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Calls "X_Entry" action in Party Service on DMR.
     * @param sessionId Session ID
     * @param listenerList listener list
     * @return result of the action; -1 on error
     */
    public int entry(final String sessionId, final List<String> listenerList) {
        // Unlike start, a null listener list is rejected here. An empty list is allowed and is
        // sent as an empty string.
        if (sessionId == null || listenerList == null) {
            throw new IllegalArgumentException(EXCEPTION_MSG_NULL_ARGUMENT);
        }
        try {
            String[] outValues = new String[] {};
            // Argument order is fixed: session ID first, then the listeners joined by commas.
            String[] inValues = new String[] {sessionId, toCsv(listenerList)};
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                                              DlnaDmcParty.SERVICE_TYPE,
                                              "X_Entry", //$NON-NLS-1$
                                              inValues, outValues);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Calls "X_GetDeviceInfo" action in Party Service on DMR.
     * @return device information, or null on failure.
     */
    public PartyDeviceInfo getDeviceInfo() {
        try {
            // There are two output slots, one for each value parsed below. A missing or
            // non-numeric value throws NumberFormatException, which is caught, so the method
            // returns null and never a half-filled object.
            String[] outValues = new String[2];
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                                              DlnaDmcParty.SERVICE_TYPE,
                                              "X_GetDeviceInfo", //$NON-NLS-1$
                                              null, outValues);
            if (result == 0) {
                PartyDeviceInfo partyDeviceInfo = new PartyDeviceInfo();
                partyDeviceInfo.mSingerCapability = Integer.parseInt(outValues[0]);
                partyDeviceInfo.mTransportPort = Integer.parseInt(outValues[1]);
                return partyDeviceInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls "X_GetState" action in Party Service on DMR.
     * @return state variables, or null on failure.
     */
    public PartyDeviceState getState() {
        try {
            // The eight output slots are read by position: state, mode, song, session ID, listener
            // count, listener CSV, singer UUID and singer session ID. This order must match the
            // action's output order.
            String[] outValues = new String[8];
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                DlnaDmcParty.SERVICE_TYPE, "X_GetState", null, outValues); //$NON-NLS-1$
            if (result == 0) {
                PartyDeviceState state = new PartyDeviceState();
                // Enum values are matched by exact constant name. An unknown or differently cased
                // value throws IllegalArgumentException, and the whole result becomes null.
                state.mPartyState = PartyState.valueOf(outValues[0]);
                state.mPartyMode = PartyMode.valueOf(outValues[1]);
                state.mPartySong = PartySong.valueOf(outValues[2]);
                state.mSessionId = outValues[3];
                state.mNumberOfListeners = Integer.parseInt(outValues[4]);
                // An empty listener value yields a list holding one empty string, not an empty
                // list.
                state.mListenerList = toStringList(outValues[5]);
                state.mSingerUuid = outValues[6];
                state.mSingerSessionId = outValues[7];
                return state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calls "X_Leave" action in Party Service on DMR.
     * @param sessionId Session ID
     * @param listenerList Listeners who joined the Party
     * @return result of the action; -1 on error
     */
    public int leave(final String sessionId, final List<String> listenerList) {
        if (sessionId == null || listenerList == null) {
            throw new IllegalArgumentException(EXCEPTION_MSG_NULL_ARGUMENT);
        }
        try {
            String[] outValues = new String[] {};
            // Same argument layout as entry: session ID, then the comma-joined listeners.
            String[] inValues = new String[] {sessionId, toCsv(listenerList)};
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                                              DlnaDmcParty.SERVICE_TYPE,
                                              "X_Leave", //$NON-NLS-1$
                                              inValues, outValues);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Calls "X_Start" action in Party Service on DMR.
     * @param partyMode Party mode
     * @param listenerList Listeners who joined the Party.
     * @return Session ID if success / null otherwise
     */
    public String start(final PartyMode partyMode, final List<String> listenerList) {
        // Only the mode is required. A null listenerList is sent as an empty string, because toCsv
        // accepts null.
        if (partyMode == null) {
            throw new IllegalArgumentException(EXCEPTION_MSG_NULL_ARGUMENT);
        }
        try {
            String[] outValues = new String[1];
            // The mode is sent as its enum constant name, e.g. PARTY.
            String[] inValues = new String[] {partyMode.name(), toCsv(listenerList)};
            int result = mUpnpCp.callSoapAction(mDmrUDN,
                                              DlnaDmcParty.SERVICE_TYPE,
                                              "X_Start", //$NON-NLS-1$
                                              inValues, outValues);
            if (result == 0) {
                // On success the single output slot is returned as given. If the call did not fill
                // it, it is still null.
                return outValues[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // /////////////////////////////////////
    // Responses

    /** Party states. */
    public static enum PartyState {
        /** Not ready. */
        NOT_READY,
        /** Idle. */
        IDLE,
        /** Start singing. */
        START_SINGING,
        /** Abort singing. */
        ABORT_SINGING,
        /** Singing. */
        SINGING,
        /** Listening. */
        LISTENING
    }

    /** Party modes. */
    public static enum PartyMode {
        /** Idle. */
        IDLE,
        /** Party. */
        PARTY,
        /** Link. */
        LINK
    }

    /** Party songs. */
    public static enum PartySong {
        /** Public. */
        PUBLIC,
        /** Protected. */
        PROTECTED,
        /** Private. */
        PRIVATE
    }

    /**
     * This is a non-static inner class, so each instance holds a reference to the DlnaDmcParty
     * that made it. Fields are assigned only by getState, and there are no setters.
     */
    public class PartyDeviceState {
        /** The current Party state. */
        private PartyState mPartyState;
        /** The current Party mode. */
        private PartyMode mPartyMode;
        /** The current Party song. */
        private PartySong mPartySong;
        /** Session ID. */
        private String mSessionId;
        /**
         * This is the count as reported by the device. It is not computed from, or kept in step
         * with, mListenerList.
         */
        private int mNumberOfListeners;
        /** List of listener UUIDs. */
        private List<String> mListenerList;
        /** Singing UUID. */
        private String mSingerUuid;
        /** Singing Session ID. */
        private String mSingerSessionId;
        /**
         * Get current party state.
         * @return the Party state @see PartyState
         */
        public final PartyState getPartyState() {
            return mPartyState;
        };
                            /**
                             * Get current party mode.
                             * @return the Party mode @see PartyMode
                             */
                            public final PartyMode getPartyMode() {
                                return mPartyMode;
                            };
        /**
         * Get current party song.
         * @return the Party song @see PartySong
         */
        public final PartySong getPartySong() {
            return mPartySong;
        };
        /**
         * Get current Session ID.
         * @return the Session ID
         */
        public final String getSessionId() {
            return mSessionId;
        };
                            /**
                             * Get the current number of listeners.
                             * @return the number of listeners
                             */
                            public final int getNumberOfListeners() {
                                return mNumberOfListeners;
                            };
        /**
         * Get the current listener list.
         * @return the listener list
         */
        public final List<String> getListenerList() {
            // Returns the list held by this object itself, so changes made by a caller show up in
            // later calls.
            return mListenerList;
        };
        /**
         * Get the UUID of the current singer.
         * @return the UUID of singer
         */
        public final String getSingerUuid() {
            return mSingerUuid;
        };
                            /**
                             * Get current singer session as String.
                             * @return the singer session
                             */
                            public final String getSingerSessionId() {
                                return mSingerSessionId;
                            };
    }

    /**
     * Inner class like PartyDeviceState. Its two fields are filled only by getDeviceInfo.
     */
    public class PartyDeviceInfo {
        /** Singer capability. */
        private int mSingerCapability;
        /** TransportPort. */
        private int mTransportPort;
        /**
         * Get the capability of the singer.
         * @return the capability of the singer
         */
        public final int getSingerCapability() {
            return mSingerCapability;
        };
        /**
         * Get transport port.
         * @return the transport port
         */
        public final int getTransportPort() {
            return mTransportPort;
        };
    }
}
