package net.dalrezo.android.ui;

class DelayedActionTask implements Runnable {

    final GamePanel activity;

    private final long delay;

    DelayedActionTask(GamePanel activity, long delay) {
        this.activity = activity;
        this.delay = delay;
    }

    @Override
    public void run() {

        // Runs on the UI thread. The poll handler is created once and reused across later loop
        // restarts.
        if (activity.delayTask == null) {
            activity.delayTask = new SensorPollHandler(activity.getApp());
        }
        activity.delayTask.startPolling(activity, delay);
    }
}
