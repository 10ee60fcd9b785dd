/*
 * Marker interface with no members, implemented by MultiChannelGroupInfo and MultiRoomGroupInfo.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

public interface IMultiGroupInfo {

}
