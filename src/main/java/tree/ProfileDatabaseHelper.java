/*
 * Stores device-setting profiles in an SQLite table named Profiles and maps each profile between a
 * positional JSONArray and a table row. The JSON layout is fixed: index 0 is the name, then the
 * schedule and 19 integer settings, in the same order as the table columns built in onCreate. Each
 * public read or write method opens the database itself and closes it in a finally block, so calls
 * need no setup order beyond constructing the helper. Most SQL and JSON errors are logged and
 * swallowed, leaving a default result; only insertProfile passes constraint failures on to its
 * caller.
 */
package tree;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ProfileDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Tag passed to every log call in this class.
	 */
	public final String logTag = ClassNames.getSimpleClassName(ProfileDatabaseHelper.class);

	/**
	 * Database file is Profiles.db at schema version 1; onUpgrade only runs when a higher version
	 * is passed here.
	 */
	public ProfileDatabaseHelper(Context context) {
		// Explicitly specify no CursorFactory
		super(context, "Profiles.db", null, 1);
	}

	/**
	 * Runs one SQL statement in its own transaction; if compiling or executing throws,
	 * setTransactionSuccessful is skipped, so endTransaction rolls the statement back and the
	 * error is only logged.
	 */
	public final void executeInTransaction(SQLiteDatabase database, String sql) {
		database.beginTransaction();
		try {
			// Compiling first makes a malformed statement fail before execSQL runs.
			database.compileStatement(sql);
			database.execSQL(sql);
			database.setTransactionSuccessful();
		} catch (SQLException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
		} catch (IllegalStateException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "IllegalStateException: " + e.fillInStackTrace());
		} finally {
			database.endTransaction();
		}
	}
	
	/**
	 * Expects a two-element array of old name then new name; with only one element getString(1)
	 * throws, which is logged and nothing is updated.
	 */
	public void renameProfile(final JSONArray profile) {
		SQLiteDatabase database = null;
		if (profile != null) {
			try {
				if (profile.length() > 0) {
					database = getWritableDatabase();
					// index 1 holds the new name, index 0 the current one
					final String newName = profile.getString(1);
					final ContentValues values = new ContentValues();
					values.put("Profile", newName);
					final String oldName = profile.getString(0);
					String[] where = { oldName };
					// The Profile column is declared COLLATE NOCASE, so the match on the old name
					// ignores case, and every row with that name is renamed.
					database.update("Profiles", values, "Profile= ?", where);
				}
			} catch (SQLiteException e) {
				LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
			} catch (JSONException e) {
				LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "JSONException: " + e.fillInStackTrace());
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	/**
	 * Rewrites all columns of the rows whose name matches index 0 of the array, so the name itself
	 * is the key and cannot be changed here.
	 */
	public void updateProfile(final JSONArray profile) {
		SQLiteDatabase database = null;
		if (profile != null) {
			try {
				if (profile.length() > 0) {
					database = getWritableDatabase();
					// If the array is short or holds a non-number, toContentValues returns only
					// the columns read before the failing index, and only those are written.
					ContentValues values = toContentValues(profile);
					String profileName = getProfileName(profile);
					String[] where = { profileName };
					database.update("Profiles", values, "Profile= ?", where);
				}
			} catch (SQLiteException e) {
				LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// One builder is reused for all three statements; setLength(0) clears it between them.
		final StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append("Profiles").append(" (");
		sql.append("ID INTEGER PRIMARY KEY AUTOINCREMENT, ");
		sql.append("Profile TEXT NOT NULL COLLATE NOCASE, ");
		sql.append("Schedule DATETIME, ");
		sql.append("Repeat INTEGER, ");
		sql.append("Theme INTEGER, ");
		sql.append("WiFi INTEGER, ");
		sql.append("Network INTEGER, ");
		sql.append("Bluetooth INTEGER, ");
		sql.append("Orientation INTEGER, ");
		sql.append("Ringmode INTEGER, ");
		sql.append("Volume_Alarm INTEGER, ");
		sql.append("Volume_Media INTEGER, ");
		sql.append("Volume_Ringtone INTEGER, ");
		sql.append("Volume_Voice INTEGER, ");
		sql.append("Volume_Notification INTEGER, ");
		sql.append("Volume_System INTEGER, ");
		sql.append("Screen_Brightness INTEGER, ");
		sql.append("Screen_Timeout INTEGER, ");
		sql.append("System INTEGER, ");
		sql.append("Autosync INTEGER, ");
		sql.append("Plane INTEGER, ");
		sql.append("Compare_Schedule INTEGER, ");
		// Two profiles may share a name if their Schedule or Compare_Schedule differ; an exact
		// repeat of all three aborts the insert.
		sql.append("UNIQUE (Profile, Schedule, Compare_Schedule) ON CONFLICT ABORT);");
		executeInTransaction(database, sql.toString());
		sql.setLength(0);

		sql.append("CREATE INDEX PROFILE_INDEX ON ").append("Profiles").append(" (").append("Profile").append(" COLLATE NOCASE);");
		executeInTransaction(database, sql.toString());
		sql.setLength(0);
		
		// limits the table to three profiles
		sql.append("CREATE TRIGGER IF NOT EXISTS INSERT_CHECK AFTER INSERT ON ").append("Profiles").append(" FOR EACH ROW BEGIN ");
		sql.append(" SELECT RAISE(ABORT, 'Cannot insert record') ");
		sql.append("  WHERE (SELECT count(*) FROM ").append("Profiles").append(") > 2;");
		sql.append(" END;");
		executeInTransaction(database, sql.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// With the helper fixed at version 1 this never runs; it only would if a higher version
		// were passed to the constructor.
		if (newVersion > oldVersion) {
			// Only a target version of exactly 2 runs the remapping; case 2 falls through to
			// default, which returns, and any other version does nothing.
			switch (newVersion) {
				case 2:
					// remap stored setting values for schema version 2
					database.execSQL("UPDATE Profiles SET Theme = -1 WHERE Theme = 0");
					database.execSQL("UPDATE Profiles SET Theme = 0 WHERE Theme = 1");
					database.execSQL("UPDATE Profiles SET Theme = 1 WHERE Theme = 2");
					database.execSQL("UPDATE Profiles SET Theme = 2 WHERE Theme = 3");
					
					database.execSQL("UPDATE Profiles SET Ringmode = -1 WHERE Theme = 0");
					database.execSQL("UPDATE Profiles SET Ringmode = 0 WHERE Theme = 1");
					database.execSQL("UPDATE Profiles SET Ringmode = 1 WHERE Theme = 2");
					database.execSQL("UPDATE Profiles SET Ringmode = 2 WHERE Theme = 3");
					database.execSQL("UPDATE Profiles SET Ringmode = 3 WHERE Theme = 4");
					
					database.execSQL("UPDATE Profiles SET Screen_Timeout = -1 WHERE Theme = 0");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 0 WHERE Theme = 1");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 1 WHERE Theme = 2");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 2 WHERE Theme = 3");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 3 WHERE Theme = 4");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 4 WHERE Theme = 5");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 5 WHERE Theme = 6");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 6 WHERE Theme = 7");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 7 WHERE Theme = 8");
					database.execSQL("UPDATE Profiles SET Screen_Timeout = 8 WHERE Theme = 9");
					
					database.execSQL("UPDATE Profiles SET System = -1 WHERE Theme = 0");
					database.execSQL("UPDATE Profiles SET System = 0 WHERE Theme = 1");
					database.execSQL("UPDATE Profiles SET System = 1 WHERE Theme = 2");
					database.execSQL("UPDATE Profiles SET System = 2 WHERE Theme = 3");
					database.execSQL("UPDATE Profiles SET System = 3 WHERE Theme = 4");
					database.execSQL("UPDATE Profiles SET System = 4 WHERE Theme = 5");
					database.execSQL("UPDATE Profiles SET System = 5 WHERE Theme = 6");
				default:
					return;
			}
		}
	}

	/**
	 * Maps array index i to the column at the same position in the table: 0 is the name, 1 the
	 * schedule as a long, 2 to 20 integers.
	 */
	public final ContentValues toContentValues(final JSONArray profile) {
		ContentValues values = new ContentValues();
		try {
			values.put("Profile", profile.getString(0));
			values.put("Schedule", profile.getLong(1));
			values.put("Repeat", profile.getInt(2));
			values.put("Theme", profile.getInt(3));
			values.put("WiFi", profile.getInt(4));
			values.put("Network", profile.getInt(5));
			values.put("Bluetooth", profile.getInt(6));
			values.put("Orientation", profile.getInt(7));
			values.put("Ringmode", profile.getInt(8));
			values.put("Volume_Alarm", profile.getInt(9));
			values.put("Volume_Media", profile.getInt(10));
			values.put("Volume_Ringtone", profile.getInt(11));
			values.put("Volume_Voice", profile.getInt(12));
			values.put("Volume_Notification", profile.getInt(13));
			values.put("Volume_System", profile.getInt(14));
			values.put("Screen_Brightness", profile.getInt(15));
			values.put("Screen_Timeout", profile.getInt(16));
			values.put("System", profile.getInt(17));
			values.put("Autosync", profile.getInt(18));
			values.put("Plane", profile.getInt(19));
			values.put("Compare_Schedule", profile.getInt(20));
		} catch (JSONException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "JSONException: " + e.fillInStackTrace());
		}
		// On a JSON error the values put so far are still returned, so callers cannot tell a full
		// row from a partial one.
		return values;
	}

	/**
	 * Returns the name at index 0, or null when the array has no string there.
	 */
	public final String getProfileName(final JSONArray profile) {
		String name = null;
		try {
			name = profile.getString(0);
		} catch (JSONException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "JSONException: " + e.fillInStackTrace());
		}
		return name;
	}

	/**
	 * Deletes by primary key; an ID with no row deletes nothing and raises no error.
	 */
	public void deleteProfile(final int profileId) {
		SQLiteDatabase database = null;
		try {
			database = getWritableDatabase();
			String[] where = { String.valueOf(profileId) };
			database.delete("Profiles", "ID= ?", where);
		} catch (SQLiteException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Empty or null arrays are ignored without touching the database.
	 */
	public void insertProfile(final JSONArray profile) {
		SQLiteDatabase database = null;
		if (profile != null) {
			try {
				if (profile.length() > 0) {
					database = getWritableDatabase();
					ContentValues values = toContentValues(profile);
					// ID is given as the null-column hack so an empty ContentValues still forms a
					// valid INSERT; insertOrThrow reports constraint failures as exceptions.
					database.insertOrThrow("Profiles", "ID", values);
				}
			} catch (SQLiteConstraintException e) {
				LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteConstraintException: " + e.fillInStackTrace());
				// Rethrown so the caller learns the row was refused, for example a duplicate name,
				// schedule and compare flag; the finally block still closes the database.
				throw e;
			} catch (SQLiteException e) {
				LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
			} finally {
				if (database != null && database.isOpen()) {
					database.close();
				}
			}
		}
	}
	
	/**
	 * Returns true when any profile with a different name is scheduled at the same hour and
	 * minute; the schedule argument is the time written as HHmm digits, so 07:30 is 730.
	 */
	public boolean hasConflictingSchedule(String profileName, int schedule) {
		boolean hasConflictingSchedule = false;
		// Profile != ? uses the column's NOCASE collation, so names differing only in case count
		// as the same profile and are excluded.
		String sql = "SELECT * FROM Profiles WHERE Profile != ?";
		String[] selection = { profileName };
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery(sql, selection);
			if (cursor.moveToFirst()) {
				boolean matched = false;
				do {
					int columnIndex = 0;
					while (columnIndex < cursor.getColumnCount()) {
						// column 2 holds the schedule, compared by its time of day
						long datetimeValue = cursor.getLong(2);
						Date datetime = new Date(datetimeValue);
						String time = DateTimeUtils.formatDate(datetime, "HHmm");
						// Parsing drops leading zeros: a stored 07:30 formats as "0730" and parses
						// to 730, matching a schedule argument of 730.
						if (Integer.parseInt(time) == schedule) {
							matched = true;
							break;
						}
						columnIndex++;
					}
				} while (cursor.moveToNext());
				// matched is never reset between rows, so a single matching row anywhere makes the
				// result true.
				hasConflictingSchedule = matched;
			}
		} catch (SQLiteException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
		} catch (NullPointerException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "NullPointerException: " + e.fillInStackTrace());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return hasConflictingSchedule;
	}
	
	/**
	 * Counts result rows by running the full query and reading the cursor size; selection, when
	 * not null, fills the single ? placeholder in sql.
	 */
	public final int countRows(String sql, String selection) {
		int rows = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			if (selection != null) {
				String[] where = { selection };
				cursor = db.rawQuery(sql, where);
			} else {
				cursor = db.rawQuery(sql, null);
			}
			if (cursor != null) {
				rows = cursor.getCount();
			}
		} catch (SQLiteException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
		} catch (NullPointerException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "NullPointerException: " + e.fillInStackTrace());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		// Stays 0 if the query failed, so an error and an empty table look the same.
		return rows;
	}
	
	/**
	 * Counts every row, so the result reflects the trigger's limit on the table size.
	 */
	public int countProfiles() {
		final String sql = "SELECT * FROM Profiles";
		return countRows(sql + ";", null);
	}
	
	/**
	 * Flattens the result row by row into one list of column strings, so two rows of three columns
	 * give six entries in order; empty on no rows or on error.
	 */
	public final List<String> queryValues(String sql, String selection) {
		List<String> values = new ArrayList<String>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getReadableDatabase();
			if (selection != null) {
				String[] where = { selection };
				cursor = db.rawQuery(sql, where);
			} else {
				cursor = db.rawQuery(sql, null);
			}
			if (cursor.moveToFirst()) {
				do {
					int columnIndex = 0;
					while (columnIndex < cursor.getColumnCount()) {
						values.add(cursor.getString(columnIndex));
						columnIndex++;
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "SQLiteException: " + e.fillInStackTrace());
		} catch (NullPointerException e) {
			LogHelper.logMessage(logTag, LogHelper.getCallerLocation() + "NullPointerException: " + e.fillInStackTrace());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return values;
	}
}
