/*
 * Wraps one protocol-specific content browser behind the FileBrowser interface, chosen once in the
 * constructor from the device's connections. The FileBrowser calls are passed through to that
 * inner browser, each with a fallback for when none could be built: nothing happens, null is
 * returned, or the wrapper counts as closed. It also keeps a current item that callers set and
 * read, which close clears.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

public class UsbCdBrowser implements FileBrowser<StorageItem<? extends StorageItem, ?>> {

    private static final String TAG = UsbCdBrowser.class.getSimpleName();
    /**
     * Set and read only through setCurrentItem and getCurrentItem; browsing does not update it.
     */
    private StorageItem<? extends StorageItem, ?> currentItem;
    /**
     * Stays null when the device has neither a usable Scalar connection nor a Tandem one; the
     * delegating methods check for that.
     */
    private FileBrowser<? extends StorageItem<? extends StorageItem, ?>> browser;

    public UsbCdBrowser(Device device,
                        Functions functions,
                        String serviceId,
                        PlayerModel playerModel,
                        Function.Type type) {
        // Scalar is used only when it also has an AV content client; a Scalar connection without
        // one falls through to Tandem if present. The Tandem browser is keyed by serviceId and
        // does not use the Function.Type argument.
        if (device.getScalar() != null
                && device.getScalar().getAvContentClient() != null) {
            this.browser = new ScalarContentsBrowser(device.getScalar(), functions.getScalarFunctions(), type, playerModel);
        } else if (device.getTandem() != null) {
            this.browser = new TdmContentsBrowser(device.getTandem(), functions.getTdmFunctions(), serviceId, playerModel);
        } else {
            SpLog.warn(TAG, "Not yet implemented");
        }
    }

    @Override
    public void cancelBrowsing() {
        if (browser == null) {
            return;
        }
        browser.cancelBrowsing();
    }

    public boolean canBrowse(StorageItem item) {
        // Only the Tandem browser filters items by visibility; for a Scalar browser or no browser
        // at all the instanceof test fails and every item counts as browsable.
        if (browser instanceof TdmContentsBrowser) {
            return ((TdmContentsBrowser) browser).isItemVisible(item);
        } else {
            return true;
        }
    }

    @Override
    public StorageItem<? extends StorageItem, ?> getStartItem(StartDirectory directory) {
        if (browser == null) {
            return null;
        }
        return browser.getStartItem(directory);
    }

    @Override
    public void close() {
        // Cleared before the null check, so close resets the current item even when no browser
        // exists.
        currentItem = null;
        if (browser == null) {
            return;
        }
        browser.close();
    }

    @Override
    public void addNotificationListener(BrowseNotification videoCategoryListener) {
        if (browser == null) {
            return;
        }
        browser.addNotificationListener(videoCategoryListener);
    }

    public StorageItem<? extends StorageItem, ?> getCurrentItem() {
        return currentItem;
    }

    @Override
    public void browse(StorageItem item, BrowseCallback callback) {
        // The directory check runs first, so a non-directory item throws even when no browser is
        // ready.
        if (!item.isDirectory()) {
            throw new IllegalArgumentException("Non directory content is not browsable: " + item.getTitle());
        }

        // Read once into a local so the null check and the call use the same reference.
        FileBrowser browser = this.browser;
        if (browser == null) {
            SpLog.warn(TAG, "UsbCdBrowser in not ready yet");
            return;
        }

        // Results arrive through the callback; when the browser is missing the method returns
        // without calling it.
        browser.browse(item, callback);
    }

    @Override
    public void removeNotificationListener(BrowseNotification videoCategoryListener) {
        if (browser == null) {
            return;
        }
        browser.removeNotificationListener(videoCategoryListener);
    }

    public void setCurrentItem(StorageItem<? extends StorageItem, ?> item) {
        this.currentItem = item;
    }

    @Override
    public boolean isClosed() {
        // With no inner browser the wrapper reports itself closed.
        if (browser == null) {
            return true;
        }
        return browser.isClosed();
    }
}
