/*
 * Wraps a parsed JSON action log so callers can test, delete and overwrite values addressed by a
 * key path, where a key ending in "[]" names an array whose elements are each visited. The
 * constructor accepts either a bare log object or a wrapper holding "actionLog" and "errorInfo",
 * and toJsonString rebuilds that same shape. matches, remove and replace hand the path to the
 * recursive walkers matchValue, removeValues and replaceValues, and matchNode tests one array
 * element against a trailing sub-path. Results come back through the matched and modified flags,
 * which the walks only ever set to true; only setMatched can clear matched.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.format.internal.ActionLogContainer;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.JsonUtils;
import com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one action log plus its outcome flags, so a single instance accumulates the effects of
 * every matches, remove and replace call made on it.
 */
public class ModifiableActionLog
{
    //================================================================================
    // Constants
	//================================================================================
	private static final String TAG = ModifiableActionLog.class.getSimpleName();

	//================================================================================
    // Variables
	//================================================================================
	private JSONObject actionLog          = null;    // Serialized action log
	/**
	 * Non-null exactly when the input was the wrapped form; while set, remove and replace do
	 * nothing and toJsonString re-wraps the output.
	 */
	private JSONArray  errorInfo          = null;    // error information
	/**
	 * Set to true by a successful leaf comparison in matchValue and never cleared by matches
	 * itself, so several matches calls act as a logical OR until setMatched(false) is called.
	 */
	private boolean    matched            = false;   // True if compare is matched
	/**
	 * Set to true by any remove or replace that actually changes the tree; nothing in this class
	 * resets it.
	 */
	private boolean    modified           = false;   // True if action log is changed
	/**
	 * Level used by logMessage for the routine "do not match" messages; internal errors and failed
	 * writes are logged at fixed levels instead.
	 */
	private LogLevel logLevel = LogLevel.WARN;

	//================================================================================
    // Public Methods
	//================================================================================

	/**
	 * Create from serialized action log
	 */
	public ModifiableActionLog(String logStr) throws JSONException {
		// Any JSONException from parsing or from a wrapper lacking an "actionLog" object lands in
		// the catch below.
		try {
			JSONObject inputObject = new JSONObject(logStr);
			// Whether the input carries an "errorInfo" array decides which of the two input shapes
			// is being read.
			errorInfo = JsonUtils.optJsonArray("errorInfo", inputObject);
			if (null == errorInfo) {
				// When there are no errors, the input JSON does not have a root key.
				actionLog = inputObject;
			} else {
				// When there are errors, the input JSON has a root key, "actionLog".
				actionLog = inputObject.getJSONObject("actionLog");
			}
		}
		catch (JSONException e) {
			// The failure is logged and then rethrown, so construction never yields an instance
			// with a null actionLog.
			ActionLogUtilLogger.getInstance().error(TAG, "Cannot create ModifiableActionLog. content is invalid format." + e);
			throw e;
		}
	}

	/**
	 * Get action type id
	 */
	public String getActionTypeId()
	{
		// Reads the top-level action type id; the wrapped form's inner object is used because
		// actionLog already points past the wrapper.
		Integer actionTypeId = JsonUtils.getInteger(ActionLogContainer.ContainerKey.actionTypeId.getKeyName(), actionLog);
		// A missing or non-integer id is reported and turned into null instead of an exception.
		if (null == actionTypeId)
		{
		    ActionLogUtilLogger.getInstance().error(TAG, "ActionTypeId not found in ActionLog");
			return null;
		}

		// The number is returned as decimal text, for example 12 becomes "12".
		return String.valueOf(actionTypeId);
	}

