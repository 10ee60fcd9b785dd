/*
 * Browses the folder tree of a connected tandem device for one source and exposes it as a tree of
 * TdmContent nodes. Each browse call runs on a worker thread. It enters the device's browsing mode
 * when no session is open, or moves one layer down or up, and then loads the current layer's items
 * into the requested node through LoadLayerContents. A command handler installed when browsing
 * starts passes BrowseStatus and BrowseNotify payloads back; these update the current layer,
 * anchor the start node and close the session. The mode, current layer, current node and load
 * future are shared between the worker tasks and the handler callbacks.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.app.missions.tandem.ChangeBrowsingLayer;
import com.draratro.songpal.app.missions.tandem.ChangeBrowsingMode;
import com.draratro.songpal.app.missions.tandem.GetContent;
import com.draratro.songpal.app.missions.tandem.LoadLayerContents;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmBrowseItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseCommand;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.BrowseStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Represents the directory tree of a tandem player as a file system.
 */
public class TdmContentsBrowser implements FileBrowser<TdmContent>, PresetEditor {
    private static final String logTag = TdmContentsBrowser.class.getSimpleName();

    /**
     * Device model name; two device-specific branches compare it with fixed model strings.
     */
    private final String modelName;
    private final Tandem tandem;
    /**
     * Source id after mapSourceId, used in every request and to match entries in functions.
     */
    private final byte sourceId;
    /**
     * Index of the chosen function, sent as the source number with every request.
     */
    private final int sourceNum;
    private final TdmContent rootContent; // TdmContent for root directory.
    private final TdmContent accDependentContent; // TdmContent for ACC dependent directory.
    /**
     * Unset until the first browse, FromRoot or FromAccDependent while a session is open, and
     * Closed after the device or the caller ends it; Unset and Closed both make the next browse
     * start a new session.
     */
    private BrowseMode browseMode;
    /**
     * Set after the first successful load and not cleared here; it lets a repeat browse of the
     * current node just re-notify instead of reloading.
     */
    private boolean contentsLoaded;

    /**
     * Listeners told when the device closes a browse session.
     */
    private Set<BrowseNotification> notifications = new HashSet<>();

    /**
     * Handler of the open session; a handler that is no longer this value ignores payloads.
     */
    private CommandHandler commandHandler;

    /**
     * Future of the running load task, cancelled with interruption by cancelBrowsing.
     */
    Future<Void> loadFuture;
    /*
     *  Content that shall be filled with the latest content list.
     */
    private TdmContent currentContent;
    /*
     * An object to retrieve the content list.
     */
    private LoadLayerContents loadLayerContents;
    private BrowseCallback browseCallback;

    /**
     * Current layer reported by the device in {@link BrowseStatus}.
     */
    private int currentLayer;

    /**
     * Last status reported by the device, null until the first BrowseStatus arrives.
     */
    private BrowseStatus.BrowsingStatus browsingStatus = null;

    private final List<TdmFunction> functions;

    static private enum BrowseMode {
        Unset,
        FromRoot,
        FromAccDependent,
        Closed
    }

    TdmContentsBrowser(final Tandem tandem, final List<TdmFunction> functions, final String modelName, final PlayerModel player) {
        this.tandem = tandem;
        this.functions = functions;
        this.modelName = modelName;

        // The function chosen in the function list: a browsable one is browsed without a source change.
        TdmFunction function = player.getTandemPlayerModel().getCurrentFunction();
        // Masking and casting keep the low eight bits of the type code, so a type code of 19 gives
        // byte 19, which mapSourceId turns into 4.
        byte originalSourceId = (byte) (function.getTypeCode() & 0xFF);
        sourceId = mapSourceId(originalSourceId);
        sourceNum = function.getIndex();
        SpLog.debug(logTag, "TdmContentsBrowser() : mFocusSourceId = " + sourceId);

        // Layer -2 stands for the root directory, -3 for the ACC dependent directory.
        TdmBrowseItem rootTdmItem = TdmBrowseItem.createContainer(sourceId, sourceNum, -2, 0, 0);
        // Start nodes have no parent; handleBrowseStatus later replaces their sentinel position.
        rootContent = new TdmContent(rootTdmItem, null);
        TdmBrowseItem accDependent = TdmBrowseItem.createContainer(sourceId, sourceNum, -3, 0, 0);
        accDependentContent = new TdmContent(accDependent, null);
        browseMode = BrowseMode.Unset;
        contentsLoaded = false;
    }

