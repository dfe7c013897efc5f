/*
 * Reads and writes single typed values in the private SharedPreferences file named common_db,
 * fetching the preferences object again on each call. Getters return the default when the key is
 * absent. Writes and removal use commit(), which saves synchronously on the calling thread, and
 * the success result it returns is discarded.
 */
package com.prilalix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    /**
     * The boxed result comes from an int, so it is never null; reading a key stored with another
     * type throws ClassCastException.
     */
    public static Integer getIntPref(Context context, String key, int defaultValue) {
        SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }
    public static Long getLongPref(Context context,String key,long defaultValue){
        SharedPreferences prefs=(SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        return prefs.getLong(key,defaultValue);
    }
    public static String getStringPref(Context context, String key, String defaultValue) {
        SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        return prefs.getString(key, defaultValue);
    }
    
	/**
	 * Removing an absent key still commits and leaves the stored values unchanged.
	 */
	public static void removePref(Context context, String key) {
		SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.remove(key);
		edit.commit();
	}    
    
	public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }
	
    /**
     * commit() blocks until the write finishes, so calling this on the main thread does disk I/O
     * there.
     */
    public static void putIntPref(Context context, String key, int value) {
        final SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.commit();
    }
    
    public static void putLongPref(Context context,String key,long value){
        final SharedPreferences prefs=(SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit=prefs.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    /**
     * A null value removes the key, because SharedPreferences.Editor treats putString with null as
     * remove.
     */
    public static void putStringPref(Context context, String key, String value) {
        final SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.commit();
    }
    
    
    public static void putBooleanPref(Context context, String key, boolean value) {
        final SharedPreferences prefs = (SharedPreferences)context.getSharedPreferences("common_db", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }
}
