/*
 * Keeps an in-memory index of the application's books from the database and, per book, the unit
 * list parsed from its packet, checked against a stamp of file time plus length. All packet reads
 * go through the shared ResourcePacketManager, which holds open packet handles. Word lists are
 * cached in a DetailManager that the caller supplies, keyed as "resource/unitId". loadBooks should
 * run first, since it sets the packet manager and fills the book map that getBook and getUnits
 * consult.
 */
package com.iflytek.elpmobile.logicmodule.book.cache;

import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.DetailHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.DetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.ReadFileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The local books (rows of table book) and what their packets hold. A packet has an index entry
 * "book.json" listing the units ({"units":[{"id","name","desc","txtkey"}]}), one word list entry per
 * unit ({"words":[{…,"invalid"}]}), and the cover, detail and audio entries the lists name.
 * A book's units are read from its packet the first time they are asked for and kept, so they stay
 * known after the packet is deleted; they are read again when the packet file changes.
 */
public class BookManager {

	private static final String INDEX_ENTRY = "book.json";

	private ResourcePacketManager mPackets = new ResourcePacketManager();
	/**
	 * Book id to book, in database order; loadBooks replaces the whole map.
	 */
	private Map<String, BookInfo> mBooks = new LinkedHashMap<String, BookInfo>();
	/**
	 * Unit lists per book id, unmodifiable once stored; an entry stays even after its book leaves
	 * mBooks.
	 */
	private Map<String, List<UnitInfo>> mUnits = new LinkedHashMap<String, List<UnitInfo>>();
	/**
	 * Per book id, lastModified plus length of the packet when its units were parsed; a different
	 * sum forces the index to be parsed again.
	 */
	private Map<String, Long> mUnitStamps = new LinkedHashMap<String, Long>();
	private BookInfo mOpenBook = null;

	/**
	 * Reads the application's books from the database again.
	 */
	public synchronized void loadBooks(ResourcePacketManager packets) {
		mPackets = packets;
		mBooks.clear();
		for (BookInfo book : new BookHelper().getBooks(BaseGlobalVariables.getApplicationId())) {
			mBooks.put(book.getId(), book);
		}
		// Rebinds the open book to the fresh row with the same id, so it becomes null when the
		// book no longer exists.
		if (mOpenBook != null) {
			mOpenBook = mBooks.get(mOpenBook.getId());
		}
	}

	public synchronized Collection<BookInfo> getBooks() {
		// Returns a copy, so callers can iterate while loadBooks refills the map.
		return new ArrayList<BookInfo>(mBooks.values());
	}

	public boolean isExitBook(BookInfo book) {
		// Checks only that the packet file exists, not that it can be opened or parsed.
		return book != null && new File(getResPackageFullName(book)).exists();
	}

	/**
	 * Makes the book current; false when its packet cannot be read.
	 */
	public synchronized boolean openBook(BookInfo book) {
		// loadUnits gives null when the packet is missing and was never parsed, or when its index
		// fails to parse; the open book then stays as it was.
		if (book == null || loadUnits(book) == null) {
			return false;
		}
		mOpenBook = book;
		return true;
	}

	public synchronized BookInfo getOpenBook() {
		return mOpenBook;
	}

	public synchronized BookInfo getBook(String id) {
		return (id == null) ? null : mBooks.get(id);
	}

	/**
	 * Never null; in the order of the packet index.
	 */
	public synchronized Collection<UnitInfo> getUnits(String bookId) {
		BookInfo book = getBook(bookId);
		// Only ids known to mBooks are served; an unknown id gives an empty list.
		List<UnitInfo> units = (book == null) ? null : loadUnits(book);
		return (units == null) ? new ArrayList<UnitInfo>() : new ArrayList<UnitInfo>(units);
	}

	/**
	 * Works for any book, open or not; null for a null book or an unknown unit.
	 */
	public synchronized UnitInfo getUnit(BookInfo book, String unitId) {
		if (book == null || unitId == null) {
			return null;
		}
		// Prefers the stored row, so its resource name decides the packet rather than the caller's
		// copy.
		BookInfo known = mBooks.get(book.getId());
		List<UnitInfo> units = loadUnits(known != null ? known : book);
		if (units == null) {
			return null;
		}
		for (UnitInfo unit : units) {
			if (unitId.equals(unit.getUnitId())) {
				return unit;
			}
		}
		return null;
	}

	/**
	 * Parses the word-list entry named by the unit's txtKey and caches it under unitKey; false
	 * when the packet or entry is missing. It is not synchronized and relies on DetailManager's
	 * own locking, so two threads may parse the same unit, and the later put wins.
	 */
	public boolean loadUnitPacket(DetailManager manager, UnitInfo unit, DetailHelper helper) {
		StringBuilder text = readEntry(unit.getResource(), unit.getTxtKey());
		if (text == null) {
			return false;
		}
		List<DetailInfo> details = helper.parseDetails(text);
		for (DetailInfo detail : details) {
			// Tags each word with its packet file, so later entry reads such as loadDetail use the
			// same packet.
			detail.setResource(unit.getResource());
		}
		manager.putDetails(unitKey(unit), details);
		return true;
	}

	/**
	 * The unit's word list, read from the packet on first use; never null.
	 */
	public Collection<DetailInfo> getUnitWords(DetailManager manager, UnitInfo unit, DetailHelper helper) {
		List<DetailInfo> details = manager.getDetails(unitKey(unit));
		// A cache miss reads the packet once; a failed read is not remembered, so the next call
		// tries again.
		if (details == null && loadUnitPacket(manager, unit, helper)) {
			details = manager.getDetails(unitKey(unit));
		}
		return (details == null) ? new ArrayList<DetailInfo>() : details;
	}

