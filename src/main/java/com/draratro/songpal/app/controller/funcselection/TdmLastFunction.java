/*
 * Holds a device's last Tandem function as source id, source number and output channel, and
 * matches it against dashboard panels and other last-function records. isSameAs and
 * matchesFunction treat a source number of 0xFF on either side as matching any number, while
 * matchesPanel needs all three values to match exactly. getPanel rebuilds a TdmDashboardPanel from
 * the stored values at index and position 0.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

class TdmLastFunction extends LastFunction {
    private final SourceId sourceId;
    private final int sourceNumber;
    private final int outputChannel;
    private final Protocol protocol;

    TdmLastFunction(@NonNull SourceId sourceId, int sourceNumber, int outputChannel, @NonNull Protocol protocol) {
        this.sourceId = sourceId;
        this.sourceNumber = sourceNumber;
        this.outputChannel = outputChannel;
        this.protocol = protocol;
    }

    @Override
    public boolean matchesPanel(@NonNull DashboardPanel testPanel) {
        if (!(testPanel instanceof TdmDashboardPanel)) {
            return false;
        }
        TdmFunction function = ((TdmDashboardPanel) testPanel).getFunction();
        // Exact match on all three values; 0xFF gets no special meaning here.
        return function.getTypeCode() == sourceId.byteCode() &&
               function.getFunctionId() == sourceNumber &&
               function.getSubType() == outputChannel;
    }

    @Override
    public boolean isActive() {
        // Only these two source ids count as active.
        return sourceId == SourceId.SP_APP ||
               sourceId == SourceId.BT_AUDIO;
    }

    @Override
    public boolean isSameAs(LastFunction lastFunction) {
        if (lastFunction == null) {
            return false;
        }

        if (lastFunction instanceof TdmLastFunction) {
            TdmLastFunction tdmLastFunction = (TdmLastFunction) lastFunction;

            // A source number of 0xFF matches any source number
            if (tdmLastFunction.sourceId == sourceId) {
                // The output channel is not compared. Example: numbers 2 and 0xFF give true, while
                // 2 and 3 give false.
                return (tdmLastFunction.sourceNumber == sourceNumber)
                        || tdmLastFunction.sourceNumber == 0xFF
                        || sourceNumber == 0xFF;
            }
        } else if (lastFunction instanceof PanelLastFunction) {
            // A shortcut panel matches only an SP_APP source; a function panel uses the wildcard
            // rule of matchesFunction.
            DashboardPanel panel = ((PanelLastFunction) lastFunction).getSourcePanel();
            if (panel instanceof AppShortcutDashboardPanel) {
                return sourceId == SourceId.SP_APP;
            } else if (panel instanceof TdmDashboardPanel) {
                return matchesFunction(((TdmDashboardPanel) panel).getFunction());
            }
        }
        return false;
    }

    @Override
    public boolean isRestorable() {
        // 追加が必要なら適時追加
        return sourceId == SourceId.VOICE_RECOGNITION ||
                sourceId == SourceId.READING_OUT ||
                sourceId == SourceId.TRAFFIC_ANNOUNCEMENT_INTERRUPT ||
                sourceId == SourceId.ALARM_INTERRUPT ||
                sourceId == SourceId.TELEPHONE_INTERRUPT;
    }

    @NonNull
    @Override
    public DashboardPanel getPanel() {
        // Index and position 0 mean the rebuilt panel sends 0 on either branch of changeTo's
        // position choice.
        TdmFunction function = new TdmFunction(sourceId.byteCode(), sourceNumber);
        function.setSubType((byte) outputChannel);
        function.setIndex(0);

        TdmDashboardPanel panel = new TdmDashboardPanel(function, protocol);
        panel.setPosition(0);
        return panel;
    }

    public SourceId getSourceId() {
        return sourceId;
    }

    public boolean matchesFunction(@NonNull TdmFunction function) {
        // Same 0xFF rule as isSameAs, but against a TdmFunction; the output channel is not
        // compared.
        return sourceId.byteCode() == function.getTypeCode() &&
               (sourceNumber == function.getFunctionId() ||
               sourceNumber == 0xff ||
               function.getFunctionId() == 0xff);
    }
}
