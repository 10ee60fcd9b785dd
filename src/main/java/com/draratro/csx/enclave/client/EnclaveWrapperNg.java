/*
 * Wraps a native wrapper instance, addressed by a long pointer, and forwards each interface call
 * to a JNI function along with that pointer and this object. When the class loads, a static block
 * fills one shared container that maps each client API interface to its implementation class and
 * ApiType. getApi looks up the type, asks the native side for a pointer to that API, then builds
 * the implementation around it by reflection. The native object is deleted by destroy or
 * finalization only when ownsNative is set; EnclaveClientLibraryNg.createWrapper passes false, so
 * for those instances destroy only clears the pointer.
 */
package com.draratro.csx.enclave.client;

import com.draratro.csx.enclave.client.account.information.AccountInformationNg;
import com.draratro.csx.enclave.client.account.information.IAccountInformationNg;
import com.draratro.csx.enclave.client.actionlog.ActionLogNg;
import com.draratro.csx.enclave.client.actionlog.IActionLogNg;
import com.draratro.csx.enclave.client.consolelog.Log;
import com.draratro.csx.enclave.client.device.information.DeviceInformationNg;
import com.draratro.csx.enclave.client.device.information.IDeviceInformationNg;
import com.draratro.csx.enclave.client.distributionloader.DistributionLoaderNg;
import com.draratro.csx.enclave.client.distributionloader.IDistributionLoaderNg;
import com.draratro.csx.enclave.client.metafront.IMetaFrontNg;
import com.draratro.csx.enclave.client.metafront.MetaFrontNg;
import com.draratro.csx.enclave.client.metafront2.IMetaFront2;
import com.draratro.csx.enclave.client.metafront2.MetaFront2;
import com.draratro.csx.enclave.client.notice.message.INoticeMessageNg;
import com.draratro.csx.enclave.client.notice.message.NoticeMessageNg;
import com.draratro.csx.enclave.client.service.information.IServiceInformationNg;
import com.draratro.csx.enclave.client.service.information.ServiceInformationNg;
import com.draratro.csx.enclave.client.user.authentication.IUserAuthenticationNg;
import com.draratro.csx.enclave.client.user.authentication.UserAuthenticationNg;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

public class EnclaveWrapperNg implements IEnclaveWrapperNg
{
	/**
	 * An enum of the API types available within the client API.
	 */
	public enum ApiType
	{

		/**
		 * Explicit 100 starts the numbering, and each later constant takes the next integer
		 * through SwigNext: IID_ACTION_LOG is 101, IID_VOYAGENT 102, IID_DEVICE_INFORMATION 112.
		 * Inserting or reordering constants shifts the values passed to the native getApi.
		 */
		IID_USER_AUTHENTICATION(100),

		IID_ACTION_LOG,

		IID_VOYAGENT,

		IID_ACCOUNT_INFORMATION,

		IID_SERVICE_INFORMATION,

		IID_DISTRIBUTION_LOADER,

		IID_NOTICE_MESSAGE,

		IID_NOTIFICATION_CSX,

		IID_NOTIFICATION_GCM,

		IID_NOTIFICATION_APNS,

		IID_METAFRONT,

		IID_METAFRONT2,

		IID_DEVICE_INFORMATION;

		public final int getValue()
		{
			return this.swigValue;
		}

		private ApiType()
		{
			// Constants are built in declaration order, so the counter holds one more than the
			// previous constant's value.
			this.swigValue = SwigNext.nextValue++;
		}

		private ApiType(int swigValue)
		{
			this.swigValue = swigValue;
			// Resets the counter so implicit constants after this one continue from this value.
			SwigNext.nextValue = swigValue + 1;
		}

		private final int swigValue;

		/**
		 * The counter lives in a nested class because an enum constructor may not read the enum's
		 * own non-constant static fields.
		 */
		private static class SwigNext
		{
			private static int nextValue = 0;

		}
	}

	private static final String TAG = "EnclaveWrapperNg";

	/**
	 * Shared by every instance and filled once by the static block below.
	 */
	private static final ApiNgContainer API_CONTAINER = new ApiNgContainer();

	private long nativePointer;

	/**
	 * Cleared when the native object is deleted, so the delete runs at most once.
	 */
	protected boolean ownsNative;

