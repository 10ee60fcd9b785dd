/*
 * Gives USB storage browsing one FileBrowser front by selecting a contents browser at construction
 * and delegating to it. Selection runs in a fixed order: Scalar with an AV content client wins and
 * is scoped to the USB function type, then Tandem with the reply format, else no delegate. Beyond
 * the FileBrowser calls, it can answer whether an item should be shown, which only a Tandem
 * delegate decides.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

public class UsbBrowser implements FileBrowser<StorageItem<? extends StorageItem, ?>> {

    private static final String TAG = UsbBrowser.class.getSimpleName();

    /**
     * Set only in the constructor; while null, lifecycle and listener calls return early, isClosed
     * reports true and getStartItem returns null.
     */
    private FileBrowser<? extends StorageItem<? extends StorageItem, ?>> contentsBrowser;

    public UsbBrowser(Device device, Functions functions, String replyFormat, PlayerModel playerModel) {
        // Order matters: a device with both a usable Scalar client and a Tandem interface is
        // browsed through Scalar.
        if (device.getScalar() != null && device.getScalar().getAvContentClient() != null) {
            contentsBrowser = new ScalarContentsBrowser(device.getScalar(), functions.getScalarFunctions(),
                    Function.Type.USB, playerModel);
        } else if (device.getTandem() != null) {
            contentsBrowser = new TdmContentsBrowser(device.getTandem(), functions.getTdmFunctions(), replyFormat, playerModel);
        } else {
            SpLog.debug(TAG, "Not yet implemented");
        }
    }

    @Override
    public void cancelBrowsing() {
        if (contentsBrowser == null) {
            return;
        }
        contentsBrowser.cancelBrowsing();
    }

    /**
     * Asks the Tandem delegate whether the item is visible; a Scalar delegate or no delegate at
     * all makes every item browsable, so callers get true by default.
     */
    public boolean isBrowsable(StorageItem item) {
        if (contentsBrowser instanceof TdmContentsBrowser) {
            return ((TdmContentsBrowser) contentsBrowser).isItemVisible(item);
        } else {
            return true;
        }
    }

    @Override
    public void close() {
        if (contentsBrowser == null) {
            return;
        }
        contentsBrowser.close();
    }

    @Override
    public boolean isClosed() {
        if (contentsBrowser == null) {
            return true;
        }
        return contentsBrowser.isClosed();
    }

    @Override
    public void addNotificationListener(final BrowseNotification notification) {
        if (contentsBrowser == null) {
            return;
        }
        contentsBrowser.addNotificationListener(notification);
    }

    @Override
    public void removeNotificationListener(BrowseNotification notification) {
        if (contentsBrowser == null) {
            return;
        }
        contentsBrowser.removeNotificationListener(notification);
    }

    @Override
    public void browse(StorageItem content, BrowseCallback callback) {
        // A file item is rejected with IllegalArgumentException before the delegate is consulted,
        // so it throws even when browsing is unavailable.
        if (!content.isDirectory()) {
            throw new IllegalArgumentException("Non directory content is not browsable: " + content.getTitle());
        }

        if (contentsBrowser == null) {
            SpLog.debug(TAG, "UsbBrowser in not ready yet");
            return;
        }

        contentsBrowser.browse(content, callback);
    }

    @Override
    public StorageItem<? extends StorageItem, ?> getStartItem(StartDirectory startDirectory) {
        if (contentsBrowser == null) {
            return null;
        }
        return contentsBrowser.getStartItem(startDirectory);
    }

}
