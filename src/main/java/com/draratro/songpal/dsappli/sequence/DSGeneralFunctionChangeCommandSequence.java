/*
 * Builds the command that asks the device to start a function and recognises the matching reply.
 * The base sequence calls createCommand for each named step of the XML command list and
 * isExpectedResponse for each received command. The function type is read when the request is
 * created, so setFunctionType must be called before the request step is built.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.RequireStartFunction;
import com.draratro.songpal.dsappli.param.FunctionType;

public class DSGeneralFunctionChangeCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.gen_function_change_command_sequence_command_list;

    private FunctionType functionType = FunctionType.CURRENT_FUNCTION;

    public DSGeneralFunctionChangeCommandSequence(Context context) {
        super(context, commandListId);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        // Any other step name yields null.
        if (commandName.equals("APL_GEN_REQ_START_FUNCTION")){
            RequireStartFunction changeFunction = new RequireStartFunction();
            changeFunction.setFunction(this.functionType);
            outputCommand = changeFunction;
        }
        return outputCommand;
    }

    public void setFunctionType(FunctionType functionType) {
        this.functionType = functionType;
    }

    @Override
    protected int getLoopLimit() {
        return 0;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        String name = null;
        switch (command.getCommandCode()) {
            case 9:
                name = "APL_GEN_RET_START_FUNCTION";
                break;
            // Other codes leave name null, and equals(null) returns false, so they never match.
            default:
                break;
        }
        return commandName.equals(name);
    }
}
