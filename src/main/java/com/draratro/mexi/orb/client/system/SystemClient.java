package com.draratro.mexi.orb.client.system;

import com.draratro.mexi.orb.client.CallbackProxy;
import com.draratro.mexi.orb.client.NotificationProxy;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.SessionContext;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.GeneralSettingsInfo;
import com.draratro.mexi.webapi.GeneralSettingsTarget;
import com.draratro.mexi.webapi.GeneralSettingsValue;
import com.draratro.mexi.webapi.GetGeneralSettingsCallback;
import com.draratro.mexi.webapi.SetGeneralSettingsCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.mexi.webapi.json.JsonUtil;
import com.draratro.scalar.webapi.service.system.v1_0.ActBluetoothPairingCallback;
import com.draratro.scalar.webapi.service.system.v1_0.AlexaRegistrationStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_0.GetAlexaDeviceInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetAlexaRegistrationStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetBatteryInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetConciergeDataCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetEciaDeviceInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetInterfaceInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetNetworkSettingsCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSWUpdateInfoCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSettingsTreeCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSupportedApplicationStatusListCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetSystemSupportedFeatureCallback;
import com.draratro.scalar.webapi.service.system.v1_0.GetVoiceCommandGuideCallback;
import com.draratro.scalar.webapi.service.system.v1_0.MessageToDisplayHandler;
import com.draratro.scalar.webapi.service.system.v1_0.PowerStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_0.SWUpdateHandler;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaDeviceEncKey;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaInfoNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.AlexaRegistrationStatus;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.BatteryInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.BluetoothDevicePairingInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ClientInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ConciergeData;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ConciergeRequestData;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.EciaDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.InterfaceInformation;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.MessageToDisplayNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkInterface;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.NetworkSettings;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.PowerStatusNotification;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfo;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SWUpdateInfoRequest;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsTree;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsUsage;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SupportedApplicationStatusList;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeature;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SystemSupportedFeatureName;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.VoiceCommandGuide;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.VoiceCommandGuideReq;
import com.draratro.scalar.webapi.service.system.v1_1.GetPowerStatusCallback;
import com.draratro.scalar.webapi.service.system.v1_1.SettingsUpdateHandler;
import com.draratro.scalar.webapi.service.system.v1_1.StorageStatusHandler;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.BluetoothDeviceInfo;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUpdate;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.StorageStatus;
import com.draratro.scalar.webapi.service.system.v1_2.GetStorageListCallback;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageInformation;
import com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageUri;
import com.draratro.scalar.webapi.service.system.v1_3.GetSystemInformationCallback;
import com.draratro.scalar.webapi.service.system.v1_3.common.struct.SystemInformation;

import java.net.URI;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the "system" service. Each public method pairs one remote method name with a version
 * string. The name passed to sendRequest is what reaches the device, not the Java method name. The
 * same remote name can be sent under several versions, each with its own struct package:
 * getSystemInformation under 1.3 to 1.6, and getSettingsTree, getVoiceCommandGuide and
 * setAlexaRegistrationInfo under 1.0 and 1.1. Every request method follows one pattern. It rejects
 * a null callback, builds a positional JSONArray of parameters, and checks the length of the reply
 * array before converting anything.
 */
public class SystemClient extends OrbClient
{ 
	/**
	 * コンストラクタ.
	 * @param url ORB URL.
	 * @param context セッションコンテキスト.
	 */
	public SystemClient(URI url, SessionContext context)
	{
		// Transport and session handling stay in OrbClient. This class only adds method names,
		// versions and JSON conversion.
		super(url, context);
	}

