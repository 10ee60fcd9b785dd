/*
 * Declares one boolean query, isUpdateConfirmed, for implementers to answer.
 */
package com.draratro.songpal.app.controller.eulapp;

public interface EulaPpUpdateConfirmable {
    boolean isUpdateConfirmed();
}
