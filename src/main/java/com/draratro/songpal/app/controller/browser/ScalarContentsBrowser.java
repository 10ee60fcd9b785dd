/*
 * Browses a device's content tree through the avcontent web API, and can store a chosen item as a
 * preset. The constructor takes the root URI from the first playback function of the target type,
 * or uses a placeholder URI if none matches. browse clears a folder and submits a background task
 * in three steps: it asks the device to start browsing, reads the child count, then fetches the
 * list page by page, adding children to the folder and reporting progress through the
 * BrowseCallback. getStartItem registers an observer on the player model that tells the
 * notification listeners when playback reports no media. close cancels any running task and
 * removes that observer.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.avcontent.v1_0.StartContentBrowsingCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.BrowsingStatus;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.BrowsingUri;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.PresetInfo;
import com.draratro.scalar.webapi.service.avcontent.v1_3.GetContentCountCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentCount;
import com.draratro.scalar.webapi.service.avcontent.v1_3.common.struct.ContentCountSource;
import com.draratro.scalar.webapi.service.avcontent.v1_4.GetContentListCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct.Content;
import com.draratro.scalar.webapi.service.avcontent.v1_4.common.struct.ContentListSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * FileBrowser over ScalarContent items that also acts as the PresetEditor for the same avcontent
 * client.
 */
class ScalarContentsBrowser implements FileBrowser<ScalarContent>, PresetEditor {
    private final static String TAG = ScalarContentsBrowser.class.getSimpleName();
    /**
     * Root key used when no playback function matches the target type, so rootContent is never
     * null.
     */
    private static final URI DUMMY_USB_URI = URI.create("xdummy:usb");
    private final AvcontentClient avContentClient;
    private final ScalarContent rootContent;
    /**
     * Set only by close and never reset, so a closed browser stays closed.
     */
    private boolean closed;
    /**
     * Listeners told when playback reports no media; addNotificationListener keeps each listener
     * at most once.
     */
    private final List<BrowseNotification> notifications = new ArrayList<>();
    /**
     * Handle of the most recently submitted browse task; cancelBrowsing interrupts it and clears
     * the field.
     */
    private Future<Void> browseTask;
    private final PlayerModel playerModel;

    // Notifies the registered listeners when the player state is changed to 'no media'.
    private final Observer playerObserver = new Observer() {
        @Override public void update(final Observable o, final Object arg) {
            final PlayerModel model = (PlayerModel) o;
            if (model.getPlayStatus() != PlayStatus.NO_MEDIA) {
                return;
            }

            for (final BrowseNotification notification : notifications) {
                notification.onBrowseFinished();
            }
        }
    };

    /**
     * Resolves the root directory once; later browsing starts from rootContent or from a URI given
     * by getStartItem.
     */
    ScalarContentsBrowser(final Scalar scalar,
                          final List<Function> playbackFunctions,
                          final Function.Type targetType,
                          final PlayerModel playerModel) {
        this.playerModel = playerModel;
        avContentClient = scalar.getAvContentClient();
        closed = false;

        URI rootUri = null;

        // The first function whose type matches wins; later matches are ignored.
        for (final Function function : playbackFunctions) {
            if (function.getFunctionType() != targetType) {
                continue;
            }
            rootUri = function.getUri();
            break;
        }

        if (rootUri != null) {
            rootContent = new ScalarContent(rootUri, "xxx_root_directory_xxx", true, null);
        } else {
            SpLog.warn(TAG, "No USB function detected. Dummy root contents will be used instead.");
            rootContent = new ScalarContent(DUMMY_USB_URI, "xxx_root_directory_xxx", true, null);
        }
    }

