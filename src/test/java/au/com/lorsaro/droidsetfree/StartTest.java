/*
 * Tests the app's start: CheckActivity's title and routing to the agreement or the main screen,
 * AgreementActivity's accept and decline paths, the crash-reporting setup and the saved language,
 * and the toolbar up arrow. Tests marked sdk 28 get the supported path. The ones without a Config
 * run at Robolectric's default SDK, where CheckActivity shows the unsupported-version message
 * instead. Every test starts with fresh preferences, so accepted() is false until a test presses
 * Accept.
 */
package au.com.lorsaro.droidsetfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.logging.LocalReportSenderFactory;
import au.com.lorsaro.droidsetfree.util.ApplicationUtil;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: version check, agreement, crash reporting. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the stored agreement flag, with false when it was never written.
     */
    private boolean accepted() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.code_accept_agreement), false);
    }

    @Test
    @Config(sdk = 28)
    public void firstStartShowsTitleAndOpensAgreement() {
        // With fresh preferences the agreement has not been accepted, so the check screen shows
        // the title, finishes itself and starts AgreementActivity.
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        TextView title = check.findViewById(R.id.tvAppTitle);
        assertTrue(title.getText().toString().contains("v1.0"));
        assertTrue(check.isFinishing());
        Intent next = shadowOf(check).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    @Config(sdk = 28)
    public void acceptStoresAndLaterStartsGoStraightToMain() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // Accept must store the flag, finish, and start MainActivity.
        agreement.findViewById(R.id.btnAccept).performClick();
        assertTrue(accepted());
        assertTrue(agreement.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(agreement).getNextStartedActivity().getComponent().getClassName());

        // A new check screen in the same test sees the stored flag and goes straight to
        // MainActivity.
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void declineAsksFirstThenClosesWithoutStoring() {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        // Decline does not close at once; it shows a confirmation dialog first.
        agreement.findViewById(R.id.btnDecline).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button only dismisses the dialog. Idling runs what the click posted, after
        // which the agreement must still be open.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(agreement.isFinishing());

        agreement.findViewById(R.id.btnDecline).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());
        assertFalse(accepted());
        assertNull(shadowOf(agreement).getNextStartedActivity());
    }

    @Test
    public void unsupportedVersionShowsMessageAndOkCloses() {
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class).setup().get();
        TextView status = check.findViewById(R.id.tvStatus);
        assertEquals(check.getString(R.string.msg_unsupport_version), status.getText().toString());
        View ok = check.findViewById(R.id.btnOK);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertFalse(check.isFinishing());
        ok.performClick();
        assertTrue(check.isFinishing());
    }

    @Test
    public void crashReportingIsSetUpAndSavedLanguageApplied() {
        // These checks read the setup the application made when the test started: report dialog
        // mode, CrashReportActivity as the dialog and LocalReportSenderFactory among the senders.
        assertTrue(ACRA.isInitialised());
        assertEquals(ReportingInteractionMode.DIALOG, ACRA.getConfig().mode());
        assertEquals(CrashReportActivity.class, ACRA.getConfig().reportDialogClass());
        assertTrue(ACRA.getConfig().reportSenderFactoryClasses().contains(LocalReportSenderFactory.class));

        // Calling onCreate again on the application makes it apply the saved "fr_FR", and both the
        // default locale and the resources' configuration must then use French.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.code_pref_lang), "fr_FR").commit();
        ((ApplicationUtil) context).onCreate();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", context.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void upArrowOfAToolbarScreenReturnsToMain() {
        LogActivity log = Robolectric.buildActivity(LogActivity.class).setup().get();
        // The toolbar must have the home-as-up display bit set, which draws the up arrow.
        assertTrue((log.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The up arrow's item is android.R.id.home; BaseCompatActivity takes it and navigates up.
        assertTrue(log.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(log));
    }
}
