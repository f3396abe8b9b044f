/*
 * Creates and opens the app's SQLite database through a private SQLiteOpenHelper subclass, and
 * holds the table and index DDL as constants. open builds the helper and asks it for a writable
 * database. Android then runs onCreate on a new file, or onUpgrade when the file's stored version
 * is below 5. close works through the same helper, so open must come first. onCreate runs every
 * CREATE TABLE before any CREATE INDEX, then lets SpeexHelper and WordIdentifyHelper add their own
 * tables. onUpgrade moves the stored version forward one step at a time through upgradeVersion2 to
 * upgradeVersion5.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.task.speex.SpeexHelper;

public class TablesAdapter {
	
	/*表名*/
	private static final String DATABASE_TABLE_Grade = "grade";
	private static final String DATABASE_TABLE_Publisher = "publisher";
	private static final String DATABASE_TABLE_Volume = "volume";
	private static final String DATABASE_TABLE_Book = "book";	
	private static final String DATABASE_TABLE_Words = "Words";
	private static final String DATABASE_TABLE_Setting = "Setting";
	private static final String DATABASE_TABLE_ResourceRecord = "ResourceRecord";
	private static final String DATABASE_TABLE_WordStudyScore="WordStudyScore";
	private static final String DATABASE_TABLE_WordStudyProgress = "WordStudyProgress";
	private static final String DATABASE_TABLE_NewWordsBook ="NewWordsBook";
	private static final String DATABASE_TABLE_WordProgress = "WordProgress";
	private static final String DATABASE_TABLE_ResourcePacket = "ResourcePacket";
	/*数据库版本*/
	private static final int DATABASE_VERSION = 5;
	
	private Context mCtx = null;
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	
	public TablesAdapter(Context ctx){
		this.mCtx = ctx;
	}
	
	public TablesAdapter open() throws SQLException {	
		try{
			dbHelper = new DatabaseHelper(mCtx);
			// Building the helper does not touch the file. This getWritableDatabase call opens it
			// and triggers onCreate or onUpgrade, so any schema work happens on this first open of
			// a missing or older file.
			db = dbHelper.getWritableDatabase();		
		}catch(Exception ex){
			ex.toString();
		}
		
		return this;
	}
	
	public void close() {
		// dbHelper is assigned only in open, so calling close before open throws a
		// NullPointerException.
		dbHelper.close();
	}
	
	
	/**
	 * 数据库建表语句
	 */
	//Publisher
	private static final String DATABASE_CREATE_Publisher = "create table publisher(Id CHAR(4),"
			+ "Name VARCHAR(50),AppID VARCHAR(50) NOT NULL," +
			"CreateTime VARCHAR(40), ModifyTime VARCHAR(40), Category VARCHAR(20), Code VARCHAR(20)  PRIMARY KEY, " +
			"ProductId VARCHAR(20), Value VARCHAR(255), Reserve1 VARCHAR);";
	
	private static final String DATABASE_CREATE_Publisher_Index= "CREATE INDEX publisher_index_name ON publisher (Name);";
	
	
	//Grade
	private static final String DATABASE_CREATE_Grade = "create table grade(Id CHAR(4),"
			+ "Name VARCHAR(50),AppID VARCHAR(50) NOT NULL," +
			"CreateTime VARCHAR(20), ModifyTime VARCHAR(20), Category VARCHAR(20), Code VARCHAR(20)  PRIMARY KEY, " +
			"ProductId VARCHAR(20), Value VARCHAR(255), Reserve1 VARCHAR);";
	
	private static final String DATABASE_CREATE_Grade_Index= "CREATE INDEX grade_index_name ON grade (Value);";
	
	//Volume
	private static final String DATABASE_CREATE_Volume = "create table volume(AppID VARCHAR(50) NOT NULL," +
			"CreateTime VARCHAR(20), ModifyTime VARCHAR(20), Category VARCHAR(20), Code VARCHAR(20)  PRIMARY KEY, " +
			"ProductId VARCHAR(20), Value VARCHAR(255), Reserve1 VARCHAR);";
	
	private static final String DATABASE_CREATE_Volume_Index= "CREATE INDEX volume_index_name ON volume (Value);";
	
	
	// Book
	private static final String DATABASE_CREATE_Book = "create table book(Id VARCHAR(50) NOT NULL PRIMARY KEY,"
			+ "Title VARCHAR(50) NOT NULL,AppID VARCHAR(50) NOT NULL,"
			+ "PublisherCode CHAR(10) NOT NULL,PublisherId CHAR(20) NOT NULL,PublisherName VARCHAR(50) NOT NULL,"
			+ "GradeCode CHAR(10) NOT NULL,GradeId CHAR(20) NOT NULL,GradeName VARCHAR(50) NOT NULL,"
			+ "VolumeCode CHAR(10) NOT NULL,VolumeId CHAR(20) NOT NULL,VolumeName VARCHAR(50) NOT NULL,"
			+ "SerialNumber INTEGER,Code VARCHAR(40),Resource VARCHAR(255) NOT NULL,"
			+ "Description VARCHAR(50),CoverPicture VARCHAR(255),"
			+ "ResourceType VARCHAR(20),ResourceId VARCHAR(20),"
			+ "CreateTime VARCHAR(40),ModifyTime VARCHAR(40),ResourceName VARCHAR(255),"
			+ "CheckSum INT DEFAULT 0,"
			+ "BookType INT DEFAULT 0,"
			+ "Price VARCHAR(20) DEFAULT '免费',"
			+ "Reserve1 VARCHAR);";
	
	/**
	 * The composite index leads with PublisherId and then GradeId. By SQLite's leftmost-prefix
	 * rule it serves lookups filtered by publisher, or by publisher and grade, but not by grade
	 * alone.
	 */
	private static final String DATABASE_CREATE_Book_Index ="CREATE INDEX book_index_pubidgradeid ON book (PublisherId,GradeId,Id);";

	// Unit&&Words
	/**
	 * Word
	 */
	
	private static final String DATABASE_CREATE_Words = "CREATE TABLE [Words] ("
			+ "[BookId] VARCHAR(20) NOT NULL,[UnitId] VARCHAR(20) NOT NULL,[WordId] VARCHAR(20) NOT NULL,"
			+ "[BookName] VARCHAR(50),[UnitName] VARCHAR(50),"
			+ "[Text] VARCHAR(150),[Label] VARCHAR(150),[Spell] VARCHAR(50),[property] VARCHAR(50),[Translate] TEXT,"
			+ "[Key] VARCHAR,[Phonetic] VARCHAR,"
			+ "[Example] TEXT,"
			+ "[ExampleTranslate] TEXT,"
			+ "[ExampleAudio] TEXT,"
			+ "[TranslateSelecting] VARCHAR,"
			+ "[Resource] VARCHAR(50),"
			+ "[Reserve1] VARCHAR(30)," 
			+ "[Reserve2] VARCHAR(50)," 
			+ "[Reserve3] TEXT" + ");";
	
	/**
	 * The unique index on (BookId, UnitId, WordId) makes a second insert with the same three ids
	 * fail, so a word appears once per unit of a book.
	 */
	private static final String DATABASE_CREATE_Words_Index = "CREATE UNIQUE INDEX [Words_Index_UniqueIndex] ON [Words] ([BookId], [UnitId], [WordId]);";
	
	/**
	 * WordStudyScore
	 */
	private static final String DATABASE_CREATE_WordStudyScore ="CREATE TABLE [WordStudyScore] (" 
	+ "[BookId] VARCHAR(20) NOT NULL," 
	+ "[UnitId] VARCHAR(20) NOT NULL ,"
	+ "[GradeId] CHAR(10), " 
	+"[PublisherId] CHAR(10), " 
	+ "[RightWordCount] INTEGER NOT NULL," 
	+ "[ErrorWordCount] INTEGER NOT NULL," 
	+ "[USERNAME] VARCHAR(20)," 
	+ "[DateTime] VARCHAR(20), "
	+ "[Reserve1] VARCHAR)"
	+";";
	
	
	/**
	 * Allows one score row per book, unit and USERNAME. USERNAME may be null, and SQLite treats
	 * nulls as distinct in a unique index, so several null-user rows for the same book and unit
	 * can coexist.
	 */
	private static final String DATABASE_CREATE_WordStudyScore_Index = "CREATE UNIQUE INDEX [WordStudyScore_Index_UniqueIndex] ON [WordStudyScore] ([BookId], [UnitId], [USERNAME]);";
	
	/**
	 * Setting
	 */
	private static final String DATABASE_CREATE_Setting = "CREATE TABLE [Setting] ("
			+"[key] VARCHAR(20) NOT NULL," 
			+"[Name] VARCHAR(50) NOT NULL," 
			+"[APPID] INTEGER NOT NULL," 
			+"[Memo] VARCHAR(200)"+");";
	
	
	/**
	 * ResourceRecord
	 */
	private static final String DATABASE_CREATE_ResourceRecord = "CREATE TABLE [ResourceRecord] ("
			+"[key] VARCHAR(40)  NOT NULL PRIMARY KEY, " 
			+"[LASTMODIFIEDTIME] VARCHAR(50) NOT NULL, " 
			+"[AppID] VARCHAR(50) NOT NULL," 
			+"[Reserve1] VARCHAR"+");";
	
	/**
	 * WordStudyProgress
	 */
	private static final String DATABASE_CREATE_WordStudyProgress ="CREATE TABLE [WordStudyProgress] ("
			+"[BookId] VARCHAR(20) NOT NULL," 
			+"[UnitId] VARCHAR(20) NOT NULL ,"
			+ "[GradeId] CHAR(10)," 
			+"[PublisherId] CHAR(10)," 
			+"[PaperDictateTime] INTEGER NOT NULL," 
			+"[PhoneDictateTime] INTEGER NOT NULL," 
			+"[USERNAME] VARCHAR(20)," 
			+"[DateTime] VARCHAR(20), "
			+"[Reserve1] VARCHAR"+");";
	
	
	/**
	 * Same rule as the score index: one progress row per book, unit and user, with null users not
	 * counted as duplicates.
	 */
	private static final String DATABASE_CREATE_WordStudyProgress_Index = "CREATE UNIQUE INDEX [WordStudyProgress_Index_UniqueIndex] ON [WordStudyProgress] ([BookId], [UnitId], [USERNAME]);";
	
	/**
	 * NewWordsBook
	 */
	private static final String DATABASE_CREATE_NewWordsBook ="CREATE TABLE [NewWordsBook] ("
			+"[BookId] VARCHAR(20) NOT NULL," 
			+"[UnitId] VARCHAR(20) NOT NULL," 
		    +"[WordId] VARCHAR(20) NOT NULL," 
		    +"[USERNAME] VARCHAR(20)," 
		    +"[DateTime] VARCHAR(20), "
		    +"[Reserve1] VARCHAR"+");";
	
	
	/**
	 * USERNAME is part of the key, so the same word can sit in several users' lists but only once
	 * in each.
	 */
	private static final String DATABASE_CREATE_NewWordsBook_Index = "CREATE UNIQUE INDEX [NewWordsBook_Index_UniqueIndex] ON [NewWordsBook] ([BookId], [UnitId], [WordId], [USERNAME]);";
	
	/**
	 * WordProgress
	 */
	private static final String DATABASE_CREATE_WordProgress ="CREATE TABLE [WordProgress] ("
			+"[BookId] VARCHAR(20) NOT NULL," 
			+"[UnitId] VARCHAR(20) NOT NULL," 
		    +"[WordId] VARCHAR(20) NOT NULL," 
		    +"[USERNAME] VARCHAR(20)," 
		    +"[DateTime] VARCHAR(20), "
		    +"[Reserve1] VARCHAR"+");";
	
	
	private static final String DATABASE_CREATE_WordProgress_Index = "CREATE UNIQUE INDEX [WordProgress_Index_UniqueIndex] ON [WordProgress] ([BookId], [UnitId], [WordId], [USERNAME]);";
	
	
	/**
	 * ResourcePacket
	 */
	private static final String DATABASE_CREATE_ResourcePacket = "create table resourcepacket(BookId VARCHAR(20) NOT NULL," +
	"Units TEXT NULL,ResourceFile VARCHAR(30) NOT NULL PRIMARY KEY,ResourceType VARCHAR(10) NOT NULL,LastModifiedTime VARCHAR(20));";

	/**
	 * Decides from the version stored in the file whether to build the whole schema or migrate it.
	 * All the migration steps live here.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			// The file path comes from GlobalVariables.getELPMobileDBFile(). DATABASE_VERSION is
			// the version compared against the one stored in that file.
			super(context, GlobalVariables.getELPMobileDBFile(), null,
					DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table is created before any index, because CREATE INDEX fails on a table that
			// does not exist yet. Among the tables the order does not matter, since none of the
			// DDL has REFERENCES clauses.
			db.execSQL(DATABASE_CREATE_Publisher);
			db.execSQL(DATABASE_CREATE_Grade);
			db.execSQL(DATABASE_CREATE_Volume);
			db.execSQL(DATABASE_CREATE_Book);
			db.execSQL(DATABASE_CREATE_WordStudyScore);
			db.execSQL(DATABASE_CREATE_WordStudyProgress);
			db.execSQL(DATABASE_CREATE_Words);
			db.execSQL(DATABASE_CREATE_NewWordsBook);
			db.execSQL(DATABASE_CREATE_ResourcePacket);
			db.execSQL(DATABASE_CREATE_Setting);
			db.execSQL(DATABASE_CREATE_ResourceRecord);
			db.execSQL(DATABASE_CREATE_WordProgress);
			
			//Index
			db.execSQL(DATABASE_CREATE_Publisher_Index);
			db.execSQL(DATABASE_CREATE_Grade_Index);
			db.execSQL(DATABASE_CREATE_Volume_Index);
			db.execSQL(DATABASE_CREATE_Book_Index);
			db.execSQL(DATABASE_CREATE_WordStudyScore_Index);
			db.execSQL(DATABASE_CREATE_WordStudyProgress_Index);
			db.execSQL(DATABASE_CREATE_Words_Index);
			db.execSQL(DATABASE_CREATE_NewWordsBook_Index);
			db.execSQL(DATABASE_CREATE_WordProgress_Index);
			
			
			//初始化语音建表
			SpeexHelper sHelper = new SpeexHelper();
			// A fresh file gets the tables that SpeexHelper.upgradeVersion3 and
			// WordIdentifyHelper.upgradeVersion4 create, so a new install and an upgraded one end
			// up with the same extra tables.
			sHelper.upgradeVersion3(db);
			
			//初始化单词识别建表
			WordIdentifyHelper wHelper = new WordIdentifyHelper(db);
			wHelper.upgradeVersion4(db);
		}

		/**
		 * Each upgradeVersionN catches and prints any exception. A failing step therefore does not
		 * abort onUpgrade: later steps still run, and the file is still stamped with the new
		 * version.
		 */
		private void upgradeVersion2(SQLiteDatabase db) {
			try {
				BookHelper helper = new BookHelper(db);
				// This step receives both the database and the application id from
				// BaseGlobalVariables.
				helper.upgradeVersion2(db, BaseGlobalVariables.getApplicationId());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
			
		private void upgradeVersion3(SQLiteDatabase db) {
			try {						
				BookHelper bookHelper = new BookHelper(db);
				// Unlike the version-2 call, BookHelper's version-3 step takes only the
				// application id. The database reaches it through the constructor.
				bookHelper.upgradeVersion3(BaseGlobalVariables.getApplicationId());
				
				//升级数据库，创建语音专用表
				SpeexHelper sHelper = new SpeexHelper();
				sHelper.upgradeVersion3(db);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		private void upgradeVersion4(SQLiteDatabase db)
		{
			try {						
				//升级数据库，创建单词识别专用表
				WordIdentifyHelper wHelper = new WordIdentifyHelper(db);
				wHelper.upgradeVersion4(db);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		private void upgradeVersion5(SQLiteDatabase db)
		{
			try {						
				//升级数据库
				BookHelper helper = new BookHelper(db);
				// BookHelper's version-5 step runs against the same open database inside the
				// upgrade.
				helper.upgradeVersion5(db);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Example: a file at version 2 opened with version 5 runs upgradeVersion3, then
			// upgradeVersion4, then upgradeVersion5. From version 1 to 5, upgradeVersion2 runs
			// first and then the same three. A target other than 3, 4 or 5 stops after the
			// branch's first step.
			if(oldVersion == 1)
			{
				upgradeVersion2(db);
				if(newVersion == 3)
				{
					upgradeVersion3(db);
				}
				if(newVersion == 4){
					upgradeVersion3(db);
					upgradeVersion4(db);
				}
				if(newVersion == 5){
					upgradeVersion3(db);
					upgradeVersion4(db);
					upgradeVersion5(db);
				}
			}
			else if(oldVersion == 2 )
			{
				upgradeVersion3(db);
				if(newVersion == 4)
				{
					upgradeVersion4(db);
				}
				if(newVersion == 5){
					upgradeVersion4(db);
					upgradeVersion5(db);
				}
				
			}
			else if(oldVersion == 3)
			{
				upgradeVersion4(db);
				if(newVersion == 5){
					upgradeVersion5(db);
				}
			}
			else if(oldVersion == 4)
			{
				// Version 4 runs upgradeVersion5 without checking newVersion, because 5 is the
				// current DATABASE_VERSION.
				upgradeVersion5(db);
			}
			else
			{
				
				// Any other stored version drops every table onCreate makes and rebuilds the
				// schema from scratch. All rows in these tables are lost.
				db.execSQL("DROP TABLE IF EXISTS " + "publisher");
				db.execSQL("DROP TABLE IF EXISTS " + "grade");
				db.execSQL("DROP TABLE IF EXISTS " + "volume");
				db.execSQL("DROP TABLE IF EXISTS " + "book");
				// SQLite table names are case-insensitive, so this drops the table onCreate
				// created as resourcepacket.
				db.execSQL("DROP TABLE IF EXISTS " + "ResourcePacket");
				db.execSQL("DROP TABLE IF EXISTS " + "Words");
				db.execSQL("DROP TABLE IF EXISTS " + "NewWordsBook");
				db.execSQL("DROP TABLE IF EXISTS " +   "WordStudyScore");
				db.execSQL("DROP TABLE IF EXISTS " + "WordStudyProgress");
				db.execSQL("DROP TABLE IF EXISTS " + "Setting");
				db.execSQL("DROP TABLE IF EXISTS " + "ResourceRecord");
				db.execSQL("DROP TABLE IF EXISTS " + "WordProgress");
				// Rebuilding through onCreate also reruns the Speex and word-recognition helpers
				// after the drops.
				onCreate(db);
			}
		}

	}

}
