/*
 * Answers whether a phone number belongs to a stored contact. hasPhoneNumberWithPermission checks
 * READ_CONTACTS on newer API levels through PermissionHelper, using the held activity when there
 * is one, then calls containsPhoneNumber. That method walks every contact, queries the phone rows
 * of each contact that has a number and compares them loosely with the given number. Both cursors
 * are closed in the finally block on every path.
 */
package tree;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public class LocalContactDb {
  /**
   * The activity held here may be null, which selects the null-activity permission check below.
   */
  public final ActivityHolder activityHolder = ActivityHolder.getInstance();
  public final PermissionHelper permissionHelper = new PermissionHelper();
  public final String[] permissions = {Manifest.permission.READ_CONTACTS};

  /**
   * Returns true on the first matching number or when auto-answer mode is 2, and false for a null
   * number, a null or empty contacts cursor, no match, or an exception; the contacts query runs
   * before the mode check in every case.
   */
  public final boolean containsPhoneNumber(Context context, String number) {
    ContentResolver contentResolver = context.getContentResolver();

    Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
    Cursor phones = null;

    try {
      // mode 2 skips the contact lookup
      if (AutoAnswerManager.getAutoAnswerCall(context) != 2) {
        if (number != null) {
          if (cursor != null) {
            if (cursor.getCount() > 0) {
              while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // HAS_PHONE_NUMBER comes back as a string; the digit check keeps parseInt from
                // throwing, so "1" leads to a phone query and "0" skips the contact.
                if (hasPhone != null && TextUtils.isDigitsOnly(hasPhone)) {
                  if (Integer.parseInt(hasPhone) > 0) {
                    phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

                    if (phones != null) {
                      while (phones.moveToNext()) {
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        if (phoneNumber != null) {
                          // PhoneNumberUtils.compare ignores separators such as spaces and dashes,
                          // so differently formatted copies of one number match.
                          if (PhoneNumberUtils.compare(number, phoneNumber)) {
                            return true;
                          }
                        }
                      }
                      // Closing and clearing after each contact gives the next contact a fresh
                      // cursor and keeps the finally block from closing it twice; on an early
                      // return the finally block closes it.
                      phones.close();
                      phones = null;
                    }
                  } // endif hasPhone > 0
                } // endif hasPhone != null
              } // end while moveToNext()

              return false;
            } else {
              return false;
            }
          } else {
            return false;
          }
        } else {
          return false;
        }
      } else {
        return true;
      }
    } catch (Exception e) {
      // After logging, control falls through to the final false.
      LogHelper.logMessage("LocalContactDb", LogHelper.getCallerLocation() + "Exception: " + e.fillInStackTrace());
    } finally {
      if (phones != null) {
        phones.close();
      }

      if (cursor != null) {
        cursor.close();
      }
    }

    return false;
  }

  public boolean hasPhoneNumberWithPermission(Context context, String number) {
    if (ApiLevel.isAboveApi22()) {
      boolean permResult;
      Activity activity = activityHolder.activity;

      if (activity != null) {
        // Request code 1 is used with one permission; the two branches differ only in the activity
        // passed.
        permResult = permissionHelper.checkPermissions(activity, context, 1, permissions);
      } else {
        permResult = permissionHelper.checkPermissions(null, context, 1, permissions);
      }

      if (permResult) {
        return containsPhoneNumber(context, number);
      } else {
        return false;
      }
    } else {
      // On older API levels the permission check is skipped entirely.
      return containsPhoneNumber(context, number);
    }
  }
}
