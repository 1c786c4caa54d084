package net.dalrezo.android.ui;

class PlaySoundTask implements Runnable {

    final GameActivity2 activity;

    private final int index;

    PlaySoundTask(GameActivity2 activity, int idx) {
        this.activity = activity;
        this.index = idx;
    }

    @Override
    public void run() {
        // Runs the deferred sound on the thread this task was posted to.
        activity.playSoundNow(index);
    }
}
