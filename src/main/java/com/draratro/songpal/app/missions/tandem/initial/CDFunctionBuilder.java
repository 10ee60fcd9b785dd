/*
 * Collects the separate CD capability lists a device sends (option existence per source, direct
 * operations, play modes and browse items) and turns them into one TdmFunction per source. The add
 * methods can be called in any order, because nothing is combined until buildFunctions runs. The
 * three maps are keyed by SourceId, while the option list drives both the consistency check and
 * the build loop, so a source that appears only in the maps yields no function. Call clear before
 * collecting again, since every collection keeps its contents between builds.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.app.protocol.tandem.util.PlayInfoConverter;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectCDInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymodeDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceOperation;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CDFunctionBuilder {
    private static final String TAG = CDFunctionBuilder.class.getSimpleName();

    /**
     * Kept as a list, so options added twice for one source stay twice and later produce two
     * functions; the maps below keep only the last entry per source.
     */
    private List<ConnectCDInfo.ConnectCDInfoOptionExistence.SupportedOption> supportedOptions = new ArrayList<>();
    private Map<SourceId, Set<SourceOperation>> operations = new HashMap<>();
    private Map<SourceId, Set<CDPlaymodeDataType>> playModes = new HashMap<>();
    private Map<SourceId, ConnectCDInfo.ConnectCDInfoList.SupportedBrowseItem> browseItems = new HashMap<>();

    /**
     * Only the source id is set; every other SourceInfo field stays as the SourceInfo constructor
     * leaves it, and buildFunctions reads the source number from there.
     */
    private SourceInfo createSourceInfo(SourceId id) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.sourceId = id;
        return sourceInfo;
    }

    /**
     * For each source in the option list, checks that each of the flags OPERATION, PLAYMODE_CHANGE
     * and BROWSE is present exactly when the matching map holds an entry for that source. Bits 0,
     * 1 and 2 record a mismatch in operations, play modes and browse items. For example, an option
     * naming OPERATION with no operations entry sets bit 0, and the result is false. An empty
     * option list gives true.
     */
    private boolean isConsistent() {
        int size = supportedOptions.size();
        BitSet bitSet = new BitSet(size * 3);
        for (ConnectCDInfo.ConnectCDInfoOptionExistence.SupportedOption supportedOption : supportedOptions) {
            SourceId sourceId = supportedOption.getSourceId();
            List<ConnectCDInfo.CdOption> options = supportedOption.getOperations();
            Set<SourceOperation> op = operations.get(sourceId);
            if (options.contains(ConnectCDInfo.CdOption.OPERATION)) {
                if (op == null) {
                    bitSet.set(0);
                }
            } else {
                if (op != null) {
                    bitSet.set(0);
                }
            }
            Set<CDPlaymodeDataType> playModeDataTypes = playModes.get(sourceId);
            if (options.contains(ConnectCDInfo.CdOption.PLAYMODE_CHANGE)) {
                if (playModeDataTypes == null) {
                    bitSet.set(1);
                }
            } else {
                if (playModeDataTypes != null) {
                    bitSet.set(1);
                }
            }
            ConnectCDInfo.ConnectCDInfoList.SupportedBrowseItem browseItem = browseItems.get(sourceId);
            if (options.contains(ConnectCDInfo.CdOption.BROWSE)) {
                if (browseItem == null) {
                    bitSet.set(2);
                }
            } else {
                if (browseItem != null) {
                    bitSet.set(2);
                }
            }
        }
        return bitSet.isEmpty();
    }

    public List<TdmFunction> buildFunctions() {
        // Inconsistency is only logged: the build still runs, and a missing map entry just leaves
        // that part of the function unset.
        if (!isConsistent()) {
            SpLog.warn(TAG, "  RECEIVED ConnectCdInfo COMMANDS has INCONSISTENCY !!");
        }

        // One function per supported option, in the order the options were added; each part below
        // is filled only when its map holds an entry for that source.
        List<TdmFunction> tdmFunctions = new ArrayList<>();
        for (ConnectCDInfo.ConnectCDInfoOptionExistence.SupportedOption supportedOption : supportedOptions) {
            SourceId sourceId = supportedOption.getSourceId();
            SourceInfo sourceInfo = createSourceInfo(sourceId);
            // The source number is masked with 0xFF, so it is passed on as a value from 0 to 255.
            TdmFunction tdmFunction = new TdmFunction(sourceInfo.sourceId.byteCode(), sourceInfo.sourceNumber & 0xFF);
            List<ConnectCDInfo.CdOption> options = supportedOption.getOperations();
            Set<SourceOperation> op = operations.get(sourceId);
            if (op != null) {
                tdmFunction.setActions(PlayInfoConverter.toActionSet(op));
            }
            Set<CDPlaymodeDataType> playModeDataTypes = playModes.get(sourceId);
            if (playModeDataTypes != null) {
                // Each play-mode type sets its own flag: REPEAT sets searchable, SHUFFLE sets
                // sortable and REPEAT_AND_SHUFFLE sets recordable. Each flag is false when its
                // type is absent from the set.
                tdmFunction.setSearchable(playModeDataTypes.contains(CDPlaymodeDataType.REPEAT));
                tdmFunction.setSortable(playModeDataTypes.contains(CDPlaymodeDataType.SHUFFLE));
                tdmFunction.setRecordable(playModeDataTypes.contains(CDPlaymodeDataType.REPEAT_AND_SHUFFLE));
            }
            ConnectCDInfo.ConnectCDInfoList.SupportedBrowseItem browseItem = browseItems.get(sourceId);
            if (browseItem != null) {
                TdmListBrowsingCapability.ItemReqOrder itemReqOrder;
                // Every order other than ASCENDING_ORDER_ONLY maps to ANY.
                switch (browseItem.getOrder()) {
                    case ASCENDING_ORDER_ONLY:
                        itemReqOrder = TdmListBrowsingCapability.ItemReqOrder.ASCEND;
                        break;
                    default:
                        itemReqOrder = TdmListBrowsingCapability.ItemReqOrder.ANY;
                }
                int grpItemLimit = browseItem.getValue();
                boolean searchProhibition;
                // Only a BROWSABLE selection leaves search allowed; every other value sets
                // searchProhibition to true.
                switch (browseItem.getSelection()) {
                    case BROWSABLE:
                        searchProhibition = false;
                        break;
                    default:
                        searchProhibition = true;
                }
                tdmFunction.setListBrowsingCapability(itemReqOrder, grpItemLimit, searchProhibition, null);
            }

            tdmFunctions.add(tdmFunction);
        }

        return tdmFunctions;
    }

    /**
     * Empties all four collections, so the next round of add calls starts from nothing.
     */
    public void clear() {
        supportedOptions.clear();
        operations.clear();
        playModes.clear();
        browseItems.clear();
    }

    public void addBrowseItems(List<ConnectCDInfo.ConnectCDInfoList.SupportedBrowseItem> items) {
        for (ConnectCDInfo.ConnectCDInfoList.SupportedBrowseItem item : items) {
            // A later item for the same source replaces the earlier one.
            browseItems.put(item.getSourceId(), item);
        }
    }

    public void addOperations(List<ConnectCDInfo.ConnectCDInfoDirectOperation.SupportedOperation> supportedOperations) {
        for (ConnectCDInfo.ConnectCDInfoDirectOperation.SupportedOperation operation : supportedOperations) {
            // Copied into a new HashSet, so duplicate operations collapse; a later entry for the
            // same source replaces the earlier set.
            operations.put(operation.getSourceId(), new HashSet<>(operation.getOperations()));
        }
    }

    public void addOptions(List<ConnectCDInfo.ConnectCDInfoOptionExistence.SupportedOption> options) {
        supportedOptions.addAll(options);
    }

    public void addPlaymodes(List<ConnectCDInfo.ConnectCDInfoPlaymode.SupportedPlaymode> playmodes) {
        for (ConnectCDInfo.ConnectCDInfoPlaymode.SupportedPlaymode playmode : playmodes) {
            // As with operations, duplicates collapse and the last play-mode list per source wins.
            playModes.put(playmode.getSourceId(), new HashSet<>(playmode.getPlaymodes()));
        }
    }
}
