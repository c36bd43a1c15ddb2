/*
 * Runs one local-database operation on an AsyncTask background thread, chosen by the operation
 * code passed to the constructor. Insert, delete and update return the DAO's long result. The two
 * query modes store their list in healthFileRecordArrayList and return -1. Fields such as rec_id,
 * user_id, type and yearmonth must be set before execute, because doInBackground reads them.
 */
package com.garvalin.maternalaid.healthprofile.service;

import android.content.Context;
import android.os.AsyncTask;

import com.garvalin.maternalaid.dao.DaoHealthFiles;
import com.garvalin.maternalaid.healthprofile.bean.HealthFileRecord;

import java.util.ArrayList;

public class DaoHealthFileTask extends AsyncTask<Void, Void, Long> {
	public static final int INSERT = 0;
	public static final int DELETE = 1;
	public static final int UPDATE = 2;
	public static final int QUERY_MONTH = 3;
	public static final int QUERY = 4;

	/**
	 * 查询月份参数
	 */
	public String yearmonth;
	public int user_id;
	public int type;
	
	/**
	 * 删除所使用的ID
	 */
	public int rec_id;
	public HealthFileRecord healthFileRecord;
	
	protected ArrayList<HealthFileRecord> healthFileRecordArrayList;
	
	protected int operateType;	
	protected Context context;
	
	public DaoHealthFileTask(int type, Context context){
		this(type, context, null);
	}

	public DaoHealthFileTask(int type, Context context, HealthFileRecord record){
		operateType = type;
		this.context = context;
		healthFileRecord = record;
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		// -1 is returned for both query modes and for any operation code outside 0 to 4.
		long id = -1;
		if (operateType == INSERT) {
			DaoHealthFiles dao = new DaoHealthFiles(context);
			id = dao.insertHealthFileRecord(healthFileRecord);
		} else if (operateType == DELETE) {
			DaoHealthFiles dao = new DaoHealthFiles(context);
			id = dao.deleteHealthFileRecord(rec_id);
		} else if (operateType == UPDATE) {
			DaoHealthFiles dao = new DaoHealthFiles(context);
			id = dao.updateHealthFileRecord(healthFileRecord);
		} else if(operateType == QUERY_MONTH) {
			// A new DAO is created for each operation. QUERY_MONTH filters by user_id, type and
			// yearmonth, while QUERY below uses user_id alone.
			DaoHealthFiles dao = new DaoHealthFiles(context);
			healthFileRecordArrayList = dao.queryMonthRecords(user_id,type,yearmonth);
		} else if (operateType == QUERY) {
			DaoHealthFiles dao = new DaoHealthFiles(context);
			healthFileRecordArrayList = dao.queryAllRecords(user_id);
		}
		return id;
	}
}
