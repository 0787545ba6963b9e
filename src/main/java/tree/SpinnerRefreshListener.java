/*
 * Forwards the custom spinner's refresh event to a SettingsAdapter by calling
 * notifyDataSetChanged, so views bound to it redraw.
 */
package tree;

import au.com.lorsaro.droidsetfree.widget.CustomSpinner;

public class SpinnerRefreshListener implements CustomSpinner.SpinnerEventsListener {
	
	public final SettingsAdapter adapter;
	
	public SpinnerRefreshListener(SettingsAdapter adapter) {
		this.adapter = adapter;
	}

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
}
