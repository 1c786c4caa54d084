/*
 * Holds the game's runtime settings: values kept in a PreferenceStore, plus device facts (SDK
 * level, display size, storage writability) and a persistent 16-byte identifier. migrateSettings
 * compares stored version numbers with current ones and drops stale keys. resetDefaultSettings
 * installs default values. loadSettings reads every key into a field, clamping each to its range;
 * the getters return those fields, so they reflect the last load. Subclasses supply the game's
 * identity (game id, device id, server URL, package name, level database). Those values, together
 * with the identifier, feed the CRC-checked announce, jump, score and download URLs.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import net.dalrezo.android.ads.AdUnit;
import net.dalrezo.levels.GameContext;
import net.dalrezo.levels.Level;
import net.dalrezo.levels.LevelList;
import net.dalrezo.levels.SecureInt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public abstract class GameSettings {

	public static final String TAG = GameSettings.class.getSimpleName();

	// 設定値
	private PreferenceStore settings = new PreferenceStore(this);

	private Context context;
	private int sdkVersion;
	private int appBaseVersion = 0;
	private int appVersion = 0;
	private int osVersion = 0;
	/**
	 * Null until loadOrCreateArid runs from loadSettings; after that it always holds 16 bytes.
	 */
	private byte[] arid = null;

	/**
	 * Clamped to -1..1000 on load; its default depends on the draw API and platform variant chosen
	 * in resetDefaultSettings.
	 */
	private int waitAfterRender = 0;
	private int timerApi;
	private boolean soundEffectEnabled;
	private boolean musicEnabled;
	private int soundApi;
	private int accelerometerSamplingDelay;
	private float accelerometerNeutralX;
	private float accelerometerNeutralY;
	private float accelerometerNeutralZ;
	private float accelerometerLpf;

	/**
	 * Never assigned in this class; subclasses may change it.
	 */
	protected boolean defaultEnabled = true;
	private int currentLevelId;
	/**
	 * Caches the Level for currentLevelId; setCurrentLevelId clears it whenever the id changes.
	 */
	private Level levelCache = null;
	private int screenZoomType = 0;
	private int screenOrientationMode;

	// やや隠し設定
	private boolean soundOnUiThread = false;
	/**
	 * Draw-API preference recorded at the last migration; a mismatch with getDrawApiPreference
	 * triggers a reset of draw-related keys.
	 */
	private int loadedPreferDrawApi;
	/**
	 * loadSettings overwrites this with the stored value clamped to 0..1; value 1 makes the timer
	 * API report as none and makes the fixed-size flag apply.
	 */
	private int drawApi = 1; // default GL
	private boolean surfaceViewFixedSizeGl = false;

	/**
	 * loadSettings sets this to true and clears it only when a temporary-file probe succeeds.
	 */
	private boolean storageReadOnly = false;

	// 端末の画面機能から決めた向きの上書き値
	Boolean orientationOverride = null;
	
	/**
	 * Computed once in the constructor and never updated.
	 */
	private boolean legacyDevice = false;

	/**
	 * Ranges 1..3 after load; a stored 0 means it is computed from the display.
	 */
	private int contentsScaleIndex = 0;
	private boolean useBitmapCacheForTexture = true;

	/**
	 * Values are CachedBitmap entries; disposeBitmapCache recycles their bitmaps and empties the
	 * map.
	 */
	private Map bitmapCache = new HashMap();
	private LevelDownloader deepLinkHandler = new LevelDownloader(this);


	public GameSettings(Context context) {
		this.context = context;
        try {
			// Reads SDK_INT by reflection rather than by a direct field reference; any failure is
			// treated as CUPCAKE.
			Field field = Build.VERSION.class.getField("SDK_INT");
			sdkVersion = (Integer)field.get(null);
		} catch (Exception ex) {
			sdkVersion = Build.VERSION_CODES.CUPCAKE;
		}

		// With the base getPlatformVariant, which returns 0, only the SDK test can set this flag;
		// a subclass override can bring in the model test.
		legacyDevice = (Build.MODEL.startsWith("T-Mobile G1") && getPlatformVariant() != 0) ||
			 		   getSdkVersion() <= Build.VERSION_CODES.CUPCAKE;
	}

	// Levelデータベースの参照．
	public abstract GameContext getLevelDatabase();
	public abstract ValueMapper getResourceMapper();
	public abstract int getGameId();
	public abstract String getDeviceId();
	public abstract String getAppKey();
	public abstract String getServerUrl();
	public abstract int getSpriteCount();
	public abstract String getPackageName();
	public abstract boolean isSupportedTablet();
	public abstract String getAppName();

	public abstract int getPreferencesResId();
	public abstract int getMusicCount();

	public final PreferenceStore getSettings() {
		return settings;
	}

	public void reloadSettings() {
		// Delegates entirely to the store; the cached fields here change only on the next
		// loadSettings.
		settings.resetPreferences();
	}

	public int getWaitAfterRender() {
		return waitAfterRender;
	}

	public int getTimerApiOrNone() {
		// Returns -1 on the GL path, so callers see no timer API there; for example, drawApi 0
		// with timerApi 1 returns 1.
		return drawApi == 1 ? -1 : timerApi;
	}

	public boolean isSoundEffectEnabled() {
		return soundEffectEnabled;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public int getSoundApi() {
		return soundApi;
	}

	public int getAccelerometerSamplingDelay() {
		return accelerometerSamplingDelay;
	}

	public String getAccelerometerNeutralXKey() {
		// Neutral values are stored per default orientation; with the base isLandscapeDefault this
		// always gives "accelerometer_neutral_x_P".
		return "accelerometer_neutral_x_" + (isLandscapeDefault() ? "L" : "P");
	}

	public float getAccelerometerNeutralX() {
		return accelerometerNeutralX;
	}

	public String getAccelerometerNeutralYKey() {
		return "accelerometer_neutral_y_" + (isLandscapeDefault() ? "L" : "P");
	}

	public float getAccelerometerNeutralY() {
		return accelerometerNeutralY;
	}

	public String getAccelerometerNeutralZKey() {
		return "accelerometer_neutral_z_" + (isLandscapeDefault() ? "L" : "P");
	}

	public float getAccelerometerNeutralZ() {
		return accelerometerNeutralZ;
	}

	// 端末種別2では約30度傾けた姿勢を基準とする
	public double getNeutralAngle() {
		return getPlatformVariant() == 2 ? 0.5237733085234983 : 0;
	}

	/**
	 * Returns the gravity vector at rest, used as the fallback neutral values in loadSettings.
	 * Angle 0 gives (0, 0, -1); a nonzero angle a gives (0, -sin a, -cos a), a tilt about the x
	 * axis.
	 */
	public float[] getNeutralVector() {
		double neutralAngle = getNeutralAngle();
		return neutralAngle != 0 ?
				new float[] { 0, (float)-Math.sin(neutralAngle), (float)-Math.cos(neutralAngle) } :
				new float[] { 0, 0, -1 };
	}

	public float getAccelerometerLpf() {
		return accelerometerLpf;
	}

	public boolean isDefaultEnabled() {
		return defaultEnabled;
	}

	public int getCurrentLevelId() {
		return currentLevelId;
	}

	public void setCurrentLevelId(int currentLevelId) {
		// Writes and commits only on a real change; clearing levelCache makes the next getLevel
		// look the level up again.
		if (this.currentLevelId != currentLevelId) {
			this.currentLevelId = currentLevelId;
			levelCache = null;
			getSettings().setStringAndCommit("current_level_id", Integer.toString(currentLevelId));
		}
	}

	public Level getLevel() {
		// If findLevel returns null, the cache stays null and the lookup is repeated on every
		// call.
		if (levelCache == null) {
			levelCache = getLevelDatabase().getLevelList().findLevel(currentLevelId);
		}
		return levelCache;
	}

	public int getScreenZoomType() {
		return screenZoomType;
	}

	public int getScreenOrientationMode() {
		return screenOrientationMode;
	}

	public boolean isSoundOnUiThread() {
		return soundOnUiThread;
	}

	public int getDrawApi() {
		return drawApi;
	}

	public boolean isSurfaceViewFixedSizeGl() {
		// Outside the GL path the fixed-size flag is always reported as true, whatever is stored.
		return getDrawApi() == 1 ? surfaceViewFixedSizeGl : true;
	}

	public long getInterstitialShownAt() {
		// Stored as a string and read back as a long; 0 means no interstitial has been recorded.
		return getSettings().getLong("am_interstitial_ad_shown_at", 0);
	}

	public void setInterstitialShownAt(long time) {
		getSettings().setStringAndCommit("am_interstitial_ad_shown_at", Long.toString(time));
	}

	public void logDebug(String tag, String message) {
		if (isDebuggable()) {
			Log.d(tag, message);
		}
	}

	public int getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Returns null when the package is not found; the exception is only printed.
	 */
	public ApplicationInfo getApplicationInfo(int flags) {
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(
			        context.getPackageName(), flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return applicationInfo;
	}

	/**
	 * Filled on the first isDebuggable call and reused afterwards.
	 */
	protected Boolean debuggableCache = null;
	public final boolean isDebuggable() {
		if (debuggableCache == null) {
			ApplicationInfo ai = getApplicationInfo(0);
			// FLAG_DEBUGGABLE is set from the manifest's debuggable attribute.
			debuggableCache = (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? true : false;
		}
		return debuggableCache;
	}

	protected void removeLegacySettings() {
		// Removing these keys lets their defaults from resetDefaultSettings apply again.
		PreferenceStore settings = getSettings();
		settings.remove("sound_api");
		settings.remove("timer_api");
		settings.remove("wait_after_render");
		settings.remove("accelerometer_sampling_delay");
		settings.remove("accelerometer_lpf");
	}

	public void migrateSettings() {
		PreferenceStore settings = getSettings();
		// The field keeps the previously stored value, so the checks below see the old version; a
		// fresh install reads 0 and runs every removal, which only touches keys that may not
		// exist.
		appBaseVersion = settings.getInt("app_base_version", 0);
		if (appBaseVersion != 20) {
			settings.setString("app_base_version", Integer.toString(20));
		}

		appVersion = settings.getInt("app_version", 0);
		int versionCode = getPackageInfo().versionCode;
		if (appVersion != versionCode) {
			settings.setString("app_version", Integer.toString(versionCode));
		}

		osVersion = settings.getInt("os_version", 0);
		if (osVersion != sdkVersion) {
			settings.setString("os_version", Integer.toString(sdkVersion));
		}

		// 古いバージョンからの設定情報移行処理
		if (getAppBaseVersion() < 2) {
			settings.remove("sound_effect_enable");
		}
		if (getAppBaseVersion() < 3) {
			settings.remove("screen_zoom_type");
		}
		if (getAppBaseVersion() < 4) {
			removeLegacySettings();
		}
		// Crossing from a CUPCAKE-or-older OS to a newer one drops the sound keys, so their
		// SDK-dependent defaults are derived again.
		if (osVersion <= Build.VERSION_CODES.CUPCAKE && sdkVersion > Build.VERSION_CODES.CUPCAKE) {
			settings.remove("sound_effect_enable");
			settings.remove("sound_api");
			settings.remove("music_enable");
		}
		// Example: stored base version 4 with wait_after_render 2 on variant 0 removes the key.
		if (getAppBaseVersion() < 5 && settings.getInt("wait_after_render", 0) == 2 && getPlatformVariant() == 0) {
			settings.remove("wait_after_render");
		}
		if (getAppBaseVersion() < 6) {
			settings.remove("timer_api");
		}
		if (getSdkVersion() <= Build.VERSION_CODES.DONUT && getAppBaseVersion() < 8) {
			settings.remove("timer_api");
		}
		if (getAppBaseVersion() < 13 && getDrawApiPreference() == 0) {
			settings.remove("wait_after_render");
		}

		loadedPreferDrawApi = settings.getInt("loaded_prefer_draw_api", 0);
		// On first run the stored 0 differs from the base preference 1, so the draw keys are
		// reset; later, only a change of preference resets them.
		if (loadedPreferDrawApi != getDrawApiPreference()) {
			settings.setString("loaded_prefer_draw_api", Integer.toString(getDrawApiPreference()));
			settings.remove("draw_api");
			settings.remove("contents_scale_index");
			settings.remove("wait_after_render");
		}
	}

	public void resetDefaultSettings() {
		PreferenceStore settings = getSettings();
		// Legacy devices start with sound effects and music off.
		settings.putDefaultBoolean("sound_effect_enable", !isLegacyDevice());
		settings.putDefaultBoolean("music_enable", !isLegacyDevice());
		// Only the X neutral key gets a default here; Y and Z fall back to the neutral vector in
		// loadSettings.
		settings.putDefaultString(getAccelerometerNeutralXKey(), "0");
		settings.putDefaultString("current_level_id", Integer.toString(0));
		settings.putDefaultString("screen_zoom_type", Integer.toString(1));
		settings.putDefaultString("sound_api", Integer.toString(getSdkVersion() <= Build.VERSION_CODES.CUPCAKE ? 1 : 0));
		settings.putDefaultString("timer_api", Integer.toString(getSdkVersion() <= Build.VERSION_CODES.DONUT ? 0 : 1));
		settings.putDefaultString("accelerometer_sampling_delay", Integer.toString(1));
		settings.putDefaultString("accelerometer_lpf", "-10");
		settings.putDefaultString("screen_orientation_mode", "0");
		settings.putDefaultBoolean("sound_on_ui_thread", false);
		// GL is the default only when preferred, the SDK is newer than DONUT and an RGB565 EGL
		// config exists; otherwise the default falls back to 0 with a longer wait on nonzero
		// variants (10 instead of 5).
		if (getDrawApiPreference() == 1 && getSdkVersion() > Build.VERSION_CODES.DONUT && EglChecker.hasRgb565Config()) {
			settings.putDefaultString("draw_api", Integer.toString(1));
			settings.putDefaultString("wait_after_render", getPlatformVariant() != 0 ? "5" : "2");
		} else {
			settings.putDefaultString("draw_api", Integer.toString(0));
			settings.putDefaultString("wait_after_render", getPlatformVariant() != 0 ? "10" : "2");
		}
		// 0は画面サイズから自動で決める
		settings.putDefaultString("contents_scale_index", Integer.toString(0));
		settings.putDefaultBoolean("use_bitmap_cache_for_texture", true);
		// The key string must match the one read in loadSettings exactly.
		settings.putDefaultBoolean("surface_view_fized_size_gl", false);
	}

	public void loadSettings() {
		PreferenceStore settings = getSettings();
		// Reloads the store first so the values read below are current rather than cached.
		settings.reload();
		soundEffectEnabled = settings.getBoolean("sound_effect_enable", true);
		musicEnabled = settings.getBoolean("music_enable", true);
		accelerometerSamplingDelay =
				Utils.clampInt(settings.getInt("accelerometer_sampling_delay", 0), 0, 3);
		accelerometerLpf =
				(float)settings.getDouble("accelerometer_lpf", -1000.0);
		float[] neutralVector = getNeutralVector();
		accelerometerNeutralX =
				(float)settings.getDouble(getAccelerometerNeutralXKey(), neutralVector[0]);
		accelerometerNeutralY =
				(float)settings.getDouble(getAccelerometerNeutralYKey(), neutralVector[1]);
		accelerometerNeutralZ =
				(float)settings.getDouble(getAccelerometerNeutralZKey(), neutralVector[2]);
		// Out-of-range values are pinned; for example, a stored 5000 loads as 1000.
		waitAfterRender = Utils.clampInt(settings.getInt("wait_after_render", 0), -1, 1000);
		currentLevelId = settings.getInt("current_level_id", 0);
		screenZoomType = Utils.clampInt(settings.getInt("screen_zoom_type", 0), 0, 1);

		soundApi = Utils.clampInt(settings.getInt("sound_api", 0), 0, 1);
		timerApi = Utils.clampInt(settings.getInt("timer_api", 0), 0, 1);

		screenOrientationMode =
				Utils.clampInt(settings.getInt("screen_orientation_mode", 0), 0, 2);

		soundOnUiThread = settings.getBoolean("sound_on_ui_thread", false);
		drawApi = Utils.clampInt(settings.getInt("draw_api", 0), 0, 1);
		useBitmapCacheForTexture = settings.getBoolean("use_bitmap_cache_for_texture", true);
		surfaceViewFixedSizeGl = settings.getBoolean("surface_view_fized_size_gl", false);
		contentsScaleIndex =
				Utils.clampInt(settings.getInt("contents_scale_index", 0), 0, 3);
		// Index 0 means automatic; it depends on drawApi, which must already be loaded above.
		if (contentsScaleIndex == 0) {
			contentsScaleIndex = computeContentsScaleIndex();
		}
		logDebug(TAG, "csIndex:" + contentsScaleIndex);

		// 書き込めるかを一時ファイルで確かめる
		storageReadOnly = true;
		try {
			File f = getContext().getFilesDir();
			if (f != null) {
				f = File.createTempFile("_test_", "_test_", f);
				boolean r = f.canWrite();
				f.delete();
				if (r) {
					storageReadOnly = false;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Must run before any URL builder, since getAridString reads the loaded bytes.
		loadOrCreateArid();
		logDebug(TAG, "arid: " + Utils.toHex(arid));
		// The SecureInt key is the CRC32 of the device id, truncated to an int.
		SecureInt.setKey((int)Utils.crc32Text(getDeviceId()));

		// The screen-feature constants that the detector queries exist only from this API level.
		if (getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			ScreenOrientationDetector.detectOrientationFeatures(this);
		}
	}

	private int getDeviceClass() {
		// A fixed class of 3 leaves the display ratio as the only deciding factor in
		// computeContentsScaleIndex.
		return 3;
	}

	/**
	 * Non-GL always gets 1. Example: 800x480 gives ratioLand 1.67 and ratioPort 1.5, so the ratio
	 * is 1.5 and the index is 2; 1280x800 gives 2.5 and index 3. Any exception, such as a context
	 * that is not an Activity, yields 1.
	 */
	private int computeContentsScaleIndex() {
		if (drawApi != 1) {
			return 1;
		}
		int result = 1;
		try {
			int bestFitClass = getDeviceClass();

			Display display =
					((Activity)getContext()).getWindowManager().getDefaultDisplay();

			float ratioLand = Math.max(display.getWidth(), display.getHeight()) / 480.0f;
			float ratioPort = Math.min(display.getWidth(), display.getHeight()) / 320.0f;
			float ratio = Math.min(ratioLand, ratioPort);
			if (bestFitClass >= 3 && ratio >= 1.9f) {
				result = 3;
			} else if (bestFitClass >= 2 && ratio >= 1.4f) {
				result = 2;
			} else {
				result = 1;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Prefers this app's own 16-byte file. Otherwise it adopts the most common value among the
	 * launcher apps with the matching package prefix, and failing that it generates random bytes.
	 * The result is always written back to this app's file.
	 */
	private void loadOrCreateArid() {
		arid = null;
		try {
			if (context.getFileStreamPath("arid").exists()) {
				byte[] aridBytes = Utils.readAll(context.openFileInput("arid"));
				// A file of any other length is ignored and a new value is chosen.
				if (aridBytes.length == 16) {
					arid = aridBytes;
					return;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PackageManager pm = context.getPackageManager();
		final List resolveInfos = pm.queryIntentActivities(intent, 0);
		// The TreeSet removes packages that have several launcher activities and iterates them in
		// name order.
		final TreeSet relatedPackages = new TreeSet();
		for (Iterator it = resolveInfos.iterator(); it.hasNext();) {
			final ResolveInfo resolveInfo = (ResolveInfo)it.next();
			if (resolveInfo.activityInfo == null) {
				continue;
			}
			String packageName = resolveInfo.activityInfo.packageName;
			if (packageName == null) {
				continue;
			}
			// This app is excluded so only the other matching packages are counted.
			if (packageName.startsWith("net.dalrezo.android.") && !packageName.equals(getPackageName())) {
				relatedPackages.add(packageName);
			}
		}

		// 共通arid検索
		final Map aridMap = new HashMap();
		for (Iterator it = relatedPackages.iterator(); it.hasNext();) {
			String packageName = (String)it.next();
			try {
				Context appContext =
						context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
				if (appContext.getFileStreamPath("arid").exists()) {
					byte[] aridBytes = Utils.readAll(appContext.openFileInput("arid"));
					if (aridBytes.length == 16) {
						String aridStr = Utils.toHex(aridBytes);
						if (!aridMap.containsKey(aridStr)) {
							aridMap.put(aridStr, 1);
						} else {
							aridMap.put(aridStr, (Integer)aridMap.get(aridStr) + 1);
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// 最頻値を拾う
		String bestArid = null;
		int bestCount = -1;
		for (Iterator it = aridMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry ent = (Map.Entry)it.next();
			// The strict comparison keeps the first entry seen with the top count; with HashMap
			// iteration, which of several tied values wins is unspecified. Example: counts {A:2,
			// B:1} pick A.
			if (bestCount < (Integer)ent.getValue()) {
				bestCount = (Integer)ent.getValue();
				bestArid = (String)ent.getKey();
			}
		}

		if (bestArid != null) {
			arid = Utils.fromHex(bestArid);
		}

		if (arid == null) {
			arid = new byte[16];
			new SecureRandom().nextBytes(arid);
		}

		try {
			FileOutputStream stream = context.openFileOutput("arid", Context.MODE_PRIVATE);
			stream.write(arid);
			stream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			// If the write fails, the identifier becomes a new zero-filled 16-byte array instead
			// of the chosen value.
			arid = new byte[16];
		}
	}

	public Context getContext() {
		return context;
	}

	public int getPlatformVariant() {
		return 0;
	}
	
	public boolean isLandscapeDefault() {
		return false;
	}

	// ----- URL open

	public void openJump(int target) {
		openJumpTarget(target, 0);
	}

	public String getVersionName() {
		String versionName = getPackageInfo().versionName;
		// Null version names become "" so the URL builders never concatenate "null".
		if (versionName == null) {
			versionName = "";
		}
		return versionName;
	}

	private PackageInfo getPackageInfo() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
			        getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	private static long toUnixSeconds(Date d) {
		// Converts milliseconds to whole seconds, truncating.
		return d.getTime() / 1000;
	}
	
	private String buildOsDescription() {
		// Example: "Os10 Nexus One Vi12345"; longer strings are cut to 64 characters.
		String s = "Os" + getSdkVersion() + " "
				+ (Build.MODEL != null ? Build.MODEL : "") + " Vi"
				+ (Build.VERSION.INCREMENTAL != null ? Build.VERSION.INCREMENTAL : "");
		if (s.length() > 64) {
			s = s.substring(0, 64);
		}
		return s;
	}

	public String buildAnnounceUrl() {
		String versionName = getVersionName();
		String aridHex = getAridString();
		long dt = toUnixSeconds(new Date());
		// The checksum input joins the fields in a fixed order and includes the device id, which
		// is not sent as a parameter; the ",tt1" suffix matches the tt=1 parameter.
		String bst = getGameId() + "," + versionName + ",ar" + aridHex + "," + dt + ","
				+ getDeviceId();
		long bh = Utils.crc32Text(bst + ",tt1");
		String url = getServerUrl() + "cmd/announce" + "?gid=" + getGameId()
				+ "&v=" + Utils.urlEncode(versionName)
				+ "&arid=" + Utils.urlEncode(aridHex)
				+ "&dt=" + dt
				+ "&ha=" + bh
				+ "&tt=" + 1
				+ "&tn=" + Utils.urlEncode(buildOsDescription());
		// The sn parameter is added only when a subclass returns a serial number.
		if (getSerialNumber() != null) {
			url += "&sn=" + getSerialNumber();
		}
		url += "&fv=20";
		return url;
	}

	public void openJumpTarget(int target, int levelId) {
		Date d = new Date();
		String versionName = getVersionName();
		String aridHex = getAridString();
		long dt = toUnixSeconds(d);

		String bst =
				getGameId() + "," + versionName 							 
						+ ",ar" + aridHex + "," + dt + "," + getDeviceId() + "," + target;
		// A levelId of 0 means no level: it is left out of both the checksum input and the URL.
		if (levelId != 0) {
			bst += "," + levelId;
		}
		long bh = Utils.crc32Text(bst + ",tt1");
		String url =
				getServerUrl() + "cmd/jump" 
						+ "?gid=" + getGameId() + "&v=" + Utils.urlEncode(versionName)
						+ "&arid=" + Utils.urlEncode(aridHex)
						+ "&dt=" + dt + "&tgt=" + target + "&ha=" + bh +
						"&tt=" + 1 + "&tn=" + Utils.urlEncode(buildOsDescription());
		if (levelId != 0) {
			url += "&lid=" + levelId;
		}
		if (getSerialNumber() != null) {
			url += "&sn=" + getSerialNumber();
		}
		url += "&fv=20";
		logDebug(TAG, "url: " + url);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public void openPostScore(int score, Date mydt, int levelId, int hs, Date hsd, boolean sub) {
		String versionName = getVersionName();
		String aridHex = getAridString();
		long dt = toUnixSeconds(mydt);
		long hsdDt = hsd != null ? toUnixSeconds(hsd) : 0;
	
		boolean enabledLevel = false;
		// dh stays -1 when the level list is selectable but the level is not found.
		long dh = -1;
		LevelList levelList = getLevelDatabase().getLevelList();
		if (levelList != null && levelList.isSelectable()) {
			enabledLevel = true;
			Level levelSettings = levelList.findLevel(levelId);
			if (levelSettings != null) {
				dh = levelSettings.getBestScore();
			}
		}
	
		// Field order here differs from openJumpTarget, with the level id placed before the
		// identifier.
		String bst = getGameId() + "," + versionName + "," + levelId
	    		+ ",ar" + aridHex + "," + dt + "," + getDeviceId() + "," + score;
		// For sub, hs and hsd enter both the checksum and the URL; a null hsd becomes 0.
		if (sub) {
			bst += ",hs" + hs + "," + hsdDt;
		}
		// When the level list is null or not selectable, dh is omitted from both the checksum and
		// the URL.
		if (enabledLevel) {
			bst += ",dh" + dh;                                       
	    }
	
		long bh = Utils.crc32Text(bst + ",tt1");
	
	    String url =
	            getServerUrl() + "cmd/postSc"                   
	            		+ "?gid=" + getGameId() + "&v=" + Utils.urlEncode(versionName)
	            		+"&lid=" + levelId + "&arid=" + Utils.urlEncode(aridHex)
	                    + "&dt=" + dt + "&sc=" + score + "&ha=" + bh;
	    
		if (enabledLevel) {
			url += "&dh=" + dh;                                      
		}
	    if (sub) {
	    	url += "&hs=" + hs + "&hsd=" + hsdDt;
	    }
		url += "&tt=" + 1  + "&tn=" + Utils.urlEncode(buildOsDescription());
		if (getSerialNumber() != null) {
			url += "&sn=" + getSerialNumber();
		}
	    url += "&fv=20";
		logDebug(TAG, "url: " + url);
	    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	/**
	 * Returns the URL instead of opening it; dh and tk are always part of both the checksum and
	 * the query.
	 */
	public String buildDownloadLevelUrl(int lid, long dh, long tk) {
		String versionName = getVersionName();
		String aridHex = getAridString();
		String bst = getGameId() + "," + versionName + "," + lid +
				",ar" + aridHex + ",dh" + dh + ",tk" + tk + "," + getDeviceId();
		long bh = Utils.crc32Text(bst + ",tt1");
		String url =
				getServerUrl() + "cmd/downloadLevel" 
						+ "?gid=" + getGameId() + "&v=" + Utils.urlEncode(versionName)
						+ "&lid=" + lid + "&arid=" + Utils.urlEncode(aridHex)
						+ "&dh=" + dh + "&tk=" + tk
						+ "&ha=" + bh;
		url += "&tt=" + 1 + "&tn=" + Utils.urlEncode(buildOsDescription());
		if (getSerialNumber() != null) {
			url += "&sn=" + getSerialNumber();
		}
		url += "&fv=20";
		logDebug(TAG, "url: " + url);
		return url;
	}

	
	// ----- Activity関連

	public boolean isLandscapeMode() {
		boolean result;
		// Modes 1 and 2 fix portrait and landscape. Any other value uses the override set by
		// ScreenOrientationDetector, falling back to isLandscapeDefault.
		switch (screenOrientationMode) {
		case 1: // 縦固定
			result = false;
			break;
		case 2: // 横固定
			result = true;
			break;
		default:
			{
				if (orientationOverride != null) {
					result = orientationOverride;
				} else {
					result = isLandscapeDefault();
				}
			}
		}
		return result;
	}
	
	public void applyOrientation(Activity activity) {
		if (isLandscapeMode()) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Width is the display's long side in landscape and its short side in portrait; for example, a
	 * 480x800 display in landscape gives 800 here and 480 from getScreenHeight.
	 */
	public int getScreenWidth() {
		int result = 0;
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		if (isLandscapeMode()) {
			result = Math.max(display.getWidth(), display.getHeight());
		} else {
			result = Math.min(display.getWidth(), display.getHeight());
		}
		return result;
	}

	public int getScreenHeight() {
		int result = 0;
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		if (isLandscapeMode()) {
			result = Math.min(display.getWidth(), display.getHeight());
		} else {
			result = Math.max(display.getWidth(), display.getHeight());
		}
		return result;
	}

	public void openUrl(String url) {
		logDebug(TAG, "url: " + url);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Store links get FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET so the opened activity is cleared
		// when the task is reset. Failure to start is only logged.
		if (url.startsWith("market:") || url.startsWith("http://market.android.com/")) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		try {
			context.startActivity(intent);
		} catch (Exception ex) {
			Log.w(TAG, "Exception: " + ex.toString());
		}
	}
	
	public abstract Class getPauseActivityClass();
	
	public boolean isLegacyDevice() {
		return legacyDevice;
	}
	
	public int dpToPx(float dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest for positive values; for example, 3dp at density 1.5 gives
        // 4.5 + 0.5 = 5.
        return (int)(dp * scale + 0.5f);
	}

	public int getMaxSupportedVersion() {
		return 3;
	}

	public int getDisplayModeFlag() {
		return isSupportedTablet() ? 1 : 0;
	}

	public AdUnit createExtensionHost() {
		return null;
	}

	public int getAppBaseVersion() {
		return appBaseVersion;
	}

	public int getAppVersion() {
		return appVersion;
	}

	protected byte[] getAridBytes() {
		return arid;
	}

	public String getAridString() {
		return Utils.toHex(getAridBytes());
	}

	public String getSerialNumber() {
		return null;
	}

	public int lookupResourceId(int value) {
		return getResourceMapper().mapValue(value);
	}

	public abstract int getSoundCount();

	public boolean needsLegacyPath() {
		return getSdkVersion() <= Build.VERSION_CODES.FROYO || isStorageReadOnly();
	}

	public boolean isStorageReadOnly() {
		return storageReadOnly;
	}

	public boolean hasMusic() {
		return getMusicCount() > 0;
	}

	public int getDrawApiPreference() {
		return 1;
	}

	public int getContentsScaleIndex() {
		return contentsScaleIndex;
	}

	public float getContentsScale() {
		return scaleForIndex(getContentsScaleIndex());
	}

	public static float scaleForIndex(int csi) {
		float result;
		// Index 2 gives 1.5 and index 3 gives 2.0; 0, 1 or any other value gives 1.0.
		switch (csi) {
		case 2:
			result = 1.5f;
			break;
		case 3:
			result = 2.0f;
			break;
		default:
			result = 1.0f;
			break;
		}
		return result;
	}

	public boolean isUseBitmapCacheForTexture() {
		return useBitmapCacheForTexture;
	}

	public Map getBitmapCache() {
		return bitmapCache;
	}

    public void disposeBitmapCache()
    {
    	logDebug(TAG, "disposeBitmapCacheForGLTexture");
        // Every bitmap is recycled before the map is cleared, so no recycled bitmap stays
        // reachable through the cache.
        for(Iterator it = bitmapCache.values().iterator(); it.hasNext(); ) {
        	CachedBitmap cb = (CachedBitmap)it.next();
            cb.bitmap.recycle();
        }
        bitmapCache.clear();
    }

    public void dispose() {
    	disposeBitmapCache();
    }

    public void handleDeepLink(GameActivity gameActivity, Uri uri) {
        String uriStr = uri.getPath();
        // A URI without a path is ignored. The downloader gets the first chance, then
        // "/startTitle" restarts the stage, and any other path does nothing.
        if (uriStr == null) {
        	return;
        }
    	if (deepLinkHandler.handleStartLevelUri(gameActivity, uri)) {
        	return;
        }
		if (uriStr.equals("/startTitle")) {
    		gameActivity.restartStage();
    		return;
		}
	}

    public boolean isLargeScreen() {
    	// Below DONUT the answer is always false without reading the configuration.
    	return (getSdkVersion() >= Build.VERSION_CODES.DONUT)
        	?
        	ScreenSizeCheck.isLargeScreenLayout(this) :
    	    		false;
    }
}
