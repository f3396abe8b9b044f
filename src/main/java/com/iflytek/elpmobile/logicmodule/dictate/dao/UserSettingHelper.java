/*
 * Stores and reads user preferences as text values keyed by fixed names, through one SettingHelper
 * owned by the instance. Each getter queries its key, takes column 0 from the cursor, and when
 * nothing is found saves a default and returns it. As a result, the first read of a key creates
 * its row. The getters are the only code here that creates rows. Each update method writes a new
 * text value for one key and returns whatever int SettingHelper.updateData gives back. Boolean
 * settings are kept as text and parsed on read.
 */
package com.iflytek.elpmobile.logicmodule.dictate.dao;

import android.database.Cursor;
import android.util.Log;

import com.iflytek.elpmobile.logicmodule.book.dao.SettingHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

/**
 * <p-	Title: LEP</p>
 * <p-	Description: 持久化存储相关配置。</p>
 */
public class UserSettingHelper {
	/**
	 * Single store behind every getter and updater. It is built once in the constructor and shared
	 * by all methods.
	 */
	private SettingHelper mSettingHelper = null;
	
	public UserSettingHelper()
	{
		mSettingHelper = new SettingHelper();
	}
	/**
	 * Returns the text stored for "typeset", read from the last row the cursor yields, so when
	 * rows are duplicated the last one wins. If nothing is found, or the stored text is empty,
	 * ConstDef.BY_RANDOM is saved as text and returned. If that insert throws, the error is logged
	 * and "" is returned, so callers may receive an empty string.
	 */
	public String getTypeSet()
	{
		Cursor cur = null;
		String typeset = "";
		String key = "typeset";
				
		// A null cursor is handled like an empty one: it skips the read and falls through to
		// saving the default.
		cur = mSettingHelper.queryData(key);
		if (cur != null)
		{
			cur.moveToFirst();
        	while (!cur.isAfterLast())
            {
        		typeset = cur.getString(0);      
                cur.moveToNext();
            }
            cur.close();
		}
		
		// Only the default insert is guarded. An exception from the query or the cursor reaches
		// the caller.
		try
		{
		 	if(typeset.equals(""))
		 	{
			String defaultValue = String.valueOf(ConstDef.BY_RANDOM);
			mSettingHelper.insertData(key, defaultValue);
			typeset = defaultValue;
			}
		}
		catch(Exception ex)
		{
			  Log.d("Setting DataBase:", ex.getMessage());
			  ex.printStackTrace();
		}
		
		return typeset;
	}
	
	/**
	 * Same read-or-seed steps as getTypeSet, on "downloadbook" with ConstDef.NETWORK_ALL as the
	 * first-read default.
	 */
	public String getDownloadBook()
	{
		String downloadbook = "";
		String key = "downloadbook";
		Cursor cur = null;
		
		cur = mSettingHelper.queryData(key);
		if (cur != null)
		{
			cur.moveToFirst();
        	while (!cur.isAfterLast())
            {
        		downloadbook = cur.getString(0);      
                cur.moveToNext();
            }
            cur.close();
		}
		
		try
		{
			if(downloadbook.equals(""))
			{
			 	String defaultValue = String.valueOf(ConstDef.NETWORK_ALL);
			 	mSettingHelper.insertData(key, defaultValue);
			 	downloadbook = defaultValue;
			}
		}
		catch(Exception ex)
		{
			  Log.d("Setting DataBase:", ex.getMessage());
			  ex.printStackTrace();
		}
		return downloadbook;
	}
	
	/**
	 * Same read-or-seed steps on "wordhidden", seeded with ConstDef.WORD_HIDDEN_TRANSLATE. This
	 * key is separate from "wordhiddentype", which getWordHiddenType reads.
	 */
	public String getWordShowState()
	{
		String wordhidden = "";
		String key = "wordhidden";
		Cursor cur = null;
		
		cur = mSettingHelper.queryData(key);
		if (cur != null)
		{
			cur.moveToFirst();
        	while (!cur.isAfterLast())
            {
        		wordhidden = cur.getString(0);      
                cur.moveToNext();
            }
            cur.close();
		}
		try
		{
			if(wordhidden.equals(""))
			{
			 	String defaultValue = String.valueOf(ConstDef.WORD_HIDDEN_TRANSLATE);
			 	mSettingHelper.insertData(key, defaultValue);
				wordhidden = defaultValue;
			}
		}
		catch(Exception ex)
		{
			  Log.d("Setting DataBase:", ex.getMessage());
			  ex.printStackTrace();
		}
		return wordhidden;
	}
	
