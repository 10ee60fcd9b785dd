/*
 * Builds the dashboard panel list for a device that uses the TOB source-change protocol and turns
 * a panel selection into callbacks or a source-change request. getPanels rebuilds the list on
 * every call. It collects the settings panel, a panel for each supported source with a mapped
 * type, the enabled plugin panels, the app shortcuts and the LP panel. It then sorts them and
 * writes each panel's list position back into it. changeTo either only notifies the callback or,
 * for a real source switch, notifies and sends the change on a background thread. The callback
 * must be set first, because notifications made while it is null are dropped.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeInformationHolder;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.tob.data.TobFunction;
import com.draratro.songpal.app.protocol.tob.data.TobPluginFunction;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TobDashboardPanelLoader implements IDashboardPanelLoader {

    private static final String TAG = TobDashboardPanelLoader.class.getSimpleName();

    private final SrcChangeInformationHolder informationHolder;
    private final SrcChangeStateSender stateSender;
    private final boolean showFirstPlugin;
    private final boolean showSecondPlugin;

    private final boolean showThirdPlugin;
    private final boolean showFourthPlugin;
    private final boolean showSettings;
    private final Protocol protocol;
    /**
     * Owns the app shortcut panels; both getPanels and changeTo for shortcut panels delegate to
     * it.
     */
    private final TobAppShortcutPanelLoader appShortcutLoader;
    private Callback callback;

    public TobDashboardPanelLoader(SrcChangeInformationHolder informationHolder,
                                   SrcChangeStateSender sender,
                                   boolean showFirstPlugin,
                                   boolean showSecondPlugin,
                                   boolean showThirdPlugin,
                                   boolean showFourthPlugin,
                                   boolean showSettings,
                                   Protocol protocol) {
        this.informationHolder = informationHolder;
        this.stateSender = sender;
        this.showFirstPlugin = showFirstPlugin;
        this.showSecondPlugin = showSecondPlugin;
        this.showThirdPlugin = showThirdPlugin;
        this.showFourthPlugin = showFourthPlugin;
        this.showSettings = showSettings;
        this.protocol = protocol;
        appShortcutLoader = new TobAppShortcutPanelLoader(sender, false);
    }

    /**
     * Adds plugins in a fixed order: Quincy, DJ, EV, MDR. For example, only the first and third
     * flags set gives [Quincy, EV]. All flags false gives an empty list.
     */
    private static List<TobPluginFunction> getPluginFunctions(boolean showFirstPlugin, boolean showSecondPlugin,
                                                              boolean showThirdPlugin, boolean showFourthPlugin) {
        final List<TobPluginFunction> list = new ArrayList<>();
        if (showFirstPlugin) {
            list.add(TobPluginFunction.forQuincy());
        }
        if (showSecondPlugin) {
            list.add(TobPluginFunction.forDj());
        }
        if (showThirdPlugin) {
            list.add(TobPluginFunction.forEv());
        }
        if (showFourthPlugin) {
            list.add(TobPluginFunction.forMdr());
        }
        return list;
    }

    /**
     * Drops any source whose TobFunction resolves to type OTHER, so unknown source types never
     * reach the panel stage.
     */
    private static List<TobFunction> toTobFunctions(List<SrcFuncType> types) {
        final List<TobFunction> tobFunctions = new ArrayList<>();
        for (SrcFuncType type : types) {
            TobFunction tobFunction = TobFunction.of(type);
            if (tobFunction.getType() != FunctionSource.Type.OTHER) {
                tobFunctions.add(tobFunction);
            }
        }
        return tobFunctions;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Nothing to preload; getPanels builds its list synchronously from the state sender each time
     * it is called.
     */
    @Override
    public void load() {
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        final List<DashboardPanel> panels = new ArrayList<>();

        if (showSettings) {
            panels.add(new SettingsDashboardPanel());
        }
        // Add tob-type sources.
        for (TobFunction tobFunction : toTobFunctions(stateSender.getSupportedSrcTypes())) {
            TobDashboardPanel panel = new TobDashboardPanel(tobFunction, protocol);
            // Filter Panel which does not have corresponding enum.
            if (panel.getPanelType() != DashboardPanelType.INVALID_TYPE) {
                panels.add(panel);
            }
        }

        for (TobPluginFunction tobPluginFunction
                : getPluginFunctions(showFirstPlugin, showSecondPlugin, showThirdPlugin, showFourthPlugin)) {
            TobPluginDashboardPanel panel = new TobPluginDashboardPanel(tobPluginFunction, protocol);
            if (panel.getPanelType() != DashboardPanelType.INVALID_TYPE) {
                panels.add(panel);
            }
        }

        panels.addAll(appShortcutLoader.getPanels());

        // Always add LP device
        panels.add(LPDashboardPanel.INSTANCE);

        // The order the panels were added in does not matter, because this sort sets the final
        // order.
        Collections.sort(panels, new DashboardPanelComparator());

        // Column's order can be index of array now.
        for (DashboardPanel p : panels) {
            // indexOf searches by equals, so two equal TOB panels would both get the first one's
            // position. The loop is also quadratic in the list length.
            if (p instanceof TobDashboardPanel) {
                ((TobDashboardPanel) p).setIndex(panels.indexOf(p));
            } else if (p instanceof AppShortcutDashboardPanel) {
                ((AppShortcutDashboardPanel)p).setSelectedIndex(panels.indexOf(p));

            } else if (p instanceof LPDashboardPanel) {
                ((LPDashboardPanel)p).setPosition(panels.indexOf(p));
            }
        }
        return panels;
    }

    @Override
    public void changeTo(final DashboardPanel panel) {
        SpLog.debug(TAG, "changeTo : " + panel);
        // Plugin panels only report their plugin type; no source-change request is sent for them.
        if (panel instanceof TobPluginDashboardPanel) {
            notifyPluginSelected(((TobPluginDashboardPanel) panel).getPluginFunction().getPluginType());
        } else if (panel instanceof AppShortcutDashboardPanel) {
            appShortcutLoader.changeTo(panel);
        } else if (panel instanceof LPDashboardPanel) {
            // Selecting the LP panel deliberately does nothing here.
            ;
        } else if (panel instanceof TobDashboardPanel) {
            final TobFunction tobFunction = ((TobDashboardPanel) panel).getFunction();
            // A browsable source is only reported, so that the callback can open list browsing; no
            // source change is sent from here.
            if (tobFunction.isBrowsable()) {
                SpLog.info(TAG, "changeTo() : Next is list browsing.");
                notifyFunctionSelected(tobFunction);
                return;
            }
            // This is same function, might Notify only.
            if (informationHolder.getInformation().getFuncType() == tobFunction.getSrcFuncType()) {
                notifyFunctionSelected(tobFunction);
                return;
            }
            // Runs the source-change send off the calling thread, so the callback in
            // selectFunction fires on that background thread too.
            ThreadProvider.execute(() -> selectFunction(tobFunction));
        } else {
            SpLog.warn(TAG,"Unsupported panel is selected : " + panel);
        }
    }

    private void selectFunction(TobFunction tobFunction) {
        // The callback is notified before the change is sent, so listeners see the selection even
        // if sending fails.
        notifyFunctionSelected(tobFunction);
        SpLog.info(TAG, "WILL CHANGE FUNCTION [ SrcFuncType : " + tobFunction.getSrcFuncType() + " ]");
        stateSender.sendSrcChange(tobFunction.getSrcFuncType());
    }

    private void notifyPluginSelected(PluginType type) {
        if (callback != null) {
            callback.onPluginSelected(type);
        }
    }

    private void notifyFunctionSelected(FunctionSource functionSource) {
        if (callback != null) {
            callback.onSourceSelected(functionSource);
        }
    }
}
