/*
 * Stores and queries reminder rows in the ActiveNotice SQLite table. Each method that touches the
 * database directly opens it, runs one statement or query, and closes it before returning, so no
 * connection is held between calls. Reminders are keyed by the pair of active and category values.
 * delete also drops the matching entry from the static ActivitiesService.noticeList, and deleteOut
 * reads every row through getAll and removes those whose notice time has passed.
 */
package org.teldator.hkoutlets.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.teldator.hkoutlets.dao.db.DBHelper;
import org.teldator.hkoutlets.entity.ActiveNotice;
import org.teldator.hkoutlets.service.ActivitiesService;

public class ActiveNoticeDAO {
	public final static String TABLE_NAME = "ActiveNotice";
	private DBHelper dbHelper = null;
	public ActiveNoticeDAO(Context context){
		dbHelper = DBHelper.getDBHelper(context);
	}
	/**
	 * 插入一条集合信息
	 * @param activeNotice
	 */
	public void add(ActiveNotice activeNotice){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Values are bound by position, so the getter order must match the eight column names
		// listed in the statement.
		db.execSQL("insert into ActiveNotice(specilEmporium,emporium,active,category,content,noticeTime,maxTime,createTime) values(?,?,?,?,?,?,?,?)",
				new Object[]{activeNotice.getSpecilEmporium(),
				activeNotice.getEmporium(),
				activeNotice.getActive(),
				activeNotice.getCategory(),				
				activeNotice.getContent(),				
				activeNotice.getNoticeTime(),
				activeNotice.getMaxTime(),
				activeNotice.getCreateTime()});
		db.close();
	}
	/**
	 * 按照全局id返回activity的notice
	 * @param active
	 * @param category
	 * @return
	 */
	public int findNoticeById(int active, int category){
		// Returns 1 if at least one row has this active and category pair and 0 otherwise, so it
		// works as an existence test.
		int num=0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] selectionArgs={active+"",category+""};
		Cursor cursor = db.query(TABLE_NAME, null, "active=? and category=?", selectionArgs,null,null,null);
		if(cursor.moveToFirst()){
			num = 1;
		}
		cursor.close();
		db.close();
		return num;
	}
	/**
	 * 通过id删除activenotice
	 * @param active
	 * @param category
	 */
	public void delete(String active,String category){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int num = db.delete(TABLE_NAME, "active=? and category=?", new String[]{active,category});
		System.out.println("delete number:"+num);
		db.close();
		// A deleted reminder no longer fires from the service's list either.
		if (ActivitiesService.noticeList != null) {
			ActiveNotice a = new ActiveNotice();
			a.setActive(active);
			a.setCategory(category);
			ActivitiesService.noticeList.remove(a);
		}
	}
	/**
	 * 返回最后一条集合的时间
	 * @return
	 */
	public int findNoticeTime(int categoryId){
		int num =0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String[] selectionArgs={categoryId+""};
		// Rows are sorted ascending by noticeTime, so moveToLast picks the latest. Index 6 is read
		// from the full row because the projection is null, and a non-numeric value there throws
		// NumberFormatException. If the category has no row, the result stays 0.
		Cursor cursor = db.query(TABLE_NAME, null, "category=?", selectionArgs,null,null,"noticeTime");
		if(cursor.moveToLast()){
			num = Integer.parseInt(cursor.getString(6));
		}
		cursor.close();
		db.close();
		return num;
	}
	
	public List<ActiveNotice> getAll() throws Exception{
		List<ActiveNotice> list = new ArrayList<ActiveNotice>();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The columns are read back by position 0 to 5 below, so this projection and the setters
		// must stay aligned. maxTime and createTime are not loaded.
		Cursor c = db.query(TABLE_NAME, new String[]{"specilEmporium","emporium","active","category","content","noticeTime",}, null, null, null, null, null);
		while(c.moveToNext()){
			ActiveNotice a = new ActiveNotice();
			a.setSpecilEmporium(c.getString(0));
			a.setEmporium(c.getString(1));
			a.setActive(c.getString(2));
			a.setCategory(c.getString(3));
			a.setContent(c.getString(4));
			a.setNoticeTime(c.getString(5));
			list.add(a);
		}
		c.close();
		db.close();
		return list;
	}
	/**
	 * 删除过期集合信息
	 * @throws Exception
	 */
	public void deleteOut() throws Exception{
		SimpleDateFormat simpNotice =new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<ActiveNotice> list = getAll();
		// Example: a notice at 10:00:55 plus 6 s formats to 10:01, so it is kept while the clock
		// reads 10:01 and deleted once it reads 10:02. A non-numeric noticeTime throws out of this
		// method.
		for (ActiveNotice a : list) {
				// Both sides are formatted to "yyyy-MM-dd HH:mm" and parsed again, so the comparison
				// ignores seconds. noticeTime is stored in seconds, hence the
				// multiplication by 1000 before 6 s are added and it is formatted.
				if(simpNotice.parse(simpNotice.format(System.currentTimeMillis())).getTime()>simpNotice.parse(simpNotice.format(Long.parseLong(a.getNoticeTime())*1000+6*1000)).getTime()){
					// delete matches on active and category, so every row sharing that pair is
					// removed.
					delete(a.getActive(), a.getCategory());
					ActivitiesService.noticeList.remove(a);
					System.err.println("删除了2");
				}
			}
	}
	
}
