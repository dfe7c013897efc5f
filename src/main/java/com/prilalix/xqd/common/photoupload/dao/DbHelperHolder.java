/*
 * Base class for the DAOs. Each instance builds its own PhotoDbHelper from the Context and keeps
 * both, and subclasses open databases through getDbHelper.
 */
package com.prilalix.xqd.common.photoupload.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelperHolder {

	private SQLiteOpenHelper dbHelper ;
	protected Context context ;
	
	public DbHelperHolder(Context context){
		this.dbHelper = new PhotoDbHelper(context);
		this.context = context ;
	}

	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}
	
	
}
