/*
 * Base class for one page of UI hosted in a GameActivity's content frame. attach binds the host
 * and runs onCreate; setLayout and setView swap this screen's view in the shared frame. The final
 * show, hide, resume and pause methods guard flags, so each onShow, onHide, onResume and onPause
 * hook fires only on a real state change. Visibility toggles the view between VISIBLE and GONE
 * instead of removing it.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class Screen {
    public static final String TAG = Screen.class.getSimpleName();

    private GameActivity host;
    private View view = null;
    private boolean visible = false;
    private boolean resumed = false;

    public GameActivity getHost() {
        return host;
    }

    /**
     * The host must be set before anything else because getApp, getContext and setView all
     * dereference it; onCreate receives a null bundle.
     */
    public void attach(GameActivity host) {
        this.host = host;
        onCreate(null);
    }

    public final GameSettings getApp() {
        return host.getGame();
    }

    public Activity getActivity() { return host; }

    public Context getContext() { return host; }

    protected void onCreate(Bundle savedInstanceState) {
    }

    public void setLayout(int layoutId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(layoutId, null);
        setView(layout);
    }

    /**
     * Replaces only this screen's previous view in the frame, leaving other screens' views in
     * place, then reapplies the visible flag; passing null just removes the old view.
     */
    public void setView(View view) {
        ViewGroup contentFrame = getHost().getContentFrame();

        if (this.view != null) {
            contentFrame.removeView(this.view);
        }
        this.view = view;
        if (this.view != null) {
            contentFrame.addView(this.view);
        }
        updateVisibility();
    }

    public View getView() {
        return view;
    }

    public View findView(int id) {
        return view != null ? view.findViewById(id) : null;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent msg) {
        return false;
    }

    public boolean onTouchEvent(MotionEvent e) {
        return false;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void updateVisibility() {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
                ViewParent viewParent = view.getParent();
                if (viewParent != null) {
                    // Bringing the view to the front makes the shown screen draw over the views of
                    // other screens sharing the frame.
                    viewParent.bringChildToFront(view);
                }
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * onShow runs before the view is made visible, so subclasses can set up the layout while it is
     * still hidden; calling again while visible does nothing.
     */
    public final void show() {
        if (!visible) {
            visible = true;
            onShow();
            updateVisibility();
        }
    }

    protected void onShow() {
    }

    public final void resume() {
        if (!resumed) {
            resumed = true;
            onResume();
        }
    }

    protected void onResume() {
    }

    public final void pause() {
        if (resumed) {
            resumed = false;
            onPause();
        }
    }

    protected void onPause() {
    }

    public final void hide() {
        if (visible) {
            visible = false;
            onHide();
            updateVisibility();
        }
    }

    protected void onHide() {
    }

    /**
     * Unlike the other lifecycle methods, destroy has no guard flag, so every call runs onDestroy.
     */
    public final void destroy() {
        onDestroy();
    }

    protected void onDestroy() {
    }
}
