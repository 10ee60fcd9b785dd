package com.draratro.mexi.orb.client;

import com.draratro.mexi.webapi.CallbackHandler;

import org.json.JSONArray;

/**
 * Public class to receive events in callback registrations.
 * <p>
 * This class declares the structure of event handler.
 * Overridden method {@link #handleEvent} is invoked when the registered event
 * occurs at target server.
 * </p>
 *
 * <p>
 * Here is an example code of inheriting this class. <blockquote>
 *
 * <pre>
 * new CallbackProxy(new CallbackHandler()) {
 *   &#064;Override
 *   public void handleEvent(JSONArray params) {
 *     System.out.println(params);
 *   }
 * }
 * </pre>
 *
 * where CallbackHandler class would be some public class which implements
 * error handler.
 * </p>
 */
public abstract class CallbackProxy {

	/**
	 * Never null; the constructor enforces it.
	 */
	private final CallbackHandler handler;

	/**
	 * Constructor
	 *
	 * @param handler
	 *            A CallbackHandler instance which consumes error of server.
	 *            This argument must not be null.
	 * @throws IllegalArgumentException
	 *             when handler argument is null.
	 */
	public CallbackProxy(CallbackHandler handler) {
		// Fails fast so notifyError never has to check for null.
		if (handler == null)
			throw new IllegalArgumentException("Argument must not be null");

		this.handler = handler;
	}

	/**
	 * Event handler method for callback registration
	 * <p>
	 * Override this method to consume event at client application.
	 * </p>
	 *
	 * @param event
	 *            jsonArray which contains the event parameters.
	 */
	public abstract void handleEvent(JSONArray event);

	/**
	 * Passes a server error's id and message to the handler.
	 */
	void notifyError(int id, String message) {
		handler.onError(id, message);
	}
}
