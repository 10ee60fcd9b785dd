package com.draratro.huey.dlna.dmr.player;

import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.Log;

import java.io.ByteArrayInputStream;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides MediaRenderer controlPoint's command handling.
 */
public abstract class DmrController {
    public static final String TAG = "Huey";

    /**
     * action string for MediaRenderer playback.
     * @see #dispatchIntent(Context, Intent)
     */
    public static final String ACTION_DMR_PLAYER = "com.draratro.huey.dlna.dmr.player";

    /*
     * This action string defines name of action for MediaRenderer command requests
     * @see #ACTION_RESPONSE
     * @see #dispatchIntent(Context, Intent)
     */
    public static final String ACTION_REQUEST = "com.draratro.huey.dlna.dmr.REQUEST";

    /*
     * This action string defines name of action for MediaRenderer command responses
     * @see #ACTION_REQUEST
     * @see #dispatchIntent(Context, Intent)
     */
    public static final String ACTION_RESPONSE = "com.draratro.huey.dlna.dmr.RESPONSE";

    /**
     * key string for getting command type from intent
     *
     * @see #ACTION_DMR_PLAYER
     */
    public static final String EXTRA_COMMAND = "command";
  

    /**
     * key string of float-type for volume in the response to getVolume command
     *
     * @see #getVolume(int)
     */
    public static final String EXTRA_VOLUME = "volume";

    /**
     * key string for getting instance id from intent
     *
     * @see #ACTION_RESPONSE
     */
    public static final String EXTRA_INSTANCE_ID = "instanceId";

    /**
     * key string for transaction id of long type for getting transaction ID from intent
     *
     * @see #ACTION_RESPONSE
     */
    public static final String EXTRA_TRANSACTION_ID = "transactionId";

    /**
     * key string for state specified as Integer value
     * from intent for responce to getState command
     *
     * @see #getState()
     * @see #ACTION_RESPONSE
     */
    public static final String EXTRA_STATE = "state";

    /**
     * key value for position specified in milliseconds
     * as Integer value from intent for responce to getPosition command
     *
     * @see #getCurrentPosition()
     * @see #ACTION_RESPONSE
     */
    public static final String EXTRA_POSITION = "position";

    /**
     * key value for left volume value of float type from intent for setVolume command
     * @see #setVolume(float, float)
     * @see #EXTRA_RIGHT_VOLUME
     */
    public static final String EXTRA_LEFT_VOLUME = "leftVolume";

    /**
     * key value for right volume value of float type from intent for setVolume command
     * @see #setVolume(float, float)
     * @see #EXTRA_LEFT_VOLUME
     */
    public static final String EXTRA_RIGHT_VOLUME = "eightVolume";

    /**
     * key value for uri specified as a String type. This field shall be specified by setDataSource command
     * @see #ACTION_REQUEST
     * @see #dispatchIntent(Context, Intent)
     */
    public static final String EXTRA_URI = "uri";

    /**
     * key value for didl metadata specified as a String type. This field shall be specified by setDataSource command
     * @see #setDataSource(String, String)
     */
    public static final String EXTRA_METADATA = "metadata";

    /**
     * key value for play speed specified as a String type. This field shall be specified by setPlaySpeed command
     * @see #setPlaySpeed(String)
     * @see #dispatchIntent(Context, Intent)
     */
    public static final String EXTRA_PLAYSPEED = "playSpeed";

    /**
     * key value for mute state of  boolean type from intent for getMute command
     * @see #getMute()
     */
    public static final String EXTRA_MUTE = "mute";
    /**
     * Constant value for the "which" extra of getVolume intent. When this field is specified,
     * getVolume command returns left volume value
     * @see #getVolume(int)
     */
    public static final int WHICH_LEFT_VOLUME = 0;

    /**
     * Constant value for the "which" extra of getVolume intent. When this field is specified,
     * getVolume command returns right volume value
     * @see #getVolume(int)
     */
    public static final int WHICH_RIGHT_VOLUME = 1;

    /**
     * Error type reported when didl metadata could not be parsed.
     */
    public static final int ERROR_PARSE_METADATA = 1;

    /**
     * Category value for unknown type.
     */
    public static final int CATEGORY_UNKNOWN = -1;

    /**
     * Category value for photo. This value shall be used for grabController.
     *
     * @see #CATEGORY_PHOTO, #CATEGORY_AUDIO and #CATEGORY_VIDEO
     */
    public static final int CATEGORY_PHOTO = 0;

    /**
     * Category value for audio. This value shall be used for grabController.
     *
     * @see #CATEGORY_PHOTO, #CATEGORY_AUDIO and #CATEGORY_VIDEO
     */
    public static final int CATEGORY_AUDIO = 1;

