/*
 * Finishes an animated screen switch when the animation ends by hiding the screen that was
 * replaced and resuming the new current screen if the activity is resumed.
 */
package net.dalrezo.android.ui;

import android.view.animation.Animation;

class ScreenSwitchListener implements Animation.AnimationListener {
    final ScreenActivity activity;
    private final Screen previousScreen;

    ScreenSwitchListener(ScreenActivity activity, Screen oldScreen) {
        this.activity = activity;
        this.previousScreen = oldScreen;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // The identity check skips hiding when the old screen has been made current again before
        // the animation ended.
        if (previousScreen != null && previousScreen != activity.screen) {
            previousScreen.hide();
        }
        if (activity.screen != null && activity.resumed) {
            activity.screen.resume();
        }
    }
}
