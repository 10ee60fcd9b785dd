/*
 * An immutable choice for one sound setting. GetSoundSettings builds one from each "candidate"
 * entry, carrying its title, value and isAvailable flag.
 */
package com.draratro.scalar.webapi.client.api.audio.unique;

public class Candidate {

	public final String title;
	public final String value;
	public final boolean isAvailable;

	public Candidate(String title, String value, boolean isAvailable) {
		this.title = title;
		this.value = value;
		this.isAvailable = isAvailable;
	}
}
