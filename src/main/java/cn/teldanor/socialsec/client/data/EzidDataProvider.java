/*
 * Serves task records from one SQLite table through Android's ContentProvider interface, so other
 * components reach the data by URI rather than by opening the database. onCreate only builds the
 * DatabaseHelper, and the first read or write opens the "ezid" database and creates the table from
 * the column constants. Every call first maps its URI to a code through the shared static
 * UriMatcher and then picks its branch. Insert and delete on the tasks path call notifyChange so
 * registered observers see the change. clearTempInfoOnExit goes back through the ContentResolver,
 * which routes the call into this provider's own delete.
 */
package cn.teldanor.socialsec.client.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider over a single SQLite table of tasks. Only the "social_tasks" path is served;
 * delete on "temp_social_tasks" removes nothing and returns 0. query, delete and getType throw
 * for any other URI, query and getType for the temp path too, insert throws SQLException, and
 * update returns -1.
 */
public class EzidDataProvider extends ContentProvider {

	/**
	 * The column constants act both as the SQL column names in EZID_TASKS_TABLE_CREATE and as the
	 * keys callers use in ContentValues, projections and selections. Renaming one changes the
	 * schema, and existing installs pick up the new schema only through onUpgrade.
	 */
	public static final String COLUMN_IDCARD_ID = "idcard_id";

	public static final String COLUMN_USER_NAME = "user_name";

	public static final String COLUMN_EZID_CODE = "ezid_code";

	public static final String COLUMN_VALIDATION_CODE = "val_code";

	public static final String COLUMN_CREATE_TIME = "create_time";

	public static final String COLUMN_UPDATE_TIME = "update_time";

	public static final String COLUMN_UPLOAD_STATUS = "upload_status";

	public static final String COLUMN_USER_PIC_PATH = "user_pic_path";

	public static final String COLUMN_USER_PIC_URL = "user_pic_url";

	public static final String COLUMN_USER_VIDEO_PATH = "user_video_path";

	public static final String COLUMN_ZIP_PACK_PATH = "zip_pack_path";

	public static final String COLUMN_ZIP_PACK_SIZE = "zip_pack_size";

	public static final String COLUMN_USER_PHONE = "user_phone";

	public static final String COLUMN_SOCIAL_SEC_ID = "social_sec_id";

	public static final String COLUMN_LOCATION = "location";

	public static final String COLUMN_ZIP_PACK_MD5 = "zip_pack_md5";

	public static final String COLUMN_DEPARTMENT = "department";

	public static final String COLUMN_PRIMERY_ACCOUNT = "primery_account";

	public static final String COLUMN_CAP_LOCATION = "cap_location";

	public static final String COLUMN_CERTFORM_ID = "certform_id";
	public static final String COLUMN_CERT_STATUS = "cert_status";
	public static final String COLUMN_CERT_STATUS_MESSAGE = "cert_status_message";

	/**
	 * Codes returned by sUriMatcher.match. A URI that matches neither path yields
	 * UriMatcher.NO_MATCH (-1), which lands in each switch's default branch or skips the switch.
	 */
	private static final int TASK_ITEM = 1;

	private static final int TEMP_TASK_ITEM = 2;

	private static final String CONTENT_ITEM_TYPE = "com.ezid.social.type.item_id";

	/**
	 * MIME type that getType reports for the tasks path.
	 */
	private static final String CONTENT_TYPE = "com.ezid.social.type.items";

	private static final String TAG = "ezid";

	public static final String AUTHORITY = "com.ezid.social.data";

	/**
	 * Built once per process in the static block below and shared by every provider instance.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	static {
		sUriMatcher.addURI(AUTHORITY, "social_tasks", TASK_ITEM);
		sUriMatcher.addURI(AUTHORITY, "temp_social_tasks", TEMP_TASK_ITEM);
	}

	/**
	 * Its path equals the one registered for TASK_ITEM, so passing this URI reaches the real
	 * table.
	 */
	public static final Uri CONTENT_URI_TASKS = Uri.parse("content://"
			+ AUTHORITY + "/social_tasks");

	public static final Uri CONTENT_URI_TEMP_TASKS = Uri.parse("content://"
			+ AUTHORITY + "/temp_social_tasks");

	private DatabaseHelper mOpenHelper;

