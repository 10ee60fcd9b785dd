/*
 * A node in a DLNA browse tree, keyed by its object id, that also holds paging state, a browse
 * filter and the MetaData it was built from. updateChildren and refreshChildren throw away all
 * current children, rebuild them from MetaData through toContent, and then notify observers.
 * updatePaging also notifies observers. Every notification goes through the private notifyChanged
 * under the object's lock, because calling setChanged directly throws.
 */
package com.draratro.songpal.app.controller.browser;

import com.draratro.songpal.upnp.meta.MetaData;
import com.draratro.songpal.upnp.meta.ObjectType;

import java.util.List;

public class DlnaContent extends StorageItem<DlnaContent, String> {

    private int startIndex = 0;

    private String token = "";

    private String filter = "";

    private MetaData metaData;

    public DlnaContent(String key, String name, boolean container, DlnaContent parent) {
        super(key, name, container, parent);
    }

    public DlnaContent toContent(MetaData metaData) {
        // The upnp class string alone decides whether the new child is a container.
        ObjectType type = ObjectType.fromClassName(metaData.upnpClass);

        DlnaContent content = new DlnaContent(metaData.objectId, metaData.title,
                type.isContainer(), this);
        content.metaData = metaData;

        return content;
    }

    // Observers must be notified through notifyChanged()
    @Override
    public void setChanged() {
        // This throws an Error rather than an exception, so catch blocks for Exception will not
        // stop it.
        throw new NoSuchMethodError("Do not directly invoke this");
    }

    private synchronized void notifyChanged() {
        // Calling super skips the throwing override, so notifyChanged is the only path that marks
        // the node changed.
        super.setChanged();
        notifyObservers();
    }

    public synchronized void updateChildren(List<MetaData> results) {
        // The new results replace the existing children and are not added to them.
        clearChildren();

        for (MetaData metaData : results) {
            addChild(toContent(metaData));
        }
        notifyChanged();
    }

    public int getStartIndex() {
        return startIndex;
    }

    public String getToken() {
        return token;
    }

    public synchronized  MetaData getMetaData() {
        return metaData;
    }

    public synchronized String getFilter() {
        return filter;
    }

    @Override
    public String getUriString() {
        return getKey();
    }

    public synchronized void updatePaging(int startIndex, String token) {
        this.startIndex = startIndex;
        this.token = token;
        notifyChanged();
    }

    public synchronized void setFilter(String filter) {
        this.filter = filter;
    }

    public synchronized void refreshChildren(List<MetaData> results) {
        clearChildren();

        for (MetaData metaData : results) {
            addChild(toContent(metaData));
        }
        notifyChanged();
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
