/*
 * Installs MultiDex once the base context is attached, letting classes from secondary dex files
 * load.
 */
package tree;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class DroidApplication extends Application {
	@Override
	public void attachBaseContext(Context context) {
		super.attachBaseContext(context);

		MultiDex.install(this);
	}
}