	static {
		try {
			// A pair that fails the container's checks becomes a RuntimeException here, so the
			// class fails to initialize.
			registerApis();
		} catch (ApiContainerBase.InvalidApiRegistrationException e) {
			Log.error(TAG, e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public EnclaveWrapperNg(long nativePointer, boolean ownsNative) {
		this.ownsNative = ownsNative;
		this.nativePointer = nativePointer;
	}

	public static long getNativePointer(EnclaveWrapperNg obj) {
		if (obj == null) {
			// Null maps to 0, the same value that marks a cleared pointer.
			return 0;
		}
		return obj.nativePointer;
	}

	/**
	 * ApiType constants with no entry here, such as IID_VOYAGENT and the three notification types,
	 * are never reached through getApi.
	 */
	private static void registerApis() throws ApiContainerBase.InvalidApiRegistrationException {
		ApiNgContainer apiContainer = API_CONTAINER;
		apiContainer.register(ApiType.IID_ACTION_LOG, IActionLogNg.class, ActionLogNg.class);
		apiContainer.register(ApiType.IID_USER_AUTHENTICATION, IUserAuthenticationNg.class,
				UserAuthenticationNg.class);
		apiContainer.register(ApiType.IID_DISTRIBUTION_LOADER, IDistributionLoaderNg.class,
				DistributionLoaderNg.class);
		apiContainer.register(ApiType.IID_ACCOUNT_INFORMATION, IAccountInformationNg.class,
				AccountInformationNg.class);
		apiContainer.register(ApiType.IID_DEVICE_INFORMATION, IDeviceInformationNg.class,
				DeviceInformationNg.class);
		apiContainer.register(ApiType.IID_SERVICE_INFORMATION, IServiceInformationNg.class,
				ServiceInformationNg.class);
		apiContainer.register(ApiType.IID_METAFRONT, IMetaFrontNg.class, MetaFrontNg.class);
		apiContainer.register(ApiType.IID_METAFRONT2, IMetaFront2.class, MetaFront2.class);
		apiContainer.register(ApiType.IID_NOTICE_MESSAGE, INoticeMessageNg.class, NoticeMessageNg.class);
	}

	/**
	 * Zeroing the pointer makes a repeat call, such as finalize after an explicit destroy, do
	 * nothing.
	 */
	public synchronized void destroy() {
		if (this.nativePointer != 0L) {
			if (this.ownsNative) {
				this.ownsNative = false;
				IEnclaveWrapperNgModuleJNI.delete_EnclaveWrapperNg(this.nativePointer);
			}

			// Cleared even when not owned, so later calls hand 0 to the native side.
			this.nativePointer = 0L;
		}
	}

	@Override
	public int exit() {
		return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_exit(this.nativePointer, this);
	}

	@Override
	public int setApiKey(String apiKey) {
		return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_setApiKey(this.nativePointer, this, apiKey);
	}

	@Override
	public int init(JSONObject initializeOptions, Object reserved) {
		String initializeOptionsString = null;
		// Null options reach native code as a null string, not the text "null".
		if (initializeOptions != null) {
			initializeOptionsString = initializeOptions.toString();
		}
		return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_init(this.nativePointer, this, initializeOptionsString, reserved);
	}

	@Override
	public int getInfo(JSONObject[] info) {
		String[] infoString = new String[1];
		// The native side writes its answer into the one-element array; info[0] is filled only on
		// a 0 result, with a non-null string and a caller array of length one or more.
		int result = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_getInfo(this.nativePointer, this, infoString);
		// The native side answers with a JSON string; a string that does not parse leaves info[0]
		// unset.
		if (result == 0 && infoString[0] != null && info != null && info.length > 0) {
			try {
				info[0] = new JSONObject(infoString[0]);
			} catch (org.json.JSONException e) {
				Log.error(TAG, e.getMessage());
			}
		}
		return result;
	}

	@Override
	public int registerAnonymous() {
		return IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_registerAnonymous(this.nativePointer, this);
	}

	@Override
	public <T extends IClientApiNg> T getApi(java.lang.Class<T> IID) {
		ApiNgContainer apiContainer = API_CONTAINER;
		// An interface that was never registered returns null here before any native call.
		ApiType apiType = apiContainer.getApiType(IID);
		if (apiType == null) {
			return null;
		}
		// Sends the numeric id, for example 101 for IID_ACTION_LOG; 0 back means the native side
		// has no such API.
		long rawPtr = IEnclaveWrapperNgModuleJNI.EnclaveWrapperNg_getApi(this.nativePointer, this, apiType.getValue());
		if (0 == rawPtr) {
			return null;
		}

		java.lang.Class<?> clazz = apiContainer.getImplementation(IID);
		if (clazz == null) {
			return null;
		}

		T api = null;
		try {
			// The implementation needs a public (long, boolean) constructor; it gets ownsNative
			// false, and every reflective failure is rethrown unchecked.
			api = (T) clazz.getConstructor(new Class[] { long.class,
					boolean.class }).newInstance(new Object[] { rawPtr, Boolean.FALSE });
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
		return api;
	}

	@Override
	protected void finalize() {
		// Reached when the object is collected without an explicit destroy.
		destroy();
	}
}
