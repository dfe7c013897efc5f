/*
 * Data access for theif_table in theif_pic.db at version 1, through TheifDbOpenHelper. Each method
 * opens the database itself and closes it before returning, so no connection is held between
 * calls. insert maps each TheifPicRecord getter onto its column. queryAll maps every row back into
 * a new record, turning each column, _id included, into a string.
 */
package com.prilalix.xqd.common.db.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class TheifPicDao {
    private TheifDbOpenHelper dbHelper;

    public TheifPicDao(Context context){
        // Only the helper is built here; the database file is created or opened on the first read
        // or write.
        dbHelper = new TheifDbOpenHelper(context,"theif_pic.db",1);
    }

    /**
     *  删除表对应的数据
     */
    public int deleteById(int id){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int result = database.delete("theif_table","_id="+id,null);
        database.close();
        return result;
    }

    /**
     * id is not written, so SQLite assigns _id. The result is the new row id, or -1 if the insert
     * fails, for example when picurl, picordernum or picmerchantno is null.
     */
    public long insert(TheifPicRecord record){
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("picappversion",record.getPicAppVersion());
        values.put("picdevicetype", record.getPicDeviceType());
        values.put("piclocation",record.getPicLocation());
        values.put("picmerchantno",record.getPicMerchantNo());
        values.put("picordernum", record.getPicOrderNum());
        values.put("picpaymoney",record.getPicPayMoney());
        values.put("picremark1", record.getPicRemark1());
        values.put("picremark2",record.getPicRemark2());
        // The table spells this column "picresoure", so the key must match it exactly.
        values.put("picresoure", record.getPicResource());
        values.put("picsimilarity",record.getPicSimilarity());
        values.put("picsystemname",record.getPicSystemName());
        values.put("picsystemversion",record.getPicSystemVersion());
        values.put("picticket",record.getPicTicket());
        values.put("pictype",record.getPicType());
        values.put("picurl",record.getPicUrl());
        long rowNo = database.insert("theif_table",null,values);
        database.close();
        return rowNo;
    }

    /**
     * Reads every row in table order, with no filter or limit; an empty table gives an empty list.
     */
    public ArrayList<TheifPicRecord> queryAll(){
        ArrayList<TheifPicRecord> recordList = new ArrayList<TheifPicRecord>();
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        String sql = "select * from theif_table";
        Cursor cursor = database.rawQuery(sql,null);
        if(cursor != null){
            while (cursor.moveToNext()){
                TheifPicRecord record = new TheifPicRecord();
                // Prefixing "" turns a SQL NULL into the text "null", so a missing value reads
                // back as "null", never as a Java null.
                record.setId(""+cursor.getString(cursor.getColumnIndex("_id")));
                record.setPicAppVersion(""+cursor.getString(cursor.getColumnIndex("picappversion")));
                record.setPicDeviceType(""+cursor.getString(cursor.getColumnIndex("picdevicetype")));
                record.setPicLocation(""+cursor.getString(cursor.getColumnIndex("piclocation")));
                record.setPicMerchantNo(""+cursor.getString(cursor.getColumnIndex("picmerchantno")));
                record.setPicOrderNum(""+cursor.getString(cursor.getColumnIndex("picordernum")));
                record.setPicPayMoney(""+cursor.getString(cursor.getColumnIndex("picpaymoney")));
                record.setPicRemark1(""+cursor.getString(cursor.getColumnIndex("picremark1")));
                record.setPicRemark2(""+cursor.getString(cursor.getColumnIndex("picremark2")));
                record.setPicResource(""+cursor.getString(cursor.getColumnIndex("picresoure")));
                record.setPicSimilarity(""+cursor.getString(cursor.getColumnIndex("picsimilarity")));
                record.setPicSystemName(""+cursor.getString(cursor.getColumnIndex("picsystemname")));
                record.setPicSystemVersion(""+cursor.getString(cursor.getColumnIndex("picsystemversion")));
                record.setPicTicket(""+cursor.getString(cursor.getColumnIndex("picticket")));
                record.setPicType(""+cursor.getString(cursor.getColumnIndex("pictype")));
                record.setPicUrl(""+cursor.getString(cursor.getColumnIndex("picurl")));
                recordList.add(record);
            }
            cursor.close();
        }
        database.close();
        return recordList;
    }
}
