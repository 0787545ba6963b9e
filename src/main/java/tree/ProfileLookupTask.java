/*
 * Looks up, off the main thread, which profile is stored for a schedule id and reports it to the
 * open profile screen. doInBackground reads the Profiles table, and onPostExecute, on the main
 * thread, passes the found profile with the selected ids and name to the tracked activity as a
 * MessageLogger, only while the current screen is ProfileActivity.
 */
package tree;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import au.com.lorsaro.droidsetfree.ProfileActivity;
import au.com.lorsaro.droidsetfree.R;

import java.lang.ref.WeakReference;

public class ProfileLookupTask extends AsyncTask<String, String, String> {
	public final WeakReference<Context> contextRef;
	public String profileName;
	public int scheduleId;
	public int[] selectedIds;

	public ProfileLookupTask(Context ctx, String name, int scheduleId, int[] selectedIds) {
		this.contextRef = new WeakReference<>(ctx);
		this.profileName = name;
		this.scheduleId = scheduleId;
		this.selectedIds = selectedIds;
	}

	@Override
	public String doInBackground(String... params) {
		String profile = null;
		final Context context = this.contextRef.get();
		if(context != null) {
			ProfileDatabaseHelper db = new ProfileDatabaseHelper(context);
			int id = scheduleId;
			SQLiteDatabase readDb = null;
			Cursor profiles = null;
			String query;

			try {
				readDb = db.getReadableDatabase();
				//pull out all the desired rows
				query = "SELECT Profile FROM Profiles WHERE CAST(Compare_Schedule AS TEXT) = ?;";
				profiles = readDb.rawQuery(query, new String[]{String.valueOf(id)});
				// Each column of each row overwrites profile, so the result is the last column of
				// the last matching row, or null when no row matches.
				if(profiles.moveToFirst()) {
					do {
						for(int i = 0; i < profiles.getColumnCount(); i++) {
							profile = profiles.getString(i);
						}
					}
					while(profiles.moveToNext());
				}
			} catch(SQLiteException se) {
				LogHelper.logMessage(db.logTag, LogHelper.getCallerLocation() + "SQLiteException: " + se.fillInStackTrace());
			} catch(NullPointerException ne) {
				LogHelper.logMessage(db.logTag, LogHelper.getCallerLocation() + "NullPointerException: " + ne.fillInStackTrace());
			} finally {
				if(profiles != null && !profiles.isClosed()) {
					profiles.close();
				}
				if(readDb != null && readDb.isOpen()) {
					readDb.close();
				}
			}
		}
		return profile;
	}

	@Override
	public void onPostExecute(String result) {
		String scheduledProfile = result;
		super.onPostExecute(scheduledProfile);

		final Context context = this.contextRef.get();
		if(scheduledProfile != null && context != null) {
			// A throwaway ProfileActivity is built just to read its simple class name, which is
			// matched against AppState.currentScreen.
			final String scheduleActivity = new ProfileActivity().getClass().getSimpleName();
			if(AppState.currentScreen != null && AppState.currentScreen.equals(scheduleActivity)) {
				Activity activity = ActivityState.getInstance().activity;
				if(activity != null) {
					MessageLogger listener = (MessageLogger) activity;
					if(listener != null) {
						String description = context.getString(R.string.prof_schedule_error_desc);
						listener.logMessage(description, selectedIds, profileName, scheduledProfile);
					}
				}
			}
		}
	}
}
