package app.common.strings.core;

public class StringChecker {
	// True for null or a string of length 0
	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
