package tree;

import android.view.View;
import android.widget.AdapterView;

import au.com.lorsaro.droidsetfree.GpsActivity;

/**
 * Stores the spinner's chosen position in AppState, then updates the OK button after every
 * selection, including from other adapter views.
 */
public class GpsItemSelectListener implements AdapterView.OnItemSelectedListener
{
    public final GpsActivity activity;
    
    
    public GpsItemSelectListener(GpsActivity activity)
    {
        this.activity = activity;
    }
    
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // An item was selected.
        
        if ((parent == GpsActivity.getMethodSpinner(activity)))
        {
            // When the stored selection is 0 and the spinner reports position 0, the stored
            // selection is kept. Both sources give 0 here.
            if ((GpsActivity.readSavedMethod(activity) == 0) && (pos == 0))
            {
                // Not a real selection.
                // Use current selection.
                AppState.savedMethod = GpsActivity.readSavedMethod(activity);
            }
            else
            {
                // Real selection.
                AppState.savedMethod = pos;
            }
        }
        
        // OK follows the pending changes.
        GpsActivity.setOkEnabled(activity, GpsActivity.checkPendingChanges(activity));
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        // Nothing selected.
    }
}
