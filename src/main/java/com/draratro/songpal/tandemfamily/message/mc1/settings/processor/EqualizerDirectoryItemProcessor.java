/*
 * Reads, validates and writes an equalizer directory item. The item is a function-type byte, a
 * shared identifier-to-pre-action block handled by ProcessorFromIdentifierToPreaction, then a
 * one-byte count followed by that many display-unit codes. The readers expect the function type at
 * index 1 and the shared block from index 2. They use getBlockLength to find the count byte. The
 * getters index without bounds checks, so isValidDirectoryItem should pass before they run.
 * writeItem emits the same fields in the same order, starting at the function-type byte.
 */
package com.draratro.songpal.tandemfamily.message.mc1.settings.processor;

import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.Availability;
import com.draratro.songpal.tandemfamily.message.mc1.crosscategory.StringType;
import com.draratro.songpal.tandemfamily.message.mc1.settings.processor.part.ProcessorFromIdentifierToPreaction;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.EqDisplayUnit;
import com.draratro.songpal.tandemfamily.message.mc1.settings.types.SettingPreAction;
import com.draratro.songpal.util.ByteDump;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class EqualizerDirectoryItemProcessor {
    private static final String TAG = "EqualizerDirectoryItemProcessor";
    // FunctionType : 1 byte
    // Identifier   : 2 bytes
    // ...          : remaining fields up to SettingPreAction
    // number of "EQ display units"  : 1 byte
    // DisplayUnits : 1 byte each

    public static Availability getAvailability(byte[] msgData) {
        return ProcessorFromIdentifierToPreaction.getAvailability(2, msgData);
    }

    public static List<EqDisplayUnit> getDisplayUnits(byte[] msgData) {
        List<EqDisplayUnit> dUnits = new ArrayList<>();
        // The shared block is number bytes long from index 2, so the count byte sits at 2 + number
        // and the codes start at 3 + number; e.g. number 10 puts the count at 12 and the first
        // code at 13.
        int number = ProcessorFromIdentifierToPreaction.getBlockLength(2, msgData);

        int nDisplayUnits = ByteDump.toUnsignedInt(msgData[2 + number]);
        for (int i = 0; i < nDisplayUnits; i++) {
            EqDisplayUnit eqdu = EqDisplayUnit.fromCode(msgData[3 + number + i]);
            // Unknown codes are dropped rather than returned, so the list can be shorter than the
            // count byte says.
            if (eqdu != EqDisplayUnit.OUT_OF_RANGE) dUnits.add(eqdu);
        }
        return dUnits;
    }

    public static SettingPreAction getPreAction(byte[] msgData) {
        return ProcessorFromIdentifierToPreaction.getPreAction(2, msgData);
    }

    public static String getLabel(byte[] msgData) {
        return ProcessorFromIdentifierToPreaction.getString(2, msgData);
    }

    public static StringType getStringType(byte[] msgData) {
        return ProcessorFromIdentifierToPreaction.getStringType(2, msgData);
    }

    public static boolean isValidDirectoryItem(final FunctionType functionType, final byte[] receivedData) {
        FunctionType fType;
        if (receivedData.length < 2) {
            return false;
        }
        // A mismatched or unrecognised type rejects the item before the shared block is parsed.
        fType = FunctionType.fromCode(receivedData[1]);
        if (fType != functionType) {
            return false;
        }

        if (!ProcessorFromIdentifierToPreaction.isValid(2, receivedData)) {
            return false;
        }

        final int number = ProcessorFromIdentifierToPreaction.getBlockLength(2, receivedData);

        // At least the count byte must be present before it is read.
        if (receivedData.length < (3 + number)) {
            return false;
        }

        final int nUnits = ByteDump.toUnsignedInt(receivedData[2 + number]);

        // The length must match exactly: number 10 with 3 units needs 16 bytes, and any trailing
        // byte fails.
        if (receivedData.length != (3 + number + nUnits)) {
            return false;
        }

        // Unlike getDisplayUnits, which skips unknown codes, a single unknown code here
        // invalidates the whole item.
        for (int i = 0; i < nUnits; i++) {
            EqDisplayUnit unit = EqDisplayUnit.fromCode(receivedData[3 + number + i]);
            if (unit == EqDisplayUnit.OUT_OF_RANGE) return false;
        }
        return true;
    }

    public static void writeItem(final ByteArrayOutputStream writeData, int identifier, final FunctionType functionType,
                                 final StringType strType, final String name, final Availability availability, final SettingPreAction preAction,
                                 final List<EqDisplayUnit> dUnitList) {
        writeData.write(functionType.getCode());
        ProcessorFromIdentifierToPreaction.write(writeData, identifier, strType, name, availability, preAction);

        // write the number of display units.
        writeData.write(ByteDump.toByte(dUnitList.size()));

        // The reader decodes the count unsigned, so any count from 0 to 255 can be expressed.
        for (EqDisplayUnit dUnit : dUnitList) {
            writeData.write(dUnit.getCode());
        }
    }

}
