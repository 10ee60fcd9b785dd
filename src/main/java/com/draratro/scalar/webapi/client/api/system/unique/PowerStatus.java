/*
 * Plain string constants naming the possible power states.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

public class PowerStatus {
  public static final String ACTIVE = "active";
  public static final String OFF = "off";
  public static final String STANBY = "standby";
}
