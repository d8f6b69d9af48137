/*
 * One constant flag; while it is false, code guarded by it never runs.
 */
package com.evdaro.utils;

public class Utils {
	// debug logging switch of the extension's classes
	public static final boolean SprintExtDBG = false;
}
