/*
 * String helpers that accept null: an emptiness test, integer parsing with a fallback, the last
 * path part of a URL, removal of spans between markers, and cutting after a given number of
 * separators.
 */
package com.iflytek.elpmobile.utils;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** 0 when the text is not a number. */
	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	public static int parseInt(String s, int defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		try {
			// Spaces around the number are trimmed first: " 42 " gives 42, while "4 2" gives the
			// default.
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The text after the last '/', e.g. the file name of a URL. */
	public static String getUrlName(String url) {
		if (isEmpty(url)) {
			return "";
		}
		// With no '/', lastIndexOf gives -1 and the whole text is returned; a trailing '/' gives
		// an empty result.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Removes every span from begin to the next end, both included: ("a(b)c(d)", "(", ")") gives
	 * "ac". A begin without an end is kept.
	 */
	public static String delString(String s, String begin, String end) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder();
		int from = 0;
		while (true) {
			int start = s.indexOf(begin, from);
			// The end is searched only after the whole begin marker, so with both markers "|" the
			// span "|x|" in "a|x|b" is removed, giving "ab".
			int stop = start < 0 ? -1 : s.indexOf(end, start + begin.length());
			if (stop < 0) {
				out.append(s.substring(from));
				return out.toString();
			}
			out.append(s.substring(from, start));
			// Scanning resumes after the end marker, so spans do not nest: "a((b))c" with "(" and
			// ")" gives "a)c".
			from = stop + end.length();
		}
	}

	/**
	 * Keeps the first count parts separated by sep: ("a,b,c", ",", 2) gives "a,b". With fewer
	 * parts the whole text is returned.
	 */
	public static String subString(String s, String sep, int count) {
		if (s == null) {
			return null;
		}
		int index = -1;
		for (int i = 0; i < count; i++) {
			index = s.indexOf(sep, index + 1);
			if (index < 0) {
				return s;
			}
		}
		// A count of 0 or less leaves index at -1, and Math.max turns that into an empty result.
		return s.substring(0, Math.max(index, 0));
	}
}
