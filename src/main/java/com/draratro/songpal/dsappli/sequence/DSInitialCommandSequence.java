/*
 * Runs the initialisation handshake in which the device sends requests and this side answers them.
 * isExpectedResponse maps each received command code to a step name and, as side effects, stores
 * the accessory protocol version and any known capabilities. createCommand builds the
 * acknowledgements and the replies the command list calls for: start and end of init, app protocol
 * version and app info. The public appName and protocol fields are read when the replies are
 * built, so callers set them before the handshake reaches those steps. When a received command
 * does not match an optional block, the sequence tries the next block and rolls back if that also
 * fails.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.Ack;
import com.draratro.songpal.dsappli.command.general.GetAppInfo;
import com.draratro.songpal.dsappli.command.general.ReturnAppInfo;
import com.draratro.songpal.dsappli.command.general.ReturnAppProtocolVersion;
import com.draratro.songpal.dsappli.command.general.ReturnEndInit;
import com.draratro.songpal.dsappli.command.general.ReturnStartInit;
import com.draratro.songpal.dsappli.command.general.SetAccCapability;
import com.draratro.songpal.dsappli.command.general.SetAccProtocolVersion;
import com.draratro.songpal.dsappli.param.CapabilityType;
import com.draratro.songpal.dsappli.param.ResultCode;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class DSInitialCommandSequence extends DSCommandSequence {
    private static final String TAG = DSInitialCommandSequence.class.getSimpleName();
    private final static int commandListId = R.xml.initial_command_sequence_command_list;

    /**
     * Last accessory protocol version received with code 21; each such command overwrites it.
     */
    private AccProtocolVersion accProtocolVersion = null;
    /**
     * Capabilities reported with code 7, in arrival order; getCapabilityList returns this same
     * list.
     */
    private List<InitialCapability> capabilityList = null;

    /**
     * Name sent in reply to an app info request with function 1; the constructor sets a default.
     */
    public String appName;
    /**
     * The three version parts are copied into the protocol version reply; they default to 0.
     */
    public int appProtocolMajor;
    public int appProtocolMinor;
    public int appProtocolPatch;

    public DSInitialCommandSequence(Context context) {
        super(context, commandListId);
        accProtocolVersion = new AccProtocolVersion();
        capabilityList = new ArrayList<>();

        this.appName = "SongPal";
    }

    /**
     * The ack fields depend on which step the base sequence currently expects: each known expected
     * name gets its own function code, with result 0 and status 0. Example: while
     * APL_GEN_SET_ACC_CAPABILITY is expected, the ack carries function code 20.
     */
    private void fillAck(Ack ack){
        byte appFunctionCode = (byte) 0xFF;
        byte appResultCode = (byte) 0xFF;
        byte appStatus = 0;
        // No expected step gives 0xFF codes and status 0.
        if (expectedResponse == null) {
            appFunctionCode = (byte) 0xFF;
            appResultCode = (byte) 0xFF;
            appStatus = 0;
        } else if (expectedResponse.equals("APL_GEN_RET_START_INIT")) {
            appFunctionCode = 17;
            appResultCode = 0;
            appStatus = 0;
        } else if (expectedResponse.equals("APL_GEN_SET_ACC_PROTOCOL_VERSION")) {
            appFunctionCode = 34;
            appResultCode = 0;
            appStatus = 0;
        } else if (expectedResponse.equals("APL_GEN_SET_ACC_CAPABILITY")) {
            appFunctionCode = 20;
            appResultCode = 0;
            appStatus = 0;
        } else if (expectedResponse.equals("APL_GEN_RET_END_INIT")) {
            appFunctionCode = 19;
            appResultCode = 0;
            appStatus = 0;
        } else {
            appFunctionCode = (byte) 0xFF;
            appResultCode = (byte) 0xFF;
            appStatus = 5;
        }
        ack.setFunctionCode(appFunctionCode);
        ack.setResultCode(appResultCode);
        ack.setStatus(appStatus);
    }

    private void receiveAccCapability(SetAccCapability setAccCapability) {
        SpLog.info(TAG, "receiveAccCapability(  )");

        InitialCapability initialCapability = new DSInitialCommandSequence.InitialCapability();
        List<Integer> values = setAccCapability.getCapabilityValues();
        initialCapability.setValues(values);
        CapabilityType type = setAccCapability.getCapabilityType();
        // Capabilities of UNKNOWN type are dropped, so the list holds only recognised types.
        if(type != CapabilityType.UNKNOWN){
            initialCapability.setType(type);
            capabilityList.add(initialCapability);
        }
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        SpLog.error(TAG, "* makeCommandByReceiveCommand( name = " + commandName);
        DsCommand outputCommand = null;
        try {
            if (commandName.equals("APL_ACK")) {
                Ack ack = new Ack();
                fillAck(ack);
                outputCommand = ack;
            } else if (commandName.equals("APL_GEN_RET_START_INIT")) {
                ReturnStartInit returnStartInit = new ReturnStartInit();
                returnStartInit.setResultCode(ResultCode.SUCCESS);
                outputCommand = returnStartInit;
            } else if (commandName.equals("APL_GEN_RET_APP_PROTOCOL_VERSION")) {
                ReturnAppProtocolVersion appProtocolVersion = new ReturnAppProtocolVersion();
                appProtocolVersion.setMajorVersion(this.appProtocolMajor);
                appProtocolVersion.setMinorVersion(this.appProtocolMinor);
                appProtocolVersion.setPatchVersion(this.appProtocolPatch);
                outputCommand = appProtocolVersion;
            } else if (commandName.equals("APL_GEN_RET_APP_INFO")) {
                ReturnAppInfo returnAppInfo = new ReturnAppInfo();
                // The received command is cast to read which text is requested; if it is not a
                // GetAppInfo, the ClassCastException handler below returns null.
                switch (((GetAppInfo) command).getFunction()){
                    case 1:
                        returnAppInfo.setText(this.appName);
                        break;
                    case 2:
                        returnAppInfo.setDefaultText("1.4.0-01 SB");
                        break;
                    // Other function values send the reply with no text set.
                    default:
                        break;
                }
                outputCommand = returnAppInfo;
            } else if (commandName.equals("APL_GEN_RET_END_INIT")) {
                ReturnEndInit returnEndInit = new ReturnEndInit();
                returnEndInit.setResultCode(ResultCode.SUCCESS);
                outputCommand = returnEndInit;
            } else {
                SpLog.error(TAG, "makeSendCommandError");
            }
        } catch (ClassCastException e) {
            SpLog.error(TAG, "Class Cast Exception", e);
            outputCommand = null;
        }
        return outputCommand;
    }

    /**
     * Holds the three accessory version parts set from code 21 commands.
     */
    public class AccProtocolVersion {
        private int major;
        private int minor;
        private int patch;

        public void setMajor(int major){
            this.major = major;
        }

        public void setMinor(int minor){
            this.minor = minor;
        }

        public void setPatch(int patch){
            this.patch = patch;
        }
    }

    public List<InitialCapability> getCapabilityList(){
        return capabilityList;
    }

    /**
     * One capability reported by the device: its type and the value list taken from the
     * SetAccCapability command.
     */
    public class InitialCapability {
        private CapabilityType type;
        private List<Integer> values = null;

        public CapabilityType getType(){
            return this.type;
        }

        public void setType(CapabilityType type){
            this.type = type;
        }

        public void setValues(List<Integer> values){
            this.values = values;
        }

        public List<Integer> getValues() {
            return this.values;
        }
    }

    @Override
    protected int getLoopLimit()  {
        int respondLimit = 0;
        SpLog.error(TAG, "getMaxLoopCount()");

        // Every block gets a limit of -1, unlike the 0 returned by the simpler sequences.
        respondLimit = -1;

        return respondLimit;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        SpLog.error(TAG, "checkReceiveCommand()");
        String name = "";
        switch (command.getCommandCode()) {
            case 0:
                name = "APL_ACK";
                break;
            case 21:
                // Code 21 carries the accessory's protocol version, which is stored before the
                // step name is set.
                SetAccProtocolVersion setAccProtocolVersion = (SetAccProtocolVersion) command;
                int major = setAccProtocolVersion.getMajorVersion();
                int minor = setAccProtocolVersion.getMinorVersion();
                int patch = setAccProtocolVersion.getPatchVersion();
                accProtocolVersion.setMajor(major);
                accProtocolVersion.setMinor(minor);
                accProtocolVersion.setPatch(patch);
                name = "APL_GEN_SET_ACC_PROTOCOL_VERSION";
                break;
            case 19:
                name = "APL_GEN_GET_APP_PROTOCOL_VERSION";
                break;
            case 22:
                name = "APL_GEN_GET_APP_INFO";
                break;
            case 3:
                name = "APL_GEN_REQ_START_INIT";
                break;
            case 7:
                // The capability is recorded before the name check, so it is added even if the
                // check below fails.
                receiveAccCapability((SetAccCapability)command);
                name = "APL_GEN_SET_ACC_CAPABILITY";
                break;
            case 5:
                name = "APL_GEN_REQ_END_INIT";
                break;
            default:
                break;
        }

        boolean result = false;
        if (commandName.equals(name)) {
            result = true;
        } else if (currentBlock.isOptional()) {
            //受信コマンドがブロックの先頭と一致しない場合、カレントブロックの中の次のブロックに移動し再帰的に評価
            int backupBlockIndex = blockIndex;
            // When advanceBlock returns false there is no further block to try, so the result
            // stays false and the saved position is restored.
            result = advanceBlock();
            if(result){
                // The recursive call may itself skip past further optional blocks, so one command
                // can pass over several blocks.
                result = isExpectedResponse(command, currentBlock.getElements().get(0).getCommandName());
                if(result){
                    return result;
                }
            }
            // On failure the block index is put back and initBlock is called again, so a rejected
            // command leaves the position where it was.
            blockIndex = backupBlockIndex;
            initBlock();
        }
        return result;
    }
}
