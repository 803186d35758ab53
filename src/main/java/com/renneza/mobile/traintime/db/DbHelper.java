/*
 * Opens the app's SQLite database through SQLiteOpenHelper and, when the database is first
 * created, makes four small tables, each an integer id plus one or two text columns.
 */
package com.renneza.mobile.traintime.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper{


	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run again without failing when a table is already
		// there; INTEGER PRIMARY KEY makes id the rowid, so inserts that omit it get one assigned.
		db.execSQL("CREATE TABLE IF NOT EXISTS city (id INTEGER PRIMARY KEY,city VARCHAR,province VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS country (id INTEGER PRIMARY KEY,country VARCHAR,city VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS station_history (id INTEGER PRIMARY KEY,station VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS number_history (id INTEGER PRIMARY KEY,trainnum VARCHAR )");
	}

	/**
	 * A version increase leaves existing tables and rows as they are, since this method runs no
	 * statements.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
