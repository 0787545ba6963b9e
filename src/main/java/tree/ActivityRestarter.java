/*
 * Restarts each tracked screen that currently holds an activity, doing the work on the main
 * thread. When ApiLevel.isAboveApi10() holds, each held activity is recreated in place. Otherwise
 * the main activity and one leading screen are finished and relaunched through fresh intents. The
 * four holders are fetched once in the constructor, and AppState.skipRestart exempts only the main
 * activity.
 */
package tree;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class ActivityRestarter {

  public final MainActivityHolder mainHolder;
  public final ActivityState toolbarScreenHolder;
  public final ActivityHolder settingScreenHolder;
  public final ActivityGuard securityHolder;

  /**
   * Holders are captured once here; if ActivityHolder.clear() later replaces the shared instance,
   * settingScreenHolder still points at the old one.
   */
  public ActivityRestarter(){
    mainHolder = MainActivityHolder.getInstance();
    toolbarScreenHolder = ActivityState.getInstance();
    settingScreenHolder = ActivityHolder.getInstance();
    securityHolder = ActivityGuard.getInstance();
  }

  @SuppressLint("NewApi")
  public void restartActivities(Context context){
    // Posting to the main looper lets callers on any thread trigger recreate(), finish() and
    // startActivity(), which then run on the UI thread.
    new Handler(Looper.getMainLooper()).post(() -> {
      if(ApiLevel.isAboveApi10()){
        if(mainHolder.activity != null && !AppState.skipRestart){
          mainHolder.activity.recreate();
        }
        if(toolbarScreenHolder.activity != null){
          toolbarScreenHolder.activity.recreate();
        }
        if(settingScreenHolder.activity != null){
          settingScreenHolder.activity.recreate();
        }
        if(securityHolder.activity != null){
          securityHolder.activity.recreate();
        }
      }else{
        // Only one of the other three activities restarts. Later checks win, so the security
        // screen beats a setting screen, which beats a toolbar screen.
        Activity leading = null;
        if(mainHolder.activity != null && !AppState.skipRestart){
          Intent intent = new Intent(context, mainHolder.activity.getClass());
          // Zero transitions around finish() and the NO_ANIMATION flag keep the
          // finish-and-relaunch from animating.
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          mainHolder.activity.overridePendingTransition(0,0);
          mainHolder.activity.finish();
          mainHolder.activity.overridePendingTransition(0,0);
          mainHolder.activity.startActivity(intent);
        }
        if(toolbarScreenHolder.activity != null){
          leading = toolbarScreenHolder.activity;
        }
        if(settingScreenHolder.activity != null){
          leading = settingScreenHolder.activity;
        }
        if(securityHolder.activity != null){
          leading = securityHolder.activity;
        }
        if(leading != null){
          Intent intent = new Intent(context, leading.getClass());
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          leading.overridePendingTransition(0,0);
          leading.finish();
          leading.overridePendingTransition(0,0);
          // Unlike the main branch, this start goes through the passed context, which NEW_TASK
          // allows even when that context is not an activity.
          context.startActivity(intent);
        }
      }
    });
  }

}
