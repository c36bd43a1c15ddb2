/*
 * Names shared by the provider, the database helper and the DAO: the URI authority, the table and
 * column names, and the two path patterns the provider's UriMatcher registers.
 */
package com.garvalin.maternalaid.db;

import android.net.Uri;

public class AIDProviderConsts
{
	public static final String AUTHORITY = "com.garvalin.providers.maternalaid";

	public final static class HealthFiles
	{
		public final static String TABLE_NAME = "tb_healthfile";
		public static final String _ID = "_id";
		public static final String REC_ID = "rec_id";
		public static final String USER_ID = "user_id";
		public static final String CONTENT = "content";
		public static final String TYPE = "type";
		public static final String DATE = "date";
		public static final String IS_NOTICE = "is_notice";
		public static final String NOTICE_TIME = "notice_time";
		public static final String CREATE_DATETIME = "create_datetime";
		
		/**
		 * Expands to the collection URI that matches MULTI_HEALTHFILES_PATH; appending a numeric
		 * id gives the single-row form.
		 */
		public final static Uri CONTENT_URI = Uri.parse("content://"
				+ AUTHORITY + "/healthfiles");
		  
	}

	/**
	 * In UriMatcher, # matches a single path segment made of digits.
	 */
	public static final String SINGLE_HEALTHFILES_PATH = "healthfiles/#";
	public static final String MULTI_HEALTHFILES_PATH = "healthfiles";

}
