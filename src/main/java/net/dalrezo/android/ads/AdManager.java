/*
 * Keeps the announcement and ad state for one game. check() reloads the GameState saved in a
 * private cache directory and skips the update while the current time lies between
 * status.timestamp and status.duration; otherwise it starts an AnnounceDownloader thread to
 * refresh that state. Banners are built by AnnounceBannerView from the cached plist and images,
 * sharing decoded images through bitmapCache. Interstitials are requested with the publisher id
 * found in status.values, and showInterstitial wraps the caller's action in DeferredAction so that
 * it still runs whether or not an ad is shown. cancel() raises a flag, guarded by flagLock, that
 * stops the downloader from writing files or status.
 */
package net.dalrezo.android.ads;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.ui.GameActivity;
import net.dalrezo.android.ui.GameOverActivity;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.Utils;

public class AdManager {
	public static final String TAG = AdManager.class.getSimpleName();

	/**
	 * checking is set by the downloader thread while it runs, so check() will not start a second
	 * one. cancelled is read by that thread before each write; both are volatile because they
	 * cross threads.
	 */
	protected volatile boolean checking;
	protected volatile boolean cancelled;

	/**
	 * Maps a versioned file name to its decoded Bitmap; every access locks on the map itself, and
	 * it is emptied after each download and on cancel().
	 */
	protected Map bitmapCache = new HashMap();

	protected boolean firstCheck = true;

	private Object statusLock = new Object();
	private Object flagLock = new Object();

	/**
	 * Persisted to status.dat; timestamp and duration are in seconds, values holds the SetP
	 * properties, entries the popup entry and version the uid of the last popup shown.
	 */
	protected GameState status = new GameState();

	InterstitialAd interstitialAd = null;

	/**
	 * Both times are epoch milliseconds; lastShownTime starts from the stored shown-at time, so
	 * the interstitial interval carries over to a new AdManager.
	 */
	private long lastShownTime = 0;
	private long lastRequestTime = 0;
	private volatile int refreshCount = 1;

	/**
	 * Lists the only property keys AnnounceData keeps from SetP entries; a null key returns false.
	 */
	public static boolean isAdKey(String key) {
		return key != null && (
			   "admobEnable".equals(key)
			|| "adKeywords".equals(key)
			|| "forceOldAdMob".equals(key)
			|| "admobRefreshInterval".equals(key)
			|| "admobBannerAdPublisherId".equals(key)
			|| "admobInterstitialAdPublisherId".equals(key)
			|| "admobInterstitialAdInterval".equals(key)
			|| "admobInterstitialAdContextFlag".equals(key)
			);
	}

	private GameActivity host;

	public GameSettings getAppInfo() {
		return host.getGame();
	}

	public AdManager(GameActivity host) {
		this.host = host;
		checking = false;
		cancelled = false;
		lastShownTime = getAppInfo().getInterstitialShownAt();
	}

	public void check() {
		synchronized (flagLock) {
			// Clears cancelled so that a check after cancel() lets the downloader write again.
			cancelled = false;
		}
		// While a downloader runs, the call does nothing.
		if (!checking) {
			loadStatus();

			if (firstCheck) {
				// do this only once per AdManager
				loadInterstitial();
				firstCheck = false;
			}

			double t = DataUtils.nowSeconds();
			// The window blocks repeat downloads: with timestamp 1000 and duration 1060 (the
			// one-minute lease set at download start), a check at t=1030 is skipped, while a check
			// at t=1070 proceeds.
			if (status.timestamp <= t && t < status.duration) {
				getAppInfo().logDebug(TAG, "AM:skip check");
				return;
			}

			// The new timestamp lives only in memory until the downloader saves status.
			status.timestamp = t;

			AnnounceDownloader downloader = new AnnounceDownloader(this);
			downloader.start();
		}
	}

	public void cancel() {
		synchronized (flagLock) {
			cancelled = true;
		}
		clearBitmapCache();
	}

