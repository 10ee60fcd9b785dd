/*
 * Holds a volume value as a string, optionally tied to an output, and converts it to and from a
 * JSONObject through a stateless shared Converter.
 */
package com.draratro.scalar.webapi.service.audio.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Volume
{
  public String output;
  public String volume;
  
  public static class Converter
    implements JsonConverter<Volume>
  {
    public static final Converter INSTANCE = new Converter();
    
    public Converter() {}
    
    @Override
    public JSONObject toJson(Volume volume)
    {
      if (volume == null) {
        return null;
      }
      JSONObject object = new JSONObject();
      // Output goes through the optional writer and volume through the plain one, the same split
      // that fromJson uses when reading.
      JsonUtil.putOptString(object, "output", volume.output);
      JsonUtil.putString(object, "volume", volume.volume);
      return object;
    }
    
    @Override
    public Volume fromJson(JSONObject object)
    {
      if (object == null) {
        return null;
      }
      Volume volume = new Volume();
      // Output falls back to an empty string, while volume is read with getString, which makes
      // volume the field this parser treats as required.
      volume.output = JsonUtil.optString(object, "output", "");
      volume.volume = JsonUtil.getString(object, "volume");
      return volume;
    }
  }
}
