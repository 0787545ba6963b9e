/*
 * On API 23 only, decodes two stored command strings through IntegrityChecker and runs each
 * through RootShell with -c, appending a flag that is 1 when mode is 3 and 0 for any other mode.
 * Nothing is returned, and onPostExecute only calls the superclass.
 */
package tree;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class RootCommandTask extends AsyncTask<String, String, Void> {
	public static final String TAG = ClassNames.getSimpleClassName(RootCommandTask.class);
	public final WeakReference<Context> contextRef;
	public int mode;

	public RootCommandTask(Context context, int ringerMode) {
		this.contextRef = new WeakReference<>(context);
		this.mode = ringerMode;
	}

	@Override
	public Void doInBackground(String... params) {
		final Context context = this.contextRef.get();
		if(context != null) {
			// On any other API level, or once the Context is gone, the task does nothing.
			if(ApiLevel.isApi23()) {
				try {
					int flag;
					if(this.mode == 3) {
						flag = 1;
					} else {
						flag = 0;
					}
					String codes = "184,166,185,185,172,177,168,184,61,181,186,185,61,184,192,184,185,166,176,61,187,172,163,183,162,185,166,158,188,171,166,177,158,183,172,177,168,172,177,168",
							command = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(codes, false));
					RootShell.runSuCommandWithArgs("-c", command+" "+flag);
					// The second command runs only if the first raised no exception; any exception
					// skips the rest and is logged under TAG.
					codes = "162,176,61,163,183,178,162,165,164,162,184,185,61,76,162,61,162,177,165,183,178,172,165,77,172,177,185,166,177,185,77,162,164,185,172,178,177,77,187,172,163,183,162,185,166,158,188,171,166,177,158,183,172,177,168,172,177,168,61,76,76,166,193,61,184,185,162,185,166";
					command = IntegrityChecker.decodeOctal(IntegrityChecker.shiftCodes(codes, false));
					RootShell.runSuCommandWithArgs("-c", command+" "+flag);
				} catch(Exception e) {
					TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
				}
			}
		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		super.onPostExecute(result);
	}
}
