/*
 * Carries one output's volume state: its level, range, step and mute string. A stateless shared
 * Converter maps it to and from a JSONObject, reading and writing the same six keys in the same
 * order, and every key goes through an optional helper.
 */
package com.draratro.scalar.webapi.service.audio.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class VolumeInformation
{
  public String mute;
  /**
   * The limits and the step are boxed Integers, so a struct built by hand can leave them null
   * before toJson is called.
   */
  public Integer maxVolume;
  public Integer minVolume;
  public String output;
  public Integer step;
  public Integer volume;
  
  public static class Converter
    implements JsonConverter<VolumeInformation>
  {
    public static final Converter INSTANCE = new Converter();
    
    public Converter() {}
    
    @Override
    public JSONObject toJson(VolumeInformation information)
    {
      if (information == null) {
        return null;
      }
      JSONObject object = new JSONObject();
      JsonUtil.putOptString(object, "output", information.output);
      JsonUtil.putOptInt(object, "volume", information.volume);
      JsonUtil.putOptString(object, "mute", information.mute);
      JsonUtil.putOptInt(object, "maxVolume", information.maxVolume);
      JsonUtil.putOptInt(object, "minVolume", information.minVolume);
      JsonUtil.putOptInt(object, "step", information.step);
      return object;
    }
    
    @Override
    public VolumeInformation fromJson(JSONObject object)
    {
      if (object == null) {
        return null;
      }
      VolumeInformation information = new VolumeInformation();
      information.output = JsonUtil.optString(object, "output", "");
      // -1 is passed as the fallback for volume, maxVolume and minVolume, so a parsed -1 does not
      // by itself show whether the key was present.
      information.volume = JsonUtil.optInt(object, "volume", -1);
      information.mute = JsonUtil.optString(object, "mute", "");
      information.maxVolume = JsonUtil.optInt(object, "maxVolume", -1);
      information.minVolume = JsonUtil.optInt(object, "minVolume", -1);
      // Step falls back to 0 instead of -1, so code that divides by step or loops over it has to
      // check for 0 first.
      information.step = JsonUtil.optInt(object, "step", 0);
      return information;
    }
  }
}
