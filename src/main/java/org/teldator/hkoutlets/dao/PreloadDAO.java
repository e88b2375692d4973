/*
 * Caches blobs in the Preload table under a key, together with a use time and a count. add stores
 * the key after passing it through StaticMethod.md5. get, getPreload and delete compare their
 * argument as given, so a lookup matches only if the caller passes the same transformed key.
 */
package org.teldator.hkoutlets.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.teldator.hkoutlets.dao.db.DBHelper;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.utils.StaticMethod;

public class PreloadDAO {
	public final static String TABLE_NAME = "Preload";
	public final static String KEY = "KEY";
	public final static String USERTIME = "UseTime";
	public final static String CONTENT = "Content";
	private DBHelper dbHelper = null;

	public PreloadDAO(Context context) {
		dbHelper = DBHelper.getDBHelper(context);
	}

	/**
	 * 插入一条预加载缓存信息
	 * 
	 * @param prelo
	 */
	public int add(Preload prelo) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY, StaticMethod.md5(prelo.key));
		values.put(USERTIME, prelo.useTime);
		values.put(CONTENT, prelo.content);
		values.put("count", prelo.count);
		// SQLiteDatabase.insert returns the new row id, or -1 on failure. The cast to int drops
		// the upper bits of any id beyond the int range.
		int id = (int) db.insert(TABLE_NAME, null, values);
		db.close();
		return id;
	}

	/**
	 * 取得预加载缓存信息
	 * 
	 * @param key
	 */
	public Preload get(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "key=?",
				new String[] { key }, null, null, null);
		Preload pre = null;
		while (cursor.moveToNext()) {
			pre = new Preload();
			// With a null projection the columns arrive in table order, so these indexes assume
			// _id, key, content, useTime and count are laid out in that order.
			pre._id = cursor.getInt(0);
			pre.key = cursor.getString(1);
			pre.content = cursor.getBlob(2);
			pre.useTime = cursor.getInt(3);
			pre.count = cursor.getInt(4);
			// Stops after the first matching row; null is returned when no row matches.
			break;
		}
		cursor.close();
		db.close();
		return pre;
	}

	/**
	 * 根据key来删除
	 * 
	 * @param key
	 */
	public void delete(String key) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "key=?", new String[] { key });
		db.close();
	}

	public Preload getPreload(String key) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(TABLE_NAME, null, "key=?",
				new String[] { key }, null, null, null);
		Preload pre = null;
		// With no break, this keeps the last matching row, and count is left unset.
		while (cursor.moveToNext()) {
			pre = new Preload();
			pre._id = cursor.getInt(0);
			pre.key = cursor.getString(1);
			pre.content = cursor.getBlob(2);
			pre.useTime = cursor.getInt(3);
		}
		cursor.close();
		db.close();
		return pre;
	}
}
