/*
 * Client for setIlluminationSettings. invoke checks that target and value are non-null, wraps them
 * in one JSON object inside a one-element array and passes that to the parent invoke. On success
 * the SimpleListener's onCompleted is called with no data.
 */
package com.draratro.scalar.webapi.client.api.illumination.v1_0;

import com.draratro.scalar.webapi.client.AuthLevel;
import com.draratro.scalar.webapi.client.BaseListener;
import com.draratro.scalar.webapi.client.JsonUtils;
import com.draratro.scalar.webapi.client.NoSuchServiceException;
import com.draratro.scalar.webapi.client.ScalarCore;
import com.draratro.scalar.webapi.client.SimpleListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link com.draratro.scalar.webapi.client.api.illumination.Illumination} 内 setIlluminationSettings API のクライアントクラスです。
 * 
 * @see SimpleListener
 */
public class SetIlluminationSettings extends AbstractIlluminationApi {

  /**
   * Key order must match the value order in generateArgument: target first, then value.
   */
  private static final String[] REQ_KEYS = new String[] { "target", "value" };

  public SetIlluminationSettings(ScalarCore core) throws NoSuchServiceException {
    super(core);
  }

  @Override
  protected String apiName() {
    return "setIlluminationSettings";
  }

  @Override
  protected AuthLevel authLevel() {
    return AuthLevel.GENERIC;
  }

  private JSONArray generateArgument(String target, String value) {
    JSONArray array = new JSONArray();
    array.put(JsonUtils.jsonize(REQ_KEYS, new Object[] { target, value }));
    return array;
  }

  /**
   * @param listener {@link SimpleListener}
   * @param target 対象
   * @param value 値
   */
  public int invoke(final SimpleListener listener,
      final String target, final String value) {
    // Null arguments are rejected before any request is built, by throwing to the caller rather
    // than reporting through the listener.
    if (target == null) {
      throw new IllegalArgumentException("\"target\" MUST NOT be null.");
    }
    if (value == null) {
      throw new IllegalArgumentException("\"value\" MUST NOT be null.");
    }
    return super.invoke(listener, generateArgument(target, value));
  }

  /**
   * The response body is ignored, and the cast holds because invoke accepts only a SimpleListener.
   */
  @Override
  protected void onSuccess(final JSONObject response, final BaseListener listener) {
    ((SimpleListener) listener).onCompleted();
  }

  @Override
  protected boolean useFirstArgAsRequestParam() {
    return true;
  }

}
