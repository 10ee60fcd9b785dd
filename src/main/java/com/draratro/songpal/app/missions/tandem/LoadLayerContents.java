/*
 * Loads one layer of a browse list from a Tandem device. It first asks for the item count, then
 * requests items in pages of capability.itemsPerRequest until every item from startIndex to the
 * end has been received. loadLayer() blocks on two lock and condition pairs on the calling thread.
 * Meanwhile onReceived, driven by the handler registered in the constructor, stores the count,
 * turns each listing item into a TdmBrowseItem for the Callback, and signals the waiter. The
 * counters totalCount, remainingCount and pendingItemCount carry progress between the two threads,
 * and a null commandHandler stops further delivery.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.protocol.tandem.data.TdmBrowseItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Command;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCountInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCountReq;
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

public class LoadLayerContents {

    /**
     * loadLayer calls onCount once with the total before any item, and onItem once for each
     * accepted item in arrival order.
     */
    public interface Callback {

        void onCount(int count);

        void onItem(TdmBrowseItem item);
    }

    private static final String logTag = "LoadLayerContents";

    private CommandHandler commandHandler;
    private final Tandem tandem;

    private final ReentrantLock countLock = new ReentrantLock();
    private final Condition countReceived = countLock.newCondition();

    private final ReentrantLock itemLock = new ReentrantLock();
    private final Condition itemReceived = itemLock.newCondition();

    private final TdmListBrowsingCapability capability;

    // 要求中(コンテンツを取得中)のパラメータを格納する
    private byte browseType;
    private int layerId;
    private final int startIndex;
    private final int parentId;

    /**
     * -1 means no count has arrived yet. loadLayer waits only while it is still -1 and gives up
     * with false if it stays -1.
     */
    private int totalCount = -1;
    // リモートリクエストで使用する数字
    private int remainingCount = 0;
    // 現在のリクエストでまだ受信していないアイテム数
    private int pendingItemCount;

    private Callback callback;

    private LoadLayerContents(byte browseType, int layerId, int parentId, int startIndex, Tandem tandem, TdmListBrowsingCapability capability, Callback callback) {
        this.callback = callback;
        this.browseType = browseType;
        this.layerId = layerId;
        this.parentId = parentId;
        // A negative start index is clamped to 0.
        this.startIndex = (startIndex > 0) ? startIndex : 0;
        this.capability = capability;
        this.tandem = tandem;
        this.commandHandler = new CommandHandler() {

            @Override
            public void onPayload(Payload payload) {
                LoadLayerContents.this.onReceived(payload);
            }

            @Override
            public void onCommonPayload(PayloadCommon payloadCommon) {
                // do nothing
            }

            @Override
            public void onConnectReq(ConnectReq connectReq, boolean isNw) {
                // do nothing
            }
        };

        // Registered at construction, so an instance receives payloads even before loadLayer runs.
        // It is removed by cancel() or by loadLayer's finally block.
        tandem.addCommandHandler(commandHandler);
    }

    public static LoadLayerContents create(byte browseType, int layerId, int parentId, int startIndex, Tandem tandem, TdmListBrowsingCapability listBrowsingCapability, Callback callback) {
        return new LoadLayerContents(browseType, layerId, parentId, startIndex, tandem, listBrowsingCapability, callback);
    }

    /**
     * Clears the field, which makes onReceived ignore further payloads, and removes the handler
     * object from tandem.
     */
    public void cancel() {
        CommandHandler handler = commandHandler;
        commandHandler = null;
        if (handler != null) {
            tandem.removeCommandHandler(handler);
        }
    }


    public boolean loadLayer() throws IOException, InterruptedException, TimeoutException {
        // A local copy is kept so the finally block can remove the handler even after the
        // interrupt path has set the field to null.
        final CommandHandler handler = commandHandler;
        try {
        // Count の取得
        BrowseCountReq countReq = new BrowseCountReq();
        countReq.setBufferSize(tandem.getCapability().protocolVersion);
        tandem.sendPayload(countReq);
        throwIfCancelled();

        try {
            // Countの受信を待つ
            countLock.lock();
            // The count may already have been stored by onReceived, in which case no wait happens.
            // Otherwise the wait lasts up to 3000 ms before timing out.
            if (totalCount == -1
                    && !countReceived.await(3000, TimeUnit.MILLISECONDS)) {
                throw new TimeoutException("Receiving capabilities timeout");
            }

        } catch (final InterruptedException e) {
            // 処理を中断する。
            return false;
        } finally {
            countLock.unlock();
        }

        if (totalCount == -1) {
            return false;
        }

        if (callback != null) {
            callback.onCount(totalCount);
        }

        // For example, startIndex 30 with a count of 25 returns true without sending any listing
        // request.
        if (startIndex >= totalCount) {
            //　すでに自分のカウント数は超えている。
            // そのため、このフォルダーの中身の取得は完了している。
            return true;
        }

        // すでに、いくつかのアイテムを取得している可能性があるので、差分を取る
        remainingCount = totalCount - startIndex;

        // Example: with count 25, startIndex 5 and 10 items per request, the first request starts
        // at 5 and the second at 15, each expecting 10 items. After both, remainingCount is 0 and
        // the loop ends.
        while (remainingCount > 0) {
            BrowseListingReq listingReq = new BrowseListingReq();
            listingReq.setBufferSize(tandem.getCapability().protocolVersion);

            // リストは、StartIndexで取った分だけ除外する
            listingReq.setStartIndex(totalCount - remainingCount);
            // The full page size is always requested, even for a short final page. Extra items
            // beyond pendingItemCount are dropped in onReceived.
            listingReq.setCount(capability.itemsPerRequest);

            // 今回のリクエストで受信するアイテム数
            pendingItemCount = (remainingCount >= capability.itemsPerRequest) ? capability.itemsPerRequest : remainingCount;

            // With 7 remaining and 10 per request, pendingItemCount is 7 although 10 items are
            // asked for.
            tandem.sendPayload(listingReq);
            throwIfCancelled();

            try {
                // ListingItemの受信を待つ
                itemLock.lock();
                // If the whole page arrived before the lock was taken, there is no wait. Otherwise
                // each page gets up to 5000 ms before a TimeoutException.
                if (pendingItemCount > 0
                        && !itemReceived.await(5000, TimeUnit.MILLISECONDS)) {
                    throw new TimeoutException("Receiving listing item timeout !");
                }

            } catch (final InterruptedException e) {
                // 中断
                // 1度 NULLにしてしまったらリスナーは呼ばなくなる
                commandHandler = null;
                return false;
            } finally {
                itemLock.unlock();
            }
        }

        return true;
        } finally {
            if (handler != null) {
                tandem.removeCommandHandler(handler);
            }
        }
    }


    /**
     * Runs on the delivery thread. Counters are updated without the locks, which are taken only to
     * signal.
     */
    void onReceived(Payload payload) {
        if (commandHandler == null) {
            return;
        }

        if (payload instanceof BrowseCountInfo) {
            BrowseCountInfo count = (BrowseCountInfo) payload;

            // The count is stored before signalling, so the woken thread finds totalCount set.
            totalCount = count.getCount();

            SpLog.error(logTag, "onReceived: " + Command.fromCode(payload.getCommandCode()) + " : count = " + totalCount);

            try {
                // 上記待機処理の解除
                countLock.lock();
                countReceived.signalAll();
            } finally {
                countLock.unlock();
            }

        } else if (payload instanceof BrowseListingItem) {
            BrowseListingItem item = (BrowseListingItem) payload;

            final int idx = item.getCount();
            BrowseListingItem.ListingItemType itemType = item.getItemType();
            String title = item.getName();
            BrowseListingItem.ListingItemNameType nameType = item.getNameType();
            int itemNum = item.getItemIndex();

            SpLog.error(logTag, "onReceived: " + Command.fromCode(payload.getCommandCode())
                    + " : idx = " + idx
                    + " : type = " + itemType.name()
                    + " : name = " + title
                    + " : nameType = " + nameType.name()
                    + " : itemNum = " + itemNum
            );

            // 必要以上にリストを取ってきた場合
            if (pendingItemCount <= 0) {
                // Items arriving after the current page is complete are ignored without touching
                // the counters.
                return;
            }

            // データを構築して回す
            TdmBrowseItem tdmBrowseItem;
            // A CONTAINER item becomes a container entry, and every other item type becomes a
            // leaf.
            switch (itemType) {
                case CONTAINER: {
                    tdmBrowseItem = TdmBrowseItem.createContainer(browseType, layerId, parentId, idx, itemNum);
                    break;
                }
                default: {
                    tdmBrowseItem = TdmBrowseItem.createLeaf(browseType, layerId, parentId, idx, itemNum);
                    break;
                }
            }
            tdmBrowseItem.setTitle(title);

            // Both counters drop before the callback runs, so progress is recorded even if the
            // load is cancelled before the item is delivered.
            remainingCount--;
            pendingItemCount--;

            // コールバックを呼ぶ前に中断されたことも考慮
            if (commandHandler == null) {
                return;
            }
            if (callback != null) {
                callback.onItem(tdmBrowseItem);
            }

            // カウント分受け取った場合
            if (pendingItemCount == 0) {
                // The waiter is signalled only when the last expected item of the page arrives,
                // not on every item.
                try {
                    // 上記待機処理の解除
                    itemLock.lock();
                    itemReceived.signalAll();
                } finally {
                    itemLock.unlock();
                }
            }
        }
    }

    protected final void throwIfCancelled() {
        if (Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Task Cancelled");
        }
    }
}
