/*
 * Declares a grouped loader that is set up with an Android Context. It can be enabled, loads data
 * as a Future with an optional callback, holds a config, and reports shutdown and termination.
 */
package com.draratro.csx.quiver.dataloader;

import android.content.Context;

import com.draratro.csx.quiver.core.common.Groupable;

import java.util.concurrent.Future;

public interface DataLoader extends Groupable {
    boolean init(Context context);

    boolean isAvailable();

    boolean setEnabled(boolean enabled);

    Future<DataLoaderResult> loadData(DataLoaderRequest request);

    Future<DataLoaderResult> loadDataWithCallback(DataLoaderRequest request, DataLoaderRequestCallback requestCallback);

    DataLoaderConfig getConfig();

    void setConfig(DataLoaderConfig config);

    boolean isShutdown();

    boolean isTerminated();
}
