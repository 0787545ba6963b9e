/*
 * Runs once the device reports boot completed: it marks the boot in AppState, starts the screen
 * timeout service and, when needed, the persistent remote service, then rebuilds saved profile
 * groups from the Profiles table. The table is read twice, first only for its column count and
 * then for every row in ID order, and the flattened values are cut into groups that go to
 * PrefsUtil one by one. Mobile data and system state are restored last, after the groups are
 * saved.
 */
package au.com.lorsaro.droidsetfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

import tree.AppState;
import tree.PrefsUtil;
import tree.LogHelper;
import tree.ProfileDatabaseHelper;
import tree.ServiceLauncher;

public class BootReceiver extends BroadcastReceiver 
{
	@Override
    public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// A broadcast without an action is ignored, and the action is matched without regard to
		// case.
		if (action != null)
		{
			if (action.equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED))
			{
				if (context != null)
				{
					AppState.bootCompleted = true;
					// Stays 0 if the first query fails, which later stops any group from being
					// saved.
					int groupSize = 0;

					ServiceLauncher.startScreenTimeoutService(context);

					if (ServiceLauncher.isPersistentServiceNeeded(context))
					{
						ServiceLauncher.startPersistentRemoteService(context);
					}

					// Number of values per profile row
					ProfileDatabaseHelper profiledb = new ProfileDatabaseHelper(context);
					SQLiteDatabase db = null;
					Cursor c = null;

					try
					{
						db = profiledb.getReadableDatabase();
						c = db.rawQuery("SELECT * FROM Profiles;", null);

						// The last column of each row is not part of the group
						groupSize = c.getColumnCount() - 1;
					}
					catch (SQLiteException se)
					{
						LogHelper.logMessage(profiledb.logTag, LogHelper.getCallerLocation() + "SQLiteException: "
								+ se.fillInStackTrace());
					}
					catch (NullPointerException npe)
					{
						LogHelper.logMessage(profiledb.logTag, LogHelper.getCallerLocation() + "NullPointerException: "
								+ npe.fillInStackTrace());
					}
					finally
					{
						// Closing in finally releases the cursor and database whether the query
						// succeeded or threw.
						if (c != null && !c.isClosed())
						{
							c.close();
						}

						if (db != null && db.isOpen())
						{
							db.close();
						}
					}

					profiledb = new ProfileDatabaseHelper(context);
					List<String> profilevalues = new ArrayList<String>();
					db = null;
					c = null;

					try
					{
						db = profiledb.getReadableDatabase();

						c = db.rawQuery("SELECT * FROM Profiles ORDER BY ID ASC;", null);

						// An empty table leaves profilevalues empty, so no group is saved.
						if (c.moveToFirst())
						{
							while (!c.isAfterLast())
							{
								for (int i = 0; i < c.getColumnCount(); i++)
								{
									profilevalues.add(c.getString(i));
								}

								// Drop the last column of the row
								profilevalues.remove(profilevalues.size() - 1);

								c.moveToNext();
							}
						}
					}
					catch (SQLiteException se)
					{
						LogHelper.logMessage(profiledb.logTag, LogHelper.getCallerLocation() + "SQLiteException: "
								+ se.fillInStackTrace());
					}
					catch (NullPointerException npe)
					{
						LogHelper.logMessage(profiledb.logTag, LogHelper.getCallerLocation() + "NullPointerException: "
								+ npe.fillInStackTrace());
					}
					finally
					{
						if (c != null && !c.isClosed())
						{
							c.close();
						}

						if (db != null && db.isOpen())
						{
							db.close();
						}
					}

					List<String> profilegroup = new ArrayList<String>();
					int count = 0;

					for (int x = 0; x < profilevalues.size(); x++)
					{
						profilegroup.add(profilevalues.get(x));

						if (groupSize > 0)
						{
							// Example: with five columns groupSize is 4, and count runs 0, 1, 2,
							// 3. The fourth value of a row hits 4 - 3 == 1, so that row's four
							// values are saved, and then the list and counter start again.
							if ((groupSize - count) == 1)
							{
								PrefsUtil.saveProfileGroup(context, profilegroup);
								profilegroup.removeAll(profilegroup);
								// Reset loop counter
								count = 0;
							}
							else
							{
								count++;
							}
						}
					}
					
					PrefsUtil.restoreMobileDataState(context);
					
					PrefsUtil.restoreSystemState(context);
				}
			}
		}
	}
}