    @Override
    public TdmContent getStartItem(final StartDirectory startType) {
        // Any start type other than Root yields the ACC dependent node.
        if (startType == StartDirectory.Root) {
            // Restoring the sentinel and dropping the children lets the next PREPARATION_COMP
            // status re-anchor this node, and makes loadContents start from a cached count of
            // zero.
            rootContent.getKey().setPosition(-2);
            rootContent.clearChildren();
            return rootContent;
        } else {
            accDependentContent.getKey().setPosition(-3);
            accDependentContent.clearChildren();
            return accDependentContent;
        }
    }

    private void addChildItem(TdmBrowseItem child, TdmContent parent) {
        // Register the new child.
        TdmContent childContent = new TdmContent(child, parent);
        parent.addChild(childContent);
    }

    private boolean startBrowsingMode(final ChangeBrowsingMode.StartPosition position) {
        // A new request is made per call, and its handler is cleared in finally whether entering
        // succeeds, fails or throws; any exception counts as failure.
        ChangeBrowsingMode request = ChangeBrowsingMode.create(tandem, sourceId, sourceNum);
        try {
            return request.enterBrowseMode(position);
        } catch (Exception e) {
            return false;
        } finally {
            request.clearHandler();
        }
    }

    private boolean closeBrowsingMode() {
        // Cancel all of the following operations involved in browsing,
        // because it is about to close its operation mode.
        cancelBrowsing();

        // Unset or Closed means no session is open, so no exit request is sent and the call
        // reports success.
        if (browseMode == BrowseMode.Unset || browseMode == BrowseMode.Closed) {
            // Already closed.
            return true;
        }
        // Marked Closed before the exit request, so the session counts as closed even when the
        // request fails.
        browseMode = BrowseMode.Closed;

        ChangeBrowsingMode request = ChangeBrowsingMode.create(tandem, sourceId, sourceNum);
        try {
            return request.exitBrowseMode();
        } catch (Exception e) {
            return false;
        } finally {
            request.clearHandler();
            // Dropping the command handler makes the installed handler ignore any later payloads.
            clearCommandHandler();
        }
    }

    private void clearCommandHandler() {
        commandHandler = null;
    }

    /**
     * Finds the function whose mapped type code and function id match this browser's source; with
     * no match a default capability is returned rather than null.
     */
    private TdmListBrowsingCapability getBrowsingCapability() {
        SpLog.debug(logTag, "getBrowsingCapability() srcId: " + sourceId + ", srcNum: " + sourceNum);
        TdmFunction func = null;
        for (TdmFunction function : functions) {
            if (mapSourceId((byte) (function.getTypeCode() & 0xFF)) == sourceId && function.getFunctionId() == sourceNum) {
                func = function;
                break;
            }
        }

        if (func != null) {
            return func.getListBrowsingCapability();
        }
        SpLog.warn(logTag, "getBrowsingCapability() no corresponding tandem function.");
        return new TdmListBrowsingCapability();
    }

    private byte mapSourceId(byte sourceId) {
        // Source id 19 is browsed as source id 4.
        if (sourceId == 19) {
            return (byte) 4;
        }
        return sourceId;
    }

    private boolean changeBrowsingLayer(final int dirNumber) {
        ChangeBrowsingLayer request = ChangeBrowsingLayer.create(tandem, sourceId, sourceNum);
        try {
            // Enters the child directory with the given id in the current layer; exceptions count
            // as failure and the request is cancelled in finally.
            return request.goToNextLayer(dirNumber);
        } catch (Exception e) {
            return false;
        } finally {
            request.cancel();
        }
    }

    /**
     * @return true if changing layer is succeeded.
     */
    private boolean changeBrowsingLayerBack() {
        ChangeBrowsingLayer request = ChangeBrowsingLayer.create(tandem, sourceId, sourceNum);
        try {
            return request.goToPreviousLayer();
        } catch (Exception e) {
            return false;
        } finally {
            request.cancel();
        }
    }

