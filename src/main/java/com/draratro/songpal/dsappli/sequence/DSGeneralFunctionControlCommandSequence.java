/*
 * Queries the device for the control options of a function, then for the control info of each
 * option, and collects the results into FunctionControlOption entries. An option reply (code 16)
 * rebuilds optionList and resets infoIndex to 0. Each info reply (code 18) attaches its control
 * values to matching options and advances infoIndex, which the next info request sends as its
 * option index. getLoopLimit repeats the info block once per stored option, so the option step
 * must finish before the info step.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.GetFunctionControlInfo;
import com.draratro.songpal.dsappli.command.general.GetFunctionControlOption;
import com.draratro.songpal.dsappli.command.general.ReturnFunctionControlInfo;
import com.draratro.songpal.dsappli.command.general.ReturnFunctionControlOption;
import com.draratro.songpal.dsappli.param.FunctionType;

import java.util.ArrayList;

public class DSGeneralFunctionControlCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.gen_function_control_command_sequence_command_list;

    private ArrayList<FunctionControlOption> optionList;
    private FunctionType functionType = FunctionType.CURRENT_FUNCTION;
    /**
     * Index of the next option to request info for; an option reply resets it and each info reply
     * increments it. Example: with three options, info requests go out with 0, 1 and 2.
     */
    private byte infoIndex;

    public DSGeneralFunctionControlCommandSequence(Context context) {
        super(context, commandListId);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        if (commandName.equals("APL_GEN_GET_FUNCTION_CONTROL_OPTION")){
            GetFunctionControlOption getFunctionControlOption = new GetFunctionControlOption();
            getFunctionControlOption.setFunction(this.functionType);
            outputCommand = getFunctionControlOption;
        } else if (commandName.equals("APL_GEN_GET_FUNCTION_CONTROL_INFO")){
            GetFunctionControlInfo getFunctionControlInfo = new GetFunctionControlInfo();
            getFunctionControlInfo.setFunction(this.functionType);
            getFunctionControlInfo.setOption(infoIndex);
            outputCommand = getFunctionControlInfo;
        }
        return outputCommand;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        String name = "";
        switch (command.getCommandCode()) {
            case 16:
                ReturnFunctionControlOption returnFunctionControlOption = (ReturnFunctionControlOption)command;
                // Each option reply replaces the list, discarding value lists from earlier info
                // replies.
                optionList = new ArrayList<>();
                ArrayList<Integer> values = returnFunctionControlOption.getOptionValues();
                for (int i = 0; i < returnFunctionControlOption.getValueCount(); i++) {
                    FunctionControlOption option = new FunctionControlOption();
                    // The type comes from the reply as a whole, not per value, so an UNKNOWN type
                    // skips every value and leaves the list empty.
                    FunctionType type = returnFunctionControlOption.getFunctionType();
                    if (type == FunctionType.UNKNOWN) {
                        continue;
                    }
                    option.setType(type);
                    option.setValue(values.get(i));
                    optionList.add(option);
                }
                infoIndex = 0;
                name = "APL_GEN_RET_FUNCTION_CONTROL_OPTION";
                break;
            case 18:
                ReturnFunctionControlInfo returnFunctionControlInfo = (ReturnFunctionControlInfo)command;
                // An option gets the values only when both its type and its value equal the
                // reply's function type and control mode; options sharing that pair all receive
                // the same list reference.
                for (FunctionControlOption option : optionList) {
                    if ((option.getType() != returnFunctionControlInfo.getFunctionType()) ||
                            (option.getValue() != returnFunctionControlInfo.getControlMode())) {
                        continue;
                    }
                    option.setValueList(returnFunctionControlInfo.getControlValues());
                }
                infoIndex++;
                name = "APL_GEN_RET_FUNCTION_CONTROL_INFO";
                break;
            default:
                break;
        }
        return name.equals(commandName);
    }

    @Override
    protected int getLoopLimit() {
        int respondLimit = 0;

        try {
            // Only the first element of the current block decides whether the block loops.
            CommandBlockElement element = currentBlock.getElements().get(0);
            String BlockName = element.getCommandName();
            if (BlockName.equals("APL_GEN_GET_FUNCTION_CONTROL_INFO")) {
                // Example: two stored options give a limit of 2, one info request per option.
                respondLimit = optionList.size();
            }
        } catch (NullPointerException e) {
            // no block or no option list yet: no loop
        }

        return respondLimit;
    }

    /**
     * One option reported by the device: its function type, its option value, and the control
     * values filled in later by a matching info reply.
     */
    public class FunctionControlOption {
        public FunctionType type;
        public int value;
        public ArrayList<Integer> valueList;

        public FunctionType getType(){
            return this.type;
        }
        public int getValue(){
            return this.value;
        }
        public void setType(FunctionType type){
            this.type = type;
        }
        public void setValue(int value){
            this.value = value;
        }
        public void setValueList(ArrayList<Integer> valueList){
            this.valueList = valueList;
        }
    }

}
