/*
 * Builds a SyncStatusListener from the given context; the constructor also takes the SyncService.
 */
package tree;

import android.content.Context;

import au.com.lorsaro.droidsetfree.service.SyncService;

public class SyncServiceHelper extends SyncStatusListener {
    public SyncServiceHelper(final SyncService service, final Context context) {
        super(context);
    }
}