	/**
	 * Fills the detail from its own entry (txtKey) of the unit's packet.
	 */
	public boolean loadDetail(UnitInfo unit, DetailInfo detail, DetailHelper helper) {
		if (unit == null || StringUtils.isEmpty(detail.getTxtKey())) {
			return false;
		}
		StringBuilder text = readEntry(unit.getResource(), detail.getTxtKey());
		return text != null && helper.parseDetail(text, detail);
	}

	public PackageUtils.FilePosition getFilePosition(UnitInfo unit, String key) {
		if (unit == null) {
			return null;
		}
		return getPosition(getResPackageFullName(unit), key);
	}

	public PackageUtils.FilePosition getFilePosition(BookInfo book, String key) {
		if (book == null) {
			return null;
		}
		return getPosition(getResPackageFullName(book), key);
	}

	/**
	 * getUrlName reduces the book's resource to the file name under the resource path; units store
	 * that name directly (see loadUnits), so both overloads name the same file.
	 */
	public String getResPackageFullName(BookInfo book) {
		return BaseGlobalVariables.getResourcePath() + StringUtils.getUrlName(book.getResource());
	}

	public String getResPackageFullName(UnitInfo unit) {
		return BaseGlobalVariables.getResourcePath() + unit.getResource();
	}

	/**
	 * The packet file, for players that read an entry in place; null for a null unit.
	 */
	public FileDescriptor openPacket(UnitInfo unit, DetailInfo detail) {
		if (unit == null) {
			return null;
		}
		return mPackets.getFileDescriptor(getResPackageFullName(unit));
	}

	private PackageUtils.FilePosition getPosition(String path, String key) {
		// A null key or a missing file returns null before a handle is asked for, so a deleted
		// packet is not reopened.
		if (key == null || !new File(path).exists()) {
			return null;
		}
		int handle = mPackets.getPacket(path);
		// A handle of 0 means the packet could not be opened.
		return (handle == 0) ? null : PackageUtils.getFilePosition(handle, key);
	}

	private StringBuilder readEntry(String fileName, String entry) {
		// fileName is relative to the resource path; an empty entry name or a missing file gives
		// null.
		String path = BaseGlobalVariables.getResourcePath() + fileName;
		if (StringUtils.isEmpty(entry) || !new File(path).exists()) {
			return null;
		}
		int handle = mPackets.getPacket(path);
		return (handle == 0) ? null : ReadFileUtils.readFileFromPck(handle, path, entry);
	}

	private static String unitKey(UnitInfo unit) {
		// For example, resource "b1.pck" and unit id "u2" give "b1.pck/u2"; the packet name keeps
		// equal unit ids of different books apart.
		return unit.getResource() + "/" + unit.getUnitId();
	}

	/**
	 * The book's units from the cache, or from the packet index when the packet is new or has
	 * changed; null when neither has them.
	 */
	private List<UnitInfo> loadUnits(BookInfo book) {
		String fileName = StringUtils.getUrlName(book.getResource());
		File file = new File(BaseGlobalVariables.getResourcePath() + fileName);
		List<UnitInfo> units = mUnits.get(book.getId());
		Long stamp = mUnitStamps.get(book.getId());
		// For example, a file modified at 1000 with length 50 gives 1050; if mUnitStamps holds
		// 1050, the cached list is reused. A missing file returns whatever is cached, which may be
		// null.
		if (!file.exists() || (units != null && stamp != null && stamp == file.lastModified() + file.length())) {
			return units;
		}
		// Closes any handle still open on the old file, so readEntry opens the changed one.
		mPackets.clearPacketByName(fileName);
		StringBuilder index = readEntry(fileName, INDEX_ENTRY);
		if (index == null) {
			// An unreadable index keeps the previous list and stamp, so the next call tries again.
			return units;
		}
		units = new ArrayList<UnitInfo>();
		try {
			JSONArray list = ((JSONObject) new JSONTokener(index.toString()).nextValue()).getJSONArray("units");
			for (int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				UnitInfo unit = new UnitInfo(book.getId());
				unit.setUnitId(item.optString("id"));
				unit.setName(item.optString("name"));
				unit.setDesc(item.optString("desc"));
				unit.setTxtKey(item.optString("txtkey"));
				unit.setResource(fileName);
				// Each unit's word list is read just to count its words, so the first load of a
				// book reads every unit entry.
				unit.setValidCount(countValidWords(readEntry(fileName, unit.getTxtKey())));
				units.add(unit);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any malformed item discards the whole index and returns null, even when an older
			// list is cached.
			return null;
		}
		// Stored unmodifiable, so the list handed out by getUnit's lookups and copied by getUnits
		// cannot alter the cache.
		mUnits.put(book.getId(), Collections.unmodifiableList(units));
		mUnitStamps.put(book.getId(), file.lastModified() + file.length());
		return mUnits.get(book.getId());
	}

	/**
	 * Words of a unit list whose "invalid" is "1" (the words to learn).
	 */
	private static int countValidWords(StringBuilder text) {
		int count = 0;
		if (text == null) {
			return count;
		}
		try {
			JSONArray words = ((JSONObject) new JSONTokener(text.toString()).nextValue()).getJSONArray("words");
			for (int i = 0; i < words.length(); i++) {
				// "invalid" is compared as a string; a missing field reads as "" and is not
				// counted.
				if ("1".equals(words.getJSONObject(i).optString("invalid"))) {
					count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
