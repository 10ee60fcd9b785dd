/*
 * Fetches a device's settings tree over the system web API on a background thread and turns it
 * into a SettingItem hierarchy. fetchSettingItem submits a task that sends the request and blocks
 * on an AsyncSerializer until the callback delivers either a tree or an error code. It then
 * converts each top-level node through toSettingItem and the recursive buildSettingItem under a
 * synthetic root. The Future's value is that root, or its lone unnamed child directory. A missing
 * tree, an API error or a timeout instead ends the task with an exception.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_1.GetSettingsTreeCallback;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTree;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTreeList;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUsage;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OrganizeSettingsTree {
    private static final String logTag = OrganizeSettingsTree.class.getSimpleName();

    /**
     * The only instance state: each fetch builds its own serializer and result tree, so concurrent
     * fetches share nothing but this client.
     */
    private final SystemClient systemClient;

    public OrganizeSettingsTree(final SystemClient systemClient) {
        this.systemClient = systemClient;
    }

    /**
     * Selects which tree the device returns; the wrapped string is what goes into
     * SettingsUsage.usage for the request.
     */
    @SuppressWarnings("WeakerAccess")
    static public enum Usage {
        DEVICE_CONFIG("deviceConfig"),
        INITIAL_SETTING("initialSetting");

        private final String value;

        Usage(final String value) {
            this.value = value;
        }

        @SuppressWarnings("WeakerAccess") // for access from an inner class
        static String getValue(final Usage usage) {
            return usage.value;
        }
    }


    /**
     * Directories recurse into every non-null child. Leaves become items only when they carry an
     * apiMapping; anything else is logged and returned as null, and the loops drop nulls.
     */
    static private SettingItem buildSettingItem(final SettingsTreeList node) {
        if ("directory".equals(node.type)) {
            final SettingItem itemDir;
            // Directories carrying this UI hint are built by the alternate factory; every other
            // directory uses the plain one, and children are added the same way in both cases.
            if ("multiSliderWithPreset".equals(node.deviceUiInfo)) {
                itemDir = SettingItem.createDirectoryWithApisFromTree(node);
            } else {
                itemDir = SettingItem.createDirectoryFromTree(node);
            }
            // Recursion depth equals the tree depth. Null children and children that convert to
            // null are skipped, so a directory can end up with no children at all.
            for (final SettingsTreeList childNode : node.settings) {
                if (childNode != null) {
                    final SettingItem child = buildSettingItem(childNode);
                    if (child != null) {
                        itemDir.addChild(child);
                    }
                }
            }
            return itemDir;
        }

        if (node.apiMapping != null) {
            return SettingItem.createItemFromTree(node);
        }

        SpLog.warn(logTag, "Ignore " + new SettingsTreeList.Converter().toJson(node));
        return null;
    }

    @SuppressWarnings("WeakerAccess") // called from outside
    public Future<SettingItem> fetchSettingItem(final Usage usageType,
                                                final long timeout,
                                                final TimeUnit unit) {
        // Both the request and the wait happen inside this task, so the caller's thread only
        // blocks if it calls get on the returned Future.
        return ThreadProvider.submit(new Callable<SettingItem>() {
            @Override
            public SettingItem call() throws FaultedException, InterruptedException, TimeoutException {
                {
                    final SettingsUsage usage = new SettingsUsage();
                    usage.usage = Usage.getValue(usageType);

                    // Bridges the callback to this thread: each callback path calls either
                    // setResult or setError once, and getResult below waits for that.
                    final AsyncSerializer<com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTree> serializer = new AsyncSerializer<>();
                    // The same timeout is also given to the client in milliseconds, for example 15
                    // seconds becomes 15000.
                    systemClient.getSettingsTreeV11(usage,
                            new GetSettingsTreeCallback() {
                        @Override
                        public void onSettingsTree(SettingsTree settingsTree) {
                            // A successful call that carries no tree is turned into an
                            // ILLEGAL_RESPONSE error, so getResult fails instead of yielding null.
                            if (settingsTree == null) {
                                serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                            } else {
                                serializer.setResult(settingsTree);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            serializer.setError(code);
                        }
                    }, (int) unit.toMillis(timeout));

                    // Blocks up to the timeout; a FaultedException, TimeoutException or
                    // InterruptedException here ends the task before any conversion, and the
                    // caller sees it through the Future.
                    final SettingsTree settingsTree = serializer.getResult(timeout, unit);
                    // Synthetic root that collects the converted top-level nodes; nodes that are
                    // null or convert to null are left out.
                    final SettingItem itemRoot = SettingItem.createDirectory("___root___id___", "root", true);
                    for (final SettingsTreeList node : settingsTree.settings) {
                        if (node != null) {
                            final SettingItem item = toSettingItem(node);
                            if (item != null) {
                                itemRoot.addChild(item);
                            }
                        }
                    }

                    // If there is only one directory as the child of root, ignore redundant top directory
                    if (itemRoot.getChildren().size() == 1) {
                        final SettingItem item = itemRoot.getChildren().get(0);
                        // Example: if the device returns one directory with empty name and display
                        // name holding three items, the caller gets that directory rather than a
                        // root wrapping it. A single leaf, or a named directory, stays under the
                        // root.
                        if ("".equals(item.getName()) &&
                                "".equals(item.getDisplayName()) &&
                                item.hasChildren()) {
                            SpLog.debug(logTag, "Ignore redundant top directory");
                            return item;
                        }
                    }

                    return itemRoot;
                }
            }
        });
    }

    static SystemClient getSystemClient(final OrganizeSettingsTree settingsTree) {
        return settingsTree.systemClient;
    }

    /**
     * Package-level entry to the recursive builder, used by the fetch task for each top-level
     * node.
     */
    static SettingItem toSettingItem(final SettingsTreeList node) {
        return buildSettingItem(node);
    }

    static String getLogTag() {
        return logTag;
    }
}
