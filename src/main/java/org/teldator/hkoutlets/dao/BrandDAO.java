/*
 * Reads and writes brand rows in the Brand SQLite table, including a follow flag stored in the
 * Attentioned column. Each method that touches the database opens it through the DBHelper and
 * closes it before returning. Rows are matched in two ways: get matches the _ID column, while
 * updateAtt and delete match the brand column. Callers therefore pass the brand value, not the row
 * id, to updateAtt and delete.
 */
package org.teldator.hkoutlets.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.dao.db.DBHelper;
import org.teldator.hkoutlets.entity.Brand;

/**
 * 在SQLite中存储或获取商户信息
 * 
 */
public class BrandDAO {
	public static final String TABLE_NAME = "Brand";
	public static final String ID = "_ID";
	public static final String BRAND = "BRAND";
	public static final String NAME = "Name";
	public static final String LOGO = "LOGO";
	public static final String ATTENTIONED = "Attentioned";
	public static final String TAG = "tag";

	private DBHelper dbHelper = null;

	public BrandDAO(Context context) {
		dbHelper = DBHelper.getDBHelper(context);
	}

	/**
	 * 插入一条品牌
	 * 
	 * @param brand
	 */
	public void add(Brand brand) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// SQLite column names are case-insensitive, so "Brand" and "Tag" here write the same
		// columns that the BRAND and TAG constants read.
		values.put("Brand", brand.brand);
		values.put(NAME, brand.name);
		values.put(LOGO, brand.logo);
		values.put(ATTENTIONED, brand.attentioned);
		values.put("Tag", brand.tag);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * 不做删除，总是返回-1
	 * 
	 * @param id
	 * @return
	 */
	public int remove(int id) {
		return -1;
	}

	/**
	 * 得到品牌信息
	 * 
	 * @param id
	 * @return
	 */
	public Brand get(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = db.query(TABLE_NAME, new String[] { BRAND, NAME }, ID + "=?",
				new String[] { Integer.toString(id) }, null, null, null);
		// The Brand is created before the query, so an unknown id yields a default Brand rather
		// than null. Only brand and name are filled.
		Brand brand = new Brand();
		if (c.moveToFirst()) {
			brand.brand = c.getInt(0);
			brand.name = c.getString(1);
		}
		c.close();
		db.close();
		return brand;
	}

	public List<Brand> getList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Tag is not read here, unlike in getAttList.
		Cursor c = db.query(TABLE_NAME, new String[] { BRAND, NAME, LOGO,
				ATTENTIONED }, null, null, null, null, null);
		List<Brand> bList = new ArrayList<Brand>();
		while (c.moveToNext()) {
			Brand brand = new Brand();
			brand.brand = c.getInt(0);
			brand.name = c.getString(1);
			brand.logo = c.getString(2);
			brand.attentioned = c.getInt(3);
			bList.add(brand);
		}
		c.close();
		db.close();
		return bList;
	}

	public List<Brand> getAttList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Returns only brands whose attention flag equals 1, with their tags, which a re-follow
		// stores again.
		Cursor c = db.query(TABLE_NAME, new String[] { BRAND, NAME, LOGO,
				ATTENTIONED, TAG }, ATTENTIONED + "=?",
				new String[] { String.valueOf(1) }, null, null, null);
		List<Brand> bList = new ArrayList<Brand>();
		while (c.moveToNext()) {
			Brand brand = new Brand();
			brand.brand = c.getInt(0);
			brand.name = c.getString(1);
			brand.logo = c.getString(2);
			brand.attentioned = c.getInt(3);
			brand.tag = c.getString(4);
			bList.add(brand);
		}
		c.close();
		db.close();
		return bList;
	}

	public void updateAtt(int id, int att) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues newValues = new ContentValues();
		newValues.put(ATTENTIONED, att);
		// If no row has this brand value, zero rows change, and nothing reports that to the
		// caller.
		db.update(TABLE_NAME, newValues, " brand=?",
				new String[] { Integer.toString(id) });
		db.close();
	}

	public void get(String string) {
	}

	public void delete(String id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, "brand=?", new String[] { id });
		db.close();
	}

	/**
	 * 插入多个品牌
	 * 
	 * @param sqlList
	 * @return
	 */
	public long addsQList(List<String> sqlList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int size = sqlList.size();
		// The statements run one by one with no transaction, so if one throws, the earlier ones
		// stay applied. The return value is always 0.
		for (int i = 0; i < size; i++) {
			db.execSQL(sqlList.get(i));
		}
		db.close();
		return 0;
	}
}
