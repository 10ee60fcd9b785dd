/*
 * Wraps a single output name and converts it to and from a JSONObject through a stateless shared
 * Converter.
 */
package com.draratro.scalar.webapi.service.audio.v1_1.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import org.json.JSONObject;

public class Output
{
  public String output;
  
  public static class Converter
    implements JsonConverter<Output>
  {
    public static final Converter INSTANCE = new Converter();
    
    public Converter() {}
    
    @Override
    public JSONObject toJson(Output output)
    {
      // A null struct maps to null, not to an empty JSON object.
      if (output == null) {
        return null;
      }
      JSONObject object = new JSONObject();
      JsonUtil.putOptString(object, "output", output.output);
      return object;
    }
    
    @Override
    public Output fromJson(JSONObject object)
    {
      if (object == null) {
        return null;
      }
      Output output = new Output();
      // An empty string is passed as the fallback for output, so the result carries "" rather than
      // null when no output value is taken from the object.
      output.output = JsonUtil.optString(object, "output", "");
      return output;
    }
  }
}