	/**
	 * Retrieve action log as JSON string (including errorInfo)
	 */
	public String toJsonString() {
		// Without errorInfo the stored object is serialised directly, matching the bare input
		// shape.
		JSONObject outputObject = actionLog;
		if (null != errorInfo) {
			// A fresh root is built, so the wrapper given to the constructor is not reused and
			// errorInfo is written back under its own key.
			JSONObject rootObject = new JSONObject();
			try {
				rootObject.put("actionLog", actionLog);
				rootObject.put("errorInfo", errorInfo);
				outputObject = rootObject;
			} catch (JSONException e) {
				// A failed put yields null instead of a partial document, so callers must check
				// for null.
				return null;
			}
		}
		// Returns the serialised text of whichever object was chosen above.
		return outputObject.toString();
	}

	/**
	 * Search value in ActionLog that considers specified key path, value type, and regular expression.
	 * The result will be obtained at getMatched()
	 */
	public void matches(ActionLogKeyPath keyPath, ActionLogValueType valueType, String regEx)
	{
		// The recursive boolean result is dropped here; a hit is recorded in the matched field by
		// the leaf call instead.
		matchValue(actionLog, keyPath.getKeys(), valueType, regEx);
	}

	public boolean getMatched() {
		return matched;
	}

	/**
	 * Check whether action log is modified
	 */
	public boolean getModified()
	{
		return modified;
	}

	/**
	 * Remove value in ActionLog that considers specified key path, value type, and regular expression.
	 * The result will be obtained from getModified()
	 */
	public void remove(ActionLogKeyPath ancestors, ActionLogKeyPath keyPath, ActionLogValueType valueType, String regEx)
	{
		// Logs that carried error information are left untouched by removal.
		if (null != errorInfo) {
			return;
		}
		// Only the ancestor path is split here; keyPath stays whole because it is applied relative
		// to each element of the array the ancestors lead to.
		removeValues(actionLog, ancestors.getKeys(), keyPath, valueType, regEx);
	}

	/**
	 * Replace value in ActionLog that considers specified key path, value type, and replace value
	 * The result will be obtained from getModified()
	 */
	public void replace(ActionLogKeyPath keyPath, ActionLogValueType valueType, String value)
	{
		// As with remove, a log carrying errorInfo is never rewritten.
		if (null != errorInfo) {
			return;
		}
		// The whole path is walked from the root; every element of each array segment is visited,
		// so several values can be replaced by one call.
		replaceValues(actionLog, keyPath.getKeys(), valueType, value);
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}

	public void setLogLevel(LogLevel logLevel) {
		this.logLevel = logLevel;
	}

	//================================================================================
    // Private Methods
	//================================================================================
	/**
	 * Extract e.g. "key0" from "key0[]"
	 */
	private String stripArraySuffix(String keyPath) {
		// Callers check isArrayKey first; without "[]" lastIndexOf gives -1 and substring would
		// throw StringIndexOutOfBoundsException.
		int endIndex = keyPath.lastIndexOf("[]");
		return keyPath.substring(0, endIndex);
	}

	/**
	 * If key name has "[]" case, key is array type.
	 * @param key
	 * @return true:array type. false: not array type
	 */
	private boolean isArrayKey(String key) {
		// Only a trailing "[]" counts, so "a[]b" is an ordinary object key.
		return key.endsWith("[]");
	}

