/*
 * openPackage opens the file, reads its ZIP central directory once into a map from name to
 * FilePosition, and stores the open RandomAccessFile and the map under a new handle in a shared
 * table. The lookups find the handle in that table, and closePackage removes it and closes the
 * file. The table has its own lock, and reads through one packet take that packet's lock, because
 * a seek and the read after it on the shared file must not interleave with another thread's.
 * getMd5 is a separate hashing helper.
 */
package com.iflytek.elpmobile.utils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader of resource packets. A packet is a ZIP file whose entries are all STORED (not
 * compressed), so each entry's bytes lie in the file as they are: an entry is located by the
 * offset of its data and its size (FilePosition), and players and decoders read it in place.
 * openPackage gives an int handle (0 = failure) that the other calls take until closePackage.
 */
public class PackageUtils {

	/** where an entry's bytes lie in the packet file */
	public static class FilePosition {

		/**
		 * Absolute byte offset of the entry's data in the packet file, just past its local header.
		 */
		private final long mOffset;

		/**
		 * Size in bytes; for a STORED entry the stored size and the original size are the same.
		 */
		private final long mSize;

		public FilePosition(long offset, long size) {
			mOffset = offset;
			mSize = size;
		}

		public long getOffset() {
			return mOffset;
		}

		public long getSize() {
			return mSize;
		}
	}

	private static class Packet {
		/**
		 * Open from openPackage until closePackage; a seek followed by a read on it happens under
		 * the Packet's lock.
		 */
		RandomAccessFile mFile;

		/**
		 * Built once in openPackage and only read afterwards, keyed by the full entry name as
		 * stored in the ZIP.
		 */
		Map<String, FilePosition> mEntries;
	}

	/**
	 * Signatures of the ZIP end-of-central-directory record, the central directory header and the
	 * local file header, compared as little-endian ints.
	 */
	private static final int EOCD_SIG = 0x06054b50;

	private static final int CEN_SIG = 0x02014b50;

	private static final int LOC_SIG = 0x04034b50;

	private static final Map<Integer, Packet> sPackets = new HashMap<Integer, Packet>();

	/**
	 * Starts at 1 so that 0 can mean failure.
	 */
	private static int sNextHandle = 1;

