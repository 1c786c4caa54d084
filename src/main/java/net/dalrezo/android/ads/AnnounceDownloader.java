/*
 * A background thread started by check() that refreshes the announcement cache. It fetches the
 * plist, parses it, publishes its properties and popup to status, downloads each listed file into
 * the cache directory after checking its CRC32, then writes the plist and deletes stale files.
 * status.duration acts as a lease: it is set to now plus 60 s before the fetch so that other
 * checks skip, then to now plus checkInterval after parsing, then to now plus refreshInterval once
 * the plist is saved. Every write rechecks cancelled under flagLock, and any failure stops the
 * update early.
 */
package net.dalrezo.android.ads;

import android.app.Activity;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.Utils;
import net.dalrezo.text.PlistParser;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AnnounceDownloader
extends Thread
{
	final AdManager manager;

	AnnounceDownloader(AdManager manager) {
		this.manager = manager;
	}

	public static final String TAG = AnnounceDownloader.class.getSimpleName();

	@Override
	public void run() {
		// checking stays true for the whole run and is cleared in finally, even after a failure.
		manager.checking = true;
		manager.getAppInfo().logDebug(TAG, "AM:start");
		try {
			downloadAnnounce();
			// Status is saved when downloadAnnounce returns normally, including its early returns,
			// and keeps whichever duration was set last; if it throws, only the one-minute lease
			// saved earlier remains.
			saveStatus();
			manager.clearBitmapCache();
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
		finally {
			manager.getAppInfo().logDebug(TAG, "AM:end");
			manager.checking = false;
		}
	}

	private void saveStatus() {
		// Checking cancelled and saving under flagLock keeps cancel() from slipping in between the
		// two steps.
		synchronized (manager.getFlagLock()) {
			if (! manager.isCancelled())
				manager.saveStatus();
		}
	}

	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Returns the body only for status 200 when its length equals the declared Content-Length, or
	 * when no length is declared (-1); a declared 1000 bytes with 998 read returns null. r, when
	 * given, receives the response. An IOException aborts the request and returns null.
	 */
	static byte[] download(HttpClient client, URI fileURL, HttpResponse[] r)
	{
		HttpGet httpGet = new HttpGet(fileURL);
		try {
			HttpResponse response = client.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				byte[] body = DataUtils.readAll(content);
				long expected = entity.getContentLength();
				if (expected < 0 || body.length == expected) {
					if (r != null && r.length >= 1)
						r[0] = response;
					return body;
				}
			}
			return null;
		} catch(IOException e)
		{
			e.printStackTrace();
			httpGet.abort();
			return null;
		}
	}

	private void downloadAnnounce() throws Exception
	{
		HttpParams params = new BasicHttpParams();
		// Connecting and reading each time out after 30000 ms.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		DefaultHttpClient client = new DefaultHttpClient(params);
		try {
			GameSettings app = manager.getAppInfo();
			URI plistURL = new URI(app.buildAnnounceUrl());

			app.logDebug(TAG, "plistURL:"+plistURL);

			// timeout 1min
			manager.status.duration = DataUtils.nowSeconds() + 1*60;
			saveStatus();
			byte[] plistData = download(client, plistURL, null);
			if (plistData == null) {
				app.logDebug(TAG, "AM:plist download err");
				return;
			}

			InputStream in = new ByteArrayInputStream(plistData);
			PlistParser parser = new PlistParser(in);
			List plist = (List)parser.parse();
			AnnounceData data = new AnnounceData(app);
			if (! data.parse(plist)) {
				app.logDebug(TAG, "AM:announce parse failure");
				return;
			}

			// Because this is set before the files download, a failed file download leaves the
			// next check due after checkInterval.
			manager.status.duration = DataUtils.nowSeconds() + data.checkInterval;

			// Locking on the manager matches getProperty, so readers see values and entries
			// replaced together.
			synchronized (manager) {
				manager.status.values = data.properties;
				manager.status.entries = data.popup;
			}

			File dir = manager.getCacheDir();

			Set fileNames = new HashSet();

			// The default "./" resolves to the directory that holds the plist.
			URI baseURL = plistURL.resolve(new URI(data.baseUrl));
			// Any failure, whether a key outside the directory, a download error or a checksum
			// mismatch, ends the update before the plist is written, so the banner keeps the
			// previous plist. Files that already exist are not downloaded again.
			for (Object item0 : data.files.values()) {
				if (manager.isCancelled())
					return;
				List item = (List)item0;
				VersionedFile file = new VersionedFile(item);
				File targetFile = new File(dir, file.key);
				if (!isInsideDir(dir, targetFile)) {
					app.logDebug(TAG, "AM:invalid file key:"+file.key);
					return;
				}
				fileNames.add(file.key);
				if (targetFile.exists()) {
					app.logDebug(TAG, "AM:cache hit:"+targetFile);
					continue;
				}
				URI imageURL = baseURL.resolve(file.name);
				byte[] fileData = download(client, imageURL, null);
				if (fileData == null) {
					app.logDebug(TAG, "AM:can't download:"+imageURL);
					return;
				}

				long crc32 = Utils.crc32Bytes(fileData);
				if (crc32 != file.revision) {
					app.logDebug(TAG, "AM:checksum mismatch "+file.name+" "+crc32);
					return;
				}

				// cancelled is checked again under the lock, just before the write.
				synchronized (manager.getFlagLock()) {
					if (manager.isCancelled())
						return;
					DataUtils.writeFile(targetFile, fileData);
					app.logDebug(TAG, "AM:save to "+targetFile);
				}
			}

			// Holding statusLock keeps the banner from reading the plist while it is replaced and
			// while old files are deleted.
			synchronized (manager.getStatusLock()) {
				File plistFile = new File(dir, "announce.plist");
				fileNames.add("announce.plist");
				synchronized (manager.getFlagLock()) {
					if (manager.isCancelled())
						return;
					DataUtils.writeFile(plistFile, plistData);
					manager.status.duration = DataUtils.nowSeconds() + data.refreshInterval;
					app.logDebug(TAG, "AM:save announce");
				}
				manager.incrementRefreshCount();
				{
					// Files to keep are dotfiles, the files named in this plist, announce.plist
					// and status.dat; any other plain file is deleted.
					fileNames.add("status.dat");

					for (File file : dir.listFiles()) {
						String name = file.getName();
						if (name.startsWith(".")
							|| fileNames.contains(name)
						)
							continue;
						else if (file.isFile()) {
							app.logDebug(TAG, "AM:delete "+file);
							file.delete();
						}
					}
				}
			}

			// The interstitial request is posted only when properties exist and the context is an
			// Activity that can run code on its UI thread.
			if (manager.status.values != null) {
				Context ctx = manager.getAppInfo().getContext();
				if (ctx instanceof Activity) {
					Activity dst = (Activity)ctx;
					dst.runOnUiThread(new AnnounceDownloadCallback(this));
				}
			}
		}
		finally {
			// Shutting down the connection manager frees its connections on every path.
			client.getConnectionManager().shutdown();
		}
	}
}
