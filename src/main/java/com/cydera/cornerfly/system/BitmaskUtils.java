/*
 * Returns true when every bit of flag is set in flags, so hasFlag(6, 4) is true and hasFlag(6, 5)
 * is false.
 */
package com.cydera.cornerfly.system;

public class BitmaskUtils {

	public static boolean hasFlag(int flags, int flag) {
		if ((flags & flag) == flag) {
			return true;
		} else {
			return false;
		}
	}

}
