/*
 * Installs a packet shipped as a raw resource and registers it as a book. syncDemoResource copies
 * the raw data to the resource directory if the file is absent, then readBook turns the packet's
 * index entry into a BookInfo. That BookInfo is stamped with the file name and the file's checksum
 * and compared with the row BookHelper holds for the same app id and book id. A file already on
 * disk is never copied again; only its row is refreshed. Every failure ends in false or null
 * rather than an exception.
 */
package com.iflytek.elpmobile.logicmodule.book.dao;

import android.content.Context;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.ReadFileUtils;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 演示课本：the packet shipped as a raw resource is copied into the resource path when it is
 * missing there, and gets its row in table book (from the packet's index entry) when it has none or
 * the row's checksum no longer matches the file.
 */
public class DemoResourceHelper {

	private static final String INDEX_ENTRY = "book.json";

	public static boolean syncDemoResource(Context context, int rawId) {
		// The packet file is named after the raw resource's entry name, so a resource named demo
		// becomes demo.edp in the resource directory.
		String fileName = context.getResources().getResourceEntryName(rawId) + ".edp";
		String path = BaseGlobalVariables.getResourcePath() + fileName;
		// Copying happens only when the file is missing; an existing file is kept as it is, even
		// an older one, and only its row is checked.
		if (!new File(path).exists() && !copyRaw(context, rawId, path)) {
			return false;
		}

		BookInfo book = readBook(path);
		if (book == null) {
			return false;
		}
		book.setResource(fileName);
		// The checksum is taken from the file on disk, so the comparison below notices a file that
		// was replaced after its row was written.
		book.setCheckSum(BookHelper.checkSum(path));

		BookHelper helper = new BookHelper();
		BookInfo row = helper.getBook(book.getAppId(), book.getId());
		// An existing row with an equal checksum means nothing changed; every other case,
		// including no row at all, goes to insertBook.
		if (row != null && row.getCheckSum() == book.getCheckSum()) {
			return true;
		}
		return helper.insertBook(book);
	}

	private static boolean copyRaw(Context context, int rawId, String path) {
		// The copy is written to a .tmp sibling and renamed at the end, so the final path never
		// holds a half-written packet; on an IO error the temp file is deleted.
		File tmp = new File(path + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getResources().openRawResource(rawId);
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The stream is closed before the rename and set to null so the finally block does not
			// close it a second time.
			out.close();
			out = null;
			// The result is the rename's result, so false when the file could not be moved into
			// place.
			return tmp.renameTo(new File(path));
		} catch (IOException e) {
			e.printStackTrace();
			tmp.delete();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The book row described by the packet's index entry; null when it cannot be read.
	 */
	private static BookInfo readBook(String path) {
		int handle = PackageUtils.openPackage(path);
		// A zero handle means the package could not be opened; on every later path the handle is
		// closed in finally.
		if (handle == 0) {
			return null;
		}
		try {
			StringBuilder text = ReadFileUtils.readFileFromPck(handle, path, INDEX_ENTRY);
			if (text == null) {
				return null;
			}
			// The entry must be a JSON object with an id: a non-object fails the cast and a
			// missing id throws, and both end as null. The other fields default to empty text, and
			// booktype defaults to 1.
			JSONObject json = (JSONObject) new JSONTokener(text.toString()).nextValue();
			BookInfo book = new BookInfo();
			book.setId(json.getString("id"));
			book.setTitle(json.optString("title"));
			// The app id comes from the running app, not from the packet.
			book.setAppId(BaseGlobalVariables.getApplicationId());
			book.setPublisherCode(json.optString("publishercode"));
			book.setPublisherId(json.optString("publisherid"));
			book.setPublisherName(json.optString("publishername"));
			book.setGradeCode(json.optString("gradecode"));
			book.setGradeId(json.optString("gradeid"));
			book.setGradeName(json.optString("gradename"));
			book.setVolumeCode(json.optString("volumecode"));
			book.setVolumeId(json.optString("volumeid"));
			book.setVolumeName(json.optString("volumename"));
			book.setResourceName(json.optString("resourcename"));
			book.setPrice(json.optString("price"));
			book.setBookType(json.optInt("booktype", 1));
			return book;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			PackageUtils.closePackage(handle);
		}
	}
}
