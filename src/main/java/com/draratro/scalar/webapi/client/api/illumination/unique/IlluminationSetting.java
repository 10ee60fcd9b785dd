package com.draratro.scalar.webapi.client.api.illumination.unique;

import java.util.List;

/**
 * 照明情報を埋め込むデータです。<br>
 * <br>
 * [対象] "照明モード", "色合い", "明るさ" を選択します。<br>
 * [現在値] 対象の現在の値を示します。<br>
 * [選択肢] 対象に指定可能な値のリストです。
 * 
 * @see IlluminationSetting$Builder
 */
public class IlluminationSetting {
  /**
   * These are the known target values, matching the "target" key that getIlluminationSettings
   * sends and parses.
   */
  public static final String TARGET_LIGHTING_MODE = "lightingMode";
  public static final String TARGET_COLOR_PATTERN = "colorPattern";
  public static final String TARGET_DIMMER = "dimmer";

  /**
   * 対象
   */
  public final String target;
  /**
   * 現在値
   */
  public final String currentValue;
  /**
   * 選択肢
   */
  public final List /* <Candidate> */ candidate;

  public IlluminationSetting(final IlluminationSetting$Builder builder) {
    this.target = builder.mTarget;
    this.currentValue = builder.mCurrentValue;
    // The candidate list is the builder's own list and is not copied, so later changes to that
    // list show here.
    this.candidate = builder.mCandidate;
  }
}
