/*
 * Static helpers for the Robolectric screen tests, added to those of TestSupport: dialogs and
 * their buttons, spinner picks, taps on expandable-list groups, file reading and hashing, the su
 * log and link spans. The private constructor keeps the class from being instantiated.
 */
package au.com.lorsaro.droidsetfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Helpers shared by the log, device, power menu, help/preferences/about and crash report tests. */
final class InfoTestSupport extends TestSupport {
    private InfoTestSupport() {
    }



    static boolean dialogShowing() {
        // The latest dialog is null when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click runs anything the button's handler posted before the caller goes
        // on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects the position the way a user's pick reaches the spinner's own listener. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        AdapterView.OnItemSelectedListener listener = spinner.getOnItemSelectedListener();
        // The position is also passed as the row id.
        listener.onItemSelected(spinner, null, position, position);
    }

    /** Clicks a group header of the list as a tap does (through the list's group click listener). */
    static void clickGroup(ExpandableListView list, int group) {
        // The group index becomes a packed position and then a flat row position. For example,
        // with group 0 expanded to three children, group 1 sits at flat position 4. The group
        // index is passed as the id.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
    }

    /**
     * Only groups 0 to count-1 are checked, and the open ones are returned in ascending order.
     */
    static List<Integer> expanded(ExpandableListView list, int count) {
        List<Integer> open = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (list.isGroupExpanded(i)) {
                open.add(i);
            }
        }
        return open;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String sha512(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Each byte is masked to 0 to 255 and printed as two lowercase hex digits, so -1 becomes
        // "ff" and a 64-byte digest becomes 128 characters.
        for (byte b : MessageDigest.getInstance("SHA-512").digest(Files.readAllBytes(file.toPath()))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }


    static List<String> suLines() throws IOException {
        File log = suLog();
        // A missing su log yields an empty list rather than an error.
        return log.exists() ? Arrays.asList(read(log).split("\n")) : new ArrayList<>();
    }

    static List<String> links(TextView view) {
        List<String> urls = new ArrayList<>();
        // The view's text must be Spanned for the cast to work. The URLs are returned in the order
        // getSpans gives the spans.
        for (URLSpan span : ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class)) {
            urls.add(span.getURL());
        }
        return urls;
    }

    /** Taps the first link of the text view; returns the browser intent it started. */
    static Intent tapFirstLink(TextView view) {
        // This throws if the text has no link span.
        URLSpan span = ((Spanned) view.getText()).getSpans(0, view.getText().length(), URLSpan.class)[0];
        span.onClick(view);
        // The started intent is taken from the application's shadow, since the span starts it
        // through the view's context.
        return shadowOf((android.app.Application) view.getContext().getApplicationContext()).getNextStartedActivity();
    }

    /**
     * Short names for the positive and negative dialog buttons used by press.
     */
    static final int YES = DialogInterface.BUTTON_POSITIVE;
    static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
