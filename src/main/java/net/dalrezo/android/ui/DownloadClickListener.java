/*
 * Click handler for the progress dialog's Cancel button that routes the click through the dialog's
 * own cancel path.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class DownloadClickListener implements DialogInterface.OnClickListener
{
  final LevelDownloader downloader;

  DownloadClickListener(LevelDownloader downloader)
  {
    this.downloader = downloader;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.downloader.getGame().logDebug(LevelDownloader.TAG, "OnClickListener");            
    // Cancelling the dialog fires its cancel listener, which LevelDownloader sets to
    // DownloadCancelListener, so the button also stops the download.
    dialog.cancel();
  }

}
