/*
 * Stores pending orders in one SQLite table, DJOrder, inside a database file named after the app's
 * package. Every text column is written Base64-encoded and decoded on read, and each lookup,
 * update or delete encodes the given id the same way, so comparisons happen on the encoded form.
 * Rows are read by column position: 0 row id, 1 Count, 2 Orderid, 3 PayType, 4 ProductId, 5
 * ProductPrice. Each method opens the database on demand through SQLiteOpenHelper.
 */
package com.platform.main.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;
import android.util.Log;

import com.platform.main.sdk.bean.OrderBean;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = "DatabaseHelper";
	private static final int Version = 1;
	/**
	 * Base64.DEFAULT wraps long output and ends it with a newline. Stored values and lookup keys
	 * match only because every encode uses this same flag.
	 */
	private static final int BASE64_FLAG = Base64.DEFAULT;

	public DatabaseHelper(Context context) {

		super(context, context.getPackageName() + ".bt_order.db", null, Version);
		// Runs the table statement on every construction, not only through onCreate, which the
		// framework calls once when the file is first created.
		createData();
	}

	private SQLiteDatabase getReadDB() {
		return this.getReadableDatabase();
	}

	private SQLiteDatabase getWriteDB() {
		return this.getWritableDatabase();
	}

	public void createData() {
		getWriteDB().execSQL(DBTabels.DJOrderTable);
		Log.i(TAG, "数据库:createData");
	}

	public void deleteData(String id) {
		// getBytes uses the default charset, UTF-8 on Android, and the reads rebuild strings with
		// that same charset.
		String dbId = Base64.encodeToString(id.getBytes(), BASE64_FLAG);
		String[] args = { dbId };
		getWriteDB().delete("DJOrder", "Orderid=?", args);
		Log.i(TAG, "数据库:deleteData");
	}

	public void insertData(OrderBean orderBean) {
		// A duplicate id is skipped without notice, and the stored row's count and fields stay as
		// they were.
		OrderBean storedBean = queryDataByOrderId(orderBean.getOrderId());
		if (storedBean == null) {
			String Orderid = Base64.encodeToString(orderBean.getOrderId()
					.getBytes(), BASE64_FLAG);
			String PayType = Base64.encodeToString(orderBean.getPayType()
					.getBytes(), BASE64_FLAG);
			String ProductId = Base64.encodeToString(orderBean.getProductId()
					.getBytes(), BASE64_FLAG);
			String ProductPrice = Base64.encodeToString(orderBean
					.getProductPrice().getBytes(), BASE64_FLAG);
			ContentValues values = new ContentValues();
			values.put("Count", orderBean.getCount());
			values.put("Orderid", Orderid);
			values.put("PayType",PayType);
			values.put("ProductId", ProductId);
			values.put("ProductPrice", ProductPrice);
			getWriteDB().insert("DJOrder", null, values);
			Log.i(TAG, "数据库:insertData");
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DBTabels.DJOrderTable);
	}

	/**
	 * With Version at 1 this method is not reached yet. Raising Version without filling it in
	 * leaves the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	public ArrayList<OrderBean> queryAllData() {
		ArrayList<OrderBean> beans = new ArrayList<OrderBean>();
		Cursor cursor = getReadDB().query("DJOrder", null,
				null, null, null, null, null);
		// An empty table or a null cursor gives an empty list, never null.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String Orderid = new String(Base64.decode(cursor.getString(2),
						BASE64_FLAG));
				String PayType = new String(Base64.decode(cursor.getString(3),
						BASE64_FLAG));
				String ProductId = new String(Base64.decode(
						cursor.getString(4), BASE64_FLAG));
				String ProductPrice = new String(Base64.decode(
						cursor.getString(5), BASE64_FLAG));
				OrderBean orderBean = new OrderBean();
				orderBean.setId(cursor.getInt(0));
				orderBean.setCount(cursor.getInt(1));
				orderBean.setOrderId(Orderid);
				orderBean.setPayType(PayType);
				orderBean.setProductId(ProductId);
				orderBean.setProductPrice(ProductPrice);
				beans.add(orderBean);

			} while (cursor.moveToNext());

		}
		if (cursor != null) {
			cursor.close();
		}
		Log.i(TAG, "数据库:queryAllData");
		return beans;
	}

	public OrderBean queryDataByOrderId(String orderid) {
		OrderBean orderBean = null;
		String dbOrderId = Base64.encodeToString(orderid.getBytes(),
				BASE64_FLAG);
		Cursor cursor = getReadDB().query("DJOrder", null,
				"Orderid=" + "\"" + dbOrderId + "\"", null, null, null, null);
		if (cursor.moveToFirst()) {
			String Orderid = new String(Base64.decode(cursor.getString(2),
					BASE64_FLAG));
			String PayType = new String(Base64.decode(cursor.getString(3),
					BASE64_FLAG));
			String ProductId = new String(Base64.decode(cursor.getString(4),
					BASE64_FLAG));
			String ProductPrice = new String(Base64.decode(
					cursor.getString(5), BASE64_FLAG));
			orderBean = new OrderBean();
			orderBean.setId(cursor.getInt(0));
			orderBean.setCount(cursor.getInt(1));
			orderBean.setOrderId(Orderid);
			orderBean.setPayType(PayType);
			orderBean.setProductId(ProductId);
			orderBean.setProductPrice(ProductPrice);
			Log.i(TAG, "数据库:quertDataByOrderId");
		}
		cursor.close();
		return orderBean;
	}

	public void updateData(OrderBean orderBean) {
		String Orderid = Base64.encodeToString(orderBean.getOrderId()
				.getBytes(), BASE64_FLAG);
		String PayType = Base64
				.encodeToString(orderBean.getPayType().getBytes(),
						BASE64_FLAG);
		String ProductId = Base64.encodeToString(orderBean.getProductId()
				.getBytes(), BASE64_FLAG);
		String ProductPrice = Base64.encodeToString(orderBean
				.getProductPrice().getBytes(), BASE64_FLAG);
		// Matches on the encoded id and rewrites every column, including Orderid with its same
		// value. When no row matches, nothing changes.
		String[] args = { Orderid };
		ContentValues values = new ContentValues();
		values.put("Count", orderBean.getCount());
		values.put("Orderid", Orderid);
		values.put("PayType",PayType);
		values.put("ProductId", ProductId);
		values.put("ProductPrice", ProductPrice);
		getWriteDB().update("DJOrder", values, "Orderid=?", args);
		Log.i(TAG, "数据库:updateData");
	}
}
