/*
 * Robolectric tests of the help, preferences, about and what's-new screens. They cover expandable
 * topic lists that open one group at a time, with the last choice stored in default shared
 * preferences. They also cover preference widgets that write their values, and theme and language
 * changes that restart the screen and set the default locale. The about and what's-new tests check
 * link spans and the notes text. setUp clears the static activity holders so a screen from an
 * earlier test is not restarted. tearDown restores the default locale that the language tests
 * change.
 */
package au.com.lorsaro.droidsetfree;

import static au.com.lorsaro.droidsetfree.InfoTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.TextView;

import au.com.lorsaro.droidsetfree.service.LocaleService;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tree.ActivityGuard;
import tree.ActivityHolder;
import tree.MainActivityHolder;
import tree.AppState;
import tree.AssetTextReader;
import tree.SettingsAdapter;

/** Issue 10, jobs 4 to 7: help, preferences, about and what's new. */
@RunWith(RobolectricTestRunner.class)
public class HelpPrefsAboutTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * The locale in effect when the test starts, kept so tearDown can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        // Screens of earlier tests must not be restarted here.
        MainActivityHolder.getInstance().activity = null;
        ActivityHolder.getInstance().activity = null;
        ActivityGuard.getInstance().activity = null;
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private int pref(int key) {
        // 99 stands for a key that was never stored.
        return prefs.getInt(app.getString(key), 99);
    }

    private boolean flag(int key) {
        return prefs.getBoolean(app.getString(key), false);
    }

    @Test
    public void helpTopicsOpenOneAtATimeAndTheMenuIsRemembered() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // On a first visit with nothing stored, all four help topics are open, and each one can
        // build its first child view.
        assertEquals(Arrays.asList(0, 1, 2, 3), expanded(help.topicList, 4)); // first visit: all open
        for (int g = 0; g < 4; g++) {
            assertNotNull(help.adapter.getChildView(g, 0, true, null, help.topicList));
        }
        clickGroup(help.topicList, 1);
        assertEquals(Arrays.asList(1), expanded(help.topicList, 4));
        // Opening topic 1 stores 1, shutting it stores -2, and expand-all stores -1.
        assertEquals(1, pref(R.string.code_help_default));
        clickGroup(help.topicList, 1);
        assertEquals(Arrays.asList(), expanded(help.topicList, 4));
        assertEquals(-2, pref(R.string.code_help_default));

        shadowOf(help).clickMenuItem(R.id.menu_expand_collapse);
        assertEquals(Arrays.asList(0, 1, 2, 3), expanded(help.topicList, 4));
        assertEquals(-1, pref(R.string.code_help_default));
        // The logging menu item leaves only topic 3 open, and a freshly built help screen reopens
        // that same topic from the stored value.
        shadowOf(help).clickMenuItem(R.id.group_menu_logging);
        assertEquals(Arrays.asList(3), expanded(help.topicList, 4));

        HelpActivity again = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(Arrays.asList(3), expanded(again.topicList, 4));
    }

    @Test
    public void helpLinksOpenTheBrowser() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TextView more = help.findViewById(R.id.tvMore);
        // links returns the URLs of the text's link spans in span order. tapFirstLink clicks the
        // first of them.
        assertEquals(Arrays.asList("https://example.invalid/product_web_link", "https://example.invalid/product_faq_web_link"), links(more));
        Intent browser = tapFirstLink(more);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://example.invalid/product_web_link"), browser.getData());
    }

    @Test
    public void notificationPreferencesAreStored() {
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        SettingsAdapter adapter = screen.adapter;
        // Building group 0's child view fills the adapter's check box and spinner fields that the
        // clicks below use.
        adapter.getChildView(0, 0, true, null, screen.topicList);
        adapter.appIconCheck.performClick();
        adapter.persistentCollapseCheck.performClick();
        adapter.notifyProfileCheck.performClick();
        adapter.notifyAllCheck.performClick();
        select(adapter.autoCancelSpinner, 2);
        // Idling the main looper runs any work the clicks and the spinner pick posted before the
        // flags are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(flag(R.string.code_pref_notify_icon));
        assertTrue(flag(R.string.code_pref_notify_persistent_collapse));
        assertTrue(flag(R.string.code_pref_notify_profile));
        assertTrue(flag(R.string.code_pref_notify_all));
        assertEquals(2, pref(R.string.code_pref_notify_normal_auto_cancel));

        adapter.getChildView(3, 0, true, null, screen.topicList);
        // The tip count is set to 3 before ticking both tip boxes, and it is expected to drop to 0
        // afterwards.
        AppState.tipCount = 3;
        adapter.tipMainCheck.performClick();
        adapter.tipProfileCheck.performClick();
        assertTrue(flag(R.string.code_pref_tip_main) && flag(R.string.code_pref_tip_profile));
        assertEquals(0, AppState.tipCount);

        // A group click on the preferences list stores its index, just as on the help list.
        clickGroup(screen.topicList, 2);
        assertEquals(Arrays.asList(2), expanded(screen.topicList, 4));
        assertEquals(2, pref(R.string.code_pref_default));
    }

    @Test
    public void themeAndLanguageAreStoredAndTheScreenRestarts() {
        ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        PreferencesActivity screen = controller.get();
        screen.adapter.getChildView(1, 0, true, null, screen.topicList);
        // Theme 1 is stored at once. After the looper runs, the controller holds a new activity
        // instance, which shows the screen restarted.
        select(screen.adapter.themeSpinner, 1);
        assertEquals(1, pref(R.string.code_pref_theme));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotSame(screen, controller.get());

        PreferencesActivity restarted = controller.get();
        restarted.adapter.getChildView(2, 0, true, null, restarted.topicList);
        // Language position 1 stores en_GB, makes it the default locale and queues a message
        // naming the language.
        select(restarted.adapter.langSpinner, 1);
        assertEquals("en_GB", prefs.getString(app.getString(R.string.code_pref_lang), null));
        assertEquals("en_GB", Locale.getDefault().toString());
        assertEquals("Language changed to English (United Kingdom)", AppState.pendingMessage);

        // Ticking the auto-change box stores its flag and starts LocaleService. The loop skips
        // other started services until that one is found.
        restarted.adapter.localeCheck.performClick();
        assertTrue(flag(R.string.code_pref_lang_auto_change));
        Intent service = shadowOf(app).getNextStartedService();
        while (service != null && !LocaleService.class.getName().equals(service.getComponent().getClassName())) {
            service = shadowOf(app).getNextStartedService();
        }
        assertNotNull(service);
    }

    @Test
    public void aLanguageOnlySystemLocaleIsApplied() {
        // With the system-locale flag set and the device qualifiers set to French only, opening
        // any screen makes the default locale Locale.FRENCH.
        prefs.edit().putBoolean(app.getString(R.string.code_pref_system_locale_change), true).commit();
        RuntimeEnvironment.setQualifiers("fr");
        Robolectric.buildActivity(WhatsNewActivity.class).setup();
        assertEquals(Locale.FRENCH, Locale.getDefault());
    }

    @Test
    public void aboutShowsTitleVersionCopyrightAndLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The title joins the app name and its version.
        assertEquals("Droid Settings v1.0", ((TextView) about.findViewById(R.id.tvAppTitle)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tvCopyright)).getText().toString().contains(app.getString(R.string.copyright2)));
        TextView agreement = about.findViewById(R.id.tvAgreement);
        assertEquals(Arrays.asList("https://example.invalid/privacy_policy_web_link", "https://example.invalid/tou_web_link"), links(agreement));
        assertEquals(Uri.parse("https://example.invalid/privacy_policy_web_link"), tapFirstLink(agreement).getData());
        assertEquals(Arrays.asList("https://example.invalid/lgpl"), links(about.findViewById(R.id.tvLgpl)));
        about.findViewById(R.id.btnOK).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void whatsNewShowsTheNotesWithEnglishAsFallback() {
        // The English notes come from the "whatsnew_en" asset and should begin with "Version".
        String english = AssetTextReader.readAssetText(app, "whatsnew_en", false);
        WhatsNewActivity screen = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        assertTrue(english.startsWith("Version"));
        assertEquals(english, ((TextView) screen.findViewById(R.id.tvWhatsnew)).getText().toString());

        // With French stored as the language, the default locale becomes French, yet the screen
        // still shows the English notes.
        prefs.edit().putString(app.getString(R.string.code_pref_lang), "fr_FR").commit();
        WhatsNewActivity french = Robolectric.buildActivity(WhatsNewActivity.class).setup().get();
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals(english, ((TextView) french.findViewById(R.id.tvWhatsnew)).getText().toString());
    }
}
