/*
 * Node of a settings tree, built from a SettingVertex$Builder. childlen holds only the direct
 * children, each itself a SettingVertex, and the list reference is taken from the builder without
 * copying.
 */
package com.draratro.scalar.webapi.client.api.system.unique;

import java.util.List;

public class SettingVertex {
  public static final String TARGET_SEPARATOR = "/";
  /**
   * Known values for the type field; neither the builder nor this constructor checks type against
   * them.
   */
  public static final String TYPE_DIRECTORY = "directory";
  public static final String TYPE_ENUM_TARGET = "enumTarget";
  public static final String TYPE_BOOLEAN_TARGET = "booleanTarget";

  public final String title;
  public final String type;
  public final String target;
  public final boolean isAvailable;
  public final List /* <SettingVertex> */ childlen;

  /**
   * @param builder {@link SettingVertex$Builder}
   */
  public SettingVertex(SettingVertex$Builder builder) {
    this.title = builder.mTitle;
    this.type = builder.mType;
    this.target = builder.mTarget;
    this.isAvailable = builder.mIsAvailable;
    this.childlen = builder.mChildren;
  }
}
