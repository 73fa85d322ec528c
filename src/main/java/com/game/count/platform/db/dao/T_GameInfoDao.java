/*
 * Stores and reads event records in dataInfoTable: inserting one GameInfoBean, listing all rows,
 * reading or deleting a batch of 20, finding or deleting one event, and clearing the table. Each
 * method opens the helper's writable database and closes it in finally, so no open handle is
 * shared between calls. Failures are printed and turned into an empty or partial list, null, or no
 * change, rather than thrown. The five columns Id, AppId, EventId, EventContext and EventTime map
 * one-to-one onto bean properties.
 */
package com.game.count.platform.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.game.count.platform.bean.GameInfoBean;

import java.util.ArrayList;

public class T_GameInfoDao extends BaseDao{
	

	public T_GameInfoDao(Context context) {
		super(context);
	}
	
	
	
	/**
	 * The bean's own Id is written first, then replaced with the rowid returned by insert, as a
	 * string; insert returns -1 on failure, so the bean then holds "-1".
	 */
	public void insertEvent(GameInfoBean gamebean){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try{	
			ContentValues cv = new ContentValues();
			cv.put("Id", gamebean.getId());
			cv.put("AppId", gamebean.getAppId());
			cv.put("EventId", gamebean.getEventId());
			cv.put("EventContext", gamebean.getEventContext());
			cv.put("EventTime", gamebean.getEventTime());
			gamebean.setId(String.valueOf(db.insert("dataInfoTable", null, cv)));
		}catch(Exception e){
			e.printStackTrace();
		}finally{
				db.close();
		}
    }
	
	/**
	 * Reads every row in the order SQLite returns them; if the query fails partway, the rows read
	 * so far are returned.
	 */
	public ArrayList<GameInfoBean> selectGameInfoList(){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ArrayList<GameInfoBean> list_info = new ArrayList<GameInfoBean>();
		try{	
			Cursor cursor = db.rawQuery("select * from dataInfoTable", null);
			while(cursor.moveToNext()){
				 GameInfoBean gamebean = readBean(cursor);
				 list_info.add(gamebean);
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
				db.close();
		}
		return list_info;
    }
	
	/**
	 * Reads all five columns by name as strings, whatever their stored type, so the cursor must
	 * include every one of them, as "select *" does.
	 */
	private GameInfoBean readBean(Cursor cursor){
		 GameInfoBean bean = new GameInfoBean();
		 bean.setId(cursor.getString(cursor.getColumnIndex("Id")));
		 bean.setAppId(cursor.getString(cursor.getColumnIndex("AppId")));
		 bean.setEventId(cursor.getString(cursor.getColumnIndex("EventId")));
		 bean.setEventContext(cursor.getString(cursor.getColumnIndex("EventContext")));
		 bean.setEventTime(cursor.getString(cursor.getColumnIndex("EventTime")));
		 return bean;
	}
	
	/**
	 * Same query and result handling as selectGameInfoList.
	 */
	public  ArrayList<GameInfoBean> selectALL(){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
 		ArrayList<GameInfoBean> list_info = new ArrayList<GameInfoBean> ();
		try{	
			Cursor cursor = db.rawQuery("select * from dataInfoTable", null);
			
			while(cursor.moveToNext()){
				 GameInfoBean gamebean = readBean(cursor);
				 list_info.add(gamebean);
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
				db.close();
		}
		return list_info;
    }
	
	/**
	 * Returns at most 20 rows with no ORDER BY; delTop20 chooses the rows it deletes with the same
	 * LIMIT 20 subquery form.
	 */
	public  ArrayList<GameInfoBean> selectTop20(){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
 		ArrayList<GameInfoBean> list_info = new ArrayList<GameInfoBean> ();
		try{	
			Cursor cursor = db.rawQuery("select * from dataInfoTable limit 20", null);
			while(cursor.moveToNext()){
				 GameInfoBean gamebean = readBean(cursor);
				 list_info.add(gamebean);
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.close();
		}
		return list_info;
    }
	
	
	/**
	 * Deletes up to 20 rows whose Id appears in the subquery; on an empty table nothing happens.
	 * Only SQLException is caught.
	 */
	public void delTop20(){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try{
			String sql = "delete from dataInfoTable where Id in (select Id from dataInfoTable limit 20)";
			db.execSQL(sql, new Object[0]);
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			db.close();
		}
    }
	
	/**
	 * Matches on bound EventId and EventTime and builds the bean from the first matching row. With
	 * no match, moveToNext leaves the cursor past the end, the column reads throw, and the catch
	 * prints the eventId and returns null.
	 */
	public GameInfoBean queryEvent(String eventId, String eventTime){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = null;
		try{
			cursor = db.rawQuery("select * from dataInfoTable where EventId=? and EventTime=?", new String[]{eventId,eventTime});
			if(cursor==null){
				return null;
			}
			 cursor.moveToNext();
			 GameInfoBean bean = new GameInfoBean();
			 bean.setId(cursor.getString(cursor.getColumnIndex("Id")));
			 bean.setAppId(cursor.getString(cursor.getColumnIndex("AppId")));
			 bean.setEventId(cursor.getString(cursor.getColumnIndex("EventId")));
			 bean.setEventContext(cursor.getString(cursor.getColumnIndex("EventContext")));
			 bean.setEventTime(cursor.getString(cursor.getColumnIndex("EventTime")));
			 return bean;
		}catch(Exception e){
			System.out.println("android logcat queryEvent "+eventId+" 出错");
			return null;
		}finally{
			// The database is closed before the cursor in this finally block.
			db.close();
			if(cursor!=null){
				cursor.close();
			}
			
		}
	}
	
	/**
	 * A row is deleted only if all three values match; when none does, the call does nothing and
	 * reports no error.
	 */
	public void deleteEvent(String eventId,String eventTime,String id){
 		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try{
			db.execSQL("delete from dataInfoTable where EventId=? and EventTime=? and Id=?", new String[]{eventId,eventTime,id});
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			db.close();
		}
    }
	
	/**
	 * Empties dataInfoTable but keeps the table.
	 */
	public void deleteAllData(){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		try{
			db.execSQL("delete from dataInfoTable", new Object[0]);
			
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			db.close();
		}
    }
}
