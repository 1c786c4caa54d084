/*
 * Activity that hosts Screen objects in one FrameLayout and relays its lifecycle to the current
 * screen. started mirrors onStart and onStop and drives show and hide; resumed mirrors onResume
 * and onPause and drives resume and pause. setScreen swaps screens at once, while
 * setScreenWithAnimation starts the new view's animation and leaves hiding the old screen and
 * resuming the new one to ScreenSwitchListener. Key, touch, configuration and activity-result
 * events go to the current screen first.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

public abstract class ScreenActivity extends Activity {
    public static final String TAG = ScreenActivity.class.getSimpleName();

    /**
     * Package-visible so ScreenSwitchListener can read the current screen when the animation ends.
     */
    Screen screen = null;
    private Screen pendingScreen = null;

    private boolean started = false;
    boolean resumed = false;
    private boolean switchPending = false;

    private ViewGroup contentFrame;

    protected abstract boolean shouldResetContent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        contentFrame = new FrameLayout(this);
        setContentView(contentFrame);
    }

    public void setScreen(Screen newScreen) {
        // While a switch is pending, the request is parked in pendingScreen for onResume to apply;
        // only the latest request is kept.
        if (switchPending) {
            pendingScreen = newScreen;
            return;
        }

        // The old screen is paused before it is hidden, the same order the activity uses in
        // onPause and onStop.
        if (screen != null) {
            screen.pause();
            screen.hide();
        }

        screen = newScreen;

        if (newScreen != null) {
            // A new screen is shown or resumed only if the activity is already in that state;
            // otherwise onStart or onResume does it later.
            if (started) {
                newScreen.show();
            }
            if (resumed) {
                newScreen.resume();
            }
        }
    }

    /**
     * The old screen is paused but not hidden here, so both views stay visible during the
     * animation, and the new screen is shown but not resumed until the listener runs. The new
     * screen must already have a view, since getView is used without a null check.
     */
    public void setScreenWithAnimation(Screen newScreen, int animationId) {
        Screen oldScreen = this.screen;

        if (this.screen != null) {
            this.screen.pause();
        }
        this.screen = newScreen;

        if (newScreen != null) {
            if (started) {
                newScreen.show();
            }

            Animation anim = AnimationUtils.loadAnimation(this, animationId);
            newScreen.getView().startAnimation(anim);
            anim.setAnimationListener(new ScreenSwitchListener(this, oldScreen));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        if (!started) {
            started = true;
            if (screen != null) screen.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        if (switchPending) {
            switchPending = false;
            if (pendingScreen != null) {
                setScreen(pendingScreen);
                pendingScreen = null;
            }
        }

        if (!resumed) {
            resumed = true;
            if (screen != null) screen.resume();
        }

        // When the subclass asks for it, the content frame is set as the content view again on
        // every resume.
        if (shouldResetContent()) {
            setContentView(contentFrame);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseScreen();
    }

    /**
     * Public so callers can pause the screen outside the activity callbacks; the flag makes repeat
     * calls do nothing.
     */
    public void pauseScreen() {
        if (resumed) {
            resumed = false;
            if (screen != null) screen.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopScreen();
    }

    public void stopScreen() {
        if (started) {
            started = false;
            if (screen != null) screen.hide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (screen != null) {
            screen.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // The screen gets the key first; if it returns false, the Activity's default handling
        // runs.
        return (screen != null && screen.onKeyDown(keyCode, msg)) || super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return (screen != null && screen.onKeyUp(keyCode, msg)) || super.onKeyUp(keyCode, msg);
    }

    /**
     * Because super is not called, the framework saves no view state for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // cancel state saving
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return (screen != null && screen.onTouchEvent(e)) || super.onTouchEvent(e);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (screen != null) {
            screen.onActivityResult(requestCode, resultCode, data);
        }
    }

    public ViewGroup getContentFrame() {
        return contentFrame;
    }
}
