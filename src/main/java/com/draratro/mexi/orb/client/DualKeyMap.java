package com.draratro.mexi.orb.client;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that has two keys to value.
 * <p>
 * All methods in this class are synchronized.
 *
 * @param <K1> the type of prior key
 * @param <K2> the type of latter key
 * @param <V> the type of value
 */
class DualKeyMap<K1, K2, V> {
	/**
	 * Outer map keyed by key1, holding inner maps keyed by key2.
	 */
	private final Map<K1, Map<K2, V>> map;

	DualKeyMap() {
		map = new HashMap<K1, Map<K2, V>>();
	}

	/**
	 * Returns the value to which the specified key is mapped, or {@code null} if this map contains no mapping for the key pair.
	 *
	 * @param key1
	 *            the first key with which the value is to be specified
	 * @param key2
	 *            the second key with which the value is to be specified
	 * @return the value to which the specified key pair is mapped, or {@code null} if this map contains no mapping for the key pair
	 */
	synchronized V get(K1 key1, K2 key2) {
		// A missing key1 is treated the same as a missing pair.
		Map<K2, V> placeholder = map.get(key1);

		if (null == placeholder) {
			return null;
		}

		return placeholder.get(key2);
	}

	/**
	 * Associates the specified value with the specified keys in this map.
	 *
	 * @param key1
	 *            the first key with which the value is to be specified
	 * @param key2
	 *            the second key with which the value is to be specified
	 * @param value
	 *            the value to be associated with the key pair
	 */
	synchronized void put(K1 key1, K2 key2, V value) {
		Map<K2, V> placeholder = map.get(key1);

		if (null == placeholder) {
			// Inner maps are created on first put for a key1.
			placeholder = new HashMap<K2, V>();
		}

		placeholder.put(key2, value);
		// Putting the same inner map back again is harmless.
		map.put(key1, placeholder);
	}

	/**
	 * Removes the mapping for the specified key pair from this map if present.
	 *
	 * @param key1
	 *            the first key with which the value is to be deleted
	 * @param key2
	 *            the second key with which the value is to be deleted
	 * @return the previous value associated with the key pair, or null if there was no mapping for the key pair. (A null return can also indicate that the map previously associated null with the key pair.)
	 */
	synchronized V remove(K1 key1, K2 key2) {
		Map<K2, V> placeholder = map.get(key1);

		if (null == placeholder) {
			return null;
		}

		// The inner map stays even when emptied, so a key1 is never dropped from the outer map.
		return placeholder.remove(key2);
	}
}