    private void handleBrowseNotify(BrowseNotify payload) {
        BrowseNotify.BrowseEvent event = payload.getEvent();
        switch (event) {
            case CHANGE_SINGLE_ITEM:
                // Re-fetches one item of the current layer on a worker thread and swaps it into
                // the matching child via applyBrowseItem; request errors are ignored, which leaves
                // the old item in place.
                final int newContentId = payload.getItemIndex();
                ThreadProvider.submit(ThreadProvider.Priority.NORMAL, new Callable<Void>() {
                    @Override
                    public Void call() {
                        GetContent content = new GetContent(sourceId, sourceNum, currentLayer, 
                                newContentId, 
                                tandem, new GetContent.Callback() {
                                    @Override
                                    public void onItem(TdmBrowseItem item) {
                                        applyBrowseItem(item);
                                    }
                                });
                        try {
                            content.requestListing();
                        } catch (Exception e) {
                        }
                        return null;
                    }
                });
                break;
            case CLOSE_BROWSE:
                closeBrowse();
                break;
            case ERROR_BROWSE_START:
                // With a callback set, the start error is reported unless the last status was
                // PREPARATION_COMP and the model matches. In that case, or with no callback, the
                // session is only marked Closed and listeners are not notified.
                if (browseCallback != null) {
                    SpLog.debug(logTag, "onStartBrowsingError");
                    if (browsingStatus != BrowseStatus.BrowsingStatus.PREPARATION_COMP
                            || !"SRS-X88".equals(modelName)) {
                        browseCallback.onStartError(BrowseCallback.StartBrowsingErrorType.UNKNOWN);
                        return;
                    }
                }
                // SRS-X88 after preparation completion: only mark browsing as closed.
                browseMode = BrowseMode.Closed;
                return;
            default:
                return;
        }
    }

    private void handleBrowseStatus(BrowseStatus payload) {
        // NON_BROWSE_MODE closes the session only when a different status was seen before; as the
        // first status it is simply recorded.
        if (payload.getStatus() == BrowseStatus.BrowsingStatus.NON_BROWSE_MODE && browsingStatus != null && browsingStatus != payload.getStatus()) {
            closeBrowse();
            return;
        }
        browsingStatus = payload.getStatus();
        if (payload.getStatus() == BrowseStatus.BrowsingStatus.PREPARATION_COMP) {
            currentLayer = payload.getLayer();
            SpLog.debug(logTag, "BrowseStatus: currentLayer: " + currentLayer + ", browseMode: " + browseMode + ", parentOf: " + accDependentContent.getKey().getPosition());
            // A start node still holding its sentinel is placed one layer above the device's
            // current layer. For example, with layer 1 reported, the root gets position 0 while
            // its loaded children carry position 1. Later statuses leave an anchored node alone.
            if (browseMode == BrowseMode.FromAccDependent && accDependentContent.getKey().getPosition() == -3) {
                accDependentContent.getKey().setPosition(currentLayer - 1);
            } else if (browseMode == BrowseMode.FromRoot && rootContent.getKey().getPosition() == -2) {
                rootContent.getKey().setPosition(currentLayer - 1);
            }
        }
    }

    /**
     * Updates content list of the specified directory.
     *
     * @param item Specifies directory of which items will be updated.
     */

    @Override
    public void browse(final StorageItem item, final BrowseCallback callback) {
        SpLog.debug(logTag, "browseChildren()");
        // The callback is kept for the whole session, so later load progress and device events
        // report to the latest caller.
        browseCallback = callback;
        startBrowsingChildren(item);
    }

    public boolean isItemVisible(final StorageItem item) {
        if (item instanceof TdmContent) {
            TdmContent content = (TdmContent) item;
            // For one model, items at position 0 are hidden.
            if ("STR-DH770".equals(modelName)) {
                if (content.getKey().getPosition() == 0) {
                    return false;
                }
            }
        }
        return true;
    }

