/*
 * Holds one mute setting, optionally tied to an output, and converts it to and from a JSONObject
 * through a stateless Converter that keeps no fields.
 */
package com.draratro.scalar.webapi.service.audio.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class AudioMuteInformation
{
  public String mute;
  public String output;
  
  public static class Converter
    implements JsonConverter<AudioMuteInformation>
  {
    /**
     * One shared instance is enough because the converter keeps no state, though the public
     * constructor still allows more.
     */
    public static final Converter INSTANCE = new Converter();
    
    public Converter() {}
    
    @Override
    public JSONObject toJson(AudioMuteInformation information)
    {
      // A null struct gives a null object instead of an empty one, and fromJson treats a null
      // object the same way.
      if (information == null) {
        return null;
      }
      JSONObject object = new JSONObject();
      JsonUtil.putOptString(object, "output", information.output);
      JsonUtil.putString(object, "mute", information.mute);
      return object;
    }
    
    @Override
    public AudioMuteInformation fromJson(JSONObject object)
    {
      if (object == null) {
        return null;
      }
      AudioMuteInformation information = new AudioMuteInformation();
      // Output is read with an empty-string fallback, while mute is read with getString, so this
      // parser treats mute as the required field.
      information.output = JsonUtil.optString(object, "output", "");
      information.mute = JsonUtil.getString(object, "mute");
      return information;
    }
  }
}
