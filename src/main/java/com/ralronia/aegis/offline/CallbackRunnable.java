/*
 * Delivers a finished query's status list to its QueryResultListener, so a Handler can run the
 * callback on the thread that asked.
 */
package com.ralronia.aegis.offline;

import java.util.ArrayList;

public final class CallbackRunnable implements Runnable {
  public final VdoDownloadManager.QueryResultListener listener;
  public final ArrayList<DownloadStatus> results;

  public CallbackRunnable(VdoDownloadManager.QueryResultListener listener, ArrayList<DownloadStatus> results) {
    this.listener = listener;
    this.results = results;
  }
  @Override
  public final void run() {
    listener.onQueryResult(results);
  }
}
