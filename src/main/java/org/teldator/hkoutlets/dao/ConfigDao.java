/*
 * Keeps key/content string pairs in the Config table, opening and closing the database on each
 * call. add inserts without checking for an existing key, so the same key can end up in several
 * rows. get then returns the first matching row's content, or null when no row matches.
 */
package org.teldator.hkoutlets.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.teldator.hkoutlets.dao.db.DBHelper;
import org.teldator.hkoutlets.entity.Config;

/**
 * 静态变量表(Config)
 * 
 */
public class ConfigDao {

	public static final String TABLE_NAME = "Config";
	public static final String ID = "_ID";
	public static final String KEY = "Key";
	public static final String CONTENT = "Content";
	private DBHelper dbHelper = null;

	public ConfigDao(Context context) {
		dbHelper = DBHelper.getDBHelper(context);
	}

	/**
	 * 插入静态变量
	 * 
	 * @param softWare
	 */
	public void add(Config softWare) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY, softWare.key);
		values.put(CONTENT, softWare.content);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * 删除静态变量
	 * 
	 * @param key
	 */
	public void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Removes every row with this key, including duplicates left by add.
		db.delete(TABLE_NAME, "key=?", new String[] { key });
		db.close();
	}

	/**
	 * 得到静态变量信息
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		String content = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, new String[] { CONTENT }, "key=?",
				new String[] { key }, null, null, null);
		if (cursor.moveToFirst()) {
			content = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return content;
	}

	/**
	 * 更新静态变量
	 * 
	 * @param key
	 * @param content
	 * @return
	 */
	public int update(String key, String content) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put("key", key);
		newValues.put(CONTENT, content);
		// Returns the number of rows changed. A result of 0 means the key was absent, and nothing
		// is inserted in that case, so a caller that needs the value stored would have to call
		// add.
		int i = db.update(TABLE_NAME, newValues, " key=?",
				new String[] { key });
		db.close();
		return i;
	}
}
