/*
 * Provides shared SQLite helpers for DAO subclasses: existence and row counts, the maximum id, the
 * newest LastUpdate value, whole-table deletes, and RowMapper-based reads into one object or a
 * list. Field initializers give each instance its own DBOpenHelper over a DatabaseContext built
 * from the GameCountPlatform singleton's context, so the Context passed to the constructor plays
 * no part in reaching the database. Most query helpers close their cursor in a finally block.
 * Table and column names are joined into the SQL text as given.
 */
package com.game.count.platform.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.game.count.platform.GameCountPlatform;
import com.game.count.platform.db.DBOpenHelper;
import com.game.count.platform.db.DatabaseContext;

import java.util.ArrayList;
import java.util.List;

public class BaseDao {
	
	/**
	 * Set by the constructor; no method shown here reads it.
	 */
	Context mContext;
	/**
	 * Field initializers run before the constructor body, so the database context comes from the
	 * platform singleton rather than from the constructor argument.
	 */
	DatabaseContext dbContext = new DatabaseContext(GameCountPlatform.getInstance().getContext());
	protected DBOpenHelper dbOpenHelper = new DBOpenHelper(dbContext);
	
	public BaseDao(Context context){
		this.mContext = context;
	}
	
	

	/**
	 * Builds "SELECT COUNT(*) FROM t WHERE f=?" with value bound as the only argument, and returns
	 * true when at least one row matches.
	 */
	protected boolean isExistByField(String tableName, String fieldName, String value) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT COUNT(*) FROM ");
        sql.append(tableName).append(" WHERE ").append(fieldName).append("=?");

        return isExistBySQL(sql.toString(), new String[] { value });
    }

    /**
     * id goes unquoted inside IN (...), so it may hold a comma-separated list; for example "3,7"
     * deletes the rows whose Id is 3 or 7.
     */
    protected void deleteForObject(String tableName,String id) {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ").append(tableName).append(" where ").append(" Id ").append(" in ").append("(").append(id).append(")");
        getDb(false).execSQL(sql.toString());
    }

    /**
     * Expects a query whose first column is a count. It reads column 0 of the first row only and
     * returns true if that is above zero; a query with no rows gives false.
     */
    protected boolean isExistBySQL(String sql, String[]selectionArg) {
        boolean result = false;

        Cursor c = dbOpenHelper.getReadableDatabase().rawQuery(sql, selectionArg);
        try {
            if (c.moveToNext()) {
                int count = c.getInt(0);
                if (count > 0)
                    result = true;
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Only the first row is mapped, and the index passed to the mapper is the cursor's total row
     * count, not a row position. With no rows the result is null.
     */
    protected <T> T selectForObject(RowMapper<T> rowMapper, String tableName,String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        T o = null;

        Cursor c = getDb(false).query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        try {
            if (c.moveToFirst()) {
                o = rowMapper.mapRow(c, c.getCount());
            }
        } finally {
            c.close();
        }

        return o;
    }

    /**
     * Maps every row in cursor order, always passing 1 as the index; no rows gives an empty list,
     * not null.
     */
    protected <T> List<T> selectForList(RowMapper<T> rowMapper, String tableName,String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        List<T> list = new ArrayList<T>();

        Cursor c = getDb(false).query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);

        try {
            while (c.moveToNext()) {
                list.add(rowMapper.mapRow(c, 1));
            }
        } finally {
            c.close();
        }
        return list;
    }
    


    
    /**
     * Reads the given columns of every row with no filter or ordering, and leaves out rows whose
     * mapped value is null.
     */
    protected <T> List<T> selectForAll(RowMapper<T> rowMapper, String tableName,String[] columns) {
        List<T> list = new ArrayList<T>();

        Cursor c = getDb(false).query(tableName, columns, null, null, null, null, null,null);

        try {
            while (c.moveToNext()) {
                T temp = rowMapper.mapRow(c, 1);
                if (temp!=null) {
                	// The element added comes from a second mapRow call on the same row, so the
                	// mapper runs twice for each kept row.
                	list.add(rowMapper.mapRow(c, 1));
                }
            }
        } finally {
            c.close();
        }

        return list;
    }
    


    protected SQLiteDatabase getDb(boolean writeable) {
        return (writeable) ? dbOpenHelper.getWritableDatabase() : dbOpenHelper.getReadableDatabase();
    }

    /**
     * Callback that builds one T from the cursor's current row; the calling helper moves the
     * cursor, and the mapper only reads from it.
     */
    public interface RowMapper<T> {
        public T mapRow(Cursor c, int index);
    }
    
    /**
     * Returns 0 when the query throws, for example on a missing table; the exception is printed,
     * not rethrown.
     */
    public int selectFormCount(String tableName){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor c = null;
		int count = 0;
		try{
			 c = db.rawQuery("SELECT COUNT(*) FROM "+tableName, null);
			if (c.moveToNext()) {
			 count = c.getInt(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				// If rawQuery threw, c is still null, and the exception raised by close is caught
				// and printed here as well.
				c.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return count;
	}
    
    public long selectMaxId(String tableName,String idColumn){
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// The alias maxId lets the column be found by name; in SQL, max() over an empty table
		// still returns one row, holding NULL.
		Cursor c = db.rawQuery("select max("+idColumn+") AS maxId from "+tableName, null);
		long count = 0;
			try{
				if (c.moveToNext()) {
					 count = c.getLong(c.getColumnIndex("maxId"));
					}
			}finally{
				c.close();
			}
		return count;
	}
    
    /**
     * The first query only checks that the table has rows; the second returns LastUpdate of the
     * row with the highest id, or null, also when that query fails.
     */
    public String selectLastUpdateTime(String tableName){
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cu = db.rawQuery("select * from "+tableName, null);
		Cursor cursor = null;
		String LastUpdate = null;
		// The first cursor serves only to test for rows; it is closed on both branches before the
		// method returns.
		if(cu.getCount() > 0){
			cu.close();
			try{
				// In SQLite, "limit 0,1" means offset 0 and count 1, so this returns the single
				// row with the highest id.
				cursor = db.rawQuery("select LastUpdate from " + tableName + " order by id desc limit 0,1", null);
			}catch(Exception e){
				e.printStackTrace();
				return LastUpdate;
			}
			// The loop runs at most once, since the query is limited to one row.
			while(cursor.moveToNext()){
				LastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdate"));
			}
			cursor.close();
			return LastUpdate;
		}else{
			cu.close();
			return LastUpdate;
		}
    }
    
    /**
     * Like selectLastUpdateTime, but reads the LastUpdateTime column, skips the empty-table check
     * and has no catch, so query errors reach the caller; an empty table gives null.
     */
    public String selectLastUpdateTimeOther(String tableName){
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select LastUpdateTime from " + tableName + " order by id desc limit 0,1", null);
		String LastUpdate = null;
			while(cursor.moveToNext()){
				LastUpdate = cursor.getString(cursor.getColumnIndex("LastUpdateTime"));
			}
			cursor.close();
			return LastUpdate;
    }
    
    /**
     * Removes every row but keeps the table and its schema.
     */
    public void deleteTable(String tableName){
    	 SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		 db.execSQL("delete from "+tableName);
    }
	
	
}
