/*
 * Copies the fields of a SoftWare object into a ContentValues, with Platform fixed to ANDROID. It
 * then opens and closes a writable database without writing those values.
 */
package org.teldator.hkoutlets.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.teldator.hkoutlets.dao.db.DBHelper;
import org.teldator.hkoutlets.entity.SoftWare;

/**
 * 软件版本信息(SoftWare)
 * 
 */
public class SoftWareDAO {

	private DBHelper dbHelper = null;

	public SoftWareDAO(Context context) {
		dbHelper = DBHelper.getDBHelper(context);
	}

	/**
	 * 组装软件版本信息（未写入数据库）
	 * 
	 * @param softWare
	 */
	public void add(SoftWare softWare) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("_ID", softWare._id);
		// The platform is a constant and is not taken from softWare.
		values.put("Platform", "ANDROID");
		values.put("SoftVersion", softWare.softVersion);
		values.put("SpecilEmporium", softWare.specilEmporium);
		values.put("Title", softWare.title);
		values.put("AppKey", softWare.appKey);
		values.put("SubAppKey", softWare.subAppKey);
		values.put("UpLoveBrand", softWare.upLoveBrand);
		values.put("DataVersion", softWare.dataVersion);
		db.close();
	}
}
