/*
 * Sends the request that ends setup for one capability and recognises its reply. The capability is
 * fixed when the sequence is constructed and copied into each APL_GEN_REQ_END_SETUP request that
 * createCommand builds. Only a received command with code 29 counts as the APL_GEN_RET_END_SETUP
 * reply.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.RequireEndSetup;
import com.draratro.songpal.dsappli.param.CapabilityType;

public class DSGeneralRequestEndSetupCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.gen_req_end_setup_command_sequence_command_list;

    private final CapabilityType capabilityType;

    public DSGeneralRequestEndSetupCommandSequence(Context context, CapabilityType capability) {
        super(context, commandListId);

        this.capabilityType = capability;
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        if (commandName.equals("APL_GEN_REQ_END_SETUP")){
            RequireEndSetup requireEndSetup = new RequireEndSetup();
            requireEndSetup.setCapability(capabilityType);
            outputCommand = requireEndSetup;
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
            case 29:
                name = "APL_GEN_RET_END_SETUP";
                break;
            // For other codes name stays null, so the final equals returns false.
            default:
                break;
        }
        return commandName.equals(name);
    }

}
