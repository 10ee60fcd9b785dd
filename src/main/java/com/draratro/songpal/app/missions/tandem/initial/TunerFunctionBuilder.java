/*
 * Collects tuner capability reports received as ConnectTunerInfo commands and turns them into one
 * TdmFunction per reported source. The add methods fill tables keyed by SourceId (operations,
 * playmodes, browse items) and append option-existence entries. buildFunctions walks the
 * option-existence list, so a source appears in the output only if an option-existence entry names
 * it; its operations and browse data are then looked up from the tables. Callers add every report
 * before building, and reset empties all state so the builder can be reused for a new set of
 * reports.
 */
package com.draratro.songpal.app.missions.tandem.initial;

import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability.PresetMemory;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.ConnectTunerInfoDirectOperation.SupportedOperation;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.ConnectTunerInfoList.SupportedBrowseItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.ConnectTunerInfoOptionExistence.SupportedOption;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.ConnectTunerInfoPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.TunerOperation;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectTunerInfo.TunerOption;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerPlaymodeDataType;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TunerFunctionBuilder {
    private static final String TAG = TunerFunctionBuilder.class.getSimpleName();
    /**
     * Kept as a list rather than keyed by source: each entry yields one function, so duplicate
     * entries for a source yield duplicate functions, and list order becomes output order.
     */
    private List<ConnectTunerInfo.ConnectTunerInfoOptionExistence.SupportedOption> optionExistences = new ArrayList<>();
    /**
     * Keyed by source; a later report for the same source replaces the earlier set rather than
     * merging with it.
     */
    private Map<SourceId, Set<ConnectTunerInfo.TunerOperation>> operations = new HashMap<>();
    /**
     * Read only by checkConsistency; buildFunctions does not turn tuner playmodes into function
     * attributes.
     */
    private Map<SourceId, Set<TunerPlaymodeDataType>> playmodes = new HashMap<>();
    private Map<SourceId, ConnectTunerInfo.ConnectTunerInfoList.SupportedBrowseItem> browseItems = new HashMap<>();

    public TunerFunctionBuilder() {
    }

    /*
     * Builds the functions from the received tuner capabilities.
     */
    public List<TdmFunction> buildFunctions() {
        // A mismatch is only logged, and building goes on with the data present, so a missing
        // table entry simply leaves that capability unset for the source.
        if (!checkConsistency()) {
            SpLog.error(TAG, "  RECEIVED ConnectTunerInfo COMMANDS has INCONSISTENCY !!");
        }

        List<TdmFunction> functions = new ArrayList<>();
        for (SupportedOption option : optionExistences) {
            SourceId sourceId = option.getSourceId();
            SourceInfo sourceInfo = createSourceInfo(sourceId);
            // Masking with 0x00FF keeps the low 8 bits of the source number, so the value passed
            // is always in 0..255; for example, -1 becomes 255.
            TdmFunction tdmFunction = new TdmFunction(sourceInfo.sourceId.byteCode(), sourceInfo.sourceNumber & 0x00FF);

            // hasOptionList
            option.getOptions();

            EnumSet<Action> actions;
            // hasOperation
            Set<TunerOperation> operationTmp = operations.get(sourceId);
            if (operationTmp != null) {
                actions = convertToActions(operationTmp);
            } else {
                actions = EnumSet.noneOf(Action.class);
            }

            // hasBrowseItem
            TdmListBrowsingCapability.ItemReqOrder absoluteListTargetPresence = null;
            int itemCount = 0;
            // Tuner browse reports carry no source-selection field, so browsing is always marked
            // as needing the source selected first.
            boolean needSrcSelectionForListBrowsing = true;
            PresetMemory presetListCapability = null;
            SupportedBrowseItem browseTmp = browseItems.get(sourceId);
            if (browseTmp != null) {
                // Only ASCENDING_ORDER_ONLY restricts item requests to ascending order; every
                // other order value maps to ANY.
                switch (browseTmp.getOrder()) {
                    case ASCENDING_ORDER_ONLY: {
                        absoluteListTargetPresence = TdmListBrowsingCapability.ItemReqOrder.ASCEND;
                        break;
                    }
                    default: {
                        absoluteListTargetPresence = TdmListBrowsingCapability.ItemReqOrder.ANY;
                        break;
                    }
                }
                itemCount = browseTmp.getTotalItems();
                // Only SUPPORTED maps to preset-memory support; any other value is treated as not
                // supported.
                switch (browseTmp.getPresetMem()) {
                    case SUPPORTED: {
                        presetListCapability = PresetMemory.SUPPORT;
                        break;
                    }
                    default: {
                        presetListCapability = PresetMemory.NOT_SUPPORT;
                        break;
                    }
                }
                // Called only when a browse item exists for the source; otherwise the function
                // keeps the list-browsing state TdmFunction starts with.
                tdmFunction.setListBrowsingCapability(absoluteListTargetPresence, itemCount, needSrcSelectionForListBrowsing, presetListCapability);
            }

            tdmFunction.setActions(actions);
            functions.add(tdmFunction);
        }
        return functions;
    }

    /**
     * Without this, reports from an earlier round would be mixed into the next build, because
     * every add method accumulates.
     */
    public void reset() {
        optionExistences.clear();
        operations.clear();
        playmodes.clear();
        browseItems.clear();
    }

    public void addBrowseItems(List<SupportedBrowseItem> items) {
        for (SupportedBrowseItem item : items) {
            // put replaces any earlier browse item for the same source, so the last report wins.
            browseItems.put(item.getSourceId(), item);
        }
    }

    public void addDirectOperations(List<SupportedOperation> supportedOperationList) {
        for (SupportedOperation supportedOperation : supportedOperationList) {
            // The operations are copied into a new HashSet, so the stored set is a separate
            // collection from the list the report returned.
            operations.put(supportedOperation.getSourceId(), new HashSet<>(supportedOperation.getOperations()));
        }
    }

    public void addOptionExistences(List<SupportedOption> supportedOptionList) {
        // Appends without removing duplicates, so repeated calls can produce repeated functions.
        optionExistences.addAll(supportedOptionList);
    }

    public void addPlaymodes(List<ConnectTunerInfoPlaymode.SupportedPlaymode> supportedPlaymodeList) {
        for (ConnectTunerInfoPlaymode.SupportedPlaymode supportedPlaymode : supportedPlaymodeList) {
            playmodes.put(supportedPlaymode.getSourceId(), new HashSet<>(supportedPlaymode.getPlaymodes()));
        }
    }

    /**
     * Returns true when, for each option-existence entry, each of the three tables has an entry
     * for that source exactly when the option list announces it. Bit 0 tracks operations, bit 1
     * playmodes and bit 2 browse items, and these bits are shared by all sources, so the result
     * tells only whether any mismatch occurred, not where. Example: options [OPERATION] with no
     * operations entry for that source sets bit 0, and the method returns false. Table entries for
     * sources that have no option-existence entry are never examined.
     */
    private boolean checkConsistency() {
        int optionExistenceNum = optionExistences.size();
        BitSet bitSet = new BitSet(optionExistenceNum * 3);
        for (SupportedOption supportedOption : optionExistences) {
            SourceId supportedOptionSourceId = supportedOption.getSourceId();
            List<TunerOption> options = supportedOption.getOptions();

            Set<TunerOperation> operationSet = operations.get(supportedOptionSourceId);
            if (options.contains(TunerOption.OPERATION) && operationSet == null) {
                bitSet.set(0);
            } else if (!options.contains(TunerOption.OPERATION) && operationSet != null) {
                bitSet.set(0);
            }

            Set<TunerPlaymodeDataType> playmodeSet = playmodes.get(supportedOptionSourceId);
            if (options.contains(TunerOption.PLAYMODE_CHANGE) && playmodeSet == null) {
                bitSet.set(1);
            } else if (!options.contains(TunerOption.PLAYMODE_CHANGE) && playmodeSet != null) {
                bitSet.set(1);
            }

            SupportedBrowseItem supportedBrowseItem = browseItems.get(supportedOptionSourceId);
            if (options.contains(TunerOption.BROWSE) && supportedBrowseItem == null) {
                bitSet.set(2);
            } else if (!options.contains(TunerOption.BROWSE) && supportedBrowseItem != null) {
                bitSet.set(2);
            }
        }
        if (bitSet.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * Convert from TunerOperation to Action.
     */
    private EnumSet<Action> convertToActions(Set<TunerOperation> operations) {
        // Each recognised operation maps to one Action, and operations not listed here are
        // dropped; for example, {SEEK_P, BAND_M} gives {SEEK_FWD, BAND_MINUS}.
        Set<Action> actionSet = EnumSet.noneOf(Action.class);
        if (operations.contains(TunerOperation.SEEK_P)) {
            actionSet.add(Action.SEEK_FWD);
        }
        if (operations.contains(TunerOperation.SEEK_M)) {
            actionSet.add(Action.SEEK_BWD);
        }
        if (operations.contains(TunerOperation.BAND_P)) {
            actionSet.add(Action.BAND_PLUS);
        }
        if (operations.contains(TunerOperation.BAND_M)) {
            actionSet.add(Action.BAND_MINUS);
        }
        if (operations.contains(TunerOperation.PRESET_P)) {
            actionSet.add(Action.PRESET_PLUS);
        }
        if (operations.contains(TunerOperation.PRESET_M)) {
            actionSet.add(Action.PRESET_MINUS);
        }
        if (operations.contains(TunerOperation.AUTO_PRESET)) {
            actionSet.add(Action.AUTO_PRESET);
        }
        // actionSet is an EnumSet at runtime, so EnumSet.copyOf also works when it is empty and
        // returns an empty set instead of throwing.
        return EnumSet.copyOf(actionSet);
    }

    /*
     * Create SourceInfo.
     */
    private SourceInfo createSourceInfo(SourceId sourceId) {
        // Only sourceId is filled in; sourceNumber keeps the value SourceInfo has on construction.
        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.sourceId = sourceId;
        return sourceInfo;
    }
}
