/*
 * Opens a SQLite database at the path given by GlobalVariables.getELPUserDBFile(). On first
 * creation it builds a User table, a Token table and one index on each. Callers call open() to get
 * a writable database and close() to release it. close() depends on open() having run. A version
 * increase drops both tables and rebuilds them empty.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;

/**
 * <p-	Title: LEP</p>
 */
public class UserTablesAdapter {
	private DatabaseHelper dbHelper;
	/**
	 * Passed to SQLiteOpenHelper. Raising it makes the next open run onUpgrade, which discards all
	 * stored rows.
	 */
	private static final int DATABASE_VERSION=1;
	private static final String DATABASE_TABLE_User="User";
	private static final String DATABASE_TABLE_Token="Token";
	//Create Table
	private static final String DATABASE_CREATE_User=
			"CREATE TABLE ["+DATABASE_TABLE_User+"] ([Name] VARCHAR(255) ,[Birthday] VARCHAR(20),[UserName] VARCHAR(255) NOT NULL PRIMARY KEY,[Email] VARCHAR(255) NOT NULL,"
			+"[Password] VARCHAR(255) NOT NULL,[Gender] VARCHAR(4) ,[GradeCode] VARCHAR(10) ,[LocalPath]  VARCHAR(255),[NetPath] VARCHAR(255),[TimeStamp]  VARCHAR(255),[AppID] INTEGER NOT NULL,[Memo] VARCHAR(200)); ";
	/**
	 * Token rows get an autoincrement Id, so one UserName can own several tokens.
	 */
	private static final String DATABASE_CREATE_Token="CREATE TABLE ["+DATABASE_TABLE_Token+"] ([Id] INTEGER PRIMARY KEY AUTOINCREMENT,[TokenType] VARCHAR(4) NOT NULL,[TokenValue] VARCHAR(255) NOT NULL,[TokenExpiresIn] VARCHAR(255),[OpenId] VARCHAR(255) NOT NULL,[UserName] VARCHAR(255) NOT NULL);";
	/**
	 * Both indexes are created only in onCreate.
	 */
	private static final String DATABASE_CREATE_User_Index="CREATE INDEX [User_Index] ON ["+DATABASE_TABLE_User+"] ([UserName], [Email], [Password]);";
	private static final String DATABASE_CREATE_Token_Index="CREATE INDEX [Token_Index] ON ["+DATABASE_TABLE_Token+"] ([TokenType],[UserName]);";
	
	private Context mCtx=null;
    private SQLiteDatabase db;  
	public UserTablesAdapter(Context ctx)
	{
		this.mCtx=ctx;
		
	}
	
    /**
     * Builds the helper and opens a writable database, which runs onCreate the first time. Any
     * exception is swallowed and this is still returned, leaving db unset, so the return value
     * does not show whether opening worked.
     */
    public UserTablesAdapter open() throws SQLException{  

    	try{
    		dbHelper=new DatabaseHelper(mCtx);
            db = dbHelper.getWritableDatabase(); 
    	}
    	catch(Exception ex)
    	{
    		ex.toString();
    	}
        return this;  
    }  
	
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context) {			
			super(context, GlobalVariables.getELPUserDBFile(),null,DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_User);
			db.execSQL(DATABASE_CREATE_Token);
			db.execSQL(DATABASE_CREATE_User_Index);
			db.execSQL(DATABASE_CREATE_Token_Index);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping a table also removes its index, so onCreate can recreate both indexes
            // without a name clash.
            if(newVersion>oldVersion)
            {
            	db.execSQL("DROP TABLE IF EXISTS "+ DATABASE_TABLE_User);
            	db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE_Token);
            	onCreate(db);
            } 
		}
		
	}
	
	/**
	 * Works only after open(), because dbHelper is assigned only there.
	 */
	public void close() 
	{  
		dbHelper.close();
	}
}
