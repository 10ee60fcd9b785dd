/*
 * Keeps, per device, the functions each protocol reported: Scalar functions, Tandem functions,
 * Tandem plugin functions and DLNA dashboard panels. It also holds the set of protocols whose
 * functions are loaded. Each list is guarded by locking on itself, and every getter returns a
 * copy, so callers never hold the live list. addProtocol marks a protocol loaded and posts a
 * DashboardReadyEvent. removeProtocol drops a protocol and clears only the list that protocol
 * feeds, while clearAll empties everything.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DlnaDashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DashboardReadyEvent;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmPluginFunction;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * To hold functions used for the connected device
 */
public class Functions {
    private final DeviceId deviceId;

    /**
     * Supported Protocols
     */
    private Set<Protocol> protocols = new HashSet<>();
    /**
     * Supported functions in Scalar. ex: BT, DAB, FM,...
     */
    private final List<Function> scalarFunctions = new ArrayList<>();

    /**
     * Supported function in TDM
     */
    private final List<TdmFunction> tdmFunctions = new ArrayList<>();

    /**
     * Supported in DLNA. ex. MediaRendering, MediaServer...
     */
    private final List<DlnaDashboardPanel> dlnaDashboardPanels = new ArrayList<>();

    /**
     * Supported TDM plugin function
     */
    private final List<TdmPluginFunction> pluginFunctions = new ArrayList<>();

    /**
     * The device id is carried only into the DashboardReadyEvent posted by addProtocol.
     */
    Functions(DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    public void addPluginFunction(TdmPluginFunction function) {
        synchronized (pluginFunctions) {
            pluginFunctions.add(function);
        }
    }

    /**
     * An equal function is ignored. A function with the same URI but a different title replaces
     * the first such entry, and the new one goes to the end. Example: with {uri x, title FM}
     * stored, adding {uri x, title Radio} removes the old entry and appends the new one. Same URI
     * and same title without equality keeps both.
     */
    public void addFunction(Function function) {
        synchronized (scalarFunctions) {
            if (!scalarFunctions.contains(function)) {
                List<Function> toBeDeleted = new ArrayList<>();
                for (Function f : scalarFunctions) {
                    if (f.getUri().equals(function.getUri())) {
                        if (!f.getTitle().equals(function.getTitle())) {
                            toBeDeleted.add(f);
                            break;
                        }
                    }
                }
                // Removal happens after the scan, because removing inside the for-each would break
                // the iteration.
                for (Function f : toBeDeleted) {
                    scalarFunctions.remove(f);
                }
                scalarFunctions.add(function);
            }
        }
    }

    public void addTdmFunction(TdmFunction function) {
        synchronized (tdmFunctions) {
            tdmFunctions.add(function);
        }
    }

    public void clearAll() {
        synchronized (tdmFunctions) {
            tdmFunctions.clear();
        }
        synchronized (scalarFunctions) {
            scalarFunctions.clear();
        }
        synchronized (dlnaDashboardPanels) {
            dlnaDashboardPanels.clear();
        }
        synchronized (pluginFunctions) {
            pluginFunctions.clear();
        }
        protocols.clear();
    }

    /**
     * Dashboard Panels
     */
    public List<DashboardPanel> getDashboardPanels() {
        synchronized (dlnaDashboardPanels) {
            return new ArrayList<>(dlnaDashboardPanels);
        }
    }

    public Set<Protocol> getProtocols() {
        return new HashSet<>(protocols);
    }

    public List<TdmPluginFunction> getPluginFunctions() {
        synchronized (pluginFunctions) {
            return new ArrayList<>(pluginFunctions);
        }
    }

    public List<Function> getScalarFunctions() {
        synchronized (scalarFunctions) {
            return new ArrayList<>(scalarFunctions);
        }
    }

    public List<TdmFunction> getTdmFunctions() {
        synchronized (tdmFunctions) {
            return new ArrayList<>(tdmFunctions);
        }
    }

    public boolean hasProtocol(Protocol protocol) {
        return protocols.contains(protocol);
    }

    /**
     * Replaces the contents in place; a null list throws after the clear, leaving the list empty.
     */
    public void setDlnaDashboardPanels(List<DlnaDashboardPanel> panels) {
        synchronized (dlnaDashboardPanels) {
            dlnaDashboardPanels.clear();
            dlnaDashboardPanels.addAll(panels);
        }
    }

    /**
     * The event is posted on every call, even when the protocol is already in the set.
     */
    public void addProtocol(Protocol protocol) {
        protocols.add(protocol);

        BusProvider.getBus().post(new DashboardReadyEvent(deviceId, protocol));

    }

    /**
     * Any Tandem transport clears the one shared Tandem list; plugin functions are kept. Protocols
     * outside the switch are only taken out of the set.
     */
    public void removeProtocol(Protocol protocol) {
        protocols.remove(protocol);
        switch(protocol) {
            case TANDEM_BT:
            case TANDEM_BLE:
            case TANDEM_IP:
                synchronized (tdmFunctions) {
                    tdmFunctions.clear();
                }
                break;
            case SCALAR:
                synchronized (scalarFunctions) {
                    scalarFunctions.clear();
                }
                break;
            case UPNP:
                synchronized (dlnaDashboardPanels) {
                    dlnaDashboardPanels.clear();
                }
                break;
            default:
                break;
        }
    }
}
