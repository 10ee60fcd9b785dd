/*
 * Lists the failure kinds PartyConnectCreateSequence reports, each with fixed text. The REJECTED
 * values are used when a request call returns false; the FAILED values are used when the device
 * callback reports failure.
 */
package com.draratro.songpal.ble.logic;

/**
 * Master側の処理で発生したエラーの種別
 */
public enum PartyConnectCreateSequenceError {
     READ_MASTER_BROADCAST_CAPABILITY_REJECTED("Read MasterBroadcastCapability rejected !!"),
     READ_MASTER_BROADCAST_CAPABILITY_FAILED("Read MasterBroadcastCapability failed !!"),
     SUBSCRIBE_GROUP_STATUS_BROADCAST_REJECTED("Subscribe GroupStatusBroadcast(Enable) rejected !!"),
     SUBSCRIBE_GROUP_STATUS_BROADCAST_FAILED("Subscribe GroupStatusBroadcast(Enable) failed !!"),
     WRITE_GROUP_CONTROL_BROADCAST_GROUP_REJECTED("Write GroupControlBroadcast(Group) rejected !!"),
     WRITE_GROUP_CONTROL_BROADCAST_GROUP_FAILED("Write GroupControlBroadcast(Group) failed !!"),
     NOTIFY_GROUP_STATUS_BROADCAST_FAILED("Notified GroupStatusBroadcast failed !!"),
     UEXPECTED_CHARACTERISTIC_ON_READ("onRead of unexpected characteristic !!"),
     OTHER_ERROR("Other Error !!");

     /**
      * Fixed text for each constant, returned by getMessage.
      */
     private final String message;

     PartyConnectCreateSequenceError(final String message) {
          this.message = message;
     }

     public String getMessage() {
          return message;
     }
}
