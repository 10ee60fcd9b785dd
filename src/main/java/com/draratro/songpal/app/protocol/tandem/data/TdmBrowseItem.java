/*
 * Represents one node of a device's browse tree, identified by a fixed id and tagged with a source
 * code, position, flags and a title that defaults to a placeholder until setTitle is called. The
 * two factories differ only in whether a child list is allocated, and hasChildren reports that
 * allocation rather than whether any children exist.
 */
package com.draratro.songpal.app.protocol.tandem.data;

import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;

import java.util.ArrayList;
import java.util.List;

public class TdmBrowseItem {
    private final int id;
    private int position;
    private String title = "DEFAULT_TITLE";
    private int size;
    private int flags;
    private byte sourceCode;
    private List<TdmBrowseItem> children;

    /**
     * A container gets an empty list and a leaf keeps children null; that null check is the only
     * record of which factory built the item.
     */
    private TdmBrowseItem(boolean isContainer, byte sourceCode, int flags, int position, int id, int size) {
        if (isContainer) {
            this.children = new ArrayList<>();
        }
        this.sourceCode = sourceCode;
        this.flags = flags;
        this.position = position;
        this.id = id;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public static TdmBrowseItem createContainer(byte sourceCode, int flags, int position, int id, int size) {
        return new TdmBrowseItem(true, sourceCode, flags, position, id, size);
    }

    public static TdmBrowseItem createLeaf(byte sourceCode, int flags, int position, int id, int size) {
        return new TdmBrowseItem(false, sourceCode, flags, position, id, size);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getIdString() {
        return Integer.toString(id);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Decodes the stored byte on every call instead of caching the SourceId.
     */
    public SourceId getSourceId() {
        return SourceId.fromByteCode(sourceCode);
    }

    public int getFlags() {
        return flags;
    }

    public boolean hasChildren() {
        return this.children != null;
    }
}
