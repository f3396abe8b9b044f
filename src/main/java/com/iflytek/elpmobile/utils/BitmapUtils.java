/*
 * Two decode paths lead into BitmapFactory: a whole image file by path, or a byte range of a
 * packet file located by a PackageUtils.FilePosition and read into memory before decoding.
 */
package com.iflytek.elpmobile.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Decodes images from files and from entries read in place inside a packet. null when the
 * image is missing, cannot be decoded or does not fit in memory.
 */
public class BitmapUtils {

	public static Bitmap getBitmap(String filePath) {
		if (filePath == null) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(filePath);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** decodes pos.getSize() bytes at pos.getOffset() of the packet file */
	public static Bitmap getBitmap(String packetPath, PackageUtils.FilePosition pos) {
		if (packetPath == null || pos == null) {
			return null;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(packetPath, "r");
			// The size is cast to int, and the whole entry is held in memory while it is decoded.
			byte[] data = new byte[(int) pos.getSize()];
			// If the range runs past the end of the file, readFully throws EOFException, an
			// IOException, and the method returns null.
			file.seek(pos.getOffset());
			file.readFully(data);
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			// The packet file is opened and closed on every call, independently of any handle from
			// PackageUtils.openPackage.
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
