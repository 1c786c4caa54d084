/*
 * Dialog cancel handler that logs the event and stops the owning downloader's running download.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener
{
  final LevelDownloader downloader;

  DownloadCancelListener(LevelDownloader downloader)
  {
    this.downloader = downloader;
  }

  public void onCancel(DialogInterface dialog)
  {
    this.downloader.getGame().logDebug(LevelDownloader.TAG, "onCancel");
    // Clears the downloader's task reference, so a result that arrives later has no task to report
    // to.
    downloader.cancelDownload();
  }


}
