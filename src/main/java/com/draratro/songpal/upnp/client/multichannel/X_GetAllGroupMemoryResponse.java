/*
 * Wraps the reply that lists group memories, which are parsed on demand from its GroupMemory
 * argument.
 */
package com.draratro.songpal.upnp.client.multichannel;

import com.draratro.songpal.upnp.client.SoapResponse;

import java.util.List;

public class X_GetAllGroupMemoryResponse extends SoapResponse {
    X_GetAllGroupMemoryResponse(SoapResponse response) {
        super(response);
    }

    /**
     * Parses the argument again on each call; nothing is cached.
     */
    public List<GroupMemory> getGroupMemories() {
        return GroupMemory.parse(getArgument("GroupMemory"));
    }
}
