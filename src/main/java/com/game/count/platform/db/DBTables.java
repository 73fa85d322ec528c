/*
 * Schema text for the event table: an auto-incrementing integer key plus four text columns. SQLite
 * records the declared VARCHAR widths but does not enforce them.
 */
package com.game.count.platform.db;

import android.annotation.SuppressLint;

@SuppressLint("ParserError")
public class DBTables {

	public static String GameInfoTable = "create table dataInfoTable ("
			+ "Id                   INTEGER        primary key autoincrement,"
			+ "AppId                VARCHAR(20),"
			+ "EventId              VARCHAR(30),"
			+ "EventContext         VARCHAR(500),"
			+ "EventTime            VARCHAR(20))";

}
