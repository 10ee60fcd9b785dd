package com.draratro.scalar.webapi.client.api.system.unique;

import java.util.List;

/**
 * {@link NetworkSetting} のビルダークラスです。
 * 
 */
public class NetworkSetting$Builder {
  /**
   * The fields default to null, and any field left unset stays null in the built NetworkSetting.
   */
  String mNetif;
  String mHwAddr;
  String mIpAddrV4;
  String mIpAddrV6;
  String mNetmask;
  String mGateway;
  List /* <String> */mDns;

  /**
   * @return 構築された {@link NetworkSetting}
   */
  public NetworkSetting build() {
    return new NetworkSetting(this);
  }

  /**
   * @param info コピー元の {@link NetworkSetting}
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder copy(NetworkSetting info) {
    mNetif = info.netif;
    mHwAddr = info.hwAddr;
    mIpAddrV4 = info.ipAddrV4;
    mIpAddrV6 = info.ipAddrV6;
    mNetmask = info.netmask;
    mGateway = info.gateway;
    // The DNS list is shared by reference with the source setting, not copied.
    mDns = info.dns;
    return this;
  }

  /**
   * ネットワークインターフェース名をセットします。
   * 
   * @param netif ネットワークインターフェース名
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setNetif(String netif) {
    this.mNetif = netif;
    return this;
  }

  /**
   * MACアドレスをセットします。
   * 
   * @param hwAddr MACアドレス
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setHwAddr(String hwAddr) {
    this.mHwAddr = hwAddr;
    return this;
  }

  /**
   * IPv4 アドレスをセットします。
   * 
   * @param ipAddrV4 IPv4 アドレス
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setIpAddrV4(String ipAddrV4) {
    this.mIpAddrV4 = ipAddrV4;
    return this;
  }

  /**
   * IPv6 アドレスをセットします。
   * 
   * @param ipAddrV6 IPv6 アドレス
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setIpAddrV6(String ipAddrV6) {
    this.mIpAddrV6 = ipAddrV6;
    return this;
  }

  /**
   * ネットマスクをセットします。
   * 
   * @param netmask ネットマスク
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setNetmask(String netmask) {
    this.mNetmask = netmask;
    return this;
  }

  /**
   * ゲートウェイをセットします。
   * 
   * @param gateway ゲートウェイ
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setGateway(String gateway) {
    this.mGateway = gateway;
    return this;
  }

  /**
   * DNS のリストをセットします。
   * 
   * @param dns DNS のリスト
   * @return {@link NetworkSetting$Builder}
   */
  public NetworkSetting$Builder setDns(List /* <String> */dns) {
    // The caller's list is stored as is, so changing it afterwards changes every NetworkSetting
    // built from it.
    this.mDns = dns;
    return this;
  }

}
