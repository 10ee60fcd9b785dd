package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.SetClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfoAutoDST;
import com.draratro.songpal.dsappli.data.ClockOptionInfoDisplayFormat;
import com.draratro.songpal.dsappli.data.ClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoAutoDst;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoDateDisplayFormat;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoTimeZone;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * Send commands for setting Timer Clock Option Info.
 *
 * List of Command : APL_TMR_SET_CLOCK_OPTION_INFO
 * </pre>
 */
public class DSTimerSetDateTimeCommandSequence extends DSCommandSequence {

    /** Resource ID of command list */
    private static final  int commandListRes = R.xml.tmr_set_date_time_command_sequence_command_list;

    /** Request to Timer Clock Option information.*/
    public static class SetClockOptionInfoRequest {

        /** List of Informations. */
        private final List<DSClockOptionInfo> items;

        /**
         * Constructor.
         */
        public SetClockOptionInfoRequest() {
            // Items keep insertion order, and createCommand sends them one at a time in that
            // order.
            this.items = new  ArrayList<DSClockOptionInfo>();
        }

        /**
         *  Get List of Clock Option Informations.
         *  @return List of Clock Option Informations.
         */
        public List<DSClockOptionInfo> getItems() {
            // Returns the live list, so items added after the sequence is built are still sent,
            // and getLoopLimit follows the current size.
            return items;
        }

        /**
         * Add Item.
         * @param timer Clock Option Information
         */
        public void addItem(final DSClockOptionInfo timer) {
            items.add(timer);
        }
    }

    /** Request data of set Timer Clock Option information */
    private final SetClockOptionInfoRequest request;

    /**
     * Current index of the clock option list.
     */
    private int currentIndex;

    /**
     * Constructor
     * @param context Context.
     * @param request Request data.
     */
    public DSTimerSetDateTimeCommandSequence(final Context context, final SetClockOptionInfoRequest request) {
        super(context, commandListRes, false, 3);
        this.request = request;
        // Index of the next item to send. It advances only after an item has been converted into a
        // command.
        currentIndex = 0;
    }

    /**
     * <pre>
     *     Convert
     * </pre>
     * @param transferData Clock option info to convert
     * @return Clock option info converted
     */
    private ClockOptionInfo convertInfo(final DSClockOptionInfo transferData) {
        final ClockOptionInfo converted;
        // The converter is chosen by runtime type. A null item fails every instanceof test and
        // ends in the IllegalArgumentException below, as does any other subclass.
        if (transferData instanceof DSClockOptionInfoAutoDst) {
            converted = convertAutoDst((DSClockOptionInfoAutoDst) transferData);
        }
        else if (transferData instanceof DSClockOptionInfoDateDisplayFormat) {
            converted = convertDisplayFormat((DSClockOptionInfoDateDisplayFormat) transferData);
        }
        else if (transferData instanceof  DSClockOptionInfoTimeZone) {
            converted = convertTimeZone((DSClockOptionInfoTimeZone) transferData);
        }
        else {
            throw new IllegalArgumentException();
        }
        return converted;
    }

    /**
     * <pre>
     *     Convert auto DST
     * </pre>
     * @param transferData Auto DST info to convert
     * @return Clock option info auto DST converted
     */
    private ClockOptionInfoAutoDST convertAutoDst(final DSClockOptionInfoAutoDst transferData) {
        final ClockOptionInfoAutoDST converted = new ClockOptionInfoAutoDST();
        // The flag maps to one of two calls, so the new instance is set explicitly either way.
        if (transferData.isEnabled()) {
            converted.enable();
        }
        else {
            converted.disable();
        }
        return converted;
    }

    /**
     * <pre>
     *     Convert display format
     * </pre>
     * @param transferData Display format info to convert
     * @return Clock option info display format converted
     */
    private ClockOptionInfoDisplayFormat convertDisplayFormat(final DSClockOptionInfoDateDisplayFormat transferData) {
        final DateDisplayFormat item = transferData.getDateDisplayFormat();
        final ClockOptionInfoDisplayFormat converted = new ClockOptionInfoDisplayFormat();
        converted.setDisplayFormat(item);
        return converted;
    }

    /**
     * <pre>
     *     Convert time zone
     * </pre>
     * @param transferData Time zone info to convert
     * @return Clock option info time zone converted
     */
    private ClockOptionInfoTimeZone convertTimeZone(final DSClockOptionInfoTimeZone transferData) {
        final TimeZone item = transferData.getTimeZone();
        final ClockOptionInfoTimeZone converted = new ClockOptionInfoTimeZone();
        converted.setTimeZone(item);
        return converted;
    }

    @Override
    protected DsCommand createCommand(final String commandName,  final DsCommand prevCommand) {
        DsCommand command = null;
        if (commandName.equals("APL_TMR_SET_CLOCK_OPTION_INFO") == true) {
            // Set Clock Option Info
            List<DSClockOptionInfo> list = request.getItems();
            // With no items, no command is created and null is returned.
            if (list.isEmpty() == false) {
                SetClockOptionInfo setCommand = new SetClockOptionInfo();
                command = setCommand;
                // Each call sends the item at currentIndex, and the loop limit equals the item
                // count, so each item is sent once in list order. For example, three items give
                // three commands for indexes 0, 1 and 2.
                if (currentIndex < list.size()) {
                    final ClockOptionInfo clockOptionInfo = convertInfo(list.get(currentIndex));
                    setCommand.setInfo(clockOptionInfo);
                    currentIndex++;
                }
            }
        }
        return command;
    }

    @Override
    protected boolean isExpectedResponse(final DsCommand response, final String commandName) {
        String expected = "";
        // Only response code 0 is mapped, to APL_ACK. Every other code yields no match.
        switch (response.getCommandCode()) {
            case 0:
                expected = "APL_ACK";
                break;
            default:
                break;
        }
        return commandName.equals(expected);
    }

    @Override
    protected int getLoopLimit() {
        // One command per item, so zero items give a limit of 0.
        return request.getItems().size();
    }

}
