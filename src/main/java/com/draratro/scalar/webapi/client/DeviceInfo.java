/*
 * Holds a device's Scalar version, base URL and service list, copied from a Builder whose chained
 * setters fill them in.
 */
package com.draratro.scalar.webapi.client;

import java.util.ArrayList;
import java.util.List;

class DeviceInfo {

  /**
   * DeviceInfoのビルダー
   */
  static class Builder {

    String scalarVersion = "";

    String scalarBaseUrl = "";

    List scalarServiceList = new ArrayList();

    DeviceInfo build() {
      return new DeviceInfo(this);
    }

    Builder setScalarBaseUrl(String val) {
      scalarBaseUrl = val;
      return this;
    }

    Builder setScalarServiceList(List val) {
      scalarServiceList = val;
      return this;
    }

    Builder setScalarVersion(String val) {
      scalarVersion = val;
      return this;
    }
  }

  final String scalarVersion;

  final String scalarBaseUrl;

  final List scalarServiceList;

  /**
   * Values are taken as the builder holds them: unset ones stay empty strings and an empty list,
   * and the list is the builder's own object, not a copy.
   */
  DeviceInfo(Builder builder) {
    scalarVersion = builder.scalarVersion;
    scalarBaseUrl = builder.scalarBaseUrl;
    scalarServiceList = builder.scalarServiceList;
  }
}
