package com.draratro.csx.enclave.client;

import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * A handler (holder) class for a client API.
 *
 * @param <I>
 *            The base class of objects to be handled with this handler object.
 */
public class ApiContainerBase<I> {
	public static class InvalidApiRegistrationException extends Exception {
		public InvalidApiRegistrationException(String message) {
			super(message);
		}
	}

	/**
	 * Keyed by interface class; registering the same interface again replaces its implementation.
	 */
	protected HashMap<Class<?>, Class<?>> implementations;

	public ApiContainerBase() {
		implementations = new HashMap<Class<?>, Class<?>>();
	}

	/**
	 * Only classes that can be created through a constructor by reflection pass: not an interface,
	 * abstract class, anonymous class or enum.
	 */
	private <T extends I> boolean isConcreteClass(Class<T> imp) {
		return !imp.isInterface() && !Modifier.isAbstract(imp.getModifiers()) && !imp.isAnonymousClass()
				&& !imp.isEnum();
	}

	/**
	 * Called before a pair is registered; can be overridden in a derived class.
	 */
	protected <T extends I, S extends T> void onRegister(Class<T> A, Class<S> B) {
	}

	/**
	 * Get an implementation class.
	 *
	 * @param ClientApi
	 *            The interface class.
	 * @return An implementation class if found; null otherwise.
	 */
	public <T extends I, S extends T> Class<S> getImplementation(Class<T> ClientApi) {
		// Unchecked cast: S is whatever the caller infers. Returns null when the interface was
		// never registered.
		@SuppressWarnings("unchecked")
		Class<S> impl = (Class<S>) this.implementations.get(ClientApi);
		return impl;
	}

	/**
	 * Register a pair of a non-abstract implementation class \p impl for an
	 * interface class \p iface.
	 *
	 * @param iface
	 *            The interface class.
	 * @param impl
	 *            The non-abstract, non-anonymous, non-enum class which
	 *            implements \p iface.
	 * @throws InvalidApiRegistrationException
	 *             when \p iface is not an interface or \p impl is not a
	 *             concrete class
	 */
	public <T extends I, S extends T> void register(Class<T> iface, Class<S> impl)
			throws InvalidApiRegistrationException {
		// The interface is checked before the implementation, so a pair that is wrong in both ways
		// reports the interface.
		if (!iface.isInterface()) {
			throw new InvalidApiRegistrationException(iface.getName() + " is not interface");
		}

		if (!isConcreteClass(impl)) {
			throw new InvalidApiRegistrationException(impl.getName() + " is not concrete class");
		}

		// Runs only after both checks pass and before the put; if it throws, nothing is stored.
		onRegister(iface, impl);

		this.implementations.put(iface, impl);
	}
}
