/*
 * Builds and submits structured action-log records. Each public log method assembles an action
 * object, an optional Contents list and a fixed function-name string, then passes them to one
 * private ActionLoggerV13 subclass. That inner logger checks application info and builds a service
 * info from the serial, client id and screen ids. It then adds remote-device, multi-room-group,
 * multi-channel-group or service-name fields and submits the record. Common info, ad id info and
 * screen ids are shared state, read when each record is built, so they should be set before
 * logging. Local checks return fixed non-zero int codes; otherwise the submit result is returned.
 */
package com.draratro.csx.enclave.client.util.actionlog.songpal;

import com.draratro.csx.bda.format.actionlog.Contents;
import com.draratro.csx.bda.format.actionlog.NetworkType;
import com.draratro.csx.bda.format.actionlog.content.EventContent;
import com.draratro.csx.bda.format.actionlog.content.SettingContent;
import com.draratro.csx.bda.format.actionlog.songpal.ActionLog;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalClick;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalConfigureSetting;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalConnect;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalConnectGroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalConnected;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalConnectedGroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalDiscover;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalDisplayMusicMeta;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalGroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalGrouped;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalLaunch;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalLaunchOtherApplication;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalNotifyEvent;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalNumberOfFiles;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalOccurErrorInfo;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalPlayContent;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalPlayGroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalPlayerStatusChanging;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalPlayerStatusObtained;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalPlayerStatusReceived;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalRegroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalReportMDC;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalSelect;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalSelectGroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalServiceInfo;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalSoundSettingChanging;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalSoundSettingObtained;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalSoundSettingReceived;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalStartApplication;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalStopApplication;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalTerminate;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalTrackChanged;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalUngroup;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalUngrouped;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalUpdateApplicationInfo;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalUse;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalViewScreen;
import com.draratro.csx.bda.format.actionlog.songpal.SongPalVoiceSearch;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalClickAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConfigureAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectGroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectedAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalConnectedGroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalDiscoverAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalDisplayAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalGroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalGroupedAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalLaunchOtherApplicationAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalNotifyAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalOccurAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalPlayGroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalRegroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalReportAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalStopAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalTerminateAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUngroupAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUngroupedAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUpdateAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalUseAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalViewAction;
import com.draratro.csx.bda.format.actionlog.songpal.action.SongPalVoiceSearchAction;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalApplicationInfoContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalApplicationInfoContentInfo;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalErrorInfoContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalErrorInfoContentInfo;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalEventContentInfo;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMDCContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMDCContentInfo;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMusicMetaContent;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalMusicMetaContentInfo;
import com.draratro.csx.bda.format.actionlog.songpal.content.SongPalSettingContentInfo;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidateException;
import com.draratro.csx.bda.format.actionlog.validator.ActionLogValidator;
import com.draratro.csx.enclave.client.IEnclaveWrapperNg;
import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.util.actionlog.ActionLoggerV13;
import com.draratro.csx.enclave.client.util.actionlog.AdIdInfo;
import com.draratro.csx.enclave.client.util.actionlog.Util;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.LaunchAnotherAppAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.NumberOfFilesAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.PlayerStatusChangingAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.PlayerStatusObtainedAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.PlayerStatusReceivedAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.PlayingMusicMetaAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SelectFunctionAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SelectThisMobileAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SelectViewPartAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.ShowScreenAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SoundSettingChangingAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SoundSettingObtainedAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.SoundSettingReceivedAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.action.TrackChangedAction;
import com.draratro.csx.enclave.client.util.actionlog.songpal.content.MusicMetaContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SongPalActionLogger {

	/**
	 * Tag used for every console log call in this class, including those made from the inner
	 * logger and the static truncate helper.
	 */
	private static final String TAG = SongPalActionLogger.class.getSimpleName();

	/**
	 * The single inner logger behind every public method. Its setters and its two submit paths are
	 * synchronized on this instance, so concurrent callers cannot interleave a setter with the
	 * building of a record.
	 */
	private final ActionLogger actionLogger = new ActionLogger();

	/**
	 * Holds the shared per-client state and supplies the identity getters that ActionLoggerV13
	 * calls. logWithDevice and logWithService both follow the same order: application check,
	 * service info from the serial, extra fields, then submitLog.
	 */
	private class ActionLogger extends ActionLoggerV13 {

		/**
		 * software, softwareVersion, hardType and clientId are always replaced together by
		 * setCommonInfo, and all four become null when it receives null.
		 */
		private String software = null;

		private String softwareVersion = null;

		private String hardType = null;

		/**
		 * adId and adOptStatus come from setAdIdInfo and are cleared together when it receives
		 * null.
		 */
		private String adId = null;

		private Boolean adOptStatus = null;

		private String clientId = null;

		/**
		 * Screen ids are stored by setScreenIds and copied into every service info built
		 * afterwards, so they describe the screen current at log time, not at event time.
		 */
		private String curScreenId = null;

		private String preScreenId = null;

		/**
		 * No network type is reported for any record from this logger.
		 */
		@Override
		protected NetworkType getNetworkType() {
			return null;
		}

		/**
		 * Fixed service id and version; unlike the other identity values they do not depend on any
		 * setter.
		 */
		@Override
		protected String getServiceId() {
			return "SongPal";
		}

		@Override
		protected String getServiceVersion() {
			return "1.3";
		}

		/**
		 * Returns null until setCommonInfo has stored a validated CommonInfo.
		 */
		@Override
		protected String getHardType() {
			return hardType;
		}

		@Override
		protected String getSoftware() {
			return software;
		}

		@Override
		protected String getSoftwareVersion() {
			return softwareVersion;
		}

		/**
		 * Fixed application id string, constant for every record.
		 */
		@Override
		protected String getApplicationId() {
			return "000000000000009E";
		}

		/**
		 * Returns null until setAdIdInfo has stored a validated AdIdInfo.
		 */
		@Override
		protected String getAdId() {
			return adId;
		}

		@Override
		protected Boolean getIsAdIdOptIn() {
			return adOptStatus;
		}

		/**
		 * Submits a record tied to a remote device, a multi group or neither. allowEmptyMultiGroup
		 * does two jobs: it permits both remoteDevice and multiGroup to be null, and it permits a
		 * group whose isEmpty() is true. Callers pass true for app-level events such as launch or
		 * terminate and false for device events. Synchronized so the shared fields read by
		 * buildServiceInfo form one consistent snapshot.
		 */
		private synchronized int logWithDevice(ActionLog<?, ?> actionLog, String name, RemoteDeviceInfo remoteDevice,
				IMultiGroupInfo multiGroup, boolean allowEmptyMultiGroup) {
			// One-slot array handed to checkApplicationInfo. On a zero result buildServiceInfo
			// reads slot 0 for the serial, and the same array then goes to submitLog.
			JSONObject[] jObjects = new JSONObject[1];
			int ret = checkApplicationInfo(jObjects);
			// Any non-zero result from the application check is returned as is; nothing is built
			// or submitted.
			if (ret != 0) {
				return ret;
			}

			SongPalServiceInfo serviceInfo = buildServiceInfo(name, jObjects);
			// A null service info means readSerial found no usable serial. This code differs from
			// the validation code used for bad input elsewhere in the class.
			if (serviceInfo == null) {
				ret = 201392391;
				return ret;
			}

			// Which branch runs depends on which of the two arguments is non-null. When both are
			// non-null no branch matches, so the record is submitted with only the base
			// service-info fields.
			if (remoteDevice != null && multiGroup == null) {

				fillRemoteDevice(serviceInfo, remoteDevice);

			} else if (remoteDevice == null && multiGroup != null) {

				// Only the two concrete group classes add fields. Any other IMultiGroupInfo leaves
				// ret at zero, and the record goes out with the base fields.
				if (multiGroup instanceof MultiRoomGroupInfo) {
					MultiRoomGroupInfo group = (MultiRoomGroupInfo) multiGroup;
					ret = fillMultiRoomGroup(serviceInfo, group, allowEmptyMultiGroup);
				} else if (multiGroup instanceof MultiChannelGroupInfo) {
					MultiChannelGroupInfo group = (MultiChannelGroupInfo) multiGroup;
					ret = fillMultiChannelGroup(serviceInfo, group, allowEmptyMultiGroup);
				}
				// A failed group fill, such as an empty group or an invalid device, stops here and
				// actionLog is never submitted.
				if (ret != 0) {
					return ret;
				}
			} else if (remoteDevice == null && multiGroup == null) {
				// Both null is accepted only for allowEmptyMultiGroup true. For example,
				// logSelectDevice(null) passes false and returns the validation code, while
				// logLaunch passes true and submits.
				if (!allowEmptyMultiGroup) {
					ret = 201392389;
					Log.e(TAG, "validation error (Both remoteDevice and MultiGroupInfo is null)");
					return ret;
				}
			}

			// actionLog.b receives serviceInfo only after every check above has passed, so a
			// rejected call does not reach this line.
			actionLog.b(serviceInfo);
			// Whatever submitLog returns becomes the result of the logging call.
			ret = super.submitLog(actionLog, jObjects);
			return ret;
		}

		/**
		 * Submit path for records that carry a caller-built action plus an optional service name
		 * instead of device or group data. A null service still submits, with only the base
		 * fields.
		 */
		private synchronized int logWithService(ActionLog<?, ?> actionLog, String name, ServiceInfo service) {
			JSONObject[] jObjects = new JSONObject[1];
			int ret = checkApplicationInfo(jObjects);
			if (ret != 0) {
				return ret;
			}

			SongPalServiceInfo serviceInfo = buildServiceInfo(name, jObjects);
			if (serviceInfo == null) {
				ret = 201392391;
				return ret;
			}

			fillServiceInfo(serviceInfo, service);

			actionLog.b(serviceInfo);
			ret = super.submitLog(actionLog, jObjects);
			return ret;
		}

		/**
		 * Stores both ids unchecked; the outer setScreenIds enforces their length limits before
		 * calling this.
		 */
		public synchronized void setScreenIds(String curScreenId, String preScreenId) {
			this.curScreenId = curScreenId;
			this.preScreenId = preScreenId;
		}

		/**
		 * Validates a non-null AdIdInfo before storing anything. A validation failure returns the
		 * error code and keeps the previous ad id. Null clears both the ad id and the opt-in flag.
		 */
		public synchronized int setAdIdInfo(AdIdInfo adIdInfo) {
			int ret = 0;
			if (adIdInfo != null) {
				try {
					ActionLogValidator.validate(adIdInfo);
				} catch (ActionLogValidateException e) {
					ret = 201392389;
					Log.e(TAG, "validation error (AdIdInfo)");
					Log.b(TAG, "validation error : " + e.getMessage());
					return ret;
				}

				final AdIdInfo.AdOptStatus optStatus = adIdInfo.getOptStatus();
				if (optStatus != null) {
					this.adOptStatus = optStatus.getOptIn();
				}

				// The ad id is stored whether or not an opt status was present.
				this.adId = adIdInfo.getAdId();
			} else {
				this.adId = null;
				this.adOptStatus = null;
			}

			return ret;
		}

		/**
		 * Validates a non-null CommonInfo before replacing the four fields. On failure the earlier
		 * values stay in place; null resets all four to null.
		 */
		public synchronized int setCommonInfo(CommonInfo commonInfo) {
			int ret = 0;
			if (commonInfo != null) {
				try {
					ActionLogValidator.validate(commonInfo);
				} catch (ActionLogValidateException e) {
					ret = 201392389;
					Log.e(TAG, "validation error (CommonInfo)");
					Log.b(TAG, "validation error : " + e.getMessage());
					return ret;
				}

				this.software = commonInfo.getSoftware();
				this.softwareVersion = commonInfo.getSoftwareVersion();
				this.hardType = commonInfo.getHardType();
				this.clientId = commonInfo.getClientId();
			} else {
				this.software = null;
				this.softwareVersion = null;
				this.hardType = null;
				this.clientId = null;
			}

			return ret;
		}

		/**
		 * Copies each remote-device getter into serviceInfo. isOnline and isMuted are stored as 1
		 * or 0 through toInt. remoteDevice must be non-null; logWithDevice only calls this inside
		 * its non-null branch.
		 */
		private void fillRemoteDevice(SongPalServiceInfo serviceInfo, RemoteDeviceInfo remoteDevice) {
			serviceInfo.f(remoteDevice.getManufacturer());
			serviceInfo.g(remoteDevice.getDeviceName());
			serviceInfo.h(remoteDevice.getIpAddress());
			serviceInfo.i(remoteDevice.getMacAddress());
			serviceInfo.j(remoteDevice.getSerialNumber());
			serviceInfo.k(remoteDevice.getFirmwareVersion());
			serviceInfo.l(remoteDevice.getHardwareVersion());
			serviceInfo.m(remoteDevice.getHostName());
			serviceInfo.n(remoteDevice.getRoomName());
			serviceInfo.o(remoteDevice.getLocation());
			serviceInfo.p(remoteDevice.getGroupName());
			serviceInfo.a(remoteDevice.getCapabilities());
			serviceInfo.a(toInt(remoteDevice.isOnline()));
			serviceInfo.b(toInt(remoteDevice.isMuted()));
			serviceInfo.b(remoteDevice.getServices());
			serviceInfo.c(remoteDevice.getTags());
		}

		/**
		 * Adds multi-room group fields and a converted device list to serviceInfo. It returns 0 on
		 * success, or the validation code at the first problem; the caller then discards
		 * serviceInfo without submitting.
		 */
		private int fillMultiRoomGroup(SongPalServiceInfo serviceInfo, MultiRoomGroupInfo multiRoomGroupInfo,
				boolean allowEmptyMultiGroup) {
			int ret = 0;

			// With allowEmptyMultiGroup false, a group whose isEmpty() is true is rejected before
			// any field is copied.
			if (!allowEmptyMultiGroup && multiRoomGroupInfo.isEmpty()) {
				ret = 201392389;
				Log.e(TAG, "validation error (All items in MultiRoomGroupInfo is null or empty)");
				return ret;
			}

			// Group id, name and label are set before the devices are checked. A later device
			// failure still aborts the whole record, so these partial values are never submitted.
			serviceInfo.q(multiRoomGroupInfo.getGroupId());
			serviceInfo.r(multiRoomGroupInfo.getGroupName());
			serviceInfo.s(multiRoomGroupInfo.getGroupLabel());

			final List<MultiRoomGroupDevice> devices = multiRoomGroupInfo.getDevices();
			// A null device list adds no device list at all, while a non-null list, even an empty
			// one, is converted and passed on.
			if (devices != null) {
				final List<com.draratro.csx.bda.format.actionlog.songpal.MultiRoomGroupDevice> bDevices = new ArrayList<com.draratro.csx.bda.format.actionlog.songpal.MultiRoomGroupDevice>();
				for (MultiRoomGroupDevice device : devices) {
					// Null entries are skipped. For example, [d1, null, d2] yields two converted
					// devices if both validate.
					if (device != null) {
						final com.draratro.csx.bda.format.actionlog.songpal.MultiRoomGroupDevice bDevice = new com.draratro.csx.bda.format.actionlog.songpal.MultiRoomGroupDevice();
						bDevice.b(device.getDeviceId());
						bDevice.c(device.getDeviceName());
						bDevice.d(device.getIpAddress());
						bDevice.e(device.getMacAddress());
						bDevice.f(device.getModelName());
						bDevice.g(device.getFirmwareVersion());
						bDevice.h(device.getSerialNumber());
						bDevice.i(device.getHostName());
						bDevice.j(device.getLocation());
						bDevice.k(device.getRoomName());
						bDevice.l(device.getGroupName());
						bDevice.a(device.getChannelIds());
						// isPowerOn, isAutoConnect and isLeader are converted to 1 or 0 through
						// toInt.
						bDevice.a(toInt(device.isPowerOn()));
						bDevice.b(toInt(device.isAutoConnect()));
						bDevice.b(device.getSpeakerIds());
						bDevice.c(device.getMemberIds());
						bDevice.c(toInt(device.isLeader()));

						// Each converted device is validated on its own; the first invalid one
						// ends the call, and no devices are passed on.
						try {
							ActionLogValidator.validate(bDevice);
						} catch (ActionLogValidateException e) {
							ret = 201392389;
							Log.e(TAG, "validation error (MultiGroupDevice)");
							Log.b(TAG, "validation error : " + e.getMessage());
							return ret;
						}
						bDevices.add(bDevice);
					}
				}
				// The list is passed on only after every non-null device has validated.
				serviceInfo.d(bDevices);
			}

			return ret;
		}

		/**
		 * Same flow as fillMultiRoomGroup for multi-channel groups, but it copies the channel note
		 * at group level and the channel name per device, using its own set of serviceInfo
		 * setters.
		 */
		private int fillMultiChannelGroup(SongPalServiceInfo serviceInfo,
				MultiChannelGroupInfo multiChannelGroupInfo, boolean allowEmptyMultiGroup) {
			int ret = 0;

			// The empty-group rule matches the multi-room case: rejected only when
			// allowEmptyMultiGroup is false.
			if (!allowEmptyMultiGroup && multiChannelGroupInfo.isEmpty()) {
				ret = 201392389;
				Log.e(TAG, "validation error (All items in MultiChannelGroupInfo is null or empty)");
				return ret;
			}

			serviceInfo.t(multiChannelGroupInfo.getGroupId());
			serviceInfo.u(multiChannelGroupInfo.getGroupName());
			serviceInfo.v(multiChannelGroupInfo.getChannelNote());
			serviceInfo.w(multiChannelGroupInfo.getGroupLabel());

			final List<MultiChannelGroupDevice> devices = multiChannelGroupInfo.getDevices();
			if (devices != null) {
				final List<com.draratro.csx.bda.format.actionlog.songpal.MultiChannelGroupDevice> bDevices =
						new ArrayList<com.draratro.csx.bda.format.actionlog.songpal.MultiChannelGroupDevice>();
				// Null entries are skipped, and the first device that fails validation aborts with
				// the validation code before the list is passed on.
				for (MultiChannelGroupDevice device : devices) {
					if (device != null) {
						final com.draratro.csx.bda.format.actionlog.songpal.MultiChannelGroupDevice bDevice =
								new com.draratro.csx.bda.format.actionlog.songpal.MultiChannelGroupDevice();
						bDevice.b(device.getDeviceId());
						bDevice.c(device.getDeviceName());
						bDevice.d(device.getIpAddress());
						bDevice.e(device.getMacAddress());
						bDevice.f(device.getModelName());
						bDevice.g(device.getFirmwareVersion());
						bDevice.h(device.getSerialNumber());
						bDevice.i(device.getHostName());
						bDevice.j(device.getLocation());
						bDevice.k(device.getRoomName());
						bDevice.l(device.getGroupName());
						bDevice.a(device.getChannelIds());
						bDevice.a(device.getChannelName());
						bDevice.a(toInt(device.isPowerOn()));
						bDevice.b(toInt(device.isAutoConnect()));
						bDevice.b(device.getSpeakerIds());
						bDevice.c(device.getMemberIds());
						bDevice.c(toInt(device.isLeader()));

						try {
							ActionLogValidator.validate(bDevice);
						} catch (ActionLogValidateException e) {
							ret = 201392389;
							Log.e(TAG, "validation error (MultiGroupDevice)");
							Log.b(TAG, "validation error : " + e.getMessage());
							return ret;
						}
						bDevices.add(bDevice);
					}
				}
				// The device list reaches serviceInfo only when the group's list is non-null and
				// every device validated.
				serviceInfo.e(bDevices);
			}

			return ret;
		}

		/**
		 * Builds the base service info from the serial in the application info plus the shared
		 * client id and screen ids. functionName is the fixed string each public method passes.
		 * Returns null when no serial can be read, which logWithDevice and logWithService turn
		 * into their serial error code.
		 */
		private SongPalServiceInfo buildServiceInfo(String functionName, JSONObject[] jObjects) {
			SongPalServiceInfo serviceInfo = null;

			// get serial from application info
			String serial = readSerial(jObjects);
			if (serial == null) {
				return serviceInfo;
			}

			// A new service info is created per record, so shared fields are copied at build time
			// and later setter calls do not change records already built.
			serviceInfo = new SongPalServiceInfo();
			serviceInfo.a(this.clientId);
			serviceInfo.b(serial);
			serviceInfo.c(this.curScreenId);
			serviceInfo.d(this.preScreenId);
			serviceInfo.e(functionName);

			return serviceInfo;
		}

		/**
		 * Only the service name is copied; a null service leaves the base fields alone.
		 */
		private void fillServiceInfo(SongPalServiceInfo serviceInfo, ServiceInfo service) {
			if (service != null) {
				serviceInfo.x(service.getServiceName());
			}
		}

		/**
		 * Reads "serial" from the first JSON object and returns null when the key is missing, the
		 * value is empty, or parsing throws. Each failure is logged under its own message.
		 */
		private String readSerial(JSONObject[] jObjects) {
			String serial = null;
			try {
				// Serials longer than 255 characters are cut to their first 255. An empty value
				// becomes null in truncate and is then reported as empty.
				String tmp = truncate(jObjects[0].getString("serial"), 255);
				if (Util.isNullOrEmpty(tmp)) {
					Log.e(TAG, "Serial is empty");
				} else {
					serial = tmp;
				}
			} catch (JSONException ex) {
				Log.e(TAG, "JSONException");
			}

			return serial;
		}
	}

	/**
	 * A null wrapper fails right away with a NullPointerException, so every constructed logger has
	 * its enclave wrapper set before any log call.
	 */
	public SongPalActionLogger(IEnclaveWrapperNg wrapper) {
		if (wrapper == null) {
			throw new NullPointerException("EnclaveWrapper is null");
		}
		actionLogger.setEnclaveWrapper(wrapper);
	}

	/**
	 * The inner logger's enableUpload result is returned unchanged.
	 */
	public int flush() {
		return actionLogger.enableUpload();
	}

	public int setAdIdInfo(AdIdInfo adIdInfo) {
		return actionLogger.setAdIdInfo(adIdInfo);
	}

	public int setCommonInfo(CommonInfo commonInfo) {
		return actionLogger.setCommonInfo(commonInfo);
	}

	/**
	 * Rejects either id outside 1 to 128 characters; null is allowed. The ids are checked in
	 * order, and on any failure neither stored id changes. For example, ("", "home") fails on
	 * curScreenId, and both previous ids are kept.
	 */
	public int setScreenIds(String curScreenId, String preScreenId) {
		int ret = 0;

		if (!isInRange(curScreenId, 128, 1)) {
			ret = 201392389;
			Log.e(TAG, "validation error (curScreenId)");
			return ret;
		}

		if (!isInRange(preScreenId, 128, 1)) {
			ret = 201392389;
			Log.e(TAG, "validation error (preScreenId)");
			return ret;
		}

		actionLogger.setScreenIds(curScreenId, preScreenId);

		return ret;
	}

	/**
	 * Argument order is (max, min). A null string always counts as in range; otherwise the length
	 * must satisfy min <= len <= max. With max 128 and min 1, lengths 1 and 128 pass, while 0 and
	 * 129 fail.
	 */
	private boolean isInRange(String str, int max, int min) {
		if (str != null) {
			int len = str.length();
			if (max < len || min > len) {
				return false;
			}
		}
		return true;
	}

	/**
	 * App-level event with no device or group. Passing true lets it submit without either; the
	 * same applies to terminate, start/stop application, mobile device configuration, application
	 * list and notify.
	 */
	public int logLaunch() {
		final SongPalLaunch bda = new SongPalLaunch();
		return actionLogger.logWithDevice(bda, "10002", null, null, true);
	}

	/**
	 * duration is stored unchecked in the terminate action; a null value is passed through to the
	 * action.
	 */
	public int logTerminate(Long duration) {
		final SongPalTerminateAction bd = new SongPalTerminateAction();
		bd.setDuration(duration);

		final SongPalTerminate bda = new SongPalTerminate();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "10003", null, null, true);
	}

	/**
	 * The three view-screen entry points differ only in which of device or group they supply. All
	 * pass allowEmptyMultiGroup true, so even the default form with neither is accepted.
	 */
	public int logViewScreenForDevice(Long previousViewingTime, RemoteDeviceInfo remoteDevice) {
		return logViewScreen(previousViewingTime, remoteDevice, null);
	}

	public int logViewScreenForGroup(Long previousViewingTime, IMultiGroupInfo multiGroup) {
		return logViewScreen(previousViewingTime, null, multiGroup);
	}

	public int logViewScreenDefault(Long previousViewingTime) {
		return logViewScreen(previousViewingTime, null, null);
	}

	private int logViewScreen(Long previousViewingTime, RemoteDeviceInfo remoteDevice,
			IMultiGroupInfo multiGroup) {
		final SongPalViewAction bd = new SongPalViewAction();
		bd.setPreviousViewingTime(previousViewingTime);

		final SongPalViewScreen bda = new SongPalViewScreen();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "11003", remoteDevice, multiGroup, true);
	}

	/**
	 * Click events, like view-screen events, accept no device and no group because logClick passes
	 * true.
	 */
	public int logClickDefault(String targetId) {
		return logClick(targetId, (RemoteDeviceInfo) null, (IMultiGroupInfo) null);
	}

	public int logClickForDevice(String targetId, RemoteDeviceInfo remoteDevice) {
		return logClick(targetId, remoteDevice, null);
	}

	public int logClickForGroup(String targetId, IMultiGroupInfo multiGroup) {
		return logClick(targetId, (RemoteDeviceInfo) null, multiGroup);
	}

	private int logClick(String targetId, RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		final SongPalClickAction bd = new SongPalClickAction();
		bd.setTargetId(targetId);

		final SongPalClick bda = new SongPalClick();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "11005", remoteDevice, multiGroup, true);
	}

	public int logLaunchOtherApplicationForDevice(String name, String packageName,
			RemoteDeviceInfo remoteDevice) {
		return logLaunchOtherApplication(name, packageName, remoteDevice, null);
	}

	public int logLaunchOtherApplicationForGroup(String name, String packageName,
			IMultiGroupInfo multiGroup) {
		return logLaunchOtherApplication(name, packageName, null, multiGroup);
	}

	/**
	 * Launch of another application passes false, so a device or a non-empty group is required,
	 * and calls with neither are rejected in logWithDevice.
	 */
	private int logLaunchOtherApplication(String name, String packageName,
			RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		final SongPalLaunchOtherApplicationAction bd =
				new SongPalLaunchOtherApplicationAction();
		bd.setId(name);
		bd.setPackage(packageName);

		final SongPalLaunchOtherApplication bda = new SongPalLaunchOtherApplication();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "11002", remoteDevice, multiGroup, false);
	}

	public int logStartApplication() {
		final SongPalStartApplication bda = new SongPalStartApplication();
		return actionLogger.logWithDevice(bda, "10000", null, null, true);
	}

	public int logStopApplication(Long duration) {
		final SongPalStopAction bd = new SongPalStopAction();
		bd.setDuration(duration);

		final SongPalStopApplication bda = new SongPalStopApplication();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "10001", null, null, true);
	}

	public int logVoiceSearchForDevice(RemoteDeviceInfo remoteDevice) {
		return logVoiceSearch(remoteDevice, null);
	}

	/**
	 * The search target is the fixed keyword label with no target id; only the remote device
	 * varies. The group argument is always null from its one caller.
	 */
	private int logVoiceSearch(RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		final SongPalVoiceSearchAction bd = new SongPalVoiceSearchAction();
		bd.setTarget("Keyword");
		bd.setTargetId((String) null);

		final SongPalVoiceSearch bda = new SongPalVoiceSearch();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "25001", remoteDevice, multiGroup, false);
	}

	/**
	 * Server and renderer discovery share one action type and differ only in the id string and
	 * function name. Both require a non-null remote device because allowEmptyMultiGroup is false.
	 */
	public int logDiscoverServer(RemoteDeviceInfo remoteDevice) {
		final SongPalDiscoverAction bd = new SongPalDiscoverAction();
		bd.setId("Discovered media server");

		final SongPalDiscover bda = new SongPalDiscover();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "19002", remoteDevice, null, false);
	}

	public int logDiscoverRenderer(RemoteDeviceInfo remoteDevice) {
		final SongPalDiscoverAction bd = new SongPalDiscoverAction();
		bd.setId("Discovered media renderer");

		final SongPalDiscover bda = new SongPalDiscover();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "19001", remoteDevice, null, false);
	}

	/**
	 * Group events pass no device and false, so multiGroup must be one of the group classes and
	 * non-empty, or the call is rejected or adds no group fields.
	 */
	public int logGroup(String type, IMultiGroupInfo multiGroup) {
		final SongPalGroupAction bd = new SongPalGroupAction();
		bd.a(type);

		final SongPalGroup bda = new SongPalGroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21000", null, multiGroup, false);
	}

	public int logConfigureForDevice(String name, RemoteDeviceInfo remoteDevice) {
		return logConfigureShareNetwork(name, remoteDevice, null);
	}

	/**
	 * The id is fixed to the share-network label, and name is passed unchecked into the action.
	 */
	private int logConfigureShareNetwork(String name, RemoteDeviceInfo remoteDevice,
			IMultiGroupInfo multiGroup) {
		final SongPalConfigureAction bd = new SongPalConfigureAction();
		bd.setId("Share network setting");
		bd.a(name);

		final SongPalConfigureSetting bda = new SongPalConfigureSetting();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "20003", remoteDevice, multiGroup, false);
	}

	/**
	 * Builds one mobile-configuration content entry from param. A null param returns the
	 * validation code before anything is built.
	 */
	public int logMobileDeviceConfiguration(MobileDeviceConfigurationParam param) {
		if (param == null) {
			return 201392389;
		}

		final SongPalReportAction bd = new SongPalReportAction();
		bd.setId("Mobile device configuration");

		final SongPalMDCContentInfo info = new SongPalMDCContentInfo();

		info.a(param.getScreenWidth());
		info.b(param.getScreenHeight());
		info.c(param.getDpi());
		info.a(param.getDeviceModel());
		info.b(param.getOsVersion());
		// The five enabled flags are stored as 1 or 0 through toInt.
		info.d(toInt(param.isBluetoothEnabled()));
		info.e(toInt(param.isWifiEnabled()));
		info.f(toInt(param.isGpsEnabled()));
		info.g(toInt(param.isNfcEnabled()));
		info.h(toInt(param.isAirplaneModeEnabled()));

		final SongPalMDCContent bdc = new SongPalMDCContent();
		bdc.a(info);

		final Contents<SongPalMDCContent> bdcs = new Contents<SongPalMDCContent>();
		bdcs.add(bdc);

		final SongPalReportMDC bda = new SongPalReportMDC();
		bda.a(bd);
		bda.a(bdcs);

		// Sent with no device or group and allowEmptyMultiGroup true, since this describes the
		// phone itself.
		return actionLogger.logWithDevice(bda, "30000", null, null, true);
	}

	/**
	 * Records a single attribute name/value pair as setting content under the caller's event id. A
	 * remote device is required because allowEmptyMultiGroup is false.
	 */
	public int logSettingChange(String eventId, String notifyFrom,
			String eventAttrName, String eventAttrValue, RemoteDeviceInfo remoteDevice) {
		final SongPalConfigureAction bd = new SongPalConfigureAction();
		bd.setId(eventId);
		bd.a(notifyFrom);

		final SongPalSettingContentInfo info = new SongPalSettingContentInfo();
		info.a(eventAttrName);
		info.b(eventAttrValue);

		final SettingContent<SongPalSettingContentInfo> bdc = new SettingContent<SongPalSettingContentInfo>();
		bdc.a(info);

		final Contents<SettingContent> bdcs = new Contents<SettingContent>();
		bdcs.add(bdc);

		final SongPalConfigureSetting bda = new SongPalConfigureSetting();
		bda.a(bd);
		bda.a(bdcs);

		return actionLogger.logWithDevice(bda, "22000", remoteDevice, null, false);
	}

	/**
	 * The function field is fixed to the share-network label, and name becomes the error code.
	 * errorDetail goes into a one-entry error content list. A remote device is required.
	 */
	public int logOccurError(String name, String errorMessage, String errorDetail,
			RemoteDeviceInfo remoteDevice) {
		final SongPalOccurAction bd = new SongPalOccurAction();
		bd.setFunction("Share network setting");
		bd.setErrorCode(name);
		bd.setErrorMessage(errorMessage);

		final SongPalErrorInfoContentInfo info = new SongPalErrorInfoContentInfo();
		info.a(errorDetail);

		final SongPalErrorInfoContent bdc = new SongPalErrorInfoContent();
		bdc.a(info);

		final Contents<SongPalErrorInfoContent> bdcs = new Contents<SongPalErrorInfoContent>();
		bdcs.add(bdc);

		final SongPalOccurErrorInfo bda = new SongPalOccurErrorInfo();
		bda.a(bd);
		bda.a(bdcs);

		return actionLogger.logWithDevice(bda, "60003", remoteDevice, null, false);
	}

	/**
	 * Caller-built action sent through the service path. Several service-path methods use the same
	 * "99999" function name and are told apart only by their action-log type.
	 */
	public int logNumberOfFiles(NumberOfFilesAction nofa, ServiceInfo service) {
		final SongPalNumberOfFiles bda = new SongPalNumberOfFiles();
		bda.a(nofa);
		return actionLogger.logWithService(bda, "99999", service);
	}

	/**
	 * Shares function name "20010" with logSelectThisMobile, but this form requires a device while
	 * that one goes through the service path.
	 */
	public int logSelectDevice(RemoteDeviceInfo remoteDevice) {
		final SongPalSelect bda = new SongPalSelect();
		return actionLogger.logWithDevice(bda, "20010", remoteDevice, null, false);
	}

	public int logSelectGroup(IMultiGroupInfo multiGroup) {
		final SongPalSelectGroup bda = new SongPalSelectGroup();
		return actionLogger.logWithDevice(bda, "21005", null, multiGroup, false);
	}

	public int logConnect(String connectionIndicator, RemoteDeviceInfo remoteDevice) {
		final SongPalConnectAction bd = new SongPalConnectAction();
		bd.a(connectionIndicator);

		final SongPalConnect bda = new SongPalConnect();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "20011", remoteDevice, null, false);
	}

	public int logUseForDevice(String name, String use, RemoteDeviceInfo remoteDevice) {
		return logUse(name, use, remoteDevice, null);
	}

	public int logUseForGroup(String name, String use, IMultiGroupInfo multiGroup) {
		return logUse(name, use, null, multiGroup);
	}

	private int logUse(String name, String use, RemoteDeviceInfo remoteDevice,
			IMultiGroupInfo multiGroup) {
		final SongPalUseAction bd = new SongPalUseAction();
		bd.setTargetId(name);
		bd.a(use);

		final SongPalUse bda = new SongPalUse();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "20013", remoteDevice, multiGroup, false);
	}

	/**
	 * Same record type and function name as logSelectDevice, but the action comes from the caller
	 * and only a service name is attached.
	 */
	public int logSelectThisMobile(SelectThisMobileAction stma, ServiceInfo service) {
		final SongPalSelect bda = new SongPalSelect();
		bda.a(stma);
		return actionLogger.logWithService(bda, "20010", service);

	}

	public int logSelectViewPart(SelectViewPartAction svpa, ServiceInfo service) {
		final SongPalClick bda = new SongPalClick();
		bda.a(svpa);
		return actionLogger.logWithService(bda, "11005", service);
	}

	public int logSelectFunction(SelectFunctionAction sfa, ServiceInfo service) {
		final SongPalUse bda = new SongPalUse();
		bda.a(sfa);
		return actionLogger.logWithService(bda, "20013", service);
	}

	public int logShowScreen(ShowScreenAction ssa, ServiceInfo service) {
		final SongPalViewScreen bda = new SongPalViewScreen();
		bda.a(ssa);
		return actionLogger.logWithService(bda, "11003", service);
	}

	public int logLaunchAnotherApp(LaunchAnotherAppAction laaa, ServiceInfo service) {
		final SongPalLaunchOtherApplication bda = new SongPalLaunchOtherApplication();
		bda.a(laaa);
		return actionLogger.logWithService(bda, "11002", service);
	}

	/**
	 * Sends the installed-application list as one content entry per map entry. Begin index, end
	 * index and total number are explicitly null.
	 */
	public int logUpdateApplication(SongPalApplicationListParam param) {
		final SongPalUpdateAction bd = new SongPalUpdateAction();
		bd.setId("Application list");
		bd.setBeginIndex((Integer) null);
		bd.setEndIndex(null);
		bd.setTotalNumber(null);

		final Contents<SongPalApplicationInfoContent> bdcs = new Contents<SongPalApplicationInfoContent>();
		Map<String, String> applications = null;

		if (param != null) {
			applications = param.getApplications();
		}

		// A null param or a null map sends the record with an empty content list instead of
		// failing.
		if (applications != null) {
			// More than 100 entries are rejected with the validation code and nothing is sent.
			// Exactly 100 entries are accepted.
			if (applications.size() > 100) {
				return 201392389;
			}
			// Each key and value is copied into its own content entry, in the map's iteration
			// order.
			for (Map.Entry<String, String> entry : applications.entrySet()) {
				final SongPalApplicationInfoContentInfo info =
						new SongPalApplicationInfoContentInfo();
				info.a(entry.getKey());
				info.b(entry.getValue());
				final SongPalApplicationInfoContent bdc =
						new SongPalApplicationInfoContent();
				bdc.a(info);
				bdcs.add(bdc);
			}
		}

		final SongPalUpdateApplicationInfo bda = new SongPalUpdateApplicationInfo();
		bda.a(bd);
		bda.a(bdcs);

		return actionLogger.logWithDevice(bda, "30003", null, null, true);
	}

	public int logPlayingMusicMetaForDevice(PlayingMusicMetaParam pmmParam,
			RemoteDeviceInfo remoteDevice) {
		return logPlayingMusicMeta(pmmParam, remoteDevice, null);
	}


	public int logPlayingMusicMetaForGroup(PlayingMusicMetaParam pmmParam, IMultiGroupInfo multiGroup) {
		return logPlayingMusicMeta(pmmParam, null, multiGroup);
	}

	/**
	 * Copies every field of param into a one-entry music-meta content list; the device function id
	 * goes into the action. A device or a non-empty group is required because false is passed.
	 */
	private int logPlayingMusicMeta(PlayingMusicMetaParam param,
			RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		int ret = 0;

		// A null param is rejected before any object is built.
		if (param == null) {
			ret = 201392389;
			return ret;
		}

		final SongPalDisplayAction bd = new SongPalDisplayAction();
		bd.setDeviceFunctionId(param.k());

		final SongPalMusicMetaContentInfo info = new SongPalMusicMetaContentInfo();
		info.a(param.j());
		info.a(param.i());
		info.b(param.a());
		info.c(param.c());
		info.d(param.b());
		info.e(param.d());
		info.f(param.e());
		info.g(param.f());
		info.h(param.g());
		info.i(param.h());
		info.j(param.l());
		info.b(param.n());
		info.a(param.m());
		info.c(param.o());
		info.k(param.p());

		final SongPalMusicMetaContent bdc = new SongPalMusicMetaContent();
		bdc.a(info);

		final Contents<SongPalMusicMetaContent> bdcs = new Contents<SongPalMusicMetaContent>();
		bdcs.add(bdc);

		final SongPalDisplayMusicMeta bda = new SongPalDisplayMusicMeta();
		bda.a(bd);
		bda.a(bdcs);

		ret = actionLogger.logWithDevice(bda, "12000", remoteDevice, multiGroup, false);

		return ret;
	}

	/**
	 * The discover id string is chosen from the concrete group class. A null or any other
	 * IMultiGroupInfo type returns the validation code without logging.
	 */
	public int logDiscoverGroup(IMultiGroupInfo multiGroup) {
		final SongPalDiscoverAction bd = new SongPalDiscoverAction();
		if (multiGroup instanceof MultiRoomGroupInfo) {
			bd.setId("Discovered Sony Music Multi Room group");
		} else if (multiGroup instanceof MultiChannelGroupInfo) {
			bd.setId("Discovered Sony Music Multi Channel group");
		} else {
			return 201392389;
		}

		final SongPalDiscover bda = new SongPalDiscover();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "19005", null, multiGroup, false);
	}

	/**
	 * Checks eventId before notifyFrom, so a call with both bad reports only the eventId error.
	 * note may be null.
	 */
	public int logNotify(SongPalNotifyAction.NotifyFrom notifyFrom, String eventId, String note) {
		int ret = 0;

		if (Util.isNullOrEmpty(eventId)) {
			ret = 201392389;
			Log.e(TAG, "parameter error (eventId)");
			return ret;
		}
		if (notifyFrom == null) {
			ret = 201392389;
			Log.e(TAG, "parameter error (notifyFrom)");
			return ret;
		}

		final SongPalNotifyEvent bda = new SongPalNotifyEvent();
		setNotifyFrom(notifyFrom, bda);
		addEventContent(eventId, note, bda);
		// Sent without device or group, with allowEmptyMultiGroup true.
		ret = actionLogger.logWithDevice(bda, "99999", null, null, true);

		return ret;
	}

	public int logFunctionSourceSearchForDevice(String source, RemoteDeviceInfo remoteDevice) {
		return logFunctionSourceSearch(source, remoteDevice, null);
	}

	/**
	 * Same action type as voice search, but the target label is fixed to function source and
	 * source becomes the target id.
	 */
	private int logFunctionSourceSearch(String source, RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		final SongPalVoiceSearchAction bd = new SongPalVoiceSearchAction();
		bd.setTarget("Function source");
		bd.setTargetId(source);

		final SongPalVoiceSearch bda = new SongPalVoiceSearch();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "25002", remoteDevice, multiGroup, false);
	}

	/**
	 * The three player-status methods differ only in record type. Each takes a caller-built action
	 * and the shared "99999" function name on the service path.
	 */
	public int logPlayerStatusChanging(PlayerStatusChangingAction changingAction, ServiceInfo service) {
		final SongPalPlayerStatusChanging bda = new SongPalPlayerStatusChanging();
		bda.a(changingAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logPlayerStatusObtained(PlayerStatusObtainedAction obtainedAction, ServiceInfo service) {
		final SongPalPlayerStatusObtained bda = new SongPalPlayerStatusObtained();
		bda.a(obtainedAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logPlayerStatusReceived(PlayerStatusReceivedAction receivedAction, ServiceInfo service) {
		final SongPalPlayerStatusReceived bda = new SongPalPlayerStatusReceived();
		bda.a(receivedAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	/**
	 * Only mmc is checked for null; pmma is passed on unchecked. The content goes into a one-entry
	 * list under function name "12000", the same name used by logPlayingMusicMeta on the device
	 * path.
	 */
	public int logPlayingMusicMetaContent(PlayingMusicMetaAction pmma, MusicMetaContent mmc, ServiceInfo service) {
		if (mmc == null) {
			return 201392389;
		}

		final SongPalDisplayMusicMeta bda = new SongPalDisplayMusicMeta();

		final SongPalMusicMetaContent bdc = new SongPalMusicMetaContent();
		bdc.a(mmc);
		final Contents<SongPalMusicMetaContent> bdcs = new Contents<SongPalMusicMetaContent>();
		bdcs.add(bdc);

		bda.a(pmma);
		bda.a(bdcs);

		return actionLogger.logWithService(bda, "12000", service);
	}

	/**
	 * The three sound-setting methods mirror the player-status ones: a caller-built action, the
	 * "99999" function name and the service path.
	 */
	public int logSoundSettingChanging(SoundSettingChangingAction changingAction, ServiceInfo service) {
		final SongPalSoundSettingChanging bda = new SongPalSoundSettingChanging();
		bda.a(changingAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logSoundSettingObtained(SoundSettingObtainedAction obtainedAction, ServiceInfo service) {
		final SongPalSoundSettingObtained bda = new SongPalSoundSettingObtained();
		bda.a(obtainedAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logSoundSettingReceived(SoundSettingReceivedAction receivedAction, ServiceInfo service) {
		final SongPalSoundSettingReceived bda = new SongPalSoundSettingReceived();
		bda.a(receivedAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logTrackChanged(TrackChangedAction trackChangedAction, ServiceInfo service) {
		final SongPalTrackChanged bda = new SongPalTrackChanged();
		bda.a(trackChangedAction);
		return actionLogger.logWithService(bda, "99999", service);
	}

	public int logApplicationSearchForDevice(String target, RemoteDeviceInfo remoteDevice) {
		return logApplicationSearch(target, remoteDevice, null);
	}

	/**
	 * Third use of the voice-search action: the target label is fixed to application, and target
	 * is passed as the target id.
	 */
	private int logApplicationSearch(String target, RemoteDeviceInfo remoteDevice, IMultiGroupInfo multiGroup) {
		final SongPalVoiceSearchAction bd = new SongPalVoiceSearchAction();
		bd.setTarget("Application");
		bd.setTargetId(target);

		final SongPalVoiceSearch bda = new SongPalVoiceSearch();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "25003", remoteDevice, multiGroup, false);
	}

	/**
	 * The grouped, play-group, regroup, ungroup, ungrouped, connected-group and connect-group
	 * methods all send no device and pass false, so each needs a non-empty group of a known class.
	 */
	public int logGrouped(String type, IMultiGroupInfo multiGroup) {
		final SongPalGroupedAction bd = new SongPalGroupedAction();
		bd.a(type);

		final SongPalGrouped bda = new SongPalGrouped();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21001", null, multiGroup, false);
	}

	public int logPlayGroup(String deviceFunctionId, String type, IMultiGroupInfo multiGroup) {
		final SongPalPlayGroupAction bd = new SongPalPlayGroupAction();
		bd.setDeviceFunctionId(deviceFunctionId);
		bd.a(type);

		final SongPalPlayGroup bda = new SongPalPlayGroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21008", null, multiGroup, false);
	}

	/**
	 * Play requires a device. deviceFunctionId and name go into the action unchecked.
	 */
	public int logPlay(String deviceFunctionId, String name, RemoteDeviceInfo remoteDevice) {
		final SongPalPlayAction bd = new SongPalPlayAction();
		bd.setDeviceFunctionId(deviceFunctionId);
		bd.a(name);

		final SongPalPlayContent bda = new SongPalPlayContent();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "20015", remoteDevice, null, false);
	}

	public int logRegroup(String type, IMultiGroupInfo multiGroup) {
		final SongPalRegroupAction bd = new SongPalRegroupAction();
		bd.a(type);

		final SongPalRegroup bda = new SongPalRegroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21004", null, multiGroup, false);
	}

	public int logUngroup(String type, IMultiGroupInfo multiGroup) {
		final SongPalUngroupAction bd = new SongPalUngroupAction();
		bd.a(type);

		final SongPalUngroup bda = new SongPalUngroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21002", null, multiGroup, false);
	}

	public int logUngrouped(String type, IMultiGroupInfo multiGroup) {
		final SongPalUngroupedAction bd = new SongPalUngroupedAction();
		bd.a(type);

		final SongPalUngrouped bda = new SongPalUngrouped();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21003", null, multiGroup, false);
	}

	public int logConnectedGroup(String indicator, String name, IMultiGroupInfo multiGroup) {
		final SongPalConnectedGroupAction bd = new SongPalConnectedGroupAction();
		bd.a(indicator);
		bd.setFeature(name);

		final SongPalConnectedGroup bda = new SongPalConnectedGroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21007", null, multiGroup, false);
	}

	/**
	 * Device counterpart of logConnectedGroup. The indicator and feature name are stored the same
	 * way, but a remote device is required instead of a group.
	 */
	public int logConnected(String indicator, String name, RemoteDeviceInfo remoteDevice) {
		final SongPalConnectedAction bd = new SongPalConnectedAction();
		bd.a(indicator);
		bd.setFeature(name);

		final SongPalConnected bda = new SongPalConnected();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "20012", remoteDevice, null, false);
	}

	public int logConnectGroup(String type, IMultiGroupInfo multiGroup) {
		final SongPalConnectGroupAction bd = new SongPalConnectGroupAction();
		bd.a(type);

		final SongPalConnectGroup bda = new SongPalConnectGroup();
		bda.a(bd);

		return actionLogger.logWithDevice(bda, "21006", null, multiGroup, false);
	}

	/**
	 * Maps true to 1 and false to 0 for the int flag fields.
	 */
	private int toInt(boolean b) {
		return b ? 1 : 0;
	}

	/**
	 * notifyFrom must be non-null, and logNotify checks this before calling. Only its getValue()
	 * result is stored in the action.
	 */
	private void setNotifyFrom(SongPalNotifyAction.NotifyFrom notifyFrom, SongPalNotifyEvent bda) {
		final SongPalNotifyAction bd = new SongPalNotifyAction();
		bd.setNotifyFrom(notifyFrom.getValue());
		bda.a(bd);
	}

	/**
	 * Wraps eventId and note in a single event content entry attached to the notify record.
	 */
	private void addEventContent(String eventId, String note, SongPalNotifyEvent bda) {
		final Contents<EventContent> bdcs = new Contents<EventContent>();
		final SongPalEventContentInfo info = new SongPalEventContentInfo();
		info.a(eventId);
		info.b(note);

		final EventContent<SongPalEventContentInfo> bdc = new EventContent<SongPalEventContentInfo>();
		bdc.a(info);

		bdcs.add(bdc);
		bda.a(bdcs);
	}

	/**
	 * Returns null for null or empty input, so callers cannot tell an empty value from a missing
	 * one. Longer strings are cut to their first length characters. With length 255, a
	 * 300-character serial becomes 255 characters, and one of exactly 255 is returned unchanged.
	 */
	private static String truncate(String fullStr, int length) {
		String str = fullStr;

		if (Util.isNullOrEmpty(str)) {
			str = null;
		} else if ((length < str.length())) {
			Log.b(TAG, str);
			str = str.substring(0, length);
		}
		return str;
	}

}
