package com.draratro.csx.enclave.client;

import java.util.HashMap;

/**
 * A handler (holder) class for a new client API.
 *
 * This extends ApiContainerBase with the API type of each registered
 * interface.
 */
public class ApiNgContainer extends ApiContainerBase<IClientApiNg> {
	private final HashMap<Class<?>, EnclaveWrapperNg.ApiType> apiTypes;

	public ApiNgContainer() {
		super();
		apiTypes = new HashMap<Class<?>, EnclaveWrapperNg.ApiType>();
	}

	/**
	 * Null for an interface that was never registered.
	 */
	public <T extends IClientApiNg> EnclaveWrapperNg.ApiType getApiType(Class<T> ClientApi) {
		return this.apiTypes.get(ClientApi);
	}

	public <T extends IClientApiNg, S extends T> void register(EnclaveWrapperNg.ApiType type, Class<T> iface,
			Class<S> impl) throws InvalidApiRegistrationException {
		// Base registration runs first so an invalid pair throws before its type is recorded,
		// keeping both maps in step.
		super.register(iface, impl);
		this.apiTypes.put(iface, type);
	}
}
