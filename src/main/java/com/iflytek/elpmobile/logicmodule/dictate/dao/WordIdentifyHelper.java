/*
 * Manages the AllWord vocabulary table used to identify words: it rebuilds the table on upgrade,
 * loads its contents from a word packet bundled as a raw resource, and queries it.
 * getWordIdentifyList first copies the packet to the temp path unless a copy is already there. It
 * then reads an index file that lists the JSON files inside the packet, and parses the "words"
 * array of each file into WordIdentifyInfo objects. insertWordIdentifyList stores such a list in
 * one transaction, allWordIsNull tells whether the table is still empty, and getThreeWord and
 * getCurrentWord read random or exact-match rows back.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.logicmodule.book.dao.SQLiteHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordIdentifyInfo;
import com.iflytek.elpmobile.logicmodule.dictate.model.WordInfo;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.ReadFileUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordIdentifyHelper {
    private static final String PACKET_NAME = "l_wordpck.edp";
    private static final String TBL_ALLWORD_NAME = "AllWord";// 词表表名

	// //建表语句
	private static final String CREATE_TBL = " create table AllWord(Text VARCHAR(50) NOT NULL primary key,Label VARCHAR(40),Translate VARCHAR(255),Classify VARCHAR(50));";
    
	// //建立索引
	private static final String DATABASE_CREATE_AllWord_Index = "CREATE INDEX allword_index ON AllWord (Text,Classify);";

	// // 数据包中的词表索引文件
	private static final String FILE_NAME = "allWords.txt";

	private SQLiteHelper mDB = null;

	public WordIdentifyHelper() {
		mDB = SQLiteHelper.getInstance();
	}

	/**
	 * Uses SQLiteHelper.getInstance(db) for a database the caller already holds, instead of the
	 * default instance.
	 */
	public WordIdentifyHelper(SQLiteDatabase db) {
		mDB = SQLiteHelper.getInstance(db);
	}

	/**
	 * Runs on the db passed in, not on mDB. The old table is dropped first so CREATE TABLE does
	 * not fail on an existing one, and the index is built last because it needs the table; any
	 * words stored before are lost.
	 */
	public void upgradeVersion4(SQLiteDatabase db) {

		// ////删除老版本的表
		db.execSQL("DROP TABLE IF EXISTS " + TBL_ALLWORD_NAME);

		// /////建表语句
		db.execSQL(CREATE_TBL);

		// // 建立索引
		db.execSQL(DATABASE_CREATE_AllWord_Index);
	}

	/**
	 * 获得原数据包的路径
	 * 
	 * @return
	 */
	private String getPacketPath() {
		final StringBuilder sb = new StringBuilder();
		// The file name is appended directly, with no separator added, so the temp path must
		// already end in one.
		sb.append(GlobalVariables.getELPTempPath()).append(PACKET_NAME);
		return sb.toString();
	}

	/**
	 * 根据路径名获得该路径对应的数据包中的单词
	 * 
	 * @param detailFile
	 * 
	 * @return
	 */
	private StringBuilder getJsonObject(String detailFile) {
		StringBuilder content = null;
		Context context = NetworkUtils.getApplicationContext();
		int packetResId = R.raw.l_wordpck;

		String packetPath = getPacketPath();

		// Copies the bundled packet to packetPath unless a file is already there.
		moveWordPCKToSdcard(context, packetResId, packetPath);

		int packageHandle = PackageUtils.openPackage(packetPath);
		// A handle of 0 counts as failure and yields null. Otherwise the package is closed right
		// after the one file is read, so every call reopens it.
		if (packageHandle != 0) {
			content = ReadFileUtils.readFileFromPck(packageHandle, packetPath,
					detailFile);
			PackageUtils.closePackage(packageHandle);
			return content;
		}
		return null;
	}

	/**
	 * 将原始数据包拷贝到sd卡上
	 * 
	 * @param context
	 * @param packetResId
	 * @param newWordPCK
	 * @return
	 */
	private boolean moveWordPCKToSdcard(Context context, int packetResId,
			String newWordPCK) {
		File moveFile = new File(newWordPCK);

		// 创建父文件夹
		File bookStoreParentFolder = moveFile.getParentFile();
		if (bookStoreParentFolder != null && !bookStoreParentFolder.exists()) {
			bookStoreParentFolder.mkdirs();
		}

		// Any existing file is kept as it is, so the resource is copied only once until delete()
		// removes it.
		if (moveFile.exists()) {
			// 目标文件存在，不再移动源文件
			return true;
		}

		InputStream dataStream = context.getResources().openRawResource(packetResId);

		boolean isSucess = false;

		// Copies in 64 KiB chunks; read returns -1 at the end of the stream, which ends the loop.
		int readBlockSize = 65536;
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(newWordPCK);
			byte[] ioBuffer = new byte[readBlockSize];
			int len = 0;
			while ((len = dataStream.read(ioBuffer)) != -1) {
				outStream.write(ioBuffer, 0, len);
			}
			outStream.flush();
			isSucess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed on every path, including after a failed write, and a
			// partial copy is removed so the next read copies the resource again.
			ReadFileUtils.closeCloseable(outStream);
			ReadFileUtils.closeCloseable(dataStream);
			if (!isSucess) {
				moveFile.delete();
			}
		}

		return isSucess;
	}

	/**
	 * 解析获得单词确认词库json文件
	 */
	private List<String> getDetailFileName() {
		List<String> fileNameList = new ArrayList<String>();
		StringBuilder json = getJsonObject(FILE_NAME);
		JSONObject jsonObject = null;
		if (json != null) {
			try {
				// Text before the first brace is skipped. With index 0 the whole string is parsed;
				// with -1 (no brace) parsing the whole string throws and is caught, leaving an
				// empty list.
				int index = json.indexOf("{");
				if (index > 0) {
					jsonObject = new JSONObject(json.substring(index));
				} else {
					jsonObject = new JSONObject(json.toString());
				}

				// optString yields "" when "allWords" is absent, and new JSONArray("") throws, so
				// the list stays empty.
				JSONArray jsonArray = new JSONArray(jsonObject.optString("allWords"));

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObj = jsonArray.optJSONObject(i);

					if (jsonObj != null) {
						// Each entry's "text" names a JSON file inside the packet, which
						// getWordIdentifyList reads next.
						String fileName = jsonObj.optString("text");
						fileNameList.add(fileName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return fileNameList;
	}

	/**
	 * 所有单词
	 * 
	 * @return
	 */
	public List<WordIdentifyInfo> getWordIdentifyList() {
		List<String> fileNames = getDetailFileName();
		List<WordIdentifyInfo> wordIdentList = new ArrayList<WordIdentifyInfo>();

		//遍历单词集（多个单词json文件）
		for (String name : fileNames) {
			StringBuilder json = getJsonObject(name);
			paseJson(wordIdentList, json);
		}
		return wordIdentList;
	}
	
	/**
	 * 查询词表中是否没有单词
	 * 
	 * @return true 单词表中没有单词；false 单词表中有单词
	 */
	public boolean allWordIsNull() {
		boolean res = true;
		// Fetches every row just to count them; a null cursor is treated like an empty table.
		Cursor cur = getCount();
		if (cur != null) {
			int wordNum = cur.getCount();
			if (wordNum > 0) {
				res = false;
			}
			cur.close();
		}
		return res;
	}

	/**
	 * 解析json文件
	 * 
	 * @param list
	 * @param json
	 * @return
	 */
	private List<WordIdentifyInfo> paseJson(List<WordIdentifyInfo> list,
			StringBuilder json) {
		JSONObject jsonObject = null;
		
		//将json解析转换成对象
		try {
			// Same prefix handling as getDetailFileName. Entries that are not objects are skipped,
			// and a parse error keeps whatever was already added to list.
			int index = json.indexOf("{");
			if (index > 0) {
				jsonObject = new JSONObject(json.substring(index));
			} else {
				jsonObject = new JSONObject(json.toString());
			}

			JSONArray jsonArray = new JSONArray(jsonObject.optString("words"));

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.optJSONObject(i);

				if (jsonObj != null) {
					WordIdentifyInfo wordInfo = new WordIdentifyInfo();
					wordInfo.setText(jsonObj.optString("Text"));
					wordInfo.setLabel(jsonObj.optString("Label"));
					wordInfo.setTranslate(jsonObj.optString("Translate"));
					wordInfo.setClassify(jsonObj.optString("Classify"));
					list.add(wordInfo);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	// 获得词表表中的数据数量
	private Cursor getCount() {
		return mDB.query(TBL_ALLWORD_NAME, null, null, null, null, null,
				null);
	}

	// 将数据实例保存到数据库当中
	public boolean insertWordIdentifyInfo(WordIdentifyInfo wordIndentifyinfo) {
		final ContentValues args = new ContentValues();

		args.put("Text", wordIndentifyinfo.getText());
		args.put("Label", wordIndentifyinfo.getLabel());
		args.put("Translate", wordIndentifyinfo.getTranslate());
		args.put("Classify", wordIndentifyinfo.getClassify());
		// Success means a positive row id; a duplicate Text breaks the primary key and is not
		// stored.
		return mDB.insert(TBL_ALLWORD_NAME, null, args) > 0;
	}

	// 随机获得词表中指定数量的单词
	public List<WordIdentifyInfo> getThreeWord(String query, String count) {
		List<WordIdentifyInfo> wordList = new ArrayList<WordIdentifyInfo>();

		// query is a raw selection string and count a LIMIT string. Ordering by RANDOM() gives a
		// new random sample on each call; count "3" returns up to three rows, or fewer if fewer
		// rows match.
		final Cursor cur = mDB.query(TBL_ALLWORD_NAME, null, query, null, null,
				null, "RANDOM()", count);

		if (cur != null) {
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				WordIdentifyInfo word = getWordIdentifyInfo(cur);
				wordList.add(word);
				cur.moveToNext();
			}
			cur.close();
		}

		return wordList;
	}

	/**
	 * 根据词表的Cursor获得WordIdentifyInfo
	 * 
	 * @param cur
	 * @return
	 */
	public WordIdentifyInfo getWordIdentifyInfo(final Cursor cur) {
		// Unlike WordHelper.getWordInfo, there is no closed-cursor check, so the caller must pass
		// an open cursor positioned on a row.
		WordIdentifyInfo info = new WordIdentifyInfo();
		info.setText(cur.getString(cur.getColumnIndex("Text")));
		info.setLabel(cur

		.getString(cur.getColumnIndex("Label")));
		info.setTranslate(cur

		.getString(cur.getColumnIndex("Translate")));
		info.setClassify(cur

		.getString(cur.getColumnIndex("Classify")));
		return info;
	}

	private Cursor getWordsBywhere(String where) {
		return mDB.query(TBL_ALLWORD_NAME, null, where, null, null, null,
				null);
	}

	// 获得当前的单词
	public WordIdentifyInfo getCurrentWord(WordInfo word) {

		// The name is lowercased and each single quote doubled to fit inside the SQL literal;
		// O'Clock becomes Text='o''clock'. A match needs the stored Text in lower case, since =
		// compares case-sensitively by default.
		String where = "Text='"
				+ word.getName().replace("'", "''").toLowerCase() + "'";
		WordIdentifyInfo identifyInfo = null;

		Cursor cur = getWordsBywhere(where);
		if (cur != null) {

			cur.moveToFirst();
			// Text is the primary key, so at most one row matches; identifyInfo ends as the last
			// row read, or null when none matched.
			while (!cur.isAfterLast()) {
				identifyInfo = getWordIdentifyInfo(cur);

				cur.moveToNext();
			}

			cur.close();
		}
		return identifyInfo;
	}

	/**
	 * 将json对应的实例集合插入到数据库当中
	 * 
	 * @param list
	 */
	public boolean insertWordIdentifyList(List<WordIdentifyInfo> list) {
		// All inserts share one transaction. ret is true only when every insert succeeded.
		mDB.beginTransaction();
		boolean ret = false;
		// An empty list ends the transaction at once and returns false, and the shared helper is
		// not closed on this path.
		if (list.size() == 0) {
			mDB.endTransaction();
			return ret;
		}

		try {
			ret = true;
			for (WordIdentifyInfo wordIdentifyInfo : list) {
				// The insert is evaluated before &&, so every item is tried even after a failure;
				// with three items where the second fails, all three are attempted and ret ends
				// false.
				ret = insertWordIdentifyInfo(wordIdentifyInfo) && ret;
			}
			// Marked successful even when some inserts returned false, so the rows that did insert
			// are kept.
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Logging.d("DB_ERROR", "数据库插入问题！");
			// On an exception, the transaction ends without being marked successful and the method
			// returns before SQLiteHelper.close().
			ret = false;
			return ret;
		} finally {
			mDB.endTransaction();
		}
		// Closes the shared helper after a completed batch; no other path in this class closes it.
		SQLiteHelper.close();
		return ret;
	}

	public boolean delete() {
		// Removes the copied packet so the next getJsonObject copies it again from the raw
		// resource; returns false when no copy exists.
		File packet = new File(getPacketPath());
		if (packet.exists()) {
			return packet.delete();
		}
		return false;
	}

}
