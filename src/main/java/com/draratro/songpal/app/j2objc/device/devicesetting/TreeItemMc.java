/*
 * Base for nodes of a device settings tree. Each node keeps its setting information as an
 * InformationHolder, links to a parent and, when its type is a container, keeps a child list.
 * Nodes send payloads to the device through the shared Mc until dispose marks them disposed.
 * Observer registration is posted through the thread abstraction, and subclasses supply update and
 * the log tag.
 */
package com.draratro.songpal.app.j2objc.device.devicesetting;

import com.draratro.songpal.app.j2objc.information.DeviceSettingInformation;
import com.draratro.songpal.app.j2objc.tandem.InformationHolder;
import com.draratro.songpal.app.j2objc.tandem.InformationObserver;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.PayloadMc1;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadAbstraction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class TreeItemMc extends InformationHolder<DeviceSettingInformation> implements TreeItemInformationUpdater {
    private final TreeItemCapability capability;
    private final TreeItemMc parent;
    private final Mc mc;
    private final List<TreeItemMc> children = new ArrayList<>();
    private final ThreadAbstraction threadAbstraction;
    /**
     * Set once by dispose and never cleared. It gates only sendCommand; observers and children are
     * unaffected.
     */
    private boolean disposed;

    public TreeItemMc(final Mc mc,
                      final TreeItemMc parent,
                      final TreeItemCapability capability,
                      final DeviceSettingInformation information,
                      ThreadAbstraction threadAbstraction) {
        super(information, threadAbstraction);
        this.mc = mc;
        this.parent = parent;
        this.capability = capability;
        this.threadAbstraction = threadAbstraction;
    }

    /**
     * Returns true only when mc.send returns normally. Disposal, interruption and an IOException
     * each log and return false, so callers never receive an exception from here.
     */
    public final boolean sendCommand(final PayloadMc1 payload) {
        SpLog.debug(getLogTag(), "in sendCommandToDevice");
        if (disposed) {
            SpLog.warn(getLogTag(), "Already disposed.");
            return false;
        }
        try {
            mc.send(payload);
            return true;
        } catch (InterruptedException e) {
            SpLog.error(getLogTag(), "send command was cancelled", e);
        } catch (IOException e) {
            SpLog.error(getLogTag(), "send command was failed", e);
        }
        return false;
    }

    @Override
    public abstract void update(DeviceSettingInformation information);

    @Override
    public final void addObserver(final InformationObserver<DeviceSettingInformation> observer) {
        // Posting defers registration to the thread abstraction, so the observer may not yet be
        // registered when this method returns.
        threadAbstraction.post(() -> addObserverInternal(observer));
    }

    private void addObserverInternal(final InformationObserver<DeviceSettingInformation> observer) {
        super.addObserver(observer);
    }

    protected abstract String getLogTag();

    public final void addChild(final TreeItemMc item) {
        // A non-container item drops the child with a warning. Duplicates are not checked, so
        // adding the same item twice lists it twice.
        if (!capability.getType().isContainer()) {
            SpLog.warn(getLogTag(), "Skip addChild(item), " + capability.getType() + " Type can't add children!");
            return;
        }
        children.add(item);
    }

    public final void dispose() {
        disposed = true;
    }

    public final List<TreeItemMc> getChildren() {
        // A leaf returns a fresh empty list, so additions to it never reach the item. A container
        // returns its live internal list, and changes made by callers show up in the tree.
        if (!capability.getType().isContainer()) {
            SpLog.warn(getLogTag(), "Not exist childItem, " + getCapability().getType() + " Type can't have Children!");
            return new ArrayList<>();
        }
        return children;
    }

    public final TreeItemCapability getCapability() {
        return capability;
    }

    public final TreeItemMc getParent() {
        return parent;
    }
}
