/*
 * Reads and writes health file records through the app's ContentResolver, turning each cursor row
 * into a HealthFileRecord and each record back into ContentValues. The three query methods differ
 * only in their filter: user, user plus type, or user plus type within one month. All three sort
 * by date ascending, and each returns null when the resolver gives back no cursor and otherwise a
 * list that may be empty. Insert, update and delete use the same content URI, and update and
 * delete find rows by rec_id rather than by the table's own _id, so every row sharing a rec_id is
 * affected.
 */
package com.garvalin.maternalaid.dao;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.garvalin.maternalaid.db.AIDProviderConsts.HealthFiles;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;

import java.util.ArrayList;

public class DaoHealthFiles
{
	/**
	 * Taken from the context once in the constructor; every call in this class goes through it to
	 * the healthfiles content URI.
	 */
	private ContentResolver cr;
	
	public DaoHealthFiles(Context context)
	{
		cr = context.getContentResolver();
	}
	/**
	 * 根据条件查询记录
	 * @param user_id
	 * @param type
	 * @param yearmonth
	 * @return
	 */
	public ArrayList<HealthFileRecord> queryMonthRecords(int user_id, int type, String yearmonth)
	{
		// Stays null if the query returns no cursor, so callers must handle a null result as well
		// as an empty list.
		ArrayList<HealthFileRecord> healthFileRecordArrayList = null;
		// Appending 01 and 31 to yearmonth gives inclusive integer bounds for the date column;
		// "201403" yields 20140301 to 20140331, and a non-numeric yearmonth makes Integer.parseInt
		// throw NumberFormatException.
		String beginDate = yearmonth + "01";
		String endDate = yearmonth + "31";
		// user_id and type are bound as ? arguments, while the two date bounds are parsed to int
		// and written directly into the selection text.
		Cursor cursor = cr.query(HealthFiles.CONTENT_URI, null, HealthFiles.USER_ID + "=? and " + HealthFiles.TYPE + "=? and date >= " + Integer.parseInt(beginDate) + " and date <= " + Integer.parseInt(endDate), new String[] { Integer.toString(user_id), Integer.toString(type)}, HealthFiles.DATE + " ASC");
		if(null != cursor){
			healthFileRecordArrayList = new ArrayList<HealthFileRecord>();
			// Each row copies nine columns, looked up by name, into a new HealthFileRecord.
			while(cursor.moveToNext())
			{
				HealthFileRecord healthFileRecord = new HealthFileRecord();
				healthFileRecord._id = cursor.getInt(cursor.getColumnIndex(HealthFiles._ID));
				healthFileRecord.id = cursor.getInt(cursor.getColumnIndex(HealthFiles.REC_ID));
				healthFileRecord.user_id = cursor.getInt(cursor.getColumnIndex(HealthFiles.USER_ID));
				healthFileRecord.content = cursor.getString(cursor.getColumnIndex(HealthFiles.CONTENT));
				healthFileRecord.date = cursor.getInt(cursor.getColumnIndex(HealthFiles.DATE));
				healthFileRecord.type = cursor.getInt(cursor.getColumnIndex(HealthFiles.TYPE));
				healthFileRecord.create_datetime = cursor.getString(cursor.getColumnIndex(HealthFiles.CREATE_DATETIME));
				healthFileRecord.is_notice = cursor.getInt(cursor.getColumnIndex(HealthFiles.IS_NOTICE));
				healthFileRecord.notice_time = cursor.getString(cursor.getColumnIndex(HealthFiles.NOTICE_TIME));
				healthFileRecordArrayList.add(healthFileRecord);
			}
			cursor.close();
		}
		return healthFileRecordArrayList ;
	}
	/**
	 * 根据条件查询记录
	 * @param user_id
	 * @param type
	 * @return
	 */
	public ArrayList<HealthFileRecord> queryMotherOrBabayRecords(int user_id, int type)
	{
		// Same mapping as queryMonthRecords but without the date bounds, so every record of this
		// user and type is returned, oldest date first.
		ArrayList<HealthFileRecord> healthFileRecordArrayList = null;
		Cursor cursor = cr.query(HealthFiles.CONTENT_URI, null, HealthFiles.USER_ID + "=? and " + HealthFiles.TYPE + "=?", new String[] { Integer.toString(user_id), Integer.toString(type)}, HealthFiles.DATE + " ASC");
		if(null != cursor){
			healthFileRecordArrayList = new ArrayList<HealthFileRecord>();
			while(cursor.moveToNext())
			{
				HealthFileRecord healthFileRecord = new HealthFileRecord();
				healthFileRecord._id = cursor.getInt(cursor.getColumnIndex(HealthFiles._ID));
				healthFileRecord.id = cursor.getInt(cursor.getColumnIndex(HealthFiles.REC_ID));
				healthFileRecord.user_id = cursor.getInt(cursor.getColumnIndex(HealthFiles.USER_ID));
				healthFileRecord.content = cursor.getString(cursor.getColumnIndex(HealthFiles.CONTENT));
				healthFileRecord.date = cursor.getInt(cursor.getColumnIndex(HealthFiles.DATE));
				healthFileRecord.type = cursor.getInt(cursor.getColumnIndex(HealthFiles.TYPE));
				healthFileRecord.is_notice = cursor.getInt(cursor.getColumnIndex(HealthFiles.IS_NOTICE));
				healthFileRecord.notice_time = cursor.getString(cursor.getColumnIndex(HealthFiles.NOTICE_TIME));
				healthFileRecord.create_datetime = cursor.getString(cursor.getColumnIndex(HealthFiles.CREATE_DATETIME));
				healthFileRecordArrayList.add(healthFileRecord);
			}
			cursor.close();
		}
		return healthFileRecordArrayList;
	}
	/**
	 * 根据条件查询记录
	 * @param user_id
	 * @return
	 */
	public ArrayList<HealthFileRecord> queryAllRecords(int user_id)
	{
		// Filters on user_id alone, so records of every type are returned.
		ArrayList<HealthFileRecord> healthFileRecordArrayList = null;
		Cursor cursor = cr.query(HealthFiles.CONTENT_URI, null, HealthFiles.USER_ID + "=?", new String[] { Integer.toString(user_id)}, HealthFiles.DATE + " ASC");
		if(null != cursor){
			healthFileRecordArrayList = new ArrayList<HealthFileRecord>();
			while(cursor.moveToNext())
			{
				HealthFileRecord healthFileRecord = new HealthFileRecord();
				healthFileRecord._id = cursor.getInt(cursor.getColumnIndex(HealthFiles._ID));
				healthFileRecord.id = cursor.getInt(cursor.getColumnIndex(HealthFiles.REC_ID));
				healthFileRecord.user_id = cursor.getInt(cursor.getColumnIndex(HealthFiles.USER_ID));
				healthFileRecord.content = cursor.getString(cursor.getColumnIndex(HealthFiles.CONTENT));
				healthFileRecord.date = cursor.getInt(cursor.getColumnIndex(HealthFiles.DATE));
				healthFileRecord.type = cursor.getInt(cursor.getColumnIndex(HealthFiles.TYPE));
				healthFileRecord.is_notice = cursor.getInt(cursor.getColumnIndex(HealthFiles.IS_NOTICE));
				healthFileRecord.notice_time = cursor.getString(cursor.getColumnIndex(HealthFiles.NOTICE_TIME));
				healthFileRecord.create_datetime = cursor.getString(cursor.getColumnIndex(HealthFiles.CREATE_DATETIME));
				healthFileRecordArrayList.add(healthFileRecord);
			}
			cursor.close();
		}
		return healthFileRecordArrayList;
	}
 
