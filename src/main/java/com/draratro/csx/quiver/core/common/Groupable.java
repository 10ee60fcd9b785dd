package com.draratro.csx.quiver.core.common;

/**
 * Something that belongs to a named group.
 */
public interface Groupable {
    String getGroupName();
}
