/*
 * Plain holder for a method's name, its input and output strings, and its description.
 */
package com.draratro.mexi.webapi;

public class MethodInfo {
	public String name;
	public String[] inputs;
	public String[] outputs;
	public String description;
}
