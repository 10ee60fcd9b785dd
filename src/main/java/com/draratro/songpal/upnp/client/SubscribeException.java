package com.draratro.songpal.upnp.client;

/**
 * Checked exception with no message or cause of its own.
 */
public class SubscribeException extends Exception {
  // currently, nothing overridden.
}
