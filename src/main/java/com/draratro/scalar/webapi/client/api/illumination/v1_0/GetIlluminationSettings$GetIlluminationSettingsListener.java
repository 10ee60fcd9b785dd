package com.draratro.scalar.webapi.client.api.illumination.v1_0;

import com.draratro.scalar.webapi.client.BaseListener;

import java.util.List;

/**
 * {@link GetIlluminationSettings} 用のリスナーです。
 */
public interface GetIlluminationSettings$GetIlluminationSettingsListener extends BaseListener {
  /**
   * 成功したときに呼ばれます。
   * 
   * @param settings 各照明設定
   */
  void onCompleted(List /* IlluminationSetting */ settings);
}