	/** opens a packet and indexes its entries; returns 0 when it is missing or not a packet */
	public static int openPackage(String path) {
		if (path == null) {
			return 0;
		}
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			Packet packet = new Packet();
			packet.mFile = file;
			packet.mEntries = readEntries(file);
			synchronized (sPackets) {
				int handle = sNextHandle++;
				// When the counter passes Integer.MAX_VALUE it wraps back to 1, so a handle is
				// never 0 or negative.
				if (sNextHandle <= 0) {
					sNextHandle = 1;
				}
				sPackets.put(handle, packet);
				return handle;
			}
		} catch (IOException e) {
			// No handle owns the file yet, so it is closed here when indexing fails.
			closeQuietly(file);
			return 0;
		}
	}

	public static void closePackage(int handle) {
		Packet packet;
		synchronized (sPackets) {
			// Removed under the table lock and closed outside it; later calls with this handle get
			// null.
			packet = sPackets.remove(handle);
		}
		if (packet != null) {
			closeQuietly(packet.mFile);
		}
	}

	/** position of a stored entry, or null for an unknown handle or entry */
	public static FilePosition getFilePosition(int handle, String entry) {
		Packet packet = get(handle);
		// Only STORED entries that are not folders are in the map, so a compressed entry also
		// gives null.
		return (packet == null || entry == null) ? null : packet.mEntries.get(entry);
	}

	/** the bytes of an entry, or null for an unknown handle or entry or a read error */
	public static byte[] readFile(int handle, String entry) {
		Packet packet = get(handle);
		FilePosition pos = getFilePosition(handle, entry);
		if (pos == null) {
			return null;
		}
		// The int cast limits an entry to what fits in one array.
		byte[] data = new byte[(int) pos.getSize()];
		try {
			// Locking the packet stops another thread's seek from moving the shared file pointer
			// between this seek and this read.
			synchronized (packet) {
				packet.mFile.seek(pos.getOffset());
				packet.mFile.readFully(data);
			}
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	/** descriptor of the open packet file, valid until closePackage; null for an unknown handle */
	public static FileDescriptor getFileDescriptor(int handle) {
		Packet packet = get(handle);
		try {
			// The descriptor is that of the whole packet file, so a reader must use the entry's
			// FilePosition offset and size, as MutiTimeMediaPlayer.createPlayer does.
			return (packet == null) ? null : packet.mFile.getFD();
		} catch (IOException e) {
			return null;
		}
	}

	/** lower-case hex MD5 of the UTF-8 text ("" for null) */
	public static String getMd5(String text) {
		if (text == null) {
			text = "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte becomes two hex digits, high nibble first: a byte 0x0a gives "0a", so
				// the 16-byte digest always gives 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these branches only turn checked
			// exceptions that cannot occur into unchecked ones.
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Packet get(int handle) {
		synchronized (sPackets) {
			return sPackets.get(handle);
		}
	}

	/**
	 * Reads the central directory at the end of the ZIP, then each entry's local header for the
	 * offset of its data. Compressed entries and directories are left out: they cannot be read
	 * in place.
	 */
	private static Map<String, FilePosition> readEntries(RandomAccessFile file) throws IOException {
		long length = file.length();
		// The end record is 22 bytes plus a comment of at most 0xffff bytes, so it lies within the
		// last 22 + 65535 bytes; a smaller file is read whole.
		int tail = (int) Math.min(length, 22 + 0xffff);
		if (tail < 22) {
			throw new IOException("not a packet");
		}
		byte[] buf = new byte[tail];
		file.seek(length - tail);
		file.readFully(buf);
		int eocd = -1;
		// The scan runs backwards from the last place a 22-byte record fits, so when a comment
		// happens to contain the signature, the match nearest the end is taken.
		for (int i = tail - 22; i >= 0; i--) {
			if (le32(buf, i) == EOCD_SIG) {
				eocd = i;
				break;
			}
		}
		if (eocd < 0) {
			throw new IOException("no end of central directory");
		}
		// Offsets 10, 12 and 16 of the end record hold the entry count, the directory size and the
		// directory's offset; the 32-bit values are masked so they read as unsigned.
		int count = le16(buf, eocd + 10);
		long cenSize = le32(buf, eocd + 12) & 0xffffffffL;
		long cenOffset = le32(buf, eocd + 16) & 0xffffffffL;
		// Example: in a 1000-byte file, a 200-byte directory said to start at 900 fails this
		// check, since 1100 > 1000.
		if (cenOffset + cenSize > length) {
			throw new IOException("bad central directory");
		}
		byte[] cen = new byte[(int) cenSize];
		file.seek(cenOffset);
		file.readFully(cen);

		Map<String, FilePosition> entries = new HashMap<String, FilePosition>();
		byte[] loc = new byte[30];
		int p = 0;
		for (int i = 0; i < count; i++) {
			// Each central header is 46 fixed bytes followed by the name, the extra field and the
			// comment. Each header must leave room for the fixed part and start with the header
			// signature.
			if (p + 46 > cen.length || le32(cen, p) != CEN_SIG) {
				throw new IOException("bad central directory entry");
			}
			int method = le16(cen, p + 10);
			// Offset 20 holds the compressed size, which for a STORED entry equals the data size.
			long size = le32(cen, p + 20) & 0xffffffffL;
			int nameLen = le16(cen, p + 28);
			int extraLen = le16(cen, p + 30);
			int commentLen = le16(cen, p + 32);
			long locOffset = le32(cen, p + 42) & 0xffffffffL;
			String name = new String(cen, p + 46, nameLen, "UTF-8");
			// p moves past the whole header before any entry is skipped, so skipping never
			// misaligns the next header.
			p += 46 + nameLen + extraLen + commentLen;
			// Method 0 is STORED. Other methods, and names ending in '/' (folders), cannot be read
			// in place and are left out.
			if (method != 0 || name.endsWith("/")) {
				continue;
			}
			file.seek(locOffset);
			file.readFully(loc);
			if (le32(loc, 0) != LOC_SIG) {
				throw new IOException("bad local header");
			}
			// The local header's name and extra lengths can differ from those in the central
			// directory, so the data offset uses the local values: a header at 100 with a 10-byte
			// name and no extra field puts the data at 140.
			long dataOffset = locOffset + 30 + le16(loc, 26) + le16(loc, 28);
			if (dataOffset + size > length) {
				throw new IOException("entry beyond the end of the packet");
			}
			// A name that appears twice keeps the later entry.
			entries.put(name, new FilePosition(dataOffset, size));
		}
		return entries;
	}

	private static int le16(byte[] b, int i) {
		// Little-endian: the bytes 0x34, 0x12 read as 0x1234, and masking with 0xff stops negative
		// bytes from sign-extending.
		return (b[i] & 0xff) | ((b[i + 1] & 0xff) << 8);
	}

	private static int le32(byte[] b, int i) {
		// The result can be negative as an int, which is why callers mask it with 0xffffffffL.
		return le16(b, i) | (le16(b, i + 2) << 16);
	}

	private static void closeQuietly(RandomAccessFile file) {
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
