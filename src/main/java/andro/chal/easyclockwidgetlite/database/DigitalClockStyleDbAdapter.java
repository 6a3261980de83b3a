/*
 * Stores digital clock widget styles as rows of one SQLite table and converts them to and from
 * DigitalClockStyle objects. A nested open helper creates the table when the database file is
 * first made and rebuilds it when the version changes. The adapter holds a single connection that
 * open() sets up, and its methods insert, update, delete, list, look up and count rows. Apart from
 * the autoincrement key, every lookup and change finds rows by the style name column. The column
 * index constants must follow the order of the projection arrays, because the two read methods
 * fetch values by position.
 */
package andro.chal.easyclockwidgetlite.database;

import andro.chal.easyclockwidgetlite.items.DigitalClockStyle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

/**
 * Callers must call open() before any other instance method, because each of them uses m_db, which
 * stays null until then. close() ends the connection.
 */
public class DigitalClockStyleDbAdapter
{
	/**
	 * Column names of the Style table. The same constants build the create statement, the
	 * ContentValues keys, the where clauses and the query projections, so renaming one changes all
	 * of them together.
	 */
	public static final String	KEY_ID = "_id";
	public static final String	KEY_NAME = "name";
	public static final String	KEY_FONT = "font";
	public static final String	KEY_LOOK = "look";
	public static final String	KEY_DIGIT_COLOR = "digit_color";
	public static final String	KEY_DAY_COLOR = "day_color";
	public static final String	KEY_DATE_COLOR = "date_color";
	public static final String	KEY_BATTERY_LEVEL_COLOR = "battery_level_color";
	public static final String	KEY_NEXT_ALARM_COLOR = "next_alarm_color";
	/**
	 * Boolean settings are stored as integer columns holding 1 or 0. The read methods treat only 1
	 * as true, so any other stored value reads as false.
	 */
	public static final String	KEY_USE_SHADOW = "use_shadow";
	public static final String	KEY_SHADOW_COLOR = "shadow_color";
	/**
	 * The shadow radius and offset columns are declared real and are read back with getFloat.
	 */
	public static final String	KEY_HOUR_SHADOW_RADIUS = "hour_shadow_radius";
	public static final String	KEY_SECONDS_SHADOW_RADIUS = "seconds_shadow_radius";
	public static final String	KEY_AM_PM_SHADOW_RADIUS = "am_pm_shadow_radius";
	public static final String	KEY_DAYS_SHADOW_RADIUS = "days_shadow_radius";
	public static final String	KEY_SHADOW_DX = "shadow_dx";
	public static final String	KEY_SHADOW_DY = "shadow_dy";
	public static final String	KEY_USE_RELIEF_DIGIT = "use_relief_digit";
	public static final String	KEY_RELIEF_DIGIT_COLOR = "relief_digit_color";
	public static final String	KEY_IS_BG_GRADIENT = "is_bg_gradient";
	public static final String	KEY_BG_COLOR = "bg_color";
	public static final String	KEY_BG_TOP_COLOR = "bg_top_color";
	public static final String	KEY_BG_MIDDLE_COLOR = "bg_middle_color";
	public static final String	KEY_BG_BOTTOM_COLOR = "bg_bottom_color";
	public static final String	KEY_BG_RESSOURCE_ID = "bg_ressource_id";
	public static final String	KEY_BRIGHTNESS = "brightness";
	public static final String	KEY_MENU_ICON_COLOR = "menu_icon_color";

	/**
	 * Positions of each column in the cursors returned by GetAllStyle and GetStyleWithName. They
	 * hold only because both projections list the keys in this same order, starting with _id at 0.
	 * For example, NAME_COLUMN is 1 because KEY_ID comes first. Adding a column means adding it in
	 * the same place in both projections and here.
	 */
	public static final int	ID_COLUMN = 0;
	public static final int	NAME_COLUMN = 1;
	public static final int	FONT_COLUMN = 2;
	public static final int	LOOK_COLUMN = 3;
	public static final int	DIGIT_COLOR_COLUMN = 4;
	public static final int	DAY_COLOR_COLUMN = 5;
	public static final int	DATE_COLOR_COLUMN = 6;
	public static final int	BATTERY_LEVEL_COLOR_COLUMN = 7;
	public static final int	NEXT_ALARM_COLOR_COLUMN = 8;
	public static final int	USE_SHADOW_COLUMN = 9;
	public static final int	SHADOW_COLOR_COLUMN = 10;
	public static final int	HOUR_SHADOW_RADIUS_COLUMN = 11;
	public static final int	SECONDS_SHADOW_RADIUS_COLUMN = 12;
	public static final int	AM_PM_SHADOW_RADIUS_COLUMN = 13;
	public static final int	DAYS_SHADOW_RADIUS_COLUMN = 14;
	public static final int	SHADOW_DX_COLUMN = 15;
	public static final int	SHADOW_DY_COLUMN = 16;
	public static final int	USE_RELIEF_DIGIT_COLUMN = 17;
	public static final int	RELIEF_DIGIT_COLOR_COLUMN = 18;
	public static final int	IS_BG_GRADIENT_COLUMN = 19;
	public static final int	BG_COLOR_COLUMN = 20;
	public static final int	BG_TOP_COLOR_COLUMN = 21;
	public static final int	BG_MIDDLE_COLOR_COLUMN = 22;
	public static final int	BG_BOTTOM_COLOR_COLUMN = 23;
	public static final int	BG_RESSOURCE_ID_COLUMN = 24;
	public static final int	BRIGHTNESS_COLUMN = 25;
	public static final int	MENU_ICON_COLOR_COLUMN = 26;
	
