/*
 * Marker event with no fields; its type alone tells subscribers what is asked.
 */
package com.draratro.songpal.app.eventbus.event;

public class ShowGroupNameDialogEvent {}
