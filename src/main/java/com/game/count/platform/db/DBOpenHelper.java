/*
 * Lazily created single SQLiteOpenHelper for gamedata.db, which builds the event table from
 * DBTables when the database is first created.
 */
package com.game.count.platform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.game.count.platform.GameCountPlatform;

public class DBOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "gamedata.db";
	public static final int DATABASE_VERSION = 2;
	private static DBOpenHelper instance = null;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The first call builds the helper from the context held by GameCountPlatform, so that context
	 * must already be set by then; later calls reuse the same helper.
	 */
	public static DBOpenHelper getInstance() {
		if (DBOpenHelper.instance == null) {
			DBOpenHelper.instance = new DBOpenHelper(GameCountPlatform
					.getInstance().getContext());
		}

		return DBOpenHelper.instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBTables.GameInfoTable);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
