package net.dalrezo.android.ui;

class PlaySoundTask implements Runnable {

    final GamePanel activity;

    private final int index;

    PlaySoundTask(GamePanel activity, int idx) {
        this.activity = activity;
        this.index = idx;
    }

    @Override
    public void run() {
        // Runs the deferred sound on the thread this task was posted to.
        activity.playSoundNow(index);
    }
}