	// DataBase
	private static final String DATABASE_TABLE_STYLE = "Style";
	/**
	 * File name the open helper uses for the database in the app's private storage.
	 */
	private static final String	DATABASE_NAME = "DB_ClockStyle_Lite.db";
	/**
	 * Raising this number makes the helper run onUpgrade on the next open, and onUpgrade drops the
	 * table with every saved style.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The name column is not null but has no unique constraint. Two rows can therefore share a
	 * name, and every update or delete by name then affects all of them.
	 */
	private static final String	CREATE_TABLE_STYLE =
			"create table " + DATABASE_TABLE_STYLE + " (" +
					KEY_ID + " integer primary key autoincrement, " +
					KEY_NAME + " text not null, " +
					KEY_FONT + " text not null, " +
					KEY_LOOK + " integer not null, " +
					KEY_DIGIT_COLOR + " integer not null, " +
					KEY_DAY_COLOR + " integer not null, " +
					KEY_DATE_COLOR + " integer not null, " +
					KEY_BATTERY_LEVEL_COLOR + " integer not null, " +
					KEY_NEXT_ALARM_COLOR + " integer not null, " +
					KEY_USE_SHADOW + " integer not null, " +
					KEY_SHADOW_COLOR + " integer not null, " +
					KEY_HOUR_SHADOW_RADIUS + " real not null, " +
					KEY_SECONDS_SHADOW_RADIUS + " real not null, " +
					KEY_AM_PM_SHADOW_RADIUS + " real not null, " +
					KEY_DAYS_SHADOW_RADIUS + " real not null, " +
					KEY_SHADOW_DX + " real not null, " +
					KEY_SHADOW_DY + " real not null, " +
					KEY_USE_RELIEF_DIGIT + " integer not null, " +
					KEY_RELIEF_DIGIT_COLOR + " integer not null, " +
					KEY_IS_BG_GRADIENT + " integer not null, " +
					KEY_BG_COLOR + " integer not null, " +
					KEY_BG_TOP_COLOR + " integer not null, " +
					KEY_BG_MIDDLE_COLOR + " integer not null, " +
					KEY_BG_BOTTOM_COLOR + " integer not null, " +
					KEY_BG_RESSOURCE_ID + " integer not null, " +
					KEY_BRIGHTNESS + " integer not null, " +
					KEY_MENU_ICON_COLOR + " integer not null); ";


	/**
	 * Context passed to the open helper, which needs it to find the database file.
	 */
	private final Context m_Context;

	/**
	 * Created once in the constructor. It opens the file lazily, only when open() asks for a
	 * database.
	 */
	private DigitalClockStyleDbOpenHelper m_dbHelper;
	/**
	 * Current connection. It is null until open() runs, and after close() it still refers to the
	 * closed connection.
	 */
	private SQLiteDatabase m_db;

	/**
	 * SQLiteOpenHelper subclass that creates the Style table on first use and rebuilds it whenever
	 * DATABASE_VERSION changes.
	 */
	private static class DigitalClockStyleDbOpenHelper extends SQLiteOpenHelper
	{
		public DigitalClockStyleDbOpenHelper(Context context, String name,
		                                     SQLiteDatabase.CursorFactory factory, int version)
		{
			// Passes a null cursor factory from the adapter, so the default cursor type is used.
			super(context, name, factory, version);
		}

		// Called when no database exists in disk and the helper class needs
		// to create a new one.
		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			// Runs the single create statement. A new database gets only the Style table and
			// starts with no rows.
			_db.execSQL(CREATE_TABLE_STYLE);
		}

