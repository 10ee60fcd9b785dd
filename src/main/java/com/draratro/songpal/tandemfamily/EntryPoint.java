/*
 * Startable endpoint type that Initiator builds and SessionHandler is told about.
 */
package com.draratro.songpal.tandemfamily;

public interface EntryPoint {
    void start();
}
