/*
 * readFileFromPck takes an entry's bytes from PackageUtils.readFile by handle and decodes them as
 * UTF-8. closeCloseable closes any stream, ignoring null and swallowing the IOException.
 */
package com.iflytek.elpmobile.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Text reading from packets and quiet closing of streams.
 */
public class ReadFileUtils {

	/**
	 * The entry of the packet open under handle (opened from packetPath) as UTF-8 text, or null
	 * when the handle or the entry is unknown.
	 */
	public static StringBuilder readFileFromPck(int handle, String packetPath, String entryName) {
		byte[] data = PackageUtils.readFile(handle, entryName);
		if (data == null) {
			return null;
		}
		try {
			// This String constructor replaces malformed UTF-8 sequences rather than reporting
			// them, so damaged text still comes back non-null.
			return new StringBuilder(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	public static void closeCloseable(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