    private void startBrowsingChildren(final StorageItem item) {
        if (!(item instanceof TdmContent)) {
            SpLog.warn(logTag, item.getTitle() + " is not TdmContent !");
            return;
        }
        if (!item.isDirectory()) {
            SpLog.warn(logTag, item.getTitle() + " is not directory !");
            return;
        }
        final TdmContent content = (TdmContent) item;
        SpLog.debug(logTag, "TargetContetnt: title: " + content.getKey().getTitle()
                + ", layer" + content.getKey().getPosition() + ", index: " + content.getKey().getId());

        // Runs on a worker thread, because the layer commands block until the device answers.
        ThreadProvider.submit(ThreadProvider.Priority.NORMAL, new Callable<Void>() {
            @Override
            public Void call() {
                int requestedDirPositionInLayer = content.getKey().getPosition();
                // When no session is open, a sentinel position selects how to start. Any other
                // position starts nothing and falls through to loading at the last known layer.
                if (browseMode == BrowseMode.Unset || browseMode == BrowseMode.Closed) {
                    if (requestedDirPositionInLayer == -2) {
                        browseMode = BrowseMode.FromRoot;
                        // The handler is installed before entering, so the device's first
                        // BrowseStatus is not missed; on failure it is dropped again.
                        setUpCommandHandler();
                        if (!startBrowsingMode(ChangeBrowsingMode.StartPosition.Root)) { // Failed to initialize browser.
                            clearCommandHandler();
                            browseCallback.onStartError(BrowseCallback.StartBrowsingErrorType.UNKNOWN);
                            return null;
                        }
                    } else if (requestedDirPositionInLayer == -3) {
                        browseMode = BrowseMode.FromAccDependent;
                        // Reset so the coming PREPARATION_COMP status can anchor it.
                        accDependentContent.getKey().setPosition(-3);
                        setUpCommandHandler();
                        if (!startBrowsingMode(ChangeBrowsingMode.StartPosition.AccDependent)) {
                            // Failed to initialize browser.
                            clearCommandHandler();
                            browseCallback.onStartError(BrowseCallback.StartBrowsingErrorType.UNKNOWN);
                            return null;
                        }
                    }
                } else if (content == currentContent) {
                    // Browsing the node already shown reloads nothing; once any load has
                    // succeeded, observers and the callback are told again that it is finished.
                    if (contentsLoaded) {
                        content.markLoaded();
                        content.setChanged();
                        content.notifyObservers();
                        if (browseCallback != null) {
                            browseCallback.onFinished();
                        }
                    }
                    return null;
                } else {
                    cancelBrowsing();
                    // A position below the current layer means a parent, so one step back is sent,
                    // except at layer 0. A position equal to it means a child of the shown node,
                    // which is entered by its id. A higher position sends no layer command. If a
                    // command fails, nothing is loaded and the callback gets no result.
                    if (requestedDirPositionInLayer < currentLayer) {
                        if (currentLayer >= 1) {
                            if (!changeBrowsingLayerBack()) {
                                return null;
                            }
                        }
                    } else if (requestedDirPositionInLayer == currentLayer) {
                        if (!changeBrowsingLayer(content.getKey().getId())) {
                            return null;
                        }
                    }
                }
                loadContentsAsync(content);
                return null;
            }
        });
    }

    private void loadContentsAsync(final TdmContent content) {
        // Discard previous task.
        cancelBrowsing();
        // Set before submitting, so item callbacks from an older request see a different node and
        // drop their items.
        currentContent = content;
        loadFuture = ThreadProvider.submit(ThreadProvider.Priority.NORMAL, new Callable<Void>() {
            @Override
            public Void call() {
                boolean success = loadContents(content);
                onFinishLoad(success, content);
                return null;
            }
        });
    }

    private boolean loadContents(final TdmContent content) {
        boolean success = false;
        // The number of children the node already holds is passed to the request, so a node that
        // kept its children gives that count instead of zero.
        int cachedCount = 0;
        if (content.getChildren() != null) {
            cachedCount = content.getChildren().size();
        }
        SpLog.debug(logTag, "LoadContents cached count: " + cachedCount);
        LoadLayerContents request = loadLayerContents = LoadLayerContents.create(sourceId, sourceNum, currentLayer, cachedCount,
                tandem, getBrowsingCapability(), new LoadLayerContents.Callback() {
            @Override
            public void onItem(final TdmBrowseItem item) {
                if (content == currentContent) {
                    // Items are added only while this node is still current and the item's layer
                    // matches the current layer; anything else is logged and dropped. Each added
                    // item notifies observers and reports one more item through shouldContinue.
                    if (currentLayer == item.getPosition()) {
                        addChildItem(item, content);
                        content.setChanged();
                        content.notifyObservers();
                        if (browseCallback != null) {
                            browseCallback.shouldContinue(1);
                        }
                        return;
                    }
                }
                SpLog.debug(logTag, "different directory contents.");
            }

            @Override
            public void onCount(int size) {
                setContentCount(size);
            }
        });
        try {
            success = request.loadLayer();
        } catch (InterruptedException e){
            // Cancelling with interruption lands here, so a cancelled load finishes as a failure.
            SpLog.debug(logTag, "InterruptedException is caught. This may be caused by canceling task.");
            success = false;
        } catch (Exception e) { // Catches unexpected exception for error handling.
            SpLog.error(logTag, e);
            success = false;
        } finally {
            // The request is cancelled in every case to stop further callbacks.
            request.cancel();
        }
        return success;
    }

    private void notifyBrowseClosed() {
        SpLog.debug(logTag, "notifyBrowseClosed");
        for (final BrowseNotification content : notifications) {
            content.onBrowseStarted();
        }
    }

    private void closeBrowse() {
        // Only the change into Closed notifies listeners, so repeated close events notify once.
        if (browseMode != BrowseMode.Closed) {
            browseMode = BrowseMode.Closed;
            notifyBrowseClosed();
        }
    }

    @Override
    public void removeNotificationListener(final BrowseNotification content) {
        notifications.remove(content);
    }