    /**
     * Category value for video. This value shall be used for grabController.
     *
     * @see #CATEGORY_PHOTO, #CATEGORY_AUDIO and #CATEGORY_VIDEO
     */
    public static final int CATEGORY_VIDEO = 2;

    /**
     * Category string of the audio player.
     */
    public static final String CATEGORY_PLAYER_AUDIO = "com.draratro.huey.dlna.dmr.audio";

    /**
     * Category string of the photo player.
     */
    public static final String CATEGORY_PLAYER_PHOTO = "com.draratro.huey.dlna.dmr.photo";

    /**
     * Category string of the video player.
     */
    public static final String CATEGORY_PLAYER_VIDEO = "com.draratro.huey.dlna.dmr.video";

    /**
     * Bitmask of supporting setDataSource operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_SETDATASOURCE = 0x01;

    /**
     * Bitmask of supporting setNextDataSource operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_SETNEXTDATASOURCE = 0x02;

    /**
     * Bitmask of supporting stop operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_STOP = 0x04;

    /**
     * Bitmask of supporting play operation.
     *
     */
    public static final int SUPPORT_PLAY = 0x08;

    /**
     * Bitmask of supporting pause operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_PAUSE = 0x10;

    /**
     * Bitmask of supporting seekTo operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_SEEKTO = 0x20;

    /**
     * Bitmask of supporting getPosition operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_GETCURRENTPOSITION = 0x40;

    /**
     * Bitmask of supporting getState operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_GETSTATE = 0x80;

    /**
     * Bitmask of supporting setVolume operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_SETVOLUME = 0x100;

    /**
     * Bitmask of supporting getVolume operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_GETVOLUME = 0x200;

    /**
     * Bitmask of supporting setMute operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_SETMUTE = 0x800;

    /**
     * Bitmask of supporting getMute operation.
     *
     * @see #getPlayerCapabilities()
     */
    public static final int SUPPORT_GETMUTE = 0x400;
    
    /**
     * Bitmask of all supporting operations.
     */
    public static final int SUPPORT_ALL = -1;

    protected DmrPlayer mActivity;
    protected Context mContext;
    protected int mInstanceId;
    /**
     * Starting state code 6, the top of the 0 to 6 range that DmrPlayerService.state accepts.
     * setState notifies only on a real change, so setting 6 first sends nothing.
     */
    protected int mState = 6;

    // Category value for media category currently under control.
    // This value shall be updated in grabController.
    private static int sCategory = CATEGORY_UNKNOWN;

    /**
     * Constructor.
     */
    protected DmrController() {
        // nothing to do
    }

    /**
     * Return DmrController instance for the given DmrPlayer index.
     * @param iid - index of DmrPlayer instance.
     * 
     * @return appropriate DmrController instance parameter of which is an index of DmrPlayer
     */
    public static DmrController getInstance(int iid) {
        return null;
    }

    /**
     * Services that are told about change, completion, error and state. As a HashSet it keeps a
     * service once however often it registers, and a single unregister removes it. Every access
     * locks on the set itself, since registration may come in on binder threads while
     * notifications run on whatever thread drives the controller.
     */
    private final HashSet<DmrPlayerService> mServiceList = new HashSet<DmrPlayerService>();

    // utilities
    public static String[] getNodeValuesByTagName(Document doc, String tagName) {
        if (doc == null || tagName == null) {
            return null;
        }

        NodeList nodeList = doc.getElementsByTagName(tagName);
        int nodeCount = nodeList.getLength();
        if (nodeCount == 0) {
            return null;
        }

        String[] nodeValues = new String[nodeCount];
        for (int nodeId = 0; nodeId < nodeCount; ++nodeId) {
            nodeValues[nodeId] = getTextValue(nodeList.item(nodeId));
        }

        return nodeValues;
    }

