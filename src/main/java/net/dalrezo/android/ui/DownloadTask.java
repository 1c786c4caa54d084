/*
 * Background HTTP GET that downloads one URL and hands the result back to a LevelDownloader on the
 * UI thread. doInBackground runs fetchData, which returns a byte array on success and an error
 * string otherwise. onPostExecute tells the two apart by type and calls onDownloadSucceeded or
 * onDownloadFailed.
 */
package net.dalrezo.android.ui;

import android.os.AsyncTask;

import net.dalrezo.android.ads.DataUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask extends AsyncTask<String, Void, Object>
{
  /**
   * Returns either the body bytes or a String that describes the failure; the caller depends on
   * exactly these two types.
   */
  protected Object fetchData(String... params)
  {  
    String url = params[0];

    Object result = null;
    
    HttpParams httpParams = new BasicHttpParams();
    // Connect and read timeouts are each 30 seconds, so a stalled server fails with an exception
    // string instead of hanging.
    HttpConnectionParams.setConnectionTimeout(httpParams, 30 * 1000 /*msec*/);
    HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000 /*msec*/);
    
    HttpClient httpClient = new DefaultHttpClient(httpParams);
    HttpGet get = new HttpGet(url);
    
    try 
    {
      HttpResponse response = httpClient.execute(get);
      int statusCode = response.getStatusLine().getStatusCode();
      
      if (statusCode == HttpStatus.SC_OK)
      {
        HttpEntity entity = response.getEntity();
        final byte[] data = DataUtils.readAll(entity.getContent());
        result = data;
          
        long contentLength = entity.getContentLength();
    
        // A content length of -1 means unknown, and the check is skipped. A known length that
        // differs from the bytes read turns the result into an error string.
        if ((contentLength >= 0)&&(data.length != contentLength))
        {
          result = "Invalid content length:" + data.length;
        }        
      }
      else
      {
        // For a non-200 reply, a server-supplied Error-Dialog-Message header is preferred over the
        // bare status code.
        Header header = response.getFirstHeader("Error-Dialog-Message");
        result = (header != null) ?  header.getValue() : "statusCode=" + statusCode;
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      // Aborting the request releases its connection before the finally block shuts the manager
      // down.
      get.abort();
      result = e.toString();
    }
    finally
    {
      // Each call builds its own client, so the client is shut down on every path.
      httpClient.getConnectionManager().shutdown();
    }
    
    return result;
  }

  protected DownloadTask(LevelDownloader downloader)
  {
    super();
    this.downloader = downloader;
  }

  final LevelDownloader downloader;

  @Override
  protected Object doInBackground(String... params) 
  {
    return fetchData(params);
  }

  @Override
  protected void onPostExecute(Object data)
  {
    super.onPostExecute(data);

    try
    {
      // Only a byte array counts as success; any other value, including null, is reported as a
      // failure text.
      if (data instanceof byte[])
      {
        this.downloader.onDownloadSucceeded((byte[])data);
      }
      else
      {
        this.downloader.onDownloadFailed("" + data);
      }
      
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  protected void onCancelled()
  {
    super.onCancelled();
    this.downloader.getGame().logDebug(LevelDownloader.TAG, "onCancelled");            
  }
}
