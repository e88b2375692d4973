/*
 * Defines the app's SQLite database schema through Android's open-helper lifecycle. Opening the
 * database for the first time runs onCreate, which builds six tables; a change in the version
 * number runs onUpgrade, which drops those same tables.
 */
package org.teldator.hkoutlets.dao.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value makes the framework call onUpgrade on an existing database file when it
	 * is next opened.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "1goubao_db";

	/**
	 * 获得java对象
	 */
	public static DBHelper getDBHelper(Context context) {
		// Each call builds a new helper rather than reusing an earlier one.
		return new DBHelper(context);
	}

	private DBHelper(Context context) {
		// Null selects SQLite's default cursor factory.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Preload's key lacks AUTOINCREMENT, so SQLite may reuse the ids of deleted rows; the
		// other tables' AUTOINCREMENT keys are not reused.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Preload"
				+ "(_ID INTEGER PRIMARY KEY,Key VARCHAR,Content VARCHAR,UseTime INTEGER,Count INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Brand"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,Brand INTEGER,Name VARCHAR,Tag VARCHAR,LOGO VARCHAR,Attentioned TINYINT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "SoftWare"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,Platform VARCHAR,SoftVersion VARCHAR,SpecilEmporium INTEGER,Title VARCHAR,AppKey VARCHAR,SubAppKey INTEGER,UpLoveBrand TINYINT,DataVersion VARCHAR,SKIN VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Config"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,Key VARCHAR,Content VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Skin"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,Name VARCHAR,Title VARCHAR,View VARCHAR)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "ActiveNotice"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,specilEmporium VARCHAR,emporium VARCHAR,active VARCHAR,category VARCHAR,content VARCHAR,noticeTime VARCHAR,maxTime VARCHAR,createTime VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops every table that onCreate builds, discarding all their rows.
		db.execSQL("DROP TABLE IF EXISTS " + "Preload");
		db.execSQL("DROP TABLE IF EXISTS " + "Brand");
		db.execSQL("DROP TABLE IF EXISTS " + "SoftWare");
		db.execSQL("DROP TABLE IF EXISTS " + "Config");
		db.execSQL("DROP TABLE IF EXISTS " + "Skin");
		db.execSQL("DROP TABLE IF EXISTS " + "ActiveNotice");
	}

}
