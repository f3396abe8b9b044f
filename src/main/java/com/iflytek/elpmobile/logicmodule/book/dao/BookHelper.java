/*
 * Reads and writes the book table through the shared SQLiteHelper, maps its columns to BookInfo,
 * and adds the columns that newer schema versions need. It also computes the CRC32 of a local
 * packet file. A cover thumbnail's local file is named by the MD5 of its URL, and downloads go to
 * that file.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * 课本表(book)的读写，以及课本封面缩略图的路径和下载
 */
public class BookHelper {
	private static final String TABLE_NAME = "book";

	private SQLiteHelper mDB = null;

	public BookHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	/**
	 * For use while TablesAdapter creates or upgrades the database.
	 */
	public BookHelper(SQLiteDatabase db) {
		mDB = SQLiteHelper.getInstance(db);
	}

	public void upgradeVersion2(SQLiteDatabase db, String appId) {
		// Adds ResourceName, then assigns rows with no AppID to the given application, so queries
		// by AppID find them.
		addColumn("ResourceName", "VARCHAR(255)");
		ContentValues args = new ContentValues();
		args.put("AppID", appId);
		mDB.update(TABLE_NAME, args, "AppID IS NULL OR AppID=''", null);
	}

	public void upgradeVersion3(String appId) {
		addColumn("CheckSum", "INT DEFAULT 0");
	}

	/**
	 * Price defaults to the free marker string, so books stored before this version count as free
	 * in BookStateManager.
	 */
	public void upgradeVersion5(SQLiteDatabase db) {
		addColumn("BookType", "INT DEFAULT 0");
		addColumn("Price", "VARCHAR(20) DEFAULT '免费'");
	}

	private void addColumn(String column, String type) {
		Cursor cur = mDB.rawQuery("PRAGMA table_info(" + TABLE_NAME + ")", null);
		boolean found = false;
		while (cur.moveToNext()) {
			found |= column.equalsIgnoreCase(cur.getString(cur.getColumnIndex("name")));
		}
		cur.close();
		if (!found) {
			mDB.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + column + " " + type);
		}
	}

	/**
	 * null when the book has no row for this application.
	 */
	public BookInfo getBook(String appId, String bookId) {
		List<BookInfo> books = queryBooks("AppID=? AND Id=?", new String[] { appId, bookId });
		return books.isEmpty() ? null : books.get(0);
	}

	/**
	 * 本应用的全部课本，按入库先后
	 */
	public List<BookInfo> getBooks(String appId) {
		return queryBooks("AppID=?", new String[] { appId });
	}

	private List<BookInfo> queryBooks(String where, String[] args) {
		List<BookInfo> books = new ArrayList<BookInfo>();
		// Ordered by rowid; because insertBook deletes before inserting, a rewritten book normally
		// takes a higher rowid and moves to the end.
		Cursor cur = mDB.query(TABLE_NAME, null, where, args, null, null, "rowid");
		while (cur.moveToNext()) {
			BookInfo book = new BookInfo();
			book.setId(getString(cur, "Id"));
			book.setTitle(getString(cur, "Title"));
			book.setAppId(getString(cur, "AppID"));
			book.setPublisherCode(getString(cur, "PublisherCode"));
			book.setPublisherId(getString(cur, "PublisherId"));
			book.setPublisherName(getString(cur, "PublisherName"));
			book.setGradeCode(getString(cur, "GradeCode"));
			book.setGradeId(getString(cur, "GradeId"));
			book.setGradeName(getString(cur, "GradeName"));
			book.setVolumeCode(getString(cur, "VolumeCode"));
			book.setVolumeId(getString(cur, "VolumeId"));
			book.setVolumeName(getString(cur, "VolumeName"));
			book.setResource(getString(cur, "Resource"));
			book.setResourceName(getString(cur, "ResourceName"));
			book.setCoverPicture(getString(cur, "CoverPicture"));
			book.setPrice(getString(cur, "Price"));
			book.setCheckSum(cur.getInt(cur.getColumnIndex("CheckSum")));
			book.setBookType(cur.getInt(cur.getColumnIndex("BookType")));
			books.add(book);
		}
		cur.close();
		return books;
	}

	private static String getString(Cursor cur, String column) {
		String value = cur.getString(cur.getColumnIndex(column));
		// Null columns become "", so callers never see null strings; a missing Price reads as ""
		// and so does not count as free.
		return value == null ? "" : value;
	}

	/**
	 * Writes the whole row, replacing any row of the same id.
	 */
	public boolean insertBook(BookInfo book) {
		ContentValues args = new ContentValues();
		args.put("Id", book.getId());
		args.put("Title", book.getTitle());
		args.put("AppID", book.getAppId());
		args.put("PublisherCode", book.getPublisherCode());
		args.put("PublisherId", book.getPublisherId());
		args.put("PublisherName", book.getPublisherName());
		args.put("GradeCode", book.getGradeCode());
		args.put("GradeId", book.getGradeId());
		args.put("GradeName", book.getGradeName());
		args.put("VolumeCode", book.getVolumeCode());
		args.put("VolumeId", book.getVolumeId());
		args.put("VolumeName", book.getVolumeName());
		args.put("Resource", book.getResource());
		args.put("ResourceName", book.getResourceName());
		args.put("CoverPicture", book.getCoverPicture());
		args.put("Price", book.getPrice());
		args.put("CheckSum", book.getCheckSum());
		args.put("BookType", book.getBookType());
		// Deletes by Id alone, whatever the AppID, so the new row replaces a book of the same id
		// for every application.
		mDB.delete(TABLE_NAME, "Id=?", new String[] { book.getId() });
		// insert returns the new row id, or -1 on failure.
		return mDB.insert(TABLE_NAME, null, args) > 0;
	}

	public boolean deleteBook(String appId, String bookId) {
		return mDB.delete(TABLE_NAME, "AppID=? AND Id=?", new String[] { appId, bookId }) > 0;
	}

	/**
	 * The checksum of the book's local packet, as stored in CheckSum when it was saved. 0 when the
	 * book has no row or no packet.
	 */
	public int getCheckSum(String bookId) {
		BookInfo book = getBook(BaseGlobalVariables.getApplicationId(), bookId);
		if (book == null) {
			return 0;
		}
		// Computes the CRC of the file as it is now rather than reading the CheckSum column; a
		// missing packet file gives 0 through checkSum.
		return checkSum(BaseGlobalVariables.getResourcePath() + StringUtils.getUrlName(book.getResource()));
	}

	/**
	 * CRC32 of the whole file, as an int; 0 when it cannot be read.
	 */
	public static int checkSum(String path) {
		CRC32 crc = new CRC32();
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			// Streams in 8 KiB blocks, so a large packet is never held in memory; an empty file
			// leaves the CRC at 0.
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				crc.update(buf, 0, n);
			}
		} catch (IOException e) {
			// Also covers a missing file, since FileNotFoundException is an IOException.
			return 0;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		// getValue holds an unsigned 32-bit value in a long; the cast keeps the same bits, so the
		// int can be negative, e.g. 0xFFFFFFFF becomes -1.
		return (int) crc.getValue();
	}

	public String getThumbnailPath(String coverUrl) {
		// The same URL always maps to the same file, so downloadThumbnail and readers of the path
		// agree on its location.
		return BaseGlobalVariables.getThumbnailPath() + PackageUtils.getMd5(coverUrl);
	}

	public void downloadThumbnail(String coverUrl, NetworkStatusListener listener) {
		HTTPUtils.download(coverUrl, getThumbnailPath(coverUrl), listener);
	}
}
