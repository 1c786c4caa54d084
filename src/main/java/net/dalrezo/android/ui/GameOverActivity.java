/*
 * Game-over overlay built on Screen. onCreate inflates its layout once and gives each button a
 * listener that holds this screen. onShow runs each time the overlay appears: it rewrites the
 * score from the panel and attaches a fresh banner from the host's ad queue. setGameView must be
 * called before onShow, because the score is read from that panel.
 */
package net.dalrezo.android.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

import net.dalrezo.android.R;

/**
 * Overlay shown when a round is over: the round's score, Retry, Title and Submit score buttons,
 * and the announce banner.
 */
public class GameOverActivity extends Screen {
    public static final String TAG = GameOverActivity.class.getSimpleName();

    /** the panel whose round just ended */
    GamePanel panel = null;

    /**
     * Adds the emulator as a test device to an ad request.
     */
    public static void addTestDevices(AdRequest.Builder builder) {
        // Requests built with this mark the emulator as a test device; other devices are
        // unaffected.
        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
    }

    public void setGameView(GamePanel panel) {
        this.panel = panel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before findView, which looks views up inside it.
        setLayout(R.layout.game_over);

        findView(R.id.retryButton).setOnClickListener(new GameRetryClickListener(this));
        findView(R.id.titleButton).setOnClickListener(new GameTitleClickListener(this));
        findView(R.id.submitButton).setOnClickListener(new GameSubmitClickListener(this));
    }

    @Override
    protected void onShow() {
        super.onShow();

        TextView scoreText = (TextView)findView(R.id.scoreText);
        // getScore gives the value recordScore stored, or 0 after resetState.
        scoreText.setText("Score: " + panel.getScore());

        // The ad queue is made after the screens, so the banner is attached here rather than in
        // onCreate. The banner takes the container's fixed size; an old banner is removed first.
        ViewGroup bannerContainer = (ViewGroup)findView(R.id.bannerContainer);
        bannerContainer.removeAllViews();
        getHost().getQueue().attachBanner(getApp(), bannerContainer);
    }
}
