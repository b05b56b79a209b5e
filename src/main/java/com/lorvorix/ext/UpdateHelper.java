package com.lorvorix.ext;

public class UpdateHelper {
	/** Set when the forced update is cancelled. */
	public static boolean cancelUpdate = false;
}