    /**
     * Element nodes are flattened by recursing into their children, and text nodes give their own
     * value.
     */
    private static String getTextValue(Node node) {
        if (node == null) {
            return null;
        }

        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                StringBuffer text = new StringBuffer();
                NodeList nodeList = node.getChildNodes();
                int length = nodeList.getLength();
                for (int i = 0; i < length; ++i) {
                    String value = getTextValue(nodeList.item(i));
                    if (value != null) {
                        text.append(value);
                    }
                }
                return text.toString();
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                return node.getNodeValue();
            default:
                return null;
        }
    }

    /**
     * The default returns an empty string. Subclasses override it to report the play speeds they
     * support.
     */
    protected String availablePlaySpeed() {
        // return "" by default.
        return "";
    }

    /**
     * Notify the registered services that the current uri has changed.
     *
     * @param uri - new uri
     */
    public void change(String uri) {
        // Each registered service is told under the list lock, so registering or unregistering
        // waits until every service has been told. mInstanceId selects the service's callback list
        // for this player.
        Log.d(TAG, "change: " + uri);

        synchronized (mServiceList) {
            for (DmrPlayerService service : mServiceList) {
                service.change(mInstanceId, uri);
            }
        }
    }

    /**
     * Notify the registered services that playback of the uri has completed.
     *
     * @param uri - completed uri
     */
    public void completion(String uri) {
        Log.d(TAG, "completion: " + uri);

        synchronized (mServiceList) {
            for (DmrPlayerService service : mServiceList) {
                service.completion(mInstanceId, uri);
            }
        }
    }

    /**
     * Handles a command intent from the DMR server.
     * When the DMR operation finishes, the result is broadcast as ACTION_RESPONSE.
     *
     * @param context
     *            application context.
     * @param intent
     *            intent from DMR server
     * @throws IllegalArgumentException
     *             throws if an unknown command was specified.
     */
    public void dispatchIntent(Context context, Intent intent) {

        // The context is stored first so it is set before any handler runs. A null context throws
        // here, before the command is read.
        setContext(context);

        final String cmd = intent.getStringExtra(EXTRA_COMMAND);
        // A missing or empty command is rejected before dispatch, and no response is broadcast for
        // it.
        if (cmd == null || cmd.length() == 0) {
            throw new IllegalArgumentException("EXTRA_COMMAND is empty");
        }
        // An absent transaction id defaults to 0 and is accepted; only negative ids are rejected.
        // The id is echoed unchanged in the response.
        final long tid = intent.getLongExtra(EXTRA_TRANSACTION_ID, 0);
        if (tid < 0) {
            throw new IllegalArgumentException("EXTRA_TRANSACTION_ID must be > 0");
        }

        //
        // Select type which really works for control
        //
        grabController(CATEGORY_PHOTO);

        // The response echoes the instance id and the command so the receiver can pair it with its
        // request. Result extras are added per command below.
        final Intent response = new Intent(ACTION_RESPONSE);
        response.putExtra(EXTRA_INSTANCE_ID, intent.getLongExtra(EXTRA_INSTANCE_ID, 0));
        response.putExtra(EXTRA_COMMAND, cmd);

        //
        // Dispatch intent from DMR server
        Log.d(TAG, "request: " + cmd);

        // Commands are sorted first on their first character, which is case-sensitive, and then
        // matched in full ignoring case. So "Play" throws, while "sync" matches no branch under
        // 's' and still gets a response with no result. An unknown first character throws and
        // sends no response.
        switch (cmd.charAt(0)) {
        default:
            throw new IllegalArgumentException("Unknown EXTRA_COMMAND :" + cmd);
        case 's':   // setDataSource setNextDataSource setPlaySpeed setVolume setMute seekTo stop
            if (cmd.equalsIgnoreCase("setDataSource")) {
                //
                // set datasouce & render target contents.
                final String source = intent.getStringExtra(EXTRA_URI);
                final String didlMetaData = intent.getStringExtra(EXTRA_METADATA);
                setDataSource(source, didlMetaData);
            } else if (cmd.equalsIgnoreCase("setNextDataSource")) {
                final String source = intent.getStringExtra(EXTRA_URI);
                final String didlMetaData = intent.getStringExtra(EXTRA_METADATA);
                setNextDataSource(source, didlMetaData);
            } else if (cmd.equalsIgnoreCase("stop")) {
                //
                // stop target contents.
                stop();
            } else if (cmd.equalsIgnoreCase("seekTo")) {
                //
                // seek target contents at any position.
                int position = intent.getIntExtra(EXTRA_POSITION, 0);
                seekTo(position);
            } else if (cmd.equalsIgnoreCase("setMute")) {
                //
                // set mute condition
                final boolean mute = intent.getBooleanExtra(EXTRA_MUTE, false);
                setMute(mute);
            } else if (cmd.equalsIgnoreCase("setVolume")) {
                //
                // set volume level to a target
                float leftVolume = intent.getFloatExtra(EXTRA_LEFT_VOLUME, 1.f);
                // A channel whose extra is absent defaults to full volume, 1.0.
                float rightVolume = intent.getFloatExtra(EXTRA_RIGHT_VOLUME, 1.f);
                setVolume(leftVolume, rightVolume);
            } else if (cmd.equalsIgnoreCase("setPlaySpeed")) {
                final String newPlaySpeed = intent.getStringExtra(EXTRA_PLAYSPEED);
                // The response carries the status code from setPlaySpeed, not the speed itself. In
                // the default implementation that is 0 for "1" and -1 otherwise.
                response.putExtra(EXTRA_PLAYSPEED, setPlaySpeed(newPlaySpeed));
            }
            break;
        case 'p':   // play pause
            if (cmd.equalsIgnoreCase("play")) {
                //
                // play target contents.
                play();
            } else if(cmd.equalsIgnoreCase("pause")) {
                //
                // pause playing target contents.
                pause();
            }
            break;
        case 'g':   // getPosition getMute getState getVolume
            if (cmd.equalsIgnoreCase("getPosition")) {
                //
                // returns position of target content.
                response.putExtra(EXTRA_POSITION, getCurrentPosition());
            } else if (cmd.equalsIgnoreCase("getMute")) {
                //
                // returns mute condition of target.
                final boolean mute = getMute();
                response.putExtra(EXTRA_MUTE, mute);
            } else if (cmd.equalsIgnoreCase("getState")) {
                //
                // returns current state code of state-machine
                // for target device.
                response.putExtra(EXTRA_STATE, getState());
            } else if (cmd.equalsIgnoreCase("getVolume")) {
                //
                // returns current DMR(audio type device) volume.
                response.putExtra(EXTRA_VOLUME, getVolume(intent.getIntExtra("which", 0)));
            }
            break;
        case 'a':   // availablePlaySpeed
            if (cmd.equalsIgnoreCase("availablePlaySpeed")) {
                response.putExtra(EXTRA_PLAYSPEED, availablePlaySpeed());
            }
            break;
        }
        // This is added after the switch, so every command that returns normally, including ones
        // matching no branch, echoes the caller's transaction id. A handler that throws skips the
        // broadcast.
        response.putExtra(EXTRA_TRANSACTION_ID, tid);
        context.sendBroadcast(response);
    }

    /**
     * Notify the callback registered by user of occured error.
     *
     * @param msg - log tag
     * @param type - error type
     * @param info - error specific data
     */
    public void error(String msg, int type, String info) {
        // msg is used as the log tag. Only info is passed on to the services.
        Log.e(msg, "error: " + info);

        synchronized (mServiceList) {
            for (DmrPlayerService service : mServiceList) {
                service.error(mInstanceId, type, info);
            }
        }
    }

    /**
     * Returns the current position in mS.
     *
     * @return position in mS
     */
    public abstract int getCurrentPosition();

    /**
     * Returns current DMR playback capabilities.
     * @return bitmask value which is consists of SUPPORT_* values
     * @see #SUPPORT_ALL, #SUPPORT_PLAY, #SUPPORT_PAUSE, #SUPPORT_STOP
     *      #SUPPORT_SETDATASOURCE, #SUPPORT_SEEKTO, #SUPPORT_GETCURRENTPOSITION
     */
    public abstract int getPlayerCapabilities();

    /**
     * Returns current player state code
     *
     * @return int-type state code
     */
    protected int getState() {
        return mState;
    }

    /**
     * returns current mute state of controlled MediaPlayer
     *
     * @return true if mute feature is enabled,
     *         false otherwise.
     */
    public abstract boolean getMute();

    /**
     * returns current volume of the specified channel
     *
     * @param which - WHICH_LEFT_VOLUME or WHICH_RIGHT_VOLUME
     * @return volume value
     */
    public abstract float getVolume(int which);

    /**
     * Category field values shall be updated by this method.
     * Category value indicates type of media which should be targeted
     * by this intent.
     *
     * @param mediaCategory - proper category name shall be specified.
     *        In other words, this value shall be CATEGORY_AUDIO,
     *        CATEGORY_PHOTO, CATEGORY_VIDEO or CATEGORY_UNKNOWN.
     * 
     * @see #CATEGORY_PHOTO, #CATEGORY_AUDIO and #CATEGORY_VIDEO
     */
    public synchronized void grabController(int mediaCategory) {
       //
       // nothing to do if the category is already under control
       if (DmrController.sCategory == mediaCategory) {
           return;
       }

       if (DmrController.sCategory != CATEGORY_UNKNOWN) {
            Log.d(TAG, "grabController: " + DmrController.sCategory + " -> " + mediaCategory);
       }
       DmrController.sCategory = mediaCategory;
    }

    /**
     * Converts a didl metadata string into didl document object.
     *
     * @param metaData - didl metada XML string.
     * 
     * @return Document object if specified didl metadata could be
     * succesfully parsed. null otherwise.
     */
    protected Document parseDidlLiteXml(String metaData) {
        // sanity check
        if (metaData == null) {
            return null;
        }

        // Make document builder factory
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        // Metadata comes from the network; do not process DTDs or entities
        try {
            // Refusing any DOCTYPE stops network metadata from declaring or expanding entities. A
            // parser without this feature throws ParserConfigurationException, which is ignored so
            // parsing still goes ahead.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            // feature not supported by this parser
        }
        // Entity references stay as reference nodes instead of being replaced by their text.
        factory.setExpandEntityReferences(false);

        try {
            // Make document builder
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();


            // Parse metadata by XML parser
            ByteArrayInputStream byteStream;
            // The string is parsed from UTF-8 bytes, so an XML declaration naming another encoding
            // would change how the parser reads them.
            byteStream = new ByteArrayInputStream(metaData.getBytes("UTF-8"));
            Document xmlDocs;
            xmlDocs = builder.parse(byteStream);

            return xmlDocs;

        } catch (Exception e) {
            // Any failure in builder setup, encoding or parsing is reported to the services as
            // ERROR_PARSE_METADATA. The method then returns null instead of throwing.
            error(TAG, ERROR_PARSE_METADATA, e.getMessage());
        }

        return null;
    }

    public abstract void pause();

    public abstract void play();

    /**
     * This method adds new service to list of available service
     *
     * @param service - link to application service instance. 
     *              Operation on null service is failed.
     * @see #unregisterService(DmrPlayerService)
     */
    public void registerService(DmrPlayerService service) {
        if (service == null) {
            // A null service is rejected so the set never holds null, which the notification loops
            // would call into.
            throw new IllegalArgumentException("service is null");
        }

        synchronized (mServiceList) {
            mServiceList.add(service);
        }
    }

    public abstract void seekTo(int ms);

    /**
     * The method sets activity of DMR application as Activity of DmrController
     *
     * @param activity - DMR activity
     */
    public void setActivity(DmrPlayer activity) {
        mActivity = activity;
    }

    public void setContext(Context context) {
        // sanity check
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }

        mContext = context;
    }

    /**
     * tells to target DMR to start playing specified contents.
     *
     * @param uri - contents defined into uri will be set as playback target
     * @param didlMetaData - didl metadata of the contents
     */
    public abstract void setDataSource(String uri, String didlMetaData);

    /**
     * sets the contents to be played after the current one.
     *
     * @param uri - contents defined into uri will be set as next playback target
     * @param didlMetaData - didl metadata of the contents
     * @see #setDataSource(String, String)
     */
    public abstract void setNextDataSource(String uri, String didlMetaData);

    /**
     * set mute condition to the mediaplayer.
     *
     * @param onoff - if true, target device will be mute one, 
     *                if false, target enables all audio sound.
     */
    public abstract void setMute(boolean onoff);
    /**
     * set new PlaySpeed state
     *
     * @param newState - new play speed
     * @return - 0 if a new mode was accepted
     */
    protected int setPlaySpeed(String newState) {
        // By default only "1" is accepted; case is ignored and null gives -1. Subclasses override
        // this to allow other speeds.
        return ("1".equalsIgnoreCase(newState)) ? 0 : -1;
    }
    /**
     * set new DMR state extracted from state
     *
     * @param newState - new state value
     */
    protected void setState(int newState) {
        // sanity check
        if (mState == newState) {
            // A repeat of the current state is dropped, so services hear each transition once.
            return;
        }

        // mState is set before notifying, so a service that calls getState from its callback sees
        // the new code.
        mState = newState;

        // DmrPlayerService.state throws for codes outside 0 to 6. mState is already updated by
        // then, so the code stays set but later services are not told.
        synchronized (mServiceList) {
            for (DmrPlayerService service : mServiceList) {
                service.state(mInstanceId, newState);
            }
        }

        Thread.yield();
    }

    /**
     * Sets change audio sound volume.
     *
     * @param left - new level of left audio PCM sound
     * @param right - new level of right audio PCM sound
     */
    public abstract void setVolume(float left, float right);

    /**
     * stop playback contents which is current played by the mediaplayer.
     */
    public abstract void stop();

    /**
     * This method removes service from list of available service
     *
     * @param service - link to application service instance. 
     *              Operation on null service is failed.
     * @see #registerService(DmrPlayerService)
     */
    public void unregisterService(DmrPlayerService service) {
        if (service == null) {
            throw new IllegalArgumentException("service is null");
        }

        synchronized (mServiceList) {
            mServiceList.remove(service);
        }
    }
}
