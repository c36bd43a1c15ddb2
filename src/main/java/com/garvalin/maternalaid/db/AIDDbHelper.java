/*
 * Creates and versions the SQLite file behind the provider. A fresh install gets the health file
 * table plus three indexes. Any version change, up or down, drops all of them and builds them
 * again, which discards the stored rows. SQLiteOpenHelper calls onCreate, onUpgrade or onDowngrade
 * when the database is first opened.
 */
package com.garvalin.maternalaid.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvalin.maternalaid.db.AIDProviderConsts.HealthFiles;

public class AIDDbHelper extends SQLiteOpenHelper
{
	public static final String DATABASE_NAME = "Maternalaid.db";
	public static final int DATABASE_VERSION = 1;

	/**
	 * content is the only NOT NULL column; _id autoincrements and is the key the provider's
	 * single-row URIs use, while rec_id has no uniqueness constraint.
	 */
	private static final String SQL_CREATE_HEALTHFILES = "CREATE TABLE if not exists " + HealthFiles.TABLE_NAME + " ("
			+ HealthFiles._ID + " integer primary key autoincrement,"
			+ HealthFiles.REC_ID + " integer,"	
			+ HealthFiles.USER_ID + " integer,"
			+ HealthFiles.CONTENT + " nvarchar(100) not null,"
			+ HealthFiles.TYPE + " integer,"
			+ HealthFiles.DATE + " integer,"
			+ HealthFiles.IS_NOTICE + " integer,"
			+ HealthFiles.CREATE_DATETIME + " nvarchar(15),"
			+ HealthFiles.NOTICE_TIME + " nvarchar(4))";
	private static final String SQL_DELETE_HEALTHFILES = "DROP TABLE IF EXISTS "
			+ HealthFiles.TABLE_NAME;

	/**
	 * Column order user_id, type, date fits the equality filters on user_id and type, followed by
	 * the date range and date ordering of the month query.
	 */
	private static final String SQL_CREATE_IDX_TUDATE = "CREATE INDEX idx_tudate " + "on "
			+ HealthFiles.TABLE_NAME + " (" + HealthFiles.USER_ID + "," + HealthFiles.TYPE
			+ "," + HealthFiles.DATE + ")";
	private static final String SQL_DROP_IDX_TUDATE = "DROP INDEX IF EXISTS idx_tudate";

	/**
	 * Serves update and delete, which find rows by rec_id.
	 */
	private static final String SQL_CREATE_IDX_RECID = "CREATE INDEX idx_recid " + "on "
			+ HealthFiles.TABLE_NAME + " (" + HealthFiles.REC_ID + ")";
	private static final String SQL_DROP_IDX_RECID = "DROP INDEX IF EXISTS idx_recid";
	
	/**
	 * Serves queries filtered on user_id alone.
	 */
	private static final String SQL_CREATE_IDX_UID = "CREATE INDEX idx_uid " + "on "
			+ HealthFiles.TABLE_NAME + " (" + HealthFiles.USER_ID + ")";
	private static final String SQL_DROP_IDX_UID = "DROP INDEX IF EXISTS idx_uid";

	public AIDDbHelper(Context context)
	{
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public AIDDbHelper(Context context, String dbName,
			CursorFactory factory, int version)
	{
		super(context, dbName, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(SQL_CREATE_HEALTHFILES);
		db.execSQL(SQL_CREATE_IDX_TUDATE);
		db.execSQL(SQL_CREATE_IDX_RECID);
		db.execSQL(SQL_CREATE_IDX_UID);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// IF EXISTS lets each drop succeed even when the index or table is absent.
		db.execSQL(SQL_DROP_IDX_TUDATE);
		db.execSQL(SQL_DROP_IDX_RECID);
		db.execSQL(SQL_DROP_IDX_UID);
		db.execSQL(SQL_DELETE_HEALTHFILES);
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A lower version is handled the same way as a higher one: everything is dropped and
		// recreated.
		onUpgrade(db, oldVersion, newVersion);
	}
}