	/**
	 * Search value in ActionLog that consider specified key path, value type, and regular expression.
	 * The result will be obtained at the return value
	 */
	private boolean matchValue(JSONObject jsonObj, List<String> keys, ActionLogValueType valueType, String regEx){
		// Holds the result so far; it only becomes true through a leaf comparison or a recursive
		// call.
		boolean match = false;
		boolean isArray = false;
		String key;
		// The list is copied because the first key is removed before recursing, and the caller's
		// list must stay intact for sibling array elements.
		List<String> keysCopy = new ArrayList<String>(keys);
		// Precondition: keys is non-empty, otherwise get(0) throws IndexOutOfBoundsException.
		key = keysCopy.get(0);	// first element is next ancestor

		// If key name has "[]" case, key is array type.
		if(isArrayKey(key)){
			key = stripArraySuffix(key);
			isArray = true;
		}

		// A path that names an absent key is a plain non-match and is not logged.
		if (!jsonObj.has(key)) {
			// no value
			return false;
		}

		// last key
		if (1 == keysCopy.size()) {
			// At the last key, an "[]" suffix selects the array value types, otherwise the scalar
			// ones.
			if (isArray) {
				// The value extraction as an array
				JSONArray array = JsonUtils.optJsonArray(key, jsonObj);
				switch (valueType) {
				case STRING_ARRAY:
					if (JsonUtils.isStringArray(array)) {
						// Stops at the first element that matches; for example regEx "b.*" against
						// ["a","bc"] matches at index 1.
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							String str = JsonUtils.getStringAt(listIdx, array);
							if (null == str ) {
								ActionLogUtilLogger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isStringArray()");
								continue;
							}

							// Pattern.matches needs the whole string to match, so "b" does not
							// match "bc".
							if (Pattern.matches(regEx, str)) {
								match = true;
								break;
							}
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not string array");
						return false;
					}
					break;
				case INTEGER_ARRAY:
					if (JsonUtils.isIntegerArray(array)) {
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							Integer number = JsonUtils.getIntegerAt(listIdx, array);
							if (null == number ) {
								ActionLogUtilLogger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isIntegerArray()");
								continue;
							}

							// regEx is numeric characters.
							if (number == Integer.parseInt(regEx)) {
								match = true;
								break;
							}
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not integer array");
						return false;
					}
					break;
				case LONG_ARRAY:
					if (JsonUtils.isLongArray(array)) {
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							Long number = JsonUtils.getLongAt(listIdx, array);
							if (null == number ) {
								ActionLogUtilLogger.getInstance().error(TAG, "Internal error : This case is impossible because it has already been checked by JsonUtils.isLongArray()");
								continue;
							}

							// regEx is numeric characters.
							if (number == Long.parseLong(regEx)) {
								match = true;
								break;
							}
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not long array");
						return false;
					}
					break;
				default:
					// A scalar type paired with an "[]" key ends here and leaves match false.
					ActionLogUtilLogger.getInstance().warn(TAG, "Invalidate operation failed. Invalid type : " + valueType.getTypeName());
					break;
				}
			} else {
				// The value extraction as a scalar
				switch (valueType) {
				case STRING:
					// Returns null when the value is absent or not a string, which is treated as a
					// type mismatch.
					String str = JsonUtils.getString(key, jsonObj);
					if (null != str ){
						if (Pattern.matches(regEx, str)) {
							match = true;
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not string");
						return false;
					}
					break;
				case INTEGER:
					Integer number = JsonUtils.getInteger(key, jsonObj);
					if (null != number ){
						// Exact numeric equality; for example stored 7 and regEx "7" match, but
						// "7.0" throws from parseInt.
						if (number == Integer.parseInt(regEx)) {
							match = true;
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not integer");
						return false;
					}
					break;
				case LONG:
					Long longNumber = JsonUtils.getLong(key, jsonObj);
					if (null != longNumber ){
						if (longNumber == Long.parseLong(regEx)) {
							match = true;
						}
					} else {
						logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not long");
						return false;
					}
					break;
				default:
					// An array type paired with a plain key ends here without matching.
					ActionLogUtilLogger.getInstance().warn(TAG, "Invalidate operation failed. Invalid type : " + valueType.getTypeName());
					break;
				}
			}

			// success to match
			if (match) {
				// Only this leaf step writes the field, so a hit anywhere in the recursion is
				// recorded even though callers drop the return value.
				this.matched = true;
				return true;
			}
		}
		// center key
		else {
			// An intermediate "[]" key fans out over each array element with the rest of the path.
			if (isArray) {
				// The keys extraction in case of an array
				JSONArray jsonArray = JsonUtils.optJsonArray(key, jsonObj);

				if (null == jsonArray) {
					logMessage("Invalidate operation do not match" + ". Array named \"" + key + "\" is not dictionary array");
					return false;
				}

				// Drops the consumed key once, before the loop, so every element recurses with the
				// same remaining path.
				keysCopy.remove(0);

				// Example: keys ["a","b[]","c"] on {"a":{"b":[{"c":"x"},{"c":"y"}]}} with regEx
				// "y" descends a, tries element 0 (no match), then element 1 (match).
				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject obj = JsonUtils.optJsonObjectAt(i, jsonArray);
					if (null == obj) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Invalidate operation failed. \"" + key + "\" element is not JSONObject");
						// A non-object element stops the scan of this array; earlier elements have
						// already been tried.
						break;
					}
					// recursive
					match = matchValue(obj, keysCopy, valueType, regEx);
					// The first matching element ends the search, since one hit is enough.
					if (match) {
						break;
					}
				}
			} else {
				// The keys extraction in case of a plane
				JSONObject jsonObjChild = JsonUtils.optJsonObject(key, jsonObj);
				// An intermediate plain key must lead to an object; otherwise the path cannot
				// continue.
				if (null != jsonObjChild ) {
					keysCopy.remove(0);
					// recursive
					match = matchValue(jsonObjChild, keysCopy, valueType, regEx);
				} else {
					logMessage("Invalidate operation do not match" + ". \"" + key + "\" is not dictionary");
					return false;
				}
			}
		}
		// Reached with false when a leaf comparison failed or a value type was unsupported.
		return match;
	}

	//    ==[ common operation methods for remove and replace ]=================================================
	private ActionLogValueType toScalarType(ActionLogValueType type) {
		// Maps an array type to its element type, so a path that ends on array elements compares
		// each element as a scalar; scalar types pass through unchanged.
		switch (type) {
			case INTEGER_ARRAY:
				return ActionLogValueType.INTEGER;
			case LONG_ARRAY:
				return ActionLogValueType.LONG;
			case STRING_ARRAY:
				return ActionLogValueType.STRING;
			default:
				return type;
		}
	}

	private void logMessage(String message) {
		// Sends a message at the level chosen by setLogLevel, so mismatch noise can be tuned
		// without touching real errors.
		switch (logLevel) {
			case DEBUG:
				ActionLogUtilLogger.getInstance().debug(TAG, message);
				break;
			case ERROR:
				ActionLogUtilLogger.getInstance().error(TAG, message);
				break;
			case INFO:
				ActionLogUtilLogger.getInstance().info(TAG, message);
				break;
			case VERBOSE:
				ActionLogUtilLogger.getInstance().verbose(TAG, message);
				break;
			case WARN:
				ActionLogUtilLogger.getInstance().warn(TAG, message);
				break;
			// A level without a case here logs nothing.
			default:
				// do nothing
				break;
		}
	}

	//    ==[ remove operation method ]=================================================
	/**
	 * Match selfValue to countValue
	 */
	private boolean matchNode(Object selfValue, List<String> keys, ActionLogValueType type, String countValue) {
		// An absent value, including one from opt on a missing key, is never a match.
		if (null == selfValue) {
			return false;
		}
		// Copied because the first key is removed before recursing and the caller reuses its list
		// for other elements.
		List<String> keysCopy = new ArrayList<String>(keys);
		// An empty path means selfValue itself is compared according to type.
		if (0 == keysCopy.size()) {
			switch (type) {
			case STRING:
				if (JsonUtils.isString(selfValue)) {
					// Whole-string regex match, as in matchValue.
					return Pattern.matches(countValue, (String) selfValue);
				}
				break;
			case INTEGER:
				if (JsonUtils.isInteger(selfValue)) {
					try {
						// Unlike matchValue, a non-numeric countValue is caught below and treated
						// as no match.
						int cooked = Integer.parseInt(countValue);
						return (cooked == (int) selfValue);
					} catch (NumberFormatException e) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. \"" + countValue + "\" is not integer value.");
						return false;
					}
				}
				break;
			case LONG:
				if (JsonUtils.isLong(selfValue)) {
					try {
						long cooked = Long.parseLong(countValue);
						// Stored value is widened through JsonUtils.toLong before comparing, so
						// both sides are long.
						return (cooked == JsonUtils.toLong(selfValue));
					} catch (NumberFormatException e) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. \"" + countValue + "\" is not long value.");
						return false;
					}
				}
				break;
			default:
				// Reached when an array type survives to an empty path, or with any other
				// unsupported type.
				ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. Illegal inner value type(\"" + type.getTypeName() + "\").");
				break;
			}
		} else {
			// A remaining path can only be followed through an object.
			if (!(selfValue instanceof JSONObject)) {
				ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. Illegal inner type.");
				return false;
			}
			JSONObject selfJson = (JSONObject) selfValue;
			String key = keysCopy.get(0);
			// An "[]" key means the node matches if any element of that array matches the rest of
			// the path.
			if (isArrayKey(key)) {
				String arrayKey = stripArraySuffix(key);
				if (!selfJson.has(arrayKey)) {
					return false;
				}
				JSONArray jsonArray = JsonUtils.optJsonArray(arrayKey, selfJson);
				if (null == jsonArray) {
					logMessage("Remove operation do not match" + ". Array named \"" + arrayKey + "\" is not array");
					return false;
				}

				// Descend into the array elements with the remaining keys.
				keysCopy.remove(0);
				// If the array was the last segment, its elements are compared as scalars; for
				// example ["tags[]"] with STRING_ARRAY tests each tag as STRING.
				if (0 == keysCopy.size()) {
					type = toScalarType(type);
				}

				for (int i = 0; i < jsonArray.length(); ++i) {
					try {
						// Returns on the first matching element; a failing element read is logged
						// and skipped rather than ending the scan.
						if (matchNode(jsonArray.get(i), keysCopy, type, countValue)) {
							return true;
						}
					} catch (JSONException e) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Failed to get JSONArray element", e);
					}
				}
			} else {
				keysCopy.remove(0);
				// A plain key descends into its value, which may be an object, array element or
				// scalar depending on the remaining path.
				if (matchNode(selfJson.opt(key), keysCopy, type, countValue)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Remove elements of the array at ancestors whose value at keyPath matches regEx.
	 */
	private void removeValues(JSONObject jsonObj, List<String> ancestors, ActionLogKeyPath keyPath, ActionLogValueType valueType, String regEx) {
		// Follows the ancestor path to an array, then drops each of its elements that matchNode
		// accepts with keyPath's keys.
		boolean isArray = false;
		String key;
		// Copied so that removing the consumed key does not affect sibling elements of a parent
		// array.
		List<String> ancestorsCopy = new ArrayList<String>(ancestors);
		key = ancestorsCopy.get(0);    // first element is next ancestor

		// If key name has "[]" case, key is array type.
		if(isArrayKey(key)){
			key = stripArraySuffix(key);
			isArray = true;
		}

		// A missing ancestor leaves the log unchanged.
		if (!jsonObj.has(key)) {
			// no value
			return;
		}

		// last key
		if (1 == ancestorsCopy.size()) {
			// The last ancestor must name an array whether or not it carries "[]", since removal
			// always deletes array elements.
			JSONArray array = JsonUtils.optJsonArray(key, jsonObj);
			if (null == array) {
				logMessage("Remove operation do not match" + ". Array named \"" + key + "\" is not array");
				return;
			}

			List<String> lastKeys = keyPath.getKeys();
			// With an empty keyPath the elements themselves are compared, so an array type is
			// narrowed to its scalar form.
			if (0 == lastKeys.size()) {
				valueType = toScalarType(valueType);
			}

			// work on a copy so that indices of the original array stay valid
			JSONArray dummyArray;
			try{
				// The copy is made by serialising and re-parsing, so removals from it leave the
				// array being read untouched.
				dummyArray = new JSONArray(array.toString());
			}catch(JSONException e){
				ActionLogUtilLogger.getInstance().warn(TAG, "Failed to create JSONArray");
				return;
			}
			// Going from the end keeps dummyArray's lower indices aligned with the original; for
			// example removing index 3 then 1 from five elements never shifts an index still to be
			// visited.
			for (int i = array.length()-1; i >= 0; --i) {
				try {
					// Example: ancestors ["events"], keyPath ["id"], INTEGER "5" on
					// {"events":[{"id":5},{"id":6}]} removes element 0 and leaves [{"id":6}].
					if (matchNode(array.get(i), lastKeys, valueType, regEx)) {
						// remove the value having matched partial tree
						dummyArray.remove(i);
					}
				} catch (JSONException e) {
					ActionLogUtilLogger.getInstance().warn(TAG, "Failed to get JSONArray element", e);
					// A failed read abandons the whole removal; nothing removed so far is written
					// back.
					return;
				}
			}
			// The lengths differ only if at least one element was removed, so unchanged arrays are
			// not rewritten and modified stays as it was.
			if (dummyArray.length() != array.length()) {
				try {
					// When dummyArray size is not equal to the "getter" array, action log should be modified.
					jsonObj.put(key, dummyArray);
					modified = true;
				} catch (JSONException e) {
					ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. Cannot overwrite \"" + key + "\"");
					return;
				}
			}
		}
		// center key
		else {
			// A plain intermediate ancestor must lead to an object to continue the walk.
			if (!isArray) {
				// The keys extraction in case of a plane
				JSONObject child = JsonUtils.optJsonObject(key, jsonObj);
				if (null != child ) {
					ancestorsCopy.remove(0);
					// recursive
					removeValues(child, ancestorsCopy, keyPath, valueType, regEx);
				} else {
					logMessage("Remove operation do not match" + ". \"" + key + "\" is not dictionary");
					return;
				}
			} else {
				// The keys extraction in case of an array
				JSONArray jsonArray = JsonUtils.optJsonArray(key, jsonObj);
				if (null == jsonArray) {
					logMessage("Remove operation do not match" + ". Array named \"" + key + "\" is not dictionary array");
					return;
				}

				// Removed once before the loop so every element recurses with the same remaining
				// ancestors.
				ancestorsCopy.remove(0);

				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject obj = JsonUtils.optJsonObjectAt(i, jsonArray);
					if (null == obj) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Remove operation failed. \"" + key + "\" element is not JSONObject");
						// Stops at the first non-object element; removals already done in earlier
						// elements stay in place.
						break;
					}
					// recursive
					removeValues(obj, ancestorsCopy, keyPath, valueType, regEx);
				}
			}
		}
	}

	//    ==[ replace operation methods ]=================================================
	/**
	 * Replace the values at the specified keys with replacedValue.
	 */
	private void replaceValues(JSONObject jsonObj, List<String> keys, ActionLogValueType valueType, String replacedValue) {
		boolean isArray = false;
		String key;
		// Copied so the caller's list stays whole while this level removes its key before
		// recursing.
		List<String> keysCopy = new ArrayList<String>(keys);
		key = keysCopy.get(0);	// first element is next ancestor

		// If key name has "[]" case, key is array type.
		if(isArrayKey(key)){
			key = stripArraySuffix(key);
			isArray = true;
		}

		// An absent key means nothing to replace and modified stays false.
		if (!jsonObj.has(key)) {
			// no value
			return;
		}

		// last key
		if (1 == keysCopy.size()) {
			if (isArray) {
				// The value is replaced as an array
				JSONArray array = JsonUtils.optJsonArray(key, jsonObj);
				// The whole array is swapped for a new one of the same length, every slot holding
				// the replacement; for example [1,2,3] with INTEGER_ARRAY "0" becomes [0,0,0].
				JSONArray replaceArray = new JSONArray();
				switch (valueType) {
				case STRING_ARRAY:
					// The existing array must already hold the matching element type, so a string
					// array is never turned into numbers.
					if (JsonUtils.isStringArray(array)) {
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							replaceArray.put(replacedValue);
						}
						try {
							jsonObj.put(key, replaceArray);
						} catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not string array");
						return;
					}
					break;

				case INTEGER_ARRAY:
					if (JsonUtils.isIntegerArray(array)) {
						int replaceIntValue;
						try{
							// The value is parsed before any write, so an unparsable value leaves
							// the original array in place.
							replaceIntValue = Integer.valueOf(replacedValue);
						}catch(NumberFormatException e){
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + replacedValue + "\") is not number");
							return;
						}
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							replaceArray.put(replaceIntValue);
						}
						try {
							jsonObj.put(key, replaceArray);
						} catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						// Set only after the put succeeded.
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not integer array");
						return;
					}
					break;
				case LONG_ARRAY:
					if (JsonUtils.isLongArray(array)) {
						long replaceLongValue;
						try{
							replaceLongValue = Long.valueOf(replacedValue);
						}catch(NumberFormatException e){
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + replacedValue + "\") is not number");
							return;
						}
						for (int listIdx = 0; array.length() > listIdx; ++listIdx) {
							replaceArray.put(replaceLongValue);
						}
						try {
							jsonObj.put(key, replaceArray);
						} catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not long array");
						return;
					}
					break;
				default:
					// A scalar type paired with an "[]" key ends here unchanged.
					ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Invalid type : " + valueType.getTypeName());
					break;
				}
			} else {
				// The value extraction as a scalar
				switch (valueType) {
				case STRING:
					// A scalar is replaced only if the stored value already has the requested
					// type.
					if (JsonUtils.isString(jsonObj.opt(key))) {
						try {
							jsonObj.put(key, replacedValue);
						} catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not string");
						return;
					}
					break;
				case INTEGER:
					if (JsonUtils.isInteger(jsonObj.opt(key))) {
						try {
							// A parse failure is caught below, leaving the stored value as it was.
							jsonObj.put(key, Integer.parseInt(replacedValue));
						}catch(NumberFormatException e){
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + replacedValue + "\") is not number");
							return;
						}catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not integer");
						return;
					}
					break;
				case LONG:
					if (JsonUtils.isLong(jsonObj.opt(key))) {
						try {
							// Same order as the integer case: parse, write, then flag the change.
							jsonObj.put(key, Long.parseLong(replacedValue));
						}catch(NumberFormatException e){
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Value(\"" + replacedValue + "\") is not number");
							return;
						}catch (JSONException e) {
							ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Cannot replace \"" + key + "\"",e);
							return;
						}
						modified = true;
					} else {
						logMessage("Replace operation do not match" + ". \"" + key + "\" is not long");
						return;
					}
					break;
				default:
					// An array type paired with a plain key ends here unchanged.
					ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. Invalid type : " + valueType.getTypeName());
					break;
				}
			}
		}
		// center key
		else {
			// A plain intermediate key must hold an object for the walk to continue.
			if (!isArray) {
				// The keys extraction in case of a plane
				JSONObject child = JsonUtils.optJsonObject(key, jsonObj);
				if (null != child ) {
					keysCopy.remove(0);
					// recursive
					replaceValues(child, keysCopy, valueType, replacedValue);
				} else {
					logMessage("Replace operation do not match" + ". \"" + key + "\"  is not dictionary");
					return;
				}
			} else {
				// The keys extraction in case of an array
				JSONArray jsonArray = JsonUtils.optJsonArray(key, jsonObj);
				if (null == jsonArray) {
					logMessage("Replace operation do not match" + ". Array named \"" + key + "\"  is not dictionary array");
					return;
				}

				// Removed once so every array element is walked with the same remaining path.
				keysCopy.remove(0);

				for (int i = 0; i < jsonArray.length(); ++i) {
					JSONObject obj = JsonUtils.optJsonObjectAt(i, jsonArray);
					if (null == obj) {
						ActionLogUtilLogger.getInstance().warn(TAG, "Replace operation failed. \"" + key + "\" element is not JSONObject");
						// Stops at the first non-object element; earlier elements keep their
						// replacements.
						break;
					}
					// recursive
					replaceValues(obj, keysCopy, valueType, replacedValue);
				}
			}
		}
	}
}
