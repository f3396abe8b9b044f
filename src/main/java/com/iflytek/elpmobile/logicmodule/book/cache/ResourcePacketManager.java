/*
 * Maps a packet's bare file name to a native handle from PackageUtils, opening it on first use and
 * closing it on clear. Every method locks the manager, so callers on any thread share one handle
 * per file.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.utils.PackageUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps book packets open while they are in use, keyed by the bare file name, so entries are
 * read and played in place without reopening the file. A packet must be cleared before its file is
 * deleted or replaced.
 */
public class ResourcePacketManager {

	private Map<String, Integer> mHandles = new HashMap<String, Integer>();

	/**
	 * The open handle of the packet at this path; 0 when it cannot be opened.
	 */
	public synchronized int getPacket(String path) {
		// Keyed by name only, so two paths ending in the same file name share a handle;
		// ".../res/b1.pck" is stored as "b1.pck".
		String name = new File(path).getName();
		Integer handle = mHandles.get(name);
		if (handle == null) {
			handle = PackageUtils.openPackage(path);
			// Failures are not cached, so the next call tries to open the file again.
			if (handle == 0) {
				return 0;
			}
			mHandles.put(name, handle);
		}
		return handle;
	}

	/**
	 * The open packet file, for players reading an entry in place; null when it cannot be opened.
	 */
	public synchronized FileDescriptor getFileDescriptor(String path) {
		int handle = getPacket(path);
		return (handle == 0) ? null : PackageUtils.getFileDescriptor(handle);
	}

	public synchronized void clearPacketByName(String fileName) {
		Integer handle = mHandles.remove(fileName);
		if (handle != null) {
			PackageUtils.closePackage(handle);
		}
	}

	public synchronized void clear() {
		// Iterates a copy of the keys because clearPacketByName removes entries from the map.
		for (String name : new ArrayList<String>(mHandles.keySet())) {
			clearPacketByName(name);
		}
	}
}
