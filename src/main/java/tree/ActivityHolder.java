/*
 * Keeps one lazily created, process-wide holder of an Activity reference; clone() always throws,
 * and clear() drops both the reference and the shared instance so that getInstance() rebuilds it.
 */
package tree;

import android.app.Activity;

public class ActivityHolder {

  public static ActivityHolder instance;
  public Activity activity;

  public static synchronized ActivityHolder getInstance(){
    if(instance == null){
      instance = new ActivityHolder();
    }
    return(instance);
  }
  @Override
  public Object clone() throws CloneNotSupportedException{
    super.clone();
    throw(new CloneNotSupportedException());
  }
  public void clear(){
    instance = null;
    activity = null;
  }

}
