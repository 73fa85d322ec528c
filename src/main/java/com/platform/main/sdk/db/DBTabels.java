package com.platform.main.sdk.db;

/**
 * Table of single-player orders. DatabaseHelper reads the columns by position, so their order is
 * fixed: id, Count, Orderid, PayType, ProductId, ProductPrice. The order fields hold Base64 text.
 */
public class DBTabels {

	/**
	 * IF NOT EXISTS leaves an existing table and its rows alone; since columns are read by
	 * position, new ones can only go at the end.
	 */
	public static final String DJOrderTable = "CREATE TABLE IF NOT EXISTS DJOrder ("
			+ "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "Count INTEGER,"
			+ "Orderid VARCHAR,"
			+ "PayType VARCHAR,"
			+ "ProductId VARCHAR,"
			+ "ProductPrice VARCHAR)";

}
