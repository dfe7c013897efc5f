package com.prilalix.index.helppay.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local history of credit-card numbers added for repayment: table "bank", one "bankNo" a
 * row, offered again in the add-card screen's dropdown.
 */
public class BankDbHelper extends SQLiteOpenHelper {

	public BankDbHelper(Context context) {
		super(context, "helprepay.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table IF NOT EXISTS bank(_id INTEGER PRIMARY KEY AUTOINCREMENT, bankNo varchar(32))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
