/*
 * SQLiteOpenHelper for a single theif_table of text columns keyed by an autoincrement _id. picurl,
 * picordernum and picmerchantno are NOT NULL, so an insert lacking any of them fails. onUpgrade
 * does nothing, so raising the version leaves the existing table as it is.
 */
package com.prilalix.xqd.common.db.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TheifDbOpenHelper extends SQLiteOpenHelper{
    public TheifDbOpenHelper(Context context, String name,int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // "create table if not exists" leaves an already present table, columns included,
        // untouched.
        sqLiteDatabase.execSQL("create table if not exists theif_table"+
                "(_id integer primary key autoincrement,"+
                "picurl text not null,"+
                "picsimilarity text ,"+
                "picordernum text not null,"+
                "picappversion text ,"+
                "picdevicetype text ,"+
                "picsystemname text ,"+
                "picsystemversion text ,"+
                "picpaymoney text ,"+
                "picmerchantno text not null,"+
                "pictype text ," +
                "picresoure text ," +
                "piclocation text ,"+
                "picticket text ,"+
                "picremark1 text ,"+
                "picremark2 text "+
                ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
}
