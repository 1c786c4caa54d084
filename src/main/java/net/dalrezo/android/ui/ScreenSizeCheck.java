/*
 * Masks the configuration's screenLayout to its size bits and treats any size other than SMALL or
 * NORMAL as large, including LARGE, XLARGE and UNDEFINED.
 */
package net.dalrezo.android.ui;

import android.content.res.Configuration;

/**
 * 画面サイズがSMALL/NORMALより大きいかを判定する．
 */
class ScreenSizeCheck {

	public static boolean isLargeScreenLayout(GameSettings gameSettings) {
		
        int screenLayoutSize = gameSettings.getContext().getResources().getConfiguration().screenLayout &
        		Configuration.SCREENLAYOUT_SIZE_MASK;
        gameSettings.logDebug(GameSettings.TAG, "SCREENLAYOUT_SIZE: " + screenLayoutSize);
        boolean isTablet = screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_SMALL &&
          screenLayoutSize != Configuration.SCREENLAYOUT_SIZE_NORMAL;

        return isTablet;
		
	}
}
