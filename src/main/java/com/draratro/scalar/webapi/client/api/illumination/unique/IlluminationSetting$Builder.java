package com.draratro.scalar.webapi.client.api.illumination.unique;

import java.util.List;

/**
 * {@link IlluminationSetting} のビルダークラスです。
 */
public class IlluminationSetting$Builder {
  /**
   * The fields are package-private so the IlluminationSetting constructor can read them directly;
   * any field left unset stays null.
   */
  String mTarget;
  String mCurrentValue;
  List /* <Candidate> */ mCandidate;

  /**
   * @return 構築された {@link IlluminationSetting}
   */
  public IlluminationSetting build() {
    // Each call makes a new object from the current fields, so one builder can build several
    // settings.
    return new IlluminationSetting(this);
  }

  /**
   * @param setting コピー元の {@link IlluminationSetting}
   * @return {@link IlluminationSetting$Builder}
   */
  public IlluminationSetting$Builder copy(final com.draratro.scalar.webapi.client.api.illumination.unique.IlluminationSetting setting) {
    mTarget      = setting.target;
    mCurrentValue = setting.currentValue;
    // The list reference is taken as is, so the source setting and this builder then share one
    // list.
    mCandidate    = setting.candidate;
    return this;
  }

  /**
   * 対象をセットします。
   * 
   * @param target 対象
   * @return {@link IlluminationSetting$Builder}
   */
  public IlluminationSetting$Builder setTarget(String target) {
    this.mTarget = target;
    return this;
  }

  /**
   * 現在値をセットします。
   * 
   * @param currentValue 現在値
   * @return {@link IlluminationSetting$Builder}
   */
  public IlluminationSetting$Builder setCurrentValule(String currentValue) {
    this.mCurrentValue = currentValue;
    return this;
  }

  /**
   * 選択肢をセットします。
   * 
   * @param candidate 選択肢
   * @return {@link IlluminationSetting$Builder}
   */
  public IlluminationSetting$Builder setCandidate(List candidate) {
    this.mCandidate = candidate;
    return this;
  }
}