	/**
	 * 插入一条记录
	 * @param healthFileRecord
	 * @return the row id of the new record, or -1 if healthFileRecord is null
	 */
	public long insertHealthFileRecord(HealthFileRecord healthFileRecord)
	{
		// Returned unchanged when the record is null; otherwise it is replaced by the id parsed
		// from the URI the provider returns.
		long rt = -1L;
		if(null != healthFileRecord)
		{
			ContentValues values = new ContentValues();
			values.put(HealthFiles.REC_ID, healthFileRecord.id);
			values.put(HealthFiles.USER_ID, healthFileRecord.user_id);
			// Null content and notice_time are left out of the values instead of being written as
			// null.
			if(null != healthFileRecord.content) values.put(HealthFiles.CONTENT, healthFileRecord.content);
			values.put(HealthFiles.DATE, healthFileRecord.date);
			values.put(HealthFiles.CREATE_DATETIME, healthFileRecord.create_datetime);
			values.put(HealthFiles.TYPE, healthFileRecord.type);
			values.put(HealthFiles.IS_NOTICE, healthFileRecord.is_notice);
			if(null != healthFileRecord.notice_time) values.put(HealthFiles.NOTICE_TIME, healthFileRecord.notice_time);
			Uri newUri = cr.insert(HealthFiles.CONTENT_URI, values);
			// parseId reads the last path segment, so a returned healthfiles/12 gives 12, which is
			// the table's _id, not rec_id.
			rt = ContentUris.parseId(newUri); 
		}
		
		return rt;
	}
	
	/**
	 * 删除一条记录
	 * @param rec_id
	 * @return  rt > 0 means successful, rt == 0 means failure.
	 */
	public long deleteHealthFileRecord(int rec_id)
	{
		// Matches on rec_id, not _id, so every row with this rec_id is removed and the number of
		// deleted rows is returned.
		long rt = cr.delete(HealthFiles.CONTENT_URI, HealthFiles.REC_ID + "=?", new String[]{Integer.toString(rec_id)});
		return rt;
	}
	
	/**
	 * 更新一条记录
	 * @param healthFileRecord
	 * @return rt > 0 means successful, rt == 0 means failure.
	 */
	public long updateHealthFileRecord(HealthFileRecord healthFileRecord)
	{
		// Stays -1 when the record is null, a third outcome beside the row counts the provider
		// returns.
		long rt = -1L;
		if(null != healthFileRecord)
		{
			// Only content, date, type, is_notice and notice_time are written; rec_id, user_id and
			// create_datetime keep their stored values.
			ContentValues values = new ContentValues();
			if(null != healthFileRecord.content) values.put(HealthFiles.CONTENT, healthFileRecord.content);
			values.put(HealthFiles.DATE, healthFileRecord.date);
			values.put(HealthFiles.TYPE, healthFileRecord.type);
			values.put(HealthFiles.IS_NOTICE, healthFileRecord.is_notice);
			if(null != healthFileRecord.notice_time) values.put(HealthFiles.NOTICE_TIME, healthFileRecord.notice_time);
			// The record's id field is matched against rec_id, so all rows sharing that rec_id are
			// updated.
			rt = cr.update(HealthFiles.CONTENT_URI, values, HealthFiles.REC_ID + "=?", new String[]{Integer.toString(healthFileRecord.id)});
		}
		return rt;
	}
}
