/*
 * Reads two accessory information texts from the device with repeated APL_GEN_GET_ACC_INFO
 * requests. Each request asks for mode 1 until the first text has arrived, then for mode 2 until
 * the second has. Each reply with code 25 stores the text for its type, and getLoopLimit lets the
 * request block run twice.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.general.GetAccInfo;
import com.draratro.songpal.dsappli.command.general.ReturnAccInfo;

public class DSGetAccInfoCommandSequence extends  DSCommandSequence {
    private static final int commandListId = R.xml.get_acc_info_command_sequence_command_list;
    /**
     * A type 1 reply fills this; while it is null, the next request asks for mode 1.
     */
    private String firstInfo = null;
    private String secondInfo = null;

    public DSGetAccInfoCommandSequence(Context context) {
        super(context, commandListId);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;

        if(commandName.equals("APL_GEN_GET_ACC_INFO")) {
            GetAccInfo getAccInfo = new GetAccInfo();
            if(firstInfo == null){
                getAccInfo.setMode(1);
            } else if(secondInfo == null){
                getAccInfo.setMode(2);
            }
            outputCommand = getAccInfo;
        }

        return outputCommand;
    }

    public String getFirstInfo(){
        return firstInfo;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        String name = "";
        switch (command.getCommandCode()) {
            case 25:
                if(((ReturnAccInfo)command).getType() == 1){
                    firstInfo = ((ReturnAccInfo)command).getTypeOneText();
                    name = "APL_GEN_RET_ACC_INFO";
                }else if(((ReturnAccInfo)command).getType() == 2){
                    secondInfo = ((ReturnAccInfo)command).getTypeTwoText();
                }
                name = "APL_GEN_RET_ACC_INFO";
                break;
            default:
                break;
        }
        return commandName.equals(name);
    }

    @Override
    protected int getLoopLimit()  {
        int respondLimit = 0;

        CommandBlockElement element = currentBlock.getElements().get(0);
        if(element != null && element.getCommandName().equals("APL_GEN_GET_ACC_INFO")){
            // Two rounds cover the mode 1 and mode 2 requests.
            respondLimit = 2;
        }
        return respondLimit;
    }
}
