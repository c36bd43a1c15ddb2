/*
 * Stores Search entries, each an id and a name, in a table named "search" through DBOpneHelper.
 * Every method opens its own database handle from the helper, so calls share no state except the
 * database file. Reads copy cursor rows into new Search objects and close the cursor before
 * returning. The second constructor lets one class serve a separately named database.
 */
package com.garvalin.maternalaid.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvalin.maternalaid.bean.Search;
import com.garvalin.maternalaid.util.DBOpneHelper;

import java.util.ArrayList;
import java.util.List;

public class SQLOperateImpl implements SQLOperate {

	private DBOpneHelper dbOpenHelper;

	public SQLOperateImpl(Context context) {
		dbOpenHelper = new DBOpneHelper(context);
	}

	/**
	 * name: 另一份搜索历史(如"searchNotice")的数据库名
	 */
	public SQLOperateImpl(Context context, String name) {
		// The name selects a separate database file, so separate search histories are kept apart.
		dbOpenHelper = new DBOpneHelper(context, name);
	}

	@Override
	public void add(Search s) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", s.getName());
		// Only "name" is written; the row's _id comes from the table definition.
		db.insert("search", null, values);
	}

	@Override
	public void delete(int id) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// Deletes the row whose _id equals id; an unknown id deletes nothing.
		db.delete("search", "_id=?", new String[] { String
				.valueOf(id) });
	}

	public void deleteAll() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		// A null where clause deletes every row in the table.
		db.delete("search", null, null);
	}

	@Override
	public void updata(Search s) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// _id is written with the same value used in the where clause, so the row keeps its id and
		// only its name changes.
		values.put("_id", s.getId());
		values.put("name", s.getName());
		db.update("search", values, "_id=?",
				new String[] { String.valueOf(s.getId()) });
	}

	@Override
	public List<Search> find() {

		List<Search> ss = null;
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		// No selection or ordering, so every row is returned in the database's default order.
		Cursor cursor = db.query("search", null, null, null,
				null, null, null);
		if (cursor != null) {
			ss = new ArrayList<Search>();
			while (cursor.moveToNext()) {
				Search s = new Search();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("name"));
				s.setId(_id);
				s.setName(name);
				ss.add(s);
			}
			cursor.close();
		}
		// Null only if the query returns no cursor; an empty table gives an empty list.
		return ss;
	}

	@Override
	public Search findById(int id) {

		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("search", null, "_id=?",
				new String[] { String.valueOf(id) }, null, null, null);
		Search s = null;
		// moveToFirst returns false when no row matches, so the result stays null.
		if (cursor != null && cursor.moveToFirst()) {
			s = new Search();
			int _id = cursor.getInt(cursor.getColumnIndex("_id"));
			String name = cursor.getString(cursor
					.getColumnIndex("name"));
			s.setId(_id);
			s.setName(name);
		}
		if (cursor != null) {
			cursor.close();
		}
		return s;
	}

	/**
	 * 通过名字查找
	 * 
	 * @param name
	 * @return
	 */
	public boolean findByName(String name) {
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.query("search", null,
				"name=?", new String[] { name }, null,
				null, null);
		boolean flag = false;
		// Reads only the first matching row; flag becomes true when at least one row has exactly
		// this name.
		if (cursor != null && cursor.moveToFirst()) {
			String sname = cursor.getString(cursor
					.getColumnIndex("name"));
			flag = name.equals(sname);
		}
		if (cursor != null) {
			cursor.close();
		}
		return flag;
	}
}