    @Override
    public void addNotificationListener(final BrowseNotification listener) {
        notifications.add(listener);
    }

    @Override
    public void editPreset(final StorageItem item, final PresetCallback callback) {
        // Items that are null or not TdmContent are ignored, and the callback is never called for
        // them.
        if (item != null && item instanceof TdmContent) {
            final TdmContent content = (TdmContent) item;
            ThreadProvider.submit(ThreadProvider.Priority.NORMAL, new Callable<Void>() {
                @Override
                public Void call() {
                    // Asks the device to memorize the item with this id on the current source and
                    // number; the buffer size follows the device's protocol version.
                    BrowseCommand command = new BrowseCommand();
                    command.setBufferSize(tandem.getCapability().protocolVersion);
                    command.setSourceId(SourceId.fromByteCode(sourceId));
                    command.setReqType(BrowseCommand.BrowseReqType.MEMORIZE_ITEM);
                    command.setItemNumber(content.getKey().getId());
                    command.setOption(sourceNum);
                    try {
                        tandem.sendPayload(command);
                    } catch (InterruptedException | IOException e) {
                        // Only send errors fail; success is reported once the payload is sent,
                        // without waiting for an answer from the device.
                        callback.onFailure();
                        return null;
                    }
                    callback.onSuccess();
                    return null;
                }
            });
        }
    }

    @Override
    public boolean isClosed() {
        return browseMode == BrowseMode.Closed;
    }

    @Override
    public void cancelBrowsing() {
        // Interrupts the running load so loadContents returns false; onFinishLoad then clears that
        // node's children.
        if (loadFuture != null) {
            loadFuture.cancel(true);
            loadFuture = null;
        }
    }

    @Override
    public boolean isEditable() {
        TdmFunction func = null;
        for (TdmFunction function : functions) {
            if (mapSourceId((byte) (function.getTypeCode() & 0xFF)) == sourceId && function.getFunctionId() == sourceNum) {
                func = function;
                break;
            }
        }
        // Editable only when the matching function reports preset memory as supported; a missing
        // function or capability gives false.
        if (func != null && func.getListBrowsingCapability() != null && func.getListBrowsingCapability().presetMemory == TdmListBrowsingCapability.PresetMemory.SUPPORT) {
            return true;
        }
        return false;
    }

    @Override
    public void close() {
        closeBrowsingMode();
    }

    private void setContentCount(int count) {
        SpLog.debug(logTag, "setContentCount(count = " + count + " )");
    }

    private void setUpCommandHandler() {
        commandHandler = new CommandHandler() { // 変化イベント
            @Override
            public void onCommonPayload(final PayloadCommon payload) {
                // Do nothing.
            }

            @Override
            public void onPayload(final Payload payload) {
                // Handlers from an earlier session stay registered on the tandem, but once the
                // field holds another handler or null they ignore payloads.
                if (commandHandler != this) {
                    return;
                }
                routePayload(payload);
            }

            @Override
            public void onConnectReq(final ConnectReq req, final boolean status) {
                // Do nothing.
            }
        };
        tandem.addCommandHandler(commandHandler);
    }

    private void routePayload(final Payload payload) {
        // Payloads of any other type are ignored.
        if (payload instanceof BrowseStatus) {
            handleBrowseStatus((BrowseStatus) payload);

        } else if (payload instanceof BrowseNotify) {
            handleBrowseNotify((BrowseNotify) payload);
        }
    }

    private void onFinishLoad(final boolean result, final StorageItem content) {
        SpLog.error(logTag, "onFinishLoad() result: " + result);
        if (result) {
            // Success marks the node loaded; failure drops whatever children arrived and reports
            // onLoaded rather than onFinished.
            contentsLoaded = true;
            content.markLoaded();
            content.setChanged(); // 変化通知を送る
            content.notifyObservers(); // Notify observers of completion of loading.
            if (browseCallback != null) {
                browseCallback.onFinished();
            }
        } else {
            // Failed to retrieve contents list.
            content.clearChildren();
            if (browseCallback != null) {
                browseCallback.onLoaded();
            }
        }
    }

    private void applyBrowseItem(TdmBrowseItem item) {
        List<TdmContent> children = currentContent.getChildren();
        // The updated item replaces the browse item of the first child whose URI string equals its
        // id string; items without an id string, or with no match, change nothing.
        if (item.getIdString() != null && children != null) {
            for (TdmContent child : children) {
                if (item.getIdString().equals(child.getUriString())) {
                    child.setBrowseItem(item);
                    currentContent.setChanged(); // 変化通知を送る
                    currentContent.notifyObservers();
                    return;
                }
            }
        }
    }

}
