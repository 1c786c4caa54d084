/*
 * Handles startLevel links by either opening a stored level or downloading its data first.
 * handleStartLevelUri parses lid, dh and tk from the query. If a matching level is stored, it
 * opens that level; otherwise it shows a cancelable progress dialog and starts a DownloadTask. The
 * task reports back through onDownloadSucceeded or onDownloadFailed, which dismiss the dialog.
 * pendingLevelId and host carry the request from the start of the download to its callback.
 */
package net.dalrezo.android.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;

import net.dalrezo.levels.FilesLevelList;
import net.dalrezo.levels.Level;
import net.dalrezo.levels.LevelList;

public class LevelDownloader
{
  GameActivity host;
  ProgressDialog progressDialog;
  int pendingLevelId;
  protected DownloadTask downloadTask = null;
  private GameSettings game;  

  public GameSettings getGame()
  {
    return game;
  }
  
  public LevelDownloader(GameSettings game)
  {
    this.game = game;
  }
  
  public static final String TAG = LevelDownloader.class.getSimpleName();

  /**
   * Returns false only when the path is not /startLevel or the query is missing; every other case
   * counts as handled, even when nothing is opened.
   */
  public boolean handleStartLevelUri(GameActivity activity, Uri uri)
  {
    String path = uri.getPath();
    String query = uri.getQuery();
    if (!path.equals("/startLevel") || (query == null))
    {
      return false;
    }

    String[] args = query.split("&");

    int levelId = -1;
    long dataHash = -1;
    long token = -1;
    
    for (String arg : args)
    {
      int eq = arg.indexOf("=");
      // Parameters without '=' and unknown names are ignored. Non-numeric values make parseLong or
      // parseInt throw.
      if (eq >= 0)
      {
        String name = arg.substring(0, eq);
        String value = arg.substring(eq + 1);

        if (name.equals("dh"))
        {
          dataHash = Long.parseLong(value);
        }
        else if (name.equals("tk"))
        {
          token = Long.parseLong(value);
        }
        else if (name.equals("lid"))
        {
          levelId = Integer.parseInt(value);
        }
      }
    }

    this.getGame().logDebug(TAG, "startLevel lid:" + levelId + " dh:" + dataHash + " tk:" + token);
    
    // A missing or non-positive lid stops here without any message.
    if (levelId <= 0)
    {
      return true;
    }
    
    final LevelList levelList = this.getGame().getLevelDatabase().getLevelList();
    final Level storedLevel = levelList.findLevel(levelId);
    final boolean isAvailable = levelList.isAvailable();
    
    if ((!levelList.isSelectable()))
    {
      this.getGame().logDebug(TAG, "not FilesLevelManager");
      return true;
    }
    
    activity.closePauseMenu();
    
    // With dh absent (-1) or equal to the stored best score, no download happens, and the stored
    // level is opened, reloaded first if it is completed.
    if ((storedLevel != null)&&((dataHash == -1)||(storedLevel.getBestScore() == dataHash)))
    {
      this.getGame().logDebug(TAG, "skip downloading");
      if (storedLevel.isCompleted() && levelList.isSelectable())
      {
        // The cast is guarded by isSelectable, checked above.
        FilesLevelList filesLevelList = (FilesLevelList)levelList;
        filesLevelList.reloadLevel(storedLevel);
      }
      
      this.getGame().setCurrentLevelId(levelId);
      activity.selectStage(levelId);
      return true;
    }
    
    activity.restartStage();
    
    if (!isAvailable)
    {
      this.getGame().getLevelDatabase().showMessage("Error", "The selected level doesn't exists.");
      return true;
    }
    
    this.host = activity;
    this.pendingLevelId = levelId;
    
    // Dismisses the dialog from an earlier request so that only one stays on screen.
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
    }
    this.progressDialog = new ProgressDialog(activity);
    this.progressDialog.setTitle("Downloading Data");
    this.progressDialog.setMessage("Please wait...");
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.progressDialog.setCancelable(true);
    this.progressDialog.setCanceledOnTouchOutside(false);
    this.progressDialog.setOnCancelListener(new DownloadCancelListener(this));
    this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DownloadClickListener(this));
    this.progressDialog.show();

    final String url = this.getGame().buildDownloadLevelUrl(levelId, dataHash, token);

    // Any earlier task is cancelled, so its result cannot reach this downloader's callbacks.
    cancelDownload();
    this.downloadTask = new DownloadTask(this);
    downloadTask.execute(url);

    return true;
  }

  final void cancelDownload()
  {
    if (this.downloadTask != null)
    {
      // cancel(false) does not interrupt the running request; only the callback to the downloader
      // is suppressed.
      this.downloadTask.cancel(false);          
      this.downloadTask = null;
    }  
  }

  /**
   * Clears the task reference too, so a later cancelDownload does not touch a finished task.
   */
  private void dismissProgress()
  {
    this.downloadTask = null;
    if (this.progressDialog != null)
    {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  public void onDownloadFailed(String error)
  {
    this.getGame().logDebug(TAG, "onFailureDownload");      
    
    this.dismissProgress();
    
    this.getGame().getLevelDatabase().showMessage("Failed to Download.", "Error details:\n" + error);  
  }

  public void onDownloadSucceeded(byte[] data)
  {
    this.getGame().logDebug(TAG, "onSuccessDownload");      
    
    this.dismissProgress();
    
    // Assumes the level list is a FilesLevelList; handleStartLevelUri starts a download only when
    // the list is selectable.
    FilesLevelList filesLevelList = (FilesLevelList)getGame().getLevelDatabase().getLevelList();

    // The level opens only if storeLevelData accepts the bytes; otherwise the data is reported as
    // broken.
    if (filesLevelList.storeLevelData(pendingLevelId, data))
    {
      this.getGame().setCurrentLevelId(pendingLevelId);
      host.selectStage(pendingLevelId);
    }
    else
    {
      this.getGame().getLevelDatabase().showMessage("Failed to Download.", "Downloaded data is broken.");  
    }        
  }

}
