/*
 * Shows release notes: a header line with a link to the release page, and body text read from the
 * "whatsnew" asset. The ActivityState singleton points at this activity from onCreate or a
 * configuration change until back or stop releases it. getLayoutResId names the layout, and
 * onCreate calls no setContentView. Both view lookups are null-checked, so a missing view only
 * leaves that text unset.
 */
package au.com.lorsaro.droidsetfree;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import tree.ActivityRestarter;
import tree.ActivityState;
import tree.AssetTextReader;
import tree.BaseCompatActivity;
import tree.HelpLinkMovementMethod;

public class WhatsNewActivity extends BaseCompatActivity {

	public final ActivityState controller = ActivityState.getInstance();

	public final ActivityRestarter configWatcher = new ActivityRestarter();

	@Override
	public void onBackPressed() {
		controller.releaseInstance();
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration aConfig) {
		super.onConfigurationChanged(aConfig);
		controller.activity = this;
		// Re-registers with the singleton, then restarts activities through ActivityRestarter
		// instead of adjusting the layout in place.
		configWatcher.restartActivities(this);
	}

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		controller.activity = this;
		setActivityTitle(getString(R.string.menu_whatsnew));
		TextView lTemplateView = (TextView) findViewById(R.id.tvMore);
		if (lTemplateView != null) {
			// Formats h_whatsnew with the release link start tag and the end tag;
			// HelpLinkMovementMethod makes the link respond to taps.
			lTemplateView.setText(HelpLinkMovementMethod.fromHtmlFormat(getString(R.string.h_whatsnew), getString(R.string.html_product_release_web_link), getString(R.string.html_a_end_tag)));
			lTemplateView.setMovementMethod(new HelpLinkMovementMethod());
		}
		String lAssetText = AssetTextReader.readAssetText(this, "whatsnew", true);
		// A null result leaves the body view with its layout text.
		if (lAssetText != null) {
			lTemplateView = (TextView) findViewById(R.id.tvWhatsnew);
			if (lTemplateView != null) {
				lTemplateView.setText(lAssetText);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Released on every stop, so the singleton stops pointing here once the screen is hidden.
		controller.releaseInstance();
	}

	@Override
	public void onWindowFocusChanged(boolean aHasFocus) {
		super.onWindowFocusChanged(aHasFocus);
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_whatsnew;
	}

}
