/*
 * Lets a spinner show text that wraps onto several lines, both in the closed view and in the
 * drop-down rows. Each row request asks ArrayAdapter for a fresh row, finds its android.R.id.text1
 * view and posts a call that turns single-line mode off, so the change runs on a later pass of the
 * UI queue. For drop-down rows it also restyles the dividers of the parent ListView.
 */
package tree;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Spinner adapter whose rows can wrap onto several lines. The drop-down list gets transparent 3 px
 * dividers.
 */
public class WrappingSpinnerAdapter extends ArrayAdapter<CharSequence> implements SpinnerAdapter {
    public WrappingSpinnerAdapter(Context context, int resource, CharSequence[] objects) {
        super(context, resource, objects);
    }

    public WrappingSpinnerAdapter(Context context, int resource, List<CharSequence> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        super.getDropDownView(position, convertView, parent);
        if (parent instanceof ListView) {
            final ListView listView = (ListView) parent;
            // Runs on every drop-down row request, setting the same divider each time.
            listView.setDivider(new ColorDrawable(ContextCompat.getColor(getContext(), android.R.color.transparent)));
            // The height is in pixels, so it is 3 px at every screen density.
            listView.setDividerHeight(3);
        }
        // A null convertView forces a new row every call, so recycled rows are never reused.
        final View v = super.getDropDownView(position, null, parent);
        // A row layout with no android.R.id.text1 view gives null here, and that row is left as
        // inflated.
        final View tv = v.findViewById(android.R.id.text1);
        if (tv != null) {
            // text1 must be a TextView, or the cast throws when the posted code runs. The wrapping
            // change is applied on the UI queue, not immediately.
            v.post(() -> ((TextView) tv).setSingleLine(false));
        }
        return tv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        super.getView(position, convertView, parent);
        // Also inflates a fresh row on each call by passing null.
        final View v = super.getView(position, null, parent);
        // When text1 is absent the row still wraps as its layout says, because no posted change is
        // queued.
        final View tv = v.findViewById(android.R.id.text1);
        if (tv != null) {
            v.post(() -> ((TextView) tv).setSingleLine(false));
        }
        return v;
    }
}
