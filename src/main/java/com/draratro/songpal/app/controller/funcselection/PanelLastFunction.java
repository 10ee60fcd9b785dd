/*
 * Records a dashboard panel as the last selected function and answers questions about it: whether
 * it matches a panel, whether it counts as active, whether it equals another last-function record,
 * and whether it may be restored. Matching uses the panel's equals. Comparison with a
 * TdmLastFunction goes through that record's source id or its match against the panel's function.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

class PanelLastFunction extends LastFunction {
    private final DashboardPanel panel;

    PanelLastFunction(DashboardPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean matchesPanel(DashboardPanel panel) {
        return panel.equals(this.panel);
    }

    @Override
    public boolean isActive() {
        // For a tandem panel, the function's type code is decoded to a SourceId; only SP_APP and
        // BT_AUDIO count as active.
        if (panel instanceof TdmDashboardPanel) {
            SourceId sourceId = SourceId.fromByteCode(((TdmDashboardPanel) panel).getFunction().getTypeCode());
            return SourceId.SP_APP == sourceId
                    || SourceId.BT_AUDIO == sourceId;
        }

        // App shortcut panels always count as active; any other kind of panel is inactive.
        if (panel instanceof AppShortcutDashboardPanel) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isSameAs(LastFunction lastFunction) {
        if (lastFunction == null) {
            return false;
        }

        if (lastFunction instanceof PanelLastFunction) {
            return panel.equals(((PanelLastFunction) lastFunction).panel);
        } else if (lastFunction instanceof TdmLastFunction) {
            TdmLastFunction tdmFunction = (TdmLastFunction) lastFunction;

            // An app shortcut panel is treated as the same as a tandem record whose source is
            // SP_APP.
            if (panel instanceof AppShortcutDashboardPanel) {
                return tdmFunction.getSourceId() == SourceId.SP_APP;
            } else if (panel instanceof TdmDashboardPanel) {
                return tdmFunction.matchesFunction(((TdmDashboardPanel) panel).getFunction());
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean isRestorable() {
        DashboardPanelType panelType = panel.getPanelType();
        FunctionSource.Type sourceType =
                panel.getFunctionSource() == null ? null : panel.getFunctionSource().getType();

        return panelType == DashboardPanelType.DJ_PLUGIN
                || panelType == DashboardPanelType.EV_PLUGIN
                || panelType == DashboardPanelType.SETTINGS
                || sourceType == FunctionSource.Type.TA
                || sourceType == FunctionSource.Type.ALARM
                || sourceType == FunctionSource.Type.TEL_INTERRUPT;
    }

    @Override
    public DashboardPanel getPanel() {
        return panel;
    }

    /**
     * Returns the same panel as getPanel.
     */
    public DashboardPanel getSourcePanel() {
        return panel;
    }
}