	private static final String DATABASE_NAME = "ezid";

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing database the next
	 * time it is opened.
	 */
	private static final int DATABASE_VERSION = 5;

	private static final String EZID_TASK_TABLE_NAME = "social_tasks";

	/**
	 * Because _id is declared INTEGER PRIMARY KEY, it is SQLite's rowid. The id that db.insert
	 * returns is therefore this column's value, which insert appends to the URI. Column order here
	 * differs from the constant order, which does not matter because callers work with names.
	 */
	private static String EZID_TASKS_TABLE_CREATE = "CREATE TABLE "
			+ EZID_TASK_TABLE_NAME + " (" + BaseColumns._ID
			+ " INTEGER PRIMARY KEY," + COLUMN_IDCARD_ID + " TEXT,"
			+ COLUMN_USER_NAME + " TEXT," + COLUMN_EZID_CODE + " TEXT,"
			+ COLUMN_CREATE_TIME + " TEXT," + COLUMN_VALIDATION_CODE + " TEXT,"
			+ COLUMN_UPLOAD_STATUS + " INTEGER," + COLUMN_USER_PIC_PATH
			+ " TEXT," + COLUMN_USER_PIC_URL + " TEXT,"
			+ COLUMN_USER_VIDEO_PATH + " TEXT," + COLUMN_ZIP_PACK_PATH
			+ " TEXT," + COLUMN_ZIP_PACK_SIZE + " TEXT," + COLUMN_USER_PHONE
			+ " TEXT," + COLUMN_SOCIAL_SEC_ID + " TEXT," + COLUMN_LOCATION
			+ " TEXT," + COLUMN_ZIP_PACK_MD5 + " TEXT," + COLUMN_DEPARTMENT
			+ " TEXT," + COLUMN_PRIMERY_ACCOUNT + " INTEGER,"
			+ COLUMN_CERTFORM_ID + " INTEGER," + COLUMN_CAP_LOCATION + " TEXT,"
			+ COLUMN_CERT_STATUS + " TEXT," + COLUMN_CERT_STATUS_MESSAGE
			+ " TEXT" + ");";

	/**
	 * Opens the database file lazily, on the first getReadableDatabase or getWritableDatabase
	 * call.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(EZID_TASKS_TABLE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table and recreates it whatever the old and new versions are, so every
			// stored task is lost on any version bump.
			db.execSQL("DROP TABLE IF EXISTS " + EZID_TASK_TABLE_NAME);
			db.execSQL(EZID_TASKS_TABLE_CREATE);
		}
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) {
		case TASK_ITEM:
			count = db.delete(EZID_TASK_TABLE_NAME, where, whereArgs);
			// Notifies on the URI as given, even when count is 0.
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		case TEMP_TASK_ITEM:
			// No rows are stored under the temp path, so there is nothing to remove.
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (sUriMatcher.match(uri)) {
		case TASK_ITEM:
			type = CONTENT_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		// For any code other than TASK_ITEM, rowId stays -1 and control falls through to the
		// SQLException below.
		int flag = sUriMatcher.match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long rowId = -1;

		switch (flag) {
		case TASK_ITEM:
			rowId = db.insert(EZID_TASK_TABLE_NAME, "", values);
			break;
		}
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(noteUri, null);

			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (sUriMatcher.match(uri)) {
		case TASK_ITEM:
			// The selection and sort order are passed straight to SQLite with no grouping or
			// having clause.
			qb.setTables(EZID_TASK_TABLE_NAME);
			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			return qb.query(db, projection, selection, selectionArgs, null,
					null, sortOrder);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// db.update returns the number of rows changed, 0 when the selection matches none, so -1
		// comes only from a URI other than the tasks path. Unlike insert and delete, this path
		// does not call notifyChange.
		int flag = sUriMatcher.match(uri);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int numberOfRowAffected = -1;

		switch (flag) {
		case TASK_ITEM:
			numberOfRowAffected = db.update(EZID_TASK_TABLE_NAME, values,
					selection, selectionArgs);
			break;
		}

		return numberOfRowAffected;
	}
	
	/**
	 * Does nothing for a null context. Otherwise it reaches delete's temp-path branch, which
	 * returns 0.
	 */
	public static void clearTempInfoOnExit(Context cntext) {
		if (cntext != null) {
			cntext.getContentResolver()
					.delete(CONTENT_URI_TEMP_TASKS, null, null);
		}
	}

}
