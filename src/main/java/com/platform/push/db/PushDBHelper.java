/*
 * Creates the pushdatatable and usertable tables the first time the database is opened. onUpgrade
 * is empty, so raising the version leaves the existing schema and data unchanged.
 */
package com.platform.push.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 类说明    ：数据库管理
 */

public class PushDBHelper extends SQLiteOpenHelper{

	public PushDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pushId is the AUTOINCREMENT key that PushDB.detele matches; time holds the milliseconds
		// that PushDB.query compares against now.
		String createDatatable = "CREATE TABLE IF NOT EXISTS pushdatatable (pushId INTEGER PRIMARY KEY AUTOINCREMENT,time INTEGER,content VARCHAR,key VARCHAR)";
		// There is no primary key here, so PushDB keeps the single-row rule itself by counting
		// rows.
		String createUserTable = "CREATE TABLE IF NOT EXISTS usertable (ip VARCHAR,port INTEGER,ticktime INTEGER,appid VARCHAR,userid VARCHAR)";
		db.execSQL(createDatatable);
		db.execSQL(createUserTable);
 	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
