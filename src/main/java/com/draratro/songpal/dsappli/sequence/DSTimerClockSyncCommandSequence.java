/*
 * Sends the current clock and daylight-saving flag to the device and waits for an acknowledgement.
 * The setters only store the Calendar and the flag; createCommand reads them when it builds the
 * APL_TMR_SET_CURRENT_CLOCK request, so both should be set before the sequence reaches that step.
 * The only command matched is one with code 0, as APL_ACK.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.SetCurrentClock;

import java.util.Calendar;

public class DSTimerClockSyncCommandSequence extends DSCommandSequence {
    private final static int commandListId = R.xml.tmr_clock_sync_command_sequence_command_list;

    /**
     * The request receives this reference as given, so changes to the same Calendar object before
     * the request is built are sent too.
     */
    private Calendar clock;
    private boolean clockFlag = false;

    public DSTimerClockSyncCommandSequence(Context context) {
        // The base constructor receives false and 3 as its extra arguments.
        super(context, commandListId, false, 3);
    }

    @Override
    protected DsCommand createCommand(String commandName, DsCommand command) {
        DsCommand outputCommand = null;
        if (commandName.equals("APL_TMR_SET_CURRENT_CLOCK")){
            SetCurrentClock setCurrentClock = new SetCurrentClock();
            // The DST mode carries the flag as 1 or 0.
            if (clockFlag) {
                setCurrentClock.setDstMode(1);
            } else {
                setCurrentClock.setDstMode(0);
            }
            setCurrentClock.setCalendar(clock);
            outputCommand = setCurrentClock;
        }
        return outputCommand;
    }

    public void setClock(Calendar clock) {
        this.clock = clock;
    }

    public void setClockFlag(boolean clockFlag) {
        this.clockFlag = clockFlag;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand command, String commandName) {
        String name = null;
        switch (command.getCommandCode()) {
            case 0:
                name = "APL_ACK";
                break;
            default:
                break;
        }
        return commandName.equals(name);
    }

    @Override
    protected int getLoopLimit() {
        return 0;
    }
}
