package net.dalrezo.android.ui;

class PlayMusicTask implements Runnable {

    final GamePanel activity;

    private final int index;

    private final boolean loop;

    PlayMusicTask(GamePanel activity, int idx, boolean loop) {
        this.activity = activity;
        this.index = idx;
        this.loop = loop;
    }

    @Override
    public void run() {
        // The loop field is passed through as playMusicNow's reset flag.
        activity.playMusicNow(index, loop);
    }
}