	/**
	 * Unlike the getters above, this one reads only the first row. The cursor is closed in finally
	 * even when reading throws. A read failure returns "1" at once and writes nothing; an empty
	 * result saves "1" and returns it. The insert sits outside any try, so its exceptions reach
	 * the caller.
	 */
	public String getReadTimes() {
		Cursor cur = null;
		String readTimes = "";
		String key = "readtimes";
		String value = "1";
		
		cur = mSettingHelper.queryData(key);
		if (cur != null) {
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {      
	        		readTimes = cur.getString(0);      
				}
			} catch (Exception ex) {
				return value;
			} finally {
				cur.close();
			}
		}
		if (readTimes.equals("")) {
		    mSettingHelper.insertData(key, value);
		    readTimes = value;
			return readTimes;
       	} else {
       		return readTimes;
        }
	}
	
	/**
	 * Reads the last row for "switchtime" and closes the cursor in finally. On a read failure it
	 * returns "15" without saving; with no stored value it saves "15" and returns it.
	 */
	public String getSwitchTime() {
		
		Cursor cur = null;
		String switchTime = "";
		String key = "switchtime";
		String value = "15";
		cur = mSettingHelper.queryData(key);
		
		if (cur != null) {
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {      
	        		switchTime = cur.getString(0);      
	        		cur.moveToNext();
				}
			} catch (Exception ex) {
				return value;
			} finally {
				cur.close();
			}
		}
		if (switchTime.equals("")) {
		    mSettingHelper.insertData(key, value);
			switchTime = value;
			return switchTime;
       	} else {
       		return switchTime;
        }
	}
	
	/**
	 * Same steps as getSwitchTime, on "identifyswitchtime" with the default "10".
	 */
	public String getIdentifySwitchTime() {
		
		Cursor cur = null;
		String switchTime = "";
		String key = "identifyswitchtime";
		String value = "10";
		cur = mSettingHelper.queryData(key);
		
		if (cur != null) {
			try {
				cur.moveToFirst();
				while (!cur.isAfterLast()) {      
	        		switchTime = cur.getString(0);      
	        		cur.moveToNext();
				}
			} catch (Exception ex) {
				return value;
			} finally {
				cur.close();
			}
		}
		if (switchTime.equals("")) {
		    mSettingHelper.insertData(key, value);
			switchTime = value;
			return switchTime;
       	} else {
       		return switchTime;
        }
	}
	
	/**
	 * Boolean setting stored as text. With no stored value, "true" is saved and true is returned.
	 * Otherwise the text is parsed by the Boolean constructor, so only "true" in any letter case
	 * gives true and anything else, such as "yes" or "1", gives false. Any exception from the
	 * query, the cursor or the insert is logged and the starting value false is returned. The
	 * cursor is closed only on the normal path.
	 */
	public boolean getAutoRecordType() {
    	boolean autorecordtype = false;
    	String key = "autorecordtype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        // Holds when no row was read, because query_value is then still the same "" literal it
	        // was initialised with.
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	autorecordtype = new Boolean(default_value);
		    }
	        else
	        {
	        	autorecordtype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return autorecordtype;
	}
	
	/**
	 * Same steps as getAutoRecordType, on "autoremindtype". A failure returns false even though
	 * the saved default is "true".
	 */
	public boolean getAutoRemindType() {
    	boolean autoremindtype = false;
    	String key = "autoremindtype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	autoremindtype = new Boolean(default_value);
		    }
	        else
	        {
	        	autoremindtype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return autoremindtype;
	}
	
	
	
	
	/**
	 * Same steps on "wordhiddentype". A failure returns false.
	 */
	public boolean getWordHiddenType() {
    	boolean wordhiddentype = false;
    	String key = "wordhiddentype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	wordhiddentype = new Boolean(default_value);
		    }
	        else
	        {
	        	wordhiddentype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return wordhiddentype;
	}
	
	
	/**
	 * Same steps on "prompttonetype". A failure returns false.
	 */
	public boolean getPromptToneType() {
    	boolean prompttonetype = false;
    	String key = "prompttonetype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	prompttonetype = new Boolean(default_value);
		    }
	        else
	        {
	        	prompttonetype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return prompttonetype;
	}
	
	/**
	 * Same steps on "shaketype". It starts at true, so a failure returns the same value as the
	 * default.
	 */
	public boolean getShakeType() {
    	boolean shaketype = true;
    	String key = "shaketype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	shaketype = new Boolean(default_value);
		    }
	        else
	        {
	        	shaketype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return shaketype;
	}
	
	/**
	 * The default text comes from the starting value through String.valueOf, which gives "true".
	 * It starts at true, so a failure also returns true.
	 */
	public boolean getPushInformation()
	{
		String key = "pushinformation";
		boolean pushinfor = true;
		
		Cursor cur = null;
		String query_value = "";
    	try
    	{
			cur = mSettingHelper.queryData(key);
	        if (cur != null)
			{
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast()) 
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, String.valueOf(pushinfor));	        	
	        	pushinfor = new Boolean(String.valueOf(pushinfor));
		    }
	        else
	        {
	        	pushinfor = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());			
			ex.printStackTrace();
		}
		
		return pushinfor;
	}
	
	/**
	 * Same steps on "eyeprotecttype", starting at true, so a failure returns true.
	 */
	public boolean getEyeProtectType() {
    	boolean eyeprotecttype = true;
    	String key = "eyeprotecttype";
		String default_value = "true";
    	Cursor cur = null;
    	String query_value = "";
    	try
    	{
    		cur = mSettingHelper.queryData(key);
	        if (cur != null)
	        {
	        	cur.moveToFirst();
	        	while (!cur.isAfterLast())
	            {
	        		query_value = cur.getString(0);
	        		cur.moveToNext();
	            }
	            cur.close();
	        }
	        
	        if(query_value == "")
	        {
	        	mSettingHelper.insertData(key, default_value);
	        	
	        	eyeprotecttype = new Boolean(default_value);
		    }
	        else
	        {
	        	eyeprotecttype = new Boolean(query_value);
	        }
    	} 
        catch (Exception ex)
        {
        	Log.d("Setting DataBase:", ex.getMessage());
			
			ex.printStackTrace();
		}
    	return eyeprotecttype;
	}
	
	/**
	 * Follows getReadTimes: it reads the first row only, returns "10" without saving on a read
	 * failure, and saves "10" when nothing is stored.
	 */
	public String getEyeProtectDuration() {
		Cursor cur = null;
		String eyeProtectDuration = "";
		String key = "eyeprotectduration";
		String value = "10";
		
		cur = mSettingHelper.queryData(key);
		if (cur != null) {
			try {
				cur.moveToFirst();
				if (!cur.isAfterLast()) {      
					eyeProtectDuration = cur.getString(0);      
				}
			} catch (Exception ex) {
				return value;
			} finally {
				cur.close();
			}
		}
		if (eyeProtectDuration.equals("")) {
		    mSettingHelper.insertData(key, value);
		    eyeProtectDuration = value;
			return eyeProtectDuration;
       	} else {
       		return eyeProtectDuration;
        }
	}
	
	/**
	 * Each update writes value under the same fixed key that its matching getter reads and seeds.
	 * The int from updateData is passed back unchanged.
	 */
	public int updateTypeSet(String value)
	{
		return mSettingHelper.updateData("typeset", value);
	}
	
	public int updateDownloadBook(String value)
	{
		return mSettingHelper.updateData("downloadbook", value);
	}
	
	/**
	 * Writes "wordhidden", the key read by getWordShowState, not "wordhiddentype".
	 */
	public int updateWordState(String value)
	{
		return mSettingHelper.updateData("wordhidden", value);
	}
	
	/**
	 * Values are stored as given; getReadTimes returns this text without checking that it is a
	 * number.
	 */
	public int updateReadTimes(String value) {
		return mSettingHelper.updateData("readtimes", value);
	}
	
	public int updateSwitchTime(String value) {
		return mSettingHelper.updateData("switchtime", value);
	}
	
	public int updateIdentifySwitchTime(String value) {
		return mSettingHelper.updateData("identifyswitchtime", value);
	}
	
	/**
	 * The getter parses the stored text, so any value other than a case-insensitive "true" is
	 * later read as false.
	 */
	public int updateAutoRecordType(String value) {
		return mSettingHelper.updateData("autorecordtype", value);
	}
	
	public int updatePromptToneType(String value) {
		return mSettingHelper.updateData("prompttonetype", value);
	}
	
	public int updateShakeType(String value) {
		return mSettingHelper.updateData("shaketype", value);
	}
	
	public int updateEyeProtectType(String value) {
		return mSettingHelper.updateData("eyeprotecttype", value);
	}
	/**
	 * Writes "wordhiddentype", the key read by getWordHiddenType.
	 */
	public int updateWordHiddenType(String value) {
		return mSettingHelper.updateData("wordhiddentype", value);
	}
	
	
	
	public int updateEyeProtectDuration(String value) {
		return mSettingHelper.updateData("eyeprotectduration", value);
	}
	
	public int updateAutoRemindType(String value) {
		return mSettingHelper.updateData("autoremindtype", value);
	}
	
	/**
	 * Text written here is parsed by getPushInformation, where only a case-insensitive "true"
	 * gives true.
	 */
	public int updatePushInformation(String value) {
		return mSettingHelper.updateData("pushinformation", value);
	}
	
}