    @Override
    public void editPreset(StorageItem item, final PresetEditor.PresetCallback callback) {
        // With no client, nothing is sent and neither callback method is ever called.
        if (avContentClient == null) {
            return;
        }

        // Throws if the item does not carry a valid URI.
        URI.create(item.getUriString());
        // The item is passed to the device only by its URI string.
        PresetInfo presetInfo = new PresetInfo();
        presetInfo.uri = item.getUriString();

        // The device's success or error reply is mapped to onSuccess or onFailure; the error code
        // is only logged.
        avContentClient.presetBroadcastStation(presetInfo, new EmptyCallback() {
            @Override
            public void onSuccess() {
                SpLog.debug(TAG, "seekBroadcastStation success");
                callback.onSuccess();
            }

            @Override
            public void onError(final int code, final String message) {
                SpLog.debug(TAG, "seekBroadcastStation failure: " + code);
                callback.onFailure();
            }
        });
    }

    @Override
    public void browse(StorageItem item, BrowseCallback callback) {
        // Emptying the children also clears the loaded flag, so the folder counts as unloaded
        // until the new task finishes.
        item.clearChildren();
        startBrowsing(item, callback);
    }

    @Override
    public boolean isEditable() {
        // A missing entry in the action map counts as not editable, the same as false.
        Boolean action = playerModel.getAvailableActions().get(Action.PRESET_STATION);
        return action != null && action;
    }

