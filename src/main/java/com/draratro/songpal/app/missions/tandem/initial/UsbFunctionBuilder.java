/*
 * Collects USB capability reports received as ConnectUsbInfo commands and turns them into one
 * TdmFunction per source named in an option-existence report. The add methods fill tables keyed by
 * SourceId for operations, playmodes, browse items and progress representation, and append
 * option-existence entries. buildFunctions walks the option-existence list and looks each source
 * up in those tables to set actions, playmode-derived flags and list-browsing capability. All
 * reports must be added before building, and reset clears every table for reuse.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.app.protocol.tandem.util.PlayInfoConverter;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.ConnectUsbInfoDirectOperation.SupportedOperation;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.ConnectUsbInfoListBrowse.SupportedBrowseItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.ConnectUsbInfoOptionExistence;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.ConnectUsbInfoPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.ConnectUsbInfoProgressRepresentation.SupportedProgress;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectUsbInfo.UsbOption;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymodeDataType;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UsbFunctionBuilder {
    private static final String TAG = UsbFunctionBuilder.class.getSimpleName();

    /**
     * Each entry becomes one function, in list order; duplicates are kept and produce duplicate
     * functions.
     */
    private List<ConnectUsbInfoOptionExistence.SupportedOption> optionExistences = new ArrayList<>();
    /**
     * The per-source tables below are replaced entry by entry on repeated reports: the last report
     * for a source wins.
     */
    private Map<SourceId, Set<SourceOperation>> operations = new HashMap<>();
    private Map<SourceId, Set<UsbPlaymodeDataType>> playmodes = new HashMap<>();
    private Map<SourceId, SupportedBrowseItem> browseItems = new HashMap<>();
    private Map<SourceId, SupportedProgress> progressItems = new HashMap<>();

    public UsbFunctionBuilder() {
    }

    /*
     * Builds the functions from the received USB capabilities.
     */
    public List<TdmFunction> buildFunctions() {
        if (!checkConsistency()) {
            // A mismatch is logged only as a warning, and building continues with the data
            // present.
            SpLog.warn(TAG, "  RECEIVED ConnectUsbInfo COMMANDS has INCONSISTENCY !!");
        }

        List<TdmFunction> functions = new ArrayList<>();
        for (ConnectUsbInfoOptionExistence.SupportedOption option : optionExistences) {

            SourceId sourceId = option.getSourceId();
            SourceInfo sourceInfo = createSourceInfo(sourceId);
            // Masking with 0x00FF keeps the low 8 bits, so the value passed is in 0..255.
            TdmFunction tdmFunction = new TdmFunction(sourceInfo.sourceId.byteCode(), sourceInfo.sourceNumber & 0x00FF);

            // hasOptionList
            option.getUsbOptions();

            // hasOperation
            Set<SourceOperation> operationTmp = operations.get(sourceId);
            if (operationTmp != null) {
                // Actions are set only when an operation report exists; a source without one keeps
                // the action state TdmFunction starts with.
                tdmFunction.setActions(PlayInfoConverter.toActionSet(operationTmp));
            }

            // hasPlaymode
            Set<UsbPlaymodeDataType> playmodeTmp = this.playmodes.get(sourceId);
            if (playmodeTmp != null) {
                // Each flag comes from one playmode: REPEAT sets searchable, SHUFFLE sets sortable
                // and REPEAT_AND_SHUFFLE sets recordable. For example, {SHUFFLE} gives false,
                // true, false. Without a playmode report, none of the three setters is called.
                tdmFunction.setSearchable(playmodeTmp.contains(UsbPlaymodeDataType.REPEAT));
                tdmFunction.setSortable(playmodeTmp.contains(UsbPlaymodeDataType.SHUFFLE));
                tdmFunction.setRecordable(playmodeTmp.contains(UsbPlaymodeDataType.REPEAT_AND_SHUFFLE));
            }

            // hasBrowseItem
            TdmListBrowsingCapability.ItemReqOrder absoluteListTargetPresence = null;
            int itemCount = 0;
            boolean needSrcSelectionForListBrowsing = true;
            SupportedBrowseItem browseTmp = browseItems.get(sourceId);
            if (browseTmp != null) {
                // Only ASCENDING_ORDER_ONLY restricts item requests to ascending order; any other
                // value maps to ANY.
                switch (browseTmp.getRequestOrder()) {
                    case ASCENDING_ORDER_ONLY: {
                        absoluteListTargetPresence = TdmListBrowsingCapability.ItemReqOrder.ASCEND;
                        break;
                    }
                    default: {
                        absoluteListTargetPresence = TdmListBrowsingCapability.ItemReqOrder.ANY;
                        break;
                    }
                }
                // The browse item's offset is what gets passed as the item-count argument.
                itemCount = browseTmp.getOffset();
                // Only BROWSABLE lets the list be browsed without first selecting the source; any
                // other value keeps selection required.
                switch (browseTmp.getNecessitySrcSelection()) {
                    case BROWSABLE: {
                        needSrcSelectionForListBrowsing = false;
                        break;
                    }
                    default: {
                        needSrcSelectionForListBrowsing = true;
                        break;
                    }
                }
                // USB sources pass no preset-memory capability.
                tdmFunction.setListBrowsingCapability(absoluteListTargetPresence, itemCount, needSrcSelectionForListBrowsing, null);
            }

            // hasProgressRepresentation
            SupportedProgress progressTmp = progressItems.get(sourceId);

            functions.add(tdmFunction);
        }
        return functions;
    }

    /**
     * Clears all five collections so the next round starts empty.
     */
    public void reset() {
        optionExistences.clear();
        operations.clear();
        playmodes.clear();
        browseItems.clear();
        progressItems.clear();
    }

    public void addBrowseItems(List<SupportedBrowseItem> items) {
        for (SupportedBrowseItem item : items) {
            // Replaces any earlier browse item for the same source.
            browseItems.put(item.getSourceId(), item);
        }
    }

    public void addDirectOperations(List<SupportedOperation> supportedOperationList) {
        for (SupportedOperation supportedOperation : supportedOperationList) {
            // Copies the reported operations into a new HashSet stored per source, replacing any
            // earlier set.
            operations.put(supportedOperation.getSourceId(), new HashSet<>(supportedOperation.getOperations()));
        }
    }

    public void addOptionExistences(List<ConnectUsbInfoOptionExistence.SupportedOption> supportedOptionList) {
        // Appends without removing duplicates.
        optionExistences.addAll(supportedOptionList);
    }

    public void addPlaymodes(List<ConnectUsbInfoPlaymode.SupportedPlaymode> supportedPlaymodeList) {
        for (ConnectUsbInfoPlaymode.SupportedPlaymode supportedPlaymode : supportedPlaymodeList) {
            // Copies the playmode types into a new HashSet per source; a later report for the same
            // source overwrites the earlier one.
            playmodes.put(supportedPlaymode.getSourceId(), new HashSet<>(supportedPlaymode.getPlaymodeTypes()));
        }
    }

    public void addProgressItems(List<SupportedProgress> supportedProgresses) {
        for (SupportedProgress supportedProgress : supportedProgresses) {
            // Stores the last progress report per source.
            progressItems.put(supportedProgress.getSourceId(), supportedProgress);
        }
    }

    /**
     * Create SourceInfo
     *
     * @param sourceId SourceId
     * @return SourceInfo
     */
    private SourceInfo createSourceInfo(SourceId sourceId) {
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.sourceId = sourceId;
        return sourceInfo;
    }

    /**
     * Returns true when every announced option has a matching table entry for its source and every
     * table entry for an option-listed source is announced. Entry i records mismatches in its own
     * block of bits starting at 4*i, with operations at 4*i and playmodes at 4*i+1. Example: if
     * the second entry (i = 1) lists OPERATION but no operations report exists, bit 4 is set and
     * the method returns false. Sources that appear only in the tables are not checked.
     */
    private boolean checkConsistency() {
        int optionExistenceNum = optionExistences.size();
        // The initial size is only a capacity hint; BitSet grows as bits are set.
        BitSet bitSet = new BitSet(optionExistenceNum * 4);
        int i = 0;
        for (ConnectUsbInfoOptionExistence.SupportedOption supportedOption : optionExistences) {
            SourceId supportedOptionSourceId = supportedOption.getSourceId();
            List<UsbOption> options = supportedOption.getUsbOptions();

            Set<SourceOperation> operationSet = operations.get(supportedOptionSourceId);
            if (options.contains(UsbOption.OPERATION) && operationSet == null) {
                bitSet.set(4*i + 0);
            } else if (!options.contains(UsbOption.OPERATION) && operationSet != null) {
                bitSet.set(4*i + 0);
            }

            Set<UsbPlaymodeDataType> playmodeSet = playmodes.get(supportedOptionSourceId);
            if (options.contains(UsbOption.PLAYMODE_CHANGE) && playmodeSet == null) {
                bitSet.set(4*i + 1);
            } else if (!options.contains(UsbOption.PLAYMODE_CHANGE) && playmodeSet != null) {
                bitSet.set(4*i + 1);
            }

            SupportedBrowseItem supportedBrowseItem = browseItems.get(supportedOptionSourceId);
            if (options.contains(UsbOption.BROWSE) && supportedBrowseItem == null) {
                bitSet.set(4*i + 2);
            } else if (!options.contains(UsbOption.BROWSE) && supportedBrowseItem != null) {
                bitSet.set(4*i + 2);
            }

            SupportedProgress supportedProgress = progressItems.get(supportedOptionSourceId);
            if (options.contains(UsbOption.PROGRESS) && supportedProgress == null) {
                bitSet.set(4*i + 2);
            } else if (!options.contains(UsbOption.PROGRESS) && supportedProgress != null) {
                bitSet.set(4*i + 2);
            }
            i++;
        }
        if (bitSet.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
