/*
 * Fetches the device's settings tree asynchronously for a chosen usage and rebuilds it as a
 * LegacySettingItem hierarchy. organize submits a background task that calls getSettingsTree and
 * blocks on an AsyncSerializer until the callback delivers the array or an error. It then converts
 * each top-level tree with convertTree, which descends through convertChildren. Directory nodes
 * become directories holding their convertible children, while leaf nodes without a target are
 * logged and dropped.
 */
package com.draratro.songpal.app.missions.scalar.v1;

import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.system.v1_0.GetSettingsTreeCallback;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.Children;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsTree;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsUsage;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class OrganizeLegacySettingsTree
{
    private static final String TAG = OrganizeLegacySettingsTree.class.getSimpleName();
    private final SystemClient systemClient;

    public OrganizeLegacySettingsTree(final SystemClient systemClient)
    {
        this.systemClient = systemClient;
    }

    /**
     * Converts one child node recursively. A "directory" node keeps its convertible children in
     * source order. Any other node becomes an item only when it has a target; otherwise it is
     * logged and null is returned.
     */
    private static LegacySettingItem convertChildren(final Children children)
    {
        // Comparing against the literal first means a node whose type is null falls to the leaf
        // branch instead of throwing.
        if ("directory".equals(children.type))
        {
            final LegacySettingItem ret = LegacySettingItem.createDirectoryFromChildren(children);
            // Children that convert to null are skipped, but the directory is still kept; e.g. a
            // directory whose two children both lack a target yields a directory with no children.
            for (final Children c : children.children)
            {
                final LegacySettingItem converted = convertChildren(c);
                if (converted != null)
                {
                    ret.addChild(converted);
                }
            }
            return ret;
        }
        else
        {
            if (children.target != null)
            {
                return LegacySettingItem.createItemFromChildren(children);
            }
            else
            {
                SpLog.warn(TAG, "Ignore " + (new Children.Converter().toJson(children)));
                return null;
            }
        }
    }

    /**
     * Applies the same rules as convertChildren to a top-level SettingsTree; its children are
     * Children nodes, so recursion continues through convertChildren.
     */
    private static LegacySettingItem convertTree(final SettingsTree tree)
    {
        // As in convertChildren, a null type takes the leaf branch.
        if ("directory".equals(tree.type))
        {
            final LegacySettingItem ret = LegacySettingItem.createDirectoryFromTree(tree);
            for (final Children c : tree.children)
            {
                final LegacySettingItem converted = convertChildren(c);
                if (converted != null)
                {
                    ret.addChild(converted);
                }
            }
            return ret;
        }
        else
        {
            if (tree.target != null)
            {
                return LegacySettingItem.createItemFromTree(tree);
            }
            else
            {
                SpLog.warn(TAG, "Ignore " + (new SettingsTree.Converter().toJson(tree)));
                return null;
            }
        }
    }

    /**
     * Each constant carries the string that organize places in SettingsUsage.usage for the
     * request.
     */
    public enum Usage
    {
        TOP("top"),
        PLAYER("player"),
        ALL(""),
        ;

        private final String value;

        Usage(final String value)
        {
            this.value = value;
        }
    }

    /**
     * Returns at once; the Future completes with a root item whose children are the converted
     * top-level trees, or fails with whatever the call throws. The same timeout bounds both the
     * request, passed as int milliseconds, and the wait on the serializer.
     */
    public Future<LegacySettingItem> organize(final Usage usageType, final long timeout, final TimeUnit unit)
    {
        return ThreadProvider.submit(new Callable<LegacySettingItem>()
        {
            @Override
            public LegacySettingItem call() throws FaultedException, InterruptedException, TimeoutException
            {
                final SettingsUsage usage = new SettingsUsage();
                usage.usage = usageType.value;

                final AsyncSerializer<SettingsTree[]> serializer = new AsyncSerializer<>();
                systemClient.getSettingsTree(usage, new GetSettingsTreeCallback()
                {
                    @Override
                    public void receiveSettingsTree(final SettingsTree[] trees)
                    {
                        // A null array becomes an ILLEGAL_RESPONSE error, so getResult never
                        // receives null as a valid result.
                        if (trees == null)
                        {
                            serializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                            return;
                        }

                        serializer.setResult(trees);
                    }

                    @Override
                    public void onError(final int code, final String msg)
                    {
                        serializer.setError(code);
                    }
                }, (int) unit.toMillis(timeout));


                // Blocks this worker thread until one of the callbacks sets a result or an error,
                // or the timeout passes.
                final SettingsTree[] trees = serializer.getResult(timeout, unit);

                final LegacySettingItem organized = LegacySettingItem.createRoot();

                for (final SettingsTree t : trees)
                {
                    // Null entries in the returned array are skipped rather than converted.
                    if (t != null)
                    {
                        final LegacySettingItem converted = convertTree(t);
                        if (converted != null)
                        {
                            organized.addChild(converted);
                        }
                    }
                }

                return organized;
            }
        });
    }
}
