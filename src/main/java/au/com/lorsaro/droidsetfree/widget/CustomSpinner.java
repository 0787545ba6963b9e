/*
 * Extends the platform Spinner so that, when it is the language spinner of the settings adapter
 * held by its listener, opening it reloads the language list and closing it refreshes the
 * selection. performClick sets the clicked flag and reloads the languages. When the window regains
 * focus with that flag set, refreshSelection clears the flag and posts a refresh 100 ms later.
 * Both paths cast the listener to SpinnerRefreshListener, so any listener set here must be of that
 * type.
 */
package au.com.lorsaro.droidsetfree.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Spinner;

import tree.SettingsAdapter;
import tree.SpinnerRefreshListener;

@SuppressLint("AppCompatCustomView")
public class CustomSpinner extends Spinner {
    /**
     * Marker type with no methods; every use casts it to SpinnerRefreshListener.
     */
    public interface SpinnerEventsListener {

    }
    public SpinnerEventsListener listener;
    public boolean clicked = false;

    public CustomSpinner(final Context context) {
        super(context);
    }

    public boolean isClicked() { return clicked; }

    public void refreshSelection() {
        clicked = false;
        SpinnerRefreshListener sl = null;
        if (listener != null) {
            sl = (SpinnerRefreshListener) listener;
        }
        if (sl != null) {
            if (SettingsAdapter.getLangSpinner(sl.adapter) != null && getId() == SettingsAdapter.getLangSpinner(sl.adapter).getId()) {
                // The 100 ms delay runs the refresh on a later pass of the current thread's looper
                // rather than inline.
                new Handler().postDelayed(sl::refresh, 100L);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain that follows performClick triggers the refresh; refreshSelection
        // clears the flag, so later focus changes do nothing.
        if (isClicked() && hasFocus) {
            refreshSelection();
        }
    }

    @Override
    public boolean performClick() {
        clicked = true;
        SpinnerRefreshListener sl = null;
        if (listener != null) {
            sl = (SpinnerRefreshListener) listener;
        }
        if (sl != null) {
            if (SettingsAdapter.getLangSpinner(sl.adapter) != null && getId() == SettingsAdapter.getLangSpinner(sl.adapter).getId()) {
                SettingsAdapter.reloadLanguages(sl.adapter);
            }
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(SpinnerEventsListener onSpinnerEventsListener) {
        listener = onSpinnerEventsListener;
    }

    public CustomSpinner(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