	/**
	 * Starts Bluetooth pairing.
	 * <pre>Version:1.0</pre>
	 * @param callback startBluetoothPairing callback
	 * @return status
	 */
	public Status startBluetoothPairing(final ActBluetoothPairingCallback callback) {
		// Every overload without a timeout passes Integer.MIN_VALUE. How that value is read is
		// decided by sendRequest, so if it ever changes it should change in all of these overloads
		// together.
		return startBluetoothPairingWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Subscribes to notifyAlexaRegistrationStatus at version 1.0. A null handler is passed on as
	 * null instead of being wrapped, so the proxy never holds a null handler. Each notification
	 * object is converted with the AlexaInfoNotification converter before the handler sees it.
	 */
	public void registerAlexaRegistrationStatusHandler(AlexaRegistrationStatusHandler handler) {
		setNotificationHandler("notifyAlexaRegistrationStatus", "1.0", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onAlexaInfoNotification(AlexaInfoNotification.Converter.INSTANCE.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Starts Bluetooth pairing.
	 * <pre>Version:1.0</pre>
	 * @param callback startBluetoothPairing callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status startBluetoothPairingWithTimeout(final ActBluetoothPairingCallback callback, final int timeout) {
		// The callback is the only argument checked. Every reply, success or failure, is delivered
		// through it. The check throws IllegalArgumentException before any parameter is built or
		// any request is sent.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		// The remote method takes no arguments, but an empty parameter array is still sent.
		JSONArray parameters = new JSONArray();
		// The wire name is "actBluetoothPairing", not the Java method name. Renaming this method
		// does not change what the device receives.
		return sendRequest("actBluetoothPairing", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				// A pairing reply must carry exactly one element, the pairing info object. A null
				// reply, an empty one, or one with two or more elements goes to onError with
				// ILLEGAL_RESPONSE. Within this handler the callback gets either the data or the
				// error, never both.
				if (results != null && results.length() == 1) {
					callback.receiveBluetoothPairingInfo(BluetoothDevicePairingInfo.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Registers client information for service.
	 * <pre>Version:1.0</pre>
	 * @param info Array of ClientInfo
	 * @param callback setClientInfo callback
	 * @return status
	 */
	public Status setClientInfo(ClientInfo[] info, final EmptyCallback callback) {
		// Delegates with the same Integer.MIN_VALUE timeout as the other short overloads.
		return setClientInfoWithTimeout(info, callback, Integer.MIN_VALUE);
	}

	/**
	 * Starts software update.
	 * <pre>Version:1.0</pre>
	 * @param callback startSWUpdate callback
	 * @return status
	 */
	public Status startSWUpdate(final EmptyCallback callback) {
		// Delegates to startSWUpdateWithTimeout, which sends the wire name "actSWUpdate".
		return startSWUpdateWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Registers client information for service.
	 * <pre>Version:1.0</pre>
	 * @param info Array of ClientInfo
	 * @param callback setClientInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setClientInfoWithTimeout(ClientInfo[] info, final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The whole ClientInfo array becomes a single positional parameter. The parameters end up
		// shaped as [[info0, info1, ...]], not as one parameter per element.
		JsonUtil.putArray(parameters, JsonUtil.toJsonArray(info, ClientInfo.Converter.INSTANCE));

		return sendRequest("setClientInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				// Set-style methods expect an empty result array, and only an empty reply is
				// reported through onSuccess. A reply that carries any value, even a single one,
				// is treated as ILLEGAL_RESPONSE.
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Starts software update.
	 * <pre>Version:1.0</pre>
	 * @param callback startSWUpdate callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status startSWUpdateWithTimeout(final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The wire name is "actSWUpdate", while the Java name says start.
		return sendRequest("actSWUpdate", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Changes device misc settings.
	 * <pre>Version:1.0</pre>
	 * @param setting The device misc settings requests.
	 * @param callback setDeviceMiscSettings callback
	 * @return status
	 */
	public Status setDeviceMiscSettings(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback) {
		return setDeviceMiscSettingsWithTimeout(setting, callback, Integer.MIN_VALUE);
	}

	/**
	 * Connects a Bluetooth device.
	 * <pre>Version:1.1</pre>
	 * @param device A Bluetooth device
	 * @param callback connectBluetoothDevice callback
	 * @return status
	 */
	public Status connectBluetoothDevice(BluetoothDeviceInfo device, final EmptyCallback callback) {
		return connectBluetoothDeviceWithTimeout(device, callback, Integer.MIN_VALUE);
	}

	/**
	 * Changes device misc settings.
	 * <pre>Version:1.0</pre>
	 * @param setting The device misc settings requests.
	 * @param callback setDeviceMiscSettings callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setDeviceMiscSettingsWithTimeout(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The setting is not checked for null. Whatever the converter returns for it is sent as
		// the only parameter.
		JsonUtil.putObject(parameters, GeneralSettingsValue.Converter.INSTANCE.toJson(setting));

		return sendRequest("setDeviceMiscSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Connects a Bluetooth device.
	 * <pre>Version:1.1</pre>
	 * @param device A Bluetooth device
	 * @param callback connectBluetoothDevice callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status connectBluetoothDeviceWithTimeout(BluetoothDeviceInfo device, final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Structs from the v1_1 package expose their converter as Converter.instance. The v1_0
		// structs and later ones use Converter.INSTANCE. Match the field to the struct's package
		// when editing or copying these lines.
		JsonUtil.putObject(parameters, BluetoothDeviceInfo.Converter.instance.toJson(device));

		// Sent as version 1.1 because BluetoothDeviceInfo comes from the v1_1 package. The version
		// string and the struct package must move together.
		return sendRequest("connectBluetoothDevice", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Subscribes to notifyMessageToDisplay at version 1.0. A null handler is passed through
	 * unwrapped, as in the other register methods.
	 */
	public void registerMessageToDisplayHandler(MessageToDisplayHandler handler) {
		setNotificationHandler("notifyMessageToDisplay", "1.0", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onMessageToDisplay(MessageToDisplayNotification.Converter.INSTANCE.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves Alexa device information.
	 * <pre>Version:1.0</pre>
	 * @param encKey Encrypted key of the device.
	 * @param callback getAlexaDeviceInfo callback
	 * @return status
	 */
	public Status getAlexaDeviceInfo(AlexaDeviceEncKey encKey, GetAlexaDeviceInfoCallback callback) {
		// Delegates with the shared Integer.MIN_VALUE timeout.
		return getAlexaDeviceInfoWithTimeout(encKey, callback, Integer.MIN_VALUE);
	}

	/**
	 * Changes power settings.
	 * <pre>Version:1.0</pre>
	 * @param setting Power settings request.
	 * @param callback setPowerSettings callback
	 * @return status
	 */
	public Status setPowerSettings(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback) {
		return setPowerSettingsWithTimeout(setting, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves Alexa device information.
	 * <pre>Version:1.0</pre>
	 * @param encKey Encrypted key of the device.
	 * @param callback getAlexaDeviceInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getAlexaDeviceInfoWithTimeout(AlexaDeviceEncKey encKey, GetAlexaDeviceInfoCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The encKey is converted as given, including null. The reply must hold one
		// AlexaDeviceInfo object.
		JsonUtil.putObject(parameters, AlexaDeviceEncKey.Converter.INSTANCE.toJson(encKey));

		return sendRequest("getAlexaDeviceInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveAlexaDeviceInfo(AlexaDeviceInfo.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Changes power settings.
	 * <pre>Version:1.0</pre>
	 * @param setting Power settings request.
	 * @param callback setPowerSettings callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setPowerSettingsWithTimeout(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Same request shape as setDeviceMiscSettings and setSleepTimerSettings. Only the remote
		// method name decides which group of settings is changed.
		JsonUtil.putObject(parameters, GeneralSettingsValue.Converter.INSTANCE.toJson(setting));

		return sendRequest("setPowerSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the current registration status of Alexa.
	 * <pre>Version:1.0</pre>
	 * @param callback getAlexaRegistrationStatus callback
	 * @return status
	 */
	public Status getAlexaRegistrationStatus(final GetAlexaRegistrationStatusCallback callback) {
		return getAlexaRegistrationStatusWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Changes power status.
	 * <pre>Version:1.1</pre>
	 * @param status powerStatus request
	 * @param callback setPowerStatus callback
	 * @return status
	 */
	public Status setPowerStatus(PowerStatus status, final EmptyCallback callback) {
		return setPowerStatusWithTimeout(status, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves the current registration status of Alexa.
	 * <pre>Version:1.0</pre>
	 * @param callback getAlexaRegistrationStatus callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getAlexaRegistrationStatusWithTimeout(final GetAlexaRegistrationStatusCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// No arguments are sent. The reply must hold exactly one AlexaRegistrationStatus object.
		return sendRequest("getAlexaRegistrationStatus", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveAlexaRegistrationStatus(AlexaRegistrationStatus.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Changes power status.
	 * <pre>Version:1.1</pre>
	 * @param status powerStatus request
	 * @param callback setPowerStatus callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setPowerStatusWithTimeout(PowerStatus status, final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The v1_1 PowerStatus type serves both this request and the getPowerStatus reply. A
		// change to its converter affects both directions.
		JsonUtil.putObject(parameters, PowerStatus.Converter.instance.toJson(status));

		// Sent as version 1.1 to match the v1_1 PowerStatus struct.
		return sendRequest("setPowerStatus", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves battery information.
	 * <pre>Version:1.0</pre>
	 * @param callback getBatteryInfo callback
	 * @return status
	 */
	public Status getBatteryInfo(final GetBatteryInfoCallback callback) {
		return getBatteryInfoWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Subscribes to notifyPowerStatus at version 1.0. It delivers a PowerStatusNotification, a
	 * different type from the v1_1 PowerStatus returned by getPowerStatus.
	 */
	public void registerPowerStatusHandler(PowerStatusHandler handler) {
		setNotificationHandler("notifyPowerStatus", "1.0", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onPowerStatus(PowerStatusNotification.Converter.INSTANCE.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves battery information.
	 * <pre>Version:1.0</pre>
	 * @param callback getBatteryInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getBatteryInfoWithTimeout(final GetBatteryInfoCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		return sendRequest("getBatteryInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveBatteryInfo(BatteryInfo.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Subscribes to notifySWUpdateInfo at version 1.0. Notifications use the same SWUpdateInfo
	 * converter as the getSWUpdateInfo reply, so both paths hand the caller the same type.
	 */
	public void registerSWUpdateHandler(SWUpdateHandler handler) {
		setNotificationHandler("notifySWUpdateInfo", "1.0", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onSWUpdate(SWUpdateInfo.Converter.INSTANCE.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves concierge data from the service.
	 * <pre>Version:1.0</pre>
	 * @param requestData Request arguments of getConciergeData.
	 * @param callback getConciergeData callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getConciergeData(ConciergeRequestData requestData, GetConciergeDataCallback callback, int timeout) {
		// This method exists only in a form that takes a timeout, so the caller supplies the
		// value. Passing Integer.MIN_VALUE matches what the short overloads elsewhere send.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The request data is converted as given, with no null check.
		JsonUtil.putObject(parameters, ConciergeRequestData.Converter.INSTANCE.toJson(requestData));

		return sendRequest("getConciergeData", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveConciergeData(ConciergeData.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Subscribes to notifySettingsUpdate at version 1.1, using the v1_1 SettingsUpdate converter
	 * and its lowercase instance field.
	 */
	public void registerSettingsUpdateHandler(SettingsUpdateHandler handler) {
		setNotificationHandler("notifySettingsUpdate", "1.1", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onSettingsUpdate(SettingsUpdate.Converter.instance.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves device misc settings.
	 * <pre>Version:1.0</pre>
	 * @param target The information of device misc settings requests.
	 * @param callback getDeviceMiscSettings callback
	 * @return status
	 */
	public Status getDeviceMiscSettings(GeneralSettingsTarget target, GetGeneralSettingsCallback callback) {
		return getDeviceMiscSettingsWithTimeout(target, callback, Integer.MIN_VALUE);
	}

	/**
	 * Configures sleep timer settings.
	 * <pre>Version:1.0</pre>
	 * @param setting Sleep timer settings request.
	 * @param callback setSleepTimerSettings callback
	 * @return status
		 */
	public Status setSleepTimerSettings(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback) {
		return setSleepTimerSettingsWithTimeout(setting, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves device misc settings.
	 * <pre>Version:1.0</pre>
	 * @param target The information of device misc settings requests.
	 * @param callback getDeviceMiscSettings callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getDeviceMiscSettingsWithTimeout(GeneralSettingsTarget target, GetGeneralSettingsCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

		return sendRequest("getDeviceMiscSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// The single result element must itself be a JSON array. It is converted
					// element by element into GeneralSettingsInfo.
					List<GeneralSettingsInfo> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							GeneralSettingsInfo.Converter.INSTANCE);
					// If JsonUtil.toList returns null, the callback receives null rather than an
					// empty array, so onGeneralSettings has to accept a null argument. The target
					// array is presized from list.size(). For example, a list of 3 yields a
					// GeneralSettingsInfo[3] filled in place.
					GeneralSettingsInfo[] out = (list == null ? null : list.toArray(new GeneralSettingsInfo[list
							.size()]));

					callback.onGeneralSettings(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Configures sleep timer settings.
	 * <pre>Version:1.0</pre>
	 * @param setting Sleep timer settings request.
	 * @param callback setSleepTimerSettings callback
	 * @param timeout request timeout
	 * @return status
		 */
	public Status setSleepTimerSettingsWithTimeout(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Same GeneralSettingsValue shape as the power and misc setters. It is sent under the name
		// "setSleepTimerSettings".
		JsonUtil.putObject(parameters, GeneralSettingsValue.Converter.INSTANCE.toJson(setting));

		return sendRequest("setSleepTimerSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves ECIA device information.
	 * <pre>Version:1.0</pre>
	 * @param callback getEciaDeviceInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getEciaDeviceInfo(final GetEciaDeviceInfoCallback callback, final int timeout) {
		// Only a form with a timeout exists here. The caller chooses the value.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		return sendRequest("getEciaDeviceInfo", parameters, "1.0", new CallbackProxy(callback){
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// The reply must hold exactly one EciaDeviceInfo object.
					callback.receiveEciaDeviceInfo(EciaDeviceInfo.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

 

	/**
	 * notifyStorageStatus is registered here at version 1.1 and again in
	 * registerStorageStatusHandlerV12 at version 1.2, each with its own StorageStatus type. How
	 * the two registrations interact is decided by setNotificationHandler.
	 */
	public void registerStorageStatusHandler(StorageStatusHandler handler) {
		setNotificationHandler("notifyStorageStatus", "1.1", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onStorageStatus(StorageStatus.Converter.instance.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves the network information.
	 * <pre>Version:1.0</pre>
	 * @param callback getInterfaceInformation callback
	 * @return status
	 */
	public Status getInterfaceInformation(GetInterfaceInformationCallback callback) {
		// Delegates with the shared Integer.MIN_VALUE timeout.
		return getInterfaceInformationWithTimeout(callback, Integer.MIN_VALUE);
	}

 

	/**
	 * Uses fully qualified v1_2 types because the imported StorageStatusHandler and StorageStatus
	 * are the v1_1 ones. The v1_2 struct uses Converter.INSTANCE, not instance.
	 */
	public void registerStorageStatusHandlerV12(com.draratro.scalar.webapi.service.system.v1_2.StorageStatusHandler handler) {
		setNotificationHandler("notifyStorageStatus", "1.2", (handler != null ? new NotificationProxy() {
			@Override
			public void handleNotification(JSONObject notification) {
				handler.onStorageStatus(com.draratro.scalar.webapi.service.system.v1_2.common.struct.StorageStatus.Converter.INSTANCE.fromJson(notification));
			}
		} : null));
	}

	/**
	 * Retrieves the network information.
	 * <pre>Version:1.0</pre>
	 * @param callback getInterfaceInformation callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getInterfaceInformationWithTimeout(final GetInterfaceInformationCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		return sendRequest("getInterfaceInformation", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// The reply must hold exactly one InterfaceInformation object. Nothing is sent
					// as input.
					callback.receiveInterfaceInformation(InterfaceInformation.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Changes wuTangInfo status.
	 * <pre>Version:1.0</pre>
	 * @param setting Target wuTangInfo type request.
	 * @param callback setWuTangInfo callback
	 * @return status
	 */
	public Status setWuTangInfo(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback) {
		return setWuTangInfoWithTimeout(setting, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves the network settings.
	 * <pre>Version:1.0</pre>
	 * @param queryInterface The Query of network information.
	 * @param callback getNetworkSettings callback
	 * @return status
		 */
	public Status getNetworkSettings(NetworkInterface queryInterface, GetNetworkSettingsCallback callback) {
		return getNetworkSettingsWithTimeout(queryInterface, callback, Integer.MIN_VALUE);
	}

	/**
	 * Changes wuTangInfo status.
	 * <pre>Version:1.0</pre>
	 * @param setting Target wuTangInfo type request.
	 * @param callback setWuTangInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setWuTangInfoWithTimeout(GeneralSettingsValue setting, final SetGeneralSettingsCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Same request shape as the other GeneralSettingsValue setters. Only the wire name
		// "setWuTangInfo" differs.
		JsonUtil.putObject(parameters, GeneralSettingsValue.Converter.INSTANCE.toJson(setting));

		return sendRequest("setWuTangInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the network settings.
	 * <pre>Version:1.0</pre>
	 * @param queryInterface The Query of network information.
	 * @param callback getNetworkSettings callback
	 * @param timeout request timeout
	 * @return status
		 */
	public Status getNetworkSettingsWithTimeout(NetworkInterface queryInterface, GetNetworkSettingsCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The query interface is converted as given, with no null check.
		JsonUtil.putObject(parameters, NetworkInterface.Converter.INSTANCE.toJson(queryInterface));

		return sendRequest("getNetworkSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// The single result element must be an array of NetworkSettings.
					List<NetworkSettings> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							NetworkSettings.Converter.INSTANCE);
					// A null list from JsonUtil.toList reaches receiveNetworkSettings as null, not
					// as an empty array.
					NetworkSettings[] out = (list == null ? null : list.toArray(new NetworkSettings[list
							.size()]));

					callback.receiveNetworkSettings(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Unregister Alexa device.
	 * <pre>Version:1.0</pre>
	 * @param callback unregistAlexaDevice callback
	 * @return status
	 */
	public Status unregistAlexaDevice(final EmptyCallback callback) {
		return unregistAlexaDeviceWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves power settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of power settings requests.
	 * @param callback getPowerSettings callback
	 * @return status
	 */
	public Status getPowerSettings(GeneralSettingsTarget target, GetGeneralSettingsCallback callback) {
		return getPowerSettingsWithTimeout(target, callback, Integer.MIN_VALUE);
	}

	/**
	 * Unregister Alexa device.
	 * <pre>Version:1.0</pre>
	 * @param callback unregistAlexaDevice callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status unregistAlexaDeviceWithTimeout(final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The wire name must stay spelled "unregistAlexaDevice" as written. Matching it is exact.
		return sendRequest("unregistAlexaDevice", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				// Success is reported only for an empty reply, as with the other set and act
				// methods.
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves power settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of power settings requests.
	 * @param callback getPowerSettings callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getPowerSettingsWithTimeout(GeneralSettingsTarget target, GetGeneralSettingsCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

		return sendRequest("getPowerSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// Same list handling as getDeviceMiscSettings. The callback may receive null
					// when the list conversion yields null.
					List<GeneralSettingsInfo> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							GeneralSettingsInfo.Converter.INSTANCE);
					GeneralSettingsInfo[] out = (list == null ? null : list.toArray(new GeneralSettingsInfo[list
							.size()]));

					callback.onGeneralSettings(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves current power status.
	 * <pre>Version:1.1</pre>
	 * @param callback getPowerStatus callback
	 * @return status
	 */
	public Status getPowerStatus(final GetPowerStatusCallback callback) {
		return getPowerStatusWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves current power status.
	 * <pre>Version:1.1</pre>
	 * @param callback getPowerStatus callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getPowerStatusWithTimeout(final GetPowerStatusCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Sent as version 1.1. The reply object is read with the v1_1 PowerStatus converter, the
		// same one setPowerStatus uses for its request.
		return sendRequest("getPowerStatus", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.onPowerStatus(PowerStatus.Converter.instance.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves software update information.
	 * <pre>Version:1.0</pre>
	 * @param infoRequest Request arguments of getSWUpdateInfo.
	 * @param callback getSWUpdateInfo callback
	 * @return status
	 */
	public Status getSWUpdateInfo(SWUpdateInfoRequest infoRequest, GetSWUpdateInfoCallback callback) {
		return getSWUpdateInfoWithTimeout(infoRequest, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves software update information.
	 * <pre>Version:1.0</pre>
	 * @param infoRequest Request arguments of getSWUpdateInfo.
	 * @param callback getSWUpdateInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSWUpdateInfoWithTimeout(SWUpdateInfoRequest infoRequest, GetSWUpdateInfoCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The request is converted as given. The reply is a single SWUpdateInfo object, the same
		// type notifySWUpdateInfo delivers.
		JsonUtil.putObject(parameters, SWUpdateInfoRequest.Converter.INSTANCE.toJson(infoRequest));

		return sendRequest("getSWUpdateInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveSWUpdateInfo(SWUpdateInfo.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the tree of system setting items.
	 * <pre>Version:1.0</pre>
	 * @param target Defines the settings to be retrieved.
	 * @param callback getSettingsTree callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSettingsTree(SettingsUsage target, GetSettingsTreeCallback callback, int timeout) {
		// Only a form with a timeout exists here. The caller chooses the value.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, SettingsUsage.Converter.INSTANCE.toJson(target));

		return sendRequest("getSettingsTree", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// Version 1.0 of getSettingsTree replies with an array of SettingsTree inside
					// the single result element.
					List<SettingsTree> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							SettingsTree.Converter.INSTANCE);
					// A null list becomes a null array for receiveSettingsTree.
					SettingsTree[] out = (list == null ? null : list.toArray(new SettingsTree[list
							.size()]));

					callback.receiveSettingsTree(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the tree of system setting items.
	 * <pre>Version:1.1</pre>
	 * @param target Defines the settings to be retrieved.
	 * @param callback getSettingsTree callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSettingsTreeV11(com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUsage target, com.draratro.scalar.webapi.service.system.v1_1.GetSettingsTreeCallback callback, int timeout) {
		// This is the version 1.1 form of the same remote method. Its types are fully qualified
		// because the imported SettingsUsage and GetSettingsTreeCallback belong to v1_0.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsUsage.Converter.instance.toJson(target));

		return sendRequest("getSettingsTree", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// Version 1.1 replies with a single SettingsTree object rather than an array.
					// It is read with getObject and passed to onSettingsTree.
					callback.onSettingsTree(com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTree.Converter.instance.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves information on sleep timer settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of sleep timer settings requests.
	 * @param callback getSleepTimerSettings callback
	 * @return status
	 */
	public Status getSleepTimerSettings(GeneralSettingsTarget target, GetGeneralSettingsCallback callback) {
		return getSleepTimerSettingsWithTimeout(target, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves information on sleep timer settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of sleep timer settings requests.
	 * @param callback getSleepTimerSettings callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSleepTimerSettingsWithTimeout(GeneralSettingsTarget target, GetGeneralSettingsCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

		return sendRequest("getSleepTimerSettings", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				// Same list handling as the other GeneralSettingsInfo getters. Only the remote
				// method name differs.
				if (results != null && results.length() == 1) {
					List<GeneralSettingsInfo> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							GeneralSettingsInfo.Converter.INSTANCE);
					GeneralSettingsInfo[] out = (list == null ? null : list.toArray(new GeneralSettingsInfo[list
							.size()]));

					callback.onGeneralSettings(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the list of storages.
	 * <pre>Version:1.2</pre>
	 * @param parameter The storage URI parameter of getStorageList.
	 * @param callback getStorageList callback
	 * @return status
	 */
	public Status getStorageList(StorageUri parameter, GetStorageListCallback callback) {
		return getStorageListWithTimeout(parameter, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves the list of storages.
	 * <pre>Version:1.2</pre>
	 * @param parameter The storage URI parameter of getStorageList.
	 * @param callback getStorageList callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getStorageListWithTimeout(StorageUri parameter, GetStorageListCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The storage URI is converted as given.
		JsonUtil.putObject(parameters, StorageUri.Converter.INSTANCE.toJson(parameter));

		// Sent as version 1.2 to match the v1_2 StorageUri and StorageInformation structs.
		return sendRequest("getStorageList", parameters, "1.2", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					List<StorageInformation> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							StorageInformation.Converter.INSTANCE);
					// A null list reaches onStorageList as null.
					StorageInformation[] out = (list == null ? null : list.toArray(new StorageInformation[list
							.size()]));

					callback.onStorageList(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the supported application status list.
	 * <pre>Version:1.0</pre>
	 * @param callback getSupportedApplicationStatusList callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSupportedApplicationStatusList(final GetSupportedApplicationStatusListCallback callback, final int timeout) {
		// Only a form with a timeout exists here. The caller chooses the value.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		return sendRequest("getSupportedApplicationStatusList", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					List<SupportedApplicationStatusList> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							SupportedApplicationStatusList.Converter.INSTANCE);
					// A null list reaches receiveSupportedApplicationStatusList as null.
					SupportedApplicationStatusList[] out = (list == null ? null : list.toArray(new SupportedApplicationStatusList[list
							.size()]));

					callback.receiveSupportedApplicationStatusList(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.3</pre>
	 * @param callback getSystemInformation callback
	 * @return status
	 */
	public Status getSystemInformation(GetSystemInformationCallback callback) {
		return getSystemInformationWithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.3</pre>
	 * @param callback getSystemInformation callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSystemInformationWithTimeout(GetSystemInformationCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Version 1.3 of getSystemInformation. The reply is read with the v1_3 SystemInformation
		// converter imported above.
		return sendRequest("getSystemInformation", parameters, "1.3", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.onSystemInformation(SystemInformation.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.4</pre>
	 * @param callback getSystemInformation callback
	 * @return status
	 */
	public Status getSystemInformationV14(com.draratro.scalar.webapi.service.system.v1_4.GetSystemInformationCallback callback) {
		// Delegates with the shared Integer.MIN_VALUE timeout.
		return getSystemInformationV14WithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.4</pre>
	 * @param callback getSystemInformation callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSystemInformationV14WithTimeout(com.draratro.scalar.webapi.service.system.v1_4.GetSystemInformationCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Same remote method as the 1.3 form. Only the version string and the struct package of
		// the reply change, and both must stay in step.
		return sendRequest("getSystemInformation", parameters, "1.4", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.onSystemInformation(com.draratro.scalar.webapi.service.system.v1_4.common.struct.SystemInformation.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.5</pre>
	 * @param callback getSystemInformation callback
	 * @return status
	 */
	public Status getSystemInformationV15(com.draratro.scalar.webapi.service.system.v1_5.GetSystemInformationCallback callback) {
		return getSystemInformationV15WithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.5</pre>
	 * @param callback getSystemInformation callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSystemInformationV15WithTimeout(com.draratro.scalar.webapi.service.system.v1_5.GetSystemInformationCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Version 1.5 form. The version string must match the v1_5 struct used to read the reply.
		return sendRequest("getSystemInformation", parameters, "1.5", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.onSystemInformation(com.draratro.scalar.webapi.service.system.v1_5.common.struct.SystemInformation.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.6</pre>
	 * @param callback getSystemInformation callback
	 * @return status
	 */
	public Status getSystemInformationV16(com.draratro.scalar.webapi.service.system.v1_6.GetSystemInformationCallback callback) {
		return getSystemInformationV16WithTimeout(callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves system information of the device.
	 * <pre>Version:1.6</pre>
	 * @param callback getSystemInformation callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSystemInformationV16WithTimeout(com.draratro.scalar.webapi.service.system.v1_6.GetSystemInformationCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// Version 1.6 form. The version string must match the v1_6 struct used to read the reply.
		return sendRequest("getSystemInformation", parameters, "1.6", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.onSystemInformation(com.draratro.scalar.webapi.service.system.v1_6.common.struct.SystemInformation.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves the supported system features.
	 * <pre>Version:1.0</pre>
	 * @param target System Supported Feature Name
	 * @param callback getSystemSupportedFeature callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getSystemSupportedFeature(SystemSupportedFeatureName target, GetSystemSupportedFeatureCallback callback, int timeout) {
		// Only a form with a timeout exists here. The caller chooses the value.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, SystemSupportedFeatureName.Converter.INSTANCE.toJson(target));

		return sendRequest("getSystemSupportedFeature", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					List<SystemSupportedFeature> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							SystemSupportedFeature.Converter.INSTANCE);
					// A null list reaches receiveSystemSupportedFeature as null.
					SystemSupportedFeature[] out = (list == null ? null : list.toArray(new SystemSupportedFeature[list
							.size()]));

					callback.receiveSystemSupportedFeature(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves Voice Command Guide Data.
	 * <pre>Version:1.0</pre>
	 * @param params The setting parameters of getVoiceCommandGuide request.
	 * @param callback getVoiceCommandGuide callback
	 * @return status
	 */
	public Status getVoiceCommandGuide(VoiceCommandGuideReq params, GetVoiceCommandGuideCallback callback) {
		return getVoiceCommandGuideWithTimeout(params, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves Voice Command Guide Data.
	 * <pre>Version:1.0</pre>
	 * @param params The setting parameters of getVoiceCommandGuide request.
	 * @param callback getVoiceCommandGuide callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getVoiceCommandGuideWithTimeout(VoiceCommandGuideReq params, GetVoiceCommandGuideCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The request parameters are converted as given. The reply is one VoiceCommandGuide
		// object.
		JsonUtil.putObject(parameters, VoiceCommandGuideReq.Converter.INSTANCE.toJson(params));

		return sendRequest("getVoiceCommandGuide", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					callback.receiveVoiceCommandGuide(VoiceCommandGuide.Converter.INSTANCE.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves Voice Command Guide Data.
	 * <pre>Version:1.1</pre>
	 * @param params The setting parameters of getVoiceCommandGuide request.
	 * @param callback getVoiceCommandGuide callback
	 * @return status
	 */
	public Status getVoiceCommandGuideV11(com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuideReq params, com.draratro.scalar.webapi.service.system.v1_1.GetVoiceCommandGuideCallback callback) {
		return getVoiceCommandGuideV11WithTimeout(params, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves Voice Command Guide Data.
	 * <pre>Version:1.1</pre>
	 * @param params The setting parameters of getVoiceCommandGuide request.
	 * @param callback getVoiceCommandGuide callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getVoiceCommandGuideV11WithTimeout(com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuideReq params, com.draratro.scalar.webapi.service.system.v1_1.GetVoiceCommandGuideCallback callback, int timeout) {
		// The version 1.1 types are fully qualified because the imported VoiceCommandGuideReq and
		// callback are the v1_0 ones.
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuideReq.Converter.instance.toJson(params));

		return sendRequest("getVoiceCommandGuide", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 1) {
					// The v1_1 callback is invoked through onVoiceCommandGuide, where the v1_0
					// callback uses receiveVoiceCommandGuide.
					callback.onVoiceCommandGuide(com.draratro.scalar.webapi.service.system.v1_1.common.struct.VoiceCommandGuide.Converter.instance.fromJson(JsonUtil.getObject(results, 0)));
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Retrieves information on wuTangInfo settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of wuTangInfo settings requests.
	 * @param callback getWuTangInfo callback
	 * @return status
	 */
	public Status getWuTangInfo(GeneralSettingsTarget target, GetGeneralSettingsCallback callback) {
		return getWuTangInfoWithTimeout(target, callback, Integer.MIN_VALUE);
	}

	/**
	 * Retrieves information on wuTangInfo settings of a device.
	 * <pre>Version:1.0</pre>
	 * @param target The information of wuTangInfo settings requests.
	 * @param callback getWuTangInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status getWuTangInfoWithTimeout(GeneralSettingsTarget target, GetGeneralSettingsCallback callback, int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		JsonUtil.putObject(parameters, GeneralSettingsTarget.Converter.INSTANCE.toJson(target));

		return sendRequest("getWuTangInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				// Same list handling as the other GeneralSettingsInfo getters, sent under
				// "getWuTangInfo".
				if (results != null && results.length() == 1) {
					List<GeneralSettingsInfo> list = JsonUtil.toList(JsonUtil.getArray(results, 0),
							GeneralSettingsInfo.Converter.INSTANCE);
					GeneralSettingsInfo[] out = (list == null ? null : list.toArray(new GeneralSettingsInfo[list
							.size()]));

					callback.onGeneralSettings(out);
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Sets Alexa registration information.
	 * <pre>Version:1.0</pre>
	 * @param info AlexaRegistrationInfo JSON Object
	 * @param callback setAlexaRegistrationInfo callback
	 * @return status
	 */
	public Status setAlexaRegistrationInfo(AlexaRegistrationInfo info, final EmptyCallback callback) {
		return setAlexaRegistrationInfoWithTimeout(info, callback, Integer.MIN_VALUE);
	}

	/**
	 * Sets Alexa registration information.
	 * <pre>Version:1.0</pre>
	 * @param info AlexaRegistrationInfo JSON Object
	 * @param callback setAlexaRegistrationInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setAlexaRegistrationInfoWithTimeout(AlexaRegistrationInfo info, final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The v1_0 AlexaRegistrationInfo is converted as given. Success requires an empty reply.
		JsonUtil.putObject(parameters, AlexaRegistrationInfo.Converter.INSTANCE.toJson(info));

		return sendRequest("setAlexaRegistrationInfo", parameters, "1.0", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}

	/**
	 * Sets Alexa registration information.
	 * <pre>Version:1.1</pre>
	 * @param info AlexaRegistrationInfo JSON Object
	 * @param callback setAlexaRegistrationInfo callback
	 * @return status
	 */
	public Status setAlexaRegistrationInfoV11(com.draratro.scalar.webapi.service.system.v1_1.common.struct.AlexaRegistrationInfo info, final EmptyCallback callback) {
		return setAlexaRegistrationInfoV11WithTimeout(info, callback, Integer.MIN_VALUE);
	}

	/**
	 * Sets Alexa registration information.
	 * <pre>Version:1.1</pre>
	 * @param info AlexaRegistrationInfo JSON Object
	 * @param callback setAlexaRegistrationInfo callback
	 * @param timeout request timeout
	 * @return status
	 */
	public Status setAlexaRegistrationInfoV11WithTimeout(com.draratro.scalar.webapi.service.system.v1_1.common.struct.AlexaRegistrationInfo info, final EmptyCallback callback, final int timeout) {
		if (callback == null) {
			throw new IllegalArgumentException("required parameter is not set.");
		}

		JSONArray parameters = new JSONArray();
		// The v1_1 AlexaRegistrationInfo uses Converter.instance. It is sent under version 1.1
		// with the same empty-reply rule for success.
		JsonUtil.putObject(parameters, com.draratro.scalar.webapi.service.system.v1_1.common.struct.AlexaRegistrationInfo.Converter.instance.toJson(info));

		return sendRequest("setAlexaRegistrationInfo", parameters, "1.1", new CallbackProxy(callback) {
			@Override
			public void handleEvent(JSONArray results) {
				if (results != null && results.length() == 0) {
					callback.onSuccess();
				} else {
					callback.onError(Status.ILLEGAL_RESPONSE.toInt(), "Invalid length or null");
				}
			}
		}, timeout);
	}
}
