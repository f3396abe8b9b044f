package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps book packets open while they are in use, keyed by the bare file name: a PackageUtils
 * handle for reading entries and a stream whose descriptor the players read in place. A packet
 * must be cleared before its file is deleted or replaced.
 */
public class ResourcePacketManager {

	private Map<String, Integer> mHandles = new HashMap<String, Integer>();
	private Map<String, FileInputStream> mStreams = new HashMap<String, FileInputStream>();

	/**
	 * The open handle of the packet at this path; 0 when it cannot be opened.
	 */
	public synchronized int getPacket(String path) {
		String name = new File(path).getName();
		Integer handle = mHandles.get(name);
		if (handle == null) {
			handle = PackageUtils.openPackage(path);
			if (handle == 0) {
				return 0;
			}
			mHandles.put(name, handle);
		}
		return handle;
	}

	/**
	 * null when the file cannot be opened.
	 */
	public synchronized FileDescriptor getFileDescriptor(String path) {
		String name = new File(path).getName();
		try {
			FileInputStream in = mStreams.get(name);
			if (in == null) {
				in = new FileInputStream(path);
				mStreams.put(name, in);
			}
			return in.getFD();
		} catch (IOException e) {
			return null;
		}
	}

	public synchronized void clearPacketByName(String fileName) {
		Integer handle = mHandles.remove(fileName);
		if (handle != null) {
			PackageUtils.closePackage(handle);
		}
		FileInputStream in = mStreams.remove(fileName);
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public synchronized void clear() {
		for (String name : new HashMap<String, Integer>(mHandles).keySet()) {
			clearPacketByName(name);
		}
		for (String name : new HashMap<String, FileInputStream>(mStreams).keySet()) {
			clearPacketByName(name);
		}
	}
}
