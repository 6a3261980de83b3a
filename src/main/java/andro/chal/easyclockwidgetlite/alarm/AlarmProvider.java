/*
 * Content provider over one SQLite table of alarms, built from COLUMNS so the schema, the
 * projection and Alarm's cursor reader all share one column order. Each call turns its uri into an
 * id selection through IdArgs, which throws on any other uri. Writes notify the changed uri so
 * cursors registered on it can reload.
 */
package andro.chal.easyclockwidgetlite.alarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps the alarms in the app's own database, behind CONTENT_URI (all alarms) and CONTENT_URI/id
 * (one alarm). It is not exported.
 */
public class AlarmProvider extends ContentProvider
{
	public static final String AUTHORITY = "andro.chal.easyclockwidgetlite.alarm";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/alarm");

	static final String TABLE_ALARMS = "alarms";
	static final String KEY_ID = "_id";
	static final String KEY_ENABLED = "enabled";
	static final String KEY_HOUR = "hour";
	static final String KEY_MINUTES = "minutes";
	/**
	 * The projection of every query, in the column order that Alarm(Cursor) reads.
	 */
	static final String[] COLUMNS = { KEY_ID, KEY_ENABLED, "label", KEY_HOUR, KEY_MINUTES, "days_of_week", "vibrate",
			"sound_type", "alert", "sound_fade_in", "sound_fade_duration", "volume", "snooze_method", "snooze_duration",
			"dismiss_method", "math_difficulty", "math_num_to_snooze", "math_num_to_dismiss" };

	private static final String DATABASE_NAME = "alarms.db";
	/**
	 * onUpgrade does nothing, so the table created at version 1 is the only schema.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final int MATCH_ALARMS = 1;
	private static final int MATCH_ALARM_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		URI_MATCHER.addURI(AUTHORITY, "alarm", MATCH_ALARMS);
		// "#" matches a numeric path segment, so "alarm/12" is one alarm and "alarm" is all of
		// them.
		URI_MATCHER.addURI(AUTHORITY, "alarm/#", MATCH_ALARM_ID);
	}

	private SQLiteOpenHelper m_OpenHelper;

	private static class AlarmDbOpenHelper extends SQLiteOpenHelper
	{
		AlarmDbOpenHelper(Context _Context)
		{
			super(_Context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			StringBuilder l_Sql = new StringBuilder("CREATE TABLE " + TABLE_ALARMS + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
			// Starts at 1 because _id is declared above; label and alert are TEXT and every other
			// column, booleans included, is INTEGER.
			for (int i = 1; i < COLUMNS.length; i++)
			{
				l_Sql.append(", ").append(COLUMNS[i]).append(COLUMNS[i].equals("label") || COLUMNS[i].equals("alert") ? " TEXT" : " INTEGER");
			}
			_db.execSQL(l_Sql.append(");").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _iOldVersion, int _iNewVersion)
		{
		}
	}

	@Override
	public boolean onCreate()
	{
		m_OpenHelper = new AlarmDbOpenHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri _Uri, String[] _Projection, String _strSelection, String[] _SelectionArgs, String _strSortOrder)
	{
		String[] l_IdArgs = IdArgs(_Uri);
		// For one alarm's uri the caller's selection is replaced by "_id=?" with the id from the
		// uri.
		Cursor l_Cursor = m_OpenHelper.getReadableDatabase().query(TABLE_ALARMS, _Projection,
				(l_IdArgs == null) ? _strSelection : KEY_ID + "=?", (l_IdArgs == null) ? _SelectionArgs : l_IdArgs,
				null, null, _strSortOrder);
		// Lets the cursor hear notifyChange calls on the same uri.
		l_Cursor.setNotificationUri(getContext().getContentResolver(), _Uri);
		return l_Cursor;
	}

	@Override
	public String getType(Uri _Uri)
	{
		return (IdArgs(_Uri) != null) ? "vnd.android.cursor.item/alarm" : "vnd.android.cursor.dir/alarm";
	}

	@Override
	public Uri insert(Uri _Uri, ContentValues _Values)
	{
		// The returned row id becomes the new alarm's uri.
		long l_lRowId = m_OpenHelper.getWritableDatabase().insert(TABLE_ALARMS, null, _Values);
		Uri l_NewUri = ContentUris.withAppendedId(CONTENT_URI, l_lRowId);
		getContext().getContentResolver().notifyChange(l_NewUri, null);
		return l_NewUri;
	}

	/**
	 * Updates and deletes act on one alarm's uri; the selection is not used.
	 */
	@Override
	public int update(Uri _Uri, ContentValues _Values, String _strSelection, String[] _SelectionArgs)
	{
		int l_iCount = m_OpenHelper.getWritableDatabase().update(TABLE_ALARMS, _Values, KEY_ID + "=?", IdArgs(_Uri));
		getContext().getContentResolver().notifyChange(_Uri, null);
		return l_iCount;
	}

	@Override
	public int delete(Uri _Uri, String _strSelection, String[] _SelectionArgs)
	{
		int l_iCount = m_OpenHelper.getWritableDatabase().delete(TABLE_ALARMS, KEY_ID + "=?", IdArgs(_Uri));
		getContext().getContentResolver().notifyChange(_Uri, null);
		return l_iCount;
	}

	/**
	 * { id } for one alarm's uri, null for the uri of all alarms.
	 */
	private static String[] IdArgs(Uri _Uri)
	{
		switch (URI_MATCHER.match(_Uri))
		{
			case MATCH_ALARMS:
				return null;
			case MATCH_ALARM_ID:
				// The last segment is the digits matched by "#".
				return new String[] { _Uri.getLastPathSegment() };
			default:
				throw new IllegalArgumentException("Unknown URI " + _Uri);
		}
	}
}
