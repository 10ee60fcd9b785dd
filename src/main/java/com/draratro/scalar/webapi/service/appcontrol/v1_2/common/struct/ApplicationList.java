/*
 * Describes one entry of the application list: display text, links, package and scheme
 * identifiers, two flags, a list of cast types and several state strings. Its Converter reads each
 * field from a JSONObject under the same key it writes back, and delegates the nested castTypeList
 * array to ApplicationListCastTypeList.Converter. Fields read through opt helpers carry a fallback
 * chosen here. uri alone is read and written through the get and put helpers, which take none.
 */
package com.draratro.scalar.webapi.service.appcontrol.v1_2.common.struct;

import com.draratro.mexi.webapi.json.JsonConverter;
import com.draratro.mexi.webapi.json.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ApplicationList
{
    public String name;
    public String iconUrl;
    public String description;
    public String downloadUrl;
    public String downloadType;
    public String pkgName;
    public String urlScheme;
    public Boolean isNew;
    public Boolean coupon;
    public String castType;
    public ApplicationListCastTypeList[] castTypeList;
    public String uri;
    public Integer index;
    public String data;
    public String status;
    public String type;
    public String kind;
    public String appState;

    public static class Converter implements JsonConverter<ApplicationList>
    {
        public static final Converter INSTANCE;

        @Override
        public ApplicationList fromJson(JSONObject object)
        {
            if (object == null) {
                return null;
            }
            ApplicationList s = new ApplicationList();
            // The string fields from name through castType fall back to an empty string, whereas
            // data, status, type, kind and appState below fall back to null, so callers must
            // handle empty for some fields and null for others.
            s.name = JsonUtil.optString(object, "name", "");
            s.iconUrl = JsonUtil.optString(object, "iconUrl", "");
            s.description = JsonUtil.optString(object, "description", "");
            s.downloadUrl = JsonUtil.optString(object, "downloadUrl", "");
            s.downloadType = JsonUtil.optString(object, "downloadType", "");
            s.pkgName = JsonUtil.optString(object, "pkgName", "");
            s.urlScheme = JsonUtil.optString(object, "urlScheme", "");
            // Both flags fall back to true, not false, unlike updateNewList in ApplicationType.
            s.isNew = JsonUtil.optBoolean(object, "isNew", true);
            s.coupon = JsonUtil.optBoolean(object, "coupon", true);
            s.castType = JsonUtil.optString(object, "castType", "");

            // Passes null as the fallback array; the ternary below keeps castTypeList null
            // whenever the converted list is null, instead of creating an empty array.
            List<ApplicationListCastTypeList> list = JsonUtil.fromJsonArray(
                    JsonUtil.optJSONArray(object, "castTypeList", null),
                    ApplicationListCastTypeList.Converter.INSTANCE);

            s.castTypeList = ((list == null) ? null : list.toArray(
                    new ApplicationListCastTypeList[list.size()]));

            // uri is the only field here read without a fallback, and toJson writes it with
            // putString rather than putOptString.
            s.uri = JsonUtil.getString(object, "uri");
            // index falls back to 0, so after parsing a missing index looks the same as an
            // explicit 0.
            s.index = JsonUtil.optInt(object, "index", 0);
            s.data = JsonUtil.optString(object, "data", null);
            s.status = JsonUtil.optString(object, "status", null);
            s.type = JsonUtil.optString(object, "type", null);
            s.kind = JsonUtil.optString(object, "kind", null);
            s.appState = JsonUtil.optString(object, "appState", null);

            return s;
        }

        @Override
        public JSONObject toJson(ApplicationList s)
        {
            if (s == null) {
                return null;
            }
            JSONObject object = new JSONObject();
            // Each key is written under the same name fromJson reads, in declaration order, with
            // the opt put helpers for every field except uri.
            JsonUtil.putOptString(object, "name", s.name);
            JsonUtil.putOptString(object, "iconUrl", s.iconUrl);
            JsonUtil.putOptString(object, "description", s.description);
            JsonUtil.putOptString(object, "downloadUrl", s.downloadUrl);
            JsonUtil.putOptString(object, "downloadType", s.downloadType);
            JsonUtil.putOptString(object, "pkgName", s.pkgName);
            JsonUtil.putOptString(object, "urlScheme", s.urlScheme);
            JsonUtil.putOptBoolean(object, "isNew", s.isNew);
            JsonUtil.putOptBoolean(object, "coupon", s.coupon);
            JsonUtil.putOptString(object, "castType", s.castType);
            // castTypeList is converted through the shared ApplicationListCastTypeList converter
            // and stored under the same key it is read from.
            JsonUtil.putOptJSONArray(object, "castTypeList", JsonUtil.toJsonArray(s.castTypeList,
                    ApplicationListCastTypeList.Converter.INSTANCE));

            JsonUtil.putString(object, "uri", s.uri);
            JsonUtil.putOptInt(object, "index", s.index);
            JsonUtil.putOptString(object, "data", s.data);
            JsonUtil.putOptString(object, "status", s.status);
            JsonUtil.putOptString(object, "type", s.type);
            JsonUtil.putOptString(object, "kind", s.kind);
            JsonUtil.putOptString(object, "appState", s.appState);

            return object;
        }

        static {
            INSTANCE = new Converter();
        }
    }
}
