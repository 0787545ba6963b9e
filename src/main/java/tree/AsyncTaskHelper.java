/*
 * Starts AsyncTasks with an executor chosen by API level, and logs any exception the start raises
 * instead of throwing it, such as one from starting the same task twice.
 */
package tree;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

public abstract class AsyncTaskHelper<A, B, C> extends AsyncTask<A, B, C> {

  public static final String TAG = ClassNames.getSimpleClassName(AsyncTaskHelper.class);

  @SafeVarargs
  @SuppressWarnings("varargs")
  @SuppressLint("NewApi")
  public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params){
    try {
      if(ApiLevel.isAboveApi10()){
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, params);
      }else{
        task.execute(params);
      }
    }catch (Exception e){
      TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
    }
  }

  /**
   * Queues the task on the serial executor; when isAboveApi10() is false this does nothing, so the
   * task never runs.
   */
  @SafeVarargs
  @SuppressWarnings("varargs")
  @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void executeSerially(T task, P... params){
    try {
      if(ApiLevel.isAboveApi10()){
        task.executeOnExecutor(SERIAL_EXECUTOR, params);
      }
    }catch (Exception e){
      TextHelper.appendErrorAndLog(new StringBuilder(), "Exception: ", e, TAG);
    }
  }

}
