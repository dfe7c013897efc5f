/*
 * Keeps one stored result string per group in the ImgResult table and reads it back, either raw or
 * as a field of its JSON.
 */
package com.prilalix.xqd.common.photoupload.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

public class ImgResultDao extends DbHelperHolder {

	SQLiteDatabase readableDb  = getDbHelper().getReadableDatabase();
	SQLiteDatabase writableDb  = getDbHelper().getWritableDatabase();
	
	public ImgResultDao(Context context) {
		super(context);
	}
	
	public void deleteByGroupGid(String groupgid){
		writableDb.execSQL("delete from ImgResult where groupgid=?",
				new String[]{groupgid});
	}

	public void saveResult(String phoneno, String groupgid, String stype,
			String result) {
		// The delete and the insert share one transaction, so a failed insert rolls back the
		// delete and the old result stays. deleteByGroupGid runs on this same writableDb, which
		// keeps it inside the transaction.
		writableDb.beginTransaction();
		try {
			deleteByGroupGid(groupgid);
			writableDb
					.execSQL(
							"insert into ImgResult(phoneno,groupgid,stype,result)"
									+ " values(?,?,?,?)", new String[] {
									phoneno, groupgid, stype, result });
			writableDb.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			writableDb.endTransaction();
		}
	}
	
	public String getResultByGroupGid(String group_gid) {
		String result = "";
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery(
					"select * from ImgResult where groupgid=?", new String[] {
							group_gid});
			if (cursor.moveToFirst()) {
				// Index 4 is the result column in create order; no row or an error gives an empty
				// string.
				result = cursor.getString(4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Parses the stored result as JSON and returns the string under the fixed key. An empty
	 * result, no row, bad JSON or a missing key all give an empty string.
	 */
	public String queryGroupGid(String group_gid) {
		String requestGid = "";
		Cursor cursor = null;
		try {
			cursor = readableDb.rawQuery(
					"select * from ImgResult where groupgid=?", new String[] {
							group_gid});
			if (cursor.moveToFirst()) {
				String resultstr = cursor.getString(4);
				if (!"".equals(resultstr)) {
					JSONObject jobj = new JSONObject(resultstr);
					requestGid = jobj.getString("拍照请求GID");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return requestGid;
	}
}
