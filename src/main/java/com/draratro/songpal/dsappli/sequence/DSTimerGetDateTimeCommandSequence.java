/*
 * Reads the clock option settings of a device (auto DST, date display format, time zone) through a
 * command sequence driven by an XML command list. The get-clock-option reply (code 11) records the
 * supported options and their selectable values. Each later info event sends one
 * get-clock-option-info command for the next requested option the device supports. Unlike the
 * alarm sequence there is no alarm index, so sentCount indexes the requested option list directly.
 * Info replies (code 13) are converted and kept in one map keyed by option. The option reply must
 * arrive before the first info event, because createCommand reads supportedOptions without a null
 * check.
 */
package com.draratro.songpal.dsappli.sequence;

import android.content.Context;

import com.draratro.songpal.dsappli.R;
import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.command.timer.GetClockOption;
import com.draratro.songpal.dsappli.command.timer.GetClockOptionInfo;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOption;
import com.draratro.songpal.dsappli.command.timer.ReturnClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfo;
import com.draratro.songpal.dsappli.data.ClockOptionInfoAutoDST;
import com.draratro.songpal.dsappli.data.ClockOptionInfoDisplayFormat;
import com.draratro.songpal.dsappli.data.ClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.param.timer.TimeZoneTable;
import com.draratro.songpal.dsappli.transfer.DSClockOption;
import com.draratro.songpal.dsappli.transfer.DSClockOptionDateDisplayFormat;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfo;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoAutoDst;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoDateDisplayFormat;
import com.draratro.songpal.dsappli.transfer.DSClockOptionInfoTimeZone;
import com.draratro.songpal.dsappli.transfer.DSClockOptionTimeZone;
import com.draratro.songpal.dsappli.transfer.DSClockOptionTimeZoneTable;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DSTimerGetDateTimeCommandSequence extends DSCommandSequence {

    private static final int commandListId
            = R.xml.tmr_get_date_time_command_sequence_command_list;

    /**
     * Lists the clock options to read; duplicates are dropped and insertion order sets the send
     * order.
     */
    public static class GetClockOptionInfoRequest {

        private final List<AccessoryClockOption> options;

        public GetClockOptionInfoRequest() {
            this.options = new ArrayList<>();

        }

        public static GetClockOptionInfoRequest createWithDefaults() {
            GetClockOptionInfoRequest request = new GetClockOptionInfoRequest();
            request.addOption(AccessoryClockOption.AUTO_DST);
            request.addOption(AccessoryClockOption.DATE_DISPLAY_FORMAT);
            request.addOption(AccessoryClockOption.TIME_ZONE);

            return request;
        }

        public List<AccessoryClockOption> getOptions() {
            return options;
        }

        public void addOption(AccessoryClockOption option) {
            if (!options.contains(option)) {
                options.add(option);
            }
        }
    }

    private final GetClockOptionInfoRequest request;

    /**
     * Selectable values per option from the option reply; auto DST and any other option without a
     * case get no entry.
     */
    private final Map<AccessoryClockOption, DSClockOption> optionValues;

    private final Map<AccessoryClockOption, DSClockOptionInfo> optionInfos;

    /**
     * Index into the requested option list; it advances past unsupported options too.
     */
    private int sentCount;

    /**
     * Null until the option reply arrives.
     */
    private List<AccessoryClockOption> supportedOptions;

    public DSTimerGetDateTimeCommandSequence(Context context, GetClockOptionInfoRequest request) {
        super(context, commandListId, false, 3);
        this.request = request;
        this.supportedOptions = null;
        this.optionValues = new HashMap<>();
        this.optionInfos = new HashMap<>();
        this.sentCount = 0;
    }

    /**
     * Before the option reply supportedOptions is null, contains throws, and the count becomes 0.
     */
    private int countRequestedOptions(List<AccessoryClockOption> supportedOptions, GetClockOptionInfoRequest request) {

        int count = 0;

        try {
            for (AccessoryClockOption option : request.getOptions()) {

                if (supportedOptions.contains(option)) {
                    count++;
                }
            }
        } catch (NullPointerException e) {
            count = 0;
        }

        return count;
    }

    private DSClockOption createTimeZoneTableOption(TimeZoneTable table) {

        return new DSClockOptionTimeZoneTable(table);
    }

    private DSClockOption createDateDisplayFormatOption(List<DateDisplayFormat> formats) {

        return new DSClockOptionDateDisplayFormat(formats);
    }

    /**
     * Any info subtype other than the three handled throws IllegalArgumentException out of
     * isExpectedResponse.
     */
    private DSClockOptionInfo convertInfo(ClockOptionInfo info) {
        DSClockOptionInfo ret = null;

        if (info instanceof ClockOptionInfoAutoDST) {
            ClockOptionInfoAutoDST autoDst = (ClockOptionInfoAutoDST) info;
            ret = new DSClockOptionInfoAutoDst(autoDst.getAutoDst());
        } else if (info instanceof ClockOptionInfoDisplayFormat) {
            ClockOptionInfoDisplayFormat dispFmt = (ClockOptionInfoDisplayFormat) info;
            ret = new DSClockOptionInfoDateDisplayFormat(dispFmt.getDisplayFormat());
        } else if (info instanceof ClockOptionInfoTimeZone) {
            ClockOptionInfoTimeZone timeZone = (ClockOptionInfoTimeZone) info;

            ret = new DSClockOptionInfoTimeZone(timeZone.getTimeZone());
        } else {
            throw new IllegalArgumentException();
        }

        return ret;
    }

    private DSClockOption createTimeZoneOption(List<TimeZone> timeZones) {

        return new DSClockOptionTimeZone(timeZones);
    }

    @Override
    protected DsCommand createCommand(String firedEventName, DsCommand lastReceivedResponse) {
        DsCommand ret = null;

        if (firedEventName.equals("APL_TMR_GET_CLOCK_OPTION")) {
            ret = new GetClockOption();
        } else if (firedEventName.equals("APL_TMR_GET_CLOCK_OPTION_INFO")) {
            GetClockOptionInfo command = new GetClockOptionInfo();

            final int requestableCount = request.getOptions().size();

            // For example, with requested [AUTO_DST, DATE_DISPLAY_FORMAT, TIME_ZONE] and date
            // format unsupported, the first call sends AUTO_DST (sentCount 1), the second skips
            // slot 1 and sends TIME_ZONE (sentCount 3), and the third finishes.
            while (sentCount < requestableCount) {
                AccessoryClockOption option = request.getOptions().get(sentCount);
                sentCount++;

                if (!supportedOptions.contains(option)) {
                    continue;
                }

                command.setClockOption(option);

                return command;
            }

            // No supported option is left, so the sequence is told to finish and null is returned.
            this.notifyFinished();
        }

        return ret;
    }

    /**
     * Returns the live map, which fills as info replies arrive.
     */
    public Map<AccessoryClockOption, DSClockOptionInfo> getOptionInfos() {
        return optionInfos;
    }

    @Override
    protected boolean isExpectedResponse(DsCommand receivedCommand, String expectedResponseName) {
        String receivedResponseName = "";

        // Replies are stored as a side effect before the name comparison decides the result.
        switch (receivedCommand.getCommandCode()) {
            case 11: {
                ReturnClockOption r = (ReturnClockOption) receivedCommand;

                supportedOptions = r.getOptions();

                for (AccessoryClockOption opt : supportedOptions) {

                    SpLog.debug("XXXXX", "--- CB_COMMAND_TMR_RET_CLOCK_OPTION --- optionType : " + opt.name());

                    DSClockOption value;

                    switch (opt) {
                        case DATE_DISPLAY_FORMAT: {
                            value = createDateDisplayFormatOption(r.getDateFormats());
                            optionValues.put(opt, value);
                            break;
                        }

                        case TIME_ZONE_TABLE: {
                            // Only the first time-zone table is used; an empty list throws
                            // IndexOutOfBoundsException.
                            value = createTimeZoneTableOption(r.getTimeZoneTables().get(0));
                            optionValues.put(opt, value);
                            break;
                        }

                        case TIME_ZONE: {
                            value = createTimeZoneOption(r.getTimeZones());
                            optionValues.put(opt, value);
                            break;
                        }

                        default:
                            break;
                    }
                }

                receivedResponseName = "APL_TMR_RET_CLOCK_OPTION";
                break;
            }

            case 13: {
                ReturnClockOptionInfo r = (ReturnClockOptionInfo) receivedCommand;

                AccessoryClockOption option = r.getOption();

                DSClockOptionInfo info = convertInfo(r.getInfo());

                SpLog.error("XXXXX", "+++ CB_COMMAND_TMR_RET_CLOCK_OPTION_INFO +++ : " + option.name());

                // A repeated reply for the same option overwrites the earlier info.
                optionInfos.put(option, info);

                receivedResponseName = "APL_TMR_RET_CLOCK_OPTION_INFO";
                break;
            }
            default:
                break;
        }

        return expectedResponseName.equals(receivedResponseName);
    }

    @Override
    protected int getLoopLimit() {
        // In the example above the limit is 2, matching the two commands sent; it is 0 before the
        // option reply.
        int requestableCount = countRequestedOptions(supportedOptions, request);

        return requestableCount;
    }
}
