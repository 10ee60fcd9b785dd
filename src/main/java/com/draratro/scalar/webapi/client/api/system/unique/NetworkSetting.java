/*
 * Value object copied field by field from a NetworkSetting$Builder; builder fields left unset stay
 * null here, and the dns list reference is taken over without copying.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

import java.util.List;

public class NetworkSetting {
  public final String netif;
  public final String hwAddr;
  public final String ipAddrV4;
  public final String ipAddrV6;
  public final String netmask;
  public final String gateway;
  public final List /* <String> */dns;

  /**
   * @param builder {@link NetworkSetting$Builder}
   */
  public NetworkSetting(NetworkSetting$Builder builder) {
    netif = builder.mNetif;
    hwAddr = builder.mHwAddr;
    ipAddrV4 = builder.mIpAddrV4;
    ipAddrV6 = builder.mIpAddrV6;
    netmask = builder.mNetmask;
    gateway = builder.mGateway;
    dns = builder.mDns;
  }
}
