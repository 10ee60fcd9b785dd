/*
 * Wraps a list of keys as a value object. The constructor copies the given list, and equals and
 * hashCode both come from that list, so two paths with the same keys in the same order are equal
 * and hash alike.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ActionLogKeyPath {
    private List<String> keys;

    public ActionLogKeyPath(List<String> keys)
    {
        this.keys = new ArrayList<String>(keys);
    }

    public List<String> getKeys() {
        return keys;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this) {
            return true;
        }

        if (!(object instanceof ActionLogKeyPath)) {
            return false;
        }

        List<String> keys = ((ActionLogKeyPath) object).keys;

        return this.keys.equals(keys);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(keys);
    }
}
