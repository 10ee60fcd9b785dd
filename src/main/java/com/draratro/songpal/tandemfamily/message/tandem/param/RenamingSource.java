/*
 * Groups a source ID, a source index and a name into one value whose fields are set once at
 * construction.
 */
package com.draratro.songpal.tandemfamily.message.tandem.param;

public class RenamingSource {
    public final SourceId sourceId;
    public final byte sourceIndex;
    public final String name;

    public RenamingSource(SourceId sourceId, byte sourceIndex, String name) {
        this.sourceId = sourceId;
        this.sourceIndex = sourceIndex;
        this.name = name;
    }
}
