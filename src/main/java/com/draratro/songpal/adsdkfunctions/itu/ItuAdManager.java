/*
 * Runs one ItuClient at a time and fans its answers out to the registered listeners. request
 * cancels the previous client, wraps the new one in a ClientListener and starts its load. Results
 * and errors go to the ItuRequestListeners. Readiness, view states, items and the item count go to
 * the ItuViewEventListeners. Item queries read through the current client, and listStatus is
 * updated from its answers.
 */
package com.draratro.songpal.adsdkfunctions.itu;

import com.draratro.songpal.adsdkfunctions.common.AdItemData;
import com.draratro.songpal.adsdkfunctions.common.AdListStatus;
import com.draratro.songpal.adsdkfunctions.common.AdRequestError;
import com.draratro.songpal.adsdkfunctions.common.AdViewError;
import com.draratro.songpal.adsdkfunctions.common.AdViewState;
import com.draratro.songpal.adsdkfunctions.common.ItuRequestListener;
import com.draratro.songpal.adsdkfunctions.common.ItuViewEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 情報通知(ITU)の取得を行い、その結果を登録されたリスナーに通知する
 */
public class ItuAdManager {

    // リクエスト中、または最後にリクエストしたクライアント
    private ItuClient client;

    /**
     * Stays UNKNOWN until a result arrives or a NOT_EXIST_AD error; a new request does not reset
     * it.
     */
    private AdListStatus listStatus = AdListStatus.UNKNOWN;

    /**
     * Only stored and returned here.
     */
    private int orientation;

    /**
     * Copy-on-write, so a listener may add or remove listeners while a dispatch loop runs over a
     * snapshot.
     */
    private final List<ItuRequestListener> requestListeners = new CopyOnWriteArrayList<>();

    private final List<ItuViewEventListener> viewEventListeners = new CopyOnWriteArrayList<>();

    /**
     * The client's answers are handed on to every registered listener. A client that was replaced
     * by a later request is no longer listened to.
     */
    private class ClientListener implements AdListener {

        private final ItuClient owner;

        ClientListener(ItuClient owner) {
            this.owner = owner;
        }

        /**
         * Compares by identity with the manager's client; callbacks from a client replaced by a
         * later request are dropped.
         */
        private boolean isCurrent() {
            return owner == client;
        }

        @Override
        public void onReady() {
            if (!isCurrent()) return;
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onViewReady();
            }
        }

        @Override
        public void onViewError(AdViewError errorType) {
            if (!isCurrent()) return;
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onViewError(errorType);
            }
        }

        @Override
        public void onViewStateChanged(AdViewState state) {
            if (!isCurrent()) return;
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onViewStateChanged(state);
            }
        }

        @Override
        public void onDismissed() {
            if (!isCurrent()) return;
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onViewDismissed();
            }
        }

        @Override
        public void onResult(boolean uiOpened) {
            if (!isCurrent()) return;
            // The status follows the client's item count at this moment; for example, 3 items give
            // DISCOVERED and onViewCode(3).
            List<AdItemData> items = getItems();
            listStatus = items.isEmpty() ? AdListStatus.NOT_DISCOVERED : AdListStatus.DISCOVERED;
            for (ItuRequestListener listener : requestListeners) {
                // hasUnread walks the items again for each listener.
                listener.onResponse(uiOpened, hasUnread());
            }
            // 一覧の件数を通知する(0件の場合はエラー表示になる)
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onViewCode(items.size());
            }
        }

        @Override
        public void onRequestError(AdRequestError errorType) {
            if (!isCurrent()) return;
            // Only "no ad" changes the status; network and unknown errors keep the previous one.
            if (errorType == AdRequestError.NOT_EXIST_AD) {
                listStatus = AdListStatus.NOT_DISCOVERED;
            }
            for (ItuRequestListener listener : requestListeners) {
                listener.onRequestError(errorType);
            }
        }

        @Override
        public void onItemLoaded(AdItemData item) {
            if (!isCurrent()) return;
            for (ItuViewEventListener listener : viewEventListeners) {
                listener.onItemLoaded(item);
            }
        }
    }

    /**
     * リクエストを行う。前のリクエストはキャンセルされる。
     */
    public synchronized void request(ItuClient newClient) {
        // The old client is cancelled before it is replaced.
        if (client != null) {
            client.cancel();
        }
        client = newClient;
        // The listener is set before load, so the client can pass on its first answer.
        newClient.setListener(new ClientListener(newClient));
        newClient.load();
    }

    // リクエストのキャンセル
    public synchronized void cancel() {
        // The client is kept, so its items stay available and its later callbacks still pass
        // isCurrent.
        if (client != null) {
            client.cancel();
        }
    }

    public synchronized ItuClient getClient() {
        return client;
    }

    /**
     * Never null; empty before the first answer.
     */
    public synchronized List<AdItemData> getItems() {
        // Asks the client twice, and each call returns a fresh copy; the result is one more copy,
        // which callers may change freely.
        if (client == null || client.getItemList() == null) {
            return Collections.emptyList();
        }
        return new ArrayList<>(client.getItemList());
    }

    public synchronized AdItemData getCurrentItem() {
        return client == null ? null : client.getCurrentItem();
    }

    public AdListStatus getListStatus() {
        return listStatus;
    }

    public boolean hasContents() {
        return !getItems().isEmpty();
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * 新着状態を解除する: every item counts as read from now on.
     */
    public void removeNewArrivalStatus() {
        // The copied list holds the client's own AdItemData objects, so hasUnread and the client
        // then see them as read.
        for (AdItemData item : getItems()) {
            item.setRead(true);
        }
    }

    private boolean hasUnread() {
        for (AdItemData item : getItems()) {
            if (!item.getRead()) {
                return true;
            }
        }
        return false;
    }

    public void addRequestListener(ItuRequestListener listener) {
        requestListeners.add(listener);
    }

    public void removeRequestListener(ItuRequestListener listener) {
        requestListeners.remove(listener);
    }

    public void addViewEventListener(ItuViewEventListener listener) {
        viewEventListeners.add(listener);
    }

    public void removeViewEventListener(ItuViewEventListener listener) {
        viewEventListeners.remove(listener);
    }
}
