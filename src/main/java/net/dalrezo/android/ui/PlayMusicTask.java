/*
 * Runnable that defers a music request, handing its track index and reset flag to the panel's
 * immediate play method.
 */
package net.dalrezo.android.ui;

class PlayMusicTask implements Runnable {

    final GamePanel panel;

    private final int index;

    private final boolean reset;

    PlayMusicTask(GamePanel panel, int idx, boolean reset) {
        this.panel = panel;
        this.index = idx;
        this.reset = reset;
    }

    @Override
    public void run() {
        panel.playMusicNow(index, reset);
    }
}
