/*
 * Asks the device to start the current function and waits for the start-function reply. Unlike the
 * function-change sequence it has no setter: the request always carries
 * FunctionType.CURRENT_FUNCTION.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.RequireStartFunction;
import com.draratro.songpal.dsappli.param.FunctionType;

public class DSGeneralRequestStartFunctionCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.gen_req_start_function_command_sequence_command_list;

    public DSGeneralRequestStartFunctionCommandSequence(Context context) {
        // The two extra arguments go to the base constructor as false and 0; the function-change
        // sequence uses the two-argument form instead.
        super(context, commandListId, false, 0);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        if (commandName.equals("APL_GEN_REQ_START_FUNCTION")){
            RequireStartFunction changeFunction = new RequireStartFunction();
            changeFunction.setFunction(FunctionType.CURRENT_FUNCTION);
            outputCommand = changeFunction;
        }
        return outputCommand;
    }

    @Override
    protected int getLoopLimit() {
        return 0;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        // Starting from an empty string rather than null does not change the result: any code
        // other than 9 fails the comparison.
        String name = "";
        switch (command.getCommandCode()) {
            case 9:
                name = "APL_GEN_RET_START_FUNCTION";
                break;
            default:
                break;
        }
        return commandName.equals(name);
    }
}
