/*
 * Marker event with no fields; posting an instance is the whole message.
 */
package com.draratro.songpal.app.eventbus.event;

public class ShowEditNameDialogEvent {}
