package app.common.strings.core.text;

import app.common.strings.core.StringChecker;

/**
 * Words are split on the given delimiters, or on whitespace when delimiters is null.
 */
public class NameCapitalizer {
	   public static String capitalize(String str) {
	        return capitalizeDelimited(str, null);
	    }
	    // Title-cases the first character of each word; words are split by the given delimiters, or by whitespace when none are given
	    public static String capitalizeDelimited(String str, char... delimiters) {
	        // A null delimiter array means split on whitespace. An empty array means there are no
	        // word boundaries, so the input is returned unchanged.
	        final int delimLen = delimiters == null ? -1 : delimiters.length;
	        if (StringChecker.isEmpty(str) || delimLen == 0) {
	            return str;
	        }
	        final int strLen = str.length();
	        // Each code point takes at least one char, so the output never needs more than strLen
	        // slots. outOffset holds the used length; for example, "hi there" becomes "Hi There".
	        final int[] newCodePoints = new int[strLen]; // cannot be longer than the char array
	        int outOffset = 0;
	        boolean capitalizeNext = true;
	        for (int index = 0; index < strLen;) {
	            final int codePoint = str.codePointAt(index);
	            if (isDelimiter(codePoint, delimiters)) {
	                capitalizeNext = true;
	                newCodePoints[outOffset++] = codePoint;
	                index += Character.charCount(codePoint);
	            } else if (capitalizeNext) {
	                final int titleCaseCodePoint = Character.toTitleCase(codePoint);
	                newCodePoints[outOffset++] = titleCaseCodePoint;
	                index += Character.charCount(titleCaseCodePoint);
	                capitalizeNext = false;
	            } else {
	                newCodePoints[outOffset++] = codePoint;
	                index += Character.charCount(codePoint);
	            }
	        }
	        return new String(newCodePoints, 0, outOffset);
	    }

	    public static boolean isDelimiter(final int codePoint, final char[] delimiters) {
	        if (delimiters == null) {
	            return Character.isWhitespace(codePoint);
	        }
	        for (int index = 0; index < delimiters.length; index++) {
	            if (Character.codePointAt(delimiters, index) == codePoint) {
	                return true;
	            }
	        }
	        return false;
	    }
	}
