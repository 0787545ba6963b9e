/*
 * Subclasses supply only a layout id. attachBaseContext wraps the incoming context with the saved
 * locale before the framework sees it. onCreate then applies the theme, reads root status into
 * AppState.rooted, inflates the layout and wires an optional toolbar as the action bar. Menu
 * handling turns the home item into up navigation to the parent activity.
 */
package tree;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import au.com.lorsaro.droidsetfree.R;

/**
 * Base for activities that name their layout through getLayoutResId(). It applies locale, theme
 * and toolbar setup in a fixed order around the framework calls.
 */
abstract public class BaseCompatActivity extends AppCompatActivity {

  /**
   * The id is used both for setContentView and to decide whether the toolbar shows the up arrow,
   * so it must return the same id on every call.
   */
  public abstract int getLayoutResId();

  @Override
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public void attachBaseContext(Context base) {
    // This runs first, on the raw base context, before any locale wrapping.
    PrefsHelper.scheduleUpgradeCheck(base);

    Context newBase;

    String lang = LocaleUtil.getSavedLocaleSetting(base);
    // Above API 25 the locale goes into a new wrapping context. Older levels keep base and rely
    // only on setLocaleByName.
    if(ApiLevel.isAboveApi25()){
      newBase = LocaleUtil.createLocaleContext(base, lang);
    }else{
      newBase = base;
    }
    LocaleUtil.setLocaleByName(newBase, lang);
    super.attachBaseContext(newBase);

    // Must run before anything calls getResources(), because an override configuration is rejected
    // once resources exist.
    if(ApiLevel.isAboveApi16()) {
      applyOverrideConfiguration(new Configuration());
    }

  }

  /**
   * Does nothing for a null title or when no action bar has been set, for example with a layout
   * that has no toolbar.
   */
  public void setActivityTitle(String title){
    if(title != null && getSupportActionBar() != null){
      getSupportActionBar().setTitle(title);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    boolean showUp = false;

    // The theme is set before super.onCreate so the window is built with it.
    ThemeUtils.applyTheme(this, 0);

    super.onCreate(savedInstanceState);

    KeyboardUtils.setSoftInputHidden(this);

    AppState.rooted = RootShell.isRooted();

    IntegrityChecker.scheduleIntegrityCheck(this);

    // This needs the resources, so it comes after super.onCreate and after the override
    // configuration set in attachBaseContext.
    LocaleUtil.limitFontScale(this, getResources().getConfiguration());

    setContentView(getLayoutResId());

    // A layout without a view of id toolbar gets no support action bar, and setActivityTitle then
    // has nothing to set.
    Toolbar toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);

      // The up arrow shows for every layout except the two main screens.
      showUp = getLayoutResId() != R.layout.activity_main && getLayoutResId() != R.layout.activity_main_tab;

      if (getSupportActionBar() != null) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(showUp);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The back arrow indicator is swapped only when the up arrow is shown and the theme
        // setting is 1.
        if(showUp && ApiLevel.isApi7() && PrefsUtil.getInt(this, getString(R.string.code_pref_theme), 0) == 1) {
          getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_nav_back);
          Drawable nav = ContextCompat.getDrawable(this, R.drawable.ic_nav_back);
          if(nav != null){
            nav.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
          }
        }
      }
    }

  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    super.onOptionsItemSelected(item);
    switch (item.getItemId()){

      case android.R.id.home:
        // The home item is consumed here. Any other item falls through to the framework result.
        NavUtils.navigateUpFromSameTask(this);
        return(true);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Root status is read again each time focus returns, not only in onCreate.
    if(hasFocus){
      AppState.rooted = RootShell.isRooted();
    }
  }

}
