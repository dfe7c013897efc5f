/*
 * Names the SQLite file and its version for photo uploads and creates two tables: ImgInfo for
 * per-image upload state and ImgResult for stored group results.
 */
package com.prilalix.xqd.common.photoupload.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotoDbHelper extends SQLiteOpenHelper {

	public PhotoDbHelper(Context context) {
		super(context, "qdphoto.db", null, 1);
	}


	/**
	 *  int filesize;		// 文件大小
	 *  int package_size;	// 默认1024
	 *  int package_count; // 上传包总数
	 *  int succ_package_count; //上传成功数
	 *
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order here fixes the positions that the DAOs read by index, 0 to 16 for
		// ImgInfo and 4 for ImgResult.result, so adding a column anywhere but the end would shift
		// those reads.
		StringBuffer buffer = new StringBuffer();
		buffer.append("create table IF NOT EXISTS ImgInfo(\n");
		buffer.append("_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n");

		buffer.append("phoneno varchar(32) not null,\n");
		buffer.append("uploadpath varchar(200),\n");
		buffer.append("preview_path varchar(200),\n");
		buffer.append("uploadstatus integer(11) DEFAULT 0,\n"); // 上传状态
		buffer.append("type integer(11) DEFAULT 0,\n");//文件类型
		buffer.append("picname varchar(200),\n");//图片名称
		buffer.append("group_gid varchar(200),\n");//组
		buffer.append("img_gid varchar(200),\n");
		buffer.append("filesign varchar(200),\n");

		buffer.append("filesize integer(11) DEFAULT 0,\n");
		buffer.append("package_size integer(32) DEFAULT 1024,\n");
		buffer.append("package_count integer(11) DEFAULT 0,\n");
		buffer.append("succ_package_count integer(11) DEFAULT 0,\n");
		// None of the DAO's insert or update statements sets thread_count, so it keeps its
		// default.
		buffer.append("thread_count integer(11) DEFAULT 1,\n");

		buffer.append("imgtype varchar(50),\n");
		buffer.append("thumbnailPath varchar(200) \n");
		buffer.append(");");

		db.execSQL(buffer.toString());

		buffer = new StringBuffer();
		buffer.append("create table IF NOT EXISTS ImgResult(\n");
		buffer.append("_id  INTEGER PRIMARY KEY AUTOINCREMENT,\n");
		buffer.append("phoneno varchar(32) not null,\n");
		buffer.append("groupgid varchar(200),\n");
		buffer.append("stype varchar(50),\n");
		buffer.append("result text \n");
		buffer.append(");");
		db.execSQL(buffer.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both create statements use IF NOT EXISTS, so on an upgrade the existing tables and their
		// data stay as they are, and column changes in onCreate do not reach them.
		onCreate(db);
	}
}
