package com.github.bellatix.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * An AsyncTask bound to a context. The work goes into run; its result reaches onSuccess, or the
 * exception it threw reaches onError, on the main thread and with the connected context.
 */
public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
    extends AsyncTask<ParameterT, ProgressT, ReturnT> {

  private ContextT context;
  private Exception error;

  public void connect(ContextT context) {
    this.context = context;
  }

  public ContextT getContext() {
    return context;
  }

  public boolean isRunning() {
    return getStatus() == Status.RUNNING;
  }

  protected abstract ReturnT run(ParameterT... params) throws Exception;

  @Override
  protected final ReturnT doInBackground(ParameterT... params) {
    try {
      return run(params);
    } catch (Exception e) {
      error = e;
      return null;
    }
  }

  @Override
  protected final void onProgressUpdate(ProgressT... values) {
    onProgress(context, values);
  }

  @Override
  protected final void onPostExecute(ReturnT result) {
    if (error != null) {
      onError(context, error);
    } else {
      onSuccess(context, result);
    }
  }

  protected void onProgress(ContextT context, ProgressT... values) {
  }

  protected void onSuccess(ContextT context, ReturnT result) {
  }

  protected void onError(ContextT context, Exception error) {
  }
}
