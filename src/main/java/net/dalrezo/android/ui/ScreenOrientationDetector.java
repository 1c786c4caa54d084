/*
 * Sets GameSettings.orientationOverride from the device's declared screen features, but only for
 * large screens. A tablet that declares only landscape or only portrait gets true or false. Both,
 * neither or a small screen leave null, so isLandscapeMode falls back to the default orientation.
 */
package net.dalrezo.android.ui;

import android.content.Context;
import android.content.pm.PackageManager;

class ScreenOrientationDetector {

	public static void detectOrientationFeatures(GameSettings gs) {

		Context context = gs.getContext();
		boolean isTablet = gs.isLargeScreen();

		// Reset first so a value from an earlier load does not persist.
		gs.orientationOverride = null;
		if (isTablet) {
			PackageManager pm = context.getPackageManager();
			// android.hardware.screen
		    boolean systemFeatureSupportPortrait = pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_PORTRAIT);
		    boolean systemFeatureSupportLandscape = pm.hasSystemFeature(PackageManager.FEATURE_SCREEN_LANDSCAPE);

		    gs.logDebug(GameSettings.TAG,
		    		"android.hardware.screen: " + systemFeatureSupportPortrait + "," + systemFeatureSupportLandscape);
		    
		    if (systemFeatureSupportLandscape && !systemFeatureSupportPortrait) {
		    	// 横長固定のTablet
		    	gs.orientationOverride = true;
		     } else if (systemFeatureSupportPortrait && !systemFeatureSupportLandscape) {
			    	// 縦長固定のTablet
			    gs.orientationOverride = false;
		    }
		    // 縦長固定か横長固定か分からない場合もある
		}
	}
	
}