		// Called when there is a database version mismatch meaning that
		// the version of the database on disk needs to be upgraded to
		// the current version.
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion)
		{
			// Upgrading keeps no data: the old table and every style in it are discarded before
			// the current schema is created again.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_STYLE);
			
			// Create a new one.
			onCreate(_db);
		}
	}

	/**
	 * Only builds the helper. No file is opened or created until open() is called.
	 */
	public DigitalClockStyleDbAdapter(Context _Context)
	{
		m_Context = _Context;
		// Passes the fixed file name and version, so every adapter instance works on the same
		// database file.
		m_dbHelper = new DigitalClockStyleDbOpenHelper(m_Context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Open the database connection.
	public void open() throws SQLiteException
	{
		// Open a writable database if possible.
		try
		{
			// A writable connection is tried first. If that throws SQLiteException, the catch
			// block asks for a readable one, and later write methods may then fail against that
			// connection.
			m_db = m_dbHelper.getWritableDatabase();
		}
		catch(SQLiteException ex)
		{
			// Open a read-only database if the write database unavailable or can't be the upgraded.
			m_db = m_dbHelper.getReadableDatabase();
		}
	}

	// Close the database connection.
	public void close()
	{
		// Throws NullPointerException if open() was never called, since m_db is still null.
		m_db.close();
	}

	/**
	 * Copies every field of the style into a new row and returns the new row id from insert, or -1
	 * if the insert fails. Nothing here checks for an existing row with the same name, so
	 * inserting a name that is already stored adds a second row.
	 */
	public long InsertStyle(DigitalClockStyle _DigitalClockStyle)
	{
		// Create row's values.
		ContentValues l_NewValues = new ContentValues();

		// Name and font are stored as text. Both columns are not null, so a null name or font
		// makes the insert fail.
		l_NewValues.put(KEY_NAME, _DigitalClockStyle.m_strName);
		l_NewValues.put(KEY_FONT, _DigitalClockStyle.m_strFont);
		l_NewValues.put(KEY_LOOK, _DigitalClockStyle.m_iLook);
		l_NewValues.put(KEY_DIGIT_COLOR, _DigitalClockStyle.m_iDigitColor);
		l_NewValues.put(KEY_DAY_COLOR, _DigitalClockStyle.m_iDayColor);
		l_NewValues.put(KEY_DATE_COLOR, _DigitalClockStyle.m_iDateColor);
		l_NewValues.put(KEY_BATTERY_LEVEL_COLOR, _DigitalClockStyle.m_iBatteryLevelColor);
		l_NewValues.put(KEY_NEXT_ALARM_COLOR, _DigitalClockStyle.m_iNextAlarmColor);
		// Booleans are turned into 1 or 0 here, matching the == 1 test used when rows are read
		// back.
		l_NewValues.put(KEY_USE_SHADOW, (_DigitalClockStyle.m_bUseShadow ? 1 : 0));
		l_NewValues.put(KEY_SHADOW_COLOR, _DigitalClockStyle.m_iShadowColor);
		l_NewValues.put(KEY_HOUR_SHADOW_RADIUS, _DigitalClockStyle.m_fHourShadowRadius);
		l_NewValues.put(KEY_SECONDS_SHADOW_RADIUS, _DigitalClockStyle.m_fSecondsShadowRadius);
		l_NewValues.put(KEY_AM_PM_SHADOW_RADIUS, _DigitalClockStyle.m_fAmPmShadowRadius);
		l_NewValues.put(KEY_DAYS_SHADOW_RADIUS, _DigitalClockStyle.m_fDaysShadowRadius);
		l_NewValues.put(KEY_SHADOW_DX, _DigitalClockStyle.m_fShadowDx);
		l_NewValues.put(KEY_SHADOW_DY, _DigitalClockStyle.m_fShadowDy);
		l_NewValues.put(KEY_USE_RELIEF_DIGIT, (_DigitalClockStyle.m_bUseReliefDigit ? 1 : 0));
		l_NewValues.put(KEY_RELIEF_DIGIT_COLOR, _DigitalClockStyle.m_iReliefDigitColor);
		l_NewValues.put(KEY_IS_BG_GRADIENT, (_DigitalClockStyle.m_bIsBgGradient ? 1 : 0));
		l_NewValues.put(KEY_BG_COLOR, _DigitalClockStyle.m_iBgColor);
		l_NewValues.put(KEY_BG_TOP_COLOR, _DigitalClockStyle.m_iBgTopColor);
		l_NewValues.put(KEY_BG_MIDDLE_COLOR, _DigitalClockStyle.m_iBgMiddleColor);
		l_NewValues.put(KEY_BG_BOTTOM_COLOR, _DigitalClockStyle.m_iBgBottomColor);
		l_NewValues.put(KEY_BG_RESSOURCE_ID, _DigitalClockStyle.m_iBgRessourceId);
		l_NewValues.put(KEY_BRIGHTNESS, _DigitalClockStyle.m_iBrightness);
		l_NewValues.put(KEY_MENU_ICON_COLOR, _DigitalClockStyle.m_iMenuIconColor);

		// Insert it into the database.
		return m_db.insert(DATABASE_TABLE_STYLE, null, l_NewValues);
	}

	/**
	 * Finds rows whose name equals the old style's name and overwrites every column, name
	 * included, with the new style's values. A style can be renamed this way: with old name Night
	 * and new name Dark, the matching rows end up named Dark. The result is true when at least one
	 * row changed, and false when no row had the old name.
	 */
	public boolean UpdateStyle(DigitalClockStyle _DigitalClockStyle, DigitalClockStyle _NewDigitalClockStyle)
	{
		// Create row's values.
		ContentValues l_NewValues = new ContentValues();

		l_NewValues.put(KEY_NAME, _NewDigitalClockStyle.m_strName);
		l_NewValues.put(KEY_FONT, _NewDigitalClockStyle.m_strFont);
		l_NewValues.put(KEY_LOOK, _NewDigitalClockStyle.m_iLook);
		l_NewValues.put(KEY_DIGIT_COLOR, _NewDigitalClockStyle.m_iDigitColor);
		l_NewValues.put(KEY_DAY_COLOR, _NewDigitalClockStyle.m_iDayColor);
		l_NewValues.put(KEY_DATE_COLOR, _NewDigitalClockStyle.m_iDateColor);
		l_NewValues.put(KEY_BATTERY_LEVEL_COLOR, _NewDigitalClockStyle.m_iBatteryLevelColor);
		l_NewValues.put(KEY_NEXT_ALARM_COLOR, _NewDigitalClockStyle.m_iNextAlarmColor);
		l_NewValues.put(KEY_USE_SHADOW, (_NewDigitalClockStyle.m_bUseShadow ? 1 : 0));
		l_NewValues.put(KEY_SHADOW_COLOR, _NewDigitalClockStyle.m_iShadowColor);
		l_NewValues.put(KEY_HOUR_SHADOW_RADIUS, _NewDigitalClockStyle.m_fHourShadowRadius);
		l_NewValues.put(KEY_SECONDS_SHADOW_RADIUS, _NewDigitalClockStyle.m_fSecondsShadowRadius);
		l_NewValues.put(KEY_AM_PM_SHADOW_RADIUS, _NewDigitalClockStyle.m_fAmPmShadowRadius);
		l_NewValues.put(KEY_DAYS_SHADOW_RADIUS, _NewDigitalClockStyle.m_fDaysShadowRadius);
		l_NewValues.put(KEY_SHADOW_DX, _NewDigitalClockStyle.m_fShadowDx);
		l_NewValues.put(KEY_SHADOW_DY, _NewDigitalClockStyle.m_fShadowDy);
		l_NewValues.put(KEY_USE_RELIEF_DIGIT, (_NewDigitalClockStyle.m_bUseReliefDigit ? 1 : 0));
		l_NewValues.put(KEY_RELIEF_DIGIT_COLOR, _NewDigitalClockStyle.m_iReliefDigitColor);
		l_NewValues.put(KEY_IS_BG_GRADIENT, (_NewDigitalClockStyle.m_bIsBgGradient ? 1 : 0));
		l_NewValues.put(KEY_BG_COLOR, _NewDigitalClockStyle.m_iBgColor);
		l_NewValues.put(KEY_BG_TOP_COLOR, _NewDigitalClockStyle.m_iBgTopColor);
		l_NewValues.put(KEY_BG_MIDDLE_COLOR, _NewDigitalClockStyle.m_iBgMiddleColor);
		l_NewValues.put(KEY_BG_BOTTOM_COLOR, _NewDigitalClockStyle.m_iBgBottomColor);
		l_NewValues.put(KEY_BG_RESSOURCE_ID, _NewDigitalClockStyle.m_iBgRessourceId);
		l_NewValues.put(KEY_BRIGHTNESS, _NewDigitalClockStyle.m_iBrightness);
		l_NewValues.put(KEY_MENU_ICON_COLOR, _NewDigitalClockStyle.m_iMenuIconColor);

 		// Update the row with the specified name with the new values.
		return m_db.update(DATABASE_TABLE_STYLE, l_NewValues, KEY_NAME + "=?", new String[]{ _DigitalClockStyle.m_strName }) > 0;
	}
	
	/**
	 * Same column copy as UpdateStyle, except the rows to change are chosen by a name passed as a
	 * string. The result is true only if at least one row with that name was updated.
	 */
	public boolean UpdateStyleWithName(String _strStyleName, DigitalClockStyle _NewDigitalClockStyle)
	{
		// Create row's values.
		ContentValues l_NewValues = new ContentValues();

		l_NewValues.put(KEY_NAME, _NewDigitalClockStyle.m_strName);
		l_NewValues.put(KEY_FONT, _NewDigitalClockStyle.m_strFont);
		l_NewValues.put(KEY_LOOK, _NewDigitalClockStyle.m_iLook);
		l_NewValues.put(KEY_DIGIT_COLOR, _NewDigitalClockStyle.m_iDigitColor);
		l_NewValues.put(KEY_DAY_COLOR, _NewDigitalClockStyle.m_iDayColor);
		l_NewValues.put(KEY_DATE_COLOR, _NewDigitalClockStyle.m_iDateColor);
		l_NewValues.put(KEY_BATTERY_LEVEL_COLOR, _NewDigitalClockStyle.m_iBatteryLevelColor);
		l_NewValues.put(KEY_NEXT_ALARM_COLOR, _NewDigitalClockStyle.m_iNextAlarmColor);
		l_NewValues.put(KEY_USE_SHADOW, (_NewDigitalClockStyle.m_bUseShadow ? 1 : 0));
		l_NewValues.put(KEY_SHADOW_COLOR, _NewDigitalClockStyle.m_iShadowColor);
		l_NewValues.put(KEY_HOUR_SHADOW_RADIUS, _NewDigitalClockStyle.m_fHourShadowRadius);
		l_NewValues.put(KEY_SECONDS_SHADOW_RADIUS, _NewDigitalClockStyle.m_fSecondsShadowRadius);
		l_NewValues.put(KEY_AM_PM_SHADOW_RADIUS, _NewDigitalClockStyle.m_fAmPmShadowRadius);
		l_NewValues.put(KEY_DAYS_SHADOW_RADIUS, _NewDigitalClockStyle.m_fDaysShadowRadius);
		l_NewValues.put(KEY_SHADOW_DX, _NewDigitalClockStyle.m_fShadowDx);
		l_NewValues.put(KEY_SHADOW_DY, _NewDigitalClockStyle.m_fShadowDy);
		l_NewValues.put(KEY_USE_RELIEF_DIGIT, (_NewDigitalClockStyle.m_bUseReliefDigit ? 1 : 0));
		l_NewValues.put(KEY_RELIEF_DIGIT_COLOR, _NewDigitalClockStyle.m_iReliefDigitColor);
		l_NewValues.put(KEY_IS_BG_GRADIENT, (_NewDigitalClockStyle.m_bIsBgGradient ? 1 : 0));
		l_NewValues.put(KEY_BG_COLOR, _NewDigitalClockStyle.m_iBgColor);
		l_NewValues.put(KEY_BG_TOP_COLOR, _NewDigitalClockStyle.m_iBgTopColor);
		l_NewValues.put(KEY_BG_MIDDLE_COLOR, _NewDigitalClockStyle.m_iBgMiddleColor);
		l_NewValues.put(KEY_BG_BOTTOM_COLOR, _NewDigitalClockStyle.m_iBgBottomColor);
		l_NewValues.put(KEY_BG_RESSOURCE_ID, _NewDigitalClockStyle.m_iBgRessourceId);
		l_NewValues.put(KEY_BRIGHTNESS, _NewDigitalClockStyle.m_iBrightness);
		l_NewValues.put(KEY_MENU_ICON_COLOR, _NewDigitalClockStyle.m_iMenuIconColor);

 		// Update the row with the specified name with the new values.
		return m_db.update(DATABASE_TABLE_STYLE, l_NewValues, KEY_NAME + "=?", new String[]{ _strStyleName }) > 0;
	}

	/**
	 * Deletes every row whose name equals the style's name, and returns true if at least one row
	 * was removed.
	 */
	public boolean RemoveStyle(DigitalClockStyle _DigitalClockStyle)
	{
		// The name is bound through the ? placeholder, so quotes or other SQL characters in a
		// style name are compared literally.
		return m_db.delete(DATABASE_TABLE_STYLE, KEY_NAME + "=?", new String[]{ _DigitalClockStyle.m_strName }) > 0;
	}

	/**
	 * Empties the table and returns true only if it held at least one row.
	 */
	public boolean RemoveAllStyles()
	{
		// The where clause 1 matches every row and makes delete return the number of rows removed,
		// so an empty table yields 0 and false.
		return m_db.delete(DATABASE_TABLE_STYLE, "1", null) > 0;
	}

	/**
	 * Reads every row, sorted by name in ascending order, into a new list of styles. An empty
	 * table returns null rather than an empty list, so callers must check for null before using
	 * the result.
	 */
	public ArrayList<DigitalClockStyle> GetAllStyle() throws SQLException
	{
		// The projection order here must match the *_COLUMN constants. The selection is null, so
		// no rows are filtered out.
		Cursor l_CrusorResult = m_db.query(DATABASE_TABLE_STYLE, new String[] {
																					KEY_ID,
																					KEY_NAME,
																					KEY_FONT,
																					KEY_LOOK,
																					KEY_DIGIT_COLOR,
																					KEY_DAY_COLOR,
																					KEY_DATE_COLOR,
																					KEY_BATTERY_LEVEL_COLOR,
																					KEY_NEXT_ALARM_COLOR,
																					KEY_USE_SHADOW,
																					KEY_SHADOW_COLOR,
																					KEY_HOUR_SHADOW_RADIUS,
																					KEY_SECONDS_SHADOW_RADIUS,
																					KEY_AM_PM_SHADOW_RADIUS,
																					KEY_DAYS_SHADOW_RADIUS,
																					KEY_SHADOW_DX,
																					KEY_SHADOW_DY,
																					KEY_USE_RELIEF_DIGIT,
																					KEY_RELIEF_DIGIT_COLOR,
																					KEY_IS_BG_GRADIENT,
																					KEY_BG_COLOR,
																					KEY_BG_TOP_COLOR,
																					KEY_BG_MIDDLE_COLOR,
																					KEY_BG_BOTTOM_COLOR,
																					KEY_BG_RESSOURCE_ID,
																					KEY_BRIGHTNESS,
																					KEY_MENU_ICON_COLOR },
																null,
																null, null, null,
																KEY_NAME + " ASC");

		// If there are no results, return null, otherwise return
		// a list of the styles read from the rows.
		if((l_CrusorResult.getCount() == 0) || !l_CrusorResult.moveToFirst())
		{
			// The cursor is closed on this early return as well, so it is not left open when the
			// table is empty.
			l_CrusorResult.close();
			return null;
		}
		
		// Move the first results to first position.
		if(l_CrusorResult.moveToFirst())
		{
			// Holders for one row's values, refilled on each pass of the loop before the style is
			// built.
			String		l_strName;
			String		l_strFont;
			int			l_iLook;
			int			l_iDigitColor;
			int			l_iDayColor;
			int			l_iDateColor;
			int			l_iBatteryLevelColor;		
			int			l_iNextAlarmColor;
			boolean		l_bUseShadow;
			int			l_iShadowColor;
			float		l_fHourShadowRadius;
			float		l_fSecondsShadowRadius;
			float		l_fAmPmShadowRadius;
			float		l_fDaysShadowRadius;
			float		l_fShadowDx;
			float		l_fShadowDy;
			boolean		l_bUseReliefDigit;
			int			l_iReliefDigitColor;
			boolean		l_bIsBgGradient;
			int			l_iBgColor;
			int			l_iBgTopColor;
			int			l_iBgMiddleColor;
			int			l_iBgBottomColor;
			int			l_iBgRessourceId;
			int			l_iBrightness;
			int			l_iMenuIconColor;
			DigitalClockStyle l_DigitalClockStyle = null;
			// Filled in cursor order, so the list follows the name ascending order of the query.
			ArrayList<DigitalClockStyle> l_ArListStyle = new ArrayList<DigitalClockStyle>();

			// For each item in the results, create a new DigitalClockStyle object.
			do
			{
				// Values are read by position, not by name. A projection whose order differs from
				// the constants would silently put values in the wrong fields.
				l_strName = l_CrusorResult.getString(NAME_COLUMN);
				l_strFont = l_CrusorResult.getString(FONT_COLUMN);
				l_iLook = l_CrusorResult.getInt(LOOK_COLUMN);
				l_iDigitColor = l_CrusorResult.getInt(DIGIT_COLOR_COLUMN);
				l_iDayColor = l_CrusorResult.getInt(DAY_COLOR_COLUMN);
				l_iDateColor = l_CrusorResult.getInt(DATE_COLOR_COLUMN);
				l_iBatteryLevelColor = l_CrusorResult.getInt(BATTERY_LEVEL_COLOR_COLUMN);
				l_iNextAlarmColor = l_CrusorResult.getInt(NEXT_ALARM_COLOR_COLUMN);
				// Starts as false and becomes true only when the stored value is exactly 1.
				l_bUseShadow = false;
				if(l_CrusorResult.getInt(USE_SHADOW_COLUMN) == 1)
					l_bUseShadow = true;

				l_iShadowColor = l_CrusorResult.getInt(SHADOW_COLOR_COLUMN);
				l_fHourShadowRadius = l_CrusorResult.getFloat(HOUR_SHADOW_RADIUS_COLUMN);
				l_fSecondsShadowRadius = l_CrusorResult.getFloat(SECONDS_SHADOW_RADIUS_COLUMN);
				l_fAmPmShadowRadius = l_CrusorResult.getFloat(AM_PM_SHADOW_RADIUS_COLUMN);
				l_fDaysShadowRadius = l_CrusorResult.getFloat(DAYS_SHADOW_RADIUS_COLUMN);
				l_fShadowDx = l_CrusorResult.getFloat(SHADOW_DX_COLUMN);
				l_fShadowDy = l_CrusorResult.getFloat(SHADOW_DY_COLUMN);
				l_bUseReliefDigit = false;
				if(l_CrusorResult.getInt(USE_RELIEF_DIGIT_COLUMN) == 1)
					l_bUseReliefDigit = true;

				l_iReliefDigitColor = l_CrusorResult.getInt(RELIEF_DIGIT_COLOR_COLUMN);
				// The same 1 means true rule, written as a single comparison.
				l_bIsBgGradient = (l_CrusorResult.getInt(IS_BG_GRADIENT_COLUMN) == 1);
				l_iBgColor = l_CrusorResult.getInt(BG_COLOR_COLUMN);
				l_iBgTopColor = l_CrusorResult.getInt(BG_TOP_COLOR_COLUMN);
				l_iBgMiddleColor = l_CrusorResult.getInt(BG_MIDDLE_COLOR_COLUMN);
				l_iBgBottomColor = l_CrusorResult.getInt(BG_BOTTOM_COLOR_COLUMN);
				l_iBgRessourceId = l_CrusorResult.getInt(BG_RESSOURCE_ID_COLUMN);
				l_iBrightness = l_CrusorResult.getInt(BRIGHTNESS_COLUMN);
				l_iMenuIconColor = l_CrusorResult.getInt(MENU_ICON_COLOR_COLUMN);
				
				// The constructor arguments follow the table's column order, skipping _id, which
				// is never copied into the style.
				l_DigitalClockStyle = new DigitalClockStyle(l_strName, l_strFont, l_iLook,
																	l_iDigitColor, l_iDayColor, l_iDateColor,
																	l_iBatteryLevelColor, l_iNextAlarmColor, l_bUseShadow,
																	l_iShadowColor, l_fHourShadowRadius, l_fSecondsShadowRadius,
																	l_fAmPmShadowRadius, l_fDaysShadowRadius, l_fShadowDx, l_fShadowDy,
																	l_bUseReliefDigit, l_iReliefDigitColor, l_bIsBgGradient,
																	l_iBgColor, l_iBgTopColor, l_iBgMiddleColor, l_iBgBottomColor,
																	l_iBgRessourceId, l_iBrightness, l_iMenuIconColor);
				
				// Each row produces a new style object, so the list holds no shared instances.
				l_ArListStyle.add(l_DigitalClockStyle);
			}
			while(l_CrusorResult.moveToNext());

			// Closes the cursor before returning. The list keeps no reference to the database.
			l_CrusorResult.close();
			return l_ArListStyle;
		}

		// Fallback close and null return, reached only if the second moveToFirst call fails.
		l_CrusorResult.close();
		return null;
	}

	/**
	 * Checks whether any stored row has exactly the same name as the given style. It fetches all
	 * names in ascending order and compares them one by one in Java with equals, which is case
	 * sensitive, so Night and night count as different names. An empty table returns false.
	 */
	public boolean IsStyleNameInDatabase(DigitalClockStyle _DigitalClockStyle) throws SQLException
	{
		String l_strName;

		// Only _id and name are selected, so name still sits at NAME_COLUMN, index 1, in this
		// cursor.
		Cursor l_CrusorResult = m_db.query(DATABASE_TABLE_STYLE, new String[] {
																					KEY_ID,
																					KEY_NAME
		                                                                      },
				null, null, null, null, KEY_NAME + " ASC");
		
		// If there are no results, the name is not in the database.
		if((l_CrusorResult.getCount() == 0) || !l_CrusorResult.moveToFirst())
		{
			// The cursor is closed before the empty table result is returned.
			l_CrusorResult.close();
			return false;
		}

		// Move the first results to first position.
		boolean l_bIsFound = false;
		// With names A, B, C and the search name B: A gives false and the loop goes on; B gives
		// true, so the loop stops even though moveToNext succeeded. If C matched instead,
		// moveToNext fails after C and the true result stays.
		if(l_CrusorResult.moveToFirst())
		{
			do
			{
				// Reads the next name before each comparison. The last comparison made decides the
				// result.
				l_strName = l_CrusorResult.getString(NAME_COLUMN);
				// The name column is not null, so getString yields a string. The loop ends at the
				// first match, leaving l_bIsFound true.
				l_bIsFound = l_strName.equals(_DigitalClockStyle.m_strName);
			}
			while(l_CrusorResult.moveToNext() && !l_bIsFound);
		}

		// Closed on both the found and the not found paths before the result is returned.
		l_CrusorResult.close();
		return l_bIsFound;
	}

	/**
	 * Returns the style stored under the given name, or null if no row has it. If several rows
	 * share the name, only the first row of the cursor is turned into a style and the others are
	 * ignored.
	 */
	public DigitalClockStyle GetStyleWithName(String _strName) throws SQLException
	{
		// Same projection as GetAllStyle, so the *_COLUMN positions still apply. The name=?
		// selection binds the argument safely, and the ordering by name has no effect among rows
		// that all have the same name.
		Cursor l_CrusorResult = m_db.query(DATABASE_TABLE_STYLE, new String[] {
																					KEY_ID,
																					KEY_NAME,
																					KEY_FONT,
																					KEY_LOOK,
																					KEY_DIGIT_COLOR,
																					KEY_DAY_COLOR,
																					KEY_DATE_COLOR,
																					KEY_BATTERY_LEVEL_COLOR,
																					KEY_NEXT_ALARM_COLOR,
																					KEY_USE_SHADOW,
																					KEY_SHADOW_COLOR,
																					KEY_HOUR_SHADOW_RADIUS,
																					KEY_SECONDS_SHADOW_RADIUS,
																					KEY_AM_PM_SHADOW_RADIUS,
																					KEY_DAYS_SHADOW_RADIUS,
																					KEY_SHADOW_DX,
																					KEY_SHADOW_DY,
																					KEY_USE_RELIEF_DIGIT,
																					KEY_RELIEF_DIGIT_COLOR,
																					KEY_IS_BG_GRADIENT,
																					KEY_BG_COLOR,
																					KEY_BG_TOP_COLOR,
																					KEY_BG_MIDDLE_COLOR,
																					KEY_BG_BOTTOM_COLOR,
																					KEY_BG_RESSOURCE_ID,
																					KEY_BRIGHTNESS,
																					KEY_MENU_ICON_COLOR },
																KEY_NAME + "=?",
																new String[] { _strName }, null, null,
																KEY_NAME + " ASC");
		
		// If there are no results, return null.
		if((l_CrusorResult.getCount() == 0) || !l_CrusorResult.moveToFirst())
		{
			// Closes the cursor before returning null for an unknown name.
			l_CrusorResult.close();
			return null;
		}

		// Move the first results to first position.
		DigitalClockStyle l_DigitalClockStyle = null;
		// The cursor is already on the first row, so exactly one style is built here and there is
		// no loop.
		if(l_CrusorResult.moveToFirst())
		{
			String		l_strName;
			String		l_strFont;
			int			l_iLook;
			int			l_iDigitColor;
			int			l_iDayColor;
			int			l_iDateColor;
			int			l_iBatteryLevelColor;		
			int			l_iNextAlarmColor;
			boolean		l_bUseShadow;
			int			l_iShadowColor;
			float		l_fHourShadowRadius;
			float		l_fSecondsShadowRadius;
			float		l_fAmPmShadowRadius;
			float		l_fDaysShadowRadius;
			float		l_fShadowDx;
			float		l_fShadowDy;
			boolean		l_bUseReliefDigit;
			int			l_iReliefDigitColor;
			boolean		l_bIsBgGradient;
			int			l_iBgColor;
			int			l_iBgTopColor;
			int			l_iBgMiddleColor;
			int			l_iBgBottomColor;
			int			l_iBgRessourceId;
			int			l_iBrightness;
			int			l_iMenuIconColor;

			// Field by field decoding identical to GetAllStyle. A change to one method's decoding
			// must be copied to the other so both return the same values.
			l_strName = l_CrusorResult.getString(NAME_COLUMN);
			l_strFont = l_CrusorResult.getString(FONT_COLUMN);
			l_iLook = l_CrusorResult.getInt(LOOK_COLUMN);
			l_iDigitColor = l_CrusorResult.getInt(DIGIT_COLOR_COLUMN);
			l_iDayColor = l_CrusorResult.getInt(DAY_COLOR_COLUMN);
			l_iDateColor = l_CrusorResult.getInt(DATE_COLOR_COLUMN);
			l_iBatteryLevelColor = l_CrusorResult.getInt(BATTERY_LEVEL_COLOR_COLUMN);
			l_iNextAlarmColor = l_CrusorResult.getInt(NEXT_ALARM_COLOR_COLUMN);
			l_bUseShadow = false;
			if(l_CrusorResult.getInt(USE_SHADOW_COLUMN) == 1)
				l_bUseShadow = true;

			l_iShadowColor = l_CrusorResult.getInt(SHADOW_COLOR_COLUMN);
			l_fHourShadowRadius = l_CrusorResult.getFloat(HOUR_SHADOW_RADIUS_COLUMN);
			l_fSecondsShadowRadius = l_CrusorResult.getFloat(SECONDS_SHADOW_RADIUS_COLUMN);
			l_fAmPmShadowRadius = l_CrusorResult.getFloat(AM_PM_SHADOW_RADIUS_COLUMN);
			l_fDaysShadowRadius = l_CrusorResult.getFloat(DAYS_SHADOW_RADIUS_COLUMN);
			l_fShadowDx = l_CrusorResult.getFloat(SHADOW_DX_COLUMN);
			l_fShadowDy = l_CrusorResult.getFloat(SHADOW_DY_COLUMN);
			l_bUseReliefDigit = false;
			if(l_CrusorResult.getInt(USE_RELIEF_DIGIT_COLUMN) == 1)
				l_bUseReliefDigit = true;

			l_iReliefDigitColor = l_CrusorResult.getInt(RELIEF_DIGIT_COLOR_COLUMN);
			l_bIsBgGradient = (l_CrusorResult.getInt(IS_BG_GRADIENT_COLUMN) == 1);			
			l_iBgColor = l_CrusorResult.getInt(BG_COLOR_COLUMN);
			l_iBgTopColor = l_CrusorResult.getInt(BG_TOP_COLOR_COLUMN);
			l_iBgMiddleColor = l_CrusorResult.getInt(BG_MIDDLE_COLOR_COLUMN);
			l_iBgBottomColor = l_CrusorResult.getInt(BG_BOTTOM_COLOR_COLUMN);
			l_iBgRessourceId = l_CrusorResult.getInt(BG_RESSOURCE_ID_COLUMN);
			l_iBrightness = l_CrusorResult.getInt(BRIGHTNESS_COLUMN);
			l_iMenuIconColor = l_CrusorResult.getInt(MENU_ICON_COLOR_COLUMN);
			
			// Argument order must match the DigitalClockStyle constructor, the same call used in
			// GetAllStyle.
			l_DigitalClockStyle = new DigitalClockStyle(l_strName, l_strFont, l_iLook,
																l_iDigitColor, l_iDayColor, l_iDateColor,
																l_iBatteryLevelColor, l_iNextAlarmColor, l_bUseShadow,
																l_iShadowColor, l_fHourShadowRadius, l_fSecondsShadowRadius,
																l_fAmPmShadowRadius, l_fDaysShadowRadius, l_fShadowDx, l_fShadowDy,
																l_bUseReliefDigit, l_iReliefDigitColor, l_bIsBgGradient,
																l_iBgColor, l_iBgTopColor, l_iBgMiddleColor, l_iBgBottomColor,
																l_iBgRessourceId, l_iBrightness, l_iMenuIconColor);
		}

		// The cursor is closed before returning, whether or not a style was built.
		l_CrusorResult.close();
		return l_DigitalClockStyle;
	}

	/**
	 * Get the total number of style in the database.
	 * 
	 * @return long		The database style count
	 */
	public long GetStyleListItemCount() {
		// COUNT(*) counts every row, including rows with duplicate names, so the result can be
		// larger than the number of distinct style names.
		String l_strSql = "SELECT COUNT(*) FROM " + DATABASE_TABLE_STYLE;
		// Compiled on the current connection, so open() must have been called first.
		SQLiteStatement statement = m_db.compileStatement(l_strSql);
		// COUNT(*) always returns exactly one row with one column, so simpleQueryForLong gets a
		// value, 0 for an empty table.
		long l_lCount = statement.simpleQueryForLong();
		// Closes the compiled statement right away to free it, because a new one is compiled on
		// every call.
		statement.close();

		return l_lCount;
	}
}
