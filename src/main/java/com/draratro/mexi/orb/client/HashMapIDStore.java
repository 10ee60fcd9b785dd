/*
 * Keeps values keyed by request ID in a HashMap, mapping int IDs onto RequestIDStore calls.
 */
package com.draratro.mexi.orb.client;

import java.util.HashMap;

class HashMapIDStore<E> extends HashMap<Integer, E> implements RequestIDStore<E> {

	@Override
	public void append(int id, E value) {
		this.put(id, value);
	}

	@Override
	public void delete(int id) {
		this.remove(Integer.valueOf(id));
	}

	@Override
	public E get(int id) {
		return super.get(id);
	}
}