    private void startBrowsing(final StorageItem item, final BrowseCallback callback) {
        // Items of other types are only logged, and the callback is never called for them.
        if (!(item instanceof ScalarContent)) {
            SpLog.warn(TAG, item.getTitle() + " is not ScalarContent");
            return;
        }

        final ScalarContent folder = (ScalarContent) item;

        // All network waits run on the shared executor; the returned future is kept so that
        // cancelBrowsing can interrupt it.
        browseTask = ThreadProvider.getNormalExecutor().submit(new Callable<Void>() {
            @Override
            public Void call() {
                final AsyncSerializer scSeri;
                {
                    // Start browsing
                    BrowsingUri sc = new BrowsingUri();
                    sc.uri = folder.getKey().toString();

                    // Raw serializer, so its result is cast to BrowsingStatus after the wait
                    // below.
                    scSeri = new AsyncSerializer<BrowsingStatus>();
                    // The request timeout matches the 60-second wait on the serializer that
                    // follows.
                    avContentClient.startContentBrowsing(sc, new StartContentBrowsingCallback() {
                        @Override
                        public void onBrowsingStatus(BrowsingStatus browsingStatus) {
                            // A null status is turned into an ILLEGAL_RESPONSE error so that the
                            // waiting thread is not left until the timeout.
                            if (browsingStatus == null) {
                                scSeri.setError(Status.ILLEGAL_RESPONSE.toInt());
                                return;
                            }

                            scSeri.setResult(browsingStatus);
                        }

                        @Override
                        public void onError(int code, String errorMessage) {
                            scSeri.setError(code);
                        }
                    }, 60000);
                }

                try {
                    // Blocks the worker until the device answers, the wait times out, or the task
                    // is interrupted.
                    BrowsingStatus status = (BrowsingStatus) scSeri.getResult(60000L, TimeUnit.MILLISECONDS);
                    // Any status other than "enabled" ends the task after onStartError, and no
                    // count or list is requested.
                    if (!"enabled".equals(status.status)) {
                        SpLog.warn(TAG, "Failed to lock remote resource");

                        final BrowseCallback.StartBrowsingErrorType type;
                        // Only the pair of status "error" with message "no media" or "unsupported
                        // disc" maps to a specific type; every other status is UNKNOWN.
                        if (status.status.equals("error") && status.errorMessage.equals("no media")) {
                            type = BrowseCallback.StartBrowsingErrorType.NO_MEDIA;
                        } else if (status.status.equals("error") && status.errorMessage.equals("unsupported disc")) {
                            type = BrowseCallback.StartBrowsingErrorType.UNSUPPORTED_DISC;
                        } else {
                            type = BrowseCallback.StartBrowsingErrorType.UNKNOWN;
                        }

                        callback.onStartError(type);
                        return null;
                    }
                } catch (final FaultedException | TimeoutException e) {
                    // A failed or timed-out start reports UNKNOWN; an interruption in the next
                    // catch returns with no callback at all.
                    SpLog.warn(TAG, "Scalar browsing could not be started: " + scSeri.getError(), e);
                    callback.onStartError(BrowseCallback.StartBrowsingErrorType.UNKNOWN);
                    return null;
                } catch (final InterruptedException e) {
                    SpLog.warn(TAG, "Scalar browsing cancelled before started");
                    return null;
                }

                // get content count, then the content list page by page
                final AsyncSerializer<ContentCount> contentCountSerializer = new AsyncSerializer<>();
                // Points at the serializer currently being waited on, so that the failure log
                // shows that request's error code.
                AsyncSerializer lastSeri = contentCountSerializer;
                try {
                    {
                        ContentCountSource src = new ContentCountSource();
                        src.uri = folder.getKey().toString();

                        avContentClient.getContentCount(src, new GetContentCountCallback() {
                            @Override
                            public void onContentCount(ContentCount contentCount) {
                                if (contentCount != null) {
                                    contentCountSerializer.setResult(contentCount);
                                } else {
                                    contentCountSerializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                                }
                            }

                            @Override
                            public void onError(int code, String errorMessage) {
                                contentCountSerializer.setError(code);
                            }
                        }, 30000);
                    }

                    ContentCount contentCount = contentCountSerializer.getResult(30000L, TimeUnit.MILLISECONDS);
                    // Pages hold at most 10 entries, or fewer when the device's capability is
                    // smaller; for capability 5 each request asks for 5.
                    int step = Math.min(10, contentCount.capability.intValue());
                    // num counts the children still to fetch and drives both the loop condition
                    // and the start index.
                    int num = contentCount.count;
                    // Example: count 25 and step 10 give requests at stIdx 0, 10 and 20 with cnt
                    // 10, 10 and 5, and num falls 25, 15, 5, 0.
                    while (num > 0) {
                        ContentListSource src = new ContentListSource();
                        src.uri = folder.getKey().toString();
                        src.cnt = Math.min(step, num);
                        // Start index equals the entries fetched so far; a page of 10 that
                        // includes the parent entry leaves num at 16, so the next stIdx is 9.
                        src.stIdx = contentCount.count - num;
                        final AsyncSerializer<Content[]> contentListSerializer = new AsyncSerializer<>();
                        lastSeri = contentListSerializer;
                        avContentClient.getContentList(src, new GetContentListCallback() {
                            @Override
                            public void onError(int code, String message) {
                                contentListSerializer.setError(code);
                            }

                            @Override
                            public void onContentList(Content[] contents) {
                                if (contents != null) {
                                    contentListSerializer.setResult(contents);
                                } else {
                                    contentListSerializer.setError(Status.ILLEGAL_RESPONSE.toInt());
                                }
                            }
                        }, 30000);
                        Content[] resultSet = contentListSerializer.getResult(30000L, TimeUnit.MILLISECONDS);
                        // The whole page is subtracted here; the parent entry is added back below,
                        // and entries with invalid URIs stay counted.
                        num -= resultSet.length;

                        for (Content itemParcelable : resultSet) {
                            // An entry with index -1 describes the parent directory, not a child.
                            if (itemParcelable.index == -1) {
                                // With a known parent, the parent's key is replaced by the URI the
                                // device reports and its observers are told of the change.
                                ScalarContent existingParentDirDummy = folder.getParent();
                                if (existingParentDirDummy != null) {
                                    try {
                                        // setKey also clears the parent's loaded flag, so it will
                                        // be browsed again under the new key.
                                        existingParentDirDummy.setKey(new URI(itemParcelable.parentUri));

                                        existingParentDirDummy.setChanged();
                                        existingParentDirDummy.notifyObservers();
                                    } catch (URISyntaxException ex) {
                                        SpLog.warn(TAG, "Ignore invalid uri parent dir: " + itemParcelable.parentUri);
                                    }
                                } else {
                                    // Without a stored parent, one is made only when parentUri is
                                    // present and differs from the entry's own URI.
                                    if (!TextUtils.isEmpty(itemParcelable.parentUri) && !itemParcelable.parentUri.equals(itemParcelable.uri)) {
                                        try {
                                            ScalarContent parentDir = new ScalarContent(new URI(itemParcelable.parentUri), "", true, null);
                                            folder.setParentOverride(parentDir);
                                        } catch (URISyntaxException ex) {
                                            SpLog.warn(TAG, "Ignore invalid uri parent dir: " + itemParcelable.parentUri);
                                        }
                                    }
                                }
                                // Undoes the subtraction for this entry so that it does not use up
                                // one of the count's children.
                                num++;
                            } else {
                                ScalarContent child;
                                try {
                                    // An entry becomes a directory only when its contentKind is
                                    // exactly "directory".
                                    child = new ScalarContent(new URI(itemParcelable.uri), itemParcelable.title, "directory".equals(itemParcelable.contentKind), folder);
                                } catch (URISyntaxException ex) {
                                    SpLog.warn(TAG, "Ignore invalid uri item: " + itemParcelable.uri);
                                    // A bad URI drops only this entry; the rest of the page is
                                    // still added.
                                    continue;
                                }
                                folder.addChild(child);
                                folder.setChanged();
                            }
                        }

                        // A page that is empty or holds only the parent entry is taken as no
                        // progress. onLoaded is called, then
                        // the loop exits to markLoaded and onFinished, so both callbacks fire.
                        if (resultSet.length == 0 || (resultSet.length == 1 && resultSet[0].index == -1)) {
                            SpLog.warn(TAG, "No contents seems to be loaded. Giving up loading.");
                            callback.onLoaded();
                            break;
                        }
                        // Observers of the folder are notified once per page, after all of that
                        // page's children have been added.
                        folder.notifyObservers();

                        // The callback receives the page length minus one; a false answer ends the
                        // task without markLoaded or onFinished.
                        if (!callback.shouldContinue(resultSet.length - 1)) {
                            return null;
                        }
                    }
                } catch (final FaultedException | TimeoutException e) {
                    // A failed or timed-out count or page request ends the task with onLoaded;
                    // children added before the failure stay in the folder.
                    SpLog.warn(TAG, "Scalar browsing failed: " + lastSeri.getError(), e);
                    callback.onLoaded();
                    return null;
                } catch (final InterruptedException e) {
                    SpLog.warn(TAG, "Scalar browsing cancelled");
                    return null;
                }

                // Reached after the loop ends normally or through the empty-page break; the loaded
                // flag is set before onFinished.
                folder.markLoaded();
                SpLog.info(TAG, "Contents loading loop completed");

                callback.onFinished();
                return null;
            }
        });
    }

