/*
 * Client for the getIlluminationSettings call. Each invoke builds a one-element JSON argument
 * array, holding either an empty object or an object with "target", and passes it to the parent
 * invoke. On success, the first array inside "result" is parsed into IlluminationSetting objects,
 * each with its Candidate list, and the list goes to the listener's onCompleted. A JSON parse
 * error is logged and sent to onFailure as IllegalResponse instead.
 */
package com.draratro.scalar.webapi.client.api.illumination.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ResultCode;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.scalar.webapi.client.api.illumination.unique.Candidate;
import com.draratro.scalar.webapi.client.api.illumination.unique.IlluminationSetting$Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link com.draratro.scalar.webapi.client.api.illumination.Illumination} 内 getIlluminationSettings API のクライアントクラスです。
 * 
 * @see GetIlluminationSettings$GetIlluminationSettingsListener
 */
public class GetIlluminationSettings extends AbstractIlluminationApi {

  private static final String TAG = GetIlluminationSettings.class.getSimpleName();
  /**
   * Key names for JsonUtils.jsonize, matched by position with the values array in
   * generateArgment(String).
   */
  private static final String[] REQ_KEYS = new String[] { "target" };

  public GetIlluminationSettings(ScalarCore core) throws NoSuchServiceException {
    super(core);
  }

  @Override
  protected String apiName() {
    return "getIlluminationSettings";
  }

  @Override
  protected AuthLevel authLevel() {
    return AuthLevel.GENERIC;
  }

  /**
   * Puts an empty object in as the only element, so the first argument is still present when no
   * target is given; useFirstArgAsRequestParam returns true for this API.
   */
  private static JSONArray generateArgment() {
    JSONArray array = new JSONArray();
    array.put(new JSONObject());
    return array;
  }

  private static JSONArray generateArgment(String target) {
    JSONArray array = new JSONArray();
    // For target "dimmer", the array holds one object that jsonize builds from the key "target"
    // and that value.
    array.put(JsonUtils.jsonize(REQ_KEYS, new Object[] { target }));
    return array;
  }

  /**
   * @param listener {@link GetIlluminationSettings$GetIlluminationSettingsListener}
   */
  public int invoke(final GetIlluminationSettings$GetIlluminationSettingsListener listener) {
    // Asks for the settings with no target filter and returns whatever the parent invoke returns.
    return super.invoke(listener, generateArgment());
  }

  /**
   * @param listener {@link GetIlluminationSettings$GetIlluminationSettingsListener}
   * @param target 対象
   */
  public int invoke(final GetIlluminationSettings$GetIlluminationSettingsListener listener,
      final String target) {
    return super.invoke(listener, generateArgment(target));
  }

  @Override
  protected void onSuccess(final JSONObject response, final BaseListener baseListener) {
    // The cast holds because both invoke overloads accept only this listener type.
    GetIlluminationSettings$GetIlluminationSettingsListener listener = (GetIlluminationSettings$GetIlluminationSettingsListener) baseListener;
    List /* IlluminationSetting */ settings = null;
    try {
      settings = createIlluminationSettings(response);
    } catch (JSONException e) {
      // Parse errors stop here: the raw response is logged, the listener gets IllegalResponse
      // through onFailure, and onCompleted is not called.
      ScalarLogger.e(TAG, "IllegalResponse: " + response.toString());
      onFailure(ResultCode.IllegalResponse, listener);
      return;
    }
    listener.onCompleted(settings);
  }

  @Override
  protected boolean useFirstArgAsRequestParam() {
    return true;
  }

  private List /* IlluminationSetting */ createIlluminationSettings(final JSONObject response)
      throws JSONException {
    // Expects a shape like {"result":[[setting, ...]]}. Only the first element of result is read,
    // and a missing key or a value that is not an array throws JSONException.
    final JSONArray settings = response.getJSONArray("result").getJSONArray(0);
    List ret = new ArrayList();
    for (int i = 0; i < settings.length(); i++) {
      IlluminationSetting$Builder builder = new IlluminationSetting$Builder();
      JSONObject setting = settings.getJSONObject(i);
      String target = setting.getString("target");
      if (target == null) {
        throw new JSONException("\"target\" MUST NOT be null.");
      }
      builder.setTarget(target);
      String currentValue = setting.getString("currentValue");
      if (currentValue == null) {
        throw new JSONException("\"currentValue\" MUST NOT be null.");
      }
      builder.setCurrentValule(currentValue);
      // Each setting must have a "candidate" array; an empty array gives an empty Candidate list
      // rather than null.
      JSONArray candidates = setting.getJSONArray("candidate");
      List candidate = new ArrayList();
      for (int j = 0; j < candidates.length(); j++) {
        JSONObject candidate0 = candidates.getJSONObject(j);
        String title = candidate0.getString("title");
        if (title == null) {
          throw new JSONException("\"title\" MUST NOT be null.");
        }
        String value = candidate0.getString("value");
        if (value == null) {
          throw new JSONException("\"value\" MUST NOT be null.");
        }
        // isAvailable must be present and readable as a boolean, otherwise the whole parse fails.
        boolean isAvailable = candidate0.getBoolean("isAvailable");
        candidate.add(new Candidate(title, value, isAvailable));
      }
      builder.setCandidate(candidate);
      // Settings keep the order they had in the response array.
      ret.add(builder.build());
    }
    return ret;
  }
}
