/*
 * Fetches one browse list entry from the device. requestListing sends a listing request for one
 * entry at startIndex and blocks up to three seconds until onReceived handles a BrowseListingItem.
 * The constructor registers the handler right away, and the handler field also serves as the
 * pending flag. onReceived turns an ITEM entry into a leaf TdmBrowseItem, hands it to the
 * callback, then unregisters and clears the handler and signals itemCondition. requestListing
 * skips the wait when the field is already null and ends by clearing it.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.protocol.tandem.data.TdmBrowseItem;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseListingItem;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseListingReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class GetContent {

    /**
     * Receives the item built from an ITEM entry, on the thread that delivers payloads.
     */
    public static interface Callback {
        public void onItem(TdmBrowseItem item);
    }

    private static final String logTag = GetContent.class.getSimpleName();
    private final ReentrantLock listLock = new ReentrantLock();
    private final Condition listCondition = listLock.newCondition();

    private final ReentrantLock itemLock = new ReentrantLock();
    private final Condition itemCondition = itemLock.newCondition();

    private final Tandem tandem;

    /**
     * Non-null while a reply is still expected. Both onReceived and requestListing's cleanup set
     * it to null while holding itemLock.
     */
    private CommandHandler handler;
    /**
     * sourceId, layer and listId are not sent in the request; they label the TdmBrowseItem built
     * from the reply. startIndex is sent.
     */
    private byte sourceId;
    private int layer;
    private int listId;
    private int startIndex;
    private Callback callback;

    public GetContent(byte sourceId, int layer, int listId, int startIndex, Tandem tandem,
            Callback callback) {
        this.sourceId = sourceId;
        this.layer = layer;
        this.listId = listId;
        this.startIndex = startIndex;
        this.tandem = tandem;
        this.callback = callback;
        handler = new CommandHandler() {
            @Override
            public void onCommonPayload(PayloadCommon message) {
            }

            @Override
            public void onPayload(Payload message) {
                onReceived(message);
            }

            @Override
            public void onConnectReq(ConnectReq message, boolean fromBackup) {
            }
        };
        tandem.addCommandHandler(handler);
    }

    private final void checkInterrupted() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }

    public  boolean requestListing()
            throws IOException, InterruptedException, TimeoutException {
        BrowseListingReq command = new BrowseListingReq();
        command.setBufferSize(tandem.getCapability().protocolVersion);
        command.setStartIndex(startIndex);
        // The count is 1, and a single ITEM reply is all that requestListing waits for.
        command.setCount(1);

        tandem.sendPayload(command);
        checkInterrupted();
        boolean success = true;
        try {
            itemLock.lock();
            // The empty branch is the success path. A null handler means the item was already
            // handled, and a true await means onReceived signalled within three seconds. A false
            // await becomes a TimeoutException.
            if (handler == null || itemCondition.await(3000, TimeUnit.MILLISECONDS)) {
            } else {
                throw new TimeoutException("Receiving listing item timeout !");
            }
        } catch (InterruptedException e) {
            // An interrupt during the wait yields false rather than an exception.
            success = false;
        } finally {
            // Runs after success, timeout or interrupt, so the handler is unregistered and cleared
            // once the wait ends.
            if (handler != null) {
                tandem.removeCommandHandler(handler);
            }
            handler = null;
            itemLock.unlock();
        }
        return success;
    }

    /**
     * Only ITEM entries complete the request; other types are logged and ignored. The entry's
     * count is passed as idx and its item index as the number. For example, count 0 and item index
     * 12 give createLeaf(sourceId, layer, listId, 0, 12).
     */
    void onReceived(Payload receivedPayload) {
        if (receivedPayload instanceof BrowseListingItem) {
            BrowseListingItem item = (BrowseListingItem) receivedPayload;
            int idx = item.getCount();
            BrowseListingItem.ListingItemType type = item.getItemType();
            String name = item.getName();
            BrowseListingItem.ListingItemNameType nameType = item.getNameType();
            int number = item.getItemIndex();
            SpLog.verbose(logTag, "onReceived: " + Command.fromCode(receivedPayload.getCommandCode())
                    + " : idx = " + idx
                    + " : type = " + type.name()
                    + " : name = " + name
                    + " : nameType = " + nameType.name()
                    + " : itemNum = " + number);
            switch (type) {
                case ITEM:
                    TdmBrowseItem browseItem =
                            TdmBrowseItem.createLeaf(sourceId, layer, listId, idx, number);
                    browseItem.setTitle(name);
                    // The callback fires only while a reply is still pending, so a reply after the
                    // request finished is not reported.
                    if (handler != null && callback != null) {
                        callback.onItem(browseItem);
                    }
                    tandem.removeCommandHandler(handler);
                    // Clearing the handler and signalling under itemLock means requestListing
                    // either sees null before it waits or is woken from its await.
                    itemLock.lock();
                    try {
                        handler = null;
                        itemCondition.signalAll();
                    } finally {
                        itemLock.unlock();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
