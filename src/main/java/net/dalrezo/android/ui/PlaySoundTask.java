/*
 * Runnable that defers a sound request, playing the stored index through the panel.
 */
package net.dalrezo.android.ui;

class PlaySoundTask implements Runnable {

    final GamePanel panel;

    private final int index;

    PlaySoundTask(GamePanel panel, int idx) {
        this.panel = panel;
        this.index = idx;
    }

    @Override
    public void run() {
        panel.playSoundNow(index);
    }
}
