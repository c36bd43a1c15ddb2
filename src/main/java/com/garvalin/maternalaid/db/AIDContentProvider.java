/*
 * Serves the health file table to ContentResolver callers by mapping two URI shapes onto it: the
 * collection URI addresses the whole table, and a URI ending in a numeric id addresses one row by
 * _id. For the single-row shape, query, update and delete fold that id into the caller's
 * selection, while insert accepts only the collection URI. Writes that change at least one row
 * send a change notification for the URI. The database itself is opened through AIDDbHelper on
 * first use.
 */
package com.garvalin.maternalaid.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.garvalin.maternalaid.db.AIDProviderConsts.HealthFiles;

/**
 * The content provider operate the health file database table.
 * 
 */
public class AIDContentProvider extends ContentProvider
{
	private AIDDbHelper dbHelper;

	/**
	 * Shared by all instances; built once in the static block, with NO_MATCH as the result for
	 * unknown URIs.
	 */
	private static UriMatcher matcher;

	private static final int CODE_HEALTHFILES_SINGLE_PATH = 1;
	private static final int CODE_HEALTHFILES_MULTI_PATH = 2;

	static
	{
		matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AIDProviderConsts.AUTHORITY,
				AIDProviderConsts.SINGLE_HEALTHFILES_PATH, CODE_HEALTHFILES_SINGLE_PATH);
		matcher.addURI(AIDProviderConsts.AUTHORITY,
				AIDProviderConsts.MULTI_HEALTHFILES_PATH, CODE_HEALTHFILES_MULTI_PATH);
	}

	@Override
	public boolean onCreate()
	{
		dbHelper = new AIDDbHelper(getContext());
		// Always true, since a newly constructed object is never null; opening the database file
		// waits until the first getReadableDatabase or getWritableDatabase call.
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder)
	{
		// get tblName & selection
		String tblName;
		Log.i("AIDCntProvider", "StuProvider begin to query, uri=" + uri);
		int rtCode = matcher.match(uri);
		switch (rtCode)
		{
		case CODE_HEALTHFILES_SINGLE_PATH:
			// For healthfiles/7 with selection "type=?" the clause becomes "_id=7 and (type=?)";
			// the parentheses keep any OR in the caller's text inside the id restriction.
			selection = HealthFiles._ID + "=" + uri.getLastPathSegment()
					+ (selection != null ? (" and (" + selection + ")") : "");
			tblName = HealthFiles.TABLE_NAME;
			break;
		case CODE_HEALTHFILES_MULTI_PATH:
			tblName = HealthFiles.TABLE_NAME;
			break;
		default:
			// Any URI other than the two registered paths is rejected here, before the database is
			// opened.
			throw new IllegalArgumentException(
					"uri does noe match AIDContentProvider");
		}
		// get db
		SQLiteDatabase database = dbHelper.getReadableDatabase();
		// query
		Cursor result = database.query(tblName, projection, selection,
				selectionArgs, null, null, sortOrder);
		return result;
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is reported for either URI shape.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri rtUri = null;
		String tblName = "";

		switch (matcher.match(uri))
		{
		case CODE_HEALTHFILES_MULTI_PATH:
			tblName = HealthFiles.TABLE_NAME;
			break;
		default:
			// Only the collection URI is accepted; a single-row URI such as healthfiles/3 is
			// rejected as well.
			throw new IllegalArgumentException("无效uri:" + uri);
		}
		// insert into db table
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		// SQLiteDatabase.insert returns -1 on failure, in which case the unchanged collection URI
		// is returned and no notification is sent.
		long rt = database.insert(tblName, null, values);
		if (rt != -1)
		{
			rtUri = ContentUris.withAppendedId(uri, rt);
		} else
		{
			rtUri = uri;
		}
		Log.i("info", "AIDContentProvider end to insert. rt=" + rt + ",uri="
				+ rtUri);
		if (rt > 0)
		{
			getContext().getContentResolver().notifyChange(rtUri, null);
		}
		return rtUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		String tblName = "";
		switch (matcher.match(uri))
		{
		case CODE_HEALTHFILES_SINGLE_PATH:
			selection = HealthFiles._ID + "=" + uri.getLastPathSegment()
					+ (selection != null ? (" and (" + selection + ")") : "");
			tblName = HealthFiles.TABLE_NAME;
			break;
		case CODE_HEALTHFILES_MULTI_PATH:
			tblName = HealthFiles.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException(
					"uri does noe match AIDContentProvider");
		}
		// delete from db table
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int rt = database.delete(tblName, selection, selectionArgs);

		if (rt > 0)
		{
			// Observers are told only when rows were actually removed, using the URI of the
			// request.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rt;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs)
	{
		String tblName = "";
		switch (matcher.match(uri))
		{
		case CODE_HEALTHFILES_SINGLE_PATH:
			selection = HealthFiles._ID + "=" + uri.getLastPathSegment()
					+ (selection != null ? (" and (" + selection + ")") : "");
			tblName = HealthFiles.TABLE_NAME;
			break;
		case CODE_HEALTHFILES_MULTI_PATH:
			tblName = HealthFiles.TABLE_NAME;
			break;
		default:
			throw new IllegalArgumentException(
					"uri does noe match AIDContentProvider");
		}
		// update db table
		SQLiteDatabase database = dbHelper.getWritableDatabase();
		int rt = database.update(tblName, values, selection, selectionArgs);

		if (rt > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rt;
	}

}