	protected void clearBitmapCache() {
		synchronized (bitmapCache) {
			bitmapCache.clear();
		}
	}

	protected Object getStatusLock() {
		return statusLock;
	}

	public Object getFlagLock() {
		return flagLock;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public static String getFileName(List fileInfo) {
		return new VersionedFile(fileInfo).key;
	}

	protected File getCacheDir()
	{
		// Each game id gets its own private directory, which getDir creates when it is missing.
		String dirname = "dalrezo_announce_cache_" + getAppInfo().getGameId();
		return getAppInfo().getContext().getDir(dirname, Context.MODE_PRIVATE);
	}

	protected File getStatusFile() {
		return new File(getCacheDir(), "status.dat");
	}

	protected void loadStatus()
	{
		synchronized (statusLock) {
			File statusFile = getStatusFile();
			getAppInfo().logDebug(TAG, "statusFilePath: " + statusFile);
			// A missing file leaves the current status in place; a file that fails to read or
			// deserialize prints the error and also leaves status unchanged, as does a null
			// object.
			if (statusFile.isFile()) {
				try {
					FileInputStream file = new FileInputStream(statusFile);
					try {
						ObjectInputStream in = new ObjectInputStream(file);
						GameState _status = (GameState)in.readObject();
						if (_status != null)
							status = _status;
					}
					finally {
						file.close();
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The object is serialized into memory first, so a serialization failure writes nothing.
	 * Callers hold flagLock around this call.
	 */
	protected void saveStatus()
	{
		File statusFile = getStatusFile();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(status);
			out.close();
			byte[] bytes = buf.toByteArray();
			DataUtils.writeFile(statusFile, bytes);
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getProperty(String key, String defaultValue)
	{
		Map values;
		// The instance monitor is the same one the downloader holds when it replaces status.values
		// and status.entries.
		synchronized (this) {
			values = status.values;
		}
		if (values != null) {
			String v = (String)values.get(key);
			return v == null ? defaultValue : v;
		}
		return defaultValue;
	}

	/**
	 * A missing or non-numeric value yields the default; for example "abc" prints the parse error
	 * and returns defaultValue.
	 */
	public int getIntProperty(String key, int defaultValue)
	{
		String v = getProperty(key, null);
		if (v != null) {
			try {
				return Integer.parseInt(v);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return defaultValue;
	}

	public void attachBanner(GameSettings app, View decorView)
	{
		Context context = app.getContext();
		AnnounceBannerView bannerView = new AnnounceBannerView(context);
		// decorView must be a ViewGroup. The banner takes the container's width and height, and it
		// is added before setup() because setup reads the banner's own layout params.
		ViewGroup container = (ViewGroup)decorView;

		ViewGroup.LayoutParams layout = container.getLayoutParams();
		container.addView(bannerView, new ViewGroup.LayoutParams(layout.width, layout.height));

		bannerView.setup(app, this);
	}

	/**
	 * Looks up the Fi entry by key, turns it into a versioned file name and decodes that file from
	 * dir unless it is already cached. A failed decode is not cached and returns null. The lookup
	 * and the decode run outside the lock, so two threads may both decode the same image, and the
	 * later put replaces the earlier one.
	 */
	protected Bitmap loadBitmap(String key, AnnounceData data, File dir) {
		List fileInfo = (List)data.files.get(key);
		String name = getFileName(fileInfo);
		File imageFile = AnnounceBannerView.resolveFile(dir, name);
		Bitmap bitmap;
		synchronized (bitmapCache) {
			bitmap = (Bitmap)bitmapCache.get(name);
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(imageFile.getPath(), Utils.getDecodeOptions());
			if (bitmap != null) {
				synchronized (bitmapCache) {
					bitmapCache.put(name, bitmap);
				}
			}
		} else {
			getAppInfo().logDebug(TAG, "bmpCache hit:"+name);
		}
		return bitmap;
	}

	public void showInterstitial(Runnable action, int requestType) {
		DeferredAction wrapped = new DeferredAction(this, requestType, action);
		showInterstitialSub(requestType, wrapped);
	}

	private void destroyInterstitial() {
		if (interstitialAd != null) {
			// Detaching the listener keeps callbacks from the discarded ad away from this manager.
			interstitialAd.setAdListener(null);
			interstitialAd = null;
		}
	}

	// may be called from the main thread
	public void loadInterstitial() {
		// Works only when the legacy path is not needed and a publisher id property exists. A
		// loaded ad is kept. A loading ad is waited on for up to three minutes, 180000 ms; after
		// that, or when elapsed is negative, it is discarded and requested again. An idle ad whose
		// unit id differs from the property is replaced. An idle ad with the same id is reloaded
		// in place.
		try {
			getAppInfo().logDebug(TAG, "istAd: requestInterstitialAd " + describeInterstitial());
			if (!getAppInfo().needsLegacyPath()) {
				String publisherId;
				synchronized (this) {
					publisherId = getProperty("admobInterstitialAdPublisherId", null);
					if (publisherId == null)
						return;
				}
				if (interstitialAd != null) {
					if (interstitialAd.isLoaded())
						// use it as ever
						return;
					else if (interstitialAd.isLoading()) {
						long elapsed = now() - lastRequestTime;
						if (0 <= elapsed && elapsed < 3 * 60 * 1000)
							// wait for completion/fail
							return;
						else {
							getAppInfo().logDebug(TAG, "istAd: request timeout " + describeInterstitial());
							destroyInterstitial();
						}
					} else if (!interstitialAd.getAdUnitId().equals(publisherId))
						destroyInterstitial();
				}
				if (interstitialAd == null) {
					interstitialAd = new InterstitialAd(host);
					interstitialAd.setAdUnitId(publisherId);
				}

				// The listener is bound to this particular ad instance.
				InterstitialAd ad = interstitialAd;
				interstitialAd.setAdListener(new InterstitialAdListener(this, ad));

				AdRequest.Builder requestBuilder = new AdRequest.Builder();

				if (getAppInfo().isDebuggable()) {
					GameOverActivity.addTestDevices(requestBuilder);
				}

				// The time is recorded before loadAd, so the three-minute timeout counts from the
				// request.
				lastRequestTime = now();

				ad.loadAd(requestBuilder.build());

				getAppInfo().logDebug(TAG, "istAd: after loadAd " + describeInterstitial());
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Debuggable builds rethrow the failure; other builds only print it.
			if (getAppInfo().isDebuggable()) {
				throw e;
			}
		}
	}

	final String describeInterstitial() {
		return interstitialAd != null ? (
			"istAd(loaded=" + interstitialAd.isLoaded()
			+ ", loading=" + interstitialAd.isLoading() + ")") : "null";
	}

	/**
	 * The action runs at once when no ad is loaded, when the save data is ad-free, when the
	 * context flag has no bit for requestType (the default flag 0 never shows an ad), or when the
	 * interval has not passed. For example, with flag 3 and requestType 2, 3&2=2, so the check
	 * continues; with interval "60" and the last show 30000 ms ago, 30000 < 60000 and the ad is
	 * skipped.
	 */
	private void showInterstitialSub(int requestType, Runnable action) {
		try {
			getAppInfo().logDebug(TAG, "istAd: showInterstitialAdSub " + describeInterstitial());
			if (interstitialAd != null && interstitialAd.isLoaded()) {
				if (getAppInfo().getLevelDatabase().getSaveData().isAdFree()) {
					action.run();
				} else {
					synchronized (this) {
						int flagbits = getIntProperty("admobInterstitialAdContextFlag", 0);
						if ((flagbits & requestType) == 0) {
							action.run();
							return;
						}
						int interval = getIntProperty("admobInterstitialAdInterval", 0);
						long elapsed = now() - lastShownTime;
						if (0 <= elapsed && elapsed < interval * 1000L) {
							getAppInfo().logDebug(TAG, "istAd: wait interval " + describeInterstitial());
							action.run();
							return;
						}
					}
					// The show time is marked before show(), so the interval starts now and is
					// stored through setInterstitialShownAt.
					markInterstitialShown();
					// The load listener is replaced, and the action is handed to AdClosedListener
					// instead of running here.
					interstitialAd.setAdListener(new AdClosedListener(this, action));
					interstitialAd.show();
					getAppInfo().logDebug(TAG, "istAd: after show " + describeInterstitial());
				}
			} else {
				action.run();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (getAppInfo().isDebuggable())
				throw e;
			// On release builds a failure still runs the action, so the caller's flow continues.
			action.run();
		}
	}

	/**
	 * for(;;) serves only as a block left by break, so at most one popup is shown. A uid of 0, or
	 * one equal to status.version, means there is nothing new. An expiry in seconds greater than 0
	 * and already past skips the popup. A missing button list also skips it.
	 */
	final void showPopupAd() {
		try {
			getAppInfo().logDebug(TAG, "showPopupAdSub");

			List popup;
			synchronized (this) {
				popup = status.entries;
			}
			if (popup != null)
			{
				for (;;)
				{
					int uid = DataUtils.getInt(popup, 2);
					if (uid == 0 || uid == status.version)
						break;
					int date = DataUtils.getInt(popup, 3);
					if (date > 0 && DataUtils.nowSeconds() > date)
						break;

					String title = DataUtils.getString(popup, 4);
					String message = DataUtils.getString(popup, 5);
					List buttons = DataUtils.getList(popup, 6);
					if (buttons == null)
						break;
					getAppInfo().logDebug(TAG, "show popupAd");
					// The uid is recorded and saved before the dialog is built, so the same popup
					// is not offered again even if building the dialog fails.
					status.version = uid;
					synchronized (getFlagLock()) {
						saveStatus();
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(getAppInfo().getContext());

					if (title != null && title.length() > 0) {
						builder.setTitle(title);
					}
					if (message != null && message.length() > 0) {
						builder.setMessage(message);
					}
					// Buttons map by position: the first is positive; the second is negative when
					// there are exactly two and neutral otherwise; the third is negative; any
					// further buttons are only logged. With three buttons the result is positive,
					// neutral, negative.
					for (int i = 0; i < buttons.size(); i++) {
						List item = DataUtils.getList(buttons, i);
						if (item != null) {
							String text = DataUtils.getString(item, 0);
							if (text == null)
								text = "";
							// A button with no action id gets no listener, so a tap only dismisses
							// the dialog.
							DialogButtonListener callback = null;
							String actionId = DataUtils.getString(item, 1);
							if (actionId != null && actionId.length() > 0) {
								callback = new DialogButtonListener(this, actionId);
							}
							switch (i) {
								case 0:
									builder.setPositiveButton(text, callback);
									break;
								case 1:
									if (buttons.size() == 2)
										builder.setNegativeButton(text, callback);
									else
										builder.setNeutralButton(text, callback);
									break;
								case 2:
									builder.setNegativeButton(text, callback);
									break;
								default:
									getAppInfo().logDebug(TAG, "too many buttons in popup: " + text);
							}
						}
					}
					Utils.showDialog(builder.create());
					break;
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			if (getAppInfo().isDebuggable())
				throw e;
		}
	}

	public int getRefreshCount() {
		return refreshCount;
	}

	public void incrementRefreshCount() {
		refreshCount += 1;
	}

	/**
	 * Stores the shown time both here and in GameSettings, so it survives into the next AdManager.
	 */
	final void markInterstitialShown() {
		lastShownTime = now();
		getAppInfo().setInterstitialShownAt(lastShownTime);
	}

	private long now() {
		return new Date().getTime();
	}
}
