/*
 * Names five features for action-log entries, each constant carrying the camelCase string that
 * getWireValue returns, for example VOLUME gives "audioVolume".
 */
package com.draratro.songpal.app.j2objc.actionlog.param;

public enum AlFeature {
  FUNC_SOURCES("functionSources"),
  SETTINGS("settings"),
  VOLUME("audioVolume"),
  DJ_CONNECT_COMPANION_DEVICE_BT_PAIR("djConnectCompanionDeviceBtPair"),
  DJ_CONNECT_MANUAL_BT_PAIR("djConnectManualBtPair");


  private final String wireValue;
  AlFeature(final String wireValue) { this.wireValue = wireValue; }

  public String getWireValue() {
    return wireValue;
  }
}
