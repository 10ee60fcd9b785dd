/*
 * Parses a clock option reply (category 3, command 11) into a list of option kinds plus per-kind
 * value lists, and can rebuild a frame from them. setData reads the entry count at offset 3 and
 * walks that many two-byte entries from offset 4. toStream writes the options back in order,
 * drawing each value from its list through a separate position counter. The getters return the
 * live lists.
 */
package com.draratro.songpal.dsappli.command.timer;

import com.draratro.songpal.dsappli.command.DsCommand;
import com.draratro.songpal.dsappli.param.timer.AccessoryClockOption;
import com.draratro.songpal.dsappli.param.timer.AutoDst;
import com.draratro.songpal.dsappli.param.timer.DateDisplayFormat;
import com.draratro.songpal.dsappli.param.timer.TimeZone;
import com.draratro.songpal.dsappli.param.timer.TimeZoneTable;
import com.draratro.songpal.util.SpLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ReturnClockOption extends DsCommand {
    private final String TAG = getClass().getSimpleName();

    private final int OPTION_COUNT_INDEX = 3;
    private List<AccessoryClockOption> options;
    /**
     * Filled only by AUTO_DST entries, which always add DISABLE and then ENABLE and ignore the
     * value byte. toStream writes 0 for AUTO_DST and does not read this list.
     */
    private List<AutoDst> autoDsts;
    private List<TimeZone> timeZones;
    private List<DateDisplayFormat> dateFormats;
    private List<TimeZoneTable> timeZoneTables;
    private int timeZonePos;
    private int dateFormatPos;
    private int timeZoneTablePos;

    public ReturnClockOption() {
        category = 3;
        commandCode = 11;
        options = new ArrayList<>();
        autoDsts = new ArrayList<>();
        timeZones = new ArrayList<>();
        dateFormats = new ArrayList<>();
        timeZoneTables = new ArrayList<>();
        timeZonePos = 0;
        dateFormatPos = 0;
        timeZoneTablePos = 0;
    }

    /**
     * A value byte can add both formats, MM_DD first, when both matches accept it, or it can add
     * none.
     */
    private void addDateFormats(byte value) {
        if (DateDisplayFormat.MM_DD.matches(value)) {
            dateFormats.add(DateDisplayFormat.MM_DD);
        }
        if (DateDisplayFormat.DD_MM.matches(value)) {
            dateFormats.add(DateDisplayFormat.DD_MM);
        }
    }

    /**
     * Checks the eight TimeZone constants in order, so one byte can yield up to eight entries;
     * toStream writes one entry per TIME_ZONE option.
     */
    private void addTimeZones(byte value) {
        if (TimeZone.TIMEZONE_0.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_0);
        }
        if (TimeZone.TIMEZONE_1.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_1);
        }
        if (TimeZone.TIMEZONE_2.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_2);
        }
        if (TimeZone.TIMEZONE_3.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_3);
        }
        if (TimeZone.TIMEZONE_4.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_4);
        }
        if (TimeZone.TIMEZONE_5.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_5);
        }
        if (TimeZone.TIMEZONE_6.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_6);
        }
        if (TimeZone.TIMEZONE_7.matches(value)) {
            timeZones.add(TimeZone.TIMEZONE_7);
        }
    }

    @Override
    public void setData(byte[] command) {
        AccessoryClockOption option;
        // The count is a signed byte, so a count byte of 0x80 or above is negative and the loop
        // runs zero times. Lists are never cleared, so a second call appends to them.
        byte optionCount = command[OPTION_COUNT_INDEX];
        int i = OPTION_COUNT_INDEX + 1;
        // each option entry is two bytes: option code followed by its value
        for (int count = 0; count < optionCount; count++) {
            option = AccessoryClockOption.fromValue(command[i]);

            // An UNKNOWN code skips its pair without touching any list.
            if (option == AccessoryClockOption.UNKNOWN) {
                i += 2;
            } else {
                switch (option) {
                    case AUTO_DST:
                        options.add(option);
                        autoDsts.add(AutoDst.DISABLE);
                        autoDsts.add(AutoDst.ENABLE);
                        break;
                    case DATE_DISPLAY_FORMAT:
                        options.add(option);
                        addDateFormats(command[i + 1]);
                        break;
                    case TIME_ZONE:
                        options.add(option);
                        addTimeZones(command[i + 1]);
                        break;
                    case TIME_ZONE_TABLE:
                        // An unrecognised table value drops the whole entry: neither options nor
                        // timeZoneTables grows, which keeps the two lists in step for toStream.
                        TimeZoneTable table = TimeZoneTable.fromValue(command[i + 1]);
                        if(table != TimeZoneTable.UNKNOWN) {
                            options.add(option);
                            timeZoneTables.add(table);
                        }
                        break;
                    default:
                        // Reached only for a constant other than UNKNOWN and the four above; its
                        // pair is skipped with a warning.
                        SpLog.warn(TAG, "CDSCommandTimerReturnClockOption.setCommandStream() unknown clock option");
                        break;
                }
                // Steps over both the code byte and its value byte, which the cases read at i + 1.
                // With a count of 2 at offset 3, the entries sit at offsets 4-5 and 6-7.
                i += 2;
            }
        }
    }

    @Override
    public ByteArrayOutputStream toStream() {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        os.write(normalizeCategory(category));
        os.write(encodeCommand(category, commandCode));
        // Two options give a length byte of 3, followed by the count 2 and four pair bytes.
        os.write(options.size() + 1);
        os.write(options.size());

        AccessoryClockOption option;
        // The position counters are reset, so each toStream call starts from the beginning.
        timeZonePos = 0;
        dateFormatPos = 0;
        timeZoneTablePos = 0;
        for (int i = 0; i < options.size(); i++) {
            option = options.get(i);
            os.write(option.getCode());
            switch (option) {
                case AUTO_DST:
                    os.write(0);
                    break;
                case DATE_DISPLAY_FORMAT:
                    os.write(dateFormats.get(dateFormatPos).getCode());
                    dateFormatPos++;
                    break;
                case TIME_ZONE:
                    // TIME_ZONE values are written through getBit, while the other kinds use
                    // getCode.
                    os.write(timeZones.get(timeZonePos).getBit());
                    timeZonePos++;
                    break;
                case TIME_ZONE_TABLE:
                    os.write(timeZoneTables.get(timeZoneTablePos).getCode());
                    timeZoneTablePos++;
                    break;
            }
        }
        return os;
    }

    /**
     * Returns the list itself, so edits by the caller change later toStream output.
     */
    public List<AccessoryClockOption> getOptions() {
        return options;
    }

    public List<TimeZone> getTimeZones() {
        return timeZones;
    }

    public List<TimeZoneTable> getTimeZoneTables() {
        return timeZoneTables;
    }

    public List<DateDisplayFormat> getDateFormats() {
        return dateFormats;
    }
}
