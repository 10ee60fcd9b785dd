/*
 * A browse node keyed by a URI. Its getParent can return an override parent instead of the stored
 * one. When no override is set, each call clears the stored parent's children and notifies its
 * observers, so moving up the tree makes the parent reload.
 */
package com.draratro.songpal.app.controller.browser;

import java.net.URI;

class ScalarContent extends StorageItem<ScalarContent, URI> {
    ScalarContent parentOverride = null;

    ScalarContent(URI uri, String device, boolean container, ScalarContent parent) {
        super(uri, device, container, parent);
    }

    @Override
    public String getUriString() {
        return getKey().toString();
    }

    @Override
    public ScalarContent getParent() {
        // An override is returned as it is, and its children are neither cleared nor notified.
        if (parentOverride != null) {
            return parentOverride;
        }

        ScalarContent content = (ScalarContent) super.getParent();
        if (content == null) {
            return null;
        }
        // This clears the children on every call, so any code that only reads the parent also
        // empties it.
        content.clearChildren();
        content.setChanged();
        content.notifyObservers();

        return content;
    }

    public void setParentOverride(ScalarContent replacingParent) {
        this.parentOverride = replacingParent;
    }
}
