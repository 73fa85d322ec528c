/*
 * Stores scheduled push entries and one set of connection settings in a local SQLite database,
 * using a single writable handle opened by the constructor through PushDBHelper. Push entries in
 * pushdatatable are added, deleted by id, key or all at once, and read back when due at or after
 * the current time. Connection settings in usertable are kept as one row: initPush and
 * updateUserid update it when exactly one row exists and insert otherwise, so the two calls fill
 * different columns of the same row.
 */
package com.platform.push.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明 ：数据持久化操作
 */

public class PushDB {

	public static final String COLUMN_TIME = "time";
	public static final String COLUMN_CONTENT = "content";
	public static final String COLUMN_PUSHID = "pushId";
	public static final String COLUMN_KEY = "key";

	/** 用户连接的相关数据 **/
	public static final String COLUMN_TICK_TIME = "ticktime";
	public static final String COLUMN_APPID = "appid";
	public static final String COLUMN_USERID = "userid";
	public static final String COLUMN_IP = "ip";
	public static final String COLUMN_PORT = "port";

	public static final String DB_NAME = "push.db";
	public static final String LOCAL_DATA_TABLE_NAME = "pushdatatable";
	public static final String USER_TABLE_NAME = "usertable";
	public static final int VERSION = 1;

	private SQLiteDatabase db;
	private PushDBHelper helper;

	public PushDB(Context context) {
		// Opening the helper runs its onCreate on first use, so both tables exist before any
		// method here runs.
		helper = new PushDBHelper(context, DB_NAME, null, VERSION);
		db = helper.getWritableDatabase();
	}

	/**
	 * 插入推送数据
	 * 
	 * @param pushData
	 */
	public void addPushData(PushData pushData) {
		// pushId is left out so SQLite's AUTOINCREMENT assigns it; any pushId set on the object is
		// ignored.
		String sql = "INSERT INTO pushdatatable(time,content,key) VALUES(?,?,?)";
		Object[] queryParam = new Object[] { pushData.getTime(),
				pushData.getContent(),
				pushData.getKey() };
		db.execSQL(sql, queryParam);
	}

	/**
	 * 删除一条排期数据
	 * 
	 * @param pushId
	 */
	public void detele(int pushId) {
		// Deleting an id that matches no row changes nothing and raises no error.
		String sql = "DELETE FROM pushdatatable WHERE pushId = ?";
		Object[] param = new Object[] { pushId };
		db.execSQL(sql, param);
	}

	/***
	 * 删除全部排期数据
	 */
	public void deteleAll() {
		String sql = "DELETE FROM pushdatatable";
		db.execSQL(sql);
	}

	/**
	 * 根据key删除排期数据
	 * 
	 * @param key
	 */
	public void deteleforKey(String key) {
		
		// The schema does not make key unique, so every row sharing the key is removed.
		String sql = "DELETE FROM pushdatatable WHERE key = ?";
		Object[] param = new Object[] { key };
		db.execSQL(sql, param);
	}

	/**
	 * Each row overwrites user, so the result is the last row the cursor visits, or null when
	 * usertable is empty.
	 */
	public UserData getUserData() {
		UserData user = null;
		String sql = "SELECT * FROM usertable";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			user = new UserData();
			user.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_IP)));
			// Port is stored as INTEGER but read back as a short to match UserData's port type.
			user.setPort(cursor.getShort(cursor
					.getColumnIndex(COLUMN_PORT)));
			user.setAppid(cursor.getString(cursor.getColumnIndex(COLUMN_APPID)));
			user.setUserid(cursor
					.getString(cursor.getColumnIndex(COLUMN_USERID)));
			user.setTickTime(cursor.getInt(cursor
					.getColumnIndex(COLUMN_TICK_TIME)));
		}
		cursor.close();
		return user;
	}

	/**
	 * 获得用户信息
	 * 
	 * @return
	 */
	public List<UserData> getUserDataList() {
		String sql = "SELECT * FROM usertable";
		Cursor cursor = db.rawQuery(sql, null);
		// Holds one UserData per row; it is empty, not null, when the table has no rows.
		List<UserData> list = new ArrayList<UserData>();
		while (cursor.moveToNext()) {
			UserData data = new UserData();
			data.setIp(cursor.getString(cursor.getColumnIndex(COLUMN_IP)));
			data.setPort(cursor.getShort(cursor
					.getColumnIndex(COLUMN_PORT)));
			data.setAppid(cursor.getString(cursor.getColumnIndex(COLUMN_APPID)));
			data.setTickTime(cursor.getInt(cursor
					.getColumnIndex(COLUMN_TICK_TIME)));
			data.setUserid(cursor
					.getString(cursor.getColumnIndex(COLUMN_USERID)));
			list.add(data);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param ip
	 * @param port
	 * @param ticktime
	 * @param appId
	 */
	public void initPush(String ip, short port, int ticktime, String appId) {
		String sql;
		String sqlQuery = "SELECT * FROM usertable";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		// Only the row count is needed, and the cursor is closed before the write below.
		int count = cursor.getCount();
		cursor.close();
		// With one row, the UPDATE has no WHERE and rewrites that row; with zero rows, and also
		// with two or more, a new row is inserted.
		if (count == 1) {
			sql = "UPDATE usertable SET ip = ? , port = ? ,ticktime = ? ,appid = ?";
		} else {
			sql = "INSERT INTO usertable(ip,port,ticktime,appid) VALUES(?,?,?,?)";
		}
		Object[] param = new Object[] { ip, port, ticktime, appId };
		db.execSQL(sql, param);
	}

	/**
	 * 更新用户信息
	 * 
	 * @param userId
	 */
	public void updateUserid(String userId) {
		String sql;
		String sqlQuery = "SELECT * FROM usertable";
		Cursor cursor = db.rawQuery(sqlQuery, null);
		int count = cursor.getCount();
		cursor.close();
		if (count == 1) {
			sql = "update usertable set userid = ?";
		} else {
			// The insert leaves ip, port, ticktime and appid null; for example, updateUserid("u")
			// on an empty table adds a row, and a later initPush sees count 1 and fills that same
			// row, keeping userid "u".
			sql = "INSERT INTO usertable(userid) VALUES(?)";
		}
		Object[] param = new Object[] { userId };
		db.execSQL(sql, param);
	}

	/**
	 * 查询当前时间之后的排期数据
	 */
	public List<PushData> query() {
		List<PushData> list = new ArrayList<PushData>();
		// Rows are compared with the current epoch milliseconds, so only entries with time at or
		// after now are returned; an entry with time 1000 is skipped.
		String sql = "SELECT * FROM pushdatatable WHERE time >= "
				+ System.currentTimeMillis();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			// circleType, runnable and timeOut are not stored, so returned objects keep their
			// defaults of 0, null and false.
			PushData data = new PushData();
			data.setContent(cursor.getString(cursor.getColumnIndex(COLUMN_CONTENT)));
			data.setKey(cursor.getString(cursor.getColumnIndex(COLUMN_KEY)));
			data.setPushId(cursor.getInt(cursor.getColumnIndex(COLUMN_PUSHID)));
			data.setTime(cursor.getLong(cursor.getColumnIndex(COLUMN_TIME)));
			list.add(data);
		}
		cursor.close();
		return list;
	}
}
