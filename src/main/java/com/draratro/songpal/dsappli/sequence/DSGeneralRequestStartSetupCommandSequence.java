/*
 * Requests the start of setup for one capability and records whether the device accepted it. The
 * constructor fixes the capability, which is placed into the APL_GEN_REQ_START_SETUP request. When
 * the reply with code 27 arrives, its result code sets setupStatus.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.RequireStartSetup;
import com.draratro.songpal.dsappli.command.general.ReturnStartSetup;
import com.draratro.songpal.dsappli.param.CapabilityType;
import com.draratro.songpal.dsappli.param.ResultCode;

public class DSGeneralRequestStartSetupCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.gen_req_start_setup_command_sequence_command_list;

    /**
     * Setup state: 0 after a successful start-setup reply, and 1 both before any reply and after
     * any result other than success.
     */
    private int setupStatus = 1;
    private final CapabilityType capabilityType;

    public DSGeneralRequestStartSetupCommandSequence(Context context, CapabilityType capability) {
        super(context, commandListId);

        setupStatus = 1;
        this.capabilityType = capability;
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        if (commandName.equals("APL_GEN_REQ_START_SETUP")){
            RequireStartSetup requireStartSetup = new RequireStartSetup();
            requireStartSetup.setCapability(capabilityType);
            outputCommand = requireStartSetup;
        }
        return outputCommand;
    }

    @Override
    protected int getLoopLimit() {
        return 0;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        String name = null;
        switch (command.getCommandCode()) {
            case 27:
                name = "APL_GEN_RET_START_SETUP";
                // Code 27 is read as a ReturnStartSetup, whose result code decides the status.
                ReturnStartSetup returnStartSetup = (ReturnStartSetup) command;
                // Example: a SUCCESS result stores 0; any other result code stores 1 again, even
                // after an earlier success.
                if (returnStartSetup.getResultCode() == ResultCode.SUCCESS) {
                    setupStatus = 0x00;
                } else {
                    setupStatus = 0x01;
                }
                break;
            default:
                break;
        }
        return commandName.equals(name);
    }

}