    @Override
    public ScalarContent getStartItem(StartDirectory startDirectory) {
        // Registering here ties the no-media notifications to starting a browse session; close
        // removes the observer.
        playerModel.addObserver(playerObserver);
        if (startDirectory == StartDirectory.Current) {
            // For Current, the player's playback source URI becomes a fresh unparented directory;
            // if there is none, the root is returned.
            final URI playbackSourceUri = playerModel.getScalarModel().getParentUri();
            if (playbackSourceUri != null) {
                return new ScalarContent(playbackSourceUri, "", true, null);
            }
        }
        return rootContent;
    }

    @Override
    public void cancelBrowsing() {
        if (browseTask != null) {
            // Interrupting the worker makes a pending wait that reports the interruption return
            // without calling any callback.
            browseTask.cancel(true);
            browseTask = null;
        }
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        // Cancels the task before detaching the observer, so a running browse is stopped when the
        // browser closes.
        cancelBrowsing();
        playerModel.deleteObserver(playerObserver);
        closed = true;
    }

    @Override
    public void removeNotificationListener(final BrowseNotification notification) {
        notifications.remove(notification);
    }

    @Override
    public void addNotificationListener(final BrowseNotification notification) {
        // Duplicates are skipped so that a listener is told only once per no-media update.
        if (!notifications.contains(notification)) {
            notifications.add(notification);
        }
    }
}
