/*
 * Reads and writes string, boolean and int values in one private SharedPreferences file, opened
 * lazily and then cached in the static prefs field. Each method opens the file with the context it
 * receives only while prefs is null, so later calls ignore their context. Every write commits
 * synchronously on the calling thread.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MPrefsUtils {

	
	public final static String PREFS_FILE_NAME = "zyd_miaomiao_pref";

	/**
	 * Public and shared process-wide; once any method has set it, it stays set.
	 */
	public static SharedPreferences prefs ;
	
	private static SharedPreferences initSharedPreferences(Context context){
		int mode = Activity.MODE_PRIVATE;
		prefs = context.getSharedPreferences(PREFS_FILE_NAME,mode);
		return prefs;
	}
	
	public static void storePrefs(String prefsId,String prefsValue,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		Editor editor = prefs.edit();
		editor.putString(prefsId, prefsValue);
		// commit writes synchronously and returns whether it succeeded, and the result is ignored
		// here.
		editor.commit();
	}
	
	/**
	 * A null Boolean throws when unboxed for putBoolean.
	 */
	public static void storePrefs(String prefsId,Boolean prefsValue,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		Editor editor = prefs.edit();
		editor.putBoolean(prefsId, prefsValue);
		editor.commit();
	}

	public static void storePrefs(String prefsId,int prefsValue,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		Editor editor = prefs.edit();
		editor.putInt(prefsId, prefsValue);
		editor.commit();
	}
	
	/**
	 * A missing key reads as false.
	 */
	public static boolean getBooleanPrefs(String prefsId,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		return prefs.getBoolean(prefsId, false);
	}
	
	public static boolean getBooleanPrefs(String prefsId,Context context, boolean defaultvalue){
		if(null == prefs){
			initSharedPreferences(context);
		}
		return prefs.getBoolean(prefsId, defaultvalue);
	}
	
	/**
	 * Same as getBooleanPrefs except that a missing key reads as true.
	 */
	public static boolean getBooleanPrefsOfFirstUsedApp(String prefsId,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		return prefs.getBoolean(prefsId, true);
	}
	
	public static String getStringPrefs(String prefsId,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		// A missing key reads as null.
		return prefs.getString(prefsId, null);
	}
	
	
	public static int getIntPrefs(String prefsId,Context context){
		if(null == prefs){
			initSharedPreferences(context);
		}
		// A missing key reads as 0.
		return prefs.getInt(prefsId, 0);
	}
	
	/**
	 * Does nothing while prefs is still null, so calling it before any other method leaves the
	 * stored file untouched; context is only null-checked.
	 */
	public static void  clear(Context context){
		if(context!=null&&prefs!=null){
			Editor editor = prefs.edit();
			editor.clear();
			editor.commit();
		}
	}
	
}
